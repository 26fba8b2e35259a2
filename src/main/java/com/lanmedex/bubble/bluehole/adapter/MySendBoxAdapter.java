/*
 * Lists the boxes the signed-in user has sent, for MySendBoxsActivity. The activity fills the list
 * with add, which replaces the list, or update, which appends to it. Each row shows the box title
 * and send time with the current user's nickname and avatar; taps open the box's discussion screen
 * or the sender's profile. The delete button asks for confirmation, then posts userCode and
 * boxCode to deleteBox.do. A JSON true reply makes the activity refresh from the top, so the
 * deleted box drops out of the reloaded list.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.box.MySendBoxsActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.http.Header;

/**
 * 我发出的宝箱详情适配器
 *
 */
public class MySendBoxAdapter extends BaseAdapter {
	/**
	 * Null until add is first called; getCount and getItem treat null as an empty list.
	 */
	List<Box> list;
	/**
	 * Held as the concrete activity type because a successful delete calls its onRefresh.
	 */
	MySendBoxsActivity ctx;
	LayoutInflater inflater;

	public MySendBoxAdapter(MySendBoxsActivity ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Keeps the caller's list object itself, so a later update appends into that same list.
	 */
	public void add(List<Box> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Needs add to have run first, since it appends to the list that add stored.
	 */
	public void update(List<Box> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Final so each click listener below captures this row's box; rebinding a recycled row
		// installs new listeners that replace the old ones.
		final Box obj = list.get(position);
		final ViewHold hold;
		if (view == null) {
			view = inflater.inflate(R.layout.i_list_box_my_item_i, parent, false);
			hold = new ViewHold(view);
			view.setTag(hold);
		} else {
			hold = (ViewHold) view.getTag();
		}

		hold.my_message.setText(obj.getTitle());
		// The nickname comes from the signed-in user, not from the box, so every row shows the
		// same name.
		hold.my_user_name.setText(MyApplication.getUserBase().getNickName());
		// Formatted by DateProcess with the pattern MM月dd日 HH:mm; a null date clears the text so a
		// recycled row does not keep another box's time.
		if (obj.getCreateDate() != null) {
			String date = DateProcess.longToDateString(
					Long.valueOf(obj.getCreateDate()), "MM月dd日 HH:mm");
			hold.my_send_time.setText(date);
		} else {
			hold.my_send_time.setText("");
		}

		// Loads the avatar only when the user and a head image exist; otherwise the image view
		// keeps whatever it showed before.
		if (MyApplication.getUserBase() != null
				&& MyApplication.getUserBase().getHeadImg() != null) {
			ImageManager.getImageLoader().displayImage(
					"http://img.host.example/"
							+ MyApplication.getUserBase().getHeadImg(),
					hold.user_logo_image, ImageManager.options);
		}
		// The title and the user_info_view area both open DiscussBoxActivity with the box's
		// boxCode; the avatar and the name both open OtherPropleActivity with its userCode.
		hold.my_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = DiscussBoxActivity_.intent(ctx).get();
				intent.putExtra("boxCode", obj.getBoxCode());
				ctx.startActivity(intent);

			}
		});
		hold.user_logo_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("click", "true");
				Intent intent = OtherPropleActivity_.intent(ctx).get();
				intent.putExtra("userCode", obj.getUserCode());
				ctx.startActivity(intent);

			}
		});
		hold.my_user_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = OtherPropleActivity_.intent(ctx).get();
				intent.putExtra("userCode", obj.getUserCode());
				ctx.startActivity(intent);

			}
		});
		hold.user_info_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = DiscussBoxActivity_.intent(ctx).get();
				intent.putExtra("boxCode", obj.getBoxCode());
				ctx.startActivity(intent);
			}
		});
		// Nothing is sent until the user confirms; cancelling only closes the dialog.
		hold.discuss_send_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("删除我发出的宝箱(气球)")
						.setContentText("删除后将不会在出现列表中,确定要删除吗？")
						.setCancelText("取消")
						.setConfirmText("确定")
						.showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										sDialog.cancel();
									}

								})
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										// The map is turned into RequestParams by TokenUtil before
										// posting; it carries the signed-in userCode and this
										// row's boxCode.
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("userCode",
												MyApplication.userCode);
										params.put("boxCode", obj.getBoxCode());
										RequestParams pSet = TokenUtil
												.getRequestParams(params);
										BaseActionBarActivity
												.getClient()
												.post("http://203.0.113.10/"
														+ "box/boxdata/deleteBox.do",
														pSet,
														new BaseJsonHttpResponseHandler<Boolean>() {

															@Override
															public void onSuccess(
																	int statusCode,
																	Header[] headers,
																	String rawJsonResponse,
																	Boolean t) {
																// t is the Boolean from parseResponse; true reloads
																// the list from the top and shows a success toast,
																// false only shows the failure toast.
																if (t) {
																	ctx.onRefresh(SwipyRefreshLayoutDirection.TOP);
																	Toast.makeText(
																			ctx,
																			"删除成功",
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	Toast.makeText(
																			ctx,
																			"删除失败",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}

															// Network or HTTP errors show the same failure toast
															// as a false reply, and the list is left as it is.
															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	Throwable throwable,
																	String rawJsonData,
																	Boolean t) {
																Toast.makeText(
																		ctx,
																		"删除失败",
																		Toast.LENGTH_SHORT)
																		.show();
															}

															// Turns the raw body into the Boolean passed to
															// onSuccess as t; for example a body of true yields
															// Boolean.TRUE.
															@Override
															protected Boolean parseResponse(
																	String rawJsonData,
																	boolean isFailure)
																	throws Throwable {
																Gson gson = GsonUtil
																		.getGson();
																Boolean result = gson
																		.fromJson(
																				rawJsonData,
																				new TypeToken<Boolean>() {
																				}
																						.getType());
																return result;
															}

														});
										// Closes the dialog as soon as the request starts, without
										// waiting; the result toast appears later, when the reply
										// arrives.
										sDialog.cancel();
									}

								}).show();
			}
		});

		return view;
	}

	/**
	 * Caches the row's child views once per inflated view so getView skips repeated findViewById
	 * lookups.
	 */
	static class ViewHold {
		CircleImageView user_logo_image;// 用户头像
		TextView my_user_name;// 用户名
		TextView my_send_time;// 发送时间
		TextView my_message;// 留言内容
		RelativeLayout send_msg_layout;// 气球
		FancyButton discuss_send_msg;// 删除我发出的留言
		/**
		 * Clickable area that opens the box discussion, the same as tapping the title.
		 */
		LinearLayout user_info_view;

		public ViewHold(View view) {
			user_logo_image = (CircleImageView) view
					.findViewById(R.id.user_logo_image);
			my_user_name = (TextView) view.findViewById(R.id.my_user_name);
			my_send_time = (TextView) view.findViewById(R.id.my_send_time);
			my_message = (TextView) view.findViewById(R.id.my_message);
			send_msg_layout = (RelativeLayout) view
					.findViewById(R.id.send_msg_layout);
			discuss_send_msg = (FancyButton) view
					.findViewById(R.id.discuss_send_msg);
			user_info_view = (LinearLayout) view
					.findViewById(R.id.user_info_view);
		}
	}

}
