/*
 * Shows one tab of posts for a section in a list wrapped in a SwipyRefreshLayout, loading pages
 * from the server. newInstance stores the tab index and section, which initData needs. After the
 * views are bound, init attaches the adapter and requests the first page. Pulling from the top
 * resets page to zero and reloads, pulling from the bottom advances page and asks for more, and
 * the response callback adds to or updates the adapter depending on page. refreshFirstItem inserts
 * a just-posted item at the top without a server round trip.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.adapter.PostItemAdapter;
import com.lanmedex.bubble.bluehole.entity.PostImage;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserPost;
import com.lanmedex.bubble.bluehole.entity.UserPostVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 帖子列表显示的Fragment
 */
@EFragment
public class PostItemFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener{

    UserBase userBase;
    /**
     * Sent as tabIndex with every request; set by newInstance.
     */
    int tabIndex = 0;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    /**
     * Page counter shared by onRefresh and the response callbacks; zero means the first page.
     */
    int page = 0;
    int pageSize = 10;
    SectionVO section;
    @ViewById
    TextView empty_show;
    @ViewById
    ListView list_view;
    PostItemAdapter postItemAdapter;
    List<UserPostVO> voList;
    UserPostVO vo;
    View view;

    ArrayList<String> list;

    /**
     * Fields are set directly on the new instance rather than through arguments, and section must
     * be set before init calls initData, which reads section.getId().
     */
    public static PostItemFragment_ newInstance(int index,SectionVO vo){
        PostItemFragment_ itemFragment = new PostItemFragment_();
        itemFragment.tabIndex = index;
        itemFragment.section = vo;
        return itemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_post_item,container,false);
        return view;
    }

    @AfterViews
    void init(){
        //初始化数据
        refreshLayout.setOnRefreshListener(this);
        // The empty view shows a loading message until items arrive or the first response replaces
        // the text.
        empty_show.setText("正在加载，请稍后...");
        list_view.setEmptyView(empty_show);
        // The adapter starts from voList as it is now; later pages reach it through add and
        // update.
        postItemAdapter = new PostItemAdapter(voList,getActivity());
        list_view.setAdapter(postItemAdapter);
        initData(page,pageSize);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){  //顶部刷新
            refreshLayout.setRefreshing(true);
            // Reset so the callback treats the response as a first page and calls add.
            page = 0;
            initData(page,pageSize);
        }else if(direction == SwipyRefreshLayoutDirection.BOTTOM){        //底部加载
            refreshLayout.setRefreshing(true);
            //开始加载更多
            page++;
            // The first argument is page times pageSize. The first bottom load moves page from 0
            // to 1 and sends page=10, and the second sends page=20, each with pageSize=10.
            initData(page*pageSize,pageSize);
        }
    }

    /**
     * 把新发布的帖子添加到列表顶部
     */
    public void refreshFirstItem(String images,UserPost post){
        vo = new UserPostVO();
        userBase = MyApplication.getUserBase();
        // Counts, distance and age difference start at zero because the post has only just been
        // created; author details come from MyApplication.getUserBase().
        vo.setCommentNum(0);
        vo.setPraiseNum(0);
        vo.setHeadImg(userBase.getHeadImg());
        vo.setGiveGood(false);
        vo.setNickName(userBase.getNickName());
        vo.setAge(userBase.getAge());
        vo.setDiff((long) 0);
        vo.setId(post.getId());
        vo.setLatitude(post.getLatitude());
        vo.setLongitude(post.getLongitude());
        vo.setPostContent(post.getPostContent());
        vo.setPostImgCount(post.getPostImgCount());
        vo.setRange((double) 0);
        vo.setSectionId(post.getSectionId());
        vo.setSex(userBase.getSex());
        // images must be a JSON array of strings, and each string becomes one PostImage URL, so
        // ["a","b"] yields two images.
        list = GsonUtil.getGson().fromJson(images,new TypeToken<ArrayList<String>>(){}.getType());
        ArrayList<PostImage> postImages = new ArrayList<>();
        for(String str:list){
            PostImage img = new PostImage();
            img.setImageUrl(str);
            postImages.add(img);
        }
        vo.setImageList(postImages);
        postItemAdapter.addFirstItem(vo);
        // Scrolls back to the top so the inserted item is visible.
        list_view.setSelection(0);
    }

    /**
     * Parameters are sent as given; the callback chooses between add and update from the page
     * field, not from these arguments.
     */
    public void initData(int page,int pageSize){
        Map<String,Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("tabIndex",tabIndex);
        map.put("sectionId",section.getId());
        map.put("userCode",MyApplication.userCode);
        //如果存在经纬度，就把经纬度传上去！！！！！
        if(PreferencesUtils.getSharePreStr(getActivity(),"latitude")!=null &&
                !"".equals(PreferencesUtils.getSharePreStr(getActivity(),"latitude"))){
            // Coordinates are sent only when a non-empty latitude is stored. Longitude is read
            // under the same check, and Double.valueOf throws NumberFormatException for text that
            // is not a number.
            map.put("latitude",Double.valueOf(PreferencesUtils.getSharePreStr(getActivity(),"latitude")));
            map.put("longitude",Double.valueOf(PreferencesUtils.getSharePreStr(getActivity(),"longitude")));
        }
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findPostList.do", params, new BaseJsonHttpResponseHandler<Result<UserPostVO, String>>() {
            @Override
            protected Result<UserPostVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<UserPostVO, String>>() {
                }.getType());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserPostVO, String> res) {
                Log.e("success", "this");
                refreshLayout.setRefreshing(false);
                // Refreshing stops before the result check, so the spinner ends even when res
                // reports failure.
                if (res.isSuccess()) {
                    voList = res.getList();
                    // Reads the fragment field, not initData's page argument.
                    if (PostItemFragment.this.page == 0) {
                        // An empty first page swaps the loading text for a no-posts message, which
                        // the empty view then keeps showing.
                        if (voList.size() == 0) {
                            empty_show.setText("没有任何话题,赶快去发表吧");
                        }
                        postItemAdapter.add(voList);
                    } else {
                        postItemAdapter.update(voList);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserPostVO, String> errorResponse) {
                refreshLayout.setRefreshing(false);
                // Undoes the page++ from a bottom load so the next bottom pull retries the same
                // page; a failed load at page 2, for example, leaves page at 1.
                if (PostItemFragment.this.page > 0) {
                    PostItemFragment.this.page--;
                }
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // when the response arrives after that.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });



    }
}
