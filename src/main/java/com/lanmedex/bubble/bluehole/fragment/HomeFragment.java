/*
 * Runs the home screen: boxes and hot-air balloons appear in a sky/yard scene, the user taps one
 * to open it, and a panel shows its content, owner or challenge. The first location fix asks the
 * server for nearby boxes, which showNearInfo plays in one by one; giveBox and showNewBoxMsg add
 * boxes pushed in at run time. Box views come from the shuffled pool boxViewArray and are tracked
 * in usingMap, while balloons are tracked by the parallel lists views and codes and moved by
 * FireBallon timers. Opening a box (loadBox, then initBox) lowers boxNum, and reaching zero starts
 * a 60-second countdown, driven by mHandler, that reloads nearby boxes when it ends. The check-in
 * and daily-task dialogs fill their adapters from separate server calls.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.box.FootballActivity_;
import com.lanmedex.bubble.bluehole.activity.box.RankingIndexActivity_;
import com.lanmedex.bubble.bluehole.activity.box.SearchBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.question.QuestionActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.adapter.EveryDayAdapter;
import com.lanmedex.bubble.bluehole.adapter.QianDaoAdapter;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxInfoVO;
import com.lanmedex.bubble.bluehole.entity.QianDaoVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.ResultUserRenwuVO;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserScore;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.RandomNumber;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.jivesoftware.smack.util.StringUtils;

@EFragment
public class HomeFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Shared by every instance; it parses the nearby-box, box-load, user-state, check-in and task
	 * responses.
	 */
	public static Gson gson = new Gson();
	/**
	 * Static and set in newInstance, so the last call wins for all instances; sendMinaMessage
	 * calls go through it, so newInstance must run before any box is opened or a message is sent.
	 */
	private static MainActivity mainActivity;
	/**
	 * Created only in newInstance; initSelectBox, loadBox and updateUserState use it, so a
	 * fragment built any other way has no client for those calls.
	 */
	private static AsyncHttpClient client;

	String mParam1;
	String mParam2;
	AnimationDrawable aniDrawGrass;
	FireBallon fireBallon;
	AnimationDrawable aniDrawSun;
	AnimationDrawable anSmile;

	/**
	 * The box the user last tapped and its code; the drop, close, reply and PK handlers act on
	 * this pair, and freeBoxSlot looks the view up by curretnBoxCode.
	 */
	ImageView curretnBox;
	String curretnBoxCode, talk_HeadImage, talk_NickName;
	/**
	 * Set by initBox from the message of a type "05" or "06" box and read by the number-PK and
	 * football-PK handlers.
	 */
	String pkCode, pkScore;
	Result<BoxContent, Box> que;


	@ViewById ImageView sky,num_pk_background, box_1,box_2,box_3,box_4,box_5,message_image,
			box_2_1,box_2_2,box_2_3,box_2_4,box_2_5,box_2_6,box_2_7,box_2_8,
			box_3_1,box_3_2,box_3_3,box_3_4,box_3_5,box_3_6,box_3_7,box_3_8,box_3_9,
			box_4_1,box_4_2,box_4_3,box_4_4,box_4_5,
			box_5_1,box_5_2,box_5_3,box_5_4,box_5_5,
			box_5_6,box_5_7,box_6_1,
			box_6_2,box_6_3,box_6_4,box_6_5,box_6_6,
			box_6_7,box_6_8,sun,start, sun_smile, football_pk_background;
	@ViewById CardView show_box_content;
	@ViewById FrameLayout show_img_view, show_number_box_content, show_football_box_content;
	@ViewById TextView show_message_view, box_typeName, box_user_name, city_name, more_img_text, box_hasNum,
			user_age, show_football_score, box_timer, number_pk_point;
	@ViewById ImageView user_sex;
	@ViewById RelativeLayout sky_layout,reply_box_btn, drop_box_btn, home_box_drap_layout;
	@ViewById LinearLayout optionList, layout_box_hasNum, layout_box_timer, user_sex_layout;
	@ViewById EditText message_view;
	@ViewById Button option1, option2, option3;
	@ViewById ScrollView message_show_layout;
	@ViewById ImageView home_drop_grass, home_drop_sun;
	@ViewById CircleImageView dianqiu_headImage, number_pk_heard, shop_logo_image;

	/**
	 * Pool of free yard slots: initImage fills it with 42 views and shuffles it, animationBoxNew
	 * takes the head, and freeBoxSlot appends a slot when its box leaves.
	 */
	List<ImageView> boxViewArray = new ArrayList<>();
	ArrayList<Photo> photoList = new ArrayList<>();
	/**
	 * Gate for loadBox: cleared when a load starts and set again by changeIsOpen two seconds
	 * later, so taps inside that window are dropped.
	 */
	boolean isopen = true;
	Photo photo;

	private OnFragmentInteractionListener mListener;

	public HomeFragment() {
		// Required empty public constructor
	}

	/**
	 * Parallel lists: entry i of views is the balloon whose box code is entry i of codes, because
	 * every balloon method adds to both together; the touch listener relies on this pairing.
	 */
	private List<View> views = new ArrayList<>();
	private List<String> codes = new ArrayList<>();
	/**
	 * Count of unopened boxes and balloons on screen, shown in box_hasNum; giveBox accepts a new
	 * box only while it is below 6.
	 */
	Integer boxNum = 0;
	/**
	 * Countdown value in seconds; the timer task sends it and then decrements it, and mHandler
	 * puts it back to 60 when the countdown ends.
	 */
	Integer timer = 60;
	UserBase base;

	/**
	 * Both are non-null only while the countdown runs; giveBox refuses boxes and initBox will not
	 * start a second countdown during that time.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	int type;
	/**
	 * Receives one message per countdown tick with the remaining seconds in arg1; it runs on the
	 * thread that created the fragment, so the views can be changed here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The task sends 60, 59, ..., 0 and then -1, so -1 is the first value below zero:
			// about 61 seconds after the start, the timer stops, the fields reset, and nearby
			// boxes are requested again.
			if(msg.arg1 < 0){
				mTimer.cancel();
				timer = 60;
				layout_box_timer.setVisibility(View.GONE);
				initSelectBox();
				anSmile.stop();
				anSmile = null;
				mTimer = null;
				mTimerTask = null;
				sun_smile.setVisibility(View.INVISIBLE);
			}else{
				box_timer.setText(msg.arg1+"");
				// 59 is the second tick (the first one, 60, fires at once), so the smiling sun
				// appears about one second into the countdown and stays until it ends.
				if(msg.arg1 == 59){
					sun_smile.setVisibility(View.VISIBLE);
					anSmile = (AnimationDrawable) sun_smile.getBackground();
	        anSmile.start();
				}
			}
			return false;
		}
	});
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment HomeFragment.
	 */
	public static HomeFragment newInstance(String param1, String param2, MainActivity amainActivity) {
		// The instance is a HomeFragment_, the subclass through which the @ViewById, @Click and
		// @UiThread annotations take effect; the activity and HTTP client go into static fields
		// rather than the argument bundle.
		HomeFragment fragment = new HomeFragment_();
		mainActivity = amainActivity;
		client = new AsyncHttpClient();
		// Timeout of 30000 ms, which is 30 seconds.
		client.setTimeout(30000);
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
	}

	int sky_x,sky_y;
	/**
	 * Starts location updates first, so the first fix can trigger the nearby-box request; it also
	 * sets up the progress dialog shared by loadBox and updateUserState and starts the grass and
	 * sun frame animations.
	 */
	@AfterViews void initData() {
		intLoactionMap();
		location = new int[2];
		// sky_y is the top edge of the sky layout on screen; FireBallon uses it as the upper limit
		// for a balloon's vertical drift.
		sky_layout.getLocationOnScreen(location);
		sky_x = location[0];
		sky_y = location[1];
		pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("读取中...");
		pDialog.setCancelable(false);
		aniDrawGrass = (AnimationDrawable) home_drop_grass.getBackground();
		aniDrawGrass.start();
		aniDrawSun = (AnimationDrawable) home_drop_sun.getBackground();
		aniDrawSun.start();
		showMsgBordFirst();
	}

	/**
	 * Puts the three large background bitmaps in place and registers all 42 yard slots in
	 * boxViewArray.
	 */
	@AfterViews void initImage(){
		sky.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.bigbg));
		num_pk_background.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.card_cq_bg));
		football_pk_background.setImageBitmap(Util.getBitmapFromResource(getActivity(), R.mipmap.football_box_img));
		boxViewArray.add(box_1);
		boxViewArray.add(box_2);
		boxViewArray.add(box_3);
		boxViewArray.add(box_4);
		boxViewArray.add(box_5);
		boxViewArray.add(box_2_1);
		boxViewArray.add(box_2_2);
		boxViewArray.add(box_2_3);
		boxViewArray.add(box_2_4);
		boxViewArray.add(box_2_5);
		boxViewArray.add(box_2_6);
		boxViewArray.add(box_2_7);
		boxViewArray.add(box_2_8);
		boxViewArray.add(box_3_1);
		boxViewArray.add(box_3_2);
		boxViewArray.add(box_3_3);
		boxViewArray.add(box_3_4);
		boxViewArray.add(box_3_5);
		boxViewArray.add(box_3_6);
		boxViewArray.add(box_3_7);
		boxViewArray.add(box_3_8);
		boxViewArray.add(box_3_9);
		boxViewArray.add(box_4_1);
		boxViewArray.add(box_4_2);
		boxViewArray.add(box_4_3);
		boxViewArray.add(box_4_4);
		boxViewArray.add(box_4_5);
		boxViewArray.add(box_5_1);
		boxViewArray.add(box_5_2);
		boxViewArray.add(box_5_3);
		boxViewArray.add(box_5_4);
		boxViewArray.add(box_5_5);
		boxViewArray.add(box_5_6);
		boxViewArray.add(box_5_7);
		boxViewArray.add(box_6_1);
		boxViewArray.add(box_6_2);
		boxViewArray.add(box_6_3);
		boxViewArray.add(box_6_4);
		boxViewArray.add(box_6_5);
		boxViewArray.add(box_6_6);
		boxViewArray.add(box_6_7);
		boxViewArray.add(box_6_8);

		// The shuffle gives each session a random order, so animationBoxNew, which always takes
		// the head of the list, drops boxes in varying positions.
		Collections.shuffle(boxViewArray);
	}


	int[] location;
	LocationClient mLocClient;
	/**
	 * Requests a GPS-enabled fix every 1000 ms in bd09ll coordinates; every fix updates latitude
	 * and longitude, which later go out with messages and box requests.
	 */
	void intLoactionMap(){
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Both fields start at 0.0, so only the first fix sees them both zero and triggers
				// initSelectBox; later fixes only refresh the coordinates.
				boolean isFirstLoc = latitude == 0 && longitude == 0;
				latitude = bdLocation.getLatitude();
				longitude = bdLocation.getLongitude();
				if (isFirstLoc) {
					initSelectBox();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	double latitude, longitude;
	/**
	 * Posts the user code and current position; the response list is handed to showNearInfo, and a
	 * null list sets the count to zero and shows the placeholder text.
	 */
	void initSelectBox(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userCode", MyApplication.userCode);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		RequestParams params = TokenUtil.getRequestParams(map);
		client.post("http://203.0.113.10/box/boxdata/firstLoadBox.do",params,new BaseJsonHttpResponseHandler<Result<BoxInfoVO,String>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxInfoVO, String> response) {
				if(response.getList() != null){
					showNearInfo(response.getList());
				}else{
					boxNum = 0;
					box_hasNum.setText("暂无");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxInfoVO, String> errorResponse) {
				Toast.makeText(getActivity(), "加载箱子失败",Toast.LENGTH_SHORT).show();
			}
			@Override
			protected Result<BoxInfoVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return gson.fromJson(rawJsonData, new TypeToken<Result<BoxInfoVO, String>>(){}.getType());
			}
		});
	}

	@UiThread(delay = 2000)
	void showNearInfo(List<BoxInfoVO> list){
		if(list != null && !list.isEmpty()){
			BoxInfoVO ls = list.remove(0);
			try {
				HimiObject obj = new HimiObject(MyApplication.userCode,
						MyApplication.userName);
				obj.setBoxCode(ls.getBoxCode());
				// Type code "01" drops a box and "02" and "03" launch the two balloon kinds; "05"
				// and "06" take a box or a balloon at random, and any other code shows nothing but
				// still moves the list on.
				if (ls.getTypeCode().equals("01")) {
					animationBoxNew(obj);
				} else if (ls.getTypeCode().equals("02")) {
					animation2(obj);
				} else if (ls.getTypeCode().equals("03")) {
					animation3(obj);
				} else if (ls.getTypeCode().equals("05")) {
					// Util.getRandomInt returning 1 picks the box; any other result picks the
					// balloon.
					int random = Util.getRandomInt(1, 2);
					if (random == 1) {
						animationBoxNew(obj);
					} else {
						animation2(obj);
					}
				} else if (ls.getTypeCode().equals("06")) {
					int random = Util.getRandomInt(1, 2);
					if (random == 1) {
						animationBoxNew(obj);
					} else {
						animation2(obj);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!list.isEmpty()){
				showNearInfo(list);
			}
		}
	}

	/**
	 * Adds a box pushed in at run time, with the same type mapping as showNearInfo, but only while
	 * fewer than six are held and no countdown is running; otherwise it only logs.
	 */
	public void giveBox(HimiObject obj){
		if(boxNum < 6 && mTimerTask==null && mTimer==null){
			try {
				if(obj.getBoxType().equals("01")){
					animationBoxNew(obj);
				}else if (obj.getBoxType().equals("02")){
					animation2(obj);
				}else if(obj.getBoxType().equals("03")){
					animation3(obj);
				}else if(obj.getBoxType().equals("05")){
					int random = Util.getRandomInt(1, 2);
					if (random == 1) {
						animationBoxNew(obj);
					} else {
						animation2(obj);
					}
				}else if(obj.getBoxType().equals("06")){
					int random = Util.getRandomInt(1, 2);
					if (random == 1) {
						animationBoxNew(obj);
					} else {
						animation2(obj);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.e("持有数量已达到最大限制","--");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_home, container, false);
		// Balloons move by view animation, so their listeners do not follow them on screen; taps
		// are instead forwarded from the activity and tested here against each balloon's current
		// animated position.
		MainActivity.MyTouchListener myTouchListener = new MainActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:// 点击
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
						float x = event.getX();
						float y = event.getY();
						Display display = getActivity().getWindowManager().getDefaultDisplay();
						// The screen size as a string such as "1080x1920" selects the vertical
						// offset used inside containPoint.
						int nWidth = display.getWidth(); // 宽度是像素
						int nHeight = display.getHeight(); // 高度是像素
						String fbl = String.valueOf(nWidth) + "x"+ String.valueOf(nHeight);
						if (!views.isEmpty()) {
							int i = 0;
							// i tracks the index into codes; when balloons overlap, each one hit
							// calls loadBox, but the isopen gate lets only the first call through,
							// while the current box ends up as the last one hit.
							for (View ls : views) {
								if (containPoint(ls, x, y, fbl) == true) {
									Log.d("Fragment中，注册seker", "Hit suceess.");
									loadBox(codes.get(i));
									curretnBox = (ImageView) ls;
									curretnBoxCode = codes.get(i);
								}
								i++;
							}
						}
						break;
					default:
						break;
				}
			}
		};
		((MainActivity) getActivity()).registerMyTouchListener(myTouchListener);
		return view;
	}
	/**
	 * Returns true only when the view has an animation attached; the touch point is mapped back
	 * through the inverse of the animation's current matrix and then tested against the view's hit
	 * rectangle.
	 */
	private boolean containPoint(View view, float x, float y, String fbl) {
		boolean result = false;
		Log.d("seker", "x:" + x + ";y=" + y);
		Transformation trans = new Transformation();
		Animation anim = view.getAnimation();
		if (anim == null) {
			result = false;
		} else {
			// Reads the transformation at the view's current drawing time, so the test uses where
			// the balloon is drawn now, not its layout position.
			anim.getTransformation(view.getDrawingTime(), trans);
			Matrix matrix = trans.getMatrix();

			int dx = view.getLeft();
			int dy = view.getTop();
			Log.d("seker", "dx:" + dx + ";dy=" + dy);

			// The offset stays 50 for any resolution not listed; for example, 1080x1920 gives 80.
			int i = 50;
			if(fbl.equals("720x1280")){
        i = 50;
      }else if(fbl.equals("800x1280")){
        i= 50;
      }else if(fbl.equals("1080x1920")){
        i = 80;
      }else if(fbl.equals("1440x2560")){
        i = 100;
      }

			// Example with 1080x1920, a touch at (500, 900), left 0, top 0 and a pure translation
			// of (200, 150): the shift gives (500, 820), the inverse matrix gives (300, 670), and
			// removing the offset again gives (300, 590) to test against the rectangle.
			x = x - dx;
			y = y - dy - i;
			Log.d("seker", "x-:" + x + ";y-:" + y);
			Matrix mat = new Matrix();
			// A matrix that cannot be inverted skips the mapping, and the shifted point is tested
			// as it is.
			if (matrix.invert(mat)) {
				float[] pointsSrc = { x, y };
				float[] pointsEnd = { 0f, 0f };
				mat.mapPoints(pointsEnd, pointsSrc);
				x = pointsEnd[0] + dx;
				y = pointsEnd[1] + dy - i;
			}

			Rect rect = new Rect();

			view.getHitRect(rect);
			result = rect.contains((int) x, (int) y);
		}

		return result;
	}

	@UiThread(delay = 2000)
	void showMsgBordFirst(){
	}

	@UiThread(delay = 1000)
	void showMsgBord(){
	}

	@UiThread(delay = 1000)
	void hideMsgBord(){
	}

	void onClickSun(){
		RankingIndexActivity_.intent(this).start();
	}

	@Click(R.id.start)
	void onClickStart(){
		// Opening the search screen needs a logged-in account; without one, a toast appears and
		// the login screen opens.
		if(MyApplication.getUser_2().getAccount() != null){
			SearchBoxActivity_.intent(this).start();
		}else{
			ToastUtil.showCenterToast(getActivity(),"您还没有登录哦");
			LoginActivity_.intent(getActivity()).start();
		}
	}

	@Click(R.id.add_signbox)
	void onClickSearchBox(){
		if (mListener != null) {
			mListener.onFragmentInteraction(MainActivity.DoingType.SearchBox);
		}
	}


	public void onClickAddBox(){
		if (mListener != null) {
			mListener.onFragmentInteraction(MainActivity.DoingType.AddBox);
		}
	}

	@Click(R.id.user_hard_icon)
	void onClickShowUserDetail(){
		// base is the owner of the last box opened through the standard panel; until one is
		// opened, a toast asks the user to complete the profile.
		if(base!=null){
			if(MyApplication.getUser_2().getAccount() != null){
				Intent intent = OtherPropleActivity_.intent(getActivity()).get();
				intent.putExtra("userCode",base.getUserCode());
				getActivity().startActivity(intent);
			}else{
				LoginActivity_.intent(this).start();
			}
		}else{
			ToastUtil.showCenterToast(getActivity(),"请检查用户资料是否已完善!");
		}
	}

	@Click(R.id.im_send_me)
	void onClickSendMsg(){
		message_show_layout.setVisibility(View.VISIBLE);
	}

	@Click(R.id.btn_send)
	void onClickSend(){
		// The text is sent as it is, even when empty, to the "nearby" recipient along with the
		// current coordinates.
		String message = message_view.getText().toString();
			HimiObject obj = new HimiObject(MyApplication.userCode, MyApplication.userName);
			obj.setMsg(message);
			obj.setMsgType(HimiObject.MsgType.SendMsg);
			UserInfo info = new UserInfo();
			info.setUserCode(MyApplication.userCode);
			info.setNickName(MyApplication.getUserBase().getNickName());
			info.setHeadImg(MyApplication.getUserBase().getHeadImg());
			info.setSex(MyApplication.getUserBase().getSex());
			info.setToUserCode("nearby");
			obj.setUserInfo(info);
			obj.setLatitude(latitude);
			obj.setLongitude(longitude);
			mainActivity.sendMinaMessage(obj);
			message_view.setText("");
			message_show_layout.setVisibility(View.GONE);
			// Hides the soft keyboard using the decor view's window token; this is skipped when
			// the window has no decor view yet.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
	}

	View view;

	/** The current box leaves the yard; its view is free for the next box (a balloon holds none). */
	private void freeBoxSlot() {
		// A stale or balloon code finds no entry, so nothing is returned to the pool; a freed slot
		// goes to the end, so it is reused only after every free slot before it.
		ImageView freed = usingMap.remove(curretnBoxCode);
		if (freed != null) boxViewArray.add(freed);
	}

	@Click(R.id.drop_box_btn)
	void onDropBoxClick() {
		show_box_content.setVisibility(View.GONE);
		if (curretnBox != null) {
			YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
			freeBoxSlot();
		}
	}

	@Click(R.id.drop_number_box_btn)
	void onDropNumberBoxClick() {
		show_number_box_content.setVisibility(View.GONE);
		if (curretnBox != null) {
			YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
			freeBoxSlot();

		}
	}


	@Click(R.id.close_number_box)
	void onCloseNumberBoxClick() {
		show_number_box_content.setVisibility(View.GONE);
		if (curretnBox != null) {
			YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
			freeBoxSlot();
		}
	}

	@Click(R.id.go_to_number_pk)
	void onGoToNumberPkClick() {
		if(MyApplication.getUser_2().getAccount() != null){
			show_number_box_content.setVisibility(View.GONE);
			// The listener receives the box code, challenge code and stake; when either code is
			// missing, the panel closes but the box stays.
			if (pkCode != null && curretnBoxCode != null) {
				mListener.onFragmentInteraction(MainActivity.DoingType.GoNumberPK, curretnBoxCode,pkCode,pkScore);
				YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
				freeBoxSlot();
			}
		}else{
			ToastUtil.showCenterToast(getActivity(),"您还没有登录哦");
			LoginActivity_.intent(getActivity()).start();
		}
	}




	@Click(R.id.imgClick)
	void imgClick() {

	}

	@Click(R.id.sun_smile)
	void onClickSmile(){
		if(MyApplication.getUser_2().getAccount() != null){
			Intent intent = QuestionActivity_.intent(this).get();
			startActivity(intent);
		}else{
			LoginActivity_.intent(this).start();
		}
	}

	/**
	 * The user name passed in becomes the chat target, and the address is copied from whatever
	 * city_name shows at the moment.
	 */
	private void toTalk(String userName,BoxContent content,UserBase base){
		Intent intent = UserChatActivity_.intent(getActivity()).get();
		intent.putExtra("userName",userName);
		intent.putExtra("content", content);
		intent.putExtra("nickName", talk_NickName);
		intent.putExtra("headImage", talk_HeadImage);
		intent.putExtra("address",city_name.getText());
		intent.putExtra("age",base.getAge());
		intent.putExtra("sex",base.getSex());
		startActivity(intent);
	}

	//签到列表
	QianDaoAdapter qdAdapter;
	int qiandaoDays;
	Integer age;
	private Button button;
	private TextView tongji;

	public void QianDaoDialog() {
		qdAdapter = new QianDaoAdapter((MainActivity) getActivity());
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would otherwise overwrite the custom one.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_qiandao_dialog);
		// The button and counter are kept in fields so that the searchQD and saveQianDao callbacks
		// can update them after the dialog is built.
		button = (Button) window.findViewById(R.id.qiandao_today);
		tongji = (TextView) window.findViewById(R.id.tongji);
		ImageView close = (ImageView) window.findViewById(R.id.close_qiandao);
		GridView mygridView = (GridView) window.findViewById(R.id.mygridView);
		mygridView.setAdapter(qdAdapter);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		searchQD();
	}


	//每日任务
	EveryDayAdapter renwuAdapter;

	/**
	 * Builds the task dialog with a fresh adapter; searchRenwu fills it and hides the loading text
	 * once the data arrives.
	 */
	public void RenwuDialog() {
		renwuAdapter = new EveryDayAdapter((MainActivity) getActivity());
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_renwu_dialog);
		final ListView mylistview = (ListView) window.findViewById(R.id.renwu_listview);
		mylistview.setDivider(null);
		ImageView close = (ImageView) window.findViewById(R.id.close_renwu);
		final TextView loading = (TextView) window.findViewById(R.id.wait_for);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mylistview.setAdapter(renwuAdapter);
		searchRenwu(loading);

	}

	@UiThread
	public void showWelcomeMsg(HimiObject obj){
	}

	@UiThread
	public void showMessage(HimiObject obj){
	}

	/**
	 * Like giveBox, but it has no count or countdown limit, also maps type "04" to a box, and
	 * compares with constant-first equals, so a null type shows nothing instead of throwing.
	 */
	public void showNewBoxMsg(HimiObject obj){
		if(obj != null){
			if("01".equals(obj.getBoxType())){
				animationBoxNew(obj);
			}else if("02".equals(obj.getBoxType())){
				animation2(obj);
			}else if("03".equals(obj.getBoxType())){
				animation3(obj);
			}else if("04".equals(obj.getBoxType())){
				animationBoxNew(obj);
			}else if("05".equals(obj.getBoxType())){
				int random = Util.getRandomInt(1, 2);
				if (random == 1) {
					animationBoxNew(obj);
				} else {
					animation2(obj);
				}
			}else if("06".equals(obj.getBoxType())){
				int random = Util.getRandomInt(1, 2);
				if (random == 1) {
					animationBoxNew(obj);
				} else {
					animation2(obj);
				}
			}
		}
	}

	/**
	 * Box code to the yard slot showing that box; only animationBoxNew adds entries, so balloons
	 * never appear here.
	 */
	Map<String,ImageView> usingMap = new HashMap<String,ImageView>();
	private void animationBoxNew(HimiObject obj){
		// With no free slot the box is silently not shown and boxNum is not raised.
		if(boxViewArray.size() > 0 ){
			final ImageView _image = boxViewArray.remove(0);
			_image.setImageBitmap(Util.getBitmapFromResource(getActivity(),R.mipmap.box_40004));
			final ImageView final_image = _image;
			usingMap.put(obj.getBoxCode(),_image);
			// Yard boxes are not animated while resting, so a normal click listener works for
			// them, unlike balloons; it loads the box captured when it was dropped.
			_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadBox(obj.getBoxCode());
					curretnBox = final_image;
					curretnBoxCode = obj.getBoxCode();
				}
			});
			YoYo.with(Techniques.DropOut).duration(2000).playOn(_image);
			boxNum++;
			box_hasNum.setText(boxNum + "");
		}
	}

	@Click(R.id.drop_football_box_btn)
	void onDropFootballBoxClick(){
		show_football_box_content.setVisibility(View.GONE);
		if (curretnBox != null) {
			YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
			freeBoxSlot();
		}
	}

	@Click(R.id.go_to_football_pk)
	void onGoToFootballPkClick(){
		if(MyApplication.getUser_2().getAccount() != null){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("userCode",MyApplication.userCode);
			map.put("pkCode",pkCode);
			map.put("useScore",pkScore);
			map.put("boxCode",curretnBoxCode);
			RequestParams re = TokenUtil.getRequestParams(map);
			AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/checkFootballRule.do",re,new BaseJsonHttpResponseHandler<Result<String,UserScore>>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, UserScore> res) {
					if (res != null){
						if(res.success) {
							show_football_box_content.setVisibility(View.GONE);
							if (pkCode != null && curretnBoxCode != null) {
								curretnBox.setVisibility(View.GONE);
								Intent intent = FootballActivity_.intent(getActivity()).get();
								intent.putExtra("pk",true);
								intent.putExtra("pkCode",pkCode);
								intent.putExtra("currentBoxCode",curretnBoxCode);
								startActivity(intent);
							}
						}else{
							// Message codes "0" and "1" each select a toast; in both cases the
							// panel closes, but the box slot is not freed.
							if(res.message.equals("0")){
								ToastUtil.showCenterToast(getActivity(),"对不起，您的积分不足，请到充值中心充值，\n箱子已重新抛出！");
							}else if(res.message.equals("1")){
 								ToastUtil.showCenterToast(getActivity(),"对不起，该箱子已经被其它用户打开了");
							}
							show_football_box_content.setVisibility(View.GONE);
						}
					}else{
						ToastUtil.showCenterToast(getActivity(),"出现了问题");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, UserScore> errorResponse) {
					ToastUtil.showCenterToast(getActivity(),"网络错误，请稍后再试");
				}
				@Override
				protected Result<String, UserScore> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return GsonUtil.getGson().fromJson(rawJsonData,
							new TypeToken<Result<String, UserScore>>(){}.getType());
				}
			});
		}else{
			ToastUtil.showCenterToast(getActivity(),"您还没有登录哦");
			LoginActivity_.intent(getActivity()).start();
		}
	}

	/**
	 * Unlike animation2, it uses a fixed -100 left margin and does not count toward boxNum.
	 */
	void animationFireBalloon2(HimiObject obj) {
		codes.add(obj.getBoxCode());
		ImageView _image = new ImageView(getActivity());
		_image.setImageResource(R.mipmap.fire_balloon_1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = -100;
		_image.setLayoutParams(lp);
		sky_layout.addView(_image);
		views.add(_image);
		// Each FireBallon adds itself to fireBallons, and fireBallon keeps only the latest one, so
		// onDestroy can stop every balloon's timer.
		fireBallon = new FireBallon(_image);
		fireBallon.run();
	}

	void animation2(HimiObject obj){
		codes.add(obj.getBoxCode());
		ImageView _image = new ImageView(getActivity());
		_image.setImageResource(R.mipmap.fire_balloon_1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A random left margin between -10 and -300 starts each balloon off the left edge at a
		// different distance.
		lp.leftMargin = -RandomNumber.getRandNumerRange(10, 300);
		_image.setLayoutParams(lp);
		sky_layout.addView(_image);
		views.add(_image);
		fireBallon = new FireBallon(_image);
		fireBallon.run();
		boxNum++;
		box_hasNum.setText(boxNum+"");
	}

	/**
	 * Same as animation2 but with the second balloon image and a fixed -100 margin.
	 */
	void animation3(HimiObject obj){
		codes.add(obj.getBoxCode());
		ImageView _image = new ImageView(getActivity());
		_image.setImageResource(R.mipmap.fire_balloon_2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = -100;
		_image.setLayoutParams(lp);
		sky_layout.addView(_image);
		views.add(_image);
		fireBallon = new FireBallon(_image);
		fireBallon.run();
		boxNum++;
		box_hasNum.setText(boxNum+"");
	}

	@UiThread(delay = 1000)
	void showBoxFloor(ImageView _image){
		YoYo.with(Techniques.DropOut).duration(2000).playOn(_image);
	}

	/**
	 * Announces a newly created box to other clients through the activity's message channel; the
	 * message text comes from the user's sex: 1 gives "0", 0 or any other value gives "1", and
	 * null gives "0".
	 */
	public void callBackshowBoxNow(Box box){
		if(box != null){
			HimiObject obj = new HimiObject(MyApplication.userCode,
					MyApplication.userName);
			obj.setMsgType(HimiObject.MsgType.NewBox);
			Integer sex = MyApplication.getUserBase().getSex();
			if(sex != null){
				obj.setMsg(sex==1?"0":"1");
			}else{
				obj.setMsg("0");
			}
			obj.setLatitude(latitude);
			obj.setLongitude(longitude);
			obj.setBoxCode(box.getBoxCode());
			obj.setBoxType(box.getTypeCode());
			mainActivity.sendMinaMessage(obj);
		}
	}

	/**
	 * Opens a box by code from outside the scene; curretnBox keeps its previous view, and only the
	 * code changes.
	 */
	public void callBackLoadBox(String boxCode){
		if(!StringUtils.isEmpty(boxCode)){
			loadBox(boxCode);
			curretnBoxCode = boxCode;
			Log.e("callBackLoadBox","callBackLoadBox:" + boxCode);
			ToastUtil.showCenterToast(getActivity(),"callBackLoadBox");
		}
	}

	@UiThread(delay = 2000)
	void changeIsOpen(){
		isopen = true;
	}

	private void loadBox(String boxCode){
		// Visibility 0 is View.VISIBLE, so nothing loads while the standard box panel is still
		// showing.
		if(String.valueOf(show_box_content.getVisibility()).equals("0")){

		}else{
			if(isopen == true){
				// The gate is closed before the request and reopened by changeIsOpen after two
				// seconds, whether or not the request has finished by then.
				isopen = false;
				changeIsOpen();
				pDialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("code", boxCode);
				params.put("userCode", MyApplication.getUserBase().getUserCode());
				RequestParams pSet = TokenUtil.getRequestParams(params);
				client.get("http://203.0.113.10/box/boxdata/loadBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
																String rawJsonResponse, Result<BoxContent, Box> obj) {
						pDialog.hide();
						// The whole result is kept in que only when the server reports success;
						// any other reply shows a failure toast.
						if (obj != null && obj.success) {
							initBox(obj);
							que = obj;
						} else {
							Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
																Throwable throwable, String rawJsonData,
																Result<BoxContent, Box> errorResponse) {
						pDialog.hide();
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					protected Result<BoxContent, Box> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
						Result<BoxContent, Box> response = gson.fromJson(rawJsonData,
								new TypeToken<Result<BoxContent, Box>>() {
								}.getType());
						return response;
					}
				});
			}
		}

	}

	/**
	 * Fills the panel for the loaded box by its type code, then lowers boxNum, reports the
	 * opening, and starts the refill countdown when the last box has been opened.
	 */
	@UiThread
	public void initBox(Result<BoxContent,Box> obj){
		show_img_view.setVisibility(View.GONE);
		message_image.setClickable(false);
		message_image.setVisibility(View.GONE);
		final BoxContent content = obj.getBzseObj();
		final Box box = obj.getObj();
		String text = box.getTypeCode();
		// type records the kind of box so the reply button can choose between chat (3) and the
		// discussion screen.
		if(text.equals("01")){
			box_typeName.setText("周边箱");
			type = 1;
		}else if(text.equals("02")){
			box_typeName.setText("热气球");
			type = 2;
		}else if(text.equals("03")){
			box_typeName.setText("聊天球");
			type = 3;
			// For "03", the message holds the chat partner's nickname and head image, separated by
			// a comma.
			String[] message = obj.getMessage().split(",");
			talk_NickName = message[0];
			talk_HeadImage = message[1];
		}else if(text.equals("04")){
			box_typeName.setText("提问箱");
			type = 4;
			// A "04" box replaces the reply and drop buttons with its three answer options.
			drop_box_btn.setVisibility(View.GONE);
			reply_box_btn.setVisibility(View.GONE);
			optionList.setVisibility(View.VISIBLE);
			option1.setText(obj.getBzseObj().getOption1());
			option2.setText(obj.getBzseObj().getOption2());
			option3.setText(obj.getBzseObj().getOption3());
		}else if(text.equals("05")){
			box_typeName.setText("挑战猜数字");
			type = 5;
			// For "05", the fields use a separator character instead of a comma: the PK code, the
			// stake, the head-image path and the challenger name; with fewer than four fields the
			// panel still opens without them.
			String[] message = obj.getMessage().split("卍");
			if(message.length >= 4){
				pkCode = message[0];
				pkScore = message[1];
				number_pk_point.setText(pkScore+"积分");
				ImageManager.imageLoader.displayImage("http://images.example/"+ message[2]+"@150h_150w.jpg",
						number_pk_heard,ImageManager.options);
				MyApplication.setChallengeName(message[3]);
				MyApplication.setChallengeHeadImage(message[2]);
			}
			show_number_box_content.setVisibility(View.VISIBLE);
		}else if(text.equals("06")){
			box_typeName.setText("点球大战");
			type = 6;
			// For "06", the message is split on commas into the same four fields as "05".
			String[] message = obj.getMessage().split(",");
			pkCode = message[0];
			pkScore = message[1];
			ImageManager.imageLoader.displayImage("http://images.example/"+ message[2]+"@150h_150w.jpg",
					dianqiu_headImage,ImageManager.options);
			MyApplication.setChallengeName(message[3]);
			MyApplication.setChallengeHeadImage(message[2]);
			show_football_score.setText(pkScore+"金币");
			show_football_box_content.setVisibility(View.VISIBLE);
		}
		// The braces place the image block and the owner/reply block inside this check, so with
		// null content the standard panel is not filled or shown; the count update after it still
		// runs.
		if(content != null){
			String uri = content.getImages();
			if (uri != null && !"".equals(uri) && !"".equals(uri)) {
			// Images arrive as one comma-separated string; the first is previewed, and the "more"
			// label appears only when there are two or more.
			final String[] images = uri.split(",");
			ImageManager.imageLoader.displayImage("http://images.example/"
							+ images[0], message_image, ImageManager.nohcOptions);
			if (images.length > 1) {
				more_img_text.setVisibility(View.VISIBLE);
			} else {
				more_img_text.setVisibility(View.GONE);
			}
			message_image.setClickable(true);
			message_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The photo list is rebuilt from every image on each click, so the viewer
					// always starts from the first image of this box.
					photoList.clear();
					for (int i = 0; i < images.length; i++) {
						photo = new Photo();
						photo.imgPath = "http://images.example/" + images[i];
						photoList.add(photo);
					}
					Intent intent = new Intent(getActivity(), WebImageActivity.class);
					intent.putExtra("position", 0);
					intent.putParcelableArrayListExtra("photos", photoList);
					intent.putExtra("images","true");
					startActivity(intent);
				}
			});
			show_img_view.setVisibility(View.VISIBLE);
			message_image.setVisibility(View.VISIBLE);
		}
		// The two PK types opened their own panels above, so owner details and the reply button
		// are set only for the other types.
		if(text.equals("05")||text.equals("06")){

		}else{
			base = box.userBase;
			reply_box_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 3 opens a chat with the owner, using the phone field as the chat user
					// name; the other types open the discussion screen for this box, and either
					// way the box then leaves the yard.
					if(type == 3){
						toTalk(base.getPhone(),content,base);
					}else{
						Intent intent = DiscussBoxActivity_.intent(getActivity()).get();
						intent.putExtra("boxCode",curretnBoxCode);
						intent.putExtra("content", content.getContents());
						intent.putExtra("address", city_name.getText());
						getActivity().startActivity(intent);
					}
					show_box_content.setVisibility(View.GONE);
					if (curretnBox != null) {
						YoYo.with(Techniques.ZoomOutUp).duration(2000).playOn(curretnBox);
						Log.e("Home", "1.boxViewArray.size:" + boxViewArray.size());
						freeBoxSlot();
						Log.e("Home","2.boxViewArray.size:" + boxViewArray.size());
					}
				}
			});
			// The comma-separated message gives the displayed name at index 0 and the city at
			// index 2.
			String[] res = obj.getMessage().split(",");
			show_message_view.setText(content.getContents());
			box_user_name.setText(res[0]);
			if (base != null) {
				if (base.getAge() != null) {
					age = AgeCount.ageSwitch(base.getAge());
					user_age.setText(String.valueOf(age));
				}
				if (base.getHeadImg() != null && !"".equals(base.getHeadImg())) {
					ImageManager.imageLoader.displayImage("http://images.example/"
							+ base.getHeadImg() + "@150h_150w.jpg", shop_logo_image,
							ImageManager.options);
				} else {
					shop_logo_image.setImageBitmap(BitmapUtil.readBitMap(
							getActivity(), R.mipmap.ibl));
				}
				if (base.getSex() != null) {
					// Sex 0 and null both show the first badge, and every other value shows the
					// second.
					if (base.getSex() == 0) {
						user_sex_layout.setBackgroundResource(R.drawable.sex_boy);
						user_sex.setImageBitmap(BitmapUtil.readBitMap(
								getActivity(), R.mipmap.pp_men));
					} else {
						user_sex_layout.setBackgroundResource(R.drawable.sex_girl);
						user_sex.setImageBitmap(BitmapUtil.readBitMap(
								getActivity(), R.mipmap.pp_female));
					}
				} else {
					user_sex_layout.setBackgroundResource(R.drawable.sex_boy);
					user_sex.setImageBitmap(BitmapUtil.readBitMap(
							getActivity(), R.mipmap.pp_men));

				}
			}
			// A message with fewer than three fields throws here, and the catch shows the failure
			// text instead of the city.
			try {
				if (!res[2].equals("")) {
					city_name.setText(res[2]);
				} else {
					city_name.setText("未知");
				}
			} catch (Exception e) {
				city_name.setText("获取失败");
			}
			show_box_content.setVisibility(View.VISIBLE);
		}
			}
		// Floored at zero, so an opening beyond the count cannot make it negative.
		if(boxNum != 0)boxNum--;
		box_hasNum.setText(boxNum+"");
		HimiObject hb = new HimiObject(MyApplication.getUserBase().getUserCode(),"开启箱子");
		hb.setMsgType(HimiObject.MsgType.OpenBox);
		mainActivity.sendMinaMessage(hb);
		// Example: with one box left, opening it brings boxNum to 0 and starts a one-second timer
		// whose first tick fires at once.
		if(boxNum == 0 && mTimer==null && mTimerTask==null){
			layout_box_timer.setVisibility(View.VISIBLE);
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = mHandler.obtainMessage();
					// The task sends the current value and then decrements it, so the handler sees
					// 60 first and -1 after 61 ticks.
					message.arg1 = timer;
					mHandler.sendMessage(message);
					timer--;
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}


	@UiThread
	public void updateUserState(Integer minaKey,Integer state){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", MyApplication.userCode);
		params.put("mima_key",minaKey);
		params.put("state",state);
		RequestParams pSet = TokenUtil.getRequestParams(params);
		client.get("http://203.0.113.10/box/boxdata/updateUserLineState.do", pSet, new BaseJsonHttpResponseHandler<Result<String,String>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
														String rawJsonResponse, Result<String,String> obj) {
				pDialog.hide();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
														Throwable throwable, String rawJsonData,
														Result<String,String> errorResponse) {
				Toast.makeText(getActivity(), "更新用户状态失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			protected Result<String,String> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				Result<String,String> response = gson.fromJson(rawJsonData,new TypeToken<Result<String,String>>() {}.getType());
				return response;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentInteractionListener; otherwise attaching
		// fails with a ClassCastException naming the activity.
		try {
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

	private SweetAlertDialog pDialog;

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(MainActivity.DoingType type,String... code);
	}

	/**
	 * Every FireBallon created is registered here so onDestroy can cancel its timer and pending
	 * moves.
	 */
	List<FireBallon> fireBallons = new ArrayList<>();

	/**
	 * Stops location updates, the countdown and all balloon timers, and drops queued messages, so
	 * no tick or move reaches views after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		pDialog.dismiss();
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		for (FireBallon fb : fireBallons) {
			if (fb.timer != null) fb.timer.cancel();
			fb.handle.removeMessages(1);
		}
		if (fireBallon != null)
			fireBallon.handle.removeMessages(1);
	}

	/**
	 * Moves one balloon: a Timer posts a tick every 240 to 300 ms, and the handler starts a 300 ms
	 * translation from the last position to the next.
	 */
	class FireBallon {
		/**
		 * curx/cury are where the last step ended and nextX/nextY where the next one ends; the
		 * starting height is random, between 80 and 200.
		 */
		float num, curx = 0, cury = RandomNumber.getRandNumerRange(80, 200),
						nextX = 0, nextY = 0;
		int[] imgLocation;
    int img_x, img_y;
		ImageView _image;

		Timer timer;

		public FireBallon(ImageView _image) {
			this._image = _image;
			fireBallons.add(this);
			imgLocation = new int[2];
			// img_y, the image's screen y at creation, lowers the bottom limit used by the drift
			// check.
			_image.getLocationOnScreen(imgLocation);
			img_x = imgLocation[0];
			img_y = imgLocation[1];

		}


		/**
		 * Both ends are inclusive: nextInt(61) + 240 gives 240 to 300 for the arguments used in
		 * run.
		 */
		public int getRandomNum(int Min, int Max) {
			Random rdm = new Random();
			return rdm.nextInt(Max - Min + 1) + Min;
		}
		private Handler handle = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					// The balloon moves 8 pixels right per tick; once it is 300 to 400 pixels past
					// the sky's right edge, it jumps back to x = 0.
					if (nextX > sky_layout.getWidth() + RandomNumber.getRandNumerRange(300, 400)) {
						nextX = curx = 0;
					} else {
						nextX = nextX + 8;
					}
					// num is a random step in [-5, 5); at the top or bottom limit its sign is
					// forced, so the balloon moves back by twice its size, for example 3.2 becomes
					// 6.4 away from the edge.
					num = (float) (Math.random() * 10 - 5);
					nextY = cury + num;
					if(cury <= sky_y){
						if(num < 0){
							num = num * -1;
						}
						nextY = cury + num + num;
					}
					if(cury >= sky_y + sky_layout.getHeight() - img_y){
						if(num < 0){
							num = num * -1;
						}
						nextY = cury - num - num;
					}
					TranslateAnimation anim = new TranslateAnimation(curx, nextX, cury, nextY);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Clearing the animation at its end means containPoint sees no
							// animation, and reports no hit, until the next tick starts a new one.
							_image.clearAnimation();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					curx = nextX;
					cury = nextY;
					// Ticks come every 240 to 300 ms, so a new animation usually replaces the
					// running one before its 300 ms end.
					anim.setDuration(300);
					_image.startAnimation(anim);
				}
				return false;
			}
		});

		public void run() {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// _image is set once in the constructor, so the cancel branch runs only if it
					// was null from the start.
					if (_image != null) {
						handle.sendEmptyMessage(1);
					} else {
						this.cancel();
					}
				}
			}, 0, getRandomNum(240, 300));
		}
	}

	/**
	 * Loads this month's check-ins; the button is disabled once the user has checked in today or
	 * has 30 or more check-ins, and otherwise it is wired to saveQianDao.
	 */
	private void searchQD(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", MyApplication.getUserBase().getUserCode());
		RequestParams pSet = TokenUtil.getRequestParams(params);
		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchQD.do", pSet, new BaseJsonHttpResponseHandler<QianDaoVO>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QianDaoVO response) {
				if (response.getTodayNum() >= 1) {
					button.setText("今日已签到");
					button.setClickable(false);
					button.setBackgroundResource(R.drawable.yuanjiao_huise);
				} else if (response.getTodayAll() >= 30) {
					button.setText("本月签到次数已满");
					button.setClickable(false);
					button.setBackgroundResource(R.drawable.yuanjiao_huise);
				} else {
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.yuanjiao_lanse);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabling before the request stops repeat taps; the failure handler
							// re-enables it.
							button.setClickable(false);
							saveQianDao();
						}
					});
				}
				// qiandaoDays is the base for the next check-in: saveQianDao sends it plus one, so
				// 4 check-ins so far records day 5.
				qiandaoDays = response.getTodayAll();
				qdAdapter.setList(response.getList());
				qdAdapter.setDays(response.getTodayAll());
				tongji.setText(qiandaoDays + " 天");
				qdAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QianDaoVO errorResponse) {
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected QianDaoVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				QianDaoVO qiandao = gson.fromJson(rawJsonData,
						new TypeToken<QianDaoVO>() {
						}.getType());
				return qiandao;
			}
		});
	}

	/**
	 * On success, the view shows qiandaoDays + 1 days and a refresh broadcast goes out;
	 * qiandaoDays itself is not increased here.
	 */
	private void saveQianDao(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", MyApplication.getUserBase().getUserCode());
		params.put("qiandaoDays", qiandaoDays + 1);
		RequestParams pSet = TokenUtil.getRequestParams(params);
		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/saveQD.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
				Toast.makeText(getActivity(), "获得第" + (qiandaoDays + 1) + "天的签到奖励", Toast.LENGTH_SHORT).show();
				qdAdapter.showZhezhao(qiandaoDays);
				tongji.setText((qiandaoDays + 1) + " 天");
				button.setText("今日已签到");
				button.setBackgroundResource(R.drawable.yuanjiao_huise);
				Intent intent=new Intent("com.android.blue.shuaxin_jf");
				getActivity().sendBroadcast(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
				button.setClickable(true);
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();

			}

			// The body is not parsed and null is always returned, so success depends only on the
			// HTTP status.
			@Override
			protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
		});
	}

	/**
	 * Fills the task adapter with the list and its progress value and hides the loading text; on
	 * failure only a toast is shown and the loading text stays.
	 */
	private void searchRenwu(final TextView loading) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userCode", MyApplication.getUserBase().getUserCode());
		RequestParams pSet = TokenUtil.getRequestParams(params);
		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchUserRw.do", pSet, new BaseJsonHttpResponseHandler<ResultUserRenwuVO>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultUserRenwuVO response) {
				loading.setVisibility(View.GONE);
				renwuAdapter.setList(response.getList());
				renwuAdapter.setJindu(response.getJindu());
				renwuAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultUserRenwuVO errorResponse) {
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();

			}

			@Override
			protected ResultUserRenwuVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				ResultUserRenwuVO renwu = gson.fromJson(rawJsonData,
						new TypeToken<ResultUserRenwuVO>() {
						}.getType());
				return renwu;
			}
		});
	}
}
