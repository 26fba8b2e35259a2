/*
 * Lists the signed-in user's stored sessions, newest first, and routes a tapped row by its type
 * and sender. onCreate clears notification 1 and reads the username from preferences. It then sets
 * up the toolbar, registers two broadcast receivers and loads the sessions through an
 * ActiveAndroid query into a SessionAdapter. Both receivers just rerun initData, so any matching
 * broadcast reloads the whole list. Accepting a friend request adds the sender to the XMPP roster,
 * sends a JSON reply on a background thread, marks the session "1" and moves it to the top.
 */
package com.lanmedex.bubble.bluehole.activity.friend;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.activity.game.SystemNoticeActivity_;
import com.lanmedex.bubble.bluehole.activity.game.UserRecordActivity;
import com.lanmedex.bubble.bluehole.adapter.SessionAdapter;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.listener.entity.OfMsg;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.XmppUtil;
import com.lanmedex.bubble.bluehole.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

@EActivity
public class MessageManageActivity extends BaseActionBarActivity {

    private static String TAG = "MessageManageActivity";
    /**
     * Replaced on every initData call; the click handler edits whichever list the current adapter
     * holds.
     */
    private List<Session> sessionList=new ArrayList<Session>();
    private SessionAdapter adapter;
    /**
     * The stored "username" preference; it filters sessions by recipient and is the sender of the
     * acceptance reply.
     */
    private String userid;
    private AddFriendReceiver addFriendReceiver;
    private UpdateSessionReceiver updateSessionReceiver;

    @ViewById
    ListView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manage);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted with id 1 once the message screen opens.
        nm.cancel(1);

        // Must be read before initData, whose query filters on this value.
        userid = PreferencesUtils.getSharePreStr(this, "username");

        initToolbar();

        initReceiver();

        initData();
    }

    /**
     * 初始化接收器
     */
    void initReceiver() {
        addFriendReceiver = new AddFriendReceiver();
        // Both receivers do the same full reload, so which action each one is paired with does not
        // change behaviour.
        IntentFilter iFilter = new IntentFilter("com.android.blue.msgoper");
        Util.registerOwnReceiver(this, addFriendReceiver, iFilter);

        updateSessionReceiver = new UpdateSessionReceiver();
        IntentFilter uSession = new IntentFilter("com.android.blue.addfriend");
        Util.registerOwnReceiver(this, updateSessionReceiver, uSession);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        // The navigation arrow acts like the hardware back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolBarTextView.setText("我的消息");
    }

    /**
     * 初始化数据
     */
    void initData() {
        // Only rows whose SsTo matches the current user are loaded, latest SsTime first; an empty
        // result shows an empty list.
        sessionList = new Select().from(Session.class).where("SsTo=?", userid).orderBy("SsTime DESC").execute();

        // A fresh adapter is built on each reload instead of notifying the old one, so the list
        // view always points at the newest sessionList.
        adapter=new SessionAdapter(this, sessionList);
        messageList.setAdapter(adapter);
        messageList.setDivider(null);
    }

    /**
     * 点击每项的处理方法
     *
     * @param session 会话记录
     */
    @ItemClick(R.id.messageList)
    void OnclickList(final Session session) {
        // A friend request is only acted on when isdispose is non-empty and not "1"; "1" shows a
        // toast, and an empty value does nothing.
        if (session.getType().equals("msg_type_add_friend")) {
            if (!TextUtils.isEmpty(session.getIsdispose())) {
                if (!session.getIsdispose().equals("1")) { // 处理标记，1为已处理
                final AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
                alterDialog.setItems(new String[]{"同意"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Roster roster = MyApplication.xmppConnection.getRoster();
                        XmppUtil.addGroup(roster, "我的好友");
                        boolean isMsg = XmppUtil.addUsers(roster, session.getFrom() + "@" + MyApplication.xmppConnection.getServiceName(), session.getFrom(),
                                "我的好友");
                        //通知对方已同意添加好友
                        if (isMsg) {
                            // The network send runs off the UI thread; a failure is only printed,
                            // and the list is updated whether or not the reply arrives.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        OfMsg msgObject = new OfMsg();
                                        msgObject.setMsgto(session.getFrom());
                                        msgObject.setMsgfrom(userid);
                                        msgObject.setMsgtype("msg_type_add_friend_success");
                                        msgObject.setMsgcontent("同意添加您为好友");
                                        // The pattern keeps month, day, hour and minute but no
                                        // year.
                                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
                                        msgObject.setMsgtime(formatter.format(new Date()));
                                        // The reply object is sent as JSON text in the message
                                        // body to the requester.
                                        String json = gson.toJson(msgObject);
                                        XmppUtil.sendMessage(MyApplication.xmppConnection, json, session.getFrom());
                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            session.setIsdispose(session.getId() + "");
                            ToastUtil.showShortToast(MessageManageActivity.this, "你们已经是好友了，快去聊天吧！");
                            // Removing and reinserting at index 0 moves the handled row to the top
                            // until the next reload re-sorts by SsTime.
                            sessionList.remove(session);
                            session.setIsdispose("1");
                            // Persisting "1" keeps the request marked handled after a reload, so a
                            // later tap only shows the toast.
                            session.save();
                            sessionList.add(0, session);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(MessageManageActivity.this, "添加好友失败");
                        }
                    }
                });
                alterDialog.create().show();
            } else {
                ToastUtil.showShortToast(this, "已同意");
            }
        }
        } else if (session.getFrom().equals("from_game_notice")) { // 游戏通知,点击进入战绩界面
            Intent intent = new Intent(this, UserRecordActivity.class);
            startActivity(intent);
        } else if (session.getFrom().equals("from_system_notice")) {
            Intent intent = SystemNoticeActivity_.intent(this).get();
            intent.putExtra("userName", session.getFrom());
            startActivity(intent);
        } else {
            // The chat screen gets the sender under both "from" and "userName".
            Intent intent = UserChatActivity_.intent(this).get();
            intent.putExtra("from", session.getFrom());
            intent.putExtra("userName", session.getFrom());
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in initReceiver are released here so they stop triggering
        // reloads after the activity is gone.
        super.onDestroy();
        unregisterReceiver(addFriendReceiver);
        unregisterReceiver(updateSessionReceiver);
    }

    /**
     * Ignores the intent contents and reloads all sessions from the database.
     */
    class AddFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Same full reload as AddFriendReceiver, for the other broadcast action.
     */
    class UpdateSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
