/*
 * Lets the signed-in user see or enter an invite code. After view injection, initView shows the
 * progress dialog, calls loadInviteSetting and sets up the toolbar. That request returns a Result
 * telling whether a code is already set, and the screen then shows either the stored code or the
 * input field with its submit button. The button handler trims the input, rejects an empty value
 * and passes the rest to commitInviteCode, which posts it and, when the server answers true,
 * replaces the input with the submitted code. Both requests send MyApplication's baseId and
 * userCode through TokenUtil.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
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

@EActivity
public class InviteActivity extends BaseActionBarActivity {

    /**
     * These three views are bound by the annotation processor after the layout is set, so they can
     * be used from initView on. The load result decides which of them is made visible.
     */
    @ViewById
    EditText input_invite;
    @ViewById
    TextView show_invite;
    @ViewById
    Button commit_invite_btn;

    /**
     * Holds the last trimmed input and is written only in commitBtnClick.
     */
    String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
    }

    /**
     * Runs after view injection, so the dialog, the request and the toolbar start here rather than
     * in onCreate, where the injected views are not yet bound.
     */
    @AfterViews
    void initView() {
        // The dialog stays up until either loadInviteSetting callback hides it.
        pDialog = getDialog(this);
        pDialog.show();
        loadInviteSetting();
        initToolbar();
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
                InviteActivity.this.onBackPressed();
            }
        });
        mToolBarTextView.setText("填写邀请码");
    }

    @Click(R.id.commit_invite_btn)
    void commitBtnClick(){
        inputText=input_invite.getText().toString().trim();
        // Trimming comes first, so input made only of spaces becomes "" and leads to the toast and
        // refocus instead of a request.
        if(inputText.equals("")){
            ToastUtil.showCenterToast(this,"请输入邀请码");
            input_invite.requestFocus();
        }else{
            commitInviteCode(inputText);
        }
    }

    public void loadInviteSetting(){
        Map<String ,Object> map=new HashMap<String, Object>();
        map.put("baseId", MyApplication.baseId);
        map.put("userCode",MyApplication.userCode);
        RequestParams params= TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/loadInviteSetting.do", params, new BaseJsonHttpResponseHandler<Result<Boolean, String>>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<Boolean, String> res) {
                pDialog.hide();
                // When isSuccess is false, only a toast appears and neither the stored code nor
                // the input field is made visible.
                if(res.isSuccess()){
                    // bzseObj is compared with == true; a Boolean field is unboxed for that
                    // comparison and would throw NullPointerException if null.
                    if(res.bzseObj==true){       //已经设置了邀请码
                        // In this Result, getObj carries the code that is already stored, as a
                        // String.
                        show_invite.setText(res.getObj());
                        show_invite.setVisibility(View.VISIBLE);
                    }else{                         //还没设置邀请码
                        input_invite.setVisibility(View.VISIBLE);
                        commit_invite_btn.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Server refusal and network failure show different toasts, so the user can
                    // tell the two cases apart.
                    ToastUtil.showCenterToast(InviteActivity.this,"加载失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<Boolean, String> res) {
                pDialog.hide();
                ToastUtil.showCenterToast(InviteActivity.this,"网络错误，请稍后再试");
            }

            @Override
            protected Result<Boolean, String> parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s, new TypeToken<Result<Boolean,String>>() {
                }.getType());
            }
        });
    }

    public void commitInviteCode(final String inviteCode){
        Map<String ,Object> map=new HashMap<String, Object>();
        map.put("baseId", MyApplication.baseId);
        map.put("userCode",MyApplication.userCode);
        map.put("inviteCode",inviteCode);
        RequestParams params=TokenUtil.getRequestParams(map);
        // The reply body here is a bare JSON boolean, not a Result, so parseResponse reads it
        // straight into Boolean.class.
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/writeInviteCode.do", params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Boolean aBoolean) {
                // Unboxing again: a JSON null reply makes aBoolean null and the comparison throws
                // instead of taking the else branch.
                if(aBoolean==true){
                    ToastUtil.showCenterToast(InviteActivity.this,"您的邀请码已生效");
                    // The displayed code is the locally entered inviteCode, captured through the
                    // final parameter, not a value sent back by the server.
                    show_invite.setText(inviteCode);
                    show_invite.setVisibility(View.VISIBLE);
                    input_invite.setVisibility(View.GONE);
                    commit_invite_btn.setVisibility(View.GONE);
                }else{
                    // On a false reply the input and button stay visible, so the user can edit the
                    // code and submit again.
                    ToastUtil.showCenterToast(InviteActivity.this,"邀请码未生效，请稍后重试");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Boolean aBoolean) {
                // This request shows no progress dialog, so the failure path only toasts, and the
                // input remains for another try.
                ToastUtil.showCenterToast(InviteActivity.this,"网络错误，请稍后再试");
            }

            @Override
            protected Boolean parseResponse(String s, boolean b) throws Throwable {
                return GsonUtil.getGson().fromJson(s,Boolean.class);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_box_good_list, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog comes from initView, so this null check matters only if the activity is
        // destroyed before the views were injected.
        if(pDialog!=null){
            pDialog.dismiss();
        }
        super.onDestroy();
    }
}
