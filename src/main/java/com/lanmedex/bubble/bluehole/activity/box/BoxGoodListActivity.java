/*
 * Shows the users who liked a post, identified by the boxCode extra. onCreate sets the layout and
 * toolbar. After view injection, initData attaches an adapter backed by goodList and requests the
 * list from the server. The JSON response is parsed with the shared Gson into BoxGoodUser objects
 * and appended to goodList, after which the adapter is refreshed. A failed request shows a toast.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.BoxGoodUserAdapter;
import com.lanmedex.bubble.bluehole.entity.BoxGoodUser;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 帖子点赞详情页
 * */
@EActivity
public class BoxGoodListActivity extends BaseActionBarActivity {

    @ViewById
    ListView good_list;
    /**
     * Filled from the intent extra named boxCode.
     */
    @Extra("boxCode")
    String boxCode;

    BoxGoodUserAdapter adapter;


    /**
     * Backing list shared with the adapter; network results are added to it.
     */
    List<BoxGoodUser> goodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the content view here is what lets the generated subclass inject views and then
        // call initData.
        setContentView(R.layout.activity_box_good_list);
        initToolbar();
    }

    private void initToolbar() {
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView mToolBarTextView = (TextView)findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The custom return icon is applied only when an action bar exists.
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the back button.
                onBackPressed();
            }
        });
        mToolBarTextView.setText("点赞详情");
    }

    @AfterViews
    void initData(){
        // The adapter is attached before loading so the response has a list to fill.
        adapter = new BoxGoodUserAdapter(this, goodList);
        good_list.setAdapter(adapter);
        loadGoodNum(boxCode);
    }

    /**
     * 刷新查询点赞的人数
     * **/
    private void loadGoodNum(String Code){
        Map<String,Object> params = new HashMap<>();
        // The server receives code, start 0 and number 5; loadGoodNum is called only from
        // initData, so no further range is requested.
        params.put("code", Code);
        params.put("start",0);
        params.put("number", 5);
        // TokenUtil converts the map into the posted RequestParams.
        RequestParams pSet = TokenUtil.getRequestParams(params);
        getClient().post(
                "http://203.0.113.10/box/boxdata/loadGoodList.do",
                pSet, new BaseJsonHttpResponseHandler<List<BoxGoodUser>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, List<BoxGoodUser> response) {
                // Results are appended to goodList rather than replacing it, then the adapter is
                // told to redraw.
                goodList.addAll(response);
                adapter.setList(goodList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData,
                                  List<BoxGoodUser> errorResponse) {
                // A dialog is hidden only if one exists.
                if (pDialog != null) {
                    pDialog.hide();
                }
                Toast.makeText(BoxGoodListActivity.this, "获取点赞信息失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            protected List<BoxGoodUser> parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Runs for both success and failure bodies; the TypeToken keeps the
                // List<BoxGoodUser> element type, so Gson parses a JSON array into BoxGoodUser
                // objects.
                return gson.fromJson(rawJsonData, new TypeToken<List<BoxGoodUser>>(){}.getType());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_section_grid_list, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Uses default handling; the up arrow is already handled by the navigation listener.
        return super.onOptionsItemSelected(item);
    }

}
