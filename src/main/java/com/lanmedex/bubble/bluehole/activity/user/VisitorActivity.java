/*
 * Shows a pull-to-refresh list of the users who viewed the current user, fetched in pages of 15 by
 * POST to a server endpoint. onCreate builds the toolbar and the list, and searchKanguowo then
 * loads the first page. A top pull reloads that first page, and a bottom pull calls
 * searchKanguowoMore to append the next one. Both requests share the progress dialog pDialog and
 * the start offset: the first-page load sets it to 15, and each non-empty append advances it by
 * 15.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.KanguowoAdapter;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SomeGoodVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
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
public class VisitorActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    ListView mListView;
    KanguowoAdapter kanguowoAdapter;
    static AsyncHttpClient client;

    /**
     * Offset sent by searchKanguowoMore for the next page. It starts at 15 because the first load
     * fetches from 0, and becomes 30, then 45, after each non-empty append.
     */
    int start = 15;
    /**
     * Sent as the end parameter of every append request; nothing shown changes it, so each request
     * sends 15.
     */
    int end = 15;

    /**
     * Placeholder shown when the first page comes back empty and hidden when it has rows.
     */
    @ViewById
    RelativeLayout null_visitor;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * One dialog is reused by both requests: each request shows it and its callbacks only hide it,
     * so the same instance can be shown again; onDestroy dismisses it.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        client = new AsyncHttpClient();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initToolbar();
        // initListView ends by starting the first-page request, so pDialog must already exist by
        // this point.
        initListView();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView =  (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The custom back icon is set only when a support action bar exists; the navigation
            // click handler below is set either way.
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("谁看过我");
    }

    private void initListView(){
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView)findViewById(R.id.listview_kanguowo);
        mListView.setDivider(null);
        kanguowoAdapter = new KanguowoAdapter(this);
        mListView.setAdapter(kanguowoAdapter);
        searchKanguowo();
    }

    public void searchKanguowoMore(){

        // Color and title are set again on each call because the same dialog object is shared with
        // searchKanguowo.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        // The offset comes from the shared field, for example 15 on the first bottom pull after a
        // fresh load and 30 on the next.
        params.put("start", start);
        params.put("end", end);
        RequestParams pSet = TokenUtil.getRequestParams(params);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchKanguowo.do", pSet, new BaseJsonHttpResponseHandler<Result<SomeGoodVO,String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<SomeGoodVO,String> response) {
                if(response != null){
                    // An empty page means no more rows: a toast appears and start stays put, so
                    // the next bottom pull asks for the same offset again.
                    if(!response.getList().isEmpty()){
                        kanguowoAdapter.appendMore(response.getList());
                        kanguowoAdapter.notifyDataSetChanged();
                        // The offset advances only after rows arrive, so a failed or empty request
                        // leaves it unchanged.
                        start += 15;
                    }else{
                        Toast.makeText(VisitorActivity.this,"没有更多内容",Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog is hidden on every success path, including a null parsed response,
                // which changes nothing else.
                pDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<SomeGoodVO,String> errorResponse) {
                // Failure only shows a toast; the list and start are left as they were.
                Toast.makeText(VisitorActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<SomeGoodVO,String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Gson needs the TypeToken to keep the generic Result<SomeGoodVO, String> type at
                // runtime; failure bodies are parsed the same way.
                return gson.fromJson(rawJsonData, new TypeToken<Result<SomeGoodVO, String>>() {}.getType());
            }
        });
    }

    public void searchKanguowo(){

        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        // The first page always asks from 0 with end 15, whatever the start field holds.
        params.put("start", 0);
        params.put("end", 15);
        RequestParams pSet = TokenUtil.getRequestParams(params);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchKanguowo.do", pSet, new BaseJsonHttpResponseHandler<Result<SomeGoodVO,String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<SomeGoodVO,String> response) {
                if(response!=null){
                    // An empty first page still replaces the adapter's list so stale rows
                    // disappear, and the placeholder is shown; start is not reset in this branch.
                    if(response.getList().isEmpty()){
                        kanguowoAdapter.setList(response.getList());
                        kanguowoAdapter.notifyDataSetChanged();
                        null_visitor.setVisibility(View.VISIBLE);
                    }else{
                        null_visitor.setVisibility(View.GONE);
                        kanguowoAdapter.setList(response.getList());
                        kanguowoAdapter.notifyDataSetChanged();
                        // first page reloaded, next page starts after it
                        start = 15;
                    }
                }
                pDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<SomeGoodVO,String> errorResponse) {
                Toast.makeText(VisitorActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<SomeGoodVO,String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<SomeGoodVO, String>>() {}.getType());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visitor, menu);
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
    public void onClick(View v) {

    }

    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * on the UI thread.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        if(direction == SwipyRefreshLayoutDirection.TOP){
            // After one second the spinner is stopped and the first page is reloaded; the
            // request's own progress dialog then takes over.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() { runOnUiThread(new Runnable() {
                    @Override
                    public void run() { swipyRefreshLayout.setRefreshing(false);
                        searchKanguowo();
                    }
                });
                }
            }, 1000);
        }else if(direction==SwipyRefreshLayoutDirection.BOTTOM){
            // A bottom pull waits the same second, then appends the next page from the current
            // start offset.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() { runOnUiThread(new Runnable() {
                    @Override
                    public void run() { swipyRefreshLayout.setRefreshing(false);
                        searchKanguowoMore();
                    }
                });
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        pDialog.dismiss();
        // Dropping every pending callback stops a delayed refresh from sending a request and
        // showing the dialog after the activity is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
