/*
 * Shows daily tasks for MainActivity, pairing each UserRenwuVO in list with the progress count at
 * the same index in jindu. Both must be set, and jindu must be at least as long as list, before
 * the ListView draws. A task whose progress has reached its target offers a claim button. Tapping
 * it runs getRenwuScore, which posts the claim and updates the row and the task's state from the
 * Boolean reply. A successful claim broadcasts com.android.blue.shuaxin_jf.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.UserRenwuVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class EveryDayAdapter extends BaseAdapter {

	private MainActivity context;
	/**
	 * Parses the server reply in getRenwuScore.
	 */
	Gson gson = new Gson();
	private List<UserRenwuVO> list;
	/**
	 * Progress count for each task, indexed by list position.
	 */
	private Integer[] jindu;
	public EveryDayAdapter(MainActivity context) {
		this.context = context;
		// getList returns this same, still-null field, so the list starts null and getCount
		// reports 0 until setList is called.
		this.list =  this.getList();
	}

	public List<UserRenwuVO> getList() {
		return list;
	}

	public void setList(List<UserRenwuVO> list) {
		this.list = list;
	}

	public Integer[] getJindu() {
		return jindu;
	}

	public void setJindu(Integer[] jindu) {
		this.jindu = jindu;
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup partent) {
		final UserRenwuVO obj = this.list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.layout_renwu_adapter,partent, false);
			holder = new ViewHolder();
			holder.renwuContent = (TextView) convertView.findViewById(R.id.renwu_content);
			holder.renwuJindu = (TextView) convertView.findViewById(R.id.renwu_jindu);
			holder.renwuState = (TextView) convertView.findViewById(R.id.renwu_state);
			holder.renwujiangli = (TextView) convertView.findViewById(R.id.renwu_jiangli);
			holder.renwuNum = (TextView) convertView.findViewById(R.id.renwu_num);
			holder.renwuStateImg = (ImageView) convertView.findViewById(R.id.renwu_state_img);
			holder.loading = (ImageView) convertView.findViewById(R.id.loading_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The empty-string prefix makes a null getter value display as the text null instead of
		// throwing.
		holder.renwuContent.setText(""+obj.getRenwuContent());
		holder.renwuJindu.setText(""+jindu[position]);
		holder.renwuNum.setText("/"+obj.getRenwuNum());
		holder.renwujiangli.setText("+"+obj.getRenwuAwardJf());

		// Tasks with a null target skip all of the state handling below.
		if(obj.getRenwuNum()!=null){
			// A task is complete when progress reaches the target. For example, jindu 5 with
			// target 5 is complete, while 3 with target 5 is not.
			if(jindu[position]>=obj.getRenwuNum()){
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.show, holder.renwuStateImg);
				// State 0 shows the claim button. Any other value shows the claimed label, and
				// that value is what getRenwuScore sets on success.
				if(obj.getRenwuState()==0){
					holder.renwuState.setText("领取奖励");
					holder.renwuState.setBackgroundResource(R.drawable.yuanjiao_jinhuangse);
					holder.renwuState.setVisibility(View.VISIBLE);
					final ViewHolder holder2 = holder;
					// setOnClickListener also makes the view clickable again, so a recycled button
					// that was disabled becomes tappable.
					holder.renwuState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabled first, so further taps are ignored while the request runs.
							holder2.renwuState.setClickable(false);
							holder2.loading.setVisibility(View.VISIBLE);
							Animation anim = AnimationUtils.loadAnimation(context ,R.anim.xuanzhuan_never_stop);
							anim.setFillAfter(false);
							holder2.loading.startAnimation(anim);
							// The same task is passed as both rw and obj.
							getRenwuScore(obj, holder2.renwuState, holder2.loading, obj);
						}
					});
				}else{
					holder.renwuState.setClickable(false);
					holder.renwuState.setText("已领取");
					holder.renwuState.setBackgroundResource(R.drawable.yuanjiao_huise);
					holder.renwuState.setVisibility(View.VISIBLE);
				}
			}else{
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.show2, holder.renwuStateImg);
				holder.renwuState.setVisibility(View.GONE);
				holder.loading.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Posts the task id, user code and award score as params built by TokenUtil. textView and
	 * imageView are the row's button and spinner, which the callbacks update.
	 */
	public void getRenwuScore(final UserRenwuVO rw, final TextView textView, final ImageView imageView, final UserRenwuVO obj){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("renwuId", rw.getId());
		params.put("userCode",rw.getUserCode());
		params.put("score",rw.getRenwuAwardJf());
		RequestParams pSet = TokenUtil.getRequestParams(params);

		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/getRenwuScore.do",
				pSet, new BaseJsonHttpResponseHandler<Boolean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
											 String rawJsonResponse, Boolean response) {
						// On true the spinner stops and hides, and the button shows the claimed
						// label. The task's state is set to 1 so later binds also show it as
						// claimed.
						if(response ){
							imageView.clearAnimation();
							imageView.setVisibility(View.GONE);
							textView.setText("已领取");
							textView.setBackgroundResource(R.drawable.yuanjiao_huise);
							obj.setRenwuState(1);
							//发送广播，通知刷新积分
							Intent intent = new Intent("com.android.blue.shuaxin_jf");
							context.sendBroadcast(intent);
						}else{
							imageView.clearAnimation();
							imageView.setVisibility(View.GONE);
							textView.setText("领取失败");
							textView.setBackgroundResource(R.drawable.yuanjiao_huise);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
											 Throwable throwable, String rawJsonData, Boolean errorResponse) {
						imageView.clearAnimation();
						imageView.setVisibility(View.GONE);
						// A network failure re-enables the button so the claim can be retried, and
						// shows a toast asking the user to check the connection.
						textView.setClickable(true);
						Toast.makeText(context, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					protected Boolean parseResponse(String rawJsonData,
													boolean isFailure) throws Throwable {
						// The body is read as a bare JSON boolean.
						Boolean result = gson
								.fromJson(
										rawJsonData,
										new TypeToken<Boolean>() {
										}.getType());
						return result;
					}
				});
	}

	static class ViewHolder {
		TextView renwuContent;
		TextView renwuState;
		TextView renwuJindu;
		TextView renwuNum;
		TextView renwujiangli;
		ImageView renwuStateImg;
		ImageView loading;
	}


}
