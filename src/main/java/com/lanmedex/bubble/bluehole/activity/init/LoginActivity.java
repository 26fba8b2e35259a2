/*
 * Shows the manual login form and performs the password login. doLogin checks the input fields,
 * then loadUser posts the account, MD5-hashed password and device id. On success it stores the
 * typed credentials, which InitActivity reads on the next launch, fills MyApplication's user
 * fields, swaps the stored token, starts the services, broadcasts the login status and finishes.
 * The back key either closes the screen or, when a "link" extra is present, uses a double-press
 * exit. A successful registration also closes this screen.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.MD5Util;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.LoadingDialog;
import com.lanmedex.bubble.bluehole.view.TextURLView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class LoginActivity extends BaseActionBarActivity {
    /**
     * Optional extra; only its presence is checked, to choose the back-key behaviour in onKeyDown.
     */
    @Extra("link")
    String link;
    private Context mContext;
    private BroadcastReceiver receiver;
    String username, pwd;
    private Button register, mLogin;
    private EditText account, password;
    private LoadingDialog loadDialog;
    private TextURLView mTextViewURL;
    /**
     * Static and replaced on every onCreate, with a 30 second timeout.
     */
    private static AsyncHttpClient client;
    public static Gson gson = new Gson();
    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_new_login);
        mContext = this;
        loadDialog = new LoadingDialog(this);
        loadDialog.setTitle("正在登录...");
        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        findView();
        initTvUrl();
        init();
        // Underlines the link-style text and smooths its edges.
        textview_regist_line.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textview_regist_line.getPaint().setAntiAlias(true);//抗锯齿
    }

    @ViewById
    TextView textview_regist_line;

    @Click(R.id.textview_regist_line)
    void onClickRegLine() {
        Intent intent = new Intent(this, ClauseActivity.class);
        startActivity(intent);
    }


    @Click(R.id.tv_forget_password)
    void OnClickForget() {
        ForgetPwdActivity_.intent(this).start();
    }

    private View.OnClickListener loginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLogin();

        }
    };

    private View.OnClickListener registerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opened for a result; request code 8614 is matched in onActivityResult to close this
            // screen after a successful registration.
            Intent intent = RegisterActivity_.intent(LoginActivity.this).get();
            startActivityForResult(intent, 8614);
        }
    };

    private void findView() {
        mLogin = (Button) findViewById(R.id.login);
        register = (Button) findViewById(R.id.register);
        mTextViewURL = (TextURLView) findViewById(R.id.tv_forget_password);
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
    }

    private void init() {
        mLogin.setOnClickListener(loginOnClickListener);
        register.setOnClickListener(registerOnClickListener);
    }

    private void initTvUrl() {
        mTextViewURL.setText(R.string.forget_password);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so stored credentials refill the fields and
        // replace any text typed before the screen was hidden.
        String username = PreferencesUtils.getSharePreStr(this, "username");
        String pwd = PreferencesUtils.getSharePreStr(this, "pwd");
        if (!TextUtils.isEmpty(username))
            account.setText(username);
        if (!TextUtils.isEmpty(pwd))
            password.setText(pwd);

    }

    /**
     * Checks the account before the password, so with both empty only the account prompt appears.
     * The loading dialog is shown before the request starts.
     */
    void doLogin() {
        username = account.getText().toString();
        pwd = password.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShortToast(mContext, "请输入您的账号");
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(mContext, "请输入您的密码");
            return;
        }
        loadDialog.show();
        loadUser(username, pwd);
    }

    /**
     * Sends the same account request as InitActivity's stored-credential login. The plain password
     * stays local and is only stored; the server receives its MD5 hash.
     */
    private void loadUser(final String account, final String password) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", MD5Util.MD5(password));
        params.put("baseId", MyApplication.baseId);
        client.post("http://203.0.113.10/box/boxdata/loadUserByAccount.do", params, new BaseJsonHttpResponseHandler<Result<UserToken, UserBase>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserToken, UserBase> obj) {
                if (obj.success) {
                    MyApplication.isLogOut = false;
                    // The raw typed values are stored so InitActivity can log in with them on the
                    // next launch.
                    PreferencesUtils.putSharePre(mContext, "username", account);
                    PreferencesUtils.putSharePre(mContext, "pwd", password);
                    MyApplication.userBase = obj.getObj();
                    MyApplication.userName = obj.getObj().getNickName();
                    MyApplication.userCode = obj.getObj().getUserCode();
                    MyApplication.jifen = obj.getMessage();
                    MyApplication.phaseName = obj.getLv();
                    MyApplication.unreadMessages = obj.getPage();
                    // 记录用户信息
                    MyApplication.initUser(MyApplication.userCode, account, pwd);
                    // Keeps a single stored token: any old one is deleted before the new one is
                    // saved.
                    UserToken currentToken = TokenUtil.getUserToken();
                    MyApplication.token = obj.getBzseObj();
                    if (currentToken == null) {
                        obj.getBzseObj().save();
                    } else {
                        currentToken.delete();
                        obj.getBzseObj().save();
                        MyApplication.token = obj.getBzseObj();
                    }
                    Intent mainSmackIntent = new Intent(LoginActivity.this, MainSmackService.class);
                    startService(mainSmackIntent);

                    // A ClientOuter message carrying the user code is sent through sampleBinder
                    // before MainMinaService is started.
                    final HimiObject ho = new HimiObject(MyApplication.getUserBase().getUserCode(), "客户端退出");
                    ho.setMsgType(HimiObject.MsgType.ClientOuter);
                    sampleBinder.sendMsg(ho);

                    startService(new Intent(LoginActivity.this, MainMinaService.class));

                    // Broadcasts the MyApplication.loginStatus action to announce the login, then
                    // closes the form to return to the previous screen.
                    Intent intent = new Intent(MyApplication.loginStatus);
                    sendBroadcast(intent);

                    finish();
                } else {
                    // The dialog is hidden but the activity stays, so the user can correct the
                    // input and retry.
                    loadDialog.hide();
                    Toast.makeText(LoginActivity.this, obj.message, Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors and replies that cannot be parsed end here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserToken, UserBase> errorResponse) {
                loadDialog.hide();
                Toast.makeText(LoginActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<UserToken, UserBase> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<UserToken, UserBase>>() {
                }.getType());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 8614 finishes this screen; any other result leaves it
        // open.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 8614:
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first event of a held back key is handled here; other keys and repeats go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (link == null) {
                finish();
            } else {
                // Double-press exit: with exitTime 0, a press at 10000 ms gives 10000 > 2000,
                // shows the prompt and sets exitTime to 10000; a second press at 11500 gives 1500
                // and exits the app.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    // With a loaded user and a stored username, the back key just closes this
                    // screen instead of prompting to exit.
                    if (MyApplication.getUserBase() == null
                            || PreferencesUtils.getSharePreStr(LoginActivity.this, "username").equals("")) {
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    super.AppExit(this);
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        // The loading dialog is closed before the activity is destroyed, because it may still be
        // showing.
        if (loadDialog != null)
            loadDialog.dismiss();
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
