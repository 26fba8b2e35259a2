/*
 * Settings screen that sets up a toolbar with a back arrow and wires clickable rows to other
 * screens, a background version check and logout. Logout works in a fixed order: it sends the exit
 * message while the user code is still known, stops the bound services, wipes the saved login and
 * token, resets the static user state in MyApplication, and then hands over to the login screen
 * and finishes itself.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.util.CheckVersionTask;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.TokenUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 设置 (侧滑菜单 setting_layout 打开): 消息通知, 邀请码, 黑名单, 检查更新, 退出登录
 */
@EActivity
public class SettingActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @AfterViews
    void initView() {
        initToolbar();
    }

    /**
     * The built-in title is hidden and the text goes into the layout's own title TextView instead;
     * the navigation icon is set only when an action bar was actually installed.
     */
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
        mToolBarTextView.setText("设置");
    }

    @Click(R.id.setting_notice)
    void onClickNotice() {
        MessageNotification_.intent(this).start();
    }

    @Click(R.id.setting_invite)
    void onClickInvite() {
        InviteActivity_.intent(this).start();
    }

    @Click(R.id.setting_black_list)
    void onClickBlackList() {
        startActivity(new Intent(this, BlackListActivity.class));
    }

    @Click(R.id.setting_check_version)
    void onClickCheckVersion() {
        //结果由 CheckVersionTask 自己提示 ("检查更新" 对话框 / "当前已是最新版")
        CheckVersionTask cv = new CheckVersionTask(this, "setting");
        // The task is a Runnable started on a plain new thread, so the check does not block the UI
        // thread; the "setting" tag is passed on to the task.
        new Thread(cv).start();
    }

    /**
     * 退出登录: 通知 Mina 客户端退出, 停止 Mina 和 Smack 服务, 清除保存的账号、密码和令牌,
     * 然后打开登录页 (带 link, 在登录页按返回键退出程序)
     */
    @Click(R.id.setting_logout)
    void onClickLogout() {
        // This message must be built before MyApplication.initUser(null, ...) further down,
        // because it reads the user code from the user that is about to be cleared.
        HimiObject obj = new HimiObject(MyApplication.getUserBase().getUserCode(), "客户端退出");
        obj.setMsgType(HimiObject.MsgType.ClientOuter);
        // Either binder may be null when its service is not bound. The exit message is sent before
        // stopService so that it still goes out over the live connection.
        if (sampleBinder != null) {
            sampleBinder.sendMsg(obj);
            sampleBinder.stopService();
        }
        if (smackBinder != null) {
            smackBinder.stopService();
        }

        // Saved credentials are overwritten with empty strings rather than removed.
        PreferencesUtils.putSharePre(this, "username", "");
        PreferencesUtils.putSharePre(this, "pwd", "");
        // The stored token record is deleted only when one exists; the in-memory copy is cleared
        // separately just below.
        UserToken currentToken = TokenUtil.getUserToken();
        if (currentToken != null) {
            currentToken.delete();
        }
        MyApplication.token = null;
        MyApplication.initUser(null, null, null);
        // Other code can read this static flag to tell a deliberate logout from other states.
        MyApplication.isLogOut = true;

        Intent intent = LoginActivity_.intent(this).get();
        intent.putExtra("link", "logout");
        startActivity(intent);
        // Finishing here means pressing Back on the login screen cannot return to this settings
        // screen of a logged-out user.
        finish();
    }
}
