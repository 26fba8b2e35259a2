/*
 * Shows a list of Msg records as notice rows, each with only its content and date, and recycles
 * row views through a cached ViewHold tag.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Msg;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {

	Context ctx;
	List<Msg> list;
	LayoutInflater inflater;

	public SystemNoticeAdapter(Context ctx) {
		super();
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem tolerates a null list, but getView assumes setList has already supplied one.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row shares id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Msg obj = list.get(position);
		ViewHold hold;
		if (view == null) {
			view = inflater.inflate(R.layout.i_list_system_notice_item, null,
					false);
			hold = new ViewHold(view);
			view.setTag(hold);
		} else {
			hold = (ViewHold) view.getTag();
		}
		hold.chatfrom_content.setText(obj.getContent());
		hold.chat_time.setText(obj.getDate());
		return view;
	}

	static class ViewHold {

		TextView chatfrom_content;
		TextView chat_time;

		public ViewHold(View view) {
			chatfrom_content = (TextView) view
					.findViewById(R.id.chatfrom_content);
			chat_time = (TextView) view.findViewById(R.id.chat_time);
		}

	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<Msg> list) {
		this.list = list;
	}

	public List<Msg> getList() {
		return list;
	}
}
