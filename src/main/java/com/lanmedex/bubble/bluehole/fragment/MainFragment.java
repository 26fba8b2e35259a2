/*
 * Shows a map centred on the device's location, keeps a current position, sends chat messages from
 * it, animates boxes dropping onto the map and loads a box's contents when its marker is tapped.
 * onCreateView sets up the map and starts the location client, and initData runs once the views
 * are bound to build the HTTP client, animations and progress dialog. The first location fix
 * centres the map and seeds latitude/longitude; after that, every map move replaces them with the
 * map centre. Outgoing messages carry those coordinates to MainActivity.sendMinaMessage, while
 * incoming ones go through showMessage, showWelcomeMsg and showNewBoxMsg. Box markers keep their
 * HimiObject under "info", which the marker tap handler reads to call loadBox and then initBox.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.SecretTextView;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment
public class MainFragment extends Fragment {


    /**
     * Shared parser used by loadBox's parseResponse to turn the response body into a Result.
     */
    public static Gson gson = new Gson();

    /**
     * Icon for box markers, loaded in initData; delayShowIcon uses it for every box marker it
     * adds.
     */
    BitmapDescriptor bdA = null;

    MapView mMapView = null;

    Animation boxDownAnim;

    @ViewById
    TextView box_user_name;

    @ViewById
    RelativeLayout dig_load_layout;

    @ViewById
    ImageView down_box;

    @ViewById
    RelativeLayout drop_load_layout;

    @ViewById
    EditText message_view;

    @ViewById
    TextView message_show;

    @ViewById
    ImageView infoOperating;

    Animation operatingAnim;

    private SweetAlertDialog pDialog;

    @ViewById
    FrameLayout show_box_content;

    @ViewById(R.id.now_textview)
    SecretTextView secretTextView;

    @ViewById
    TextView show_message_view;

    @ViewById
    TextView show_message_title;

    /**
     * Started in onCreateView and stopped and unregistered in onDestroyView.
     */
    LocationClient mLocClient;   // 定位
    public MyLocationListenner myListener = new MyLocationListenner();

    UiSettings mUiSettings;

    private static AsyncHttpClient client;

    /**
     * Coordinates attached to outgoing messages and new boxes; both are null until the first
     * location fix or the first map move sets them.
     */
    private Double latitude, longitude;

    public MainFragment() {

    }

    MyLocationConfiguration.LocationMode mCurrentMode;// 定位图层显示方式

    BaiduMap mBaiduMap = null;

    /**
     * Only the first fix moves the map, so later fixes (one per second) do not pull the view away
     * from where the user has panned.
     */
    boolean isFirstLoc = true;// 是否首次定位


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main, container, false);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMapView = (MapView) rootView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mBaiduMap.setMapType(1);
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(getActivity());

        // Turns off the tilt (overlook) gesture, so the map stays flat while panning.
        mUiSettings.setOverlookingGesturesEnabled(false);

        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a new fix every 1000 ms, each delivered to myListener.onReceiveLocation.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

        mLocClient.start();

        // Both listeners need mBaiduMap, so they are registered only after the map has been
        // obtained above.
        initMapListener();
        initMarkerClickEvent();

        return rootView;
    }

    @AfterViews
    void initData(){

        // The static client is replaced each time the views are bound; loadBox uses it with a 30 s
        // timeout.
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        secretTextView.setDuration(4000);
        bdA = BitmapDescriptorFactory.fromResource(R.mipmap.normal);
        operatingAnim= AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        boxDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.box_translate_anim);
        LinearInterpolator lin2 = new LinearInterpolator();
        boxDownAnim.setInterpolator(lin2);
        // Fades down_box out in 10 ms so the box image starts hidden until a drop animation plays.
        cleanBox(10);

        // A progress dialog that cannot be cancelled; loadBox shows it, and both HTTP callbacks
        // hide it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("读取中...");
        pDialog.setCancelable(false);
    }

    /**
     * Fades the falling-box image out over the given number of milliseconds.
     */
    void cleanBox(int time){
        YoYo.with(Techniques.FadeOut).duration(time).playOn(down_box);
    }

    /**
     * The subclass posts this 3000 ms later on the main thread; it stops the spinner and hides the
     * dig overlay.
     */
    @UiThread(delay = 3000)
    void finishDig(){
        infoOperating.clearAnimation();
        dig_load_layout.setVisibility(View.GONE);
    }

    /**
     * Builds a NewBox object from the current position and the box code, plays the drop, and lets
     * delayShowIcon place the marker 1 s later as the drop ends; a null box does nothing.
     */
    public void showBoxNow(Box box){
        if(box!=null){
            HimiObject obj = new HimiObject(MyApplication.userCode,MyApplication.userName);
            obj.setMsgType(HimiObject.MsgType.NewBox);
            obj.setLatitude(latitude);
            obj.setLongitude(longitude);
            obj.setBoxCode(box.getBoxCode());

            YoYo.with(Techniques.DropOut).duration(1000).playOn(down_box);
            delayShowIcon(obj);
        }

    }

    /**
     * down_box is made visible first because cleanBox may have faded it out.
     */
    public void showBoxMina(HimiObject obj){

        down_box.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.DropOut).duration(1000).playOn(down_box);
        delayShowIcon(obj);
    }

    /**
     * Runs 1000 ms after the call, on the main thread. It stores the HimiObject under "info" so
     * that changeMarkInfo can later read its box code, then fades the box image out over 100 ms.
     */
    @UiThread(delay = 1000)
    void delayShowIcon(HimiObject obj){
        LatLng ll = new LatLng(obj.getLatitude(),obj.getLongitude());
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA)
                .draggable(true).perspective(true);
        Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", obj);
        mMarkerA.setExtraInfo(bundle);
        cleanBox(100);
    }

    @Click(R.id.send_message)
    void onClickSend(){

        // The text is sent as it stands, with no check for an empty message.
        String message = message_view.getText().toString();
        HimiObject obj = new HimiObject(MyApplication.userCode,MyApplication.userName);
        obj.setMsg(message);
        obj.setMsgType(HimiObject.MsgType.SendMsg);
        obj.setLatitude(latitude);
        obj.setLongitude(longitude);
        ((MainActivity) getActivity()).sendMinaMessage(obj);

        message_view.setText("");
        // peekDecorView returns null if the window has no decor view yet, and in that case the
        // keyboard is left alone.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @UiThread
    public void showMessage(HimiObject obj){

        // The newest line goes on top; for example, "B: hi" followed by A sending "yo" becomes "A:
        // yo\nB: hi", and scrollTo(0,0) keeps that top line visible.
        String msg = obj.getName()+": "+obj.getMsg()+"\n"+message_show.getText().toString();
        message_show.setText(msg);
        message_show.scrollTo(0,0);
        show_message_title.setText(obj.getName()+": "+obj.getMsg());
        secretTextView.setText(obj.getName()+": "+obj.getMsg());
        secretTextView.show();
        // Shows the text briefly; hideText starts hiding it 200 ms later.
        hideText();

        Double lat = obj.getLatitude(), lng = obj.getLongitude();
        // A location marker is drawn only when both coordinates are present. These markers get no
        // extra info, so tapping them does nothing.
        if(lat!=null&&lng!=null) {
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
            LatLng ll = new LatLng(lat, lng);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
            mBaiduMap.addOverlay(oo);
        }
    }

    @UiThread(delay = 200)
    void hideText(){
        secretTextView.hide();
    }

    @UiThread
    public void showWelcomeMsg(HimiObject obj){
        String msg = "欢迎 "+obj.getName()+" 登录. ";
        message_show.setText(msg + "\n" + message_show.getText().toString());
        message_show.scrollTo(0, 0);
        show_message_title.setText(msg);
        secretTextView.setText(msg);
        secretTextView.show();
        hideText();
    }

    @UiThread
    public void showNewBoxMsg(HimiObject obj){
        // Same drop-and-marker sequence as showBoxMina, followed by the same banner text flow as
        // showWelcomeMsg.
        YoYo.with(Techniques.DropOut).duration(1000).playOn(down_box);
        delayShowIcon(obj);
        String msg = "在您身边发现了一个箱子,快去看下 ";
        message_show.setText(msg + "\n" + message_show.getText().toString());
        message_show.scrollTo(0, 0);
        show_message_title.setText(msg);
        secretTextView.setText(msg);
        secretTextView.show();
        hideText();
    }


    private void initMarkerClickEvent() {//设置标记的点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // 对marker标注点点击响应事件
            @Override
            public boolean onMarkerClick(final Marker marker) {
                changeMarkInfo(marker);
                // Returning true consumes the tap, so the map does not apply its own marker
                // handling.
                return true;
            }
        });
    }


    /**
     * 加载标记对应箱子的信息
     */
    void changeMarkInfo(final Marker marker) {
        //获取extraInfo中的info;该info为显示时事先存储的
        Bundle extra = marker.getExtraInfo();
        // Markers added without extra info, such as the message markers from showMessage, are
        // ignored.
        if (extra == null) {
            return;
        }
        HimiObject info = (HimiObject) extra.get("info");
        loadBox(info.getBoxCode());
    }


    private void initMapListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChangeFinish(MapStatus status) {
            }

            // Runs on every map move, so after the first fix the outgoing position follows the
            // visible map centre rather than GPS.
            public void onMapStatusChange(MapStatus status) {
                showMapState(status);
            }
        });
    }

    private void perfomOverlook(int overlookAngle) {
        try {
            // Copies the current map status and changes only the overlook angle before animating
            // to it.
            MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
                    .overlook(overlookAngle).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(u);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入正确的俯角", Toast.LENGTH_SHORT).show();
        }

    }

    private void showMapState(MapStatus status) {
        LatLng mCenterLatLng = status.target;
        latitude = mCenterLatLng.latitude;
        longitude = mCenterLatLng.longitude;
    }

    /**
     * Shows the dialog, turns the code into request parameters through TokenUtil, then issues a
     * GET request. parseResponse parses the body with gson for both success and failure. A success
     * whose parsed result is null is reported as a failure, and either outcome hides the dialog.
     */
    private void loadBox(String code){
        pDialog.show();
        Map<String,Object> params = new HashMap<>();
        params.put("code",code);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.get("http://203.0.113.10/box/boxdata/loadBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxContent, Box> obj) {
                pDialog.hide();
                if(obj!=null){
                    initBox(obj);
                }else{
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxContent, Box> errorResponse) {
                pDialog.hide();
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<BoxContent, Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Result<BoxContent, Box> obj = gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {}.getType());
                return obj;
            }
        });
    }

    /**
     * getBzseObj supplies the content text and getObj supplies the box owner's code; the content
     * panel is then shown.
     */
    @UiThread
    public void initBox(Result<BoxContent, Box> obj){
        BoxContent content = obj.getBzseObj();
        Box box = obj.getObj();
        show_message_view.setText(content.getContents());
        box_user_name.setText(box.getUserCode());
        show_box_content.setVisibility(View.VISIBLE);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Runs once per fix (every 1000 ms) and updates the blue location dot.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                longitude = location.getLongitude();
                latitude =location.getLatitude();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    @Override
    public void onDestroyView() {
        // The location client is stopped before the map is destroyed, and mMapView is then set to
        // null so that any fix still arriving is ignored.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog outlives the view, so it is dismissed here, after the view has been
        // destroyed.
        pDialog.dismiss();
    }
}
