/*
 * Lists the gifts a user has received in a grid, loading them from the server in pages of 32.
 * searchMyLiwu fetches the first page at start 0 into MyLiwuAdapter, or shows an empty-state view.
 * Pulling up from the bottom calls searchMoreMyLiwu, which appends the next page and advances the
 * start field by 32 only when that page was not empty. The user code comes from the intent,
 * falling back to the logged-in user's code. A Handler delays the refresh actions, and onDestroy
 * drops its pending callbacks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.MyLiwuAdapter;
import com.lanmedex.bubble.bluehole.entity.MyLiwuDetailVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class MyLiwuActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Overwritten in onCreate by the intent extra, which may be null; searchMyLiwu then
     * substitutes MyApplication.userCode.
     */
    String userCode="";
    /**
     * Start offset for the next extra page. It begins at 32 because the first page is always
     * fetched with start 0. end is never changed, so later requests send start 32, 64, 96 and so
     * on, each with end 32.
     */
    int start=32;
    int end=32;

    /**
     * Static but replaced on every onCreate, so all instances share the client created last.
     */
    private static AsyncHttpClient client;
    private SweetAlertDialog pDialog;
    private MyLiwuAdapter myLiwuAdapter;
    private SwipyRefreshLayout updownLayout_liwu;
    private InnerGridView mygridView;
    /**
     * Made visible only when the first page comes back empty.
     */
    @ViewById
    RelativeLayout null_gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_liwu);
        client = new AsyncHttpClient();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        userCode = getIntent().getStringExtra("userCode");
        initToolbar();
        initGridView();

    }
    public void initGridView(){
        mygridView = (InnerGridView) findViewById(R.id.mygridView);
        updownLayout_liwu = (SwipyRefreshLayout) findViewById(R.id.updownLayout_liwu);
        myLiwuAdapter = new MyLiwuAdapter(this);
        mygridView.setAdapter(myLiwuAdapter);

        updownLayout_liwu.setOnRefreshListener(this);

        searchMyLiwu();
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
        });
        mToolBarTextView.setText("礼物");
    }

    public void searchMyLiwu(){
        // Resolved here, before any paging request, so searchMoreMyLiwu, which runs only later
        // from a pull, sends the same code.
        if (userCode==null){
            userCode= MyApplication.userCode;
        }
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode",userCode);
        // The first page is fixed at start 0 and end 32, independent of the start field.
        params.put("start", 0);
        params.put("end", 32);
        RequestParams pSet = TokenUtil.getRequestParams(params);

        client.post("http://203.0.113.10/box/boxdata/searchMyLiwu.do", pSet, new BaseJsonHttpResponseHandler<Result<MyLiwuDetailVO, String>>() {

            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<MyLiwuDetailVO, String> response) {
                if (response.getList().isEmpty()){
                    null_gift.setVisibility(View.VISIBLE);
                } else {
                    myLiwuAdapter.setList(response.getList());
                    myLiwuAdapter.notifyDataSetChanged();
                }
                pDialog.hide();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<MyLiwuDetailVO, String> response) {

                Toast.makeText(MyLiwuActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<MyLiwuDetailVO, String> parseResponse(String s, boolean b) throws Throwable {
                return gson.fromJson(s, new TypeToken<Result<MyLiwuDetailVO, String>>() {
                }.getType());
            }
        });
    }
    /**
     * Fetches the page at the current start without a progress dialog. start advances only after a
     * non-empty page, so after a failure or an empty reply the next pull asks for the same offset
     * again.
     */
    public void searchMoreMyLiwu(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode",userCode);
        params.put("start", start);
        params.put("end", end);
        RequestParams pSet = TokenUtil.getRequestParams(params);

        client.post("http://203.0.113.10/box/boxdata/searchMyLiwu.do", pSet, new BaseJsonHttpResponseHandler<Result<MyLiwuDetailVO, String>>() {

            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<MyLiwuDetailVO, String> response) {
                if (!response.getList().isEmpty()){
                    myLiwuAdapter.appendMore(response.getList());
                    myLiwuAdapter.notifyDataSetChanged();
                    // For example, the first extra page is requested at 32, and after it arrives
                    // the next request uses 64.
                    start+=32;
                } else {
                    Toast.makeText(MyLiwuActivity.this, "没有更多内容",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<MyLiwuDetailVO, String> response) {
                Toast.makeText(MyLiwuActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<MyLiwuDetailVO, String> parseResponse(String s, boolean b) throws Throwable {
                return gson.fromJson(s, new TypeToken<Result<MyLiwuDetailVO, String>>() {
                }.getType());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_liwu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Created with the activity on the main thread, so its delayed runnables already run there and
     * the runOnUiThread calls inside them execute at once.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        // Pulling from the top sends no request; it only stops the spinner after 2 seconds.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updownLayout_liwu.setRefreshing(false);
                        }
                    });
                }
            }, 2000);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            // Pulling up loads the next page
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updownLayout_liwu.setRefreshing(false);
                            // The spinner is stopped before the request is sent, so the next page
                            // appears later with no indicator.
                            searchMoreMyLiwu();
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        pDialog.dismiss();
        // Drops pending delayed runnables, so none touches the layout or sends a request after the
        // activity is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
