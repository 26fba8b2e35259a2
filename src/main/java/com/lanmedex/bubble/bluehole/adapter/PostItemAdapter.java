/*
 * Binds a feed of UserPostVO posts to list rows and wires each row's clicks. getView fills the
 * author block (avatar, nickname, sex icon and age), the relative post time, up to three
 * thumbnails, the distance, and the like and comment counts. It then attaches listeners that open
 * the image viewer, the post detail screen, the author's profile or the login screen. Each
 * ViewHolder remembers the post it last showed in boundVo, so the asynchronous like request in
 * givePostGood updates the post object on every successful response but touches the row only while
 * it still shows that post. add replaces the backing list, update appends to it and addFirstItem
 * inserts at the top, each followed by notifyDataSetChanged.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.post.PostDetailActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.PostImage;
import com.lanmedex.bubble.bluehole.entity.UserPostVO;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GoodAnimUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.NumberFormatUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 文章帖子界面
 */
public class PostItemAdapter extends BaseAdapter {

    Context context;
    List<UserPostVO> voList;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    LayoutInflater inflater;

    public PostItemAdapter(List<UserPostVO> voList, Context context) {
        this.context = context;
        this.voList = voList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list instead of merging into it, then redraws; passing null makes the
     * list show zero rows.
     */
    public void add(List<UserPostVO> vos) {
        voList = vos;
        notifyDataSetChanged();
    }

    public void update(List<UserPostVO> vos) {
        // Appends into the current list, so that list must be non-null and mutable; since the
        // adapter keeps the reference it was given, the caller's list object grows as well.
        voList.addAll(vos);
        notifyDataSetChanged();
    }

    public void addFirstItem(UserPostVO vo) {
        // Inserting at index 0 shows the post as the first row; the list must be non-null and
        // mutable.
        voList.add(0,vo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return voList == null ? 0 : voList.size();
    }

    @Override
    public UserPostVO getItem(int i) {
        // Returns null when no list is set; otherwise an out-of-range index throws from List.get.
        return voList == null ? null : voList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id shifts when addFirstItem inserts above it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final UserPostVO vo = voList.get(i);
        // A new row inflates the layout once and caches each child view in a ViewHolder tag, so
        // recycled rows skip every findViewById call.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_post_item_item, viewGroup, false);
            holder.user_nick_name = (TextView) view.findViewById(R.id.user_nick_name);
            holder.user_age = (TextView) view.findViewById(R.id.user_age);
            holder.sex_age_view = (LinearLayout) view.findViewById(R.id.sex_age_view);
            holder.sex_img = (ImageView) view.findViewById(R.id.sex_img);
            holder.user_head_view = (RelativeLayout) view.findViewById(R.id.user_head_view);
            holder.post_date = (TextView) view.findViewById(R.id.post_date);
            holder.post_content = (TextView) view.findViewById(R.id.post_content);
            holder.post_range = (TextView) view.findViewById(R.id.post_range);
            holder.post_praise = (TextView) view.findViewById(R.id.post_praise);
            holder.post_praise_unit = (TextView) view.findViewById(R.id.post_praise_unit);
            holder.post_comment = (TextView) view.findViewById(R.id.post_comment);
            holder.post_img_count = (TextView) view.findViewById(R.id.post_img_count);
            holder.user_head_img = (CircleImageView) view.findViewById(R.id.user_head_img);
            holder.image_one = (ImageView) view.findViewById(R.id.image_one);
            holder.image_two = (ImageView) view.findViewById(R.id.image_two);
            holder.image_three = (ImageView) view.findViewById(R.id.image_three);
            holder.good_view = (RelativeLayout) view.findViewById(R.id.good_view);
            holder.comment_view = (RelativeLayout) view.findViewById(R.id.comment_view);
            holder.good_icon = (ImageView) view.findViewById(R.id.good_icon);
            holder.comment_icon = (ImageView) view.findViewById(R.id.comment_icon);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Records which post this possibly recycled row now shows; givePostGood compares against
        // it before touching the row.
        holder.boundVo = vo;
        //设置用户头像
        if (vo.getHeadImg() != null) {
            // Only null falls back to the bundled default bitmap; any other value, including an
            // empty name, is appended to the image host prefix.
            ImageManager.imageLoader.displayImage("http://img.photos.example/" + vo.getHeadImg(), holder.user_head_img, ImageManager.options);
        } else {
            holder.user_head_img.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.ibl));
        }
        //设置用户昵称
        String nickName = vo.getNickName();
        // Names longer than six characters keep their first five characters plus an ellipsis, so
        // an eight-character name becomes five characters and "...", while a six-character name is
        // shown whole. A null nickname throws here.
        if (nickName.length() > 6) {
            nickName = nickName.substring(0, 5) + "...";
        }
        holder.user_nick_name.setText(nickName);
        //设置用户性别年龄
        Integer age = AgeCount.ageSwitch(vo.getAge());
        // Sex 0 shows the pp_men icon and 1 shows pp_female; any other value hides the icon, and
        // the age text is still set.
        if (vo.getSex() == 0) {
            holder.sex_img.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.pp_men));
            holder.sex_img.setVisibility(View.VISIBLE);
        } else if (vo.getSex() == 1) {
            holder.sex_img.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.pp_female));
            holder.sex_img.setVisibility(View.VISIBLE);
        } else {
            holder.sex_img.setVisibility(View.GONE);
        }
        // A null result from AgeCount.ageSwitch clears the age text, so a recycled row does not
        // keep the previous author's age.
        if (age != null) {
            holder.user_age.setText(String.valueOf(age));
        } else {
            holder.user_age.setText("");
        }

        //发帖内容
        holder.post_content.setText(vo.getPostContent());
        //发帖时间
        Long upTime = vo.getDiff();
        // The diff is treated as minutes: 3 or less shows "just now", 4 to 59 shows minutes, 60
        // through 1440 shows whole hours by integer division, and anything larger shows whole
        // days. For example, 150 gives "2小时前", 1440 gives "24小时前" and 3000 gives "2天前".
        if (upTime <= 3) {
            holder.post_date.setText("刚刚");
        } else if (upTime > 3 && upTime < 60) {
            holder.post_date.setText(upTime + "分钟前");
        } else if (upTime >= 60 && upTime <= (24 * 60)) {
            Long hour = upTime / 60;
            holder.post_date.setText(hour + "小时前");
        } else {
            Long day = upTime / (24 * 60);
            holder.post_date.setText(day + "天前");
        }

        // The count badge appears only when the post has more than three images, matching the
        // three thumbnail slots below; a post with 5 images shows three thumbnails plus the badge
        // "5".
        if (vo.getPostImgCount() <= 3) {
            holder.post_img_count.setVisibility(View.GONE);
        } else {
            holder.post_img_count.setVisibility(View.VISIBLE);
        }
        holder.post_img_count.setText(String.valueOf(vo.getPostImgCount()));
        // Collects the full-size URL of every image, not only the first three; each thumbnail
        // click and both detail-screen launches pass this same list.
        final ArrayList<Photo> lookList = new ArrayList<Photo>();
        Photo photo;
        //大图集合
        holder.image_one.setVisibility(View.GONE);  //避免重用图片失败问题
        holder.image_two.setVisibility(View.GONE);
        holder.image_three.setVisibility(View.GONE);
        // Every image is visited, but only indices 0, 1 and 2 bind a thumbnail slot; later images
        // are only added to lookList. Slots hidden above stay GONE for posts with fewer images,
        // and a null image list throws here.
        for (int l = 0; l < vo.getImageList().size(); l++) {
            PostImage image = vo.getImageList().get(l);
            //大图路径
            photo = new Photo();
            photo.imgPath = "http://img.photos.example/" + image.getImageUrl();
            lookList.add(photo);
            //小图路径
            StringBuilder sb = new StringBuilder("http://img.photos.example/" + image.getImageUrl() + "@100h_100w.jpg");
            switch (l) {
                case 0:
                    ImageManager.imageLoader.displayImage(sb.toString(), holder.image_one, ImageManager.options);
                    holder.image_one.setVisibility(View.VISIBLE);
                    // Each listener captures the lookList built during this binding and opens
                    // WebImageActivity at its own slot's index with the images flag set.
                    holder.image_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebImageActivity.class);
                            intent.putExtra("images", true);
                            intent.putExtra("position", 0);
                            intent.putParcelableArrayListExtra("photos", lookList);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    ImageManager.imageLoader.displayImage(sb.toString(), holder.image_two, ImageManager.options);
                    holder.image_two.setVisibility(View.VISIBLE);
                    holder.image_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebImageActivity.class);
                            intent.putExtra("images", true);
                            intent.putExtra("position", 1);
                            intent.putParcelableArrayListExtra("photos", lookList);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    ImageManager.imageLoader.displayImage(sb.toString(), holder.image_three, ImageManager.options);
                    holder.image_three.setVisibility(View.VISIBLE);
                    holder.image_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebImageActivity.class);
                            intent.putExtra("images", true);
                            intent.putExtra("position", 2);
                            intent.putParcelableArrayListExtra("photos", lookList);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        //设置距离
        double juli = vo.getRange();
        // Distances of at least 1 are printed in km; smaller ones are scaled by 1000 into metres,
        // so 0.35 becomes 350 before conventToString1 formats it.
        if(juli>=1){
            holder.post_range.setText(NumberFormatUtil.conventToString1(juli)+"km");
        }else{
            holder.post_range.setText(NumberFormatUtil.conventToString1(juli*1000)+"m");
        }
        //设置点赞
        if (vo.getPraiseNum() != null) {
            // When a count is present, the number and its unit label are both shown; the else
            // branch hides both, so a null count is never printed as zero.
            holder.post_praise.setText(String.valueOf(vo.getPraiseNum()));
            holder.post_praise.setVisibility(View.VISIBLE);
            holder.post_praise_unit.setVisibility(View.VISIBLE);
        } else {
            holder.post_praise.setVisibility(View.GONE);
            holder.post_praise_unit.setVisibility(View.GONE);
        }
        //设置评论数
        if (vo.getCommentNum() != null) {
            // The label is the count followed by the comment word; a null count hides the label
            // entirely.
            holder.post_comment.setText(vo.getCommentNum() + " 评论");
            holder.post_comment.setVisibility(View.VISIBLE);
        } else {
            holder.post_comment.setVisibility(View.GONE);
        }
        //是否点赞图标
        if (vo.getGiveGood()) {
            // A liked post draws the filled icon with blue count text, otherwise the plain icon
            // with grey text; both branches set both, so recycled rows never mix states.
            holder.good_icon.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.post_good_true));
            holder.post_praise.setTextColor(context.getResources().getColor(R.color.blue4));
        } else {
            holder.good_icon.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.post_good));
            holder.post_praise.setTextColor(context.getResources().getColor(R.color.gray));
        }
        //点赞事件
        holder.good_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a logged-in account: with one the request is sent, otherwise a
                // toast asks the user to log in and the login screen opens.
                if (MyApplication.getUser_2().getAccount() != null) {
                    givePostGood(vo, holder);
                } else {
                    ToastUtil.showCenterToast(context, "请先登录再来点赞吧");
                    LoginActivity_.intent(context).start();
                }
            }
        });
        //评论事件
        holder.comment_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment button and the whole-row click open the same detail screen with the
                // same post and photo list, and differ only in the item flag, which is false here
                // and true for the row.
                Intent intent = PostDetailActivity_.intent(context).get();
                intent.putExtra("item", false);
                intent.putExtra("userPostVo", vo);
                intent.putParcelableArrayListExtra("photos", lookList);
                context.startActivity(intent);
            }
        });
        //头像点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post without a userCode leaves both avatar views unresponsive.
                if (vo.getUserCode() != null) {
                    Intent intent = OtherPropleActivity_.intent(context).get();
                    intent.putExtra("userCode", vo.getUserCode());
                    context.startActivity(intent);
                }
            }
        };
        // The same listener serves the avatar image and its surrounding view, so tapping either
        // opens the author's profile.
        holder.user_head_img.setOnClickListener(clickListener);
        holder.user_head_view.setOnClickListener(clickListener);
        //项点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = PostDetailActivity_.intent(context).get();
                intent.putExtra("item", true);
                intent.putExtra("userPostVo", vo);
                intent.putParcelableArrayListExtra("photos", lookList);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds one row's child views so getView can rebind without lookups; boundVo is the post bound
     * last and is read by the like callback.
     */
    private class ViewHolder {
        TextView user_nick_name, post_date, post_content, post_range, user_age, post_praise, post_comment, post_img_count, post_praise_unit;
        CircleImageView user_head_img;
        ImageView image_one, image_two, image_three, sex_img, good_icon, comment_icon;
        LinearLayout sex_age_view;
        RelativeLayout good_view, comment_view, user_head_view;
        UserPostVO boundVo;
    }

    //点赞回调
    private void givePostGood(final UserPostVO vo, final ViewHolder holder) {
        // The body carries the current user's code and the post id; TokenUtil turns this map into
        // the request params.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", MyApplication.userCode);
        map.put("postId", vo.getId());
        RequestParams params = TokenUtil.getRequestParams(map);
        // The server answers with a JSON boolean, parsed in parseResponse: true means the post is
        // now liked, and false means the like was removed.
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/giveGoodToPost.do", params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean res) {
                if (res) {
                    ToastUtil.showCenterToast(context, "已点赞");
                    // The post object is updated before the row check, so even if the row has been
                    // recycled, the new state appears the next time this post is bound.
                    vo.setGiveGood(true);
                    // A null count is treated as 0, so the first like yields 1.
                    vo.setPraiseNum((vo.getPraiseNum() == null ? 0 : vo.getPraiseNum()) + 1);
                    // If the row now shows a different post, the callback returns without touching
                    // it, which also skips the count text set at the end.
                    if (holder.boundVo != vo) return;
                    holder.post_praise.setTextColor(context.getResources().getColor(R.color.blue4));
                    GoodAnimUtil.showAnimation(holder.good_view, Techniques.Swing, 1000);
                    holder.good_icon.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.post_good_true));
                } else {
                    ToastUtil.showCenterToast(context, "已取消赞");
                    vo.setGiveGood(false);
                    // On removal a null count becomes 0, and any other count drops by one, so 5
                    // becomes 4.
                    vo.setPraiseNum(vo.getPraiseNum() == null ? 0 : vo.getPraiseNum() - 1);
                    if (holder.boundVo != vo) return;
                    holder.post_praise.setTextColor(context.getResources().getColor(R.color.gray));
                    GoodAnimUtil.showAnimation(holder.good_view, Techniques.Swing, 1000);
                    holder.good_icon.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.post_good));
                }
                // Reached only when the row still shows this post, and for both outcomes.
                holder.post_praise.setText(vo.getPraiseNum() + "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                // On failure the post and the row stay unchanged; only a toast is shown.
                Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Gson reads the whole raw body as one Boolean, which becomes res in onSuccess.
                return GsonUtil.getGson().fromJson(rawJsonData, Boolean.class);
            }
        });
    }
}
