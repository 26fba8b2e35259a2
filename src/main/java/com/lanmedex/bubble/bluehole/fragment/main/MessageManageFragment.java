/*
 * Shows the stored chat sessions for the current user and refreshes them when certain broadcasts
 * arrive. onCreate reads the arguments, runs initData and registers two receivers, each of which
 * calls initData again. Because the adapter does not exist yet during onCreate, that first
 * initData only cancels a notification and loads the user id. initViewData runs once the views are
 * bound. It adds two fixed sessions for the account if they are missing, loads the list newest
 * first and creates the adapter, which later initData calls refresh. The host activity must
 * implement OnNoticeFragmentListener; it is told to clear its marker on resume and whenever
 * visibility changes.
 */
package com.lanmedex.bubble.bluehole.fragment.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.adapter.SessionAdapter;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class MessageManageFragment extends Fragment {
    /**
     * Keys under which newInstance stores the two string arguments that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String mParam1;
    String mParam2;
    /**
     * The host activity, cast in onAttach and set to null in onDetach.
     */
    private OnNoticeFragmentListener mListener;

    private AddFriendReceiver addFriendReceiver;
    private UpdateSessionReceiver updateSessionReceiver;

    @ViewById
    ListView messageList;

    /**
     * Replaced as a whole by each query rather than updated in place.
     */
    private List<Session> sessionList = new ArrayList<>();
    private SessionAdapter adapter;
    /**
     * Read from preferences under "username" and used as the SsTo filter for the session list.
     */
    private String userId;

    public MessageManageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageManageFragment.
     */
    public static MessageManageFragment newInstance(String param1, String param2) {
        // Creates the MessageManageFragment_ subclass because, under AndroidAnnotations, that
        // subclass binds @ViewById fields and calls @AfterViews methods. A plain instance would
        // leave messageList unbound.
        MessageManageFragment fragment = new MessageManageFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // At this point no views exist, so initData cannot refresh the adapter yet; it only
        // prepares userId for initViewData.
        initData();
        initReceiver();
    }

    /**
     * Gives msg_bg a click handler that does nothing.
     */
    @Click(R.id.msg_bg)
    void onClickMsgBg() {
    }

    private void initData() {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
        userId = PreferencesUtils.getSharePreStr(getActivity(), "username");
        // The adapter is null until initViewData creates it, so only calls made after the views
        // exist re-query the sessions and push them to the list.
        if (adapter != null) {
            sessionList = new Select().from(Session.class)
                    .where("SsTo=?", userId)
                    .orderBy("SsTime DESC").execute();
            adapter.setLists(sessionList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_manage, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, rather than
            // later at the first callback.
            mListener = (OnNoticeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    void initReceiver() {
        addFriendReceiver = new AddFriendReceiver();
        // Both receivers just call initData, so a broadcast on either action reloads the session
        // list.
        IntentFilter intentFilter = new IntentFilter("com.android.blue.msgoper");
        Util.registerOwnReceiver(getActivity(), addFriendReceiver, intentFilter);

        updateSessionReceiver = new UpdateSessionReceiver();
        IntentFilter intentFilter2 = new IntentFilter("com.android.blue.addfriend");
        Util.registerOwnReceiver(getActivity(), updateSessionReceiver, intentFilter2);
    }

    @AfterViews
    void initViewData() {
        // With no account the user is sent to login and no adapter is created, so later initData
        // calls skip the refresh.
        if(MyApplication.user.getAccount()!=null){
            // Sessions are matched on both sender and account, so each account gets at most one of
            // each fixed session from this code.
            Session _session = new Select().from(Session.class)
                    .where("SsFrom = ?", "from_game_notice")
                    .and("SsTo = ?",MyApplication.user.getAccount()).executeSingle();
            if (_session == null) {
                Session session = new Session();
                session.setFrom("from_game_notice");
                session.setTo(MyApplication.user.getAccount());
                session.setNotReadCount("0");
                // The time is stored as an "MM-dd HH:mm" string, which is the SsTime value the
                // list queries sort on.
                session.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
                session.setType("from_game_notice");
                session.setContent("游戏消息");
                session.setFromHead(null);
                session.setFromName("游戏对战信息");
                session.setBak1(null);
                session.setBak2("N006");
                session.setBak3("游戏消息");
                session.save();
            }

            Session _sessionTieba = new Select().from(Session.class)
                    .where("SsFrom = ?", "from_welcome_tieba")
                    .and("SsTo = ?",MyApplication.user.getAccount()).executeSingle();
            if (_sessionTieba == null) {
                Session session = new Session();
                session.setFrom("from_welcome_tieba");
                session.setTo(MyApplication.user.getAccount());
                session.setNotReadCount("0");
                session.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
                session.setType("from_welcome_tieba");
                session.setContent("热门话题");
                session.setFromHead(null);
                session.setFromName("浏览贴吧信息");
                session.setBak1(null);
                session.setBak2("N007");
                session.setBak3("热门话题");
                session.save();
            }
            // Filters on the userId read from preferences, sorted by SsTime with the latest first.
            sessionList = new Select().from(Session.class)
                    .where("SsTo=?", userId)
                    .orderBy("SsTime DESC").execute();
            adapter = new SessionAdapter(getActivity(), sessionList);
            // Safe to use here because @AfterViews runs only after messageList has been bound.
            messageList.setAdapter(adapter);
        } else {
            LoginActivity_.intent(getActivity()).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled without doing anything else.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(addFriendReceiver);
        getActivity().unregisterReceiver(updateSessionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes it asks the host to clear its marker, passing one empty
        // data string.
        mListener.onNoticeFragmentInteraction("cleanRed", "");
    }

    /**
     * The host gets the same clear request on every visibility change, both when shown and when
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        mListener.onNoticeFragmentInteraction("cleanRed", "");
        super.onHiddenChanged(true);
    }

    class UpdateSessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    class AddFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Sends an action name plus optional string data. This fragment only sends "cleanRed".
     */
    public interface OnNoticeFragmentListener {
        void onNoticeFragmentInteraction(String action, String... datas);
    }

}
