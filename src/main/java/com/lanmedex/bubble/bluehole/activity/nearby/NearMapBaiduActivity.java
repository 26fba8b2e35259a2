/*
 * Shows a map screen that centers on the device location, runs a nearby cloud search around it,
 * and draws each result as a picture marker that opens a box panel when tapped. The first location
 * fix, a tap on the back-to-location button or an add-flag broadcast fills the search location and
 * starts the cloud search. onGetSearchResult then loads each result image, renders a small view to
 * a bitmap and adds a marker whose extras carry the box code; tapping that marker runs loadBox,
 * which also starts loadBoxTag and fills the text panel and TagsView. In parallel, chat broadcasts
 * become Msg rows in a paged list and bubble markers at each sender's position, at most one per
 * sender and ten in all, tracked by msgMap and msgList together. Full-screen, follow-mode and zoom
 * buttons only flip flags, play slide animations and change the map status.
 */
package com.lanmedex.bubble.bluehole.activity.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.adapter.near.NearMapSendsAdapter;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxImageTag;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.TagInfoModel;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.lanmedex.bubble.bluehole.view.DropdownListView;
import com.lanmedex.bubble.bluehole.view.tagview.TagsView;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * The activity is also the cloud-search listener, the pull-to-refresh listener of the message list
 * and the click handler for the three map menu buttons, so all those callbacks run against the
 * fields below.
 */
@EActivity
public class NearMapBaiduActivity extends BaseActionBarActivity implements CloudListener, DropdownListView.OnRefreshListenerHeader, View.OnClickListener {
    /**
     * One receiver for chat and add-flag broadcasts; built in initReceiver and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Value written into the FromUser column of incoming chat messages and used to select them
     * again from the local Msg table, so the first load and every refresh only see messages stored
     * under it.
     */
    public static final String fromUser = "nearby";

    @ViewById(R.id.near_sends_msg_list)
    DropdownListView mListView;

    /**
     * Looked up with findViewById in initData rather than injected; set to null in onDestroy so
     * the location listener stops touching the map.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;

    NearMapSendsAdapter nearMapSendsAdapter;

    /**
     * Receives location fixes once mLocClient starts; registered in initData and unregistered in
     * onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Messages shown in the chat list, oldest first; onRefresh prepends older pages to it and then
     * notifies the adapter that was built with it.
     */
    private List<Msg> listMsg = new ArrayList<Msg>();
    /**
     * Number of rows already loaded, used as the query offset for the next older page; after a
     * first load of 15 it is 15, so a refresh skips the newest 15 rows.
     */
    private int offset = 0;


    @ViewById
    LinearLayout near_notice_layout, near_talk_user_layout, near_bottom_layout;

    @ViewById
    RelativeLayout top_nav_and_nation_msg;

    @ViewById
    ImageView near_check_translate;

    @ViewById
    TextView TextView_private_unread;

    @ViewById
    Button full_screen_btn, zoomInBtn, zoomOutBtn;

    @ViewById
    CircleImageView near_image_head;

    @ViewById
    TextView near_user_name, near_send_date, near_user_content;

    // 是否首次定位
    boolean isFirstLoc = true;

    // 云检索的信息
    NearbySearchInfo info = new NearbySearchInfo();

    /**
     * Chat messages received since the user last jumped to the newest message; shown in the unread
     * badge.
     */
    private int unRedNum = 0;

    // 定位相关
    LocationClient mLocClient;

    /**
     * Sender user code mapped to that sender's current bubble marker, so a new message from the
     * same sender replaces the old bubble instead of adding a second one.
     */
    Map<String, Marker> msgMap = new HashMap<String, Marker>();
    /**
     * Bubble markers in the order they were added; createMsgBord trims it to ten by taking the
     * oldest marker off the map.
     */
    List<Marker> msgList = new ArrayList<Marker>();

    ServiceConnection serviceConnection;
    MainMinaService.SampleBinder sampleBinder;

    /**
     * Read by the chat receiver to decide whether to pan to each sender; flipped by
     * onClickNearTopSend.
     */
    boolean isFLowMove = true; // 是否跟着移动

    @ViewById(R.id.tagsView)
    TagsView tagsView;

    @ViewById
    RelativeLayout near_show_flag_content;

    @ViewById
    TextView near_bord_title, near_bord_content;

    /**
     * Code of the box whose panel is open or loading; set on marker tap, cleared by clickFlagMsg,
     * and required to be non-null by the discuss and flag buttons.
     */
    String currentBoxCode = null;

    /**
     * Keys shared by the cloud result extras and the marker's extra bundle; the marker click
     * listener reads the same literal box_code.
     */
    private static final String flag_code_name = "box_code";
    private static final String flag_image_name = "box_image";

    /**
     * Image path of the last loaded box, filled in loadBox and passed on by onClickTagImage.
     */
    String currentFlagImageUrl = null;

    /**
     * True while the side, top and bottom panels are slid out of view; both full-screen handlers
     * flip it.
     */
    boolean isFullScreen = false;
    /**
     * Gates chat handling in the receiver; nothing in this class assigns it after initialization,
     * so chat messages are handled while the activity lives.
     */
    boolean isOpenTalk = true;
    /**
     * Only read by changeFlagStatus.
     */
    boolean isOpenFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initData and initViewData because both look up views in it;
        // initReceiver runs after initData so broadcasts that pan the map find mBaiduMap ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_map_baidu);
        // This dialog covers box loading from the marker tap until the panel is shown or a failure
        // toast appears.
        pDialog = getDialog(this);
        initData();
        initReceiver();
        initViewData();
    }

    /**
     * Left empty; all setup runs from onCreate.
     */
    @AfterViews
    void initView() {

    }


    void initViewData() {
        mListView.setOnRefreshListenerHead(this);
        // The touch listener returns false, so the list still handles every touch itself.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
        // Takes the newest 15 nearby messages by descending id and reverses them so the list reads
        // oldest to newest; ids 100..86 become 86..100.
        listMsg = new Select().from(Msg.class).where("FromUser=?", fromUser).orderBy("id DESC").offset(offset).limit(15).execute();
        Collections.reverse(listMsg);
        nearMapSendsAdapter = new NearMapSendsAdapter(this, null, listMsg);
        // The next refresh starts right after the rows just loaded.
        offset = listMsg.size();
        mListView.setAdapter(nearMapSendsAdapter);
        // Selecting the position past the last row scrolls to the end so the newest message is
        // visible.
        mListView.setSelection(listMsg.size());
    }

    void initData() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Hides the map's built-in zoom controls; zoomInBtn and zoomOutBtn drive zoom instead.
        hideZoomView(mMapView);

        // 初始化检索服务
        CloudManager.getInstance().init(this);

        // 设置检索参数
        info.ak = MyApplication.LBS_KEY;       // 设置AK
        info.geoTableId = MyApplication.geoTableId;         // 设置geotable
        info.radius = 5000;         // 设置半径范围
        info.pageSize = 10;        // 设置每页容量

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The location layer is enabled before the client starts so the listener's
        // setMyLocationData has a layer to draw on.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms; every fix updates the location layer, but only the first
        // after isFirstLoc is set re-centers the map and searches.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        // Starting the client here makes the first fix, handled in MyLocationListenner, trigger
        // the initial nearby search.
        mLocClient.start();

        mBaiduMap.setMaxAndMinZoomLevel(16, 18);

        // 初始化Maker
        this.initMakerClick();

    }

    /**
     * Marker taps drive the box panel: only search-result markers carry an extra bundle, so this
     * listener is where loadBox starts.
     */
    private void initMakerClick() {
        //设置marker监听函数（点击事件）
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 聊天消息的标记没有附带盒子信息
                if (marker.getExtraInfo() == null) {
                    // Returning false leaves chat bubbles to the map's default marker handling.
                    return false;
                }
                // The dialog stays up until loadBox ends: it is hidden on each failure path or
                // once the box image arrives.
                pDialog.show();
                String box_code = marker.getExtraInfo().getString("box_code");
                currentBoxCode = box_code;
                loadBox(box_code);
                return true;
            }
        });
    }


    /**
     * Walks the MapView's direct children and hides the first ZoomControls found; it also
     * reassigns mBaiduMap from the given view.
     */
    private void hideZoomView(MapView mMapView) {
        //获取BaiduMap对象
        mBaiduMap = mMapView.getMap();
        int count = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
    }


    private void initReceiver() {
        // Handles two actions: chat messages, only while isOpenTalk is true, and add-flag moves;
        // the login and gift actions in the filter reach no branch and are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.android.blue.mina_msg_oper") && isOpenTalk) {
                    final String msgType = intent.getStringExtra("msgType");
                    final HimiObject minaObject = (HimiObject) intent.getSerializableExtra("minaObject");
                    // A ClientLogin message does nothing here; only SendMsg adds a message to the
                    // map and list.
                    if ("ClientLogin".equals(msgType)) {
                        // 用户加入到聊天室
                    } else if ("SendMsg".equals(msgType)) {
                        final UserInfo info = minaObject.getUserInfo();

                        // The Msg keeps sender fields in its spare columns: bak1 head image, bak2
                        // sex, bak3 nickname, bak4 user code, bak5 target user name; showHeardMsg
                        // reads bak1 and bak3 back.
                        final Msg msg = new Msg();
                        msg.setBak1(info.getHeadImg());
                        msg.setBak2(info.getSex() + "");
                        msg.setBak3(info.getNickName());
                        msg.setBak4(info.getUserCode());
                        msg.setFromUser(fromUser);
                        msg.setToUser(info.getToUserCode());
                        msg.setBak5(info.getToUserName());
                        msg.setContent(minaObject.getMsg());
                        msg.setDate(DateProcess.getFormatDate("HH:mm"));
                        // 显示到地图上去
                        final LatLng point = new LatLng(info.getLatitude(), info.getLongitude());
                        // With follow mode on, every incoming message pans the map to its sender's
                        // position.
                        if (isFLowMove) {
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                            mBaiduMap.animateMapStatus(u);
                        }


                        // A fresh bubble view per message; it is never attached to a window and is
                        // rendered to a bitmap in createMsgBord.
                        final View msgView = LayoutInflater.from(NearMapBaiduActivity.this).inflate(R.layout.map_near_talk_msg, null);
                        TextView near_send_content = (TextView) msgView.findViewById(R.id.near_send_content);
                        near_send_content.setText(minaObject.getMsg());


                        final CircleImageView near_image_head = (CircleImageView) msgView.findViewById(R.id.near_image_head);
                        // The bubble is drawn with the head image when it loads and without it
                        // when loading fails or there is no head image; a cancelled load draws no
                        // bubble.
                        if (info.getHeadImg() != null) {
                            ImageManager.imageLoader.loadImage("http://ossimg.example/" + info.getHeadImg(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    createMsgBord(msgView, null, near_image_head, point, info);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                                    createMsgBord(msgView, bitmap, near_image_head, point, info);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                }
                            });
                        } else {
                            createMsgBord(msgView, null, near_image_head, point, info);
                        }
                        // Header card, list and badge update at once, without waiting for the head
                        // image.
                        showHeardMsg(msg);
                        nearMapSendsAdapter.addItem(msg);
                        unRedNum += 1;
                        // After the increment the count is at least 1, so the badge is shown for
                        // every chat message.
                        if (unRedNum > 0) {
                            TextView_private_unread.setText(unRedNum + "");
                            TextView_private_unread.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (intent.getAction().equals("com.android.blue.add_flag_goto")) {
                    // Coordinates default to 0 when the extras are missing.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    LatLng point = new LatLng(latitude, longitude);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.animateMapStatus(u);
                    // The search location is longitude first, then latitude, the same order used
                    // in onReceiveLocation.
                    info.location = longitude + "," + latitude;
                    // 发起检索
                    CloudManager.getInstance().nearbySearch(info);

                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.android.blue.is_login_success");//登录成功
        mFilter.addAction("com.android.blue.mina_msg_oper");//接收到消息
        mFilter.addAction("com.android.blue.mina_gift_oper");//收到礼物
        mFilter.addAction("com.android.blue.add_flag_goto");//添加标签
        // Register the receiver using the activity context
        Util.registerOwnReceiver(this, receiver, mFilter);
    }

    /**
     * Runs on the UI thread 5000 ms after the call: removes the marker from the map and its entry
     * from msgMap, leaving msgList as it is.
     */
    @UiThread(delay = 5000)
    void hideMsgBord(Marker maker, String code) {
        maker.remove();
        msgMap.remove(code);
    }

    /**
     * Turns a bubble view into a marker at the sender's position. An older bubble from the same
     * sender is first taken off the map and out of both collections, so each sender has one
     * bubble; since that key is gone, the new marker is always appended to msgList. Once the list
     * passes ten, the oldest marker is removed, so an 11th distinct sender removes the first
     * sender's bubble.
     */
    private void createMsgBord(View view, Bitmap bitmap, CircleImageView near_image_head, LatLng point, UserInfo info) {
        if (bitmap != null) {
            near_image_head.setImageBitmap(bitmap);
        }

        Bitmap viewBitmap = getViewBitmap(view);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(viewBitmap);
        OverlayOptions option = new MarkerOptions().position(point).icon(bd);
        String senderUserCode = info.getUserCode();
        if (msgMap.containsKey(senderUserCode)) {
            msgMap.get(senderUserCode).remove();
            msgList.remove(msgMap.remove(senderUserCode));
        }
        Marker mMarkerC = (Marker) mBaiduMap.addOverlay(option);

        if (!msgMap.containsKey(senderUserCode)) {
            msgList.add(mMarkerC);
        }
        msgMap.put(senderUserCode, mMarkerC);
        if (msgList.size() > 10) {
            msgList.get(0).remove();
            msgList.remove(0);
        }
    }

    /**
     * Renders a detached view to a bitmap: UNSPECIFIED measure specs let it take its natural size,
     * and an explicit layout at that size is needed because no parent lays it out before the
     * drawing cache is built.
     */
    private Bitmap getViewBitmap(View addViewContent) {

        addViewContent.setDrawingCacheEnabled(true);

        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        return bitmap;
    }

    /**
     * 点击标签图片事件
     */
    @Click(R.id.near_map_flag_image)
    void onClickTagImage() {
        // Opens the tag viewer for the last loaded box; both extras are null if no box marker has
        // been tapped.
        Intent intent = ActivityTagsShow_.intent(this).get();
        intent.putExtra("image_url", currentFlagImageUrl);
        intent.putExtra("boxCode", currentBoxCode);
        startActivity(intent);
    }

    /**
     * 留言的点击事件
     */
    @Click(R.id.near_leave_message)
    void onClickMaker() {

    }

    /**
     * 刷新的点击事件
     */
    @Click(R.id.near_refresh)
    void onClickRefresh() {

    }

    /**
     * 标签
     */
    @Click(R.id.near_add_flag)
    void onClickAddFlag() {
        NearBordContentActivity_.intent(this).start();

    }


    /**
     * 是否开启聊天
     */
    @Click(R.id.near_talk_open)
    void isOpenTalk() {
        // This handler only toggles full-screen mode: it slides the chat, top and bottom panels
        // out or back in over 400 ms and shows full_screen_btn only while full screen, so the user
        // has a way back.
        if (isFullScreen) {
            // 退出全屏模式
            full_screen_btn.setVisibility(View.GONE);
            YoYo.with(Techniques.SlideInLeft).duration(400).playOn(near_talk_user_layout);

            YoYo.with(Techniques.SlideInDown).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideInUp).duration(400).playOn(near_bottom_layout);

            isFullScreen = false;
        } else {
            // 进入全屏模式
            full_screen_btn.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(near_talk_user_layout);

            YoYo.with(Techniques.SlideOutUp).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideOutDown).duration(400).playOn(near_bottom_layout);

            isFullScreen = true;
        }

    }


    /**
     * 是否全屏模式
     */
    @Click(R.id.near_flag_in_full)
    void onClickFullScreenBtn() {
        // Same toggle as isOpenTalk, and it also swaps the full-screen button background to match
        // the new state.
        if (isFullScreen) {
            // 退出全屏模式
            full_screen_btn.setVisibility(View.GONE);
            full_screen_btn.setBackgroundResource(R.mipmap.return_from_full_screen);
            YoYo.with(Techniques.SlideInLeft).duration(400).playOn(near_talk_user_layout);

            YoYo.with(Techniques.SlideInDown).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideInUp).duration(400).playOn(near_bottom_layout);

            isFullScreen = false;
        } else {
            // 进入全屏模式
            full_screen_btn.setVisibility(View.VISIBLE);
            full_screen_btn.setBackgroundResource(R.mipmap.from_full_screen);
            YoYo.with(Techniques.SlideOutLeft).duration(400).playOn(near_talk_user_layout);

            YoYo.with(Techniques.SlideOutUp).duration(400).playOn(top_nav_and_nation_msg);
            YoYo.with(Techniques.SlideOutDown).duration(400).playOn(near_bottom_layout);

            isFullScreen = true;
        }

    }

    /**
     * 进入话题
     */
    @Click(R.id.near_box_discuss_choose)
    void discussTagClick() {
        // Does nothing until a box marker has been tapped and its code stored.
        if (currentBoxCode != null) {
            Intent intent = DiscussBoxActivity_.intent(this).get();
            intent.putExtra("boxCode",currentBoxCode);
            startActivity(intent);
        }
    }

    /**
     * 进入标签
     */
    @Click(R.id.near_box_flag_choose)
    void flagTagClick() {
        if (currentBoxCode != null) {
            Intent intent = NearFlagTagActivity_.intent(this).get();
            intent.putExtra("boxCode",currentBoxCode);
            startActivity(intent);
        }
    }

    /**
     * 点击关闭标签内容
     */
    @Click(R.id.near_bord_close)
    void clickFlagMsg() {
        // Clearing the code also makes the discuss and flag buttons do nothing until another box
        // marker is tapped.
        currentBoxCode = null;
        near_show_flag_content.setVisibility(View.GONE);
    }

    /**
     * 点击回到定位
     */
    @Click(R.id.near_back_local)
    void clickGoToLocal() {
        // Restarting the client and resetting isFirstLoc makes the next fix re-center the map and
        // re-run the nearby search.
        mLocClient.start();
        isFirstLoc = true;
    }

    //====================底部聊天的点击事件======================//

    /**
     * 点击跳转到最下面的最新消息
     */
    @Click(R.id.near_jump_end)
    void onClickNearLastSend() {
        // Selecting position listMsg.size() scrolls to the end; the unread count and badge are
        // reset together.
        mListView.setSelection(listMsg.size());
        unRedNum = 0;
        TextView_private_unread.setText("" + unRedNum);
        TextView_private_unread.setVisibility(View.GONE);
    }

    /**
     * 切换地图是否跟随新消息移动
     */
    @Click(R.id.near_translate)
    void onClickNearTopSend() {
        // Flips follow mode and its checkbox image; the chat receiver reads isFLowMove for each
        // message.
        if (isFLowMove) {
            isFLowMove = false;
            near_check_translate.setImageResource(R.mipmap.check_box__unchecked);
        } else {
            isFLowMove = true;
            near_check_translate.setImageResource(R.mipmap.check_box_checked);
        }
    }

    //===========================end======================================//

    //=====================改变地图的缩放===========================//

    /**
     * 点击zoomIn按钮的事件
     */
    @Click(R.id.zoomInBtn)
    void onZoomIn() {

        // Zooms in one level while the current zoom is at most 18 and re-enables zoom out;
        // otherwise it warns and disables zoom in. At 17 a tap zooms in and zoom out becomes
        // usable again.
        float zoomLevel = mBaiduMap.getMapStatus().zoom;
        if (zoomLevel <= 18) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            zoomOutBtn.setEnabled(true);
        } else {
            Toast.makeText(NearMapBaiduActivity.this, "已经放至最大！", Toast.LENGTH_SHORT).show();
            zoomInBtn.setEnabled(false);
        }
    }

    /**
     * 点击zoomOutBtn按钮事件
     */
    @Click(R.id.zoomOutBtn)
    void onZoomOut() {

        // Zooms out one level while zoom is above 14 and re-enables zoom in; a tap at zoom 14 or
        // lower disables this button and warns instead.
        float zoomLevel = mBaiduMap.getMapStatus().zoom;
        if (zoomLevel > 14) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            zoomInBtn.setEnabled(true);
        } else {
            zoomOutBtn.setEnabled(false);
            Toast.makeText(NearMapBaiduActivity.this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
        }
    }

    void changeFlagStatus() {
        if (isOpenFlag) {

        }
    }
    //======================================end=======================//

    // 加载盒子
    private void loadBox(String code) {
        // Requests one box by code with parameters built by TokenUtil. On success it starts
        // loadBoxTag alongside the box image load, so tags and image may arrive in either order.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        this.getClient().get("http://203.0.113.10/box/boxdata/loadBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxContent, Box> obj) {
                // Title comes from obj and contents and image from bzseObj; the panel appears only
                // after the image loads, and that is where the dialog is hidden.
                if (obj != null && obj.success) {
                    loadBoxTag(currentBoxCode);
                    currentFlagImageUrl = obj.bzseObj.getImages();
                    near_bord_title.setText(obj.getObj().getTitle());
                    near_bord_content.setText(obj.getBzseObj().getContents());

                    // 加载图片
                    ImageManager.imageLoader.loadImage("http://ossimg.example/" + obj.getBzseObj().getImages(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Each failure path hides the dialog shown by the marker tap and shows
                            // the same toast, so the dialog never stays up after an error.
                            pDialog.hide();
                            CaoNiMeiToast.makeShortText("获取数据失败");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Looks the TagsView up again before setting the bitmap, then reveals
                            // the panel.
                            tagsView = (TagsView) findViewById(R.id.tagsView);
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
                // Parses the body with Gson into the generic Result type; the TypeToken subclass
                // keeps both type arguments at runtime.
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {
                }.getType());
            }
        });
    }


    // 加载盒子标签
    private void loadBoxTag(String code) {
        // Loads the tag points for a box and hands them to the TagsView as a name plus x and y
        // positions.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("boxCode", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        this.getClient().get("http://203.0.113.10/box/boxdata/loadBoxImageTags.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxImageTag, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxImageTag, String> obj) {
                List<TagInfoModel> tagInfoModels = new ArrayList<TagInfoModel>();
                if (obj != null && obj.aaData != null && !obj.aaData.isEmpty()) {
                    for (BoxImageTag tag : obj.aaData) {
                        TagInfoModel infoModel = new TagInfoModel();
                        infoModel.tag_name = tag.getTagName();
                        infoModel.x = tag.getPointX();
                        infoModel.y = tag.getPointY();
                        tagInfoModels.add(infoModel);
                    }
                    tagsView.setTagInfoModels(tagInfoModels);
                } else {
                    // An empty or missing result still sets an empty list, so tags from a
                    // previously opened box are cleared.
                    tagInfoModels.clear();
                    tagsView.setTagInfoModels(tagInfoModels);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxImageTag, String> errorResponse) {
                // On failure the TagsView keeps whatever tags it already had.
                CaoNiMeiToast.makeShortText("获取数据失败");
            }

            @Override
            protected Result<BoxImageTag, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxImageTag, String>>() {
                }.getType());
            }
        });
    }

    /**
     * 获取在线检索结果回调函数
     */
    @Override
    public void onGetSearchResult(CloudSearchResult result, int error) {
        // A null or empty result changes nothing on the map; the error code is not read.
        if (result == null || result.poiList.isEmpty()) {
            return;
        }
        // 获取在线检索结果
        Log.d(getLocalClassName(), "onGetSearchResult, result length: " + result.poiList.size());
        // The bounds cover every result point and are applied right after the loop, before any
        // marker images have loaded.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The loop variable info shadows the search-parameter field of the same name.
        for (final CloudPoiInfo info : result.poiList) {
            // 创建LatLng经纬度对象
            final LatLng point = new LatLng(info.latitude, info.longitude);
            boundsBuilder.include(point);

            final View bordView = LayoutInflater.from(this).inflate(R.layout.map_near_msg_bord, null);
            final ImageView near_bord_back = (ImageView) bordView.findViewById(R.id.near_bord_back);
            final TextView near_bord_title = (TextView) bordView.findViewById(R.id.near_bord_title);
            near_bord_title.setText(info.title);

            // Each result is read for box_code and box_image extras; the image path feeds the
            // marker picture and the code is stored on the marker.
            final String boxCode = info.extras.get(flag_code_name).toString();
            final String image_url = info.extras.get(flag_image_name).toString();
            ImageManager.imageLoader.loadImage("http://ossimg.example/" + image_url + "@!p-l-h-e-280-n", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                // Markers appear only once their image loads; a failed or cancelled load leaves
                // that result without a marker.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    near_bord_back.setImageBitmap(bitmap);
                    Bitmap viewBitmap = getViewBitmap(bordView);
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(viewBitmap);
                    OverlayOptions option = new MarkerOptions().position(point).icon(bd);
                    // 在地图上标出该兴趣点位置
                    Marker mMarkerC = (Marker) mBaiduMap.addOverlay(option);
                    // This bundle is what the marker click listener checks: its presence marks a
                    // box marker and its box_code selects the box to load.
                    Bundle bundle = new Bundle();
                    bundle.putString(flag_code_name, boxCode);
                    mMarkerC.setExtraInfo(bundle);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        LatLngBounds bounds = boundsBuilder.build();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
        mBaiduMap.setMapStatus(update);
    }

    /**
     * 获取云检索详情结果回调函数
     */
    @Override
    public void onGetDetailSearchResult(DetailSearchResult result, int error) {
        // Shows the result title when present, otherwise the returned status code.
        if (result != null) {
            if (result.poiInfo != null) {
                Toast.makeText(this, result.poiInfo.title, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, "status:" + result.status, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix refreshes the location layer; accuracy comes from the fix radius and direction
         * is set to 100 every time.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix after isFirstLoc is set centers the map and fires the nearby
            // search, so the 1000 ms updates do not repeat the search.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                info.location = location.getLongitude() + "," + location.getLatitude();
                // 发起检索
                CloudManager.getInstance().nearbySearch(info);
                // 初始化组织LatLng类型的数据
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_near_map_baidu, menu);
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


    /**
     * Fills the header card with the latest message: content, head image from bak1, nickname from
     * bak3 and the send time.
     */
    public void showHeardMsg(Msg msg) {
        near_user_content.setText(msg.getContent());
        ImageManager.imageLoader.displayImage("http://ossimg.example/" + msg.getBak1() + "@!p-l-h-e-280-n", near_image_head, ImageManager.options);
        near_user_name.setText(msg.getBak3());
        near_send_date.setText(msg.getDate());
    }

    @Override
    public void onClick(View v) {
        // Only the first of the three menu buttons opens a screen; the other two just show a
        // toast.
        switch (v.getId()) {
            case R.id.near_map_menu_1:
                CaoNiMeiToast.makeShortText("点击第一个按钮");
                NearBordContentActivity_.intent(this).start();
                break;
            case R.id.near_map_menu_2:
                CaoNiMeiToast.makeShortText("点击第二个按钮");
                break;
            case R.id.near_map_menu_3:
                CaoNiMeiToast.makeShortText("点击第三个按钮");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Loads the next older page of 15 from offset, reverses it to oldest first and prepends
        // it. With 15 loaded it reads the 16th to 30th newest rows, offset becomes 30, and
        // selecting position 15 keeps the previously first row in view.
        List<Msg> list = new Select().from(Msg.class).where("FromUser=?", fromUser).orderBy("id DESC").offset(offset).limit(15).execute();
        Collections.reverse(list);
        // An empty page only ends the refresh and jumps to the top.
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

    @Override
    public void onDestroy() {
        // Location updates are stopped and detached before the map is destroyed; mMapView then
        // becomes null so a fix already in flight returns early in onReceiveLocation.
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    /**
     * Back presses are ignored here; the back key does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }


}
