/*
 * Quiz screen for a box. It shows the questions one by one, each with up to four options and a
 * 10-second countdown, and hands the per-question results to SysBoxMainActivity at the end. init
 * fills the data fields, and initData, which runs after the views are bound, builds the quit
 * dialog and shows the first question. showQuestion resets the options and schedules
 * showQuestionCard, which reveals the card and schedules startTime. A tap or a timeout records one
 * result, sends it to the server and schedules nextQuestion, which advances index and either shows
 * the next question or reports the results. index, currentQuestion, count and chooseList carry the
 * state between these steps.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.entity.SysQuestion;
import com.lanmedex.bubble.bluehole.entity.SysQuestionBox;
import com.lanmedex.bubble.bluehole.entity.SysQuestionOption;
import com.lanmedex.bubble.bluehole.entity.SysQuestionType;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.SampleUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 考试盒子界面
 *
 */
@EFragment
public class SysQuestionBoxFragment extends Fragment {

    /**
     * Container of the question card. showQuestion hides it while the content changes, and
     * showQuestionCard shows it again.
     */
    @ViewById
    RelativeLayout all_view;

    @ViewById
    TextView question_content;

    @ViewById
    TextView question_page;

    @ViewById
    TextView question_type;

    @ViewById
    ImageView question_img;

    @ViewById
    TextView show_time;

    @ViewById
    LinearLayout option_one;

    @ViewById
    LinearLayout option_two;

    @ViewById
    LinearLayout option_three;

    @ViewById
    LinearLayout option_four;

    @ViewById
    TextView option_one_text;

    @ViewById
    TextView option_two_text;

    @ViewById
    TextView option_three_text;

    @ViewById
    TextView option_four_text;

    @ViewById
    ImageView close_icon;

    /**
     * Set only by init and not kept in the fragment's arguments. initData reads questionType and
     * questionList, so an instance must come from init.
     */
    SysBoxVO vo;

    List<SysQuestion> questionList;

    SysQuestion currentQuestion;

    SysQuestionBox questionBox;

    SysQuestionType questionType;

    /**
     * Built in initData. Confirming it hides the dialog and finishes the activity, and cancelling
     * uses SampleUtil.cancelListener.
     */
    public SweetAlertDialog dialog;

    /**
     * Position in questionList of the question on screen. Only nextQuestion increments it, and
     * reaching questionList.size() ends the quiz.
     */
    int index = 0;

    /**
     * One entry per question, in order. A correct tap adds true, and a wrong tap or a timeout adds
     * false. The list is passed as is to showQuestionResult.
     */
    List<Boolean> chooseList;

    /**
     * Receives the final results, and is finished when the user confirms quitting.
     */
    SysBoxMainActivity activity;


    /**
     * Creates the SysQuestionBoxFragment_ subclass, which binds the views, routes clicks and
     * delays the steps; a plain SysQuestionBoxFragment would have none of that. vo must be
     * non-null, because its getters are called here.
     */
    public static SysQuestionBoxFragment init(SysBoxVO vo, SysBoxMainActivity activity) {
        SysQuestionBoxFragment fragment = new SysQuestionBoxFragment_();
        fragment.vo = vo;
        fragment.questionBox = vo.getQuestionBox();
        fragment.questionType = vo.getQuestionType();
        fragment.questionList = vo.getQuestionList();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_question_box, container, false);
    }

    /**
     * Called after every view is bound. chooseList starts empty here. question_type is set once
     * from vo, not for each question.
     */
    @AfterViews
    void initData() {
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setCustomImage(R.mipmap.box_40004);
        dialog.setTitleText("还没有完成答题，确定退出吗？")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setCancelClickListener(SampleUtil.cancelListener);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.hide();
                activity.finish();
            }
        });
        chooseList = new ArrayList<>();
        question_type.setText(questionType.getTypeName());
        showQuestion();
    }

    String optionId;

    // 是否可点击
    void clickOption(boolean flag) {
        option_one.setClickable(flag);
        option_two.setClickable(flag);
        option_three.setClickable(flag);
        option_four.setClickable(flag);
        // A choice or a timeout also stops the countdown, so it records nothing more for this
        // question.
        if (!flag && count != null) {
            count.cancel();
        }
    }

    /**
     * Options are re-enabled and recoloured before the new content appears. showQuestionCard
     * returns at once and runs later, so currentQuestion is set below before the card is shown and
     * before the timer starts.
     */
    void showQuestion() {
        clickOption(true);
        all_view.setVisibility(View.GONE);
        setInitBackground();
        showQuestionCard();
        currentQuestion = questionList.get(index);
        // Shows a 1-based position: for example, index 0 of 5 questions gives [1/5].
        question_page.setText("[" + (index + 1) + "/" + questionList.size() + "]");
        question_content.setText(currentQuestion.getQuestionContent());
        ImageManager.getImageLoader().displayImage("http://images.example/" + currentQuestion.getQuestionImgUrl(), question_img, ImageManager.options);
        // Options past the fourth are ignored. A slot with no option is hidden.
        option_one.setVisibility(currentQuestion.getOptionList().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        option_two.setVisibility(currentQuestion.getOptionList().size() > 1 ? View.VISIBLE : View.INVISIBLE);
        option_three.setVisibility(currentQuestion.getOptionList().size() > 2 ? View.VISIBLE : View.INVISIBLE);
        option_four.setVisibility(currentQuestion.getOptionList().size() > 3 ? View.VISIBLE : View.INVISIBLE);
        // Each visible slot keeps its option id as the view tag. The click handlers compare that
        // tag with getRightOptionId.
        for (int i = 0; i < currentQuestion.getOptionList().size(); i++) {
            SysQuestionOption option = currentQuestion.getOptionList().get(i);
            switch (i) {
                case 0:
                    option_one.setTag(option.getId());
                    option_one_text.setText(option.getQuestionContent());
                    break;
                case 1:
                    option_two.setTag(option.getId());
                    option_two_text.setText(option.getQuestionContent());
                    break;
                case 2:
                    option_three.setTag(option.getId());
                    option_three_text.setText(option.getQuestionContent());
                    break;
                case 3:
                    option_four.setTag(option.getId());
                    option_four_text.setText(option.getQuestionContent());
                    break;
            }
        }
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        dialog.show();
    }


    @Click(R.id.option_one)
    void oneOptionClick() {
        // Options are disabled first, which also cancels the countdown. This stops a second tap or
        // a timeout from adding another result for this question; setChooseBackground adds the
        // single result.
        clickOption(false);
        optionId = option_one.getTag().toString();
        if (optionId.equals(currentQuestion.getRightOptionId())) {
            setChooseBackground(option_one, option_one_text, true);
        } else {
            setChooseBackground(option_one, option_one_text, false);
        }

        postChooseOptionDetail(optionId, currentQuestion.getId());
        // Returns at once. The next question comes 1 s later, so the green or red highlight stays
        // on screen meanwhile.
        nextQuestion();
    }

    @Click(R.id.option_two)
    void twoOptionClick() {
        clickOption(false);
        optionId = option_two.getTag().toString();
        if (optionId.equals(currentQuestion.getRightOptionId())) {
            setChooseBackground(option_two, option_two_text, true);
        } else {
            setChooseBackground(option_two, option_two_text, false);
        }
        postChooseOptionDetail(optionId, currentQuestion.getId());
        nextQuestion();
    }

    @Click(R.id.option_three)
    void threeOptionClick() {
        clickOption(false);
        optionId = option_three.getTag().toString();
        if (optionId.equals(currentQuestion.getRightOptionId())) {
            setChooseBackground(option_three, option_three_text, true);
        } else {
            setChooseBackground(option_three, option_three_text, false);
        }
        postChooseOptionDetail(optionId, currentQuestion.getId());
        nextQuestion();
    }

    @Click(R.id.option_four)
    void fourOptionClick() {
        clickOption(false);
        optionId = option_four.getTag().toString();
        if (optionId.equals(currentQuestion.getRightOptionId())) {
            setChooseBackground(option_four, option_four_text, true);
        } else {
            setChooseBackground(option_four, option_four_text, false);
        }
        postChooseOptionDetail(optionId, currentQuestion.getId());
        nextQuestion();
    }

    // 下一题
    @UiThread(delay = 1000)
    void nextQuestion() {
        show_time.setText("10");  // 回答完重置时间
        if (count != null) {
            count.cancel();
        }
        index++;
        if (index < questionList.size()) {
            showQuestion();
        } else {
            activity.showQuestionResult(chooseList, vo);
        }
    }

    /******************************动画代码*****************************/
    MyCount count;

    // 显示题目卡片并开始计时
    @UiThread(delay = 1000)
    void showQuestionCard() {
        all_view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.RotateInDownRight)
                .duration(500)
                .playOn(all_view);
        startTime();
    }

    @UiThread(delay = 2000)
    void startTime() {
        // A question answered within these 3 s has already moved on: one countdown at a time,
        // and none once the last question is done or the box is closed.
        if (count != null) {
            count.cancel();
        }
        if (index >= questionList.size() || !isAdded()) {
            return;
        }
        // Runs 10,000 ms in total and ticks every 1000 ms, so show_time counts down the seconds
        // left until onFinish.
        count = new MyCount(10 * 1000, 1000);
        count.start();
    }

    // 设置默认背景颜色
    void setInitBackground() {
        // Restores the unselected look on all four slots, undoing the colour from the previous
        // answer.
        option_one.setBackgroundColor(getResources().getColor(R.color.white));
        option_two.setBackgroundColor(getResources().getColor(R.color.white));
        option_three.setBackgroundColor(getResources().getColor(R.color.white));
        option_four.setBackgroundColor(getResources().getColor(R.color.white));
        option_one_text.setTextColor(getResources().getColor(R.color.saddlebrown));
        option_two_text.setTextColor(getResources().getColor(R.color.saddlebrown));
        option_three_text.setTextColor(getResources().getColor(R.color.saddlebrown));
        option_four_text.setTextColor(getResources().getColor(R.color.saddlebrown));
    }

    // 设置选中颜色
    void setChooseBackground(View view, TextView child, boolean flag) {
        if (flag) {
            // 正确
            view.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.red));
        }
        child.setTextColor(getResources().getColor(R.color.white));
        chooseList.add(flag);
    }

    /**
     * Countdown for one question. startTime creates a new instance for every question.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A timeout is recorded as a wrong answer and sent with a null option id. The quiz
            // then moves on the same way as after a tap.
            clickOption(false);
            chooseList.add(false);
            postChooseOptionDetail(null, currentQuestion.getId());
            nextQuestion();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division: for example, 9400 ms left shows 9.
            show_time.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Sends one answer to the server: the user code, the chosen option id (null on timeout) and
     * the question id, turned into request params by TokenUtil. The reply only leads to a log line
     * or a toast; the quiz goes on either way.
     */
    void postChooseOptionDetail(String optionId, String questionId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", MyApplication.userCode);
        map.put("startUserOption", optionId);
        map.put("questionId", questionId);

        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveQuestionChooseDetail.do", params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                if (response) {
                    Log.e("success", "save question detail true");
                } else {
                    ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The response body is read as a bare JSON boolean.
                return GsonUtil.getGson().fromJson(rawJsonData, Boolean.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending onFinish from recording a result and posting it for a
        // destroyed fragment.
        if (count != null) {
            count.cancel();
        }
        super.onDestroy();
        dialog.dismiss();
    }
}
