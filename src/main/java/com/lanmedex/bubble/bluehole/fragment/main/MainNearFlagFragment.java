/*
 * Shows nearby posted flags as image markers on a map and lets the user open one to see its
 * details. The first location fix sends a cloud nearby search from the device position, widening
 * the radius while nothing is found. Each result becomes a rendered marker whose bundle carries
 * its box code, distance and address. Tapping a marker fetches the box over HTTP into a detail
 * panel. Refresh searches around the current map center. The fragment must come from newInstance,
 * which sets the static activity and HTTP client and the menu before onCreateView runs.
 */
package com.lanmedex.bubble.bluehole.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.nearby.ActivityTagsShow_;
import com.lanmedex.bubble.bluehole.activity.nearby.NearFlagTagActivity_;
import com.lanmedex.bubble.bluehole.activity.nearby.NearMainActivity;
import com.lanmedex.bubble.bluehole.activity.nearby.NearBordContentActivity_;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxImageTag;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.TagInfoModel;
import com.lanmedex.bubble.bluehole.util.BaiduMapUtil;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.SlidingMenu;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.BaiduMapContainer;
import com.lanmedex.bubble.bluehole.view.tagview.TagsView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment
public class MainNearFlagFragment extends Fragment implements CloudListener {

    private static final String LTAG = MainNearFlagFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * One Gson instance is shared by all instances and used by the HTTP handlers to parse
     * responses into generic Result types.
     */
    protected static Gson gson = new Gson();

    @ViewById
    TextView main_near_distance, main_near_address,near_bord_title,near_bord_content;

    String mParam1;
    String mParam2;

    private OnFragmentInteractionListener mListener;
    private static MainActivity mainActivity;
    @ViewById
    public LinearLayout near_bottom_layout, near_flag_send_msg;

    @ViewById
    EditText near_flag_text;
    @ViewById(R.id.tagsView)
    TagsView tagsView;
    /****
     * 百度地图
     *********************/
    MapView mMapView;
    LocationClient mLocClient;
    /**
     * Receives location fixes from mLocClient; only the first fix after start or after
     * clickGoToLocal acts on it.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    BaiduMap mBaiduMap;
    /**
     * Static, so every instance shares the client that the latest newInstance call created with a
     * 30 second timeout.
     */
    protected static AsyncHttpClient client;
    /**
     * Reset to true by clickGoToLocal so the next fix recenters the map and searches again.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**** 地图右上设置 ************/
    @ViewById
    TextView TextView_private_unread;
    @ViewById
    Button zoomOutBtn, zoomInBtn, full_screen_btn;
    BaiduMapContainer map_view;

    SlidingMenu menu;
    /**
     * One search request object reused by every nearby search; its radius grows in
     * onGetSearchResult and keeps that value for later refreshes.
     */
    NearbySearchInfo info = new NearbySearchInfo();
    // 线程通讯Marker 键为下标键
    Map<String, Marker> msgMap = new HashMap<>();
    List<Marker> msgList = new ArrayList<>();
    // 可见bord
    List<Marker> flagList = new ArrayList<>();

    protected SweetAlertDialog pDialog;

    @ViewById
    RelativeLayout guide_main_near_flag, near_show_flag_content;

    /**
     * Box code of the marker last tapped; the discuss and tag buttons do nothing while it is null,
     * and clickFlagMsg clears it.
     */
    String currentBoxCode = null;
    String currentFlagImageUrl = null;

    /**
     * isFlagOpen is true while a box detail is requested or shown; isOpenFlag gates whether search
     * results are drawn.
     */
    boolean isOpenFlag = true, isFlagOpen = false;

    /**
     * Keys read from each cloud result's extras map to get the box code and image path that build
     * a marker.
     */
    private static final String flag_code_name = "box_code";
    private static final String flag_image_name = "box_image";

    /**
     * Sets shared static state (activity, HTTP client) and the menu field on the new fragment
     * before it is attached, because initData uses menu during onCreateView; only param2 goes into
     * the arguments.
     */
    public static MainNearFlagFragment newInstance(MainActivity _mainActivity, SlidingMenu _menu, String param2) {
        MainNearFlagFragment fragment = new MainNearFlagFragment_();
        mainActivity = _mainActivity;
        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.menu = _menu;
        return fragment;
    }

    public MainNearFlagFragment() {
        // Required empty public constructor
    }

    // 指南
    @ViewById
    ImageView near_add_flag_btn_guide, near_refresh_btn_guide;
    @ViewById
    TextView near_add_flag_btn_guide_text, near_refresh_btn_guide_text;

    boolean guide_flag_find;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance stores only ARG_PARAM2, so mParam1 stays null unless another caller supplies
        // it.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_near_flag, container, false);
        initReceiver();
        // initData finds the map views itself from the inflated view, because it runs inside
        // onCreateView, before the returned view is attached.
        initData(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise the cast
            // fails and is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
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

    @AfterViews
    void initViewData() {
        // The progress dialog is built here and shown by loadBox; every result path of loadBox
        // hides it again.
        pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("读取中...");
        pDialog.setCancelable(false);

        // The guide overlay shows only on the first run: the flag is written right away, so later
        // launches skip it.
        guide_flag_find = PreferencesUtils.getSharePreBoolean(getActivity(), "guide_flag_find");
        if(!guide_flag_find){
            near_refresh_btn_guide.setVisibility(View.VISIBLE);
            near_refresh_btn_guide_text.setVisibility(View.VISIBLE);
            near_add_flag_btn_guide.setVisibility(View.GONE);
            near_add_flag_btn_guide_text.setVisibility(View.GONE);
            guide_main_near_flag.setVisibility(View.VISIBLE);
            PreferencesUtils.putSharePre(getActivity(), "guide_flag_find", true);
            guide_flag_find = true;
        }
    }

    void initData(View view) {
        mMapView = (MapView) view.findViewById(R.id.mMapView);
        // The container is given the sliding menu so that map gestures and menu swipes can be told
        // apart.
        map_view = (BaiduMapContainer) view.findViewById(R.id.map_view);
        map_view.setScrollView(menu);
        // 触发监听
        reWriteBaiduMapView(menu);
        // BaiduMapUtil strips the logo, compass, scale and another map control before the zoom
        // controls are hidden.
        BaiduMapUtil.delBaiduLogo(mMapView);
        BaiduMapUtil.hideCompass(mMapView);
        BaiduMapUtil.hideRule(mMapView);
        BaiduMapUtil.hideSuo(mMapView);
        // Besides hiding the zoom controls, this assigns mBaiduMap, so it must run before any line
        // below that uses mBaiduMap.
        hideZoomView(mMapView);

        // Registers this fragment as the CloudListener, so nearby search results arrive in
        // onGetSearchResult.
        CloudManager.getInstance().init(this);
        // 百度LBS
        info.ak = MyApplication.LBS_KEY;
        info.geoTableId = MyApplication.geoTableId;
        // Initial search radius of 20000; onGetSearchResult adds 20000 per empty result up to
        // 1000000.
        info.radius = 20000;
        // Results are sorted by ascending distance, ten per page.
        info.sortby = "distance:1";
        info.pageSize = 10;
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(mainActivity);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位间隔
        option.setScanSpan(1000);
        // bd09ll coordinates with a fix every 1000 ms; the listener ignores every fix after the
        // first until isFirstLoc is set again.
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Zoom is limited to levels 16 through 18, which the zoom buttons' checks work against.
        mBaiduMap.setMaxAndMinZoomLevel(16, 18);
        // 设置地图的监听事件
        initMapListener();
        // 设置Marker的监听事件
        initMakerClick();
    }

    private void initMakerClick() {
        // Reads the three bundle keys set on each marker in onGetSearchResult, so the key names in
        // both places must match.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 获得flag的唯一标识
                Bundle bundle = marker.getExtraInfo();
                String box_code = bundle.getString("box_code");
                String distance = bundle.getString("distance");
                String address = bundle.getString("address");
                // 设置当前Flag的标识
                currentBoxCode = box_code;
                // 设置界面的距离和地址
                main_near_distance.setText(distance);
                main_near_address.setText(address);
                // 加载Flag详情
                loadBox(box_code);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    private void hideZoomView(MapView mapView) {
        mBaiduMap = mapView.getMap();
        int childCount = mapView.getChildCount();
        // Stops at the first ZoomControls child found among the map view's direct children.
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                View zoom = child;
                zoom.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void initReceiver() {
    }

    /**
     * Renders an off-screen view to a bitmap: measuring with UNSPECIFIED gives its natural size,
     * layout sets its bounds, and the drawing cache is then turned into a Bitmap for a marker
     * icon.
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        return bitmap;
    }


    /**
     * Guide step counter: 1 shows the refresh hint, 2 shows the add-flag hint, and a click at step
     * 2 closes the overlay.
     */
    int guideCount = 1;

    @Click(R.id.near_guide)
    void clickFlagGuide(){
        if(guideCount == 1){
            near_refresh_btn_guide.setVisibility(View.GONE);
            near_refresh_btn_guide_text.setVisibility(View.GONE);
            near_add_flag_btn_guide.setVisibility(View.VISIBLE);
            near_add_flag_btn_guide_text.setVisibility(View.VISIBLE);
            guideCount ++;
        } else if(guideCount == 2){
            near_add_flag_btn_guide.setVisibility(View.GONE);
            near_add_flag_btn_guide_text.setVisibility(View.GONE);
            guide_main_near_flag.setVisibility(View.GONE);
            // The overlay is set to GONE first, then the zoom-out animation is played on it.
            YoYo.with(Techniques.ZoomOut).duration(400).playOn(guide_main_near_flag);

        }
    }

    @Click(R.id.imageview_tags)
    void onClickTagImage() {
        Intent intent = ActivityTagsShow_.intent(this).get();
        // Passes the current box's image path and code; both are null if no box has been loaded.
        intent.putExtra("image_url", currentFlagImageUrl);
        intent.putExtra("boxCode", currentBoxCode);
        startActivity(intent);
    }

    @Click(R.id.near_bord_content)
    void onClickMaker(){

    }

    @Click(2131690336)
    void onClickRefresh() {
        // Clears msgList and msgMap; markers in flagList are replaced later, when the search
        // result arrives.
        if (msgList != null && !msgList.isEmpty()) {
            for (Marker ls : msgList) {
                ls.remove();
            }
            msgList.clear();
        }
        if (!msgMap.isEmpty()) {
            msgMap.clear();
        }
        // Searches around the map center tracked by showMapState, longitude first as in the
        // location listener; before any map move, both values are Java's default 0.0.
        info.location = longitude + "," + latitude;
        CloudManager.getInstance().nearbySearch(info);
    }

    @Click(2131690339)
    void onClickAddFlag() {
        Intent intent = NearBordContentActivity_.intent(this).get();
        // The new flag is placed at the current map center, not at the device's location fix.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        getActivity().startActivity(intent);
    }

    @Click(2131689856)
    void discussTagClick() {
        if (currentBoxCode != null) {
            // A user with no account is sent to login instead of the discussion screen.
            if(MyApplication.getUser_2().getAccount() != null) {
                Intent intent = DiscussBoxActivity_.intent(this).get();
                intent.putExtra("boxCode", currentBoxCode);
                startActivity(intent);
            } else {
                LoginActivity_.intent(this).start();
            }
        }
    }

    @Click(2131689855)
    void flagTagClick() {
        if (currentBoxCode != null) {
            // Same login check as discussTagClick, opening the tag screen for the current box.
            if(MyApplication.getUser_2().getAccount() != null) {
                Intent intent = NearFlagTagActivity_.intent(this).get();
                intent.putExtra("boxCode", currentBoxCode);
                startActivity(intent);
            } else {
                LoginActivity_.intent(this).start();
            }
        }
    }

    @Click(2131689852)
    public void clickFlagMsg() {
        // Closes the detail panel and tells the host with the argument "0", matching the "1" that
        // loadBox sends on opening.
        isFlagOpen = false;
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.OpenFlag, "0");
        currentBoxCode = null;
        near_show_flag_content.setVisibility(View.GONE);
    }

    @Click(2131689845)
    void clickGoToLocal() {
        // Restarting the client and resetting isFirstLoc makes the next fix recenter the map and
        // run a fresh nearby search.
        mLocClient.start();
        isFirstLoc = true;
    }

    @Click(2131689841)
    void onZoomIn() {
        // Enables the opposite button after a step; at zoom above 18 it shows a message and
        // disables zoom in.
        if (mBaiduMap.getMapStatus().zoom <= 18) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            zoomOutBtn.setEnabled(true);
        } else {
            Toast.makeText(mainActivity, "已经放至最大！", Toast.LENGTH_SHORT).show();
            zoomInBtn.setEnabled(false);
        }
    }

    @Click(2131689842)
    void onZoomOut() {
        // Zoom out steps while the level is above 14; otherwise it disables the button and shows a
        // message.
        if (mBaiduMap.getMapStatus().zoom > 14) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            zoomInBtn.setEnabled(true);
        } else {
            zoomOutBtn.setEnabled(false);
            Toast.makeText(mainActivity, "已经缩至最小！", Toast.LENGTH_SHORT).show();
        }
    }

    // 地图中心的经纬度
    double latitude, longitude;

    private void showMapState(MapStatus status) {
        // 获得经纬度
        LatLng mCenterLatLng = status.target;
        latitude = mCenterLatLng.latitude;
        longitude = mCenterLatLng.longitude;
        Log.d(LTAG, "lat:" + mCenterLatLng.latitude + "---lng:" + mCenterLatLng.longitude);
    }

    private void initMapListener() {
        // Only continuous status changes are handled, so the center is tracked during panning, not
        // only at the end of a gesture.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {

            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                showMapState(status);
            }
        });
    }

    /**
     * Opens the detail for one box. It tells the host with "1", shows the progress dialog,
     * requests the box by code, then loads its image. The panel becomes visible only when the
     * image has loaded; every failure path just hides the dialog.
     */
    private void loadBox(final String code) {
        isFlagOpen = true;
        mListener.onFragmentInteraction(NearMainActivity.FragmentType.OpenFlag, "1");

        pDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/boxdata/loadBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final Result<BoxContent, Box> obj) {
                // A response that parses but is not successful is treated like a network failure:
                // dialog hidden and a short message shown.
                if (obj != null && obj.success) {
                    currentFlagImageUrl = obj.bzseObj.getImages();
                    // 展示文字
                    near_bord_title.setText(obj.getObj().getTitle());
                    near_bord_content.setText(obj.getBzseObj().getContents());
                    // 展示图片
                    ImageManager.imageLoader.loadImage("http://img.example/" + obj.getBzseObj().getImages() + "@!p-a-h-w900-h450", new ImageLoadingListener() {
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
                            pDialog.hide();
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
                // A TypeToken keeps the generic Result parameters through erasure so Gson can fill
                // the nested typed fields.
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {
                }.getType());
            }
        });
    }

    /**
     * Loads the tag points for a box's image and converts each into a TagInfoModel with name and
     * x/y position.
     */
    private void loadBoxTag(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("boxCode", code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/boxdata/loadBoxImageTags.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxImageTag, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxImageTag, String> obj) {
                List<TagInfoModel> tagInfoModels = new ArrayList<>();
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
                    // A null or empty response still sends an empty list, so tags from a
                    // previously shown box are cleared.
                    tagInfoModels.clear();
                    tagsView.setTagInfoModels(tagInfoModels);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxImageTag, String> errorResponse) {
                // On failure the tags view keeps whatever tags it had.
                CaoNiMeiToast.makeShortText("获取数据失败");
            }

            @Override
            protected Result<BoxImageTag, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxImageTag, String>>() {
                }.getType());
            }
        });
    }

    @Override
    public void onGetSearchResult(CloudSearchResult result, int errorCode) {
        // A non-empty result replaces the flag markers and fits the map to them; any other case
        // retries with a wider radius.
        if (result != null && !result.poiList.isEmpty() && isOpenFlag) {
            LatLngBounds.Builder bl = new LatLngBounds.Builder();
            // 清楚原有的
            if (!flagList.isEmpty()) {
                for (Marker ls : flagList) {
                    ls.remove();
                }
                flagList.clear();
            }

            // 创建可视范围！
            for (final CloudPoiInfo info : result.poiList) {
            // 创建标记对象
            LatLng point = new LatLng(info.latitude, info.longitude);
            // Each result point is added to the bounds right away, so the map is fitted before the
            // asynchronous marker icons are added.
            bl.include(point);
            // Each result inflates its own marker layout, which the image callback fills and
            // renders to a bitmap.
            View bordView = LayoutInflater.from(mainActivity).inflate(R.layout.map_near_msg_bord, null);
            final ImageView near_bord_back = (ImageView) bordView.findViewById(R.id.near_bord_back);
            TextView near_bord_title = (TextView) bordView.findViewById(R.id.near_bord_title);
            near_bord_title.setText(info.title);
            // Every result's extras must contain both keys; the code and image path are captured
            // for the callback below.
            String _box_code = info.extras.get(flag_code_name).toString();
            String image_url = info.extras.get(flag_image_name).toString();

            // The marker exists only after its image loads; if loading fails or is cancelled, that
            // result gets no marker.
            ImageManager.imageLoader.loadImage("http://img.example/" + image_url + "@!map-flag-w43-h31", new ImageLoadingListener() {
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
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(_bitmap);
                    // 创建标记对象
                    OverlayOptions option = new MarkerOptions().position(point).icon(bd);
                    // 渲染点标
                    Marker mMarkerC = (Marker) (mBaiduMap.addOverlay(option));
                    flagList.add(mMarkerC);
                    // 获得flag的编码并且保存
                    Bundle bundle = new Bundle();
                    bundle.putString("box_code", _box_code);
                    // Treats the distance as meters shown in kilometers, e.g. 3000 becomes 3.
                    bundle.putString("distance", "距离 " + (info.distance / 1000) + " 公里");
                    // The address shown is province, city, district and street joined with no
                    // separator.
                    bundle.putString("address", info.province + info.city + info.district + info.address);
                    mMarkerC.setExtraInfo(bundle);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            }
            // The bounds cover every point in the result, so the map zooms to show all flags
            // together.
            LatLngBounds bounds = bl.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
            mBaiduMap.setMapStatus(u);
        } else {
            // 重新配置查询条件
            if (info.radius < 1000000) {
                info.radius += 20000;
                CloudManager.getInstance().nearbySearch(info);
            }
        }
    }

    @Override
    public void onGetDetailSearchResult(DetailSearchResult result, int errorCode) {
        // Results of detail searches are shown only as a toast with the title, or the status when
        // no POI is returned.
        if (result != null) {
            if (result.poiInfo != null) {
                Toast.makeText(mainActivity, result.poiInfo.title,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, "status:" + result.status,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented by the host activity; this fragment uses it to report a flag panel opening ("1")
     * or closing ("0").
     */
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(NearMainActivity.FragmentType _fragmentType, Object... args);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so fixes that arrive after destruction are
            // ignored.
            if (location == null || mMapView == null)
                return;
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                /**
                 * 前往位置
                 * ***/
                info.location = location.getLongitude() + "," + location.getLatitude();
                CloudManager.getInstance().nearbySearch(info);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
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
    public void onPause() {
        // Map view lifecycle calls are forwarded so the map pauses and resumes with the fragment.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cloud search, location updates and the map are shut down before mMapView is cleared,
        // which the location listener checks.
        CloudManager.getInstance().destroy();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if(pDialog != null){
            pDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * 触发监听
     */
    public void reWriteBaiduMapView(final SlidingMenu menu) {
        // Each touch on the map lets the sliding menu intercept again but stops the map's direct
        // parent from intercepting, and returning true marks the touch as consumed by this
        // listener.
        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("baidu", "init");
                menu.requestDisallowInterceptTouchEvent(false);
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }
}
