/*
 * Shows the signed-in user's own boxes as a paged list, ten per page. onCreate wires the adapter,
 * progress dialog and toolbar, then loadBoxComment requests the first page. The page index `start`
 * is shared state: a pull from the top resets it to 0, a pull from the bottom increments it, and a
 * failed request steps it back. doLoadData adds or updates the adapter rows depending on `start`,
 * and an empty first page reveals the `null_black` placeholder.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.os.Bundle;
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
import com.lanmedex.bubble.bluehole.adapter.MySendBoxAdapter;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class MySendBoxsActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener{

    MySendBoxAdapter adapter;

    @ViewById
    ListView my_send_boxs;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById
    RelativeLayout null_black;

    /**
     * Zero-based page index. It is multiplied by `number` to get the row offset sent to the
     * server.
     */
    int start = 0;
    /**
     * Page size. It is also the threshold below which a later page is treated as the last one.
     */
    int number = 10;

    /**
     * Shown when each request starts and hidden in both the success and failure callbacks.
     */
    public SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_boxs);
        adapter = new MySendBoxAdapter(this);
        // The `@ViewById` fields are injected once setContentView runs, so the list view is usable
        // here.
        my_send_boxs.setAdapter(adapter);
        pDialog = getDialog(this);
        initToolbar();

        refreshLayout.setOnRefreshListener(this);
        // The first page loads immediately, with `start` still 0.
        loadBoxComment();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // 修改上一页图标
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        mToolBarTextView.setText("我的");
    }

    public void loadBoxComment(){
        pDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", MyApplication.userCode);
        // Converts the page index to a row offset, e.g. start 2 × number 10 sends start=20.
        params.put("start", start * number);
        params.put("number", number);
        params.put("flag", 0);

        RequestParams pSet = TokenUtil.getRequestParams(params);

        getClient().get("http://203.0.113.10/box/boxdata/loadUserBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<Box, String>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<Box, String> obj) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                // The adapter is filled before the placeholder visibility is decided, so both
                // reflect the same response.
                doLoadData(obj);

                // The placeholder is shown only when the first page is empty. An empty later page
                // leaves the rows and the placeholder as they are.
                if (obj != null && obj.getList().isEmpty() && start == 0 ){
                    null_black.setVisibility(View.VISIBLE);
                } else if (obj != null && !obj.getList().isEmpty()) {
                    null_black.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<Box, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                // Undoes the increment made by a bottom pull so the next attempt asks for the same
                // page. A first-page failure keeps `start` at 0.
                if (start > 0) {
                    start--;
                }
                Toast.makeText(MySendBoxsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<Box, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The TypeToken keeps the generic `Result<Box, String>` type, which Gson needs to
                // build the typed list.
                return gson.fromJson(rawJsonData, new TypeToken<Result<Box, String>>() {
                }.getType());
            }
        });
    }

    @UiThread
    void doLoadData(Result<Box, String> obj) {
        if (obj != null) {
            // The first page goes through `add`, later pages through `update`. For example, a
            // third page holding 4 items, fewer than 10, also shows the "no more content" toast.
            if (start == 0) {
                adapter.add(obj.list);
            } else {
                adapter.update(obj.list);
                if (obj.list.size() < number) {
                    ToastUtil.showCenterToast(MySendBoxsActivity.this , "没有更多内容了");
                }
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Both pull directions show the spinner before loading. They differ only in whether
        // `start` is reset or advanced.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshLayout.setRefreshing(true);
            start = 0;
            loadBoxComment();
        }else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
            refreshLayout.setRefreshing(true);
            start ++;
            loadBoxComment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_send_boxs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case R.id.my_comment:
                // Opens the screen listing the user's own comments. The event is still passed to
                // the superclass afterwards.
                Log.e("log" ,"comment box");
                SelfCommentActivity_.intent(this).start();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
