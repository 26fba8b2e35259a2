/*
 * Shows one post in full, with its author, images, distance and like and comment counts, and a
 * paged list of comments below it; a signed-in user can like the post or add a comment. The post
 * comes in one of two ways. It can arrive as a serialized UserPostVO plus a photo list in the
 * launching intent. If only the userCode and postId extras are given, jumpPost fetches it, stores
 * it in vo and imgList, sets state and runs init again. init fills the header inflated in
 * onCreate, wires its click handlers, attaches CommentAdapter and loads the first comment page;
 * pulling the refresh layout down reloads page zero and pulling it up fetches the next one. Each
 * server call posts token-wrapped parameters through the shared async client and updates views in
 * its callbacks.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.PostCommentVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserPostVO;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.GoodAnimUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.NumberFormatUtil;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerGridView;
import com.lanmedex.bubble.bluehole.view.InnerListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * @Description 帖子详情界面
 */
@EActivity
public class PostDetailActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener{
    /**
     * Widgets of the list header, found by initHead inside the inflated header layout rather than
     * injected from the activity layout.
     */
    CircleImageView user_head_img;
    TextView user_nick_name,user_age,post_date,post_content,post_range,post_praise_unit;
    InnerGridView post_images;
    ImageView sex_img,comment_icon,good_icon;
    RelativeLayout good_view,comment_view;
    @ViewById
    InnerListView post_comment_view;
    @ViewById
    ImageView image_face;
    @ViewById
    EditText input_comment;
    RelativeLayout user_msg_view;
    InputMethodManager imm;
    TextView post_comment,post_praise;
    @ViewById
    TextView post_comment_btn;
    /**
     * The post on screen, set from the intent or by jumpPost and changed in place on like and
     * comment so the header counts stay in step with it.
     */
    UserPostVO vo;
    Integer age;
    Long upTime;
    StringBuilder sb;
    StringBuilder range;
    ArrayList<Photo> imgList;
    CommentAdapter commentAdapter;
    /**
     * Set true by jumpPost before it calls init again, so init takes the display branch even
     * though the intent has no userPostVo extra.
     */
    boolean state=false;
    /**
     * Zero-based comment page; the request offset is page * pageSize, so page 2 asks for 20
     * comments starting at offset 40.
     */
    int page=0;
    int pageSize=20;

    /**
     * Starting list handed to CommentAdapter; the adapter counts a null list as empty and creates
     * its own list on the first append.
     */
    List<PostCommentVO> commentVOList;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    /**
     * <p>用于接收当前的用户code与帖子id</p>
     */
    @Extra
    String userCode,postId;

    /**
     * Order matters here: views are injected during setContentView, the header is added to the
     * list before init sets the adapter, and initHead binds the header widgets before init writes
     * to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        refreshLayout.setOnRefreshListener(this);
        // Inflating against the list with attachToRoot false gives the header list-style layout
        // params without attaching it, so addHeaderView is the only place it is added.
        View headView=getLayoutInflater().inflate(R.layout.layout_post_detail_head,post_comment_view,false);
        post_comment_view.addHeaderView(headView);
        initHead(headView);
        initToolbar();
        init();
    }

    /**
     * init writes to every widget found here, so this must run first.
     */
    void initHead(View view){
        comment_icon= (ImageView) view.findViewById(R.id.comment_icon);
        good_icon= (ImageView) view.findViewById(R.id.good_icon);
        user_head_img= (CircleImageView) view.findViewById(R.id.user_head_img);
        sex_img= (ImageView) view.findViewById(R.id.sex_img);
        user_age= (TextView) view.findViewById(R.id.user_age);
        user_msg_view= (RelativeLayout) view.findViewById(R.id.user_msg_view);
        user_nick_name= (TextView) view.findViewById(R.id.user_nick_name);
        post_date= (TextView) view.findViewById(R.id.post_date);
        post_content= (TextView) view.findViewById(R.id.post_content);
        post_range= (TextView) view.findViewById(R.id.post_range);
        post_praise= (TextView) view.findViewById(R.id.post_praise);
        post_comment= (TextView) view.findViewById(R.id.post_comment);
        post_praise_unit= (TextView) view.findViewById(R.id.post_praise_unit);
        good_view= (RelativeLayout) view.findViewById(R.id.good_view);
        comment_view= (RelativeLayout) view.findViewById(R.id.comment_view);
        //这里需要使用内部的gridView显示发表的帖子的图片
        post_images= (InnerGridView) view.findViewById(R.id.post_images);
    }

    /**
     * Installs the toolbar as the action bar with the built-in title hidden in favour of the
     * custom title text view, and makes the navigation icon act as back.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mToolBarTextView.setText("话题详情");
    }



    /**
     * Has two paths: with a userPostVo extra or with state set, it renders the post and loads
     * comments. Otherwise, if both the userCode and postId extras are present, it fetches the post
     * through jumpPost, which calls back into this method. With neither, it only logs.
     */
    private void init() {
        Intent intent=getIntent();
       if(intent.hasExtra("userPostVo")||state){
            // The item extra defaults to true, so without it the keyboard stays hidden; false
            // focuses the comment box and opens the keyboard.
            boolean clickPosition=intent.getBooleanExtra("item", true);
            if(clickPosition){
                hideInputView();
            }else{
                showInputView();
            }
            // When jumpPost runs init again, the intent still lacks this extra, so the vo that
            // jumpPost set is kept.
            if(intent.hasExtra("userPostVo")){
                vo=(UserPostVO) intent.getSerializableExtra("userPostVo");
            }

            //头像加载
           if(vo.getHeadImg()!=null){
               ImageManager.imageLoader.displayImage("http://img.example/"+vo.getHeadImg(),user_head_img,ImageManager.options);
           }else{
               user_head_img.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this,R.mipmap.ibl));
           }
            //昵称加载
            String nickName=vo.getNickName();
            user_nick_name.setText(nickName);
            //年龄处理
            age= AgeCount.ageSwitch(vo.getAge());
            //性别加载
            if(vo.getSex()==0){
                sex_img.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this,R.mipmap.pp_men));
            }else if(vo.getSex()==1){
                sex_img.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this,R.mipmap.pp_female));
            }else{
                //如果性別沒有,則隱藏掉
                sex_img.setVisibility(View.GONE);
            }
            // ageSwitch can give null, in which case the age label keeps its layout text.
            if(age!=null){
                user_age.setText(String.valueOf(age));
            }

            //帖子内容加载
            post_content.setText(vo.getPostContent());
            //计算帖子发表已经过去的时间
            upTime=vo.getDiff();
            sb=new StringBuilder();
            if(upTime<=3){
                sb.append("刚刚");
            }else if(upTime>3&&upTime<60){
                sb.append(upTime).append("分钟前");
            }else if(upTime>=60&&upTime<=1440){
                Long hour=(upTime/60);
                sb.append(hour).append("小时前");
            } else{
                Long day=(upTime/1440);
                sb.append(day).append("天前");
            }
            post_date.setText(sb.toString());
            //帖子内容图片
           if(intent.hasExtra("userPostVo")){
               imgList= intent.getParcelableArrayListExtra("photos");
           }
            // Image counts divisible by three get three columns and others get two, so 6 images
            // gives 3 columns, 4 gives 2, and 0 gives 3.
            if(vo.getPostImgCount()%3==0){
                post_images.setNumColumns(3);
            }else{
                post_images.setNumColumns(2);
            }
            post_images.setAdapter(new ImageAdapter(imgList,PostDetailActivity.this));

            //每个帖子的位置距离我的位置
            double juli=vo.getRange();
            range=new StringBuilder();
            if(juli>=1){
                range.append(NumberFormatUtil.conventToString1(juli)).append("km");
            } else{
                range.append(NumberFormatUtil.conventToString1(juli*1000)).append("m");
            }
            //每个帖子的位置信息
            post_range.setText(range);
            // Each count is written only when present; otherwise its label keeps its layout
            // visibility.
            if(vo.getPraiseNum()!=null){
                //每个帖子点赞评论数
                post_praise.setText(""+vo.getPraiseNum());
                post_praise.setVisibility(View.VISIBLE);
                post_praise_unit.setVisibility(View.VISIBLE);
            }
            if(vo.getCommentNum()!=null){
                post_comment.setText(vo.getCommentNum()+" 评论");
                post_comment.setVisibility(View.VISIBLE);
            }


            // Icon and count colour reflect whether the current user has already liked the post.
            if(vo.getGiveGood()){
                good_icon.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this,R.mipmap.post_good_true));
                post_praise.setTextColor(getResources().getColor(R.color.blue4));
            }else{
                good_icon.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this,R.mipmap.post_good));
                post_praise.setTextColor(getResources().getColor(R.color.gray));
            }

            // Liking needs an account on getUser_2(); without one the user gets a toast and is
            // sent to the login screen.
            good_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(MyApplication.getUser_2().getAccount()!=null){
                        givePostGood(vo);
                    }else{
                        ToastUtil.showCenterToast(PostDetailActivity.this,"请先登录再来点赞吧");
                        LoginActivity_.intent(PostDetailActivity.this).start();
                    }

                }
            });

            // Shared by the avatar, the nickname and the user block, so all three open the post
            // author's profile page with the author's userCode.
            final View.OnClickListener clickListener=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = OtherPropleActivity_.intent(PostDetailActivity.this).get();
                    intent.putExtra("userCode",vo.getUserCode());
                    startActivity(intent);
                }
            };

            user_head_img.setOnClickListener(clickListener);
            user_nick_name.setOnClickListener(clickListener);
            user_msg_view.setOnClickListener(clickListener);

            // Makes the comment box focusable and focuses it before toggling the keyboard, so the
            // keyboard opens on that box.
            comment_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    input_comment.setFocusable(true);
                    input_comment.setFocusableInTouchMode(true);
                    input_comment.requestFocus();
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });


           // The adapter is set only after onCreate has added the header; loadCommentData then
           // fills it with the current page, which is zero on first entry.
           commentAdapter=new CommentAdapter(PostDetailActivity.this,commentVOList);
           post_comment_view.setAdapter(commentAdapter);
           loadCommentData();

       }else{
           // Both extras are needed to fetch the post by id.
           if(userCode!=null&&postId!=null){
              jumpPost();
           }else{
               Log.e("error", "参数错误");
           }
       }
    }
    /**
     * Bound to the send button by AndroidAnnotations. Input is trimmed, and blank input is refused
     * with a toast. A signed-out user only gets a toast and is not sent to login, unlike when
     * liking.
     */
    @Click(R.id.post_comment_btn)
    //发表评论
    void commentBtnClick(){
        if(MyApplication.getUser_2().getAccount()!=null){
            String commentStr=input_comment.getText().toString().trim();
            if(commentStr.equals("")){
                ToastUtil.showCenterToast(PostDetailActivity.this,"请输入评论内容");
            }else{
                submitPostComment(commentStr);
            }
        }else{
            ToastUtil.showCenterToast(PostDetailActivity.this,"请先登录再来评论吧");
        }
    }

    /**
     * 帖子点赞事件
     */
    private void givePostGood(final UserPostVO vo){
        // The server answers with one Boolean: true means the like is now set and false means it
        // was removed. The vo and the header are updated locally with no refetch, so a count of 5
        // shows 6 after a like.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("userCode",MyApplication.userCode);
        map.put("postId",vo.getId());
        RequestParams params=TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/giveGoodToPost.do", params, new BaseJsonHttpResponseHandler<Boolean>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean res) {
                if(res){
                    ToastUtil.showCenterToast(PostDetailActivity.this,"已点赞");
                    vo.setGiveGood(true);
                    vo.setPraiseNum((vo.getPraiseNum() == null ? 0 : vo.getPraiseNum()) + 1);
                    post_praise.setTextColor(getResources().getColor(R.color.blue4));
                    GoodAnimUtil.showAnimation(good_view, Techniques.Swing, 1000);
                    good_icon.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this, R.mipmap.post_good_true));
                }else{
                        ToastUtil.showCenterToast(PostDetailActivity.this,"已取消赞");
                        vo.setGiveGood(false);
                        // On unlike a null count becomes 0; otherwise it drops by one, so 6 goes
                        // back to 5.
                        vo.setPraiseNum(vo.getPraiseNum() == null ? 0 : vo.getPraiseNum() - 1);
                        post_praise.setTextColor(getResources().getColor(R.color.gray));
                        GoodAnimUtil.showAnimation(good_view,Techniques.Swing,1000);
                        good_icon.setImageBitmap(BitmapUtil.readBitMap(PostDetailActivity.this, R.mipmap.post_good));
                    }
                // Runs after either branch so the label always matches the adjusted count.
                post_praise.setText(""+vo.getPraiseNum());
                }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(PostDetailActivity.this,"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();

            }

            // The response body is parsed as a single JSON boolean.
            @Override
            protected Boolean parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s,Boolean.class);
            }
        });


    }
    //根据帖子ID加载单条帖子
    public void jumpPost(){
        // getDialog prepares the inherited pDialog, shown until either callback hides it. The list
        // endpoint is asked for one post on page 0, with tabIndex 3 and the post id sent as
        // sectionId.
        getDialog(PostDetailActivity.this);
        pDialog.setTitleText("请稍等...");
        pDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", 0);
        map.put("pageSize", 1);
        map.put("tabIndex",3);
        map.put("sectionId",postId);
        map.put("userCode",userCode);
        // Location is added only when a non-empty latitude is stored in preferences; latitude and
        // longitude are both sent as doubles.
        if (PreferencesUtils.getSharePreStr(PostDetailActivity.this,"latitude") != null && !"".equals(PreferencesUtils.getSharePreStr(PostDetailActivity.this,"latitude"))) {
            map.put("latitude",Double.valueOf(PreferencesUtils.getSharePreStr(PostDetailActivity.this,"latitude")));
            map.put("longitude", Double.valueOf(PreferencesUtils.getSharePreStr(PostDetailActivity.this,"longitude")));
        }
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findPostList.do", params, new BaseJsonHttpResponseHandler<Result<UserPostVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserPostVO, String> res) {
                Log.e("success","this");

                    pDialog.hide();
                    // Work continues only for a successful result with at least one post, and an
                    // empty list leaves the screen blank. The first post's image URLs become Photo
                    // entries joined to the image host, then state, vo and imgList are set before
                    // init runs again and takes its display branch.
                    if (res.isSuccess()) {
                        if (res.getList().size() != 0) {
                            ArrayList<Photo> lookList=new ArrayList<Photo>();
                            for (int i = 0; i < res.getList().get(0).getImageList().size(); i++) {
                                Photo photo = new Photo();
                                photo.imgPath = "http://img.example/" + res.getList().get(0).getImageList().get(i).getImageUrl();
                                lookList.add(photo);
                            }
                            state=true;
                            vo=res.getList().get(0);
                            imgList=lookList;
                            init();
                        }
                    }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserPostVO, String> errorResponse) {
                // On failure only the dialog is hidden; nothing is shown.
                pDialog.hide();
            }
            @Override
            protected Result<UserPostVO, String> parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s, new TypeToken<Result<UserPostVO, String>>() {
                }.getType());
            }
        });
    }

    /**
     * Holds the comment rows. add replaces the whole list and is used for page zero; update
     * appends a page; addItem appends one new comment. Each of them tells the list to redraw.
     */
    class CommentAdapter extends BaseAdapter{
        List<PostCommentVO> list;
        Context context;
        LayoutInflater inflater;

        public CommentAdapter(Context context,List<PostCommentVO> list) {
            this.list = list;
            this.context=context;
            this.inflater=LayoutInflater.from(context);
        }
        public void add(List<PostCommentVO> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        public void update(List<PostCommentVO> list) {
            if(this.list==null){
                this.list=new ArrayList<PostCommentVO>();
            }
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
        public void addItem(PostCommentVO vo) {
            if(this.list==null){
                this.list=new ArrayList<PostCommentVO>();
            }
            this.list.add(vo);
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list asks getView for no rows before the
            // first page arrives.
            return list==null?0:list.size();
        }

        @Override
        public PostCommentVO getItem(int i) {
            return list==null?null:list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions.
            return i;
        }

        /**
         * Reuses the row view and its ViewHolder when the list recycles it, then binds avatar,
         * nickname, relative time and text again.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PostCommentVO vo=list.get(i);
            ViewHolder holder;
            if(view==null){
                holder=new ViewHolder();
                view=inflater.inflate(R.layout.adapter_post_comment_item,viewGroup,false);
                holder.comment_user_head= (CircleImageView) view.findViewById(R.id.comment_user_head);
                holder.comment_user_nick_name= (TextView) view.findViewById(R.id.comment_user_nick_name);
                holder.comment_date= (TextView) view.findViewById(R.id.comment_date);
                holder.comment_content= (TextView) view.findViewById(R.id.comment_content);
                view.setTag(holder);
            }else{
                holder=(ViewHolder) view.getTag();
            }
            if(vo.getHeadImg()!=null){
                ImageManager.imageLoader.displayImage("http://img.example/" + vo.getHeadImg(), holder.comment_user_head, ImageManager.photoOptions);
            }else{
                holder.comment_user_head.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.ibl));
            }
            holder.comment_user_nick_name.setText(vo.getNickName());
            Long upTime=vo.getDiff();
            // Same minute buckets as the post header: 45 shows 45分钟前 and 3000 shows 3000/1440 = 2,
            // so 2天前.
            if(upTime<=3){
                holder.comment_date.setText("刚刚");
            }else if(upTime>3&&upTime<60){
                holder.comment_date.setText(upTime + "分钟前");
            }else if(upTime>=60&&upTime<=1440){
                Long hour=(upTime/60);
                holder.comment_date.setText(hour + "小时前");
            } else{
                Long day=(upTime/1440);
                holder.comment_date.setText(day + "天前");
            }
            holder.comment_content.setText(vo.getCommentContent());
            return view;
        }
        private class ViewHolder{
            CircleImageView comment_user_head;
            TextView comment_user_nick_name,
                     comment_date,
                     comment_content;
        }
    }

    //从网络上分页加载帖子的评论
    private void loadCommentData() {
        // With no post there is nothing to query, so the spinner is stopped and paging starts over
        // at zero.
        if(vo==null){
            refreshLayout.setRefreshing(false);
            page=0;
            return;
        }
        // Asks for pageSize comments from offset page * pageSize; page 1 sends start 20 and number
        // 20.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("postId", vo.getId());
        map.put("start", page * pageSize);
        map.put("number", pageSize);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findCommentList.do", params, new BaseJsonHttpResponseHandler<List<PostCommentVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<PostCommentVO> res) {
                refreshLayout.setRefreshing(false);
                // Page zero replaces the list, so a pull-down shows fresh data; later pages are
                // appended below it.
                if(page==0){
                    commentAdapter.add(res);
                }else{
                    commentAdapter.update(res);
                }
                // An empty later page steps page back, so the next pull-up asks for the same
                // offset again instead of skipping ahead.
                if(res.size()==0&&page!=0){
                    page--;
                    ToastUtil.showCenterToast(PostDetailActivity.this,"没有更多的评论内容了");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<PostCommentVO> errorResponse) {
                refreshLayout.setRefreshing(false);
                // On failure a later page is rolled back the same way, and page zero stays at
                // zero.
                if(page>0){
                    page--;
                }
                Toast.makeText(PostDetailActivity.this,"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();
            }
            @Override
            protected List<PostCommentVO> parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s, new TypeToken<List<PostCommentVO>>() {
                }.getType());
            }
        });
    }

    /**
     * Needs a loaded post; sends the trimmed text, the post id and the current user code.
     */
    private void submitPostComment(String commentStr) {
        if(vo==null){
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("commentContent", commentStr);
        map.put("postId", vo.getId());
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/postCommentSave.do", params, new BaseJsonHttpResponseHandler<Result<String, PostCommentVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, PostCommentVO> res) {
                // On success the comment count and its label go up by one. The returned comment
                // gets the current user's nickname and head image from MyApplication before it is
                // appended.
                if (res.isSuccess()) {
                    ToastUtil.showCenterToast(PostDetailActivity.this, "发表评论成功");
                    vo.setCommentNum(vo.getCommentNum() + 1);
                    post_comment.setText(vo.getCommentNum() + "评论");
                    res.getObj().setNickName(MyApplication.userName);
                    res.getObj().setHeadImg(MyApplication.userBase.getHeadImg());
                    commentAdapter.addItem(res.getObj());
                    // List positions include the header at position 0, so with five comments the
                    // last one is at position 5, which equals getCount().
                    post_comment_view.smoothScrollToPosition(commentAdapter.getCount());
                    // Clears the box and moves focus from it to the list.
                    input_comment.setText("");
                    input_comment.clearFocus();
                    post_comment_view.onTouchModeChanged(true);
                    post_comment_view.requestFocus();

                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, PostCommentVO> errorResponse) {
                ToastUtil.showCenterToast(PostDetailActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, PostCommentVO> parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s, new TypeToken<Result<String, PostCommentVO>>() {
                }.getType());
            }
        });
    }

    /**
     * Returning true shows the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_box_good_list, menu);
        return true;
    }



    /**
     * Asks the window to start with the soft keyboard hidden.
     */
    private void hideInputView(){//关闭输入框
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Focuses the comment box first so the keyboard that the window is asked to show is attached
     * to it.
     */
    private void showInputView(){
        input_comment.setFocusable(true);
        input_comment.setFocusableInTouchMode(true);
        input_comment.requestFocus();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * A top pull resets page to zero and a bottom pull advances it before loading. The spinner
     * stays on until a loadCommentData callback turns it off, and those callbacks undo the step on
     * an empty page or a failure.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction== SwipyRefreshLayoutDirection.TOP){
            refreshLayout.setRefreshing(true);
            page=0;
            loadCommentData();
        }else if(direction== SwipyRefreshLayoutDirection.BOTTOM){
            refreshLayout.setRefreshing(true);
            page++;
            loadCommentData();
        }
    }
    /**
     * Fills the post image grid; tapping an image opens WebImageActivity with the whole photo list
     * and the tapped position.
     */
    class ImageAdapter extends BaseAdapter{
        ArrayList<Photo> imgList;
        Context context;
        LayoutInflater inflater;

        public ImageAdapter(ArrayList<Photo> imgList,Context context) {
            this.imgList = imgList;
            this.context=context;
            this.inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imgList==null?0:imgList.size();
        }

        @Override
        public Photo getItem(int i) {
            return imgList==null?null:imgList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if(view==null){
                view=inflater.inflate(R.layout.layout_image_item,viewGroup,false);
                holder=new ViewHolder();
                holder.image= (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);

            }else{
                holder=(ViewHolder) view.getTag();
            }
            // imgPath is used as given; on the jumpPost path it already includes the image host.
            ImageManager.imageLoader.displayImage(imgList.get(i).imgPath,holder.image,ImageManager.options);
            // The listener is set on every bind, so a recycled view opens the position it shows
            // now; i is final so the listener can capture it.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, WebImageActivity.class);
                    intent.putExtra("images", true);
                    intent.putExtra("position",i);
                    intent.putParcelableArrayListExtra("photos", imgList);
                    context.startActivity(intent);
                }
            });
            return view;
        }
        private class ViewHolder{
            ImageView image;
        }
    }

            /**
             * Only defers to the superclass.
             */
            @Override
            public void onDestroy() {
                super.onDestroy();
    }

}
