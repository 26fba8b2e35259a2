/*
 * Hosts a talk fragment and a flag fragment in one container and routes events between them, the
 * messaging service and broadcasts. onCreate binds MainMinaService, whose binder carries outgoing
 * messages, and registers a receiver. That receiver stores incoming chat messages as Msg records
 * and passes them to both fragments, passes gifts to the talk fragment, and passes map points to
 * the flag fragment. The fragments call back through two listener interfaces with a FragmentType
 * to finish, send, switch the visible fragment or set isFlagOpen, which decides what back does.
 * onDestroy releases the binding and receiver.
 */
package com.lanmedex.bubble.bluehole.activity.nearby;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.mapapi.model.LatLng;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.fragment.near.NearMainFlagFragment;
import com.lanmedex.bubble.bluehole.fragment.near.NearMainTalkFragment;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.Util;

import org.androidannotations.annotations.EActivity;

@EActivity
public class NearMainActivity extends AppCompatActivity
        implements NearMainTalkFragment.OnFragmentTalkListener
        ,NearMainFlagFragment.OnFragmentInteractionListener{

    private NearMainTalkFragment talkFragment;
    private NearMainFlagFragment flagFragment;

    private FragmentManager fragmentManager;

    private BroadcastReceiver receiver;

    /**
     * Fragment last made visible, set at start and by the switching branches of the listener
     * callbacks.
     */
    private FragmentType currentFragment;

    /**
     * Binder from MainMinaService, assigned in onServiceConnected and used to send outgoing
     * messages; null until the service connects.
     */
    MainMinaService.SampleBinder sampleBinder;
    ServiceConnection serviceConnection;

    /**
     * Actions fragments report through the listener callbacks, alongside the two fragment kinds.
     */
    public enum FragmentType{
        Talk,
        Flag,
        Back,//返回事件
        OpenFlag,//开启旗帜
        SendMsg;//发送信息
    }

    public static final String fromUser = "nearby";  //区分客户端

    /**
     * Set by OpenFlag callbacks from the flag fragment; while true, back asks that fragment to
     * close its flag view instead of finishing.
     */
    boolean isFlagOpen = false;//旗帜是否打开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_main);
        initData();
        initReceiver();

        // The talk fragment is added to the container and back stack first and is what the screen
        // shows at start.
        fragmentManager = getSupportFragmentManager();
        talkFragment = NearMainTalkFragment.newInstance(this);
        addFragment(talkFragment,true, R.id.container);
        currentFragment = FragmentType.Talk;
    }

    /**
     *
     * 初始化
     */
    void initData(){
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sampleBinder = (MainMinaService.SampleBinder)service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(NearMainActivity.this,MainMinaService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     *
     * 广播
     */
    private void initReceiver(){

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches on the action; within the message action, only type SendMsg builds a
                // record, from the sender details carried in the object's UserInfo.
                if(intent.getAction().equals("com.android.blue.mina_msg_oper")){
                    //消息来了
                    String msgType = intent.getStringExtra("msgType");
                    HimiObject minaObject = (HimiObject)intent.getSerializableExtra("minaObject");

                    if("ClientLogin".equals(msgType)){
                        //登陆操作
                    }else if("SendMsg".equals(msgType)){
                        //发送信息
                        UserInfo userInfo = minaObject.getUserInfo();

                        Msg msg = new Msg();
                        msg.setBak1(userInfo.getHeadImg());//头像
                        msg.setBak2(userInfo.getSex() + "");//性别
                        msg.setBak3(userInfo.getNickName());//昵称
                        msg.setBak4(userInfo.getUserCode());//from用户
                        msg.setFromUser(fromUser);
                        msg.setToUser(userInfo.getToUserCode());//to用户
                        msg.setBak5(userInfo.getToUserName());//to用户的名字
                        msg.setContent(minaObject.getMsg());
                        msg.setDate(DateProcess.getFormatDate("HH:mm"));
                        // Saves before notifying, so each fragment receives the stored record; the
                        // flag fragment's last argument, a map point, is null for messages.
                        msg.save();//保存
                        if(talkFragment!=null)
                            talkFragment.noticeDataChange("SendMsg",minaObject,msg);
                        if(flagFragment!=null)
                            flagFragment.noticeDataChange("SendMsg",minaObject,msg,null);
                    }
                }else if(intent.getAction().equals("com.android.blue.mina_gift_oper")){
                    //礼物来了
                    String msgType = intent.getStringExtra("msgType");
                    HimiObject minaObject = (HimiObject)intent.getSerializableExtra("minaObject");
                    // Gifts go only to the talk fragment, with no stored record.
                    if("SendGift".equals(msgType)){
                        if(talkFragment!=null)
                            talkFragment.noticeDataChange("SendGift",minaObject,null);
                    }
                }else if(intent.getAction().equals("com.android.blue.add_flag_goto")){
                    //要显示旗帜信息窗口，
                    double _latitude = intent.getDoubleExtra("latitude",0);
                    double _longitude = intent.getDoubleExtra("longitude",0);
                    LatLng point = new LatLng(_latitude,_longitude);

                    if(flagFragment!=null)
                        flagFragment.noticeDataChange("newFlag",null,null,point);
                }
            }
        };
        //注册接收广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.android.blue.is_login_success");
        mFilter.addAction("com.android.blue.mina_msg_oper");
        mFilter.addAction("com.android.blue.mina_gift_oper");
        mFilter.addAction("com.android.blue.add_flag_goto");
        // Registration goes through Util; onDestroy unregisters the same receiver.
        Util.registerOwnReceiver(this, receiver, mFilter);
    }

    /**
     *
     * 添加Fragment，已在回退栈中则直接弹回
     */
    protected void addFragment(Fragment fragment, boolean addToBackStack, int container)
    {
        // Refreshes the options menu, then uses the fragment's class name as both back-stack name
        // and tag so a second request for the same class finds it.
        invalidateOptionsMenu();
        String backStackName = fragment.getClass().getName();
        // With flag 0, pops the entries above the named one and keeps it, returning true if the
        // name was on the stack; only then is the new add skipped.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackName, 0);

        if (!fragmentPopped)
        { // fragment not in back stack, create it.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(container, fragment, backStackName)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack)
            {
                ft.addToBackStack(backStackName);
            }
            ft.commit();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_near_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentTalkInteraction(FragmentType doType, Object... args) {
        // Back finishes, SendMsg passes the first argument to the binder, and every other type
        // switches to the flag fragment.
        if(doType== FragmentType.Back){
            //返回事件
            finish();
        }else if(doType== FragmentType.SendMsg){
            //发送信息
            if(args.length > 0){
                HimiObject minaObject = (HimiObject) args[0];
                sampleBinder.sendMsg(minaObject);
            }
        }else{
            //开启旗帜
            if(flagFragment==null){
                //若为空，则加载
                flagFragment = NearMainFlagFragment.newInstance(this,null,null);
                addFragment(flagFragment,true,R.id.container);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(flagFragment);
            ft.hide(talkFragment);
            currentFragment = FragmentType.Flag;
            ft.commit();
        }
    }

    @Override
    public void onFragmentInteraction(FragmentType doType, Object... args) {
        if(doType== FragmentType.Back){
            //返回事件
            finish();
        }else if(doType== FragmentType.SendMsg){
            //发送信息
            if(args.length > 0){
                HimiObject minaObject = (HimiObject) args[0];
                sampleBinder.sendMsg(minaObject);
            }
        }else if(doType== FragmentType.OpenFlag){
            //页面事件的监听
            //开启旗帜
            if(args.length > 0){
                String type = String.valueOf(args[0]);
                if("1".equals(type)){
                    isFlagOpen = true;
                }else {
                    isFlagOpen = false;
                }
            }
        }else{
            //到聊天界面
            if(talkFragment==null){
                //若为空，则加载
                talkFragment = NearMainTalkFragment.newInstance(NearMainActivity.this);
                addFragment(talkFragment,true,R.id.container);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(talkFragment);
            ft.hide(flagFragment);
            currentFragment = FragmentType.Talk;
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is split on the state the flag fragment last reported: an open flag is closed
        // through that fragment, otherwise the activity finishes.
        if(isFlagOpen){
            //关闭旗帜
            flagFragment.clickFlagMsg();
        }else{
            //退出去了
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the service binding and the receiver set up in onCreate.
        super.onDestroy();
        unbindService(serviceConnection);
        unregisterReceiver(receiver);
    }
}
