/*
 * Runs a branching quiz. It loads a test with all its titles, shows the first title's options, and
 * fetches each following title's options from the server when an option is clicked. Titles are
 * kept in mapTitles by id, and each option's next title id selects the next title to show, while
 * index counts the questions shown. Option rows are added one at a time through delayed UI-thread
 * calls that consume the option list. An option whose next title id is 0 opens the result screen
 * with extras parsed from its analysis text, then closes this screen.
 */
package com.lanmedex.bubble.bluehole.activity.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.question.UserTestMain;
import com.lanmedex.bubble.bluehole.entity.question.UserTestOptionResult;
import com.lanmedex.bubble.bluehole.entity.question.UserTestTitle;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class QuestionActivity extends BaseActionBarActivity {

    @ViewById
    TextView qus_test_title;
    @ViewById
    LinearLayout qus_test_layout;
    @ViewById
    TextView qus_test_question;
    /**
     * When the extra is missing or 0, loadTestMain sends no questionId parameter.
     */
    @Extra("testId")
    Integer testId;

    /**
     * Filled once from the first response and keyed by testTitleId. Option clicks look up the next
     * title here, so an id missing from that response yields null, and showTestTitle then leaves
     * the question text unchanged.
     */
    HashMap<Integer,UserTestTitle> mapTitles =  new HashMap<Integer,UserTestTitle>();

    /**
     * Number shown in front of the question text; it starts at 1 for the first title and grows by
     * one on each option click before showTestTitle formats the next title.
     */
    int index = 1;

    UserTestMain mainTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // client and pDialog are inherited fields that must be set before loadTestMain, which
        // shows the dialog and issues the request; the timeout is 30000 milliseconds.
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("读取中...");
        pDialog.setCancelable(false);
        loadTestMain();
        initToolbar();
    }



    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.mipmap.person_back_arrow_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("千里千寻小测试");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_other_prople, menu);
        return true;
    }

    /**
     * Each call adds one option row and re-invokes itself, and the annotation runs every call on
     * the UI thread after 300 ms, so rows slide in one by one about 300 ms apart. Clicks here
     * always move on to the option's next title.
     */
    @org.androidannotations.annotations.UiThread(delay = 300)
    public void addOptionView(List<UserTestOptionResult> fOptions) {
        if(!fOptions.isEmpty()) {
            // Removing the head option shrinks the list, which is the recursion's stop condition;
            // the caller's list ends up empty.
            final UserTestOptionResult ls = fOptions.remove(0);
            View optionView = LayoutInflater.from(this).inflate(R.layout.sub_question_option, null);
            TextView fOption = (TextView) optionView.findViewById(R.id.qus_option_btn);
            fOption.setText(ls.getShowOption());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = 50;
            lp.leftMargin = 120;
            lp.rightMargin = 120;
            optionView.setLayoutParams(lp);
            fOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter rises before the next title is formatted, the old question zooms
                    // out, the new title's options are requested, and showTestTitle runs 500 ms
                    // later.
                    QuestionActivity.this.index++;
                    final UserTestTitle _fTitle = mapTitles.get(ls.getNextTitleId());
                    YoYo.with(Techniques.ZoomOut)
                            .duration(500)
                            .playOn(qus_test_question);
                    loadTestOption(ls.getNextTitleId());
                    showTestTitle(_fTitle);
                }
            });
            qus_test_layout.addView(optionView);
            YoYo.with(Techniques.SlideInLeft)
                    .duration(1000)
                    .playOn(optionView);
            addOptionView(fOptions);
        }
    }


    /**
     * Same staggered row building as addOptionView, used for every title after the first. Here a
     * next title id of 0 ends the test instead of advancing.
     */
    @org.androidannotations.annotations.UiThread(delay = 300)
    public void addNextOptionView(List<UserTestOptionResult> fOptions) {
        if(!fOptions.isEmpty()) {
            final UserTestOptionResult ls = fOptions.remove(0);
            View optionView = LayoutInflater.from(this).inflate(R.layout.sub_question_option, null);
            TextView fOption = (TextView) optionView.findViewById(R.id.qus_option_btn);
            fOption.setText(ls.getShowOption());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = 50;
            lp.leftMargin = 120;
            lp.rightMargin = 120;
            optionView.setLayoutParams(lp);
            fOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ls.getNextTitleId()!=0) {
                        QuestionActivity.this.index++;
                        final UserTestTitle _fTitle = mapTitles.get(ls.getNextTitleId());
                        YoYo.with(Techniques.ZoomOut)
                                .duration(500)
                                .playOn(qus_test_question);
                        loadTestOption(ls.getNextTitleId());
                        showTestTitle(_fTitle);
                    }else{
                        // The result screen receives the test name, test id and the chosen
                        // option's id as testResultId, and this screen finishes so Back does not
                        // return to the quiz.
                        QuestionResultActivity_.IntentBuilder_ intent = QuestionResultActivity_.intent(QuestionActivity.this);
                        Intent result = intent.get();
                        result.putExtra("testTitle",mainTest.getTestName());
                        result.putExtra("testId",mainTest.getId());
                        result.putExtra("testResultId",ls.getId());
                        if(ls.getTestAnalyze() !=null) {
                            // Example: "A:B<br/>C" splits into ["A:B","C"], then "A:B" into
                            // ["A","B"], giving testResult "B" and testAnalyze "C". Text without
                            // "<br/>" adds neither extra.
                            String[] arrs = ls.getTestAnalyze().split("<br/>");
                            if(arrs.length > 1) {
                                String[] _arrs = arrs[0].split(":");
                                if (_arrs.length > 1) {
                                    result.putExtra("testResult", _arrs[1]);
                                } else {
                                    result.putExtra("testResult",arrs[0]);
                                }
                                result.putExtra("testAnalyze", arrs[1]);
                            }
                        }
                        startActivity(result);
                        QuestionActivity.this.finish();
                    }
                }
            });
            qus_test_layout.addView(optionView);
            YoYo.with(Techniques.SlideInLeft)
                    .duration(1000)
                    .playOn(optionView);
            addNextOptionView(fOptions);
        }
    }




    /**
     * Runs 500 ms later on the UI thread and renumbers the title with the local counter. With
     * index 2, "5.Foo" becomes "2.Foo" and "5.Foo.Bar" becomes "2.FooBar" with the inner dot
     * dropped. Other shapes are shown as received.
     */
    @org.androidannotations.annotations.UiThread(delay = 500)
    public void showTestTitle(UserTestTitle _fTitle){
        if(_fTitle!=null && _fTitle.getTestTitle() !=null){
            String [] aars = _fTitle.getTestTitle().split("\\.");
            if(aars.length==2){
                qus_test_question.setText(index +"."+aars[1]);
            }else if(aars.length==3){
                qus_test_question.setText(index +"."+ aars[1]+aars[2]);
            }else{
                qus_test_question.setText(_fTitle.getTestTitle());
            }

            YoYo.with(Techniques.ZoomIn)
                    .duration(500)
                    .playOn(qus_test_question);
        }
    }

    /**
     * Stores the test, indexes every title by id, shows the test name and the first title's text
     * unnumbered, then starts adding that title's options. titleList must not be empty, because
     * its first element is read without a check.
     */
    public void showQuestion(UserTestMain main, List<UserTestTitle> titleList){
         mainTest = main;
        for(UserTestTitle ls : titleList){
            this.mapTitles.put(ls.getTestTitleId(), ls);
        }
        this.qus_test_title.setText(main.getTestName());
        final UserTestTitle fTitle = titleList.get(0);
        this.qus_test_question.setText(fTitle.getTestTitle());
        List<UserTestOptionResult> fOptions = fTitle.getSubs();
        this.addOptionView(fOptions);
    }
    /**
     * Clears the previous question's rows before the new options are added one by one.
     */
    public void showQuestionOptions(List<UserTestOptionResult> aOptions){
        this.qus_test_layout.removeAllViews();
        this.addNextOptionView(aOptions);
    }
    /**
     * Loads the test header and its full title list in one request; the progress dialog stays up
     * until either callback hides it.
     */
    private void loadTestMain(){
        this.pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        if (testId != null && testId !=0) {
            params.put("questionId",testId);
        }
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/question/loadQuestionAndTitles.do", pSet, new BaseJsonHttpResponseHandler<Result<UserTestTitle,UserTestMain>>() {
            @Override
            protected Result<UserTestTitle,UserTestMain> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<UserTestTitle,UserTestMain>>() {
                }.getType());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserTestTitle,UserTestMain> obj) {
                pDialog.hide();
                // A successful response that lacks the title list or test object hides the dialog
                // but shows nothing and no error toast.
                if (obj != null && obj.success){
                    if(obj.aaData!=null && obj.getObj() !=null){
                        QuestionActivity.this.showQuestion(obj.getObj(), obj.getAaData());
                    }
                } else{
                    CaoNiMeiToast.makeShortText("获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserTestTitle, UserTestMain> errorResponse) {
                pDialog.hide();
                CaoNiMeiToast.makeShortText("获取数据失败");
            }
        });
    }


    /**
     * Fetches the options of the given title; on success they replace the current option rows
     * through showQuestionOptions. No progress dialog is shown for this request.
     */
    private void loadTestOption(Integer titleId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("titleId",titleId);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/question/loadOptionsResult.do", pSet, new BaseJsonHttpResponseHandler<Result<UserTestOptionResult,String>>() {
            @Override
            protected Result<UserTestOptionResult,String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<UserTestOptionResult,String>>() {
                }.getType());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserTestOptionResult,String> obj) {
                if (obj != null && obj.success){
                    // A successful response without an option list leaves the old rows in place.
                    if(obj.aaData!=null ){
                        showQuestionOptions(obj.getAaData());
                    }
                } else{
                    CaoNiMeiToast.makeShortText("获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserTestOptionResult, String> errorResponse) {
                CaoNiMeiToast.makeShortText("获取数据失败");
            }
        });
    }






}
