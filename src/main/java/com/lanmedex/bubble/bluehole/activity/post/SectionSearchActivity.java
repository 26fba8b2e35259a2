/*
 * Shows a list of hot topics first, then lets the user search topics by text with pull-down
 * refresh and pull-up paging. Both queries post to the same endpoint through TokenUtil and differ
 * in the hot flag and whether searchStr is sent. The fields page, hot, change and searchStr are
 * shared state that the click, text-change and refresh callbacks set before calling findHotSection
 * or findSectionList. The request callbacks pass each returned page to the adapter and stop the
 * refresh spinner.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.adapter.SectionAdapter;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/***话题搜索界面
 *
 */
@EActivity
public class SectionSearchActivity extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener{
    @ViewById
    EditText search_text;
    @ViewById
    TextView search_title;
    @ViewById
    ListView list_view;
    @ViewById
    ImageView go_back_btn, success_btn;
    @ViewById
    SwipyRefreshLayout refresh_layout;
    @ViewById
    TextView empty_show;

    /**
     * Zero-based page index; each request sends start = page*pageSize, so page 2 with pageSize 10
     * asks for items from offset 20.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * True while the hot list is shown; onRefresh ignores both pull directions in this mode, and
     * the value is also sent as the "hot" request parameter.
     */
    boolean hot = true;
    /**
     * Set when the query text came from typing and cleared by the search button; findSectionList
     * hides the soft keyboard only when this is false.
     */
    boolean change = false;
    String searchStr;
    InputMethodManager imm;

    /**
     * Holds only the latest page returned by the server, not all loaded rows; it is still null
     * when handed to the adapter in init.
     */
    List<SectionVO> list;
    SectionAdapter sectionAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_search);
    }

    @AfterViews
    void init(){
        imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        refresh_layout.setOnRefreshListener(this);
        empty_show.setText("请稍后...");
        // The empty view shows the waiting text until the adapter has rows; findSectionList
        // changes it when a search returns an empty first page.
        list_view.setEmptyView(empty_show);
        sectionAdapter = new SectionAdapter(list, this);
        list_view.setAdapter(sectionAdapter);

        findHotSection();
        showInputView();
    }
    @Click(R.id.go_back_btn)
    void backBtnClick(){
        finish();
    }
    /**
     * An empty trimmed query only shows a toast; otherwise paging restarts at 0, hot mode ends and
     * change is cleared so the keyboard closes before the query runs.
     */
    @Click(R.id.search_btn)
    void searchBtnClick(){
        searchStr = search_text.getText().toString().trim();
        if(searchStr.equals("")){
            ToastUtil.showCenterToast(this, "请输入要搜索的话题");
        }else{
            page = 0;
            hot = false;
            change = false;
            findSectionList();
        }
    }
    /**
     * Runs on every edit. Clearing the box reloads the hot list from page 0, while non-empty text
     * only leaves hot mode and does not query until the button or a pull gesture.
     */
    @TextChange(R.id.search_text)
    void searchTextChange(){
        searchStr = search_text.getText().toString().trim();
        change = true;
        if(searchStr.length() == 0){
            hot = true;
            page = 0;
            findHotSection();
        }else{
            hot = false;
        }

    }
    /**
     * In hot mode both directions just stop the spinner, so the hot list is never refreshed or
     * paged by pulling.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        if(!hot){
            if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP){   //下拉刷新
                refresh_layout.setRefreshing(true);
                page = 0;
                findSectionList();
            }else if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM){   //加载更多
                refresh_layout.setRefreshing(true);
                // The page is advanced before the request; the failure handler steps it back so a
                // failed load-more can be retried at the same offset.
                page ++;
                findSectionList();
            }
        }else{
            refresh_layout.setRefreshing(false);
        }
    }
    /***首次加载热门的数据
     *
     */
    private void findHotSection(){
        search_title.setText("热门搜索");
        Map<String, Object> map = new HashMap<>();
        map.put("start", (page*pageSize));
        map.put("number", pageSize);
        map.put("hot", hot);
        map.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/searchSectionList.do", params, new BaseJsonHttpResponseHandler<Result<SectionVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<SectionVO, String> res) {
                refresh_layout.setRefreshing(false);
                // A response that is not marked successful only stops the spinner, with no message
                // shown.
                if(res.isSuccess()){
                    list = res.getList();
                    page = 0;
                    sectionAdapter.add(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<SectionVO, String> errorResponse) {
                refresh_layout.setRefreshing(false);
                Toast.makeText(SectionSearchActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<SectionVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<SectionVO, String>>() {}.getType());
            }
        });
    }
    /***搜索话题
     *
     */
    private void findSectionList(){
        // Sends the typed searchStr with the current page. A first page goes to the adapter's add
        // method, and later pages go to update.
        if(!change){
            //关闭键盘
            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
        }
        search_title.setText("搜索："+searchStr+" 的结果");
        Map<String, Object> map = new HashMap<>();
        map.put("start", (page*pageSize));
        map.put("number", pageSize);
        map.put("userCode", MyApplication.userCode);
        map.put("hot", hot);
        map.put("searchStr", searchStr);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/searchSectionList.do", params, new BaseJsonHttpResponseHandler<Result<SectionVO, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<SectionVO, String> res) {
                refresh_layout.setRefreshing(false);
                if (res.isSuccess()) {
                    list = res.getList();
                    if(page == 0){  //刷新
                        // Only a first page can change the empty-view text; an empty later page is
                        // passed to update unchanged.
                        if(list.size() == 0){
                            empty_show.setText("没有搜索结果");
                        }
                        sectionAdapter.add(list);
                    }else{  //更多数据
                        sectionAdapter.update(list);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<SectionVO, String> errorResponse) {
                refresh_layout.setRefreshing(false);
                // Undoes the load-more increment: a failed move from page 1 to 2 returns page to
                // 1, so the next pull asks for start 10 again. At page 0 it stays 0 rather than
                // going negative.
                if(page > 0){
                    page --;
                }
                Toast.makeText(SectionSearchActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<SectionVO, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<SectionVO, String>>() {}.getType());
            }
        });
    }
    /**
     * edittext自动获取焦点
     *
     */
    private void showInputView() {
        search_text.setFocusable(true);
        search_text.setFocusableInTouchMode(true);
        search_text.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
