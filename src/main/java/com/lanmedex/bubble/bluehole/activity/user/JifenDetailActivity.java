/*
 * Shows the signed-in user's points history in a list, with paged loading and swipe refresh from
 * both ends. initListView wires the adapter and refresh layout and calls searchJfDetail, which
 * fetches the first page (start 0, end 20) behind a progress dialog and replaces the adapter's
 * list. A bottom swipe leads to searchMoreJfDetail, which requests from the current start offset,
 * appends the results and moves start forward by 20 for each non-empty page. A top swipe reloads
 * the first page and resets both offsets. Swipes run through refreshHandler after a delay, and
 * onDestroy drops any that are still pending.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.adapter.JifenDetailAdapter;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserScoreDetail;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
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
public class JifenDetailActivity extends ActionBarActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ListView listview;
    private SweetAlertDialog pDialog;
    /**
     * Static, so all instances share one client, and each onCreate replaces it with a new one.
     */
    private static AsyncHttpClient client;
    JifenDetailAdapter jfAdapter;
    @ViewById
    TextView null_detail;

    /**
     * Offset for the next extra page. It starts at 20 because searchJfDetail already asked with
     * start 0, and it grows by 20 after each non-empty extra page: 20, 40, 60 and so on.
     */
    int start=20;
    /**
     * Never changed except by the reset to 20 on a top refresh, so every extra page request sends
     * end 20.
     */
    int end=20;
    /**
     * Set while an extra page is in flight, so a second bottom swipe returns early instead of
     * asking for the same offset twice; both callbacks clear it.
     */
    boolean loadingMore;
    /**
     * Created during construction on the main thread, so its delayed runnables also run on the
     * main thread.
     */
    private final Handler refreshHandler = new Handler();

    private SwipyRefreshLayout updownLayout;

    /**
     * One static Gson serves the parseResponse of both requests.
     */
    protected static Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_detail);
        client = new AsyncHttpClient();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initToolbar();
        initListView();
    }

    private void initToolbar(){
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
                JifenDetailActivity.this.onBackPressed();
            }
        });
        mToolBarTextView.setText("积分详情");
    }
    private void initListView(){
        listview=(ListView)findViewById(R.id.listview);
        listview.setDivider(null);
        updownLayout=(SwipyRefreshLayout)findViewById(R.id.updownLayout);
        updownLayout.setOnRefreshListener(this);
        jfAdapter=new JifenDetailAdapter(this);
        listview.setAdapter(jfAdapter);

        // The first load starts here, so pDialog must already exist, which is why onCreate creates
        // it before calling initListView.
        searchJfDetail();
    }
    public void searchJfDetail(){
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", MyApplication.getUserBase().getUserCode());
        // The first page is always asked from offset 0 with end 20, independent of the start and
        // end fields.
        map.put("start", 0);
        map.put("end", 20);

        RequestParams pSet = TokenUtil.getRequestParams(map);
        client.post("http://203.0.113.10/box/boxdata/seachJfDetail.do", pSet, new BaseJsonHttpResponseHandler<Result<UserScoreDetail, String>>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<UserScoreDetail, String> response) {

                // Both branches replace the adapter list, so an empty reply clears the old rows
                // and shows the null_detail placeholder. getList has to return a list, since
                // isEmpty is called on it directly.
                if (response.getList().isEmpty()) {

                    null_detail.setVisibility(View.VISIBLE);
                    jfAdapter.setList(response.getList());
                    jfAdapter.notifyDataSetChanged();
                } else {
                    null_detail.setVisibility(View.GONE);
                    jfAdapter.setList(response.getList());
                    jfAdapter.notifyDataSetChanged();
                }
                pDialog.hide();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<UserScoreDetail, String> response) {
                Toast.makeText(JifenDetailActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<UserScoreDetail, String> parseResponse(String s, boolean b) throws Throwable {
                return gson.fromJson(s, new TypeToken<Result<UserScoreDetail, String>>() {
                }.getType());
            }

        });

    }

    public void searchMoreJfDetail(){
        // Example: a swipe with start at 40 sends start 40 and end 20, and a swipe arriving before
        // that reply returns here without sending anything.
        if (loadingMore) {
            return;
        }
        loadingMore = true;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", MyApplication.getUserBase().getUserCode());
        map.put("start", start);
        map.put("end", end);

        RequestParams pSet = TokenUtil.getRequestParams(map);
        client.post("http://203.0.113.10/box/boxdata/seachJfDetail.do", pSet, new BaseJsonHttpResponseHandler<Result<UserScoreDetail, String>>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<UserScoreDetail, String> response) {

                loadingMore = false;
                // start moves only when records came back, so after an empty page the next bottom
                // swipe asks for the same offset again.
                if (!response.getList().isEmpty()) {
                  jfAdapter.appendMore(response.getList());
                  jfAdapter.notifyDataSetChanged();
                    start+=20;
                } else {
                    Toast.makeText(JifenDetailActivity.this,"没有更多内容",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<UserScoreDetail, String> response) {
                loadingMore = false;
                Toast.makeText(JifenDetailActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<UserScoreDetail, String> parseResponse(String s, boolean b) throws Throwable {
                return gson.fromJson(s, new TypeToken<Result<UserScoreDetail, String>>() {
                }.getType());
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jifen_detail, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, so a delayed refresh cannot
        // call searchJfDetail or searchMoreJfDetail after destruction.
        refreshHandler.removeCallbacksAndMessages(null);
        pDialog.dismiss();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {

        // Only logs which end started the swipe.
        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        if(direction==SwipyRefreshLayoutDirection.TOP){
            // The top refresh waits 2000 ms. The handler already runs on the main thread, so
            // runOnUiThread runs its body at once.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The swipe spinner stops before the reload because searchJfDetail
                            // shows its own progress dialog.
                            updownLayout.setRefreshing(false);
                            searchJfDetail();
                            // The reset runs right after the asynchronous reload is sent, before
                            // its reply arrives. Example: after three extra pages start is 80, and
                            // it drops back to 20, matching a fresh first page.
                            start=20;
                            end=20;
                        }
                    });

                }
            }, 2000);
        }else
        if(direction==SwipyRefreshLayoutDirection.BOTTOM){
            // The bottom refresh waits 1000 ms, then stops the spinner and asks for the next page;
            // loadingMore still filters swipes that overlap a pending request.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        updownLayout.setRefreshing(false);
                          searchMoreJfDetail();
                        }
                    });

                }
            }, 1000);
        }
    }
}
