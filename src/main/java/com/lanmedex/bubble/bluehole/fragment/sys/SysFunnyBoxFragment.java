/*
 * Shows a joke box with a title, text and image, and lets the user rate it up or down. Either
 * rating click stores 1 or 0 in funnyComment, shows the host activity's progress dialog and posts
 * the rating with the user code and box id. The response handler hides that dialog, and on a
 * successful result it shows a toast and closes the host. funnyBox comes from init, so both rating
 * paths rely on init having run with a non-null vo.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.entity.SysFunnyBox;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment
public class SysFunnyBoxFragment extends Fragment {
    SysBoxMainActivity activity;
    SysBoxVO vo;
    SysFunnyBox funnyBox;
    /**
     * Holds the chosen rating: 1 for the good button and 0 for the bad one. It stays null until a
     * rating button is tapped, and postFunnyComment reads it.
     */
    Integer funnyComment=null;
    public static SysFunnyBoxFragment_ init(SysBoxVO vo, SysBoxMainActivity activity) {
        SysFunnyBoxFragment_ fragment = new SysFunnyBoxFragment_();
        fragment.vo = vo;
        fragment.activity = activity;
        // Reads the box straight from vo, so init needs a non-null vo.
        fragment.funnyBox = vo.getFunnyBox();
        return fragment;
    }

    @ViewById
    ImageView close_icon;
    @ViewById
    TextView funny_title;

    @ViewById
    TextView funny_content;
    @ViewById
    ImageView funny_img;

    @ViewById
    TextView give_funny_good;
    @ViewById
    TextView give_funny_bad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_funny_box,container,false);
    }

    @AfterViews
    void initData() {
        if (vo != null) {
            // Sets the shared progress dialog's texts up front, so the dialog already shows them
            // when a rating click opens it.
            activity.pDialog.setTitleText("正在提交评论");
            activity.pDialog.setContentText("祝您天天好心情");
            funny_title.setText(funnyBox.getFunnyTitle());
            funny_content.setText(funnyBox.getFunnyContent());
            Log.e("", funnyBox.getFunnyContent());
            ImageManager.getImageLoader().displayImage("http://img.files.example/" +funnyBox.getFunnyImgUrl(),funny_img,ImageManager.options);
        }
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        activity.finish();
    }

    @Click(R.id.give_funny_good)
    void funnyGoodClick(){
        // The field must be set before postFunnyComment runs, because the request reads it instead
        // of taking a parameter.
        funnyComment=1;
        activity.pDialog.show();
        postFunnyComment();
    }

    @Click(R.id.give_funny_bad)
    void funnyBadClick(){
        funnyComment=0;
        activity.pDialog.show();
        postFunnyComment();
    }

    private void postFunnyComment(){
        Map<String,Object> funnyMap=new HashMap<String, Object>();
        funnyMap.put("userCode", MyApplication.userCode);
        funnyMap.put("funnyId",funnyBox.getId());
        funnyMap.put("funnyComment",funnyComment);
        // The map keys become the POST parameter names once TokenUtil.getRequestParams builds the
        // request parameters.
        RequestParams funnyParams=TokenUtil.getRequestParams(funnyMap);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/funnyComment.do", funnyParams, new BaseJsonHttpResponseHandler<Result<String, Boolean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, Boolean> res) {
                activity.pDialog.hide();
                // When the server answers with isSuccess false, the dialog is hidden but no toast
                // appears and the screen stays open, so a rating button can be tapped again.
                if(res.isSuccess()){
                    ToastUtil.showCenterToast(getActivity(),"感谢您的评价");
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, Boolean> errorResponse) {
                // A failure also hides the dialog, so it does not stay up after the request ends,
                // and it leaves the screen open for a retry.
                activity.pDialog.hide();
                ToastUtil.showCenterToast(getActivity(),"网络错误，请稍后再试");
            }

            @Override
            protected Result<String, Boolean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Success and error bodies are parsed the same way, through Gson into
                // Result<String, Boolean>. The isFailure flag is not consulted.
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, Boolean>>() {
                }.getType());
            }
        });
    }
}
