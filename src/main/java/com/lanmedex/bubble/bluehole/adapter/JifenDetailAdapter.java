/*
 * Shows a history of point changes, one row per UserScoreDetail, with a label for the change type,
 * a signed amount and the creation time. The list starts null because the constructor copies
 * getList(), which returns the still-unset field. setList must therefore run before appendMore.
 * Neither of them calls notifyDataSetChanged, so the caller has to after changing the data.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.JifenDetailActivity;
import com.lanmedex.bubble.bluehole.entity.UserScoreDetail;
import com.lanmedex.bubble.bluehole.util.DateProcess;

import java.util.List;

public class JifenDetailAdapter extends BaseAdapter {
	private List<UserScoreDetail> list;
	private JifenDetailActivity mContext;
	
	public JifenDetailAdapter(JifenDetailActivity mContext) {
		this.mContext = mContext;
		list = getList();
	}

	public List<UserScoreDetail> getList() {
		return list;
	}

	public void setList(List<UserScoreDetail> list) {
		this.list = list;
	}
	
	public void appendMore(List<UserScoreDetail> moreData) {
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
		final UserScoreDetail obj = list.get(position);
		
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.user_jfdetail_adapter, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.type=(TextView)convertView.findViewById(R.id.type);
			viewHolder.jfChanged = (TextView)convertView.findViewById(R.id.jf_changed);
			viewHolder.date = (TextView)convertView.findViewById(R.id.create_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		 // Change type codes 5, 6, 7, 10 and 11 each map to a fixed label; any other code clears
		 // the text so a recycled row keeps no stale label.
		 if(obj.getChangeType()==6){//点球大战
		 viewHolder.type.setText("点球大战");
		 }else if(obj.getChangeType()==5){//猜数字获取
		 viewHolder.type.setText("猜数字");
		 }else if(obj.getChangeType()==7){//购物
		 viewHolder.type.setText("购买礼物");
		 }else if (obj.getChangeType()==10){//任务获得积分
			 viewHolder.type.setText("任务奖励");
		 }else if(obj.getChangeType()==11){//签到获取积分
			 viewHolder.type.setText("签到奖励");
		 }else{
			 viewHolder.type.setText("");
		 }
		 
		 // Amounts below 1 print as they are, so -3 shows "-3" and 0 shows "0"; amounts of 1 or
		 // more get a plus sign, so 5 shows "+5".
		 if(obj.getChangeScore()<1){
			 viewHolder.jfChanged.setText(""+obj.getChangeScore());
		 }else{
		 viewHolder.jfChanged.setText("+"+obj.getChangeScore());
		 }
		
		 // The creation time is converted to Long and formatted by DateProcess with a month-day,
		 // hour-minute pattern.
		 String date = DateProcess.longToDateString(Long.valueOf(obj.getCreateDate()), "MM月dd日 HH:mm");
		 viewHolder.date.setText(date);
		 
		
		return convertView;
	}

	static class ViewHolder {
		TextView type; //积分变化类型
		TextView date; //创建日期
		TextView jfChanged; //变化的积分
	}
}
