/*
 * Lists photo groups by upload date for UserPhotoActivity. Each row shows a date and an
 * InnerGridView filled by a new PhotoGrideViewAdapter over that date's photos, with userId passed
 * on. Data arrives through setmDummyStrings or appendMore; until then the list is null and
 * getCount reports 0.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.UserPhotoActivity;
import com.lanmedex.bubble.bluehole.entity.UserPhotoDate;
import com.lanmedex.bubble.bluehole.view.InnerGridView;

import java.util.List;

public class DummyListViewAdapter extends BaseAdapter {

	private UserPhotoActivity mContext;
	private List<UserPhotoDate> mDummyStrings;
	
	String userId;

	public DummyListViewAdapter(UserPhotoActivity context,String userId) {
		mContext = context;
		// getDummyStrings returns this same field, still null at this point, so the list stays
		// null until setmDummyStrings is called.
		mDummyStrings = this.getDummyStrings();
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return this.mDummyStrings == null ? 0 : this.mDummyStrings.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDummyStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup partent) {
		UserPhotoDate obj = this.mDummyStrings.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.userphoto_listview,
					partent, false);

			holder = new ViewHolder();
			holder.mText = (TextView) convertView.findViewById(R.id.photo_date);
			holder.gridView = (InnerGridView) convertView.findViewById(R.id.photo_gridView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mText.setText(obj.getUploadDate());
		
		if(!obj.getList().isEmpty()){
			// A fresh grid adapter is built on every bind, so a recycled row always shows the
			// photos of its current date.
			PhotoGrideViewAdapter adapter = new PhotoGrideViewAdapter(mContext,userId);
			adapter.setmDummyStrings(obj.getList());
			holder.gridView.setAdapter(adapter);
		} else {
			holder.gridView.setAdapter(null);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView mText;
		InnerGridView gridView;
	}

	public void setmDummyStrings(List<UserPhotoDate> mDummyStrings) {
		this.mDummyStrings = mDummyStrings;
	}
	
	/**
	 * Adds to the existing list, which must already be set. It does not call notifyDataSetChanged,
	 * so the caller has to.
	 */
	public void appendMore(List<UserPhotoDate> moreData) {
		this.mDummyStrings.addAll(moreData);
	}
	
	public List<UserPhotoDate> getDummyStrings() {
		return mDummyStrings;
	}
	
}
