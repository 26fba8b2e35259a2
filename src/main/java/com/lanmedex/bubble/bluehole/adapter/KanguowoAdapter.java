/*
 * Lists visitor entries from SomeGoodVO objects: head image from the image host, nickname,
 * relative time, age with a sex mark and badge background, and signature. A tap opens that
 * visitor's profile. ageSwitch writes its result into the shared displayAge field, which getView
 * reads on the next line, so each setText must follow its own ageSwitch call. Today's date is read
 * once into year, month and day when the adapter is created. The list starts null until setList is
 * called.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.activity.user.VisitorActivity;
import com.lanmedex.bubble.bluehole.entity.SomeGoodVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class KanguowoAdapter extends BaseAdapter {
	/**
	 * Evaluated once at construction, so ages keep using that day even if the adapter lives past
	 * midnight.
	 */
	Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH) + 1;
	int day = calendar.get(Calendar.DAY_OF_MONTH);

	String yearText;
	String monthText;
	String dayText;

	Integer displayAge;
	private List<SomeGoodVO> list;
	private VisitorActivity context;

	public KanguowoAdapter(VisitorActivity context) {
		this.context = context;
		list = getList();
	}

	public List<SomeGoodVO> getList() {
		return list;
	}

	public void setList(List<SomeGoodVO> list) {
		this.list = list;
	}

	public void appendMore(List<SomeGoodVO> moreData) {
		this.list.addAll(moreData);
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
		/**
		 * 访客
		 */
		final SomeGoodVO obj = list.get(position);

		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.zan_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.zanHeadImg = (ImageView) convertView
					.findViewById(R.id.zan_head_img);
			viewHolder.zanNickName = (TextView) convertView
					.findViewById(R.id.zan_nickName);
			viewHolder.zanDate = (TextView) convertView
					.findViewById(R.id.zan_date);
			viewHolder.zanSign = (TextView) convertView
					.findViewById(R.id.zan_sign);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.black_layout);
			viewHolder.girlLayout = (LinearLayout) convertView
					.findViewById(R.id.zan_girl);
			viewHolder.girlAge = (TextView) convertView
					.findViewById(R.id.zan_girl_age);
			viewHolder.sexBiaozhi = (TextView) convertView
					.findViewById(R.id.sex_biaozhi);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		getStandardDate(obj.getCreateDate());
		ImageLoader.getInstance().displayImage(
				"http://img.example/" + obj.getHeadImg(),
				viewHolder.zanHeadImg);

		viewHolder.zanNickName.setText(obj.getNickName());
		String date = getStandardDate(obj.getCreateDate());
		viewHolder.zanDate.setText("" + date);

		// Sex code 0 gets the ♂ mark and the sex_yuanjiao_lanse background; any other value gets ♀
		// and yuanjiao_fense. Both branches compute the age the same way.
		if (obj.getSex() == 0) {
			ageSwitch(obj.getAge());
			viewHolder.girlAge.setText(displayAge + "");
			viewHolder.sexBiaozhi.setText("♂");
			viewHolder.girlLayout.setBackgroundResource(R.drawable.sex_yuanjiao_lanse);
		} else {
			ageSwitch(obj.getAge());
			viewHolder.girlAge.setText(displayAge + "");
			viewHolder.sexBiaozhi.setText("♀");
			viewHolder.girlLayout.setBackgroundResource(R.drawable.yuanjiao_fense);
		}
		// A null signature clears the text so a recycled row does not keep the previous visitor's
		// signature.
		if (obj.getSign() != null) {
			viewHolder.zanSign.setText(obj.getSign() + "");
		} else {
			viewHolder.zanSign.setText("");
		}

		viewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherPropleActivity_.class);
				intent.putExtra("userCode", obj.getFromUserCode());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	

	/**
	 * Builds today as a yyyyMMdd integer, zero-padding month and day, and subtracts birthday,
	 * which must be in the same form. The leading digits of the difference are the whole years.
	 * With today 20240315 and birthday 19900601 the difference is 339714, six digits, so the age
	 * is 33. With birthday 20150101 it is 90214, five digits, so the age is 9. Differences of any
	 * other length are shown whole.
	 */
	public void ageSwitch(int birthday) {
		yearText = String.valueOf(year);
		if (String.valueOf(month).length() == 1) {
			monthText = "0" + String.valueOf(month);
		} else {
			monthText = String.valueOf(month);
		}
		if (String.valueOf(day).length() == 1) {
			dayText = "0" + String.valueOf(day);
		} else {
			dayText = String.valueOf(day);
		}
		String date = yearText + monthText + dayText;
		Integer time = Integer.valueOf(date);
		Integer age = time - birthday;
		if (String.valueOf(age).length() == 5) {
			displayAge = Integer.parseInt((String.valueOf(age)).substring(0, 1));
		} else if (String.valueOf(age).length() == 6) {
			displayAge = Integer.parseInt((String.valueOf(age)).substring(0, 2));
		} else {
			displayAge = Integer.parseInt(String.valueOf(age));
		}
	}
	/**
	 * Turns a millisecond timestamp string into a relative label. Elapsed minutes, hours and days
	 * are rounded up, and the largest unit above 1 wins: 90 seconds gives minute 2 and hour 1, so
	 * "2分钟前". Days of 30 or more become day/30 months, 24 hours becomes "1天", exactly 60 minutes
	 * becomes "1小时", and up to 60 seconds becomes "1分钟". If nothing matches, as under two seconds
	 * or for a future time, the bare "前" becomes "刚刚".
	 */
	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t);
		// Integer division truncates before Math.ceil runs, so mill is whole seconds rounded down,
		// unlike the three units below.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		if (day - 1 > 0) {
			if (day < 30) {
				sb.append(day + "天");
			} else {
				sb.append(day / 30 + "个月");
			}
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill <= 60) {
				sb.append("1分钟");
			} else {
				sb.append("刚刚");
			}
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		if (sb.toString().equals("前")) {
			sb = new StringBuffer();
			sb.append("刚刚");
		}
		return sb.toString();
	}

	static class ViewHolder {
		ImageView zanHeadImg;// 头像
		TextView zanNickName;// 昵称
		TextView zanDate;// 日期
		TextView zanSign;// 签名
		LinearLayout layout;// 点击事件
		LinearLayout girlLayout;
		TextView girlAge;
		TextView sexBiaozhi;
	}
}
