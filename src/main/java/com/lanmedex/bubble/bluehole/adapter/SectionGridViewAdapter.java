/*
 * Binds a grid of sections for a SectionGridListActivity, where each cell shows an image, name,
 * follower and new-topic counts, a profile line, and a like button only for sections the user has
 * not liked yet. Tapping a cell opens the post list for that section. Tapping like either sends a
 * save request through chooseMyLikeSection or, with no logged-in account, sends the user to login.
 * On a successful save the section moves from the activity's gridViewAdapter into its myAdapter.
 * The activity's pDialog is shown before the request and hidden in both callbacks.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.post.PostListActivity_;
import com.lanmedex.bubble.bluehole.activity.post.SectionGridListActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.entity.UserLikeSection;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SectionGridViewAdapter extends BaseAdapter{

	SectionGridListActivity context;
    List<SectionVO> list;   
    LayoutInflater inflater;
    /**
     * Stores the caller's list itself rather than a copy, so later addItem, removeItem and update
     * change that same list object.
     */
    public void add(List<SectionVO> list){  
    	this.list=list;
        notifyDataSetChanged();
    }   
    /**
     * Appends to the list set by the constructor or add, so one of those must have supplied a
     * non-null list first.
     */
    public void update(List<SectionVO> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    public void addItem(SectionVO s){
    	this.list.add(s);
    	notifyDataSetChanged();
    }
    /**
     * List.remove(Object) matches by equals and removes only the first match; if the section is
     * not present nothing changes, but the grid still refreshes.
     */
    public void removeItem(SectionVO s){
    	this.list.remove(s);
    	notifyDataSetChanged();
    }
    
	/**
	 * A null list is allowed here; getCount then reports 0 and getItem returns null.
	 */
	public SectionGridViewAdapter(List<SectionVO> list,SectionGridListActivity context){
		this.context=context;
		this.list=list;
	  inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list==null ? 0 :list.size();
	}

	@Override
	public SectionVO getItem(int position) {
		return list==null ? null :list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SectionVO section=list.get(position);
		ViewHolder holder = null;
		// A new cell is inflated only when no recycled view is supplied; the holder kept in the
		// tag saves the findViewById lookups on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_section_grid, parent,
					false);
			holder = new ViewHolder();

			holder.section_view=(RelativeLayout) convertView.findViewById(R.id.section_view);
			holder.section_image=(ImageView) convertView.findViewById(R.id.section_image);
			holder.section_name=(TextView) convertView.findViewById(R.id.section_name);
			holder.section_info=(TextView) convertView.findViewById(R.id.section_info);
			holder.like_btn=(TextView) convertView.findViewById(R.id.like_btn);
			holder.section_profile=(TextView) convertView.findViewById(R.id.section_profile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(section.getSectionImgUrl()!=null){
			// The image path is the stored name between a fixed host prefix and a fixed size
			// suffix, and the image is drawn with rounded options.
			ImageManager.imageLoader.displayImage("http://images.example/"+list.get(position).getSectionImgUrl()+"@480w_320h_1e_1c_5-2ci.png", holder.section_image, ImageManager.getRoundOptions());
		}
		holder.section_name.setText(section.getSectionName());
		// For example, likeNum 12 and newContent 3 render as "12关注/3新话题".
		holder.section_info.setText(section.getLikeNum()+"关注/"+section.getNewContent()+"新话题");
		holder.section_profile.setText(section.getProfile());
		// Both branches set visibility because cells are recycled, and a hidden button would
		// otherwise stay hidden for an unliked section.
		if(section.getLike()){
			holder.like_btn.setVisibility(View.GONE);
		}else {
			holder.like_btn.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind so that it captures this position's section
		// rather than one from an earlier use of the cell.
		holder.like_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null account counts as logged out; the dialog is shown only when a request
				// will actually be sent.
				if (MyApplication.getUser_2().getAccount() != null) {
					context.pDialog.show();
					chooseMyLikeSection(section);
				} else {
					ToastUtil.showCenterToast(context, "请先登录后再关注话题");
					LoginActivity_.intent(context).start();
				}
			}
		});
		holder.section_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = PostListActivity_.intent(context).get();
				// PostListActivity receives the serialized section together with its id and name
				// as separate strings and an "ok" flag set to true.
				Bundle bundle = new Bundle();
				bundle.putSerializable("section",section);
				bundle.putString("sectionId", section.getId());
				bundle.putString("sectionName", section.getSectionName());
				bundle.putBoolean("ok", true);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		RelativeLayout section_view;
		ImageView section_image;
		TextView section_name;
		TextView section_info;
		TextView section_profile;
		TextView like_btn;
	}
	/**
	 * Sends userCode and sectionId, wrapped by TokenUtil.getRequestParams, as a POST; the reply is
	 * parsed into a Result by parseResponse below.
	 */
	private void chooseMyLikeSection(final SectionVO section){
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("userCode",MyApplication.userCode);
		params.put("sectionId",section.getId());
		RequestParams rp=TokenUtil.getRequestParams(params);
		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveMyLikeSection.do",rp, new BaseJsonHttpResponseHandler<Result<String,UserLikeSection>>() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String,UserLikeSection> res) {
				// The dialog is hidden before the success check, so a reply that is not a success
				// only closes the dialog, with no message.
				context.pDialog.hide();
				if(res.isSuccess()){
					// The same object moves between the two adapters; after it is marked liked and
					// its count is raised by one, the followed list shows it with its button
					// hidden.
					context.gridViewAdapter.removeItem(section);
					section.setLike(true);
					section.setLikeNum(section.getLikeNum()+1);
					context.myAdapter.addItem(section);
					ToastUtil.showCenterToast(context, "关注成功");
				}
			}

			@Override
			protected Result<String,UserLikeSection> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// The TypeToken keeps the generic arguments of Result for Gson, which a plain
				// class literal would lose.
				return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String,UserLikeSection>>(){}.getType());
			}

			@Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String,UserLikeSection> errorResponse) {
		    	// Every failure, whatever its status code, ends with the dialog hidden and a short
		    	// generic network-error toast.
		    	context.pDialog.hide();
				Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
