/*
 * Shows the result of a finished test question and records the user's choice on the server.
 * onCreate fills the title, result and analysis from the extras and calls saveUserTestRecord. Its
 * reply lists other users who picked the same option and sets recordId. onClickSendComment later
 * passes recordId to updateUserTestComment, which attaches the typed comment and closes the screen
 * on success. onDestroy packs the test, result and current comment into a QuestionTest and, for a
 * logged-in user, sends it through sendMiNaMessage.
 */
package com.lanmedex.bubble.bluehole.activity.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.question.UserTestRecord;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.QuestionTest;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * function : 测试题答案页面
 */
@EActivity
public class QuestionResultActivity extends BaseActionBarActivity {

    @Extra("testTitle")
    String testTitle;
    @Extra("testId")
    Integer testId;

    /**
     * Id of the option the answers led to; saveUserTestRecord sends it as testOptionId, and
     * onDestroy reuses it as the message's resultId.
     */
    @Extra("testResultId")
    Integer testResultId;
    @Extra("testResult")
    String testResult;
    @Extra("testAnalyze")
    String testAnalyze;

    @ViewById
    TextView input_sms;

    @ViewById
    TextView qus_test_title;
    @ViewById
    TextView qus_test_result;
    @ViewById
    TextView qus_test_analyze;
    @ViewById
    TextView qus_same_option;

    @ViewById
    LinearLayout qus_same_option_user;

    /**
     * Id of this user's saved record, set only by a successful saveUserTestRecord reply; until
     * then it is null and is sent as null in a comment update.
     */
    Integer recordId;
    /**
     * True while the analysis is collapsed to one ellipsized line; each tap in onClickAnalyze
     * flips it.
     */
    Boolean flag=true;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_result);
        // The client and the progress dialog are set up here, before saveUserTestRecord runs at
        // the end of onCreate, because that request uses both.
        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("读取中...");
        pDialog.setCancelable(false);
        // These views are filled straight from the extras; a missing extra leaves its view empty.
        qus_test_title.setText(testTitle);
        qus_test_result.setText(testResult);
        qus_test_analyze.setText(testAnalyze);

        saveUserTestRecord();
    }

    @AfterViews
    void initData() {
        initToolbar();
    }

    /**
     * Uses the layout's toolbar as the action bar, hides the default title in favour of the
     * layout's own title view, and makes the navigation arrow behave like the back key.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) this.findViewById(R.id.text_view_toolbar_title);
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
        mToolBarTextView.setText("测试结果");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_other_prople, menu);
        return true;
    }

    /**
     * Toggles the analysis between collapsed and expanded: with flag true, a tap sets flag false,
     * clears the ellipsis and allows multiple lines; the next tap sets flag true, restores the end
     * ellipsis and forces one line again.
     */
    @Click(R.id.qus_test_analyze)
    void onClickAnalyze() {
        if(flag){
            flag=false;
            qus_test_analyze.setEllipsize(null);
            qus_test_analyze.setSingleLine(flag);
        }else{
            flag=true;
            qus_test_analyze.setEllipsize(TextUtils.TruncateAt.END);
            qus_test_analyze.setSingleLine(flag);
        }

    }
    /**
     * Empty input only shows a hint toast; otherwise the text is posted as a comment on the record
     * saved in onCreate.
     */
    @Click(R.id.btn_send_comment)
    void onClickSendComment(){
        if(input_sms.getText()==null||"".equals(input_sms.getText().toString())){
            ToastUtil.showCenterToast(this,"至少说点什么吧");
        }else{
            updateUserTestComment(recordId,input_sms.getText().toString());
        }
    }
   /**
    * Builds a TestQuestion message carrying the sender's code, nickname, head image, account and
    * sex from MyApplication, plus the given test info, and hands it to sampleBinder. It reads
    * getUserBase without a null check, so callers must make sure the user is logged in.
    */
   public void sendMiNaMessage(QuestionTest testInfo) {
        HimiObject object = new HimiObject(MyApplication.userCode, MyApplication.getUserBase().getNickName());
        object.setMsgType(HimiObject.MsgType.TestQuestion);
        UserInfo info = new UserInfo();
        info.setUserCode(MyApplication.userCode);
        info.setNickName(MyApplication.getUserBase().getNickName());
        info.setHeadImg(MyApplication.getUserBase().getHeadImg());
        info.setUserAccount(MyApplication.getUser_2().getAccount());
        info.setSex(MyApplication.getUserBase().getSex());

        object.setUserInfo(info);
        object.setQusTest(testInfo);
        String message = "完成测试题 done test question";
       object.setMsg(message);
        sampleBinder.sendMsg(object);
    }
    /**
     * Without a logged-in user this only shows a login toast, so no list is shown and recordId
     * stays null. Otherwise it shows the progress dialog and posts the test, the chosen option and
     * the user's code, nickname and account.
     */
    private void saveUserTestRecord() {
        if (MyApplication.getUserBase() == null) {
            ToastUtil.showCenterToast(this, "请先登录");
        } else {
            pDialog.show();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("testId", testId);
            params.put("testOptionId", testResultId);
            params.put("testUserCode", MyApplication.getUserBase().getUserCode());
            params.put("testUserName", MyApplication.getUserBase().getNickName());
            params.put("testUserAccount", MyApplication.getUser_2().getAccount());
            RequestParams pSet = TokenUtil.getRequestParams(params);
            client.post("http://203.0.113.10/box/question/saveUserTestRecord.do",
                    pSet,
                    new BaseJsonHttpResponseHandler<Result<UserTestRecord, String>>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserTestRecord, String> obj) {
                            pDialog.hide();
                            if(obj.success){
                                if (obj.aaData!=null){
                                    // The label counts every returned record, but the loop below
                                    // stops once i passes 7, so at most 8 avatars appear. For
                                    // example, 12 records give a label of 12 and avatars for
                                    // indices 0 to 7.
                                    qus_same_option.setText("选择相同选项的小伙伴("+obj.aaData.size()+"人"+")");
                                    for (int i = 0; i < obj.aaData.size(); i++) {
                                        final UserTestRecord record = obj.aaData.get(i);
                                        if (i > 7)
                                            break;
                                        // One small view per matching user is inflated and
                                        // appended to qus_same_option_user.
                                        View view = LayoutInflater.from(QuestionResultActivity.this).inflate(R.layout.sub_question_same_user, null);
                                        final ImageView _image = (ImageView) view.findViewById(R.id.user_head);
                                        // The avatar image URL is built from the record's getBak1
                                        // value and loaded into the inflated view.
                                        ImageManager.getImageLoader().displayImage("http://images.example/"+record.getBak1()+"@!map-user-head-62",_image);

                                        _image.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A tap opens OtherPropleActivity_ for that record's
                                                // user; record is final so the listener can capture
                                                // it.
                                                Intent intent=OtherPropleActivity_.intent(QuestionResultActivity.this).get();
                                                intent.putExtra("userCode",record.getTestUserCode());
                                                startActivity(intent);
                                            }
                                        });
                                        qus_same_option_user.addView(view);
                                    }
                                }
                                // This runs whenever success is true, even when aaData is null,
                                // and keeps the saved record's id for a later comment.
                                recordId=obj.getBzseObj().getId();
                            }else{
                                CaoNiMeiToast.makeShortText("获取数据失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserTestRecord, String> errorResponse) {
                            pDialog.hide();
                            CaoNiMeiToast.makeShortText("获取数据失败");
                        }

                        @Override
                        protected Result<UserTestRecord, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            // Parses the body with gson into a Result of UserTestRecord for both
                            // success and failure replies; isFailure is not consulted.
                            return gson.fromJson(rawJsonData, new TypeToken<Result<UserTestRecord, String>>() {
                            }.getType());
                        }
                    });
        }
    }
    /**
     * Posts only the record id and the comment to the same endpoint used by saveUserTestRecord. A
     * login check and the progress dialog guard it the same way.
     */
    private void updateUserTestComment(Integer recordId,String userComment) {
        if (MyApplication.getUserBase() == null) {
            ToastUtil.showCenterToast(this, "请先登录");
        } else {
            pDialog.show();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", recordId);
            params.put("userComment", userComment);
            RequestParams pSet = TokenUtil.getRequestParams(params);
            client.post("http://203.0.113.10/box/question/saveUserTestRecord.do",
                    pSet,
                    new BaseJsonHttpResponseHandler<Result<UserTestRecord, String>>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserTestRecord, String> obj) {
                            pDialog.hide();
                            if(obj.success){
                                CaoNiMeiToast.makeShortText("发表成功");
                                // Closing the screen leads to onDestroy, which sends the message
                                // that includes the comment just posted.
                                finish();
                            }else{
                                CaoNiMeiToast.makeShortText("获取数据失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserTestRecord, String> errorResponse) {
                            pDialog.hide();
                            CaoNiMeiToast.makeShortText("获取数据失败");
                        }

                        @Override
                        protected Result<UserTestRecord, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            return gson.fromJson(rawJsonData, new TypeToken<Result<UserTestRecord, String>>() {
                            }.getType());
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        Log.e("questionResult", "--------------------onDestory called.");
        QuestionTest test = new QuestionTest();
        test.setTestId(testId);
        test.setTestName(testTitle);
        test.setResultId(testResultId);
        test.setResultName(testResult);
        // Whatever is in the comment box at this point goes into the message, even if it was never
        // posted; an empty box gives an empty comment.
        test.setTestComment(input_sms.getText().toString());
        // Guests skip the message because sendMiNaMessage reads the user profile without checking
        // for null.
        if (MyApplication.getUserBase() != null) {
            sendMiNaMessage(test);
        }
        Log.e("questionResult", "----------------------onDestory called.");
        super.onDestroy();
    }
}
