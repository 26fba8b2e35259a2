/*
 * Lists the signed-in user's blocked users in pages and lets them be removed one at a time.
 * searchBlackList loads the first page and replaces the adapter's list, while searchBlackListMore
 * appends the next page from offset start. onRefresh picks between the two from the swipe
 * direction of the refresh layout. removeBlaciList deletes one entry on the server, then from the
 * local list, and adjusts start. start is the paging cursor shared by all three request paths. The
 * empty hint is toggled from the size of the adapter's list.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.BlackListAdapter;
import com.lanmedex.bubble.bluehole.entity.BlackListVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的黑名单 (设置页打开). 长按一行: 查看资料 / 移出黑名单 (BlackListAdapter 调 removeBlaciList).
 */
public class BlackListActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener {

    ListView black_list;
    TextView black_empty;
    SwipyRefreshLayout refreshLayout;
    BlackListAdapter adapter;

    /**
     * Offset sent for the next page. It is set to number after a first-page load and grows by
     * number after each non-empty extra page, whatever that page's actual size.
     */
    int start = 0;
    /**
     * Page size, sent as the end parameter on every request.
     */
    int number = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        pDialog = getDialog(this);
        initToolbar();
        black_list = (ListView) findViewById(R.id.black_list);
        black_empty = (TextView) findViewById(R.id.black_empty);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.black_refresh_layout);
        // BOTH lets a pull from the top reload and a pull from the bottom fetch more. onRefresh
        // tells them apart.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);
        adapter = new BlackListAdapter(this);
        black_list.setAdapter(adapter);
        // The first page loads as soon as the screen is built.
        searchBlackList();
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
        mToolBarTextView.setText("黑名单");
    }

    //第一页
    public void searchBlackList() {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserCode", MyApplication.getUserBase().getUserCode());
        // The first page is always requested from 0, whatever start currently holds.
        params.put("start", 0);
        // end is sent as number on every request. Only start changes between pages.
        params.put("end", number);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchBlackList.do", pSet, new BaseJsonHttpResponseHandler<Result<BlackListVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BlackListVO, String> response) {
                pDialog.hide();
                // Both callbacks stop the refresh spinner that the swipe gesture started.
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    List<BlackListVO> list = response.getList();
                    // A missing list is shown as empty, so the empty hint appears instead of old
                    // rows.
                    if (list == null) {
                        list = new ArrayList<BlackListVO>();
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    black_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    // Resets the cursor after a reload, so with the default size the next bottom
                    // pull asks from 15 no matter how far paging had gone.
                    start = number;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BlackListVO, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                ToastUtil.showCenterToast(BlackListActivity.this, "请检查网络连接");
            }

            @Override
            protected Result<BlackListVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<BlackListVO, String>>() {
                }.getType());
            }
        });
    }

    //下一页
    public void searchBlackListMore() {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserCode", MyApplication.getUserBase().getUserCode());
        params.put("start", start);
        params.put("end", number);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchBlackList.do", pSet, new BaseJsonHttpResponseHandler<Result<BlackListVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BlackListVO, String> response) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    // An empty or missing page leaves start unchanged, so pulling again asks for
                    // the same offset.
                    if (response.getList() != null && !response.getList().isEmpty()) {
                        adapter.appendMore(response.getList());
                        adapter.notifyDataSetChanged();
                        // Advances by the page size, not by the rows received. For example, start
                        // 15 plus a page of 6 rows gives 30.
                        start += number;
                    } else {
                        ToastUtil.showCenterToast(BlackListActivity.this, "没有更多内容");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BlackListVO, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                ToastUtil.showCenterToast(BlackListActivity.this, "请检查网络连接");
            }

            @Override
            protected Result<BlackListVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<BlackListVO, String>>() {
                }.getType());
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top always reloads from the first page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            searchBlackList();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            // When the adapter has no list yet, a bottom pull loads the first page rather than
            // appending.
            if (adapter.getList() == null) {
                searchBlackList();
            } else {
                searchBlackListMore();
            }
        }
    }

    /**
     * 把这个用户移出黑名单, 成功后从列表里去掉
     */
    public void removeBlaciList(final String blackUserCode) {
        // No progress dialog is shown for a removal, and the list changes only after the server
        // answers with success.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserCode", MyApplication.getUserBase().getUserCode());
        params.put("blackUserCode", blackUserCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/deleteBlackList.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                ToastUtil.showCenterToast(BlackListActivity.this, "已移出黑名单");
                // Every row with this user code is removed, and start drops by one for each row
                // removed. For example, start 30 with one row removed makes the next page ask from
                // 29.
                Iterator<BlackListVO> it = adapter.getList().iterator();
                while (it.hasNext()) {
                    if (blackUserCode.equals(it.next().getBlackUserCode())) {
                        it.remove();
                        //后面的分页少算一条
                        start--;
                    }
                }
                adapter.notifyDataSetChanged();
                // Shows the empty hint when the last entry has just been removed.
                black_empty.setVisibility(adapter.getList().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showCenterToast(BlackListActivity.this, "请检查网络连接");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The body is not parsed. onSuccess does not read the Boolean argument, so the
                // HTTP outcome alone decides which callback runs.
                return null;
            }
        });
    }
}
