/*
 * Displays one of three leaderboards, chosen by the `type` extra: "number", "football", or
 * anything else, including no extra, for the score board. The type picks the toolbar title, the
 * request URL and the label before each score. After the views are injected, initData sets up the
 * RecyclerView and its header, then loads the top 50 entries. initList puts the first three
 * entries into the header slots, removing them from the list, and gives the rest to the adapter.
 * Tapping a top-three avatar opens that user's profile when an account is signed in, otherwise the
 * login screen.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.adapter.RankDetailAdapter;
import com.lanmedex.bubble.bluehole.entity.RankInfo;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class RankDetailActivity extends BaseActionBarActivity {

    /**
     * Created with a null dataset and given the remaining entries only after the response arrives.
     */
    RankDetailAdapter adapter;
    RecyclerViewHeader mRecyclerHeader;
    RecyclerView.LayoutManager mLayoutManager ;
    @ViewById(R.id.rank_recycler_view)
    RecyclerView mRecyclerView;

    // top 3
    @ViewById
    ImageView rank_top_head_1;
    @ViewById
    ImageView rank_top_head_2;
    @ViewById
    ImageView rank_top_head_3;
    @ViewById
    TextView rank_top_nick_1;
    @ViewById
    TextView rank_top_nick_2;
    @ViewById
    TextView rank_top_nick_3;
    @ViewById
    TextView rank_top_score_1;
    @ViewById
    TextView rank_top_score_2;
    @ViewById
    TextView rank_top_score_3;

    /**
     * The comparisons call `equals` on the string literals, so a missing (null) type falls through
     * to the score board.
     */
    @Extra("type")
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_detail);
        // Only the toolbar is set up here. View-dependent setup and loading wait for the
        // `@AfterViews` method.
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rank_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @AfterViews
    void initData() {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        adapter = new RankDetailAdapter(this , null, type);
        mRecyclerView.setAdapter(adapter);

        mRecyclerHeader = (RecyclerViewHeader) findViewById(R.id.header);
        // The header view holds the top-three slots and scrolls together with the list.
        mRecyclerHeader.attachTo(mRecyclerView, true);

        // Passes the field value, so the URL chosen here always matches the title and labels based
        // on the same field.
        loadRankingScore(type);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // 修改上一页图标
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Uses the same three-way choice as the URL and the score label, so all three must be
        // changed together.
        if ("number".equals(type)){
            mToolBarTextView.setText("猜数字排行榜");
        }else if ("football".equals(type)){
            mToolBarTextView.setText("球王排行榜");
        }else{
            mToolBarTextView.setText("积分榜");
        }
    }

    // 加载排行榜
    private void loadRankingScore(final String type) {
        Map<String, Object> params = new HashMap<>();
        // A fixed window of the first 50 entries is requested, and there is no paging.
        params.put("start", 0);
        params.put("limit", 50);

        String url;
        if ("number".equals(type)){
            url = "http://203.0.113.10/box/boxdata/loadNumberRankInfo.do";
        }else if ("football".equals(type)){
            url = "http://203.0.113.10/box/boxdata/loadFootBllRankInfo.do";
        }else{
            url = "http://203.0.113.10/box/boxdata/loadScoreRankInfo.do";
        }

        RequestParams pSet = TokenUtil.getRequestParams(params);
        getClient().get(url, pSet, new BaseJsonHttpResponseHandler<Result<RankInfo, String>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<RankInfo, String> obj) {
                // A response with `success` false leaves the board empty without a toast. Only
                // transport or parse failures reach onFailure.
                if (obj != null && obj.success) {
                    initList(obj.list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<RankInfo, String> errorResponse) {
                // No retry is made, and the list and header stay empty.
                Toast.makeText(RankDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<RankInfo, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Result<RankInfo, String> obj = gson.fromJson(rawJsonData, new TypeToken<Result<RankInfo, String>>() {
                }.getType());
                return obj;
            }
        });

    }

    @UiThread
    void initList(List<RankInfo> list) {
        if (list != null) {
            // Score boards label the value as points, while both game boards label it as wins.
            String _dw = "积分：";
            if ("number".equals(type)){
                _dw = "胜利：";
            }else if ("football".equals(type)){
                _dw = "胜利：";
            }
            // Each of the three blocks runs only if entries remain. With two entries, for example,
            // the third slot keeps its layout defaults.
            if (list.size() > 0) {
                // `remove(0)` shrinks the list, so the next block takes the following rank. After
                // a full 50-entry reply, 3 go to the header and 47 to the adapter.
                final RankInfo info = list.remove(0);
                // The avatar URL is the image host plus the entry's head image name plus a fixed
                // style suffix.
                ImageManager.imageLoader.displayImage("http://img.example/" + info.getHeadImage() + "@!p-a-h-w900-h450", rank_top_head_1, ImageManager.options);
                rank_top_nick_1.setText(info.getNickName());

                // `info` is final and captured, so each avatar's listener opens its own user even
                // after the list has changed.
                rank_top_head_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-null account on the stored user counts as signed in. Anyone else
                        // is sent to the login screen instead of the profile.
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankDetailActivity.this, OtherPropleActivity_.class);
                            // The profile screen receives the ranked user's code under the
                            // "userCode" extra.
                            intent.putExtra("userCode", info.getUserCode());
                            startActivity(intent);
                        } else {
                            // 弹出登录框
                            LoginActivity_.intent(RankDetailActivity.this).start();
                        }
                    }
                });

                // The label chosen above is prefixed to the raw score.
                rank_top_score_1.setText(_dw + info.getUserScore());
            }
            if (list.size() > 0) {
                final RankInfo info = list.remove(0);
                ImageManager.imageLoader.displayImage("http://img.example/" + info.getHeadImage() + "@!p-a-h-w900-h450", rank_top_head_2, ImageManager.options);
                rank_top_nick_2.setText(info.getNickName());

                rank_top_head_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankDetailActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", info.getUserCode());
                            startActivity(intent);
                        } else {
                            // 弹出登录框
                            LoginActivity_.intent(RankDetailActivity.this).start();
                        }
                    }
                });

                rank_top_score_2.setText(_dw + info.getUserScore());
            }
            if (list.size() > 0) {
                final RankInfo info = list.remove(0);
                ImageManager.imageLoader.displayImage("http://img.example/" + info.getHeadImage() + "@!p-a-h-w900-h450", rank_top_head_3, ImageManager.options);
                rank_top_nick_3.setText(info.getNickName());

                rank_top_head_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankDetailActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", info.getUserCode());
                            startActivity(intent);
                        } else {
                            // 弹出登录框
                            LoginActivity_.intent(RankDetailActivity.this).start();
                        }
                    }
                });

                rank_top_score_3.setText(_dw + info.getUserScore());
            }

            // The adapter gets the same list object, which by now holds only rank 4 onward, or
            // nothing if there were three or fewer entries.
            adapter.setmDataset(list);
            adapter.notifyDataSetChanged();
        }
    }
}
