/*
 * Shows two lists, zanguowo and wozanguo, filled from the shuizanwo and wozanshui parts of one
 * response type, each paged through its own swipe layout. onCreate shows a progress dialog that
 * cannot be cancelled, and initListview attaches both adapters and fires one request that fills
 * both lists and hides the dialog. A bottom swipe loads the next page only for the visible tab,
 * using that tab's own offset counter. A top swipe reloads the first page and resets both
 * counters. The tab clicks switch which swipe layout, underline and text colour are shown.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.WozanguoAdapter;
import com.lanmedex.bubble.bluehole.adapter.ZanguowoAdapter;
import com.lanmedex.bubble.bluehole.entity.ReslutSomeGoodVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class SomePraiseListActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener,View.OnClickListener {

    @ViewById
    ListView listview_zanguowo;
    @ViewById
    ListView listview_wozanguo;
    @ViewById
    TextView zanguowo;
    @ViewById
    TextView wozanguo;
    @ViewById
    View view1;
    @ViewById
    View view2;
    /**
     * Created in initListview; the tab click handlers read their counts, so they depend on
     * initListview having run in onCreate.
     */
    WozanguoAdapter wozanguoAdapter;
    ZanguowoAdapter zanguowoAdapter;
    @ViewById
    SwipyRefreshLayout swipyrefreshlayout;
    @ViewById
    SwipyRefreshLayout swipyrefreshlayout1;
    @ViewById
    RelativeLayout null_zan;

    /**
     * Next offset for the zanguowo list. The first load fetches from 0, so it starts at 20 and
     * grows by 20 after each non-empty page: 20, then 40, then 60.
     */
    int start = 20; //分页起始
    /**
     * Sent as is with every page request and only ever reset to 20, so it stays 20.
     */
    int end = 20;//分页结束


    /**
     * Same pair for the wozanguo list, advanced only by searchMore2.
     */
    int start1 = 20; //分页起始
    int end1 = 20;//分页结束
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_some_praise_list);
        initToolbar();
        // pDialog and gson are inherited from BaseActionBarActivity; the dialog stays up until the
        // first request answers.
        pDialog = getDialog(this);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);//不可取消
        pDialog.show();
        initListview();
    }

    @Click(R.id.zanguowo)
    void onClickZan1(){
        view2.setVisibility(View.GONE);
        view1.setVisibility(View.VISIBLE);
        zanguowo.setTextColor(Color.parseColor("#33B5E5"));
        wozanguo.setTextColor(Color.parseColor("#808080"));
        swipyrefreshlayout.setVisibility(View.VISIBLE);
        swipyrefreshlayout1.setVisibility(View.GONE);
        // The placeholder is only turned on here, when both lists are empty; this tab never hides
        // it, only the other tab's click does.
        if (zanguowoAdapter.getCount() == 0 && wozanguoAdapter.getCount() == 0){
            null_zan.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.wozanguo)
    void onClickZan2(){
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        wozanguo.setTextColor(Color.parseColor("#33B5E5"));
        zanguowo.setTextColor(Color.parseColor("#808080"));
        swipyrefreshlayout.setVisibility(View.GONE);
        swipyrefreshlayout1.setVisibility(View.VISIBLE);
        // The wozanguo tab always hides the placeholder, even when its own list is empty.
        null_zan.setVisibility(View.GONE);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);

        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }); //toolbar按钮点击事件
        mToolBarTextView.setText("赞");

    }


    //初始化list
    public void initListview(){
        swipyrefreshlayout.setOnRefreshListener(this);
        swipyrefreshlayout1.setOnRefreshListener(this);
        zanguowoAdapter = new ZanguowoAdapter(this);
        listview_zanguowo.setAdapter(zanguowoAdapter);
        wozanguoAdapter = new WozanguoAdapter(this);
        listview_wozanguo.setAdapter(wozanguoAdapter);
        // Only the combined first page is requested at start; paging waits for a bottom swipe.
        searchZanguowo();
    }

    //查询赞过我
    public void searchZanguowo(){
        Map<String,Object> params = new HashMap<>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        // First page for both lists in one call, with offsets 0 and 20 and state 1; paging uses
        // state 2 or 3 instead, and each of those fills one list.
        params.put("start",0);
        params.put("end",20);
        params.put("state",1);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchZanList.do",pSet,new BaseJsonHttpResponseHandler<ReslutSomeGoodVO>(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ReslutSomeGoodVO response){
                // Both branches set the same lists. The only difference is the placeholder when
                // both come back empty, and setList replaces the contents, unlike appendMore used
                // for paging.
                if (response.getShuizanwo().isEmpty() && response.getWozanshui().isEmpty()){
                    null_zan.setVisibility(View.VISIBLE);
                    zanguowoAdapter.setList(response.getShuizanwo());
                    zanguowoAdapter.notifyDataSetChanged();
                    wozanguoAdapter.setList(response.getWozanshui());
                    wozanguoAdapter.notifyDataSetChanged();
                }else {
                    zanguowoAdapter.setList(response.getShuizanwo());
                    zanguowoAdapter.notifyDataSetChanged();
                    wozanguoAdapter.setList(response.getWozanshui());
                    wozanguoAdapter.notifyDataSetChanged();
                }
                // Hidden on both success and failure; onDestroy dismisses the same dialog later.
                pDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ReslutSomeGoodVO errorResponse) {
                Toast.makeText(SomePraiseListActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected ReslutSomeGoodVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Maps the body to ReslutSomeGoodVO with the inherited Gson; the success handler
                // reads both lists from it.
                return gson.fromJson(rawJsonData, new TypeToken<ReslutSomeGoodVO>(){}.getType());
            }
        });
    }

    //查询赞过我 加载更多
    public void searchMore1(){
        Map<String,Object> params = new HashMap<>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        params.put("start",start);
        params.put("end",end);
        params.put("state",2);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchZanList.do",pSet,new BaseJsonHttpResponseHandler<ReslutSomeGoodVO>(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ReslutSomeGoodVO response){
                // Only the shuizanwo part is read. An empty page leaves start unchanged, so the
                // next bottom swipe asks for the same offset again.
                if (!response.getShuizanwo().isEmpty()){
                    zanguowoAdapter.appendMore(response.getShuizanwo());
                    zanguowoAdapter.notifyDataSetChanged();
                    // The offset advances by a fixed 20, not by the number of rows returned.
                    start = start + 20;
                }else {
                    Toast.makeText(SomePraiseListActivity.this,"没有更多内容",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ReslutSomeGoodVO errorResponse) {
                Toast.makeText(SomePraiseListActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected ReslutSomeGoodVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<ReslutSomeGoodVO>(){}.getType());
            }
        });
    }

    //查询我赞过 加载更多
    public void searchMore2(){
        Map<String,Object> params = new HashMap<>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        params.put("start",start1);
        params.put("end",end1);
        params.put("state",3);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchZanList.do",pSet,new BaseJsonHttpResponseHandler<ReslutSomeGoodVO>(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ReslutSomeGoodVO response){
                // Same paging rule as searchMore1, but it reads the wozanshui part and advances
                // start1.
                if (!response.getWozanshui().isEmpty()){
                    wozanguoAdapter.appendMore(response.getWozanshui());
                    wozanguoAdapter.notifyDataSetChanged();
                    start1 = start1 + 20;
                }else {
                    Toast.makeText(SomePraiseListActivity.this,"没有更多内容",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ReslutSomeGoodVO errorResponse) {
                Toast.makeText(SomePraiseListActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected ReslutSomeGoodVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<ReslutSomeGoodVO>(){}.getType());
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_some_praise_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the thread that creates the activity; it runs the refresh work after a delay.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        // Top swipe: after 2000 ms both spinners stop, the first page is requested again, and all
        // four counters go back to 20. The reset happens right after the request is sent, and its
        // response replaces both lists through setList.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both layouts are stopped because either one may have fired the
                            // refresh.
                            swipyrefreshlayout.setRefreshing(false);
                            swipyrefreshlayout1.setRefreshing(false);
                            searchZanguowo();
                            start = 20; //分页起始
                            end = 20;//分页结束
                            start1 = 20; //分页起始
                            end1 = 20;//分页结束
                        }
                    });
                }
            }, 2000);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM){
            // Bottom swipe: after 1000 ms, the visible layout decides which list pages.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipyrefreshlayout.setRefreshing(false);
                            swipyrefreshlayout1.setRefreshing(false);
                            // swipyrefreshlayout visible means the zanguowo tab is showing, since
                            // onClickZan1 shows it and onClickZan2 hides it.
                            if (swipyrefreshlayout.getVisibility()==View.VISIBLE){
                                searchMore1();
                            } else {
                                searchMore2();
                            }

                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        if(pDialog!=null){
            pDialog.dismiss();
        }
        // Drops pending delayed refresh runnables so none of them runs after the activity is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
