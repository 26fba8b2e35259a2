/*
 * Looks up another user by the account or nickname typed into the search box and, when the server
 * returns a match, opens that user's profile screen. The click handler checks the input, then
 * searchUserBase posts it together with the signed-in user's code through the shared async HTTP
 * client. The response is parsed into a UserCenterVO inside the handler, and the success callback
 * either navigates or shows a not-found toast. searchUserBase relies on pDialog having been
 * created by initView, which runs after the views are bound.
 */
package com.lanmedex.bubble.bluehole.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.UserCenterVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加好友: 按账号或昵称查找用户, 找到后打开他的个人主页 (在那里打招呼发好友请求)
 */
@EActivity
public class AddFriendActivity extends BaseActionBarActivity {

    /**
     * Bound by the annotation-generated subclass once the layout is set, and null before that. It
     * is read only from the click handler.
     */
    @ViewById
    EditText search_friend_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout here lets the generated subclass bind the ViewById fields and then
        // run initView.
        setContentView(R.layout.activity_add_friend);
    }

    @AfterViews
    void initView() {
        // The dialog is kept in the inherited pDialog field and reused for every search.
        pDialog = getDialog(this);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        // The support action bar can be null, so the flags and the back icon are applied only when
        // it exists. The navigation listener below is set either way.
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
        mToolBarTextView.setText("添加好友");
    }

    @Click(R.id.search_friend_btn)
    void onClickSearch() {
        // Trimmed, so input made only of spaces counts as empty and brings up the prompt instead
        // of a request.
        String searchStr = search_friend_input.getText().toString().trim();
        if (TextUtils.isEmpty(searchStr)) {
            ToastUtil.showCenterToast(this, "请输入对方的账号或昵称");
            search_friend_input.requestFocus();
        } else {
            searchUserBase(searchStr);
        }
    }

    //查找用户
    private void searchUserBase(String searchStr) {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("searchStr", searchStr);
        // getUserBase must return a signed-in user here. If it returns null, this line throws
        // before any request is sent.
        params.put("myUserCode", MyApplication.getUserBase().getUserCode());
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchUserBase.do", pSet, new BaseJsonHttpResponseHandler<UserCenterVO>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserCenterVO obj) {
                pDialog.hide();
                // A null body and a body without uBase are both treated as no match. For example,
                // a server reply of an empty JSON object shows the not-found toast.
                if (obj != null && obj.getuBase() != null) {
                    Intent intent = new Intent(AddFriendActivity.this, OtherPropleActivity_.class);
                    // The profile screen is handed only the found user's code, under the key
                    // userCode.
                    intent.putExtra("userCode", obj.getuBase().getUserCode());
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(AddFriendActivity.this, "没有找到该用户");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserCenterVO errorResponse) {
                // The dialog is hidden first so a failed request does not leave the screen
                // blocked, then the same network message is shown for every failure.
                pDialog.hide();
                ToastUtil.showCenterToast(AddFriendActivity.this, "请检查网络连接");
            }

            @Override
            protected UserCenterVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, UserCenterVO.class);
            }
        });
    }
}
