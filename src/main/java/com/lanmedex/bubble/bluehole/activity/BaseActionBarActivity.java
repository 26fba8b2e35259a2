/*
 * Base activity that registers each instance with two activity trackers, binds to the Mina and
 * Smack services, and listens for a local broadcast reporting that the same account logged in
 * elsewhere. onCreate does the registration, both bindService calls and the receiver setup. Each
 * binder arrives asynchronously, is stored in a public field and is passed to an empty hook that
 * subclasses override. onDestroy releases the dialog, both bindings and the receiver, then removes
 * the activity from AppManager. A static Gson and a lazily created AsyncHttpClient are shared by
 * every subclass.
 */
package com.lanmedex.bubble.bluehole.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.service.ActivityStackMgr;
import com.lanmedex.bubble.bluehole.service.AppManager;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.service.MinaCallBack;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.Util;
import com.loopj.android.http.AsyncHttpClient;

public class BaseActionBarActivity extends AppCompatActivity implements MinaCallBack {
    protected SweetAlertDialog pDialog;
    private BroadcastReceiver receiver;
    /**
     * Static, so one Gson instance serves every subclass's response parsing.
     */
    protected static Gson gson = new Gson();
    /**
     * Created lazily by getClient; being static, one client is reused across all activities.
     */
    protected static AsyncHttpClient client;

    /**
     * Null until the Mina connection callback fires, so callers must check it first, as
     * initMinaListenner does.
     */
    public MainMinaService.SampleBinder sampleBinder;
    public ServiceConnection serviceConnection;
    public MainSmackService.MyBinder smackBinder;
    public ServiceConnection serviceSmackConnection;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with finish, which pops from ActivityStackMgr, and with onDestroy, which removes
        // the activity from AppManager.
        ActivityStackMgr.getActivityStackMgr().pushActivity(this);
        AppManager.getAppManager().addActivity(this);
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sampleBinder = (MainMinaService.SampleBinder) service;
                // Binding is asynchronous, so this hook may run after onCreate has returned.
                minaBinderSuccess(sampleBinder);
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, MainMinaService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        serviceSmackConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                smackBinder = (MainSmackService.MyBinder) service;
                smackBinderSuccess(smackBinder);
            }
        };
        bindService(new Intent(this, MainSmackService.class), serviceSmackConnection, Context.BIND_AUTO_CREATE);

        /**动态注册广播*/
        initReceiver();
    }

    private void initReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.android.blue.mina_msg_oper")){
                    String msgType = intent.getStringExtra("msgType");
                    HimiObject minaObject = (HimiObject)intent.getSerializableExtra("minaObject");
                    // Only KickOut messages on this action are handled; every other msgType is
                    // ignored.
                    if("KickOut".equals(msgType)){
                        initMinaListenner(msgType, minaObject);
                    }
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.android.blue.mina_msg_oper");
        // Registered through the Util helper and unregistered in onDestroy.
        Util.registerOwnReceiver(this, receiver, mFilter);
    }

    public void initMinaListenner(String type, HimiObject himi){
        // Logs out only when the message's baseId differs from this client's while its id equals
        // the logged-in user code. Example: local baseId A, message baseId B, same user code:
        // logout. Same baseId: ignored.
        if(!MyApplication.baseId.equals(himi.getBaseId())
                && MyApplication.getUserBase().getUserCode().equals(himi.getId())){
            MyApplication.isLogOut = true;
            HimiObject obj = new HimiObject(MyApplication.getUserBase().getUserCode(),"客户端退出");
            obj.setMsgType(HimiObject.MsgType.ClientOuter);
            // The logout notice is sent only if the Mina binder is already connected; otherwise it
            // is skipped.
            if (sampleBinder != null) {
                sampleBinder.sendMsg(obj);
            }
            // Opens the login screen, and the overridden finish also pops this activity from the
            // stack.
            LoginActivity_.intent(this).start();
            this.finish();
        }
    }

    /**
     * 获取网络请求的client
     * @return client
     */
    public static synchronized AsyncHttpClient getClient(){
        // Synchronized so concurrent callers cannot create two clients; if construction throws,
        // the error is logged and the current value, possibly null, is returned.
        try{
            if(client == null){
                Log.i("BaseActionBarActivity", "实例化网络请求client");
                client = new AsyncHttpClient();
                // Timeout in milliseconds, 30 seconds.
                client.setTimeout(30000);
            }
        }catch (Exception e){
            Log.e("BaseActionBarActivity", "实例化网络请求client时异常，配置错误，请检查" + e);
        }
        return client;
    }

    public SweetAlertDialog getDialog(Context ctx) {
        try{
            Log.i("BaseActionBarActivity", "实例化Dialog");
            // Each call builds a new, non-cancelable progress dialog, replaces pDialog and returns
            // it without showing it.
            pDialog = new SweetAlertDialog(ctx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("读取中...");
            pDialog.setCancelable(false);
        }catch (Exception e){
            Log.e("BaseActionBarActivity", "实例化Dialog时异常，配置错误，请检查" + e);
        }
        return pDialog;
    }

    @Override
    public void finish() {
        // Removes the activity from the stack before the framework finishes it.
        ActivityStackMgr.getActivityStackMgr().popNofinishActivity(this);
        super.finish();
    }

    public void onPause(){
        super.onPause();
    }

    public void onDestroy() {
        // Dismissed so no dialog window outlives the activity.
        if (this.pDialog != null) {
            this.pDialog.dismiss();
        }
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
        }
        if (this.serviceSmackConnection != null) {
            unbindService(this.serviceSmackConnection);
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        super.onDestroy();
        // Runs after super.onDestroy, so AppManager removes the activity last.
        AppManager.getAppManager().finishActivity(this);
    }

    public void AppExit(Context context) {
        AppManager.getAppManager().AppExit(context);
    }

    /**
     * Empty default; subclasses override it to use the Mina binder once connected.
     */
    @Override
    public void minaBinderSuccess(MainMinaService.SampleBinder sampleBinder) {

    }

    /**
     * Empty default; subclasses override it to use the Smack binder once connected.
     */
    @Override
    public void smackBinderSuccess(MainSmackService.MyBinder sampleBinder) {

    }
}
