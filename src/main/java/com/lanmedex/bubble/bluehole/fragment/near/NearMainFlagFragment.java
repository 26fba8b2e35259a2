/*
 * Shows a Baidu map around the user with two kinds of markers: flags returned by a cloud nearby
 * search, and chat bubbles built from incoming messages. The first location fix, refresh clicks
 * and "newFlag" notices all run a search through the shared `info` settings object, and
 * `onGetSearchResult` turns the results into bitmap markers. Tapping a flag marker loads its
 * details over HTTP into an overlay panel. Chat history is paged from the local `Msg` table into a
 * pull-to-refresh list, and new messages arrive through `noticeDataChange`. The host activity must
 * implement `OnFragmentInteractionListener`, because sending, going back and opening or closing a
 * flag are all reported through it.
 */
package com.lanmedex.bubble.bluehole.fragment.near;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.nearby.ActivityTagsShow_;
import com.lanmedex.bubble.bluehole.activity.nearby.NearFlagTagActivity_;
import com.lanmedex.bubble.bluehole.activity.nearby.NearMainActivity;
import com.lanmedex.bubble.bluehole.activity.nearby.NearBordContentActivity_;
import com.lanmedex.bubble.bluehole.adapter.near.NearMapSendsAdapter;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxImageTag;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.TagInfoModel;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.lanmedex.bubble.bluehole.view.DropdownListView;
import com.lanmedex.bubble.bluehole.view.tagview.TagsView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment
public class NearMainFlagFragment extends Fragment implements CloudListener, DropdownListView.OnRefreshListenerHeader {
    private static final String LTAG = NearMainFlagFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it. It is set by `newInstance` and `onAttach` and cleared
     * in `onDetach`, and it serves as the Context for dialogs, inflation, toasts and the location
     * client.
     */
    private static NearMainActivity mainActivity;
    /**
     * Key for the box code, used both in the cloud POI `extras` map and in each flag marker's
     * extra Bundle; marker clicks read it back to find the tapped flag.
     */
    private static final String flag_code_name = "box_code";
    /**
     * Key under which each cloud POI's `extras` holds the image path of its flag.
     */
    private static final String flag_image_name = "box_image";
    protected SweetAlertDialog pDialog;
    /**
     * Shared parser used by the `parseResponse` overrides to turn raw HTTP JSON into typed
     * `Result` objects.
     */
    protected static Gson gson = new Gson();
    /**
     * Tags this screen's traffic: it is the `toUserCode` of outgoing messages and the `FromUser`
     * filter when history is read from the `Msg` table.
     */
    public final static String fromUser = "nearby";
    /**
     * Static HTTP client with a 30-second timeout. `newInstance` replaces it, and `onAttach`
     * creates it only if none exists yet.
     */
    protected static AsyncHttpClient client;
    @ViewById
    Button full_screen_btn;
    @ViewById
    Button zoomOutBtn;
    @ViewById(R.id.tagsView)
    TagsView tagsView;
    @ViewById
    Button zoomInBtn;
    @ViewById
    TextView near_bord_content;
    @ViewById
    TextView near_bord_title;
    @ViewById
    TextView near_user_content;
    @ViewById
    RelativeLayout top_nav_and_nation_msg;
    @ViewById
    CircleImageView near_image_head;
    @ViewById
    TextView near_user_name;
    @ViewById
    TextView near_send_date;
    @ViewById
    TextView TextView_private_unread;
    @ViewById
    LinearLayout near_bottom_layout;
    @ViewById
    EditText near_flag_text;
    @ViewById
    ImageView near_full_screen;
    public MyLocationListenner myListener = new MyLocationListenner();
    @ViewById(R.id.near_sends_msg_list)
    DropdownListView mListView;
    @ViewById
    LinearLayout near_flag_send_msg;
    @ViewById
    LinearLayout near_notice_layout;
    @ViewById
    LinearLayout near_talk_user_layout;
    @ViewById
    ImageView near_check_translate;
    /**
     * Messages shown in the list, oldest first. `onRefresh` prepends older pages to this list and
     * then notifies the adapter.
     */
    private List<Msg> listMsg = new ArrayList<Msg>();
    /**
     * Number of rows already read from the `Msg` table. It is used as the SQL offset for the next
     * older page and is reset to the list size after each load.
     */
    private int offset = 0;
    /**
     * Count of messages received since the user last jumped to the newest entry. It drives the
     * unread badge.
     */
    private int unRedNum = 0;
    /**
     * While true, the next location fix recenters the map and starts a nearby search;
     * `clickGoToLocal` sets it again to repeat that.
     */
    boolean isFirstLoc = true;// 是否首次定位
    NearMapSendsAdapter nearMapSendsAdapter;
    String mParam1;
    String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Set from the map's camera target in `showMapState`, not from GPS. Searches, outgoing
     * messages and new flags all use this position.
     */
    double latitude;
    double longitude;

    LocationClient mLocClient;
    MapView mMapView;
    BaiduMap mBaiduMap;

    /**
     * One settings object is reused for every cloud search. Only `location` changes per call, and
     * `radius` grows each time a search comes back empty.
     */
    NearbySearchInfo info = new NearbySearchInfo();

    /**
     * Maps a sender's user code to their current bubble marker, so a new message from the same
     * sender replaces the old bubble instead of adding another.
     */
    Map<String, Marker> msgMap = new HashMap<>();
    /**
     * Bubble markers in the order they were added; `createMsgBord` keeps at most 10 and evicts
     * from the front.
     */
    List<Marker> msgList = new ArrayList<>();

    /**
     * Flag markers from the latest search. They are removed before new results are drawn and when
     * flags are switched off.
     */
    List<Marker> flagList = new ArrayList<>();
    /**
     * While true, each incoming chat message animates the map to the sender's position.
     */
    boolean isFLowMove = true;
    /**
     * Box code of the flag last tapped, or null when no flag is open. The discuss and tag buttons
     * do nothing while it is null.
     */
    String currentBoxCode = null;
    String currentFlagImageUrl = null;
    boolean isFullScreen = false;
    boolean isOpenSendLayout = false;
    /**
     * Only an exactly empty string is skipped; whitespace-only text is still sent. The message
     * carries the sender's profile from `MyApplication` and the current map-center coordinates,
     * and the host activity does the actual delivery.
     */
    @Click(2131690361)
    void onClickSendMsg() {
        Log.e("chchchch", "click true");
        String msg = near_flag_text.getText().toString();
        if (!"".equals(msg)) {
            HimiObject object = new HimiObject(MyApplication.userCode, MyApplication.getUserBase().getNickName());
            object.setMsgType(HimiObject.MsgType.SendMsg);
            object.setMsg(msg);
            UserInfo info = new UserInfo();
            info.setUserCode(MyApplication.userCode);
            info.setNickName(MyApplication.getUserBase().getNickName());
            info.setHeadImg(MyApplication.getUserBase().getHeadImg());
            info.setSex(MyApplication.getUserBase().getSex());
            info.setLatitude(latitude);
            info.setLongitude(longitude);
            info.setToUserCode(NearMainFlagFragment.fromUser);
            object.setUserInfo(info);
            mListener.onFragmentInteraction(NearMainActivity.FragmentType.SendMsg, object);
            hideSoftInputView();
            // After sending, the keyboard is hidden and the compose panel slides out; the flag is
            // reset so the next toggle slides it back in.
            YoYo.with(Techniques.SlideOutDown).duration(300).playOn(near_flag_send_msg);
            isOpenSendLayout = false;
            near_flag_text.setText("");
        }
    }
    /**
     * `isOpenSendLayout` records which slide animation ran last. The panel starts slid out,
     * because `initViewData` plays a zero-duration slide-out.
     */
    @Click(2131690362)
    void onClickSendMsgBtn() {
        if (isOpenSendLayout) {
            isOpenSendLayout = false;
            YoYo.with(Techniques.SlideOutDown).duration(300).playOn(near_flag_send_msg);
        } else {
            YoYo.with(Techniques.SlideInUp).duration(300).playOn(near_flag_send_msg);
            isOpenSendLayout = true;
        }
    }

    @Click(2131689825)
    void onCLickBackBtn() {
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.Back);
    }

    @Click(2131690357)
    void onClickFlagLayout(){
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.Talk);
    }

    /**
     * Both extras can be null if no flag details have been loaded yet.
     */
    @Click(2131689853)
    void onClickTagImage(){
        Intent intent=ActivityTagsShow_.intent(this).get();
        intent.putExtra("image_url",currentFlagImageUrl);
        intent.putExtra("boxCode",currentBoxCode);
        startActivity(intent);
    }

    @Click(2131689850)
    void onClickMaker(){

    }

    /**
     * Removes every chat bubble from the map and from both tracking collections, then searches
     * again around the current map center. The flag markers get replaced when the result arrives.
     */
    @Click(2131689847)
    void onClickRefresh(){
        if (msgList != null && !msgList.isEmpty()) {
            for (Marker ls : msgList) {
                ls.remove();
            }
        }
        if (msgList != null) {
            msgList.clear();
        }
        if (msgMap != null) {
            msgMap.clear();
        }
        // The cloud search expects "longitude,latitude", longitude first, unlike `LatLng`'s order.
        info.location = longitude + "," + latitude;
        CloudManager.getInstance().nearbySearch(info);
    }
    boolean isOpenTalk = true;
    boolean isOpenFlag = true;
    /**
     * Toggles flag display. Turning it on searches again around the map center; turning it off
     * removes all flag markers. `onGetSearchResult` draws nothing while this is false.
     */
    @Click(2131690359)
    void isOpenFlag(){
        if(!isOpenFlag){
            isOpenFlag=true;
            CaoNiMeiToast.makeShortText("显示附近标识");
            near_open_flag.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.chat_bar_private_chat_icon_down));
            info.location=longitude+","+latitude;
            CloudManager.getInstance().nearbySearch(info);
        }else{
            isOpenFlag=false;
            CaoNiMeiToast.makeShortText("关闭附近标识");
            near_open_flag.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.map_flag_bar_private_down));
            if (flagList != null && !flagList.isEmpty()) {
                for (Marker ls : flagList) {
                    ls.remove();
                }
            }
            if (flagList != null) {
                flagList.clear();
            }
        }

    }
    @ViewById
    ImageView near_open_talk;
    @ViewById
    ImageView near_open_flag;
    /**
     * Toggles chat bubbles. While off, `noticeDataChange` skips "SendMsg" entirely, so those
     * messages get no bubble, no list entry and no unread count. Turning it off also removes every
     * existing bubble.
     */
    @Click(2131690358)
    void isOpenTalk(){
        if(!isOpenTalk){
            isOpenTalk=true;
            near_open_talk.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.chat_bar_public_chat_icon_down));
            YoYo.with(Techniques.SlideInLeft).duration(400).playOn(near_talk_user_layout);
            CaoNiMeiToast.makeShortText("显示附近聊天");
        }else{
            CaoNiMeiToast.makeShortText("关闭附近聊天");
            isOpenTalk=false;
            near_open_talk.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.map_flag_public_down));
            YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(near_talk_user_layout);
            if (msgList != null && !msgList.isEmpty()) {
                for (Marker ls : msgList) {
                    ls.remove();
                }
            }
            if (msgList != null) {
                msgList.clear();
            }
            if (msgMap != null) {
                msgMap.clear();
            }
        }

    }
    /**
     * Passes the current map-center coordinates to the flag-creation screen.
     */
    @Click(2131689846)
    void onClickAddFlag(){
        Intent intent = NearBordContentActivity_.intent(this).get();
        intent.putExtra("latitude",latitude);
        intent.putExtra("longitude",longitude);
        getActivity().startActivity(intent);
    }
    /**
     * Full-screen mode slides three panels off screen and shows `full_screen_btn` as the way back;
     * the other branch reverses both steps.
     */
    @Click(2131689848)
    void onClickFull(){
        if(isFullScreen){
            full_screen_btn.setVisibility(View.GONE);
            YoYo.with(Techniques.SlideInLeft).duration(400).playOn(near_talk_user_layout);
            YoYo.with(Techniques.SlideInDown).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideInUp).duration(400).playOn(near_bottom_layout);
            isFullScreen=false;
        }else{
            full_screen_btn.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(near_talk_user_layout);
            YoYo.with(Techniques.SlideOutUp).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideOutDown).duration(400).playOn(near_bottom_layout);
            isFullScreen=true;
        }
    }
    /**
     * Same toggle as `onClickFull`, but it also swaps the button's background image to match the
     * new state.
     */
    @Click(2131689843)
    void onClickFullScreenBtn(){
        if(isFullScreen){
            full_screen_btn.setVisibility(View.GONE);
            full_screen_btn.setBackgroundResource(R.mipmap.return_from_full_screen);
            YoYo.with(Techniques.SlideInLeft).duration(400).playOn(near_talk_user_layout);
            YoYo.with(Techniques.SlideInDown).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideInUp).duration(400).playOn(near_bottom_layout);
            isFullScreen=false;
        }else{
            full_screen_btn.setVisibility(View.VISIBLE);
            full_screen_btn.setBackgroundResource(R.mipmap.from_full_screen);
            YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(near_talk_user_layout);
            YoYo.with(Techniques.SlideOutUp).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideOutDown).duration(400).playOn(near_bottom_layout);
            isFullScreen=true;
        }
    }
    @ViewById
    RelativeLayout near_show_flag_content;
    @Click(2131689856)
    void discussTagClick(){
        if(currentBoxCode!=null) {
            Intent intent = DiscussBoxActivity_.intent(this).get();
            intent.putExtra("boxCode", currentBoxCode);
            startActivity(intent);
        }
    }
    @Click(2131689855)
    void flagTagClick(){
        if(currentBoxCode!=null) {
            Intent intent = NearFlagTagActivity_.intent(this).get();
            intent.putExtra("boxCode",currentBoxCode);
            startActivity(intent);
        }
    }
    boolean isFlagOpen=false;
    /**
     * Closes the flag panel and reports "0" to the host, the counterpart of the "1" that `loadBox`
     * sends when a flag opens.
     */
    @Click(2131689852)
    public void clickFlagMsg() {
        isFlagOpen=false;
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.OpenFlag,"0");
        currentBoxCode = null;
        near_show_flag_content.setVisibility(View.GONE);
    }

    /**
     * Restarting the client and re-arming `isFirstLoc` makes the next fix recenter the map and
     * search again, as on startup.
     */
    @Click(2131689845)
    void clickGoToLocal(){
        mLocClient.start();
        isFirstLoc = true;
    }


    /**
     * Jumps to the end of the list, the newest message, and clears the unread badge.
     */
    @Click(2131689838)
    void onClickNearLastSend() {
        mListView.setSelection(listMsg.size());
        unRedNum = 0;
        TextView_private_unread.setText("" + unRedNum);
        TextView_private_unread.setVisibility(View.GONE);
    }

    @Click(2131689835)
    void onClickNearTopSend() {
        if (isFLowMove) {
            isFLowMove = false;
            near_check_translate.setImageResource(R.mipmap.check_box__unchecked);
        } else {
            isFLowMove = true;
            near_check_translate.setImageResource(R.mipmap.check_box_checked);
        }
    }
    /**
     * Zooms in one step while the zoom level is at most 18, and re-enables zoom-out. For example,
     * at level 17 it steps in; above 18 it shows a toast and disables this button.
     */
    @Click(2131689841)
    void onZoomIn(){
        if (mBaiduMap.getMapStatus().zoom <= 18) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            zoomOutBtn.setEnabled(true);
        } else {
            Toast.makeText(mainActivity, "已经放至最大！", Toast.LENGTH_SHORT).show();
            zoomInBtn.setEnabled(false);
        }
    }
    /**
     * Zooms out one step while the zoom level is above 14, and re-enables zoom-in; at 14 or below
     * it disables this button instead.
     */
    @Click(2131689842)
    void onZoomOut(){
        if (mBaiduMap.getMapStatus().zoom > 14) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            zoomInBtn.setEnabled(true);
        } else {
            zoomOutBtn.setEnabled(false);
            Toast.makeText(mainActivity, "已经缩至最小！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Besides building the fragment, this sets the static activity reference and a fresh static
     * HTTP client. The parameters go into the arguments Bundle, which the framework restores when
     * it recreates the fragment.
     */
    public static NearMainFlagFragment newInstance(NearMainActivity activity, String param1, String param2) {
        NearMainFlagFragment fragment = new NearMainFlagFragment_();
        mainActivity = activity;
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public NearMainFlagFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * `initData` works on the freshly inflated view through `findViewById`, so the map setup does
     * not depend on the injected fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_main_flag, container, false);
        initReceiver();
        initData(view);
        return view;
    }

    /**
     * Throws `ClassCastException` for any host that doesn't implement
     * `OnFragmentInteractionListener`, so `mListener` is always set while the fragment is
     * attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NearMainActivity) {
            mainActivity = (NearMainActivity) activity;
        }
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(30000);
        }
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Both references are cleared so the detached activity isn't kept alive. Click handlers that
     * use `mListener` must not run after this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mainActivity = null;
    }
    /**
     * Runs once the injected views exist. It builds the progress dialog used by `loadBox`, hides
     * the compose panel at once, and loads the newest page of up to 15 stored messages.
     */
    @AfterViews
    void initViewData() {
        pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("读取中...");
        pDialog.setCancelable(false);
        YoYo.with(Techniques.SlideOutDown).duration(0).playOn(near_flag_send_msg);
        mListView.setOnRefreshListenerHead(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
        // The query returns messages newest first. For example, with 40 matching rows and offset 0
        // it yields ids 40 down to 26.
        listMsg = new Select().from(Msg.class).where("FromUser=?", fromUser).orderBy("id DESC").offset(offset).limit(15).execute();
        if (!listMsg.isEmpty()) {
            // Runs before the list is reversed, so the header shows the last element of the page
            // as fetched, which is the oldest row of that page.
            showHeardMsg(listMsg.get(listMsg.size() - 1));
        } else {
            near_user_content.setText("请文明发言，发表反动、色情、暴力等违禁内容我们将会永久封禁您的设备，请大家一起营造纯净的网络环境。");
        }
        // The list is reversed to oldest-first for display. `offset` then skips these rows on the
        // next pull-down, and the selection scrolls to the newest entry at the bottom.
        Collections.reverse(listMsg);
        nearMapSendsAdapter = new NearMapSendsAdapter(mainActivity, null, listMsg);
        offset = listMsg.size();
        mListView.setAdapter(nearMapSendsAdapter);
        mListView.setSelection(listMsg.size());
    }


    /**
     * `hideZoomView` must run first because it assigns `mBaiduMap`, which every later step uses.
     * The search is set to a 20000 radius, sorted by ascending distance, with 10 results per page.
     * Location comes from GPS in bd09ll coordinates every 1000 ms, and zoom is limited to 16–18.
     */
    void initData(View view) {
        // 地图初始化
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        hideZoomView(mMapView);
        // Registers this fragment as the receiver of both search callbacks, `onGetSearchResult`
        // and `onGetDetailSearchResult`.
        CloudManager.getInstance().init(this);
        info.ak = MyApplication.LBS_KEY;
        info.geoTableId = MyApplication.geoTableId;
        info.radius = 20000;
        info.sortby = "distance:1";
        info.pageSize = 10;
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(mainActivity);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Fixes arrive every second, but `MyLocationListenner` only acts on the first one after
        // `isFirstLoc` is set.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 设置层级
        mBaiduMap.setMaxAndMinZoomLevel(16, 18);
        initMapListener();
        initMakerClick();
    }

    /**
     * Only flag markers carry an extra Bundle. Chat bubbles have none, so the handler returns
     * false for them and leaves them to the map's default handling. For a flag, it records the
     * code and loads its details.
     */
    private void initMakerClick() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extra = marker.getExtraInfo();
                if (extra == null) {
                    return false;
                }
                String box_code = extra.getString(flag_code_name);
                currentBoxCode=box_code;
                loadBox(box_code);
                return true;
            }
        });
    }

    /**
     * Assigns `mBaiduMap` as a side effect. It then hides the first `ZoomControls` child of the
     * map view; the zoom buttons of this fragment replace them.
     */
    private void hideZoomView(MapView mapView) {
        mBaiduMap = mapView.getMap();

        int childCount = mapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                zoom.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void initReceiver() {

    }

    /**
     * Dispatches on `msgType`. "SendMsg" (only while talk is open) draws a bubble at the sender's
     * position, updates the header and list, and bumps the unread count. "newFlag" recenters on
     * `point` and searches again there.
     */
    public void noticeDataChange(String msgType, HimiObject minaObject, Msg msg, LatLng point) {
        if ("ClientLogin".equals(msgType)) {

        } else if ("SendMsg".equals(msgType) && isOpenTalk) {
            final UserInfo info = minaObject.getUserInfo();
            // The bubble goes at the sender's reported coordinates, not at this device's position.
            final LatLng _point = new LatLng(info.getLatitude(), info.getLongitude());//得到地址信息，构造一个位置点
            if (isFLowMove) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(_point);
                mBaiduMap.animateMapStatus(u);
            }
            final View msgView = LayoutInflater.from(mainActivity).inflate(R.layout.map_near_talk_msg, null);
            final TextView near_send_content = (TextView) msgView.findViewById(R.id.near_send_content);
            SpannableStringBuilder sb = ExpressionUtil.prase(mainActivity, near_send_content, minaObject.getMsg());
            near_send_content.setText(sb);
            final CircleImageView near_image_head = (CircleImageView) msgView.findViewById(R.id.near_image_head);
            // The marker is created inside the image callbacks, so bubbles enter `msgList` in the
            // order their images finish loading, not the order messages arrived. A cancelled load
            // creates no bubble.
            if (info.getHeadImg() != null) {
                ImageManager
                        .imageLoader
                        .loadImage(
                                "http://images.example/"
                                        + info.getHeadImg() + "@!map-user-head-62",
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        createMsgBord(msgView, null, near_image_head, _point, info);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap abitmap) {
                                        createMsgBord(msgView, abitmap, near_image_head, _point, info);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
            } else {
                createMsgBord(msgView, null, near_image_head, _point, info);
            }
            // The header and list are updated right away, without waiting for the bubble image.
            showHeardMsg(msg);
            nearMapSendsAdapter.addItem(msg);
            unRedNum++;
            if (unRedNum > 0) {
                TextView_private_unread.setText("" + unRedNum);
                TextView_private_unread.setVisibility(View.VISIBLE);
            }
        } else if ("newFlag".equals(msgType)) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            mBaiduMap.animateMapStatus(u);
            info.location=point.longitude+","+point.latitude;
            CloudManager.getInstance().nearbySearch(info);

        }
    }

    /**
     * AndroidAnnotations runs this on the main thread 5000 ms after the call. It removes the given
     * marker and its sender entry from `msgMap`.
     */
    @UiThread(delay = 5000)
    void hideMsgBord(Marker maker, String code) {
        maker.remove();
        msgMap.remove(code);
    }

    /**
     * The avatar must be set before the snapshot in `getViewBitmap`, or the bubble image would
     * lack it. Each sender has one bubble, and the total is capped at 10. For example, with 10
     * bubbles from other senders, an 11th makes the size 11, so index 0 is removed and 10 remain.
     */
    private void createMsgBord(View view, Bitmap abitmap, final CircleImageView near_image_head, LatLng point, UserInfo info) {
        if (abitmap != null) {
            near_image_head.setImageBitmap(abitmap);
        }
        Bitmap _bitmap = getViewBitmap(view);
        //定义Maker坐标点
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(_bitmap);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bd);
        String senderUserCode = info.getUserCode();
        // The old marker is removed from the map and from `msgList` before `put` overwrites the
        // map entry; after that the old marker could no longer be found.
        if (msgMap.containsKey(senderUserCode)) {
            msgMap.get(senderUserCode).remove();
            msgList.remove(msgMap.get(senderUserCode));
        }
        Marker mMarkerC = (Marker) mBaiduMap.addOverlay(option);
        msgMap.put(senderUserCode, mMarkerC);
        msgList.add(mMarkerC);
        if (msgList.size() > 10) {
            msgList.get(0).remove();
            msgList.remove(0);
        }
    }

    /**
     * The inflated view is never attached to a window. It is therefore measured at its natural
     * size with `UNSPECIFIED` and laid out by hand before its drawing cache can be captured and
     * copied into the bitmap that is returned.
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        return bitmap;
    }

    /**
     * Hides the keyboard only when the window's soft input mode isn't already
     * `SOFT_INPUT_STATE_HIDDEN` and some view has focus, since the focused view supplies the
     * window token.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (mainActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mainActivity.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(mainActivity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 显示地图状态，更新经纬度
     *
     * @param status
     */
    private void showMapState(MapStatus status) {
        // The coordinates come from the camera target, so after a pan or animation they follow
        // where the map is centered, not the GPS fix.
        LatLng mCenterLatLng = status.target;
        latitude = mCenterLatLng.latitude;
        longitude = mCenterLatLng.longitude;
        Log.d(LTAG, "lat:" + mCenterLatLng.latitude + "---lng:" + mCenterLatLng.longitude);
    }


    /**
     * Only the during-change callback is used, so `latitude` and `longitude` update continuously
     * while the map moves.
     */
    private void initMapListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                showMapState(mapStatus);
            }
        });
    }
    /**
     * With results and flags shown, the old flag markers are cleared and each POI gets a marker
     * once its image loads; a failed load leaves that POI without a marker. Otherwise the radius
     * grows by 20000 and the search repeats while the radius is below 1,000,000. From 20000 that
     * allows 49 retries, and the last search uses 1,000,000.
     */
    @Override
    public void onGetSearchResult(CloudSearchResult cloudSearchResult, int i) {
        if (cloudSearchResult != null && !cloudSearchResult.poiList.isEmpty() && isOpenFlag) {
            LatLngBounds.Builder bl = new LatLngBounds.Builder();
            for (Marker ls : flagList) {
                ls.remove();
            }
            flagList.clear();
            // Inside this loop, `info` is the POI and shadows the search-settings field of the
            // same name.
            for (CloudPoiInfo info : cloudSearchResult.poiList) {
                final LatLng point = new LatLng(info.latitude, info.longitude);//得到地址信息，构造一个位置点
                bl.include(point);
                final View bordView = LayoutInflater.from(mainActivity).inflate(R.layout.map_near_msg_bord, null);
                final ImageView near_bord_back = (ImageView) bordView.findViewById(R.id.near_bord_back);
                final TextView near_bord_title = (TextView) bordView.findViewById(R.id.near_bord_title);
                near_bord_title.setText(info.title);
                // Every POI is expected to carry both the code and the image keys in `extras`;
                // `toString` is called on the looked-up values directly.
                final String _box_code = info.extras.get(flag_code_name).toString();
                final String image_url = info.extras.get(flag_image_name).toString();
                ImageManager.imageLoader.loadImage("http://images.example/" + image_url + "@!map-flag-w43-h31", new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        near_bord_back.setImageBitmap(bitmap);
                        Bitmap _bitmap = getViewBitmap(bordView);
                        //定义Maker坐标点
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(_bitmap);
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bd);
                        Marker mMarkerC = (Marker) mBaiduMap.addOverlay(option);
                        flagList.add(mMarkerC);
                        // The box code goes on the marker so the marker-click listener can tell
                        // which flag was tapped.
                        Bundle bundle = new Bundle();
                        bundle.putString(flag_code_name, _box_code);
                        mMarkerC.setExtraInfo(bundle);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // The bounds are built from every result point in the loop, so the map is fitted to
            // them even before any marker image has loaded.
            LatLngBounds bounds = bl.build();
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngBounds(bounds);
            mBaiduMap.setMapStatus(u);
        } else {
            // 未找到结果时扩大搜索半径重新搜索
            if (info.radius < 1000000) {
                info.radius += 20000;
                CloudManager.getInstance().nearbySearch(info);
            }
        }
    }

    /**
     * Shows the POI's title, or the status code when there is no POI; a null result is ignored.
     */
    @Override
    public void onGetDetailSearchResult(DetailSearchResult detailSearchResult, int i) {
        if (detailSearchResult != null) {
            if (detailSearchResult.poiInfo != null) {
                Toast.makeText(mainActivity, detailSearchResult.poiInfo.title,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity,
                        "status:" + detailSearchResult.status, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Consumes the `action_settings` item without doing anything; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header from the message: the content goes through `ExpressionUtil.prase`, the
     * avatar path comes from `getBak1`, the name from `getBak3`, and the date as stored.
     */
    public void showHeardMsg(Msg msg) {
        SpannableStringBuilder sb = ExpressionUtil.prase(mainActivity, near_user_content, msg.getContent());
        near_user_content.setText(sb);
        ImageManager.imageLoader.displayImage("http://images.example/" + msg.getBak1()+"@!p-l-h-e-280-n", near_image_head, ImageManager.options);
        near_user_name.setText(msg.getBak3());
        near_send_date.setText(msg.getDate());
    }

    /**
     * A pull-down loads the next older page. For example, with offset 15 and 40 rows, it gets ids
     * 25 to 11, reverses them to 11..25 and prepends them. The offset becomes 30 and the selection
     * moves to 15, so the items that were on screen stay in view.
     */
    @Override
    public void onRefresh() {
        List<Msg> list = new Select().from(Msg.class).where("FromUser=?", fromUser).orderBy("id DESC").offset(offset).limit(15).execute();
        Collections.reverse(list);
        // An empty page means no older history is left; the header spinner is closed and the list
        // stays at its top.
        if (list.size() <= 0) {
            mListView.setSelection(0);
            mListView.onRefreshCompleteHeader();
        } else {
            listMsg.addAll(0, list);
            offset = listMsg.size();
            mListView.onRefreshCompleteHeader();
            nearMapSendsAdapter.notifyDataSetChanged();
            mListView.setSelection(list.size());
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Acts only on the first fix after `isFirstLoc` is set: it searches around the GPS
         * position and animates the map there. The animation then updates `latitude` and
         * `longitude` through the map status listener.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                info.location = location.getLongitude() + "," + location.getLatitude();
                CloudManager.getInstance().nearbySearch(info);
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * The map view requires its lifecycle calls to be forwarded from the host's `onPause` and
     * `onResume`.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Stops location updates and the location layer, then destroys the map. Setting `mMapView` to
     * null makes any later location callback return early.
     */
    @Override
    public void onDestroy() {
        //退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The arguments depend on the type: `SendMsg` carries a `HimiObject`, `OpenFlag` carries "1"
     * or "0", and `Back` and `Talk` carry nothing.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(NearMainActivity.FragmentType type, Object... object);
    }

    /**
     * Marks the flag panel open and tells the host "1", then shows the progress dialog while the
     * box is posted by code. The panel becomes visible only after the large image loads. If the
     * request fails, the data is rejected, or the image fails, the dialog is hidden and the panel
     * stays hidden.
     */
    private void loadBox(String code) {
        isFlagOpen=true;
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.OpenFlag, "1");
        pDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/loadBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxContent, Box> obj) {
                if (obj != null && obj.success) {
                    // Kept so `onClickTagImage` can pass the image on to the tag viewer.
                    currentFlagImageUrl = obj.bzseObj.getImages();
                    near_bord_title.setText(obj.getObj().getTitle());
                    near_bord_content.setText(obj.getBzseObj().getContents());
                    ImageManager.imageLoader.loadImage("http://images.example/" + obj.getBzseObj().getImages() + "@!p-a-h-w900-h450", new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            pDialog.hide();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            tagsView.setImage(bitmap);
                            near_show_flag_content.setVisibility(View.VISIBLE);
                            pDialog.hide();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    pDialog.hide();
                    CaoNiMeiToast.makeShortText("获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxContent, Box> errorResponse) {
                pDialog.hide();
                CaoNiMeiToast.makeShortText("获取数据失败");
            }

            @Override
            protected Result<BoxContent, Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {
                }.getType());
            }
        });
    }

    /**
     * Fetches the image tags of a box and converts each into a `TagInfoModel` holding its name and
     * point. When the response is empty or null, the tags view gets an empty list, which drops any
     * old tags.
     */
    private void loadBoxTag(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("boxCode", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/boxdata/loadBoxImageTags.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxImageTag, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxImageTag, String> obj) {
                List<TagInfoModel> tagInfoModels = new ArrayList<TagInfoModel>();
                if (obj != null && obj.aaData != null && !obj.aaData.isEmpty()) {
                    for (BoxImageTag ls : obj.aaData) {
                        TagInfoModel infoModel = new TagInfoModel();
                        infoModel.tag_name = ls.getTagName();
                        infoModel.x = ls.getPointX();
                        infoModel.y = ls.getPointY();
                        tagInfoModels.add(infoModel);
                    }
                    tagsView.setTagInfoModels(tagInfoModels);
                } else {
                    tagInfoModels.clear();
                    tagsView.setTagInfoModels(tagInfoModels);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxImageTag, String> errorResponse) {
                CaoNiMeiToast.makeShortText("获取数据失败");
            }

            @Override
            protected Result<BoxImageTag, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxImageTag, String>>() {
                }.getType());
            }
        });
    }
}
