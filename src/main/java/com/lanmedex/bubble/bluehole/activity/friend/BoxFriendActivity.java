/*
 * Loads the signed-in user's friend list once and shows it, or shows a placeholder when the list
 * is empty. onCreate sets the layout and toolbar. After the views are injected, init creates the
 * adapter and calls loadFriend. loadFriend's callback fills the adapter from the response's aaData
 * and switches between the list and the empty view. The toolbar menu opens the add-friend screen.
 */
package com.lanmedex.bubble.bluehole.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.friend.MyFriendAdapter;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserFriend;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.DropdownListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class BoxFriendActivity extends BaseActionBarActivity {

    @ViewById(R.id.message_chat_listview)
    public DropdownListView mListView;

    MyFriendAdapter friendAdapter;

    @ViewById
    RelativeLayout empty_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_friend);
        // initToolbar looks up views by id, so it must run after setContentView.
        initToolbar();
    }

    @AfterViews
    void init(){
        pDialog = getDialog(this);
        // The adapter starts with a null list until the first response replaces it through
        // setList.
        friendAdapter =new MyFriendAdapter(this,null);
        mListView.setAdapter(friendAdapter);

        loadFriend();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is used here without a null check, so this relies on
        // setSupportActionBar having installed the toolbar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.mipmap.person_back_arrow_white);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("我的好友");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_box_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

    //noinspection SimplifiableIfStatement
        if (id == R.id.action_add_friend) {
            // AddFriendActivity_ is the generated subclass; its intent builder starts the
            // add-friend screen.
            AddFriendActivity_.intent(this).start();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadFriend() {

        // No refresh control is wired here, so the friend list is fetched only once for each time
        // init runs.
        pDialog.show();

        Map<String, Object> maps = new HashMap<String,Object>();
        maps.put("userCode", MyApplication.userCode);


        RequestParams pSet = TokenUtil.getRequestParams(maps);

        getClient().get("http://203.0.113.1/box/boxdata/loadUserFriend.do", pSet, new BaseJsonHttpResponseHandler<Result<UserFriend,Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserFriend,Box> obj) {
                pDialog.hide();
                // A parsed response must also carry success set to true. Otherwise the same
                // failure toast as a network error is shown, and the list and visibility are left
                // as they were.
                if(obj!=null&&obj.success){
                    friendAdapter.setList(obj.aaData);
                    friendAdapter.notifyDataSetChanged();

                    // Placeholder and list visibility are mutually exclusive. An empty aaData
                    // hides the list and shows empty_show.
                    if(friendAdapter.isEmpty()){
                        empty_show.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        empty_show.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }else{
                    CaoNiMeiToast.makeShortText("获取数据失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserFriend,Box> errorResponse) {
                pDialog.hide();
                CaoNiMeiToast.makeShortText("获取数据失败");
            }

            @Override
            protected Result<UserFriend,Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // TypeToken keeps both generic arguments of Result so Gson can build the typed
                // friend list.
                return gson.fromJson(rawJsonData, new TypeToken<Result<UserFriend,Box>>() {
                }.getType());
            }
        });

    }


}
