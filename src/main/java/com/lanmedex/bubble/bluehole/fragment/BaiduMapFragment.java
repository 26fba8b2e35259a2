/*
 * Shows a Baidu map centred on a latitude and longitude read from shared preferences, marks that
 * spot, and prints the coordinates of the map centre live as the user pans. onCreate initialises
 * the map SDK, then onCreateView inflates the layout and calls drawMap, which calls drawAddress to
 * fetch the map and place the marker before attaching listeners. The map-status listener feeds
 * every centre change into onLocationChanged, whose two text views are later read by the two
 * buttons. The host activity must implement the nested listener interface, and the address button
 * hands the current coordinates to it.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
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
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;

public class BaiduMapFragment extends Fragment implements Animation.AnimationListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String mParam1;
    String mParam2;
    MapView mapView = null;//mapview 控件
    Button indexAddress;//查看地址按钮
    BaiduMap baiduMap;//百度地图
    /**
     * Last map centre reported by the status-change listener; overwritten on every pan or zoom
     * step.
     */
    LatLng latLng;
    ImageView zhunxin;//对准位置按钮，图片
    View view;
    OverlayOptions option;//mapview 参数
    MapStatusUpdate mapStatusUpdate;// 地图管理参数
    TextView jingdu;// 当前坐标经度位置
    TextView weidu;// 当前坐标纬度位置
    TextView indexweidu,indexjingdu;//当前坐标 经纬度 标志
    /**
     * Loaded once, when the fragment instance is constructed, and reused as the icon of every
     * marker drawAddress adds.
     */
    BitmapDescriptor bitmap = BitmapDescriptorFactory// 图标
            .fromResource(R.drawable.weizhi);
    Marker marker;//绑定 mapview 与 bitmap
    private OnFragmentBaiduMapInteractionListener mListener;

    public BaiduMapFragment() {

        // Required empty public constructor
    }

    /**
     * 百度地图
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaiduMapFragment.
     */
    public static BaiduMapFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments bundle rather than in fields, so the framework can
        // restore them when it recreates the fragment through the empty constructor.
        BaiduMapFragment fragment = new BaiduMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView inflates the layout holding the MapView, which the Baidu
        // SDK requires; onCreate always precedes onCreateView, so the order holds.
        SDKInitializer.initialize(getActivity().getApplicationContext());//百度地图API 初始化
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mapView != null) {
            // When the view is rebuilt, for example on return from the back stack, the MapView
            // from the previous inflation is destroyed before the field is pointed at the new one.
            mapView.onDestroy();
        }
        view = inflater.inflate(R.layout.fragment_baidu_map, container, false);
        mapView = (MapView) view.findViewById(R.id.bmapView);
        jingdu = (TextView) view.findViewById(R.id.jingdu);
        weidu = (TextView) view.findViewById(R.id.weidu);
        zhunxin = (ImageView) view.findViewById(R.id.zhunxin);
        indexjingdu = (TextView) view.findViewById(R.id.indexjingdu);
        indexweidu = (TextView) view.findViewById(R.id.indexweidu);
        indexAddress = (Button) view.findViewById(R.id.indexAddress);

        //对准位置按钮 监听处理
        zhunxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads as latitude then longitude, because onLocationChanged writes latitude into
                // jingdu and longitude into weidu.
                Toast.makeText(getActivity(), jingdu.getText() + "," + weidu.getText(), Toast.LENGTH_SHORT).show();
            }
        });
        //进去查看我的位置
        indexAddress.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // mListener is null after onDetach, so a click then is dropped. The message puts
                // weidu first, so it is longitude first: a centre at latitude 30.5, longitude
                // 114.3 sends type "3" with "114.3,30.5".
                if (mListener != null) {
                    mListener.onFragmentBaiduMapInteraction("3", weidu.getText() + "," + jingdu.getText());
                }

            }
        });
        // Runs after every view is looked up, because drawAddress needs mapView and the map
        // listener it installs writes to the text views.
        drawMap();
        return view;
    }

    /**
     * 绘制地图函数
     */
    public void drawMap(){
        // Must come first, since drawAddress is where baiduMap is assigned and every following
        // line uses it.
        drawAddress();
            // Sets zoom level 14 at once, while the move to the stored position started in
            // drawAddress is animated.
            baiduMap.setMapStatus(MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder().zoom(14).build()));
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    Toast.makeText(getActivity(), "当前位置", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                @Override
                public void onMapStatusChangeStart(MapStatus arg0) {
                }

                @Override
                public void onMapStatusChange(MapStatus arg0) {
                    // Fires repeatedly during a drag or zoom, so the text views track the centre
                    // continuously rather than only when the gesture ends.
                    latLng = arg0.target;
                    onLocationChanged(latLng);
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus arg0) {
                    LatLng target = arg0.target;

                }
            });

    }

    /**
     * 初始化用户经纬度的数据，添加到坐标系上
     */
    public void drawAddress(){
        // Both stored values must be strings that parse as doubles; otherwise Double.valueOf
        // throws NumberFormatException and the view is never built.
        Double lat= Double.valueOf(PreferencesUtils.getSharePreStr(getActivity(), "latitude"));
        Double longitude = Double.valueOf(PreferencesUtils.getSharePreStr(getActivity(), "longitude"));

        LatLng latLng1 = new LatLng(lat, longitude);//初始化用户经纬度，放入bitmap
        baiduMap = mapView.getMap();
        option = new MarkerOptions().position(latLng1).icon(bitmap);//设置圆点图标
        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng1);
        baiduMap.animateMapStatus(mapStatusUpdate);//移动到该位置
        // addOverlay returns the general Overlay type; the cast holds because the options passed
        // are MarkerOptions.
        marker = (Marker) (baiduMap.addOverlay(option));//添加到百度地图上
        marker.setTitle("我的位置");

    }
    public void onLocationChanged(LatLng location) {
        if (location != null) {
            indexjingdu.setVisibility(View.VISIBLE);
            indexweidu.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the double into its text form, e.g. 30.5 becomes "30.5".
            jingdu.setText("" + location.latitude);
            weidu.setText("" + location.longitude);
        } else {
            // Reached only when a status change carries no target.
            Toast.makeText(getActivity(), "location:" + "null", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with ClassCastException when the host activity does not implement the
            // listener interface, so mListener never holds any other type.
            mListener = (OnFragmentBaiduMapInteractionListener) activity;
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
    public void onDestroy() {
        super.onDestroy();

        // Relies on onCreateView having run, because baiduMap and mapView are only set there;
        // overlays are removed before the MapView itself is destroyed.
        baiduMap.clear();
        mapView.onDestroy();

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentBaiduMapInteractionListener {
        /**
         * type is "3" for the address button, the only call made from this fragment; message is
         * the current coordinates as "longitude,latitude" text.
         */
        void onFragmentBaiduMapInteraction(String type, String message);
    }
}
