/*
 * Shows the result of a finished answer set in the collection box and reports the awarded points
 * to the server. The static init method stores the host activity, the box object and the
 * per-question right/wrong list directly on a new instance. Once the views are bound, initData
 * counts right and wrong answers, picks a point tier from the right ratio, fills the labels and
 * icons, and then calls postGiveUserScore. That request reuses the totals, ratio and points that
 * initData stored in the instance fields, so it must run after them.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.entity.SysQuestionType;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.smack.ConstantUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 系统搜集箱答题结果页面
 */
@EFragment
public class SysQuestionResultFragment extends Fragment {

    /**
     * 主页面activity
     */
    SysBoxMainActivity activity;

    /**
     * 容器对象
     */
    SysBoxVO vo;

    /**
     * 题目选择结果集
     */
    List<Boolean> chooseList;

    /**
     * 题目类型
     */
    SysQuestionType questionType;

    /**
     * Working values filled in by initData and read again by postGiveUserScore; the double counts
     * feed the ratio in num, and the int copies are shown and sent.
     */
    double totalCount = 0.0;
    double rightCount = 0.0;
    double errorCount = 0.0;
    int total = 0;
    int right = 0;
    int error = 0;
    double num = 0.0;
    Integer giveScore;

    /**
     * Each view field is looked up by the id of the same name when the view is bound, before
     * initData runs.
     */
    @ViewById
    TextView total_count;

    @ViewById
    TextView right_count;

    @ViewById
    TextView error_count;

    @ViewById
    TextView question_type;

    @ViewById
    TextView score_info;

    @ViewById
    TextView score_one;

    @ViewById
    TextView score_two;

    @ViewById
    TextView score_three;

    @ViewById
    TextView score_four;

    @ViewById
    ImageView two_icon;

    @ViewById
    ImageView three_icon;

    @ViewById
    ImageView four_icon;

    @ViewById
    ImageView close_icon;

    @ViewById
    Button find_friend_btn;

    @ViewById
    Button share_btn;

    /**
     * The values are assigned to fields rather than put in the arguments bundle, so an instance
     * rebuilt by the system has them as null, which initData handles by finishing the activity.
     */
    public static SysQuestionResultFragment init(SysBoxMainActivity activity, SysBoxVO vo, List<Boolean> chooseList) {
        SysQuestionResultFragment_ fragment = new SysQuestionResultFragment_();
        fragment.activity = activity;
        fragment.vo = vo;
        fragment.chooseList = chooseList;
        fragment.questionType = vo.getQuestionType();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_question_result, container, false);
    }

    @AfterViews
    void initData() {
        // Without the box, the answer list or the question type there is nothing to show, so the
        // host activity is closed instead of the page being drawn.
        if (vo == null || chooseList == null || questionType == null) {
            getActivity().finish();
            return;
        }
        question_type.setText(questionType.getTypeName());
        // Each list entry is one answered question, so the list size is the question total.
        totalCount = chooseList.size();
        total = (int) totalCount;
        total_count.setText(total + "");
        // True entries count as right and false entries as wrong, so right plus wrong always
        // equals the total.
        for (Boolean bool : chooseList) {
            if (bool) {
                rightCount += 1;
            } else {
                errorCount += 1;
            }
        }
        // For example, 10 answers with 6 right give 6.0 / 10.0 = 0.6; the counts are doubles so
        // the division is not truncated to 0.
        num = rightCount / totalCount;
        right = (int) rightCount;
        error = (int) errorCount;
        right_count.setText(right + "");
        error_count.setText(error + "");
        // These four tier labels are fixed text; the points actually awarded come from the
        // ConstantUtil values in the branches below.
        score_one.setText("+10积分");
        score_two.setText("+20积分");
        score_three.setText("+50积分");
        score_four.setText("+100积分");
        // Tiers: below 0.5 earns only the first amount, 0.5 up to but not including 0.75 adds the
        // second, 0.75 up to but not including 1 adds the third, and only an exact 1 (all right)
        // adds the fourth. The 0.6 example lands in the second tier with the second icon ticked.
        if (num < 0.5) {
            two_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            three_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            four_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            giveScore = ConstantUtil.scoreOne;
            score_info.setText("+" + giveScore + "积分");
        } else if (num >= 0.5 && num < 0.75) {
            two_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            three_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            four_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            giveScore = ConstantUtil.scoreOne + ConstantUtil.scoreTwo;
            score_info.setText("+" + giveScore + "积分");
        } else if (num >= 0.75 && num < 1) {
            two_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            three_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            four_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_close));
            giveScore = ConstantUtil.scoreOne + ConstantUtil.scoreTwo + ConstantUtil.scoreThree;
            score_info.setText("+" + giveScore + "积分");
        } else {
            two_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            three_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            four_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icn_yes));
            giveScore = ConstantUtil.scoreOne + ConstantUtil.scoreTwo + ConstantUtil.scoreThree + ConstantUtil.scoreFour;
            score_info.setText("+" + giveScore + "积分");
        }
        // Runs last, so the request carries the totals, ratio and points computed above.
        postGiveUserScore();
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        // Uses the activity passed to init, not getActivity(), to close the page.
        activity.finish();
    }

    /**
     * 给用户赠送积分
     */
    void postGiveUserScore() {
        String url = "http://203.0.113.10/box/web/saveQuestionScore.do";
        // Sends the awarded points, user code, question count, box id, right and wrong counts and
        // the ratio; the question flag is always true here.
        Map<String, Object> map = new HashMap<>();
        map.put("giveScore", giveScore);
        map.put("userCode", MyApplication.userCode);
        map.put("questionNumber", total);
        map.put("questionId", vo.getQuestionBox().getId());
        map.put("rightNumber", right);
        map.put("errorNumber", error);
        map.put("percent", num);
        map.put("question", true);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post(url, params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                // The server answers with a bare JSON boolean; a true reply is only logged.
                if (response) {
                    Log.e("save score", "question save score true");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                // Any failed request only shows a centered toast, and the points are not sent
                // again.
                ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Turns the raw body into the Boolean handed to onSuccess or onFailure.
                return GsonUtil.getGson().fromJson(rawJsonData, Boolean.class);
            }
        });
    }
}
