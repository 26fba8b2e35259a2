/*
 * Lists forum sections with an image, name, follower and new-topic counts, a profile text and a
 * follow button. The button is hidden for sections already followed. Tapping a row opens the post
 * list for that section. Tapping follow while signed in posts the user and section to the server
 * through chooseMyLikeSection. On a successful result the section is marked followed locally, its
 * count goes up by one and the list refreshes. A user who is not signed in gets a prompt and is
 * sent to the login screen.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.post.PostListActivity_;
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

public class SectionAdapter extends BaseAdapter {
    Context context;
    List<SectionVO> list;
    LayoutInflater inflater;

    /**
     * Replaces the whole backing list with list2 and refreshes the view.
     */
    public void add(List<SectionVO> list2) {
        this.list = list2;
        this.notifyDataSetChanged();

    }

    /**
     * Appends list2 to the current list. The current list must already be non-null, set either by
     * the constructor or by add.
     */
    public void update(List<SectionVO> list2) {
        this.list.addAll(list2);
        this.notifyDataSetChanged();

    }

    public SectionAdapter(List<SectionVO> list, Context context) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SectionVO getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SectionVO section = list.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_section_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.section_view = (RelativeLayout) view.findViewById(R.id.section_view);
            viewHolder.section_image = (ImageView) view.findViewById(R.id.section_image);
            viewHolder.section_name = (TextView) view.findViewById(R.id.section_name);
            viewHolder.section_info = (TextView) view.findViewById(R.id.section_info);
            viewHolder.section_profile = (TextView) view.findViewById(R.id.section_profile);
            viewHolder.like_btn = (Button) view.findViewById(R.id.like_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // When no image URL is set, no load is requested and the image view is left as it is.
        if (section.getSectionImgUrl() != null) {
            ImageManager.imageLoader.displayImage("http://images.example/" + list.get(i).getSectionImgUrl(), viewHolder.section_image, ImageManager.options);

        }
        viewHolder.section_name.setText(section.getSectionName());
        // Renders as "<follows> 关注 / <new topics> 新话题", for example "12关注 / 3新话题".
        viewHolder.section_info.setText(section.getLikeNum() + "关注 / " + section.getNewContent() + "新话题");
        viewHolder.section_profile.setText(section.getProfile());
        // Visibility is set in both branches because row views are recycled. A recycled followed
        // row must not hide the button for an unfollowed one.
        if (section.getLike()) {
            viewHolder.like_btn.setVisibility(View.GONE);
        } else {
            viewHolder.like_btn.setVisibility(View.VISIBLE);
        }
        viewHolder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null account on the stored user counts as signed in.
                if (MyApplication.getUser_2().getAccount() != null) {
                    chooseMyLikeSection(section, view);
                } else {
                    ToastUtil.showCenterToast(context, "请先登录再来关注哦");
                    LoginActivity_.intent(context).start();
                }

            }
        });
        viewHolder.section_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent comes from the generated activity builder. The extras carry the whole
                // section plus its id, its name and an "ok" flag set to true.
                Intent intent = PostListActivity_.intent(context).get();
                Bundle bundle = new Bundle();
                bundle.putSerializable("section", section);
                bundle.putString("sectionId", section.getId());
                bundle.putString("sectionName", section.getSectionName());
                bundle.putBoolean("ok",true);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    private class ViewHolder {
        RelativeLayout section_view;
        ImageView section_image;
        TextView section_name;
        TextView section_info;
        TextView section_profile;
        Button like_btn;
    }

    /**
     * The clicked button is passed in so it can be hidden at once on success. The request carries
     * the stored userCode and the section id.
     */
    private void chooseMyLikeSection(final SectionVO section, final View view) {

        Map<String, Object> params = new HashMap<>();
        params.put("userCode", MyApplication.userCode);
        params.put("sectionId", section.getId());
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/saveMyLikeSection.do", pSet, new BaseJsonHttpResponseHandler<Result<String, UserLikeSection>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, UserLikeSection> res) {
                // Only a result flagged as success changes local state. Any other result is
                // ignored silently.
                if (res.isSuccess()) {
                    section.setLike(true);
                    // The local count goes up by one so the info line is right without reloading,
                    // for example from 12 to 13. notifyDataSetChanged then re-binds the rows to
                    // show it.
                    section.setLikeNum(section.getLikeNum() + 1);
                    view.setVisibility(View.GONE);
                    SectionAdapter.this.notifyDataSetChanged();
                    Toast toast = Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, UserLikeSection> errorResponse) {
                // A network or parse failure shows a "network error, try again later" toast and
                // leaves the section unchanged.
                Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<String, UserLikeSection> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<String, UserLikeSection>>() {
                }.getType());
            }
        });


    }
}
