/*
 * Binds a list of Msg objects to chat rows. The isComing value picks the container: the right-hand
 * one shows the current user's avatar from MyApplication, and the left-hand one shows the sender's
 * avatar from the message. The type string then picks text, image or static-map location content.
 * getView reuses a ViewHodler cached in the row tag and attaches fresh click and long-click
 * listeners on each bind. Taps open WebImageActivity for images and maps, and long presses
 * broadcast the row position. Right-side progress bars met while binding right-hand images are
 * collected in allNumbers, which callers reach through getProCount and getProgress.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter {
	/**
	 * Right-side progress bars from rows that bound a right-hand image, in the order they were
	 * first met. Each view is added once, so an index follows bind order, not list position.
	 */
	List<NumberProgressBar> allNumbers = new ArrayList<NumberProgressBar>();
	private List<Msg> list;
	private Context mContext;

	/**
	 * The list is held by reference, so addMsg appends straight into the caller's list.
	 */
	public ChatAdapter(Context contxt, List<Msg> data) {
		super();
		this.mContext = contxt;
		this.list = data;

	}
	
	public int getProCount(){
		return allNumbers.size();
	}

	/**
	 * Returns null only when no bar has been collected yet. Otherwise position indexes allNumbers
	 * and must be below getProCount.
	 */
	public NumberProgressBar getProgress(int position) {
		return allNumbers.isEmpty()?null:allNumbers.get(position);
	}
	
	/**
	 * Appends and redraws at once. setList, by contrast, only swaps the reference and does not
	 * call notifyDataSetChanged.
	 */
	public void addMsg(Msg msg) {
		this.list.add(msg);
		notifyDataSetChanged();
	}
	
	public void setList(List<Msg> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps its ViewHodler in the tag, so the findViewById lookups below run
		// only when a row is first inflated.
		ViewHodler hodler = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_lv_item,
					null);
			hodler = new ViewHodler();
			hodler.rl_chat = (RelativeLayout) view.findViewById(R.id.rl_chat);
			hodler.fromIcon = (CircleImageView) view
					.findViewById(R.id.chatfrom_icon);
			hodler.toIcon = (CircleImageView) view
					.findViewById(R.id.chatto_icon);
			hodler.fromContainer = (LinearLayout) view
					.findViewById(R.id.chart_from_container);
			hodler.fromText = (TextView) view
					.findViewById(R.id.chatfrom_content);
			hodler.fromImg = (ImageView) view.findViewById(R.id.chatfrom_img);
			hodler.fromLocation = (ImageView) view.findViewById(R.id.chatfrom_location);
			hodler.progress_load = (ProgressBar) view
					.findViewById(R.id.progress_load);
			hodler.toContainer = (RelativeLayout) view
					.findViewById(R.id.chart_to_container);
			hodler.toText = (TextView) view
					.findViewById(R.id.chatto_content);
			hodler.toImg = (ImageView) view.findViewById(R.id.chatto_img);
			hodler.toLocation = (ImageView) view.findViewById(R.id.chatto_location);
			hodler.time = (TextView) view.findViewById(R.id.chat_time);
			hodler.chatto_img_layout = (RelativeLayout) view
					.findViewById(R.id.chatto_img_layout);
			hodler.chatfrom_img_layout = (RelativeLayout) view
					.findViewById(R.id.chatfrom_img_layout);
			hodler.progress_left = (NumberProgressBar) view.findViewById(R.id.progress_left);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		// Looked up on every bind rather than read from the holder.
		final NumberProgressBar progress_right =  (NumberProgressBar) view.findViewById(R.id.progress_right);
		final Msg msg = list.get(position);

		// Any isComing other than 0 and 9 uses the right-hand container with the current user's
		// head image. Values 0 and 9 fall to the else branch, which uses the sender's head from
		// the message.
		if (msg.getIsComing() != 0 && 9 != msg.getIsComing()) {

			hodler.toContainer.setVisibility(View.VISIBLE);
			hodler.fromContainer.setVisibility(View.GONE);
			hodler.time.setText(msg.getDate());
			ImageManager.imageLoader.displayImage("http://img-host.example/" + MyApplication.getUserBase().getHeadImg()+"@!p-l-h-e-280-n", hodler.toIcon,ImageManager.nohcOptions);

			if (msg.getType().equals("msg_type_text")) {
				hodler.toText.setVisibility(View.VISIBLE);
				hodler.chatto_img_layout.setVisibility(View.GONE);
				hodler.toLocation.setVisibility(View.GONE);
				// ExpressionUtil.prase turns the raw content into styled text for this TextView.
				// Linkify then marks web addresses, emails, phone numbers and map addresses in the
				// text already set.
				SpannableStringBuilder sb = ExpressionUtil.prase(mContext,hodler.toText, msg.getContent());
				hodler.toText.setText(sb);
				Linkify.addLinks(hodler.toText, Linkify.ALL);
			} else if (msg.getType().equals("msg_type_img")) {
				hodler.toText.setVisibility(View.GONE);
				hodler.chatto_img_layout.setVisibility(View.VISIBLE);
				hodler.toLocation.setVisibility(View.GONE);
				ImageManager.imageLoader.displayImage(msg.getContent(), hodler.toImg, ImageManager.photoOptions);
				// The contains check keeps a recycled bar from being added twice as rows scroll.
				if (!allNumbers.contains(progress_right)) {
					allNumbers.add(progress_right);
				}
			}else if(msg.getType().equals("msg_type_location")){
				hodler.toText.setVisibility(View.GONE);
				hodler.chatto_img_layout.setVisibility(View.GONE);
				hodler.toLocation.setVisibility(View.VISIBLE);
				String lat = msg.getContent();
				// Empty content falls back to a fixed coordinate pair, so the map URL still gets a
				// center and a marker.
				if( TextUtils.isEmpty(lat)){
					lat = "116.404,39.915";
				}
				// The same coordinate string serves as both map center and marker, at 320x240. The
				// larger 480x800 image is built in onClick.
				getImg(hodler.toLocation, "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center="+lat+
						"&markers=|"+lat+"&markerStyles=l,A,0xFF0000");
			}

		} else {
			hodler.toContainer.setVisibility(View.GONE);
			hodler.fromContainer.setVisibility(View.VISIBLE);
			hodler.time.setText(msg.getDate());
			ImageManager.imageLoader.displayImage("http://img-host.example/"+msg.getFromHead()+"@!p-l-h-e-280-n", hodler.fromIcon,ImageManager.nohcOptions);

			if (msg.getType().equals("msg_type_text")) {
				hodler.fromText.setVisibility(View.VISIBLE);
				hodler.chatfrom_img_layout.setVisibility(View.GONE);
				hodler.fromLocation.setVisibility(View.GONE);
				hodler.progress_load.setVisibility(View.GONE);
				SpannableStringBuilder sb = ExpressionUtil.prase(mContext,hodler.fromText, msg.getContent());
				hodler.fromText.setText(sb);
				Linkify.addLinks(hodler.fromText, Linkify.ALL);
			} else if (msg.getType().equals("msg_type_img")) {
				hodler.fromText.setVisibility(View.GONE);
				hodler.chatfrom_img_layout.setVisibility(View.VISIBLE);
				hodler.fromLocation.setVisibility(View.GONE);
				hodler.progress_load.setVisibility(View.GONE);
				// The anonymous listeners need an effectively final reference to the holder.
				final ViewHodler holderRef = hodler;
				ImageManager.imageLoader.displayImage(msg.getContent(),
						hodler.fromImg, ImageManager.nohcOptions,
						new SimpleImageLoadingListener() {
							/**
							 * 开始加载时调用
							 */
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Reset to 0 before showing, so a recycled bar does not start at
								// the previous image's value.
								holderRef.progress_left.setProgress(0);
								holderRef.progress_left.setVisibility(View.VISIBLE);
							}

							/**
							 * 数据加载失败后调用，例如加载读取失败，
							 */
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holderRef.progress_left.setVisibility(View.GONE);
							}

							/**
							 * 数据加载成功后调用
							 */
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holderRef.progress_left.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Percentage of bytes received. For example, current 512 of total
								// 2048 gives round(25.0) = 25.
								holderRef.progress_left.setProgress(Math.round(100.0f
										* current / total));
							}
						});
			}else if(msg.getType().equals("msg_type_location")){
				hodler.fromText.setVisibility(View.GONE);
				hodler.chatfrom_img_layout.setVisibility(View.GONE);
				hodler.fromLocation.setVisibility(View.VISIBLE);
				hodler.progress_load.setVisibility(View.GONE);
				String lat = msg.getContent();
				if( TextUtils.isEmpty(lat)){
					lat = "116.404,39.915";
				}
				getImg(hodler.fromLocation, "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center="+lat+
						"&markers=|"+lat+"&markerStyles=l,A,0xFF0000");
			}
		}

		// Listeners are replaced on every bind so they capture this row's current position and
		// message, not those of the row the view last showed.
		hodler.fromText.setOnClickListener(new onClick(position, msg));
		hodler.fromText.setOnLongClickListener(new onLongCilck(position));
		hodler.toText.setOnClickListener(new onClick(position, msg));
		hodler.toText.setOnLongClickListener(new onLongCilck(position));
		hodler.fromImg.setOnClickListener(new onClick(position, msg));
		hodler.fromImg.setOnLongClickListener(new onLongCilck(position));
		hodler.toImg.setOnClickListener(new onClick(position, msg));
		hodler.toImg.setOnLongClickListener(new onLongCilck(position));
		hodler.fromLocation.setOnClickListener(new onClick(position, msg));
		hodler.fromLocation.setOnLongClickListener(new onLongCilck(position));
		hodler.toLocation.setOnClickListener(new onClick(position, msg));
		hodler.toLocation.setOnLongClickListener(new onLongCilck(position));
		hodler.fromIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile opens only when bak1 holds a non-null, non-empty user code.
				// Otherwise a tap does nothing.
				if (msg.getBak1()!=null&&!"".equals(msg.getBak1())) {
					Intent intent = OtherPropleActivity_.intent(mContext).get();
					intent.putExtra("userCode",msg.getBak1());
					mContext.startActivity(intent);
				}
			}
		});
		hodler.toIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right-hand avatar opens the profile for MyApplication.userCode, whatever the
				// message.
				Intent intent = OtherPropleActivity_.intent(mContext).get();
				intent.putExtra("userCode",MyApplication.userCode);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}

	/**
	 * Shows the image at path with photoOptions, or the launcher icon when path is null or empty.
	 */
	void getImg(ImageView imageView,String path){

		if(!TextUtils.isEmpty(path)){
			ImageManager.imageLoader.displayImage(path, imageView, ImageManager.photoOptions);
		}else{
			imageView.setImageResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * Shared by every onClick listener. Each tap clears the list and puts in a single Photo before
	 * handing it to WebImageActivity.
	 */
	ArrayList<Photo> imgList;
	Photo photo;
	class ViewHodler {
		RelativeLayout rl_chat;
		CircleImageView fromIcon;
		CircleImageView toIcon;
		LinearLayout fromContainer;
		TextView fromText;
		ImageView fromImg;
		ImageView fromLocation;
		ProgressBar progress_load;
		NumberProgressBar progress_right;
		NumberProgressBar progress_left;
		RelativeLayout toContainer;
		TextView toText;
		ImageView toImg;
		ImageView toLocation;
		TextView time;
		 RelativeLayout chatto_img_layout;
		 RelativeLayout chatfrom_img_layout;
	}

	/**
	 * A long press on any content view shows a short toast and broadcasts action
	 * com.android.blue.msgoper with type 1 and the row position. Returning true consumes the
	 * event, so the click listener on the same view does not also fire.
	 */
	class onLongCilck implements View.OnLongClickListener {
		int position;

		public onLongCilck(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View arg0) {
			ToastUtil.showShortToast(mContext, "长按");
			mContext.sendBroadcast(new Intent("com.android.blue.msgoper").putExtra("type", 1).putExtra("position", position));
			return true;
		}

	}

	/**
	 * A tap on content opens an image in WebImageActivity, or a larger map image there for a
	 * location. Text messages match neither branch, so a tap does nothing.
	 */
	class onClick implements View.OnClickListener {
		int position;
		Msg msg;

		public onClick(int position, Msg msg) {
			this.position = position;
			this.msg = msg;
		}

		@Override
		public void onClick(View arg0) {
			String path = msg.getContent();
			if (msg.getType().equals("msg_type_img")) {
				Intent intentImg = new Intent(mContext,WebImageActivity.class);
				intentImg.putExtra("images", true);
				if (imgList == null) {
					imgList = new ArrayList<Photo>();
				}
				imgList.clear();
				photo = new Photo();
				photo.imgPath = path;
				imgList.add(photo);
				intentImg.putExtra("photos",imgList);
				mContext.startActivity(intentImg);
			} else if (msg.getType().equals("msg_type_location")) {
				// The address comes from the saved preference. When it is empty, the fixed text
				// meaning the current location cannot be obtained is used instead.
				String adr = PreferencesUtils.getSharePreStr(mContext, "location_adr_detail");
				if(TextUtils.isEmpty(adr)){
					adr = "无法获取当前位置";
				}
				// This toast appears only for right-hand messages (isComing neither 0 nor 9).
				// Left-hand locations open the map without it.
				if (msg.getIsComing() != 0 && 9 != msg.getIsComing()) {
					Toast.makeText(mContext, adr, Toast.LENGTH_LONG).show();
				}
				String lat = path;
				if( TextUtils.isEmpty(lat)){
					lat = "116.404,39.915";
				}
				Intent intentMap = new Intent(mContext,WebImageActivity.class);
				intentMap.putExtra("images", true);
				if (imgList == null) {
					imgList = new ArrayList<Photo>();
				}
				imgList.clear();
				photo = new Photo();
				// The same fallback and URL pattern as in getView, but at 480x800 for the viewer.
				photo.imgPath ="http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center="+lat+
						"&markers=|"+lat+"&markerStyles=l,A,0xFF0000";
				imgList.add(photo);
				intentMap.putExtra("photos",imgList);
				mContext.startActivity(intentMap);
			}
		}

	}

	/**
	 * Returning false from both methods makes the ListView treat no row as selectable or
	 * clickable. All interaction goes through the listeners set on child views in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
