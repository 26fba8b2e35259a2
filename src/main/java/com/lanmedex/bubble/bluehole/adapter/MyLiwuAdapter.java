/*
 * Fills a grid with gifts the user has received, reusing the liwu_gridview cell to show image,
 * name, points and charm for each MyLiwuDetailVO. Tapping a cell opens a detail dialog with the
 * sender's head image, nickname, charm gain and send time. Tapping that head image opens the
 * sender's profile in OtherPropleActivity_. The list starts null because the constructor copies
 * getGiftStore(), which returns the unset field. setList must run before appendMore, and neither
 * calls notifyDataSetChanged.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.MyLiwuActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.MyLiwuDetailVO;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import java.util.List;

public class MyLiwuAdapter extends BaseAdapter {
	private MyLiwuActivity mContext;
	private List<MyLiwuDetailVO> list;

	public MyLiwuAdapter(MyLiwuActivity mContext) {
		this.mContext = mContext;
		list = getGiftStore();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final MyLiwuDetailVO obj = list.get(position);

		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.liwu_gridview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.liwutu = (ImageView) convertView
					.findViewById(R.id.liwu_tupian);
			viewHolder.liwuname = (TextView) convertView
					.findViewById(R.id.liwu_name);
			viewHolder.liwujifen = (TextView) convertView
					.findViewById(R.id.liwu_jifen);
			viewHolder.liwumeili = (TextView) convertView
					.findViewById(R.id.liwu_meili);
			viewHolder.liwulayout = (LinearLayout) convertView
					.findViewById(R.id.liwu_layout);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Grid images use ImageManager.nohcOptions, while the sender head in the dialog uses
		// ImageManager.options.
		ImageManager.imageLoader.displayImage(
				"http://img.example/" + obj.getGiftUrl(),
				viewHolder.liwutu, ImageManager.nohcOptions);

		viewHolder.liwuname.setText(obj.getGiftName());
		viewHolder.liwujifen.setText("积分 " + obj.getGiftMoney());
		viewHolder.liwumeili.setText("魅力+" + obj.getGiftMeili());
		/**
		 * 礼物点击事件
		 */
		viewHolder.liwulayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(mContext)
						.create();
				// Shown first so that AlertDialog's own layout is in place before liwu_my_detail
				// replaces the window content.
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.liwu_my_detail);

				TextView fromName = (TextView) window.findViewById(R.id.from_name);
				TextView jiameili = (TextView) window.findViewById(R.id.jiameili);
				TextView liwu_date = (TextView) window.findViewById(R.id.liwu_date);
				final ImageView fromImg = (ImageView) window.findViewById(R.id.from_img);
				// Same month-day, hour-minute pattern as the points history, applied to the gift's
				// creation time converted to Long.
				String date = DateProcess.longToDateString(
						Long.valueOf(obj.getCreateDate()), "MM月dd日 HH:mm");
				
				ImageManager.imageLoader.displayImage(
						"http://img.example/"
								+ obj.getHeadImg(), fromImg,
						ImageManager.options);
				
				jiameili.setText("魅力+"+obj.getGiftMeili());
				fromName.setText("赠送者:"+obj.getNickName());
				liwu_date.setText("赠于:"+date);
				
				//点击头像进入用户信息界面
				fromImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								OtherPropleActivity_.class);
						// The sender's user code is passed as the userCode extra; the dialog is
						// not dismissed here.
						intent.putExtra("userCode", obj.getFromUserCode());
						mContext.startActivity(intent);
						
					}
				});
				
			}
		});

		return convertView;
	}

	public List<MyLiwuDetailVO> getGiftStore() {
		return list;
	}

	public void setList(List<MyLiwuDetailVO> list) {
		this.list = list;
	}

	public void appendMore(List<MyLiwuDetailVO> moreData) {
		this.list.addAll(moreData);
	}

	static class ViewHolder {
		ImageView liwutu;// 礼物图
		TextView liwuname;// 礼物名字
		TextView liwujifen;// 积分
		TextView liwumeili;// 魅力
		LinearLayout liwulayout;// 礼物点击布局
	}
}
