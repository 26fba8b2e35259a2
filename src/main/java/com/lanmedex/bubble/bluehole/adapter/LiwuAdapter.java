/*
 * Fills a gift store grid with GiftStore items, each cell showing the gift image, name, point
 * price and charm bonus. Tapping a cell opens a confirmation dialog with the same details.
 * Confirming compares the user's points with the price and hands the gift to
 * LiwuActivity.sendLiwu; otherwise a toast reports too few points. The list starts null because
 * the constructor copies getGiftStore(), which returns the unset field, so setList must supply the
 * data and the caller must notify the adapter.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.LiwuActivity;
import com.lanmedex.bubble.bluehole.entity.GiftStore;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiwuAdapter extends BaseAdapter {
	
	private LiwuActivity mContext;
	private List<GiftStore> list;
	
	
	public LiwuAdapter (LiwuActivity mContext){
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
		final GiftStore obj = list.get(position);
		
		if (convertView == null) {
			convertView=mContext.getLayoutInflater().inflate(R.layout.liwu_gridview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.liwutu = (ImageView)convertView.findViewById(R.id.liwu_tupian);
			viewHolder.liwuname =(TextView)convertView.findViewById(R.id.liwu_name);
			viewHolder.liwujifen =(TextView)convertView.findViewById(R.id.liwu_jifen);
			viewHolder.liwumeili =(TextView)convertView.findViewById(R.id.liwu_meili);
			viewHolder.liwulayout = (LinearLayout)convertView.findViewById(R.id.liwu_layout);
		
			convertView.setTag(viewHolder);
		}else {
			
		viewHolder=(ViewHolder)convertView.getTag();

		}
		// Cells and the dialog load the same URL with ImageManager.options, so the dialog can
		// reuse the cached image.
		ImageLoader.getInstance().displayImage("http://img.example/"+obj.getGiftUrl(),
				viewHolder.liwutu, ImageManager.options);
		
		viewHolder.liwuname.setText(obj.getGiftName());
		viewHolder.liwujifen.setText("积分 " + obj.getGiftMoney());
		viewHolder.liwumeili.setText("魅力+"+obj.getGiftMeili());
		
		viewHolder.liwulayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog dialog =new AlertDialog.Builder(mContext).create();
				// The dialog is shown before its window content is replaced, because AlertDialog
				// installs its own layout when first shown and would otherwise cover liwu_alert.
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.liwu_alert);
				
				TextView ok = (TextView)window.findViewById(R.id.btn_ok);
				TextView no = (TextView)window.findViewById(R.id.btn_cancel);
				TextView detailName=(TextView)window.findViewById(R.id.detail_name);
				TextView detailJifen=(TextView)window.findViewById(R.id.detail_jifen);
				TextView detailMeili=(TextView)window.findViewById(R.id.detail_meili);
				TextView tittleName=(TextView)window.findViewById(R.id.tittle_name);
				final ImageView detailImg =(ImageView)window.findViewById(R.id.detail_img);
				
				ImageLoader.getInstance().displayImage("http://img.example/"+obj.getGiftUrl(),
				detailImg, ImageManager.options);
				detailJifen.setText("积分"+obj.getGiftMoney());
				detailMeili.setText("魅力+"+obj.getGiftMeili());
				detailName.setText(obj.getGiftName());
				tittleName.setText(obj.getGiftName());
				
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The current points come from MyApplication as text and are parsed on
						// each press. With 120 points, a gift costing 100 is sent and the dialog
						// closed; with 80, the dialog stays open and the toast appears.
						if(Integer.valueOf(MyApplication.getJifen())>=obj.getGiftMoney()){
						mContext.sendLiwu(obj);
						dialog.dismiss();
						}else{
							// Duration 0 is Toast.LENGTH_SHORT.
							Toast.makeText(mContext,"积分不足",0).show();
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				
				
			}
		});
		
		
		return convertView;
	}
	public List<GiftStore> getGiftStore() {
		return list;
	}
	
	public void setList(List<GiftStore> list) {
		this.list = list;
	}
	
	static class ViewHolder{
		ImageView liwutu;//礼物图
		TextView liwuname;//礼物名字
		TextView liwujifen;//积分
		TextView liwumeili;//魅力
		LinearLayout liwulayout;//礼物点击布局
	}
}
