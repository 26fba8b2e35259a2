/*
 * Opens a system box for the current user and shows the content that matches its type. init builds
 * the progress dialog and calls loadSysBox. A successful reply queues boxOpen, boxOpenTrue and
 * showFragment on the UI thread with delays of 0, 3500 and 4500 ms, so the swing, the image swap
 * and the box content appear in that order. showQuestionResult later swaps the box content for a
 * result fragment. onKeyDown sends the back key to the dialog of the luck or question fragment.
 */
package com.lanmedex.bubble.bluehole.activity.sysbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.fragment.sys.SysAdvertBoxFragment;
import com.lanmedex.bubble.bluehole.fragment.sys.SysAdvertBoxFragment_;
import com.lanmedex.bubble.bluehole.fragment.sys.SysDoomBoxFragment;
import com.lanmedex.bubble.bluehole.fragment.sys.SysDoomBoxFragment_;
import com.lanmedex.bubble.bluehole.fragment.sys.SysFunnyBoxFragment;
import com.lanmedex.bubble.bluehole.fragment.sys.SysFunnyBoxFragment_;
import com.lanmedex.bubble.bluehole.fragment.sys.SysLuckBoxFragment;
import com.lanmedex.bubble.bluehole.fragment.sys.SysQuestionBoxFragment;
import com.lanmedex.bubble.bluehole.fragment.sys.SysQuestionResultFragment;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class SysBoxMainActivity extends AppCompatActivity {

    /**
     * Progress dialog shown while the box loads; onDestroy dismisses it.
     */
    public SweetAlertDialog pDialog;
    @ViewById
    ImageView sys_box_icon;
    @ViewById
    FrameLayout sys_box_view;

    FragmentManager fragmentManager;

    /**
     * One cached fragment per box type 1 to 5; showFragment builds a new one only when the cached
     * one is null or no longer added.
     */
    SysAdvertBoxFragment_ fragmentOne;
    SysQuestionBoxFragment fragmentTwo;
    SysLuckBoxFragment fragmentThree;
    SysDoomBoxFragment_ fragmentFour;
    SysFunnyBoxFragment_ fragmentFive;

    SysQuestionResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each creation opens a new box (init), so no box fragment is restored from saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_sys_box_main);
    }

    @AfterViews
    void init() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在解锁宝箱，请稍后...");
        pDialog.setCustomImage(R.mipmap.box_40004);
        pDialog.setCancelable(false);

        fragmentManager = getSupportFragmentManager();
        loadSysBox();
    }

    /**
     * Posts the user's code to the box-init endpoint with the progress dialog shown. Any failure
     * ends the activity, so the screen never stays open without a box.
     */
    public void loadSysBox() {
        Log.e("homeFragment", "sysBox run in line 1392");
        pDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/sysBoxInit.do", params, new BaseJsonHttpResponseHandler<SysBoxVO>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SysBoxVO sysBoxVO) {
                pDialog.hide();
                // A null parse result or a reply whose isSuccess is false counts as failure:
                // toast, then finish.
                if (sysBoxVO == null || !sysBoxVO.isSuccess()) {
                    ToastUtil.showCenterToast(SysBoxMainActivity.this, "获取数据失败");
                    finish();
                } else {
                    Log.e("success", "reback sysBox true");
                    // These three calls return at once; their @UiThread delays, not their order
                    // here, decide when each runs.
                    boxOpen();
                    boxOpenTrue();
                    showFragment(sysBoxVO);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SysBoxVO sysBoxVO) {
                pDialog.hide();
                ToastUtil.showCenterToast(SysBoxMainActivity.this, "网络错误，请稍后再试");
                finish();
            }

            @Override
            protected SysBoxVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses the body with the shared Gson from GsonUtil; the same parser handles
                // success and failure bodies.
                return GsonUtil.getGson().fromJson(rawJsonData, SysBoxVO.class);
            }
        });
    }

    @UiThread
    void boxOpen() {
        // The swing lasts 3000 ms and ends before boxOpenTrue swaps the image at 3500 ms.
        YoYo.with(Techniques.Swing)
                .duration(3000)
                .playOn(sys_box_icon);
    }

    @UiThread(delay = 3500)
    void boxOpenTrue() {
        sys_box_icon.setImageBitmap(BitmapUtil.readBitMap(this, R.mipmap.box_40004_01));
    }

    /**
     * Picks the fragment from the box type: type 3, for example, builds or reuses the luck
     * fragment, adds it to sys_box_view and shows it. A type outside 1 to 5 leaves the container
     * visible but empty. Because this runs 4.5 s after the reply, the activity may already have
     * saved its state, and commitAllowingStateLoss commits without the exception that commit would
     * throw then.
     */
    @UiThread(delay = 4500)
    void showFragment(SysBoxVO vo) {
        sys_box_view.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (vo.getSysBox().getSysBoxType()) {
            case 1:
                if (fragmentOne == null || !fragmentOne.isAdded()) {
                    fragmentOne = SysAdvertBoxFragment.init(vo,this);
                    transaction.add(R.id.sys_box_view, fragmentOne);
                }
                transaction.show(fragmentOne);
                break;
            case 2:
                if (fragmentTwo == null || !fragmentTwo.isAdded()) {
                    fragmentTwo = SysQuestionBoxFragment.init(vo,this);
                    transaction.add(R.id.sys_box_view, fragmentTwo);
                }
                transaction.show(fragmentTwo);
                break;
            case 3:
                if (fragmentThree == null || !fragmentThree.isAdded()) {
                    fragmentThree = SysLuckBoxFragment.init(vo,this);
                    transaction.add(R.id.sys_box_view, fragmentThree);
                }
                transaction.show(fragmentThree);
                break;
            case 4:
                if (fragmentFour == null || !fragmentFour.isAdded()) {
                    fragmentFour = SysDoomBoxFragment.init(vo,this);
                    transaction.add(R.id.sys_box_view, fragmentFour);
                }
                transaction.show(fragmentFour);
                break;
            case 5:
                if (fragmentFive == null || !fragmentFive.isAdded()) {
                    fragmentFive = SysFunnyBoxFragment.init(vo,this);
                    transaction.add(R.id.sys_box_view, fragmentFive);
                }
                transaction.show(fragmentFive);
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces whatever is in sys_box_view with a new result fragment built from the list and the
     * box data; the old box fragments stay cached in their fields.
     */
    public void showQuestionResult(List<Boolean> list, SysBoxVO vo) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        resultFragment = SysQuestionResultFragment.init(this, vo, list);
        transaction.replace(R.id.sys_box_view, resultFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The first back press is always consumed. If the luck or question fragment is visible its
     * dialog opens; otherwise nothing happens, so back alone never closes this screen. Other keys
     * return false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //拦截back事件
            if (fragmentThree != null && fragmentThree.isVisible()) {
                fragmentThree.dialog.show();
            } else if (fragmentTwo != null && fragmentTwo.isVisible()) {
                fragmentTwo.dialog.show();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        pDialog.dismiss();
        super.onDestroy();
    }
}
