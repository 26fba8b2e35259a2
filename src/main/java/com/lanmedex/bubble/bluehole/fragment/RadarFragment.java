/*
 * Runs a map screen with a radar overlay that searches for nearby "boxes" and drops a tappable
 * icon for each one inside the radar circle. A reload tap starts a chain: isCanSearch checks the
 * server quota, which may ask the user to confirm spending points. saveSearch records the search,
 * and doBoxSearch starts the scan. doPostSysBox then queues one null per system box, and
 * doGetSimpleBox appends the nearby boxes. initImage places the icons, and showBox/showImage
 * reveal them one by one on delayed UI-thread calls. The fields list, imageList, map,
 * saveImageList and imageCount are shared across these steps, and the sex and range filters are
 * saved in a per-user SearchParam row.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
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
import com.lanmedex.bubble.bluehole.util.SlidingMenu;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.BaiduMapContainer;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RadarFragment.OnRadarFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RadarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@EFragment
public class RadarFragment extends Fragment implements Animation.AnimationListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
	 * back.
	 */
	private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Root view inflated in onCreateView; only used there to look up the two pass/ring image
     * views.
     */
    View fragmentView;

    /**
     * One animation instance shared by every revealed box icon and by the large avatar in the
     * detail panel; built in initParam.
     */
    AnimationSet animationAvatar = null; 
    /**
     * Side length, in pixels, of the layout params given to each box icon in initImage.
     */
    int num=40;
    /**
     * Queue of icons built by initImage and waiting to be shown; showBox removes from the front
     * until it is empty.
     */
    List<ImageView> imageList;
    @ViewById(R.id.cimg_nearby_avatar_detail)
    CircleImageView imgLargAvatar;
    @ViewById(R.id.viewDetail)
    LinearLayout viewDetail;
    @ViewById
    RelativeLayout viewRadar;
    /**
     * Looked up by hand in onCreateView rather than injected; showUserDetailed sets their click
     * listeners.
     */
    ImageView localImageView1,localImageView2;
    /**
     * Icons already added to viewRadar; the reset dialog removes each of them from the layout
     * before a new search.
     */
    List<ImageView> saveImageList;
    /**
     * Only created by intLocationMap when no coordinates are stored, so onDestroy checks it for
     * null before stopping it.
     */
    LocationClient mLocClient = null;
	public MyLocationListener myListener = new MyLocationListener();
	
    /**
     * Scratch field overwritten on every placement attempt in initImage; only the value from the
     * accepted attempt is stored in map.
     */
    RelativeLayout.LayoutParams params;
    /**
     * Pairs each placed icon with its margins until showBox hands them to showImage and removes
     * the entry.
     */
    Map<ImageView, RelativeLayout.LayoutParams> map=new HashMap<ImageView,RelativeLayout.LayoutParams>();
    @ViewById(R.id.rada_line)
    public ImageView rada_line;
    @ViewById
    public RadarView radar_view;
    /**
     * Number of placed icons not yet tapped: incremented per icon in initImage and decremented on
     * tap; reloadClick shows the reset dialog while it is above zero.
     */
    int imageCount=0;
    Context ctx;
    @ViewById
    RelativeLayout search_view;
    //  性别、范围筛选
    int sexChoose=2,addressChoose=2;

    /**
     * Per-user filter row: loaded by getSearchParam, created in initData if missing, and saved
     * again on every radio change; sex and address use 0, 1, 2 as in changeRadioStatus.
     */
    SearchParam param;

	/**
	 * Host activity callback, set in onAttach and cleared in onDetach; showUserDetailed checks it
	 * for null before use.
	 */
	private OnRadarFragmentInteractionListener mListener;
	
	@ViewById
	ImageView reload;
	@ViewById
	ImageView filter_btn;
	@ViewById
	ImageView btn_index;
	@ViewById
	ImageView close_icon;
	
	/**
	 * Assigned directly by newInstance instead of through the arguments Bundle; initBaidu passes
	 * it to map_view.
	 */
	SlidingMenu menu;

	@ViewById
	RadioButton male, female, same_city, no_filter_sex, near,
			no_filter_round;
	@ViewById
	RadioGroup sex, round;
	@ViewById
	TextView txt_nearby_age,txt_nearby_user_distance;
	@ViewById
	ImageView img_near_icon;
	

	String mParam1;
    String mParam2;
    /**
     * latitude and longitude come from stored preferences or from the location listener and are
     * sent with doGetSimpleBox; they stay 0.0 until one of those sets them.
     */
    double latitude;
    double longitude;
    


    /**
     * dialog asks whether to discard unopened icons before a new search; pDialog asks whether to
     * pay points for one.
     */
    SweetAlertDialog dialog,pDialog;
    /**
     * Search quota returned by canSearchBox; its num decides in isCanSearch whether the search is
     * free, paid or refused.
     */
    UserSearchIndex searchIndex;
    /**
     * Search results in display order: one null per system box first, then the nearby boxes;
     * showBox consumes it from the front in step with imageList.
     */
    List<BoxInfoVO> list;
    /**
     * Raw coordinate strings read from preferences in initBaidu before they are parsed into the
     * double fields.
     */
    String lat;
    String lon;
    @ViewById
    public MapView mapView;
    @ViewById
    BaiduMapContainer map_view;
    BaiduMap baiduMap;
	/**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RadarFragment.
     */
    public static RadarFragment newInstance(String param1, String param2,SlidingMenu menu) {
        // Instantiates the generated RadarFragment_ subclass, so the @ViewById, @Click and
        // @UiThread members of this class are wired in.
        RadarFragment fragment = new RadarFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.menu=menu;
        return fragment;
    }

    public RadarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context kept for the toasts in doGetSimpleBox's response handler.
        ctx = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_radar, container, false);
        localImageView1 = (ImageView) fragmentView.findViewById(R.id.img_nearby_user_pass);
        localImageView2 = (ImageView) fragmentView.findViewById(R.id.img_nearby_user_ring);

        return fragmentView;
    }
  
    /**
     * Runs after the annotated views are injected. It sets up the map, builds both dialogs and
     * hides the radar and filter panels, then restores the saved filters or creates and saves
     * default ones.
     */
    @AfterViews
    void initData() {
    	initBaidu();
        initParam();
        // Paid-search prompt: confirming goes on to saveSearch; cancelling re-enables the reload
        // button that reloadClick disabled.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("继续搜寻宝箱需要消耗积分，继续吗？")
    		.setCancelText("不,取消!")
                .setConfirmText("是的,确定!")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // reuse previous dialog instance
                        sDialog.hide();
                        saveSearch();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.hide();
                        changeReloadState(true);
                    }
                });
        // Reset prompt: confirming removes every shown icon, zeroes imageCount and restarts the
        // quota check; cancelling just re-enables reload.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("还有宝箱没被打开!是否重新搜索?");
        dialog.setContentText("未打开宝箱将被清空");
        dialog.setConfirmText("是的,重置!");
        dialog.setCancelText("不,取消!");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog alertDialog) {
                alertDialog.hide();
                changeReloadState(true);
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.hide();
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

        // Registered before the saved values are restored, so checking a radio button below can
        // run onCheckedChanged and save param again; that happens only in the branch where param
        // is already loaded.
        sex.setOnCheckedChangeListener(this);
        round.setOnCheckedChangeListener(this);

        saveImageList = new ArrayList<ImageView>();
        // Assigns the field param as a side effect; null means this user has no saved filters yet.
        getSearchParam();
        if (param != null) {
            sexChoose = param.sex;
            addressChoose = param.address;
            changeRadioStatus(sexChoose, 0);
            changeRadioStatus(addressChoose, 1);
        } else {
            param = new SearchParam();
            param.sex = sexChoose;
            param.address = addressChoose;
            param.userCode = MyApplication.userCode;
            param.save();

        }
    }
    void initBaidu(){
    	  // Gives the sliding menu to the map container and hides the map's logo, compass, scale
    	  // and zoom controls before taking the map instance.
    	  map_view.setScrollView(menu);
    	  BaiduMapUtil.delBaiduLogo(mapView);
          BaiduMapUtil.hideCompass(mapView);
          BaiduMapUtil.hideRule(mapView);
          BaiduMapUtil.hideSuo(mapView);
          baiduMap = mapView.getMap();
          
          lon=PreferencesUtils.getSharePreStr(getActivity(), "longitude");
          lat=PreferencesUtils.getSharePreStr(getActivity(), "latitude");
          
          // If either stored coordinate string is empty, a live location request is started;
          // otherwise the map is centred at once on the stored point.
          if (lon.equals("")||lat.equals("") ) {
        	  intLocationMap();
          }else{
        	  longitude=Double.parseDouble(lon);
              latitude=Double.parseDouble(lat) ;
              
              LatLng ll = new LatLng(latitude, longitude);
              MapStatusUpdate u = MapStatusUpdateFactory
                      .newLatLng(ll);
              baiduMap.animateMapStatus(u);
              
          }
    }

    /**
     * Builds the reveal animation once; both scale pivots are 0.5 of the view's own size, so icons
     * grow from their centre over 500 ms.
     */
    void initParam() {
        // 头像出现动画：透明度从0到1，同时从0.1倍放大到原图
        animationAvatar = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f,1.0f,Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        animationAvatar.addAnimation(alphaAnimation);
        animationAvatar.addAnimation(scaleAnimation);
        animationAvatar.setDuration(500);
        

    }

    /**
     * 维持雷达动画效果显示时长
     */
    @UiThread(delay = 3500)
    public void radarViewChangeState(boolean show) {
        radar_view.setScan(show);
        if (show) {
            radar_view.setVisibility(View.VISIBLE);
        }else {
            radar_view.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the shared lists on first use so later searches append to the same instances, then
     * starts the system-box request.
     */
    private void loadBoxComment() {
        if (imageList == null) {
            imageList = new ArrayList<ImageView>();
        }
        if (list == null) {
            list = new ArrayList<BoxInfoVO>();
        }
        doPostSysBox();
    }

    /**
     * Converts screen centre and radar half-width into margins inside viewRadar. For example, on a
     * 1080x1920 screen with an 800 px radar: pageHalfWidth=540, pageHalfHeight=960,
     * radarHalfWidth=400, outX=140, outY=560. The radar must already be laid out, because a width
     * of 0 makes random.nextInt(0) throw IllegalArgumentException.
     */
    public void initImage() {
        int pageHalfWidth = getResources().getDisplayMetrics().widthPixels / 2;
        int pageHalfHeight = getResources().getDisplayMetrics().heightPixels / 2;
        int radarHalfWidth = radar_view.getWidth() / 2;
        int outX = pageHalfWidth - radarHalfWidth;
        int outY = pageHalfHeight - radarHalfWidth;
        Random random = new Random();
        for (int i = 0; i < list.size(); i++) {
            BoxInfoVO vo = null;
            int imageX;
            int imageY;
            ImageView iv;
            // 随机取点，直到落在雷达圆内
            do {
                // Centre plus one draw minus another, each in [0, radarHalfWidth), gives a square
                // around the centre. With a=300 and b=100, imageX=740 and marginLeft=600; with
                // a=50 and b=250, imageY=760 and marginTop=200. The loop test then gives
                // 200²+200²=80000 ≤ 400²=160000, so that point is accepted.
                imageX = random.nextInt(radarHalfWidth) + pageHalfWidth + (-random.nextInt(radarHalfWidth));
                imageY = random.nextInt(radarHalfWidth) + pageHalfHeight + (-random.nextInt(radarHalfWidth));
                int marginLeft = imageX - outX;
                int marginTop = imageY - outY;
                // A new view is made on every attempt; only the one from the accepted attempt is
                // kept after the loop.
                iv = new ImageView(getActivity());
                vo = list.get(i);

                // Null entries are the system boxes queued by doPostSysBox; they get the system
                // icon and the tag "sys", while real boxes are tagged with their box code.
                if (vo == null) {
                    iv.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.sys_point));
                    iv.setTag("sys");
                } else {
                    vo = list.get(i);
                    iv.setTag(vo.getBoxCode());
                    iv.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.mipmap.icon_gcoding));
                }
                iv.setVisibility(View.GONE);


                params = new RelativeLayout.LayoutParams(num, num);
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;


            } while (Math.pow(pageHalfWidth - imageX, 2) + Math.pow(pageHalfHeight - imageY, 2) > Math.pow(radarHalfWidth, 2));
            // Reached only once the point lies within the radar radius, so each list entry gets
            // exactly one icon, counter increment and margins entry.
            imageCount++;
            map.put(iv, params);
            imageList.add(iv);
        }
        // Starts the timed reveal only after all icons are placed, so the queue is complete before
        // it is drained.
        showBox();
    }

    /**
     * Asks the server how many system boxes this user got and appends that many nulls to list. The
     * nearby-box request is only sent after this reply, so the nulls always come before the real
     * boxes.
     */
    private void doPostSysBox() {
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/sysBoxRandom.do", params, new
                BaseJsonHttpResponseHandler<Result<String, Integer>>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<String, Integer> res) {
                        if (res.isSuccess()) {
                            // getObj() is the count of system boxes; the message only
                            // distinguishes zero from any positive count.
                            if (res.getObj() == 0) {
                                ToastUtil.showCenterToast(getActivity(), "很遗憾，没有获得系统箱子");
                            } else {
                                ToastUtil.showCenterToast(getActivity(), "恭喜用户抽到了系统箱子！");
                            }
                            // 系统箱子以 null 占位
                            for (int i = 0; i < res.getObj(); i++) {
                                list.add(null);
                            }
                            doGetSimpleBox();
                        } else {
                            // A rejected request ends the search: the scan stops after its delay
                            // and reload becomes usable again.
                            radarViewChangeState(false);
                            changeReloadState(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          Result<String, Integer> errorResponse) {

                        radarViewChangeState(false);
                        changeReloadState(true);
                        ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
                    }

                    // Parses the body with Gson and a TypeToken so the generic Result type keeps
                    // its parameters; isFailure is ignored, so error bodies are parsed the same
                    // way.
                    @Override
                    protected Result<String, Integer> parseResponse(String rawJsonData, boolean isFailure) throws
                            Throwable {

                        Result<String, Integer> result = GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, Integer>>
                                () {
                        }.getType());

                        return result;
                    }
                });
    }


    /**
     * Sends the current coordinates and both filter codes. On success the returned boxes go after
     * the queued nulls and the icons are placed; on any failure list is emptied, nulls included,
     * and the search ends.
     */
    public void doGetSimpleBox() {
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", MyApplication.userCode);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("sex", sexChoose);
        params.put("address", addressChoose);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().get("http://203.0.113.10/box/boxdata/loadNearBoxInfo.do", pSet, new
                BaseJsonHttpResponseHandler<Result<BoxInfoVO, String>>() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<BoxInfoVO, String> obj) {
                        if (obj.success) {

                            list.addAll(obj.getList());
                            initImage();
                        } else {
                            list.clear();
                            radarViewChangeState(false);
                            changeReloadState(true);
                            Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          Result<BoxInfoVO, String> errorResponse) {
                        list.clear();
                        radarViewChangeState(false);
                        changeReloadState(true);
                        Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected Result<BoxInfoVO, String> parseResponse(String rawJsonData, boolean isFailure) throws
                            Throwable {

                        Result<BoxInfoVO, String> result = GsonUtil.getGson().fromJson(rawJsonData, new
                                TypeToken<Result<BoxInfoVO, String>>
                                        () {
                        }.getType());

                        return result;
                    }
                });
    }

    // ================================= 点击 ==========================================

    @Click(R.id.close_icon)
    void closeClick() {
        viewRadar.setVisibility(View.GONE);
    }

    @Click(R.id.btn_index)
    void indexClick() {
        search_view.setVisibility(View.GONE);
        if (viewRadar.getVisibility() == View.GONE) {
            viewRadar.setVisibility(View.VISIBLE);
        } else {
            viewRadar.setVisibility(View.GONE);
        }
    }

    @Click(R.id.filter_btn)
    void filterBtnClick() {
        viewRadar.setVisibility(View.GONE);
        if (search_view.getVisibility() == View.GONE) {
            search_view.setVisibility(View.VISIBLE);
        } else {
            search_view.setVisibility(View.GONE);
        }
    }

    @Click(R.id.reload)
    void reloadClick() {

        changeReloadState(false);
        if (imageCount > 0) {
            dialog.show();
        } else {
            isCanSearch();
        }
    }

    public void OtherAddressBox(String params) {
        // 暂时无用
    }

    /**
     * Sets both clickable and enabled so the button neither takes taps nor looks active.
     */
    void changeReloadState(boolean enabled) {
        reload.setClickable(enabled);
        reload.setEnabled(enabled);
    }

    /**
     * Each call runs 1.5 s after it is made. It pairs the head of imageList with the head of list,
     * so both must hold entries in the same order. The reveal call is delayed another 2.5 s before
     * the next step. With three icons starting at t=0, showBox runs at 1.5, 3.0, 4.5 and 6.0 s,
     * and the icons appear at 4.0, 5.5 and 7.0 s. At 6.0 s reload is re-enabled, and the scan
     * stops at 9.5 s.
     */
    @UiThread(delay = 1500)
    void showBox() {
        if (imageList == null || imageList.isEmpty()) {
            radarViewChangeState(false);
            changeReloadState(true);
            return;
        }
        ImageView image = imageList.remove(0);

        saveImageList.add(image);
        BoxInfoVO vo = null;
        if (list.size() > 0) {
            vo = list.remove(0);
        }
        // Copied into a final local so the click listener below can capture it; a null here means
        // a system box.
        final BoxInfoVO boxInfo = vo;
        if (boxInfo != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping consumes the icon: the untapped count drops, the detail panel opens
                    // and the icon is taken out of the radar layout.
                    imageCount--;
                    showUserDetailed(boxInfo);
                    v.setVisibility(View.GONE);
                    viewRadar.removeView(v);
                    System.gc();
                }
            });
        } else {
            image.setOnClickListener(new View.OnClickListener() {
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
        // Takes the margins initImage stored for this icon and drops the entry, so map only ever
        // holds icons still waiting to appear.
        showImage(image, map.get(image));
        map.remove(image);
        showBox();
    }

    @UiThread(delay = 2500)
    public void showImage(ImageView image, RelativeLayout.LayoutParams params) {
        image.setVisibility(View.VISIBLE);
        viewRadar.addView(image, params);
        image.startAnimation(animationAvatar);
    }

    /**
     * Fills the detail panel for the tapped box and replaces the ring and pass listeners on every
     * call, so they always act on the latest box. A null box is a system box, shown with fixed
     * text and opening the system-box screen instead of notifying the host.
     */
    private void showUserDetailed(final BoxInfoVO box) {


        if (box != null) {

            txt_nearby_age.setText(box.getNickName());
            img_near_icon.setVisibility(View.VISIBLE);

            String distances = "";

            // Distances above 1000 are divided by 1000 and labelled in kilometres; 1000 and below
            // are shown in metres.
            if (box.getDistance() > 1000) {
                distances = (box.getDistance())/1000 + " 公里";
            } else {
                distances = (box.getDistance()) + " 米";
            }
            txt_nearby_user_distance.setText(distances);

            if (localImageView2 != null) {

                localImageView2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                viewRadar.setVisibility(View.VISIBLE);
                                viewDetail.setVisibility(View.GONE);
                                imgLargAvatar.setVisibility(View.GONE);
                                if (mListener != null) {
                                    // The host receives type "1" with the box code; nothing is
                                    // sent if no listener is attached.
                                    mListener.onRadarFragmentInteraction("1", box.getBoxCode());
                                }
                            }
                        });
            }
        } else {
            txt_nearby_age.setText("神秘箱子");
            txt_nearby_user_distance.setText("人品好不好，全在打开那一秒");
            img_near_icon.setVisibility(View.GONE);

            if (localImageView2 != null) {

                localImageView2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                viewRadar.setVisibility(View.VISIBLE);
                                viewDetail.setVisibility(View.GONE);
                                imgLargAvatar.setVisibility(View.GONE);
                                Intent intent= SysBoxMainActivity_.intent(getActivity()).get();
                                getActivity().startActivity(intent);
                            }
                        });
            }



        }

        // Swaps the radar panel for the detail panel before the avatar animation starts.
        viewRadar.setVisibility(View.GONE);
        viewDetail.setVisibility(View.VISIBLE);

        // change ui
        imgLargAvatar.setVisibility(View.VISIBLE);
        imgLargAvatar.startAnimation(animationAvatar);



        if (localImageView1 != null) {

            // Closing the detail view only swaps the panels back; it does not change the search
            // state.
            localImageView1.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            imgLargAvatar.setVisibility(View.GONE);
                            viewRadar.setVisibility(View.VISIBLE);
                            viewDetail.setVisibility(View.GONE);
                        }
                    });
        }


    }

    @UiThread(delay = 9000)
    void finishDig() {
        radar_view.setVisibility(View.GONE);
    }

    /**
     * Closes the filter panel, shows the radar with its sweep running and starts loading boxes.
     */
    void doBoxSearch() {
        search_view.setVisibility(View.GONE);
        viewRadar.setVisibility(View.VISIBLE);
        radar_view.setScan(true);
        radar_view.setVisibility(View.VISIBLE);
        loadBoxComment();
    }

    /**
     * Checks the user's remaining searches. A null quota or num ≤ 3 searches at once, and num from
     * 4 to 9 asks to pay searchIndex.score points. num ≥ 10 refuses for today and re-enables
     * reload. For example, num=5 shows pDialog, whose confirm button leads to saveSearch.
     */
    void isCanSearch() {
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/canSearchBox.do",
                params,
                new BaseJsonHttpResponseHandler<Result<String, UserSearchIndex>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<String, UserSearchIndex> res) {
                        if (res.success) {
                            searchIndex = res.getObj();
                            if (searchIndex == null) {
                                saveSearch();
                            } else if (searchIndex.num > 3 && searchIndex.num < 10) {

                                pDialog.setTitleText("需要花费" + searchIndex.score + "积分来搜寻宝箱");

                                pDialog.show();

                            } else if (searchIndex.num >= 10){
                                ToastUtil.showCenterToast(getActivity(), "今天已经没有搜索宝箱的机会了");
                                changeReloadState(true);
                            }else if (searchIndex.num <= 3) {
                                saveSearch();
                            }
                        } else {
                            ToastUtil.showCenterToast(getActivity(), "错误的请求内容");
                            changeReloadState(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          Result<String, UserSearchIndex> errorResponse) {
                        changeReloadState(true);
                        ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
                    }

                    @Override
                    protected Result<String, UserSearchIndex> parseResponse(String rawJsonData, boolean isFailure)
                            throws
                            Throwable {

                        Result<String, UserSearchIndex> result = GsonUtil.getGson().fromJson(rawJsonData, new
                                TypeToken<Result<String, UserSearchIndex>>
                                        () {
                        }.getType());
                        return result;
                    }
                });
    }

    // 积分不够时返回-1
    void saveSearch() {
        // Records the search on the server; only a successful reply goes on to doBoxSearch, and
        // any other outcome re-enables reload.
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveSearchBox.do",
                params,
                new BaseJsonHttpResponseHandler<Result<String, UserSearchIndex>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<String, UserSearchIndex> res) {
                        if (res.success) {
                            doBoxSearch();
                        } else {
                            // On a failure other than "-1" a general error is shown. Reload is
                            // enabled again in both cases.
                            changeReloadState(true);
                            if ("-1".equals(res.getMessage())) {
                                ToastUtil.showCenterToast(getActivity(), "对不起，您的积分不足");
                            } else {
                                ToastUtil.showCenterToast(getActivity(), "错误的请求内容");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          Result<String, UserSearchIndex> errorResponse) {
                        changeReloadState(true);
                        ToastUtil.showCenterToast(getActivity(), "网络错误，请稍后再试");
                    }

                    @Override
                    protected Result<String, UserSearchIndex> parseResponse(String rawJsonData, boolean isFailure)
                            throws
                            Throwable {

                        Result<String, UserSearchIndex> result = GsonUtil.getGson().fromJson(rawJsonData, new
                                TypeToken<Result<String, UserSearchIndex>>
                                        () {
                        }.getType());


                        return result;
                    }
                });
    }

    /**
     * Loads the single SearchParam row for the current user code into the field; the result is
     * null if there is none.
     */
    public SearchParam getSearchParam() {
        param = new Select().from(SearchParam.class).where("userCode=?", MyApplication.userCode).executeSingle();
        return param;
    }

    /**
     * index 0 targets the sex group and 1 the range group; states 0, 1 and 2 check the matching
     * button, and any other state or index changes nothing.
     */
    public void changeRadioStatus(int state, int index) {
        if (index == 0) {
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
        } else if (index == 1) {
            switch (state) {
                case 0:
                    near.setChecked(true);
                    break;
                case 1:
                    same_city.setChecked(true);
                    break;
                case 2:
                    no_filter_round.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRadarFragmentInteractionListener) activity;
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

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        viewRadar.clearAnimation();
    }



    /**
     * Host callback for a tapped real box: the type string and the box code.
     */
    public interface OnRadarFragmentInteractionListener {
        public void onRadarFragmentInteraction(String type , String boxInfo);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.sex) {
            if (male.getId() == checkedId) {
                sexChoose = 0;
            } else if (female.getId() == checkedId) {
                sexChoose = 1;
            } else {
                sexChoose = 2;
            }
            param.sex = sexChoose;
        } else if (group.getId() == R.id.round) {
            if (near.getId() == checkedId) {
                addressChoose = 0;
            } else if (same_city.getId() == checkedId) {
                addressChoose = 1;
            } else {
                addressChoose = 2;
            }
            param.address = addressChoose;
        }
        param.save();
    }
    
    /**
     * 在resume和pause时mapView调用相应的方法
     * 
     */
	  @Override
    public void onResume() {
        super.onResume();
        
        // The map view needs the fragment's lifecycle forwarded to it, so onResume and onPause
        // pass the call straight on.
        mapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        
        mapView.onPause();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null)
            mLocClient.stop();
        mapView.onDestroy();

        pDialog.dismiss();
        dialog.dismiss();
    }
    /**
     * Starts a GPS-enabled location client with a 1000 ms scan span, so fixes keep arriving about
     * once a second; each fix goes to myListener.
     */
    void intLocationMap(){

		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	
	      
    }
    /**
     * Each fix overwrites latitude and longitude, which doGetSimpleBox reads later, and re-centres
     * the map; a null fix only shows a toast and leaves the old values.
     */
    private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {

				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
				return;
			}
			 latitude = location.getLatitude();
			 longitude = location.getLongitude();
			

			LatLng ll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);
			baiduMap.animateMapStatus(u);
			
		}
	}
	
}
