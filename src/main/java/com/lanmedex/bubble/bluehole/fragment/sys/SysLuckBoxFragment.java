/*
 * Shows a luck box with four face-down cards. initData fills the description and image and
 * prepares a confirm dialog for leaving before a pick. The first card tap sets isChoose, reads
 * that card's prize, starts an animation and schedules the save request. A score prize (luck type
 * 1) stores luckScore and labels the card, while any other type stores giftId and swaps in a gift
 * image after a delay. The save request sends both fields, one of which stays null, and the
 * success toast picks its text by which one is set.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.entity.SysLuckBox;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.SampleUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment
public class SysLuckBoxFragment extends Fragment {
    SysBoxMainActivity activity;
    SysBoxVO vo;
    SysLuckBox luckBox;
    /**
     * Each of these is set by at most one card tap, because isChoose blocks later taps. Whichever
     * prize kind was not drawn stays null.
     */
    String giftId;
    Integer luckScore;
    public static SysLuckBoxFragment init(SysBoxVO vo, SysBoxMainActivity activity) {
        // Declared as SysLuckBoxFragment but creates the AndroidAnnotations subclass, which binds
        // the views and clicks. Prize data is read from vo here, so vo must be non-null.
        SysLuckBoxFragment fragment = new SysLuckBoxFragment_();
        fragment.vo = vo;
        fragment.activity = activity;
        fragment.luckBox = vo.getLuckBox();
        return fragment;
    }

    @ViewById
    ImageView close_icon;
    @ViewById
    TextView funny_content;
    @ViewById
    TextView luck_info;
    @ViewById
    ImageView luck_img;
    @ViewById
    ImageView cardA;
    @ViewById
    ImageView cardB;
    @ViewById
    ImageView cardC;
    @ViewById
    ImageView cardD;
    @ViewById
    TextView text_a;
    @ViewById
    TextView text_b;
    @ViewById
    TextView text_c;
    @ViewById
    TextView text_d;
    /**
     * Turns true on the first card tap and never back. It both blocks a second pick and lets the
     * close icon exit without asking.
     */
    boolean isChoose=false;
    /**
     * Built in initData only when vo is non-null and stays null otherwise, which is why
     * closeIconClick and onDestroy check it.
     */
    public SweetAlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_luck_box,container,false);
    }

    @AfterViews
    void initData() {
        if (vo != null) {
            Log.e("luck",GsonUtil.getGson().toJson(luckBox));
            dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setCustomImage(R.mipmap.box_40004);
            dialog.setTitleText("还没有打开宝箱，确定退出吗？");
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setCancelClickListener(SampleUtil.cancelListener);
            // Confirming hides the dialog and then finishes the host activity. The cancel button
            // uses the shared SampleUtil listener instead.
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.hide();
                    activity.finish();
                }
            });
            luck_info.setText(luckBox.getSysLuckDetail().getLuckContent());
            ImageManager.getImageLoader().displayImage("http://img.files.example/" +luckBox.getSysLuckDetail().getLuckImgUrl(),luck_img,ImageManager.options);
        }
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        // There are three cases. After a pick, the host closes at once. Before a pick with the
        // dialog built, the user is asked to confirm. Before a pick with no dialog (vo was null),
        // the host is finished through getActivity.
        if(isChoose){
            activity.finish();
        }else if(dialog != null){
            dialog.show();
        }else{
            getActivity().finish();
        }
    }

    @Click(R.id.cardA)
    void cardAClick(){
        if(isChoose){
            ToastUtil.showCenterToast(getActivity(),"您已经抽取了宝箱,不可以重复抽取");
        }else{
            // Set first, so a later tap on this card or any other only gets the repeat-pick toast.
            isChoose=true;
            // Worked example: card one holds luck type 1 with a score of 20. luckScore becomes 20,
            // the label reads 20积分 and the card zooms out. Four seconds later the request sends
            // luckScore 20 with a null giftId.
            if(luckBox.getSysLuckContentByLuckCodeOne().getLuckType()==1){
                luckScore=luckBox.getSysLuckContentByLuckCodeOne().getLuckScore();
                text_a.setText(luckScore+"积分");
                cardScoreOpen(cardA);
            }else{
                // For any other luck type the prize is a gift. Its code goes into giftId, the card
                // shakes, and three seconds later the card's image is replaced.
                giftId=luckBox.getSysLuckContentByLuckCodeOne().getGiftCode();
                cardGiftOpen(cardA);
                showGift(cardA);
            }
            postChooseLuckBox();
        }
    }

    @Click(R.id.cardB)
    void cardBClick(){
        if(isChoose){
            ToastUtil.showCenterToast(getActivity(),"您已经抽取了宝箱,不可以重复抽取");
        }else{
            isChoose=true;
            // Same flow as card A, reading the second prize slot and labelling text_b.
            if(luckBox.getSysLuckContentByLuckCodeTwo().getLuckType()==1){
                luckScore=luckBox.getSysLuckContentByLuckCodeTwo().getLuckScore();
                text_b.setText(luckScore+"积分");
                cardScoreOpen(cardB);
            }else{
                giftId=luckBox.getSysLuckContentByLuckCodeTwo().getGiftCode();
                cardGiftOpen(cardB);
                showGift(cardB);
            }
            postChooseLuckBox();
        }
    }

    @Click(R.id.cardC)
    void cardCClick(){
        if(isChoose){
            ToastUtil.showCenterToast(getActivity(),"您已经抽取了宝箱,不可以重复抽取");
        }else{
            isChoose=true;
            // Same flow as card A, reading the third prize slot and labelling text_c.
            if(luckBox.getSysLuckContentByLuckCodeThree().getLuckType()==1){
                luckScore=luckBox.getSysLuckContentByLuckCodeThree().getLuckScore();
                text_c.setText(luckScore+"积分");
                cardScoreOpen(cardC);
            }else{
                giftId=luckBox.getSysLuckContentByLuckCodeThree().getGiftCode();
                cardGiftOpen(cardC);
                showGift(cardC);
            }
            postChooseLuckBox();
        }
    }

    @Click(R.id.cardD)
    void cardDClick(){
        if(isChoose){
            ToastUtil.showCenterToast(getActivity(),"您已经抽取了宝箱,不可以重复抽取");
        }else {
            isChoose = true;
            // Same flow as card A, reading the fourth prize slot and labelling text_d.
            if (luckBox.getSysLuckContentByLuckCodeFour().getLuckType() == 1) {
                luckScore = luckBox.getSysLuckContentByLuckCodeFour().getLuckScore();
                text_d.setText(luckScore + "积分");
                cardScoreOpen(cardD);
            } else {
                giftId=luckBox.getSysLuckContentByLuckCodeFour().getGiftCode();
                cardGiftOpen(cardD);
                showGift(cardD);
            }
            postChooseLuckBox();
        }
    }

    // Sent once the card animation has had time to play
    @UiThread(delay = 4000)
    void postChooseLuckBox(){
        // Runs on the UI thread 4000 ms after the click, after the 3000 ms zoom has ended or the
        // gift image swap at 3000 ms has started. luckScore and giftId are read from the fields at
        // that moment.
        Map<String,Object> luckMap=new HashMap<String, Object>();
        luckMap.put("userCode",MyApplication.userCode);
        luckMap.put("luckScore",luckScore);
        luckMap.put("giftId",giftId);
        RequestParams funnyParams= TokenUtil.getRequestParams(luckMap);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveLuckData.do", funnyParams, new BaseJsonHttpResponseHandler<Result<String, Boolean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, Boolean> res) {
                if(res.isSuccess()){
                    // A null luckScore means a gift card was drawn, so the gift toast is shown,
                    // and otherwise the score toast. No toast is shown when isSuccess is false.
                    if(luckScore==null){
                        ToastUtil.showCenterToast(getActivity(),"礼物已添加到您的礼物列表");
                    }else{
                        ToastUtil.showCenterToast(getActivity(),"积分已添加到您的积分账户");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, Boolean> errorResponse) {
                ToastUtil.showCenterToast(getActivity(),"网络错误，请稍后再试");
            }

            @Override
            protected Result<String, Boolean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses success and error bodies alike, through Gson into Result<String,
                // Boolean>.
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, Boolean>>() {
                }.getType());
            }
        });

    }

    @UiThread
    void cardScoreOpen(View view){
        // The 3000 ms zoom finishes before the save request fires at 4000 ms.
        YoYo.with(Techniques.ZoomOutUp)
                .duration(3000)
                .playOn(view);
    }

    @UiThread
    void cardGiftOpen(View view){
        YoYo.with(Techniques.Shake)
                .duration(2000)
                .playOn(view);
    }

    @UiThread(delay = 3000)
    void showGift(ImageView view){
        // Runs 3000 ms after the click, one second after the 2000 ms shake ends. It loads the same
        // fixed image onto every gift card, whatever the giftId.
        ImageManager.getImageLoader().displayImage("http://img.files.example/box_gift/17.png",view,ImageManager.options);
    }

    @Override
    public void onDestroy() {
        // Dismisses the confirm dialog, if one was built, before the fragment goes away, so its
        // window is not left attached to the host activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
