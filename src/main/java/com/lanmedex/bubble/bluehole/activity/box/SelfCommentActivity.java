/*
 * Shows the signed-in user's "replied" box list and pages through it with a two-way swipe layout.
 * onCreate binds the list to a SelfCommentAdapter, sets up the toolbar and loads the first page.
 * onRefresh is the only other way in: a top pull resets the page counter `start` and a bottom pull
 * advances it, then both call loadBoxComment. loadBoxComment sends a GET request and passes the
 * parsed result to doLoadData. `start` is shared by all three methods, so each request depends on
 * the value left by the last pull or failure.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.lanmedex.bubble.bluehole.adapter.SelfCommentAdapter;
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
public class SelfCommentActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener{

    @ViewById
    ListView my_send_boxs;
    @ViewById
    RelativeLayout null_black;

    SelfCommentAdapter adapter;

    public SweetAlertDialog pDialog;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;

    /**
     * This is a page index, not a row offset. The request sends start*number, so with start 2 and
     * number 10 it asks for rows from offset 20.
     */
    int start=0;
    /**
     * Page size sent to the server; doLoadData also uses it to decide that the last page has been
     * reached.
     */
    int number=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewById fields are bound when the layout is set, so the list and refresh layout
        // can only be used after this call.
        setContentView(R.layout.activity_self_comment);

        adapter = new SelfCommentAdapter(this);
        my_send_boxs.setAdapter(adapter);

        pDialog = getDialog(this);
        initToolbar();

        // The first load runs with start at 0, so it takes the first-page branch in doLoadData.
        refreshLayout.setOnRefreshListener(this);
        loadBoxComment();
    }

    public void loadBoxComment(){

        // The dialog is shown on every request, including pull refreshes, and is hidden again in
        // both callbacks.
        pDialog.show();
        Map<String, Object> params = new HashMap<String,Object>();

        params.put("userCode", MyApplication.userCode);
        params.put("start", start*number);
        params.put("number", number);
        params.put("flag", 1);
        RequestParams pSet = TokenUtil.getRequestParams(params);

        getClient().get("http://203.0.113.1/box/boxdata/loadUserBoxInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<Box, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<Box, String> obj) {
                pDialog.hide();
                // Stops the swipe spinner on both outcomes; without this it keeps spinning after a
                // pull.
                refreshLayout.setRefreshing(false);
                doLoadData(obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<Box, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                // Undoes the increment from a bottom pull, so the next bottom pull asks for the
                // same page again. A top pull has already set start to 0, so it is left as it is.
                if(start>0)
                    start--;
                Toast.makeText(SelfCommentActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<Box, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The anonymous TypeToken keeps the generic arguments of Result at runtime, so
                // Gson can build the typed list.
                return gson.fromJson(rawJsonData, new TypeToken<Result<Box, String>>() {
                }.getType());
            }
        });


    }

    @UiThread
    void doLoadData(Result<Box, String> obj) {
        // A null result is dropped without a message; the dialog and spinner are already stopped
        // by onSuccess.
        if(obj!=null){
                // Only the first page goes through add; every later page goes through update. Only
                // later pages can show the end toast, for example when a page of 4 rows comes back
                // for a page size of 10.
                if(start==0){
                    adapter.add(obj.list);
                }else{
                    adapter.update(obj.list);
                    if(obj.list.size()<number)
                        ToastUtil.showCenterToast(this, "没有更多内容了");

                }
        }
    }



    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(mToolbar);
        // setSupportActionBar can leave no action bar, so the home-button setup is skipped then;
        // the click listener and title are still set.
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
        mToolBarTextView.setText("回复过的");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_self_comment, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads from the first page. A bottom pull asks for the next one. Any other
        // direction starts no request.
        if(direction==SwipyRefreshLayoutDirection.TOP){
            refreshLayout.setRefreshing(true);
            start=0;
            loadBoxComment();
        }else if(direction==SwipyRefreshLayoutDirection.BOTTOM){
            refreshLayout.setRefreshing(true);
            start++;
            loadBoxComment();
        }
    }
}
