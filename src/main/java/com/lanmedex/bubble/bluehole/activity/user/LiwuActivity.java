/*
 * Shows a grid of gifts for sale and lets the current user send one to another user, whose code,
 * name and head image arrive as intent extras. onCreate loads the catalogue over HTTP into
 * LiwuAdapter and binds MainMinaService. sendLiwu posts a purchase; its success handler pushes a
 * gift chat message through the bound service, deducts the gift price from the points cached in
 * MyApplication and broadcasts a refresh. One progress dialog is shared by both requests, shown
 * before each request and hidden in its callbacks; onDestroy dismisses it and unbinds the service.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.LiwuAdapter;
import com.lanmedex.bubble.bluehole.dialog.ShowDialog;
import com.lanmedex.bubble.bluehole.entity.GiftStore;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.mina.GiftInfo;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class LiwuActivity extends BaseActionBarActivity {

    /**
     * Static, yet replaced by a new client on every onCreate, so all instances of this screen
     * share whichever client was created last.
     */
    private static AsyncHttpClient client;
    private SweetAlertDialog pDialog;
    private LiwuAdapter liwuAdapter;
    InnerGridView gridView;
    /**
     * Filled in by the AndroidAnnotations generated subclass when setContentView runs, which is
     * why initGridView can write to it straight after the layout is set.
     */
    @ViewById
    TextView index_jifen;
    /**
     * Receiver's code, name and head image from the launching intent; the code goes into the buy
     * request, and all three go into the chat message.
     */
    String userCode;
    String userName;
    String headImage;
    /**
     * Set by sendLiwu before its request and read later by sendMiNaMessage to build the message
     * text.
     */
    String giftName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liwu);
        client = new AsyncHttpClient();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        Intent intent = getIntent();
        userCode=intent.getStringExtra("userCode");
        userName=intent.getStringExtra("userName");
        headImage=intent.getStringExtra("headImg");
        initToolbar();


        // Must follow setContentView so the grid and the injected points label exist; it also
        // starts the catalogue request.
        initGridView();

        // Binding is asynchronous: the binder becomes usable only after onServiceConnected, and
        // sending a gift message depends on it.
        initMiNa();
    }
    public void initGridView(){
        gridView = (InnerGridView) findViewById(R.id.liwu_gridView);
        liwuAdapter = new LiwuAdapter(this);
        gridView.setAdapter(liwuAdapter);

        // Shows the cached point balance; sendLiwu rewrites this same value after a purchase.
        index_jifen.setText(MyApplication.getJifen());
        searchLiwu();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("礼物商城");
    }

    /**
     * Requests the whole gift catalogue with an empty parameter map passed through TokenUtil,
     * keeping a non-cancelable progress dialog up until either callback hides it.
     */
    public void searchLiwu(){
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();

        RequestParams pSet = TokenUtil.getRequestParams(params);

        client.post("http://203.0.113.10/box/boxdata/searchGiftStore.do", pSet, new BaseJsonHttpResponseHandler<Result<GiftStore, String>>() {

            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<GiftStore, String> response) {
                liwuAdapter.setList(response.getList());
                liwuAdapter.notifyDataSetChanged();
                pDialog.hide();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<GiftStore, String> response) {
                pDialog.hide();
                Toast.makeText(LiwuActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();

            }

            @Override
            protected Result<GiftStore, String> parseResponse(String s, boolean b) throws Throwable {
                // The anonymous TypeToken keeps the generic arguments, so Gson builds a Result
                // holding GiftStore items rather than untyped maps.
                return gson.fromJson(s, new TypeToken<Result<GiftStore, String>>() {
                }.getType());
            }
        });
    }

    /**
     * Buys the given gift for the receiver by sending the sender code, gift code, receiver code,
     * price and meili value; only on success is the receiver messaged and the local balance
     * changed.
     */
    public void sendLiwu(final GiftStore store){
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍后");
        pDialog.setCancelable(false);
        pDialog.show();
        // Saved here because sendMiNaMessage builds its text from this field, not from its store
        // argument.
        giftName=store.getGiftName();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode",MyApplication.getUserBase().getUserCode());
        params.put("giftCode", store.getGiftCode());
        params.put("receiveUserCode",userCode);
        params.put("money", store.getGiftMoney());
        params.put("meili", store.getGiftMeili());
        RequestParams pSet = TokenUtil.getRequestParams(params);

        client.post("http://203.0.113.10/box/boxdata/buyGift.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {

            @Override
            public void onSuccess(int i, Header[] headers, String s, Boolean response) {
                Toast.makeText(LiwuActivity.this, "赠送成功", Toast.LENGTH_SHORT).show();
                ShowDialog.updateExp(MyApplication.userCode);
                // Relies on the service binder having been delivered already, since
                // sendMiNaMessage calls it directly.
                sendMiNaMessage(store);
                // Deducts the price locally instead of asking the server for the balance: a cached
                // "100" and a gift price of 30 become "70". Integer.valueOf throws if the cached
                // value is not a number.
                Integer jifen=Integer.valueOf(MyApplication.getJifen());
                jifen=jifen-store.getGiftMoney();
                MyApplication.setJifen(String.valueOf(jifen));
                // Broadcast so that any screen listening for this action can refresh the points it
                // shows.
                Intent jifnshuaxin = new Intent("com.android.blue.shuaxin_jf");
                sendBroadcast(jifnshuaxin);
                index_jifen.setText(MyApplication.getJifen());
                pDialog.hide();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Boolean response) {
                pDialog.hide();
                Toast.makeText(LiwuActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();

            }

            @Override
            protected Boolean parseResponse(String s, boolean b) throws Throwable {
                // Returns null, so the Boolean handed to onSuccess is always null and only the
                // HTTP outcome decides which callback runs.
                return null;
            }
        });
    }

    MainMinaService.SampleBinder sampleBinder;
    ServiceConnection serviceConnection;
    public void initMiNa(){

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The only place the binder is assigned; before this runs, sampleBinder is null.
                sampleBinder = ((MainMinaService.SampleBinder) service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        bindService(new Intent(this, MainMinaService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 发送指定的聊天内容消息（转发赠送礼物消息）
     *
     * @param store
     */
    public void sendMiNaMessage(GiftStore store) {

        // Sender identity comes from MyApplication, receiver identity from the intent extras, and
        // the gift image and name from store.
        HimiObject object = new HimiObject(MyApplication.userCode, MyApplication.getUserBase().getNickName());
        object.setMsgType(HimiObject.MsgType.GiftMessage);
        UserInfo info = new UserInfo();
        info.setUserCode(MyApplication.userCode);
        info.setNickName(MyApplication.getUserBase().getNickName());
        info.setHeadImg(MyApplication.getUserBase().getHeadImg());
        info.setToHeadImg(headImage);
        info.setSex(MyApplication.getUserBase().getSex());
        info.setToUserCode(userCode);
        info.setToUserName(userName);
        GiftInfo giftInfo=new GiftInfo();
        giftInfo.setGiftImg(store.getGiftUrl());
        giftInfo.setGiftName(store.getGiftName());
        object.setUserInfo(info);
        object.setGiftInfo(giftInfo);
        // Uses the giftName field, which sendLiwu set from the same store, so the text matches the
        // gift when called through sendLiwu.
        String message="【"+info.getNickName() + "】赠送了您一个【"+giftName+"】,快去礼物列表看看吧！";
        object.setMsg(message);
        // Hands the finished object to the bound service for delivery.
        sampleBinder.sendMsg(object);

    }

    //Ringing the new message
    private MediaPlayer ring() throws Exception {
        // Loads the default notification sound and plays it only when the notification stream
        // volume is not zero. The player is returned either way, and the caller is left to release
        // it.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDataSource(this, alert);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        return mMediaPlayer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_liwu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        if (pDialog != null) {
            // dismiss rather than hide, so the dialog window does not outlive the activity.
            pDialog.dismiss();
        }
        //解绑服务
        unbindService(serviceConnection);

        super.onDestroy();
    }
}
