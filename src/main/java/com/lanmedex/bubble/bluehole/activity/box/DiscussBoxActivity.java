/*
 * Shows the detail screen for one box post: the poster's profile header, the post text and first
 * image, the users who liked it, and a paged list of comments, and lets a logged-in user like the
 * post or add a comment. initData builds a header view from a separate layout, attaches it to the
 * ListView, and then starts independent async requests for the comment page, the like list and
 * whether the current user already liked. It also requests the poster's details, but only when no
 * "userBase" extra was passed. The fields goodNum, commentNum, isGood and start hold the counters
 * and paging state that these callbacks read and update. Pulling from the top reloads page 0 and
 * pulling from the bottom asks for the next page.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.adapter.BoxCommentAdapter;
import com.lanmedex.bubble.bluehole.adapter.GiveGoodUserGridAdapter;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxGoodUser;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserComment;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class DiscussBoxActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener{
	
	@ViewById
	ListView discussListView;
	
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout refreshLayout;
	
	@ViewById
	LinearLayout discuss_bottom_layout;
	@ViewById
	LinearLayout discuss_msg_layout;
	@ViewById
	EditText discuss_message;
	@ViewById
	LinearLayout good_btn;
	@ViewById
	ImageView good_ico;
	GridView good_grid_view;
	TextView good_num;
	TextView comment_num;
	
	CircleImageView user_logo_image;
	TextView box_user_name;
	ImageView address_icon;
	TextView age;
	TextView city_name;
	LinearLayout sex_layout;
	ImageView sex_img;
	
	ImageView box_img;
	TextView show_message_view;
	RelativeLayout null_discuss;
	RelativeLayout good_detail_view;
	TextView img_count_show;
	
	
	InputMethodManager imm;//键盘
	
	BoxCommentAdapter adapter;
	GiveGoodUserGridAdapter goodAdapter;
	
	SweetAlertDialog pDialog;
	
	/**
	 * Stay 0.0 unless both stored preference strings are non-empty when initData runs.
	 */
	double latitude=0.0,longitude=0.0;
	
	/**
	 * Mirror the numbers shown in good_num and comment_num. They are first set from server
	 * responses and then moved by one when a like or comment request succeeds.
	 */
	int goodNum=0,commentNum=0;
	
	/**
	 * Set from the whetherGood response and on a successful like. While true, onClickGoodBtn only
	 * shows a prompt and sends no request.
	 */
	boolean isGood=false;
	
	/**
	 * start is a page index, not an item offset: with number=10, start=2 asks the server for items
	 * from offset 20.
	 */
	int start=0,number=10;
	
	String lat,lon;
	
	/**
	 * Poster profile, taken from the "userBase" extra or from findBoxUserDetail. The avatar click
	 * listener reads its userCode.
	 */
	UserBase base ;
	
	@Extra("boxCode")
	String boxCode;
	
	@Extra("address")
	String address;

	Photo photo ;
	ArrayList<Photo> photoList ;
	/**
	 * Image keys split from the post's comma-separated images field. They stay null until
	 * doLoadData sees a non-null value, and until then box_img clicks do nothing.
	 */
	String[] images ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_box);
        // Pan mode moves the window so the comment input stays visible above the soft keyboard,
        // rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // These two counters belong to the activity layout, not the list header, so they are
        // looked up here and not injected.
        good_num= (TextView) findViewById(R.id.good_num);
        comment_num= (TextView) findViewById(R.id.comment_num);
    }
    
	@AfterViews
	void initData(){
		// Created before any listener is set, because the image click handler reuses this list on
		// every tap.
		photoList = new ArrayList<Photo>();
		refreshLayout.setOnRefreshListener(this);
		// Inflated with the ListView as parent only for layout params (attach=false). The view is
		// attached later by addHeaderView, and all the header fields below are found inside it.
		View view = getLayoutInflater().inflate(R.layout.layout_discuss_box_head,discussListView,false);
		good_grid_view = (GridView) view.findViewById(R.id.good_grid_view);
		user_logo_image= (CircleImageView) view.findViewById(R.id.user_logo_image);
		show_message_view= (TextView) view.findViewById(R.id.show_message_view);
		
		good_detail_view= (RelativeLayout) view.findViewById(R.id.good_detail_view);
		box_user_name= (TextView) view.findViewById(R.id.box_user_name);
		address_icon= (ImageView) view.findViewById(R.id.address_icon);
		age= (TextView) view.findViewById(R.id.age);
		city_name= (TextView) view.findViewById(R.id.city_name);
		sex_layout= (LinearLayout) view.findViewById(R.id.sex_layout);
		sex_img= (ImageView) view.findViewById(R.id.sex_img);
		box_img= (ImageView) view.findViewById(R.id.box_img);
		null_discuss= (RelativeLayout) view.findViewById(R.id.null_discuss);
		img_count_show= (TextView) view.findViewById(R.id.img_count_show);
		
		// Opens the poster's profile. This depends on base already being set by the extra or by
		// findBoxUserDetail.
		user_logo_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = OtherPropleActivity_.intent(DiscussBoxActivity.this).get();
				intent.putExtra("userCode",base.getUserCode());
				startActivity(intent);
			}
		});
		
		
		// Any grid cell opens the full like list for this box; the tapped position is not used.
		good_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = BoxGoodListActivity_.intent(DiscussBoxActivity.this).get();
				intent.putExtra("boxCode", boxCode);
				startActivity(intent);
			}
		});

		box_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (images == null) return;
				// Cleared first, so repeated taps rebuild the list instead of appending
				// duplicates.
				photoList.clear();
				for (int i =0; i < images.length; i++) {
					photo = new Photo();
					// Each stored key is prefixed with the image host to form a full URL for the
					// viewer.
					photo.imgPath="http://ossimg.example/"+images[i];
					photoList.add(photo);
				}
				Intent intentPhoto=new Intent(DiscussBoxActivity.this, WebImageActivity.class);
				// The viewer starts at index 0, matching box_img, which shows images[0].
				intentPhoto.putExtra("position", 0);
				intentPhoto.putParcelableArrayListExtra("photos", photoList);
				intentPhoto.putExtra("images", "true");
				startActivity(intentPhoto);
			}
		});

		// The address passed with the post wins. Otherwise the current user's address is used, and
		// if that is missing too, a fixed placeholder text is shown.
		if(address!=null){//帖子里的地址信息
			city_name.setText(address);
		}else{//如果没有地址信息，则把用户当前地址显示
			if(MyApplication.getUserBase().getAddress() != null){
				city_name.setText(MyApplication.getUserBase().getAddress());
			}else{
				city_name.setText("未知");
			}
		}
		// The grid adapter starts with no users; showGoodUser fills it when the like list arrives.
		goodAdapter = new GiveGoodUserGridAdapter(this,null,boxCode);
		good_grid_view.setAdapter(goodAdapter);

		Intent intent = getIntent();
		// A profile passed by the caller saves a network round trip; otherwise it is fetched by
		// boxCode.
		if(intent.hasExtra("userBase")){
			base= (UserBase) intent.getSerializableExtra("userBase");
			initUserBase();
		}else{
			findBoxUserDetail();
		}

		lat=PreferencesUtils.getSharePreStr(DiscussBoxActivity.this, "latitude");
		lon=PreferencesUtils.getSharePreStr(DiscussBoxActivity.this, "longitude");
		// Both strings must be non-empty before parsing, since Double.valueOf throws
		// NumberFormatException on an empty string.
		if(!"".equals(lat)&&(!"".equals(lon))){
			latitude=Double.valueOf(lat);
			longitude=Double.valueOf(lon);
		}
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		discussListView.addHeaderView(view);
		adapter = new BoxCommentAdapter(DiscussBoxActivity.this);
		discussListView.setAdapter(adapter);

		// One progress dialog is shared by the like, comment and load requests, and each of their
		// callbacks hides it.
		pDialog = getDialog(DiscussBoxActivity.this);
		
		initToolbar();//初始化 toolbar
		
		// These requests run in parallel and their callbacks can arrive in any order. Each one
		// writes its own views, except good_ico, which both whetherGood and a like response
		// update.
		loadBoxComment();
		loadGoodNum(boxCode);
		whetherGood();
	}
	
	//初始化 toolbar
    private void initToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(mToolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The navigation icon acts as back.
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("详情");
    }
	
    @Click(R.id.discuss_box_btn)
    void onClickSendMsg(){
    	// The bottom bar is swapped for the input row, and the field is focused before the
    	// keyboard is toggled so that typing goes into discuss_message.
    	discuss_bottom_layout.setVisibility(View.GONE);
		discuss_msg_layout.setVisibility(View.VISIBLE);
		discuss_message.requestFocus();
		//手动显示键盘
		imm = (InputMethodManager) discuss_message.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden; calling it again while shown would
		// hide it.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Click(R.id.cancel_discuss_box_btn)
    void onClickCancelSendMsg(){
    	// Only swaps the rows back; it neither clears the typed text nor hides the keyboard.
    	discuss_bottom_layout.setVisibility(View.VISIBLE);
		discuss_msg_layout.setVisibility(View.GONE);
    }
    @Click(R.id.discuss_box_send_btn)
    void onClickSendDiscuss(){
    	// A non-null account counts as logged in. Without one, the user gets a prompt and the
    	// login screen opens.
    	if(MyApplication.getUser_2().getAccount()!=null){
    		String msg=discuss_message.getText().toString().trim();
        	// Trimmed first, so a whitespace-only message counts as empty and is not sent.
        	if(!"".equals(msg)){
    	    	saveBoxComment(msg);//保存评论信息
        	}else{
        		Toast.makeText(DiscussBoxActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
        	}
    	}else{
    		ToastUtil.showCenterToast(DiscussBoxActivity.this, "请先登录再来评论哦");
			LoginActivity_.intent(this).start();
    	}
    }
    @Click(R.id.share_btn)
    void shareBoxContent(){
    	ToastUtil.showCenterToast(DiscussBoxActivity.this, "暂时不支持分享哦");
    }
    
	void initUserBase(){
		if(base!=null){
			// A missing avatar key falls back to a bundled bitmap.
			if(base.getHeadImg()!=null){//用户头像
				ImageManager.getImageLoader().displayImage(("http://ossimg.example/" + base.getHeadImg()), user_logo_image, ImageManager.options);
	      	 }else{
	      		 user_logo_image.setImageBitmap(BitmapUtil.readBitMap(DiscussBoxActivity.this,R.mipmap.ibl));
	      	 }
			if(base.getNickName()!=null){
				box_user_name.setText(base.getNickName());
			}else{
				box_user_name.setText("匿名用户");
			}
			if(base.getAge()!=null){//显示用户年龄
	      		 // When ageSwitch returns null, the age view keeps whatever text it already had.
	      		 Integer ageNum = AgeCount.ageSwitch(base.getAge());
					if(ageNum != null) age.setText(String.valueOf(ageNum));
	      	 }
        	// Sex 0 gets the male styling; any other value gets the female styling.
        	if(base.getSex()== 0){//显示用户性别
     	    		sex_layout.setBackgroundResource(R.drawable.sex_boy);
 					sex_img.setImageBitmap(BitmapUtil.readBitMap(DiscussBoxActivity.this, R.mipmap.pp_men));
     	    	}else{
     	    		sex_layout.setBackgroundResource(R.drawable.sex_girl);
 					sex_img.setImageBitmap(BitmapUtil.readBitMap(DiscussBoxActivity.this,R.mipmap.pp_female));
     	    	}
			}
    }
    //获得发帖用户详情
    void findBoxUserDetail(){
    	Map<String,Object> map = new HashMap<String,Object>();
 		map.put("boxCode",boxCode);
 		RequestParams params = TokenUtil.getRequestParams(map);
 		// Sends boxCode with the token params. On a successful result the returned profile
 		// replaces base and is rendered by initUserBase.
 		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findBoxUserDetail.do", params, new BaseJsonHttpResponseHandler<Result<String,UserBase>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String,UserBase> res) {
                // A null result and a result with success=false show different error toasts, and
                // base is left unchanged in both cases.
                if(res!=null){
                	if(res.success){
                		base=res.obj;
                		initUserBase();
                	}else{
                		ToastUtil.showCenterToast(DiscussBoxActivity.this, "服务器异常，请稍后再试！");
                	}
                }else{
                	ToastUtil.showCenterToast(DiscussBoxActivity.this, "查询参数有误");
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String,UserBase> errorResponse) {
            	ToastUtil.showCenterToast(DiscussBoxActivity.this, "网络错误，请稍后再试");
            }

			// Deserializes the body into the Result wrapper with Gson; this runs for both success
			// and failure bodies.
			@Override
			protected Result<String, UserBase> parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, UserBase>>() {}.getType());
			}
        });
    }
    
    @Click(R.id.good_btn)
    void onClickGoodBtn(){
    	if(MyApplication.getUser_2().getAccount()!=null){
    		// Only sends a like while isGood is false, so a user cannot like twice from this
    		// screen.
    		if(!isGood){
        		pDialog.show();
    		  	Map<String, Object> params=new HashMap<String, Object>();
				params.put("userCode",MyApplication.userCode);
				params.put("boxCode",boxCode);
				RequestParams pSet=TokenUtil.getRequestParams(params);
    			getClient().get("http://203.0.113.10/box/boxdata/goodForBox.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {

					@Override
					public void onSuccess(int i, Header[] headers, String s, Boolean response) {
						// true means the like was recorded: the icon fills, and for example
						// goodNum 3 becomes "(4)". The user's own avatar is appended to the grid,
						// and the grid section is shown even if it was hidden. false reverts the
						// icon, lowers the count by one and clears isGood.
						if(response){
							good_ico.setImageResource(R.mipmap.read_sc_p);
							goodNum++;
							good_num.setText("("+goodNum+")");
		    				isGood=true;
		    				BoxGoodUser user=new BoxGoodUser();
		    				user.setHeadImage(MyApplication.getUserBase().getHeadImg());
		    				goodAdapter.update(user);
		    				good_detail_view.setVisibility(View.VISIBLE);
						}else{
							good_ico.setImageResource(R.mipmap.read_sc_n);
							goodNum--;
							good_num.setText("("+goodNum+")");
		    				isGood=false;
						}
						// Hidden after either branch so the dialog never stays open on success.
						pDialog.hide();
					}

					@Override
					public void onFailure(int i, Header[] headers, Throwable throwable, String s, Boolean errorResponse) {
						pDialog.hide();
						Toast.makeText(DiscussBoxActivity.this,"获取数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData, new TypeToken<Boolean>(){}.getType());
					}
				});
    		}else{
    			ToastUtil.showCenterToast(DiscussBoxActivity.this, "您已经点过赞");
    		}
    	}else{
    		ToastUtil.showCenterToast(DiscussBoxActivity.this, "请先登录再来点赞哦");
			LoginActivity_.intent(this).start();
    	}
    }
    
    //保存评论信息
    private void saveBoxComment(String msg){
    	// Sends the user code, user name, box code and trimmed text, and shows the shared dialog
    	// until the response arrives.
    	pDialog.show();
    	Map<String, Object> params=new HashMap<String, Object>();
		params.put("userCode",MyApplication.userCode);
		params.put("userName",MyApplication.userName);
		params.put("boxCode",boxCode);
		params.put("contents",msg);
		RequestParams pSet=TokenUtil.getRequestParams(params);
    	getClient().post("http://203.0.113.10/box/boxdata/saveUserComment.do", pSet, new BaseJsonHttpResponseHandler<Result<String,UserComment>>() {
			@Override
			public void onSuccess(int i, Header[] headers, String s, Result<String,UserComment> obj) {
				pDialog.hide();
				// The new comment is added only when the result carries it. The counter, input
				// reset and scroll still happen whenever the request succeeds.
				if(obj!=null){
					if(obj.getObj()!=null){
						adapter.add(obj.getObj());
					}
				}
				discuss_message.setText("");
				// The count grows locally, for example "(5)" becomes "(6)", without reloading the
				// total from the server.
				commentNum++;
				comment_num.setText("("+commentNum+")");
				// Hides the empty-state view, since the list now holds at least one comment.
				if(null_discuss.getVisibility()==View.VISIBLE){
					null_discuss.setVisibility(View.GONE);
				}
				onClickCancelSendMsg();
				// The header sits at position 0, so adapter.getCount() is the list position of the
				// last comment.
				discussListView.setSelection(adapter.getCount());
			}
			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<String,UserComment> error) {
				pDialog.hide();
				Toast.makeText(DiscussBoxActivity.this,"获取评论数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			protected Result<String,UserComment> parseResponse(String rawJsonData, boolean isFailure)throws Throwable {
				return gson.fromJson(rawJsonData, new TypeToken<Result<String,UserComment>>(){}.getType());
			}
		});
    }

    //加载盒子评论列表
    private void loadBoxComment(){
    	Map<String,Object> params = new HashMap<String,Object>();
		params.put("code", boxCode);
		// The page index is turned into an item offset here; for example, start=1 with number=10
		// sends 10.
		params.put("start", start*number);
		params.put("number", number);
		RequestParams pSet=TokenUtil.getRequestParams(params);
    	getClient().get("http://203.0.113.10/box/boxdata/loadBoxDiscussInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<UserComment,BoxContent>>() {
			@Override
			public void onSuccess(int i, Header[] headers, String s, Result<UserComment,BoxContent> obj) {
				// The spinner stops before the data is applied, whether this was a top or a bottom
				// pull.
				refreshLayout.setRefreshing(false);
				doLoadData(obj);
				// The message field carries the total comment count as a decimal string, and it
				// replaces the local counter.
				commentNum=Integer.parseInt(obj.getMessage());
				comment_num.setText("("+commentNum+")");
				// The empty-state view appears only for an empty first page. An empty later page
				// leaves it unchanged.
				if(obj.getList().size()==0 && start==0){
					null_discuss.setVisibility(View.VISIBLE);
				}else if(obj.getList().size()>0){
					null_discuss.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<UserComment,BoxContent> errorResponse) {
				refreshLayout.setRefreshing(false);
				pDialog.hide();
				// Undoes the increment from a bottom pull, so the next pull asks for the same page
				// again; start stays at 0 if it is already 0.
				if(start>0)
					start--;
				Toast.makeText(DiscussBoxActivity.this,"获取数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			protected Result<UserComment,BoxContent> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return gson.fromJson(rawJsonData, new TypeToken<Result<UserComment,BoxContent>>(){}.getType());
			}
		});
    }
    @UiThread
    void doLoadData(Result<UserComment,BoxContent> obj){
    	if(obj.getObj()!=null){
    		BoxContent box=obj.getObj();
	    	show_message_view.setText(box.getContents());
			if (box.getImages() != null) {
				// More than one key shows the image-count badge; box_img always shows the first
				// key.
				images = box.getImages().split(",");
				if (images.length > 1) img_count_show.setVisibility(View.VISIBLE);
				ImageManager.imageLoader.displayImage("http://ossimg.example/" + images[0], box_img, ImageManager.options);
			} else {
				box_img.setVisibility(View.GONE);
			}
    		// Page 0 goes through adapter.add and later pages through adapter.update. A later page
    		// shorter than number (for example 4 of 10) means the end was reached, and a prompt
    		// says so.
    		if(start==0){
    			adapter.add(obj.getList());
    		}else{
    			adapter.update(obj.getList());
	    		if(obj.getList().size()<number){
					ToastUtil.showCenterToast(DiscussBoxActivity.this, "没有更多评论了");
				}
    		}
    	}
    }

    //加载点赞列表
    private void loadGoodNum(String Code){
    	Map<String,Object> params = new HashMap<String,Object>();
		params.put("code", Code);
    	params.put("start",0);
		// Every liker is requested: the count shown is the size of this list.
		params.put("number",Integer.MAX_VALUE);
		RequestParams pSet=TokenUtil.getRequestParams(params);
    	getClient().post("http://203.0.113.10/box/boxdata/loadGoodList.do", pSet, new BaseJsonHttpResponseHandler<List<BoxGoodUser>>() {

			@Override
			public void onSuccess(int i, Header[] headers, String s, List<BoxGoodUser> obj) {
				// Unlike the other handlers, this one does not check whether the parsed list is
				// null.
				showGoodUser(obj);
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, String s, List<BoxGoodUser> errorResponse) {
				// The dialog is hidden here too, because this request may fail while a like or
				// comment request still has it open.
				pDialog.hide();
				Toast.makeText(DiscussBoxActivity.this,"获取点赞信息失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected List<BoxGoodUser> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return gson.fromJson(rawJsonData, new TypeToken<List<BoxGoodUser>>(){}.getType());
			}
		});
    }
    void showGoodUser(List<BoxGoodUser> obj){
    	// The like count is the size of the returned list: seven likers show "(7)".
    	goodNum=obj.size();
    	good_num.setText("("+goodNum+")");
		goodAdapter.add(obj);
		// The liker grid section is hidden when nobody has liked the post, and shown otherwise.
		if(obj.size()==0){
			good_detail_view.setVisibility(View.GONE);
		}else{
			good_detail_view.setVisibility(View.VISIBLE);
		}
    }
    
    //判断是否点赞
    private void whetherGood(){
    	Map<String,Object> params = new HashMap<String,Object>();
		params.put("userCode", MyApplication.userCode);
    	params.put("boxCode",boxCode);
		RequestParams pSet=TokenUtil.getRequestParams(params);
    	getClient().post("http://203.0.113.10/box/boxdata/whetherGood.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {

			@Override
			public void onSuccess(int i, Header[] headers, String s, Boolean response) {
				// The server's answer sets both the flag and the icon. If the request fails,
				// isGood stays false and the icon keeps its layout default.
				isGood=response;
				if(response){
					good_ico.setImageResource(R.mipmap.read_sc_p);
				}else{
					good_ico.setImageResource(R.mipmap.read_sc_n);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, String s, Boolean errorResponse) {
			}

			@Override
			protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return gson.fromJson(rawJsonData, new TypeToken<Boolean>(){}.getType());
			}
		});
    }
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull resets to page 0 and a bottom pull moves to the next page. Both set the
		// spinner, and the load callback clears it.
		if(direction==SwipyRefreshLayoutDirection.TOP){
			refreshLayout.setRefreshing(true);
			start=0;
			loadBoxComment();
		}else if(direction==SwipyRefreshLayoutDirection.BOTTOM){
			refreshLayout.setRefreshing(true);
			start=start+1;
			loadBoxComment();
		}
	}
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discuss_box, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
}
