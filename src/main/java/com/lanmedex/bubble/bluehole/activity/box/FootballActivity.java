/*
 * Runs a five-round penalty shootout in which the player first taps five shot directions and then
 * five save directions, or starts straight in when a stored FootballRule row exists for the user.
 * Both sequences go into comma-separated strings built by the shared btnType field and the two
 * counters. In a 1v1 match, launched with a "pk" extra, the strings are posted with the pk and box
 * codes and the reply opens the animation screen. Otherwise the player picks a stake, checked
 * against the UserScore fetched at startup, and the posted box is announced through the bound
 * MainMinaService.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Select;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.game.FootballAnimActivity_;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.FootballRule;
import com.lanmedex.bubble.bluehole.entity.PkFootballRule;
import com.lanmedex.bubble.bluehole.entity.PkMain;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserScore;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 点球大战
 */
@EActivity
public class FootballActivity extends BaseActionBarActivity {
    /**
     * Created in init; every request in this class goes through it, so loadUserScore must not run
     * before init.
     */
    AsyncHttpClient client;
    Gson gson = new Gson();
    @ViewById
    ImageView football;
    @ViewById
    RelativeLayout shot_view;
    @ViewById
    Button shot_left, shot_middle,shot_right, keeper_left, keeper_middle, keeper_right;
    @ViewById
    RelativeLayout shot_one,shot_two, shot_three, shot_four, shot_five;
    @ViewById
    ImageView shot_one_img, shot_two_img, shot_three_img, shot_four_img, shot_five_img;

    private SweetAlertDialog pDialog;
    @ViewById
    RelativeLayout keeper_view,keeper_one,keeper_two, keeper_three, keeper_four, keeper_five;
    RelativeLayout.LayoutParams params;
    /**
     * Direction of the button last tapped, shared by shot and keeper buttons: 0 aligns the marker
     * left, 1 centres it, 2 aligns it right (see showChoose).
     */
    int btnType;
    int shot_count = 0; //射门次数
    /**
     * Filled by shotData; after five taps it holds something like "0,1,2,1,0".
     */
    StringBuilder shotStr;//射门轨迹String，以，分割
    @ViewById
    ImageView keeper_one_img,keeper_two_img, keeper_three_img, keeper_four_img, keeper_five_img;
    @ViewById
    LinearLayout shot_edit_view,keeper_edit_view;
    @ViewById
    TextView shot_count_str;
    int keeper_count = 0;
    /**
     * Filled by keeperData in the same format as shotStr.
     */
    StringBuilder keeperStr;
    @ViewById
    TextView keeper_count_str;
    @ViewById
    LinearLayout football_rule_view;
    @ViewById(R.id.header_back)
    ImageView header_back;
    @ViewById(R.id.header_title)
    TextView header_title;
    @ViewById(R.id.init_football_btn)
    Button init_football_btn;
    @ViewById
    ImageView keeper_football;
    @ViewById
    CheckBox no_show_rule_btn;
    @ViewById
    FrameLayout add_score_toast,add_score_select;
    @ViewById
    ImageView score_1,score_2,score_3,score_4,score_5,score_6;
    /**
     * Stake picked in the score grid; commit compares it with the loaded balance before posting.
     */
    int score;
    /**
     * Set in init when the launching intent carries a "pk" extra; decides which endpoint
     * keeperData uses once all five saves are chosen.
     */
    boolean isTwo = false; //是否1v1 对战
    String pkCode;
    /**
     * Null until the asynchronous loadUserScore request succeeds; commit reloads instead of
     * posting while it is still null.
     */
    UserScore userScore;
    String currentBoxCode;
    private SweetAlertDialog dialog;
    /**
     * Hides rather than dismisses, so the dialog instance stays reusable; onDestroy dismisses it.
     */
    public SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.hide();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_football);
        // Binding happens here, before the annotated views are injected, so the binder usually has
        // time to connect before a box is posted.
        initMiNa();
    }

    @AfterViews
    void init(){
        // A 30000 ms timeout, i.e. 30 seconds per request.
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        header_title.setText("点球大战");
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍等...");
        pDialog.setCancelable(false);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setConfirmText("确定");
        dialog.setCancelText("取消");
        dialog.setCancelClickListener(cancelListener);
        shotStr = new StringBuilder();
        keeperStr = new StringBuilder();
        Intent twoIntent = getIntent();
        // The presence of "pk" alone selects 1v1 mode; the codes come from the separate "pkCode"
        // and "currentBoxCode" extras.
        if(twoIntent.hasExtra("pk")) {
            isTwo = true;
            pkCode = twoIntent.getExtras().getString("pkCode");
            currentBoxCode = twoIntent.getExtras().getString("currentBoxCode");
        }
        // Fetched on every open so that commit has a balance to check against by the time a stake
        // is chosen.
        loadUserScore();
        // A stored FootballRule row means the user has ticked the checkbox before, so the rule
        // panel is skipped and the game starts at once.
        if ((isShowRule())) {
            startFootball();
        }
    }

    @Click(R.id.init_football_btn)
    void initFootball(){
        startFootball();
    }

    @Click(R.id.header_back)
    void backClick(){
        finish();
    }

    @Click(R.id.shot_left)
    void clickShotLeft(){
        btnType = 0;
        // Taps after the fifth shot are ignored, which keeps shotStr at exactly five entries.
        if(shot_count < 5){
            shotData();
        }
    }

    @Click(R.id.shot_middle)
    void clickShotMiddle(){
        btnType = 1;
        if(shot_count < 5){
            shotData();
        }
    }

    @Click(R.id.shot_right)
    void clickShotRight(){
        btnType = 2;
        if(shot_count < 5){
            shotData();
        }
    }

    @Click(R.id.no_show_rule_btn)
    void clickNoShowRuleBtn(){
        // Each tick saves another row; isShowRule only checks for a count above zero, so repeats
        // make no difference.
        if(no_show_rule_btn.isChecked()){
            FootballRule rule = new FootballRule();
            rule.setShow(false);
            rule.setUserCode(MyApplication.userCode);
            rule.save();
            startFootball();
        }
    }

    /**
     * 开始点球游戏
     */
    public void startFootball(){
        // Swaps the rule panel for the shot panel; the animations themselves start a second later
        // because showAnimation is posted with a delay.
        football_rule_view.setVisibility(View.GONE);
        shot_view.setVisibility(View.VISIBLE);
        //初始化edittext
        shot_edit_view.setVisibility(View.VISIBLE);
        showAnimation(shot_edit_view, Techniques.Bounce,1000);
        //足球出现
        football.setVisibility(View.VISIBLE);
        showAnimation(football, Techniques.RotateIn,3000);
    }

    /**
     * 射门操作
     */
    private void shotData(){
        // The direction digit goes in first; only rounds 0 to 3 add a trailing comma, so the
        // string never ends with one.
        shotStr.append(btnType);
        // Each round puts its marker into its own slot, so the five choices stay visible side by
        // side.
        switch (shot_count){
            case 0:
                shotStr.append(",");
                showChoose(btnType,shot_one_img);
                break;
            case 1:
                shotStr.append(",");
                showChoose(btnType,shot_two_img);
                break;
            case 2:
                shotStr.append(",");
                showChoose(btnType,shot_three_img);
                break;
            case 3:
                shotStr.append(",");
                showChoose(btnType,shot_four_img);
                break;
            case 4:
                showChoose(btnType,shot_five_img);
                break;
        }
        // Incremented after recording, so the prompt asks about round shot_count+1: after the
        // first tap it asks for shot 2.
        shot_count++;
        if(shot_count < 5){
            shot_count_str.setText("请选择第"+(shot_count+1)+"次射门的方向");
        }else{
            //进行扑救动作
            doKeeper();
        }
    }

    /**
     * 展示选择的方向
     */
    private void showChoose(int btnType,ImageView imageView){
        // A fresh 60 by 60 pixel params object per call, so one alignment rule never carries over
        // to the next marker; a btnType outside 0 to 2 adds no rule.
        params = new RelativeLayout.LayoutParams(60,60);
        switch (btnType){
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        // The animation is posted a second later, so it plays after the params and visibility
        // below are already applied.
        showAnimation(imageView, Techniques.RotateIn,1000);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * 进行扑救动作
     */
    @UiThread(delay = 2000)
    public  void doKeeper() {
        shot_view.setVisibility(View.GONE);
        keeper_view.setVisibility(View.VISIBLE);
    }

    @Click(R.id.keeper_left)
    void keeperLeftClick(){
        btnType = 0;
        // Mirrors the shot guard: at most five saves reach keeperStr.
        if(keeper_count < 5){
            keeperData();
        }
    }

    @Click(R.id.keeper_middle)
    void keeperMiddleClick(){
        btnType = 1;
        if(keeper_count < 5){
            keeperData();
        }
    }

    @Click(R.id.keeper_right)
    void keeperRightClick(){
        btnType = 2;
        if(keeper_count < 5){
            keeperData();
        }
    }

    /**
     * 扑救数据操作
     */
    private void keeperData() {
        // Same format as shotData, e.g. right, right, left, middle, left gives "2,2,0,1,0".
        keeperStr.append(btnType);
        switch (keeper_count) {
            case 0:
                keeperStr.append(",");
                showChoose(btnType,keeper_one_img);
                break;
            case 1:
                keeperStr.append(",");
                showChoose(btnType,keeper_two_img);
                break;
            case 2:
                keeperStr.append(",");
                showChoose(btnType,keeper_three_img);
                break;
            case 3:
                keeperStr.append(",");
                showChoose(btnType,keeper_four_img);
                break;
            case 4:
                showChoose(btnType,keeper_five_img);
                break;
        }
        keeper_count++;
        if (keeper_count < 5) {
            keeper_count_str.setText("请选择第"+(keeper_count+1)+"次扑救的方向");
        } else {
            //扑救完成：1v1 直接提交结果，否则选择投入的积分
            if(isTwo){
                pDialog.show();
                commitPkResult();
            }else {
                showChooseScore();
            }
        }
    }

    @Click(R.id.score_1)
    void score1Click(){
        // The six score buttons map to stakes of 10, 20, 50, 100, 200 and 500.
        score = 10;
        commit();
    }

    @Click(R.id.score_2)
    void score2Click(){
        score = 20;
        commit();
    }

    @Click(R.id.score_3)
    void score3Click(){
        score = 50;
        commit();
    }

    @Click(R.id.score_4)
    void score4Click(){
        score = 100;
        commit();
    }

    @Click(R.id.score_5)
    void score5Click(){
        score = 200;
        commit();
    }

    @Click(R.id.score_6)
    void score6Click(){
        score = 500;
        commit();
    }

    MainMinaService.SampleBinder sampleBinder;
    public void initMiNa(){
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stays null until the service connects; commit's success callback sends the box
                // message through it.
                sampleBinder = (MainMinaService.SampleBinder) service;
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent service = new Intent(this, MainMinaService.class);
        bindService(service, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }
    ServiceConnection serviceConnection;

    /**
     * 提交
     */
    private void commit(){
        // With no balance loaded yet, the tap only starts another fetch; the player has to tap a
        // stake again after it returns.
        if(userScore != null){
            // An equal balance is enough: 50 points allows a 50 stake but not 100.
            if(userScore.getUserScore()<score){
                ToastUtil.showLongToast(this, "积分不足");
            }else {
                // The grid is hidden before sending so the same stake cannot be posted twice while
                // waiting.
                hideChooseScore();
                RequestParams params;
                Map<String, Object> map = new HashMap<>();
                map.put("shot", shotStr.toString());
                map.put("keeper", keeperStr.toString());
                map.put("score", score);
                map.put("userCode", MyApplication.userCode);
                // Coordinates are added only when a non-empty latitude is stored; longitude is
                // read under the same condition without its own check.
                if(PreferencesUtils.getSharePreStr(this,"latitude") != null && !"".equals(PreferencesUtils.getSharePreStr(this,"latitude"))){
                    map.put("latitude", Double.valueOf(PreferencesUtils.getSharePreStr(this,"latitude")));
                    map.put("longitude", Double.valueOf(PreferencesUtils.getSharePreStr(this,"longitude")));
                }
                params = TokenUtil.getRequestParams(map);
                client.post("http://203.0.113.1/box/web/sendFootballBox.do", params, new BaseJsonHttpResponseHandler<Result<String, Box>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, Box> res) {
                        pDialog.hide();
                        if (res.isSuccess()) {
                            Toast.makeText(FootballActivity.this,"箱子已抛出，请等待其他用户应战",Toast.LENGTH_SHORT).show();
                            // Broadcast so listeners on this action can reload the score after the
                            // stake has been spent.
                            Intent intent1=new Intent("com.android.blue.shuaxin_jf");
                            sendBroadcast(intent1);
                            //通知
                            HimiObject obj = new HimiObject(MyApplication.userCode,MyApplication.userName);
                            obj.setMsgType(HimiObject.MsgType.NewBox);
                            //条件定制推送箱子
                            Integer sex = MyApplication.getUserBase().getSex();
                            if(sex != null){
                                obj.setMsg(sex==1?"0":"1");
                            }
                            // Position, code and type are taken from the box the server returned
                            // rather than from the values sent.
                            obj.setLatitude(res.getObj().getLatitude());
                            obj.setLongitude(res.getObj().getLongitude());
                            obj.setBoxCode(res.getObj().getBoxCode());
                            obj.setBoxType(res.getObj().getTypeCode());
                            sampleBinder.sendMsg(obj);
                            finish();
                        }else {
                            Toast.makeText(FootballActivity.this,"服务器错误，请稍后再试",Toast.LENGTH_SHORT).show();
                            // A failed result brings the stake grid back (after its two-second
                            // delay) so the player can try again with the same shot and save
                            // strings.
                            showChooseScore();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, Box> errorResponse) {
                        pDialog.hide();
                        // On a transport error only a toast is shown; the stake grid stays hidden.
                        Toast.makeText(FootballActivity.this,"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected Result<String, Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Gson needs the TypeToken because the generic arguments of Result are
                        // erased at runtime.
                        return gson.fromJson(rawJsonData, new TypeToken<Result<String, Box>>() {}.getType());
                    }
                });
            }
        }else{
            loadUserScore();
        }
    }

    /**
     * Every animation in this class waits one second and runs on the UI thread, whichever thread
     * called it.
     */
    @UiThread(delay = 1000)
    void showAnimation(View view,Techniques techniques,int time){
        YoYo.with(techniques)
                .duration(time)
                .playOn(view);
    }

    /**
     * 显示可以投入的积分
     */
    @UiThread(delay = 2000)
    public  void showChooseScore() {
        keeper_edit_view.setVisibility(View.GONE);
        add_score_select.setVisibility(View.VISIBLE);
        add_score_toast.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showChooseScore except for keeper_edit_view, which stays hidden.
     */
    private void hideChooseScore(){
        add_score_select.setVisibility(View.GONE);
        add_score_toast.setVisibility(View.GONE);
    }

    /**
     * 1v1提交结果
     */
    private void commitPkResult() {
        RequestParams params = null;
        HashMap<String, Object> query = new HashMap<>();
        query.put("shot", shotStr.toString());
        query.put("keeper", keeperStr.toString());
        query.put("userCode", MyApplication.userCode);
        query.put("pkCode",pkCode);
        query.put("boxCode",currentBoxCode);
        params = TokenUtil.getRequestParams(query);
        // The server decides the match; this screen only passes its own choices and the two codes.
        client.post("http://203.0.113.1/box/web/pkFootball.do", params, new BaseJsonHttpResponseHandler<Result<PkFootballRule, PkMain>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<PkFootballRule, PkMain> res) {
                pDialog.hide();
                if (res.isSuccess()) {
                    List<PkFootballRule> list = res.getList();
                    PkMain main = res.getObj();
                    Intent intent1 = FootballAnimActivity_.intent(FootballActivity.this).get();
                    intent1.putExtra("main",main);
                    // The result's message is passed on as the opponent's nickname for the
                    // animation screen.
                    intent1.putExtra("nickName",res.getMessage());
                    // A rule with userType 1 is the opponent's and any other is the player's own;
                    // if several share a type, the last one in the list is kept.
                    for(PkFootballRule rule : list){
                        if(rule.getUserType() == 1){
                            intent1.putExtra("otherRule",rule);
                        }else {
                            intent1.putExtra("myRule",rule);
                        }
                    }
                    startActivity(intent1);
                    // Finished so that going back from the animation does not return to a
                    // completed shootout.
                    FootballActivity.this.finish();
                }else {
                    Toast.makeText(FootballActivity.this,"服务器错误，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<PkFootballRule, PkMain> errorResponse) {
                pDialog.hide();
                Toast.makeText(FootballActivity.this,"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<PkFootballRule, PkMain> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<PkFootballRule, PkMain>>() {}.getType());
            }
        });
    }

    /**
     * 加载用户的积分
     */
    private void loadUserScore(){
        RequestParams params;
        Map<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("userCode",MyApplication.userCode);
        params = TokenUtil.getRequestParams(urlParams);
        client.post("http://203.0.113.1/box/boxdata/findUserScore.do", params, new BaseJsonHttpResponseHandler<UserScore>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserScore response) {
                // Replaces any earlier value; commit reads whatever arrived last.
                userScore = response;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserScore errorResponse) {
                // A failed load leaves userScore as it was, so commit keeps asking for a reload
                // while it is null.
                ToastUtil.showCenterToast(FootballActivity.this,"网络错误，请稍后再试");
            }

            @Override
            protected UserScore parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return  gson.fromJson(rawJsonData,new TypeToken<UserScore>(){}.getType());
            }
        });
    }

    /**
     * 判断是否显示规则页面
     */
    public boolean isShowRule(){
        // Counts the rows stored for the current user code; any count above zero returns true.
        int i = new Select().from(FootballRule.class).where("userCode=?", MyApplication.userCode).count();
        if(i>0){
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection made in onCreate, then dismisses both dialogs so they do not
        // outlive the window.
        unbindService(serviceConnection);
        pDialog.dismiss();
        dialog.dismiss();
        super.onDestroy();
    }
}
