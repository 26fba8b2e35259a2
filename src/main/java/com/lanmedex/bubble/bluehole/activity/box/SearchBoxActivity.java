/*
 * Lets the user scan the area around the map centre for boxes, drawing a radar overlay and placing
 * box icons at random points inside the radar circle. A search runs as a chain of server calls:
 * isCanSearch decides whether the search is free, costs points or is refused; saveSearch records
 * it; doBoxSearch starts the radar; doPostSysBox and doGetSimpleBox fetch a count of mystery boxes
 * and the nearby boxes. initImage turns the combined list into icons, and showBox reveals them one
 * at a time through delayed UI-thread calls. Map movement updates the latitude and longitude sent
 * with the nearby query, and the sex and area filter choices are kept per user in a stored
 * SearchParam row. The fields list, imageList, saveImageList, map and imageCount are shared across
 * these steps, and imageCount decides whether a new search first asks to clear unopened boxes.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity_;
import com.lanmedex.bubble.bluehole.entity.BoxInfoVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SearchParam;
import com.lanmedex.bubble.bluehole.entity.UserSearchIndex;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BaiduMapUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.RadarView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * Also serves as the change listener for both filter radio groups, which initData registers.
 */
@EActivity public class SearchBoxActivity extends BaseActionBarActivity
                implements Animation.AnimationListener , RadioGroup.OnCheckedChangeListener{

    @ViewById public ImageView rada_line;
    @ViewById public RadarView radar_view;
    @ViewById ImageView reload;
    @ViewById FrameLayout top_info_view;
    @ViewById ImageView img_near_icon;
    @ViewById ImageView btn_index;
    @ViewById ImageView filter_btn;
    @ViewById(R.id.viewDetail) LinearLayout viewDetail;
    @ViewById TextView txt_nearby_age;
    @ViewById TextView txt_nearby_user_distance;
    @ViewById(R.id.cimg_nearby_avatar_detail) CircleImageView imgLargAvatar;
    @ViewById RelativeLayout search_view;
    //筛选视图控件
    @ViewById RadioGroup sex;
    @ViewById RadioGroup round;
    @ViewById RadioButton male;
    @ViewById RadioButton female;
    @ViewById RadioButton no_filter_sex;
    @ViewById RadioButton near;
    @ViewById RadioButton same_city;
    @ViewById RadioButton no_filter_round;

    /**
     * Built once in initParam and shared by every box icon and by the large avatar in the detail
     * panel.
     */
    AnimationSet animationAvatar = null;
    /**
     * Width and height in pixels given to each icon's LayoutParams in initImage.
     */
    int num = 60;//头像宽高
    /**
     * Looked up by hand in onCreate rather than injected; showUserDetailed gives localImageView1
     * the close action and localImageView2 the open action.
     */
    ImageView localImageView1;
    ImageView localImageView2;
    @ViewById RelativeLayout viewRadar;
    BaiduMap baiduMap;

    /**
     * One entry per icon, in icon order: null entries stand for mystery boxes and come first,
     * followed by the nearby boxes; showBox consumes it from the front in step with imageList.
     */
    List<BoxInfoVO> list;

    /**
     * Counts taps on the intro overlay to step through its three hints.
     */
    int clickInfoCount = 0;

    /**
     * The field versions of ll, latitude and longitude are written by map movement and by the
     * location listener, and doGetSimpleBox sends latitude and longitude.
     */
    LatLng ll;
    String lon,lat;
    double longitude,latitude;
    /**
     * Only created when no stored coordinates exist, so onDestroy checks it for null.
     */
    LocationClient mLocClient = null;
    public MyLocationListener myListener = new MyLocationListener();

    /**
     * Icons built by initImage that showBox has not yet revealed.
     */
    List<ImageView> imageList;
    /**
     * Every icon revealed so far, including ones already tapped; the reset dialog removes them all
     * from the radar.
     */
    List<ImageView> saveImageList;
    /**
     * Holds each icon's layout params from initImage until showBox hands them to showImage and
     * drops the entry.
     */
    Map<ImageView,RelativeLayout.LayoutParams> map = new HashMap<>();
    RelativeLayout.LayoutParams params;
    /**
     * Counts icons created and not yet tapped; a value above zero makes a new search ask to clear
     * them first.
     */
    int imageCount = 0;

    UserSearchIndex searchIndex;
    SweetAlertDialog dialog;
    SweetAlertDialog pDialog;
    Context ctx;

    /**
     * Filter codes 0, 1 and 2, where 2 matches the no-filter radio button in each group, so both
     * default to no filter.
     */
    int sexChoose=2;
    int addressChoose=2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_box2);
        ctx = this;

        // These two may be null if the layout lacks the ids, which is why showUserDetailed checks
        // them before use.
        localImageView1 = (ImageView)findViewById(R.id.img_nearby_user_pass);
        localImageView2 = (ImageView)findViewById(R.id.img_nearby_user_ring);
    }

    SearchParam param;
    /**
     * Shows the three-step intro overlay once per install, using a shared-preferences flag.
     */
    public void initShowInfo(){
        // A true flag means the overlay was already shown, so nothing is done.
        boolean isFirst = PreferencesUtils.getSharePreBoolean(this, "searchBoxInfo");
        if(isFirst)return;
        top_info_view.setVisibility(View.VISIBLE);
        top_info_view.setFocusable(true);
        top_info_view.setFocusableInTouchMode(true);
        top_info_view.requestFocus();
        // Making the overlay clickable lets it take taps in front of the views beneath it.
        top_info_view.setClickable(true);
        mapView.setClickable(true);
        PreferencesUtils.putSharePre(this,"searchBoxInfo",true);
    }

    /**
     * initBaidu runs first so the map and coordinates exist, and initParam must run before any
     * icon or avatar plays animationAvatar.
     */
    @AfterViews void initData(){
        initBaidu();
        initParam();
        initShowInfo();

        // The paid-search prompt: confirming records the search, and cancelling gives back the
        // reload button and the search button that the click handlers hid.
        pDialog = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("继续搜寻宝箱需要消耗积分，继续吗？")
                .setCancelText("不,取消!")
                .setConfirmText("是的,确定!")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.hide();
                        saveSearch();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.hide();
                changeReloadState(true);
                search_location.setVisibility(View.VISIBLE);
            }
        });

        // Shown when unopened icons remain; confirming removes every revealed icon, zeroes
        // imageCount and restarts with isCanSearch.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("还有宝箱没被打开!是否重新搜索?");
        dialog.setContentText("未打开宝箱将被清空");
        dialog.setConfirmText("是的,重置!");
        dialog.setCancelText("不,取消!");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog alertDialog) {
                alertDialog.hide();
                changeReloadState(true);
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.hide();
                // removeView leaves the layout unchanged for icons already removed when tapped.
                for (ImageView iv : saveImageList) {
                    viewRadar.removeView(iv);
                }
                saveImageList.clear();
                imageCount = 0;
                isCanSearch();
            }
        });

        radar_view.setScan(false);
        radar_view.setVisibility(View.GONE);
        viewRadar.setVisibility(View.GONE);
        search_view.setVisibility(View.GONE);

        // Registered before the saved filters are applied, so the setChecked calls in
        // changeRadioStatus fire onCheckedChanged, which writes param back; param is assigned
        // before those calls.
        sex.setOnCheckedChangeListener(this);
        round.setOnCheckedChangeListener(this);

        saveImageList = new ArrayList<>();

        // Loads this user's filter row into param; when none exists, a default row with both
        // filters at 2 is saved, so onCheckedChanged always has a row to update.
        getSearchParam();
        if(param!=null) {
            sexChoose = param.sex;
            addressChoose = param.address;
            changeRadioStatus(sexChoose, 0);
            changeRadioStatus(addressChoose, 1);
        }else{
            param = new SearchParam();
            param.sex = sexChoose;
            param.address = addressChoose;
            param.userCode = MyApplication.userCode;
            param.save();
        }
    }

    @ViewById ImageView close_icon;
    /**
     * Hides the radar panel and brings back the search button.
     */
    @Click(2131690004) void closeClick(){
        viewRadar.setVisibility(View.GONE);
        search_location.setVisibility(View.VISIBLE);
    }

    @ViewById ImageView search_location;
    /**
     * Always hides the filter panel, then toggles the radar panel; the search button is shown
     * exactly when the radar panel ends up hidden.
     */
    @Click(2131690024) void indexClick(){
        search_location.setVisibility(View.VISIBLE);
        search_view.setVisibility(View.GONE);
        if(viewRadar.getVisibility() == View.GONE){
            viewRadar.setVisibility(View.VISIBLE);
            search_location.setVisibility(View.GONE);
        }else{
            viewRadar.setVisibility(View.GONE);
            search_location.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the radar panel, then toggles the filter panel, with the search button shown
     * only when the filter panel is hidden.
     */
    @Click(2131690025) void filterBtnClick(){
        viewRadar.setVisibility(View.GONE);
        if(search_view.getVisibility() == View.GONE){
            search_view.setVisibility(View.VISIBLE);
            search_location.setVisibility(View.GONE);
        }else{
            search_location.setVisibility(View.VISIBLE);
            search_view.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling reload blocks repeated taps while the request chain runs; the cancel and failure
     * branches along the chain, and the end of showBox, enable it again.
     */
    @Click(2131690026) void reloadClick(){
        search_location.setVisibility(View.GONE);
        changeReloadState(false);
        if(imageCount>0) dialog.show();
        else isCanSearch();
    }

    /**
     * Same flow as reloadClick, started from the search button.
     */
    @Click(2131690014) void searchLocationClick(){
        search_location.setVisibility(View.GONE);
        changeReloadState(false);
        if(imageCount>0) dialog.show();
        else isCanSearch();
    }

    /**
     * First tap shows hint two, second shows hint three, third hides the overlay; later taps hit
     * the default case and change nothing.
     */
    @Click(2131690027) void clickTopInfoView(){
        clickInfoCount++;
        switch (clickInfoCount){
            case 1:
                show_info_one.setVisibility(View.INVISIBLE);
                show_info_two.setVisibility(View.VISIBLE);
                break;
            case 2:
                show_info_two.setVisibility(View.INVISIBLE);
                show_info_three.setVisibility(View.VISIBLE);
                break;
            case 3:
                show_info_three.setVisibility(View.INVISIBLE);
                top_info_view.setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    @ViewById TextView show_info_one;
    @ViewById TextView show_info_two;
    @ViewById TextView show_info_three;
    @ViewById public MapView mapView;
    //地图相关
    void initBaidu(){
        BaiduMapUtil.delBaiduLogo(mapView);
        BaiduMapUtil.hideCompass(mapView);
        BaiduMapUtil.hideRule(mapView);
        BaiduMapUtil.hideSuo(mapView);
        baiduMap = mapView.getMap();
        lon = PreferencesUtils.getSharePreStr(this, "longitude");
        lat = PreferencesUtils.getSharePreStr(this, "latitude");
        if(!lon.equals("")&&!lat.equals("")){
            // parseDouble throws NumberFormatException if a stored string is not a number.
            longitude = Double.parseDouble(lon);
            latitude =Double.parseDouble(lat);
            // A local LatLng is used here, so the field ll stays unset until the map moves or a
            // fix arrives.
            LatLng ll = new LatLng(latitude,longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(u);
        }else {
            intLocationMap();
        }
        initMapMsg();
    }

    /**
     * Every map change copies the new centre into latitude and longitude, so the nearby query
     * searches around wherever the map is centred rather than the device position.
     */
    public void initMapMsg(){
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus mapStatus){
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                ll = mapStatus.target;
                latitude = ll.latitude;
                longitude = ll.longitude;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });
    }

    /**
     * Icons and the avatar fade from transparent to opaque while scaling from one tenth to full
     * size around pivot values of 0.5 on both axes, both over 500 ms.
     */
    void initParam(){
        animationAvatar = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        animationAvatar.addAnimation(alphaAnimation);
        animationAvatar.addAnimation(scaleAnimation);
        animationAvatar.setDuration(500l);
    }

    /**
     * Posted to the UI thread 3500 ms after the call, so the radar keeps scanning for a while
     * after the last icon is queued.
     */
    @UiThread(delay = 3500l) public void radarViewChangeState(boolean show){
        radar_view.setScan(show);
        if(show) radar_view.setVisibility(View.VISIBLE);
        else radar_view.setVisibility(View.GONE);
    }

    /**
     * Creates the lists on first use and keeps them across searches; list must be empty here,
     * which resetSearchState and the draining in showBox ensure.
     */
    private void loadBoxComment(){
        if(imageList == null){
            imageList = new ArrayList<>();
        }
        if(list == null){
            list = new ArrayList<>();
        }
        doPostSysBox();
    }

    /**
     * For a 1080 by 1920 screen and an 800-pixel radar: screenX is 540, screenY 960, r 400, outx
     * 140, outy 560. itemX is 540 plus one random value in 0..399 minus another, so 141..939, and
     * a point is retried until it lies within r of the screen centre. Margins subtract outx and
     * outy, so the screen centre 540 lands at margin 400, the radar's centre. r must be at least
     * 1, since nextInt throws for zero.
     */
    public void initImage(){
        //屏幕参数
        int screenX = getResources().getDisplayMetrics().widthPixels/2;
        int screenY = getResources().getDisplayMetrics().heightPixels/2;

        int r = radar_view.getWidth()/2;
        int outx = screenX-r;
        int outy = screenY-r;

        Random random = new Random();
        for(int i=0;i<list.size();i++){
            BoxInfoVO vo = list.get(i);
            int itemX,itemY,x,y;
            ImageView iv;
            do{
                itemX = random.nextInt(r) + screenX + -(random.nextInt(r));
                itemY = random.nextInt(r) + screenY + -(random.nextInt(r));

                x = itemX-outx;
                y = itemY-outy;

                // A new ImageView is built on every attempt, and only the one from the accepted
                // point is kept.
                iv = new ImageView(this);
                // Mystery boxes are tagged "sys"; real boxes are tagged with their box code.
                if(vo ==null) {
                    iv.setImageBitmap(BitmapUtil.readBitMap(this, R.mipmap.dfy));
                    iv.setTag("sys");
                }else {
                    vo = list.get(i);
                    iv.setTag(vo.getBoxCode());
                    iv.setImageBitmap(BitmapUtil.readBitMap(this, R.mipmap.box_location));
                }
                // Kept hidden until showImage adds it to the radar.
                iv.setVisibility(View.GONE);
                params = new RelativeLayout.LayoutParams(num,num);
                params.leftMargin = x;
                params.topMargin = y;
            }while (Math.pow(screenX - itemX, 2) + Math.pow(screenY - itemY, 2) > Math.pow(r, 2));

            // Counted once per icon; the tap handlers in showBox count it back down.
            imageCount ++;
            map.put(iv,params);
            imageList.add(iv);
        }
        // Begins the staged reveal of the icons just built.
        showBox();
    }

    /**
     * Asks the server how many mystery boxes to add, appends that many null entries so they
     * precede the nearby boxes, and then fetches the nearby boxes.
     */
    private void doPostSysBox(){
        Map<String,Object> map = new HashMap<>();
        map.put("userCode",MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/sysBoxRandom.do",params, new BaseJsonHttpResponseHandler<Result<String,Integer>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, Integer> res) {
                if(res.isSuccess()){
                    if(res.getObj()!=0){
                        ToastUtil.showCenterToast(SearchBoxActivity.this,"恭喜用户抽到了神秘箱子！");
                    }
                    for(int i=0;i<res.getObj();i++){
                        list.add(null);
                    }
                    doGetSimpleBox();
                }else{
                    resetSearchState();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, Integer> errorResponse) {
                resetSearchState();
                ToastUtil.showCenterToast(SearchBoxActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, Integer> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, Integer>>() {
                }.getType());
            }
        });
    }

    /**
     * Sends the current map-centre coordinates and both filter codes; on success the nearby boxes
     * are appended after the mystery entries and initImage builds their icons.
     */
    public void doGetSimpleBox(){
        Map<String,Object> params= new HashMap<>();
        params.put("userCode", MyApplication.userCode);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("sex",sexChoose);
        params.put("address",addressChoose);

        RequestParams requestParams = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().get("http://203.0.113.10/box/boxdata/loadNearBoxInfo.do", requestParams, new BaseJsonHttpResponseHandler<Result<BoxInfoVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxInfoVO, String> res) {
                if (res.success) {
                    list.addAll(res.getList());
                    initImage();
                } else {
                    resetSearchState();
                    Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxInfoVO, String> errorResponse) {
                resetSearchState();
                Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<BoxInfoVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<BoxInfoVO, String>>() {
                }.getType());
            }
        });
    }

    /**
     * Clickable and enabled are set together so the button both ignores taps and looks disabled.
     */
    void changeReloadState(boolean enable){
        reload.setClickable(enable);
        reload.setEnabled(enable);
    }

    /**
     * Empties list so the next search starts clean and stops the radar; imageList, saveImageList
     * and imageCount are left as they are.
     */
    private void resetSearchState(){
        list.clear();
        radar_view.setScan(false);
        radar_view.setVisibility(View.GONE);
        changeReloadState(true);
    }

    /**
     * Each run reveals one icon and reschedules itself 1500 ms later, while showImage adds 2500 ms
     * of its own. With two icons, runs happen at 1.5 s, 3.0 s and 4.5 s after initImage, icons
     * appear at 4.0 s and 5.5 s, and the empty run at 4.5 s re-enables reload and hides the radar
     * at 8.0 s.
     */
    @UiThread(delay = 1500l) void showBox(){
        if(imageList!=null&& !imageList.isEmpty()){
            // The icon is moved to saveImageList at once, so the reset dialog can remove it even
            // before it appears.
            final ImageView iv = imageList.remove(0);
            saveImageList.add(iv);
            // initImage built imageList in the same order as list, so the entry removed here
            // belongs to the icon removed above.
            final BoxInfoVO vo = list.size()>0?list.remove(0):null;

            // Both handlers differ only in passing the box or null; each counts the icon as
            // opened, shows the detail panel and takes the icon off the radar.
            if(vo != null){
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageCount--;
                        showUserDetailed(vo);
                        v.setVisibility(View.GONE);
                        viewRadar.removeView(v);
                        System.gc();
                    }
                });
            }else{
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageCount--;
                        showUserDetailed(null);
                        v.setVisibility(View.GONE);
                        viewRadar.removeView(v);
                        System.gc();
                    }
                });
            }

            // The params are read before the map entry is dropped and travel as an argument, so
            // the delayed showImage still gets them.
            showImage(iv, map.get(iv));
            map.remove(iv);
            showBox();
        }else{
            radarViewChangeState(false);
            changeReloadState(true);
        }
    }

    /**
     * Runs 2500 ms after the call; adds the icon at its stored margins and plays the pop-in
     * animation.
     */
    @UiThread(delay = 2500l) public void showImage(ImageView iv,RelativeLayout.LayoutParams params){
        iv.setVisibility(View.VISIBLE);
        viewRadar.addView(iv, params);
        iv.startAnimation(animationAvatar);
    }

    /**
     * Fills the detail panel for a real box, or with fixed mystery-box text for null, and replaces
     * the open-button handler each call so it points at the latest box.
     */
    private void showUserDetailed(final BoxInfoVO box){
        if(box!=null){
            txt_nearby_age.setText(box.getNickName());
            img_near_icon.setVisibility(View.VISIBLE);
            String distances;
            // A distance over 1000 is divided by 1000 and labelled in kilometres; otherwise it is
            // shown in metres as is.
            if(box.getDistance() >1000){
                distances = (box.getDistance() /1000)+" 公里";
            }
            else
                distances = box.getDistance() +" 米";

            txt_nearby_user_distance.setText(distances);

            if(localImageView2!=null){
                localImageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        viewRadar.setVisibility(View.VISIBLE);
                        viewDetail.setVisibility(View.GONE);
                        imgLargAvatar.setVisibility(View.GONE);
                        Toast.makeText(ctx, "打开箱子", Toast.LENGTH_SHORT).show();
                        // Opening a real box passes its code to the discussion screen under the
                        // extra "boxCode".
                        Intent intent = DiscussBoxActivity_.intent(SearchBoxActivity.this).get();
                        intent.putExtra("boxCode", box.getBoxCode());
                        startActivity(intent);
                    }
                });
            }
        }else{
            txt_nearby_age.setText("神秘箱子");
            txt_nearby_user_distance.setText("人品好不好，全在打开那一秒");
            img_near_icon.setVisibility(View.GONE);

            if(localImageView2!=null){
                localImageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        viewRadar.setVisibility(View.VISIBLE);
                        viewDetail.setVisibility(View.GONE);
                        imgLargAvatar.setVisibility(View.GONE);
                        // Mystery boxes open a separate screen with no extras.
                        Intent intent = SysBoxMainActivity_.intent(ctx).get();
                        ctx.startActivity(intent);
                    }
                });
            }
        }
        // The detail panel replaces the radar panel while open, and the large avatar pops in with
        // the shared animation.
        viewRadar.setVisibility(View.GONE);
        viewDetail.setVisibility(View.VISIBLE);
        imgLargAvatar.setVisibility(View.VISIBLE);
        imgLargAvatar.startAnimation(animationAvatar);

        if(localImageView1!=null){
            // The close button brings the radar panel back and hides the detail panel.
            localImageView1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    imgLargAvatar.setVisibility(View.GONE);
                    viewRadar.setVisibility(View.VISIBLE);
                    viewDetail.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Posted 9000 ms after the call; it only hides the radar view.
     */
    @UiThread(delay = 9000l) void finishDig(){
        radar_view.setVisibility(View.GONE);
    }

    /**
     * Hides the filter panel, shows a scanning radar, then starts loading boxes.
     */
    void doBoxSearch(){
        search_view.setVisibility(View.GONE);
        viewRadar.setVisibility(View.VISIBLE);
        radar_view.setScan(true);
        radar_view.setVisibility(View.VISIBLE);
        loadBoxComment();
    }

    /**
     * The server returns a count in num: 3 or less searches at once, 4 to 9 asks to spend the
     * returned score, and 10 or more refuses for today. With num 5, the prompt asks for
     * searchIndex.score points and saveSearch runs only on confirm. A null object also searches at
     * once.
     */
    void isCanSearch(){
        Map<String,Object> map = new HashMap<>();
        map.put("userCode",MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/canSearchBox.do",params, new BaseJsonHttpResponseHandler<Result<String,UserSearchIndex>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, UserSearchIndex> res) {
                if(res.success){
                    Log.e("success","you can search");
                    searchIndex = res.getObj();
                    if(searchIndex != null){
                        if(searchIndex.num>3&&searchIndex.num<10){
                            pDialog.setTitleText("需要花费"+searchIndex.score+"积分来搜寻宝箱");
                            pDialog.show();
                        }else if(searchIndex.num>=10){
                            ToastUtil.showCenterToast(ctx, "今天已经没有搜索宝箱的机会了");
                            changeReloadState(true);
                            search_location.setVisibility(View.VISIBLE);
                        }else{
                            saveSearch();
                        }
                    }else{
                        saveSearch();
                    }
                }else{
                    ToastUtil.showCenterToast(ctx, "错误的请求内容");
                    changeReloadState(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, UserSearchIndex> errorResponse) {
                changeReloadState(true);
                ToastUtil.showCenterToast(ctx, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, UserSearchIndex> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, UserSearchIndex>>() {
                }.getType());
            }
        });
    }

    /**
     * Records the search on the server and starts doBoxSearch on success; a failure message of
     * "-1" means too few points, and every other outcome gives back the buttons.
     */
    void saveSearch(){
        Map<String,Object> map = new HashMap<>();
        map.put("userCode",MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveSearchBox.do",params, new BaseJsonHttpResponseHandler<Result<String,UserSearchIndex>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, UserSearchIndex> res) {
                if(res.success){
                    Log.e("save search num","--->success");
                    doBoxSearch();
                }else{
                    if("-1".equals(res.getMessage())){
                        ToastUtil.showCenterToast(ctx, "对不起，您的积分不足");
                    }
                    changeReloadState(true);
                    search_location.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, UserSearchIndex> errorResponse) {
                changeReloadState(true);
                ToastUtil.showCenterToast(ctx, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, UserSearchIndex> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, UserSearchIndex>>() {
                }.getType());
            }
        });
    }

    /**
     * Returns this user's stored row, or null when none exists, and also stores it in the param
     * field.
     */
    public SearchParam getSearchParam(){
        param = new Select().
                from(SearchParam.class).where("userCode=?",MyApplication.userCode).executeSingle();
        return param;
    }

    /**
     * index 0 selects the sex group and 1 the area group; states 0, 1 and 2 check the matching
     * button, and any other value leaves the group as it is.
     */
    public void changeRadioStatus(int state,int index){
        if(index == 0) {
            switch (state) {
                case 0:
                    male.setChecked(true);
                    break;
                case 1:
                    female.setChecked(true);
                    break;
                case 2:
                    no_filter_sex.setChecked(true);
                    break;
                default:
                    break;
            }
        }else if(index ==1){
            switch (state){
                case 0:
                    near.setChecked(true);
                    break;
                case 1:
                    same_city.setChecked(true);
                    break;
                case 2:
                    no_filter_round.setChecked(true);
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears whatever animation is attached to the radar panel.
        viewRadar.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(group.getId() == R.id.sex){
            if(male.getId() == checkedId) sexChoose = 0;
            else if(female.getId() == checkedId) sexChoose = 1;
            else sexChoose = 2;
            param.sex = sexChoose;
            Log.e("sex",""+sexChoose);
        }else if(group.getId() == R.id.round){
            if(near.getId() == checkedId) addressChoose = 0;
            else if(same_city.getId() == checkedId) addressChoose = 1;
            else addressChoose = 2;
            param.address = addressChoose;
            Log.e("address",""+addressChoose);
        }
        param.save();
    }

    //地图定位全部逻辑操作start
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The location client exists only when no coordinates were stored; the dialogs are
        // dismissed so their windows are not left attached to a destroyed activity.
        super.onDestroy();
        if (mLocClient!=null) mLocClient.stop();//关闭定位客户端
        mapView.onDestroy();
        pDialog.dismiss();
        dialog.dismiss();
    }

    /**
     * bd09ll coordinates match what the map expects; the client repeats every 1000 ms until the
     * listener stops it after the first fix.
     */
    void intLocationMap(){
        //定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener); //注册监听函数
        //设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll"); //设置坐标类型
        //设置为1000,可以每秒执行一次
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    /**
     * A null location shows a toast and leaves the client running so the next attempt can succeed;
     * a real fix stores the coordinates, centres the map once and stops the client.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Toast.makeText(ctx, "定位失败", Toast.LENGTH_SHORT).show();
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                ll = new LatLng(latitude,longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
                mLocClient.stop();
            }

        }
    }
    //地图定位全部逻辑操作end
}
