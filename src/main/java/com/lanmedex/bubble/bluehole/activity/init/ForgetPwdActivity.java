/*
 * Lets a user reset a forgotten password in three steps on one screen: send an SMS code to a phone
 * number, verify the code, then submit a new password. onClickSms, onClickFindPwd and OnClickOk
 * check their input and call sendSMS, checkSMS and updatePWD. Each of those shows the shared
 * progress dialog, posts to the server and hides the dialog in every callback. A successful send
 * starts a 60-second countdown: a Timer thread posts ticks to mHandler on the main thread. A
 * verified code swaps zero_layout_forget for first_reg_forget, and a successful update also
 * changes the XMPP chat password and closes the screen.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.MD5Util;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.XmppUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 找回密码界面
 */
@EActivity
public class ForgetPwdActivity extends BaseActionBarActivity {
    /**
     * One progress dialog reused by all three requests: each request shows it as non-cancelable,
     * its callbacks hide it, and onDestroy finally dismisses it.
     */
    private SweetAlertDialog pDialog;
    //倒计时相关
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Countdown length in seconds before the SMS button can be pressed again.
     */
    private static final int RETRY_INTERVAL = 60;
    /**
     * Seconds left in the current countdown; the timer task decrements it and the handler resets
     * it to 60 when it runs out.
     */
    private int time = RETRY_INTERVAL;
    /**
     * The handler is created on the main thread while the activity is constructed, so
     * handleMessage runs there and may touch views. Each tick either ends the countdown once s has
     * reached 0 or shows the seconds in arg1 and schedules the next tick. Ending the countdown
     * resets the label, cancels the timer, re-enables the button and sets time back to 60.
     * Example: after the first tick time is 59 and the button reads 重新获取(59); after the sixtieth,
     * s is 0 and the button is clickable again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (s < 1) {
                send_smdCode_forget.setText("重新获取");
                timer.cancel();
                send_smdCode_forget.setClickable(true);
                time = RETRY_INTERVAL;
            } else {
                send_smdCode_forget.setText("重新获取" + "(" + msg.arg1 + ")");
                startTime();
            }
        }
    };
    /**
     * Copy of time written by the timer task before each message; handleMessage reads it, so it is
     * already set by the time it is checked.
     */
    Integer s;
    @ViewById
    EditText sms_code_forget;
    @ViewById
    EditText password;
    @ViewById  //手机号输入框
    EditText sj_number_forget;
    //提示信息
    @ViewById
    TextView ts_message_forget;

    @ViewById
    Button find_pwd;

    //新密码
    String pwd;
    String account;
    @ViewById
    LinearLayout first_reg_forget, zero_layout_forget;
    @ViewById
    Button send_smdCode_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Phone number passed in by the caller; onClickSms replaces it with the typed number, and
        // updatePWD sends whichever value was set last.
        account = getIntent().getStringExtra("phone");
        // Created once here so all later requests reuse the same dialog.
        pDialog = new SweetAlertDialog(ForgetPwdActivity.this,SweetAlertDialog.PROGRESS_TYPE);
        initToolbar();
    }

    @Click(R.id.button_find)
    void OnClickOk() {
        // Only emptiness is checked; the text is kept in pwd so that updatePWD and its success
        // callback can read it.
        pwd = password.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            //修改密码
            updatePWD();
        }
    }

    @Click(R.id.find_pwd)  //校验验证码
    void onClickFindPwd() {
        String smsCode = sms_code_forget.getText().toString();  //验证码
        // An empty code is rejected locally, without any request.
        if (smsCode.equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            checkSMS(smsCode);
        }
    }

    @Click(R.id.send_smdCode_forget)
    void onClickSms() {
        // The typed number overwrites account, which is the value updatePWD later sends as
        // "phone".
        account = sj_number_forget.getText().toString();  //手机号
        if (account.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            sendSMS(account);
        }
    }

    public void startTime() {
        // Each call cancels any previous Timer and schedules a single one-second tick on a new
        // Timer. The handler calls this again after every tick, so the countdown advances by
        // chaining one-shot ticks rather than by a repeating schedule.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread: time is decremented there and handed to the main
                // thread both through s and through arg1.
                time--;
                s = time;
                Message message = mHandler.obtainMessage();
                message.arg1 = time;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000);
    }

    public void sendSMS(String sj) {
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在发送");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("account", sj);
        getClient().post("http://203.0.113.10/box/boxdata/sendSMSForget.do", params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                // false means the number is not registered; the button stays clickable and no
                // countdown starts.
                if (!response) {
                    ts_message_forget.setText("该号码未注册");
                    pDialog.hide();
                } else {
                    // The button is disabled before the countdown starts and stays disabled until
                    // the handler re-enables it when the countdown hits 0.
                    send_smdCode_forget.setClickable(false);  //点击为false
                    startTime();
                    pDialog.hide();
                    ts_message_forget.setText("匹配成功,请稍后");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                pDialog.hide();
                Toast.makeText(ForgetPwdActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Boolean>() {
                }.getType());
            }
        });
    }

    //判断验证码
    public void checkSMS(String smsCode) {
        //弹框
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍后");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("smsCode", smsCode);  //验证码
        getClient().post("http://203.0.113.10/box/boxdata/checkSMS.do", params, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                // On false the code-entry layout stays visible so the user can try again.
                if (!response) {
                    ts_message_forget.setText("验证码不匹配，请重新输入。");
                    pDialog.hide();
                } else {
                    //通过请求
                    ts_message_forget.setText("匹配成功。");
                    //布局隐藏显示
                    zero_layout_forget.setVisibility(View.GONE);
                    first_reg_forget.setVisibility(View.VISIBLE);
                    pDialog.hide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                pDialog.hide();
                Toast.makeText(ForgetPwdActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Boolean>() {
                }.getType());
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolBarTextView.setText("找回密码");
    }

    /**
     * 更新密码
     */
    private void updatePWD() {
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍后");
        pDialog.setCancelable(false);
        pDialog.show();
        // Only the MD5 hash of the new password goes to the server, together with account as the
        // phone number.
        String md5 = MD5Util.MD5(pwd);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", account);
        params.put("pwd", md5);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/updatePwd.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                pDialog.hide();
                //更改聊天服务器密码
                XmppUtil.chnagePassword(MyApplication.xmppConnection, pwd);
                Toast.makeText(ForgetPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                pDialog.hide();
                Toast.makeText(ForgetPwdActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // No body is parsed, so onSuccess never looks at a server verdict; any success
                // status counts as a completed update.
                return null;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forget_pwd, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 销毁弹出框
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog keeps its window from outliving the activity. Cancelling the timer
        // stops further ticks, and removing all handler messages drops any tick already queued, so
        // handleMessage never touches views after destruction.
        if(pDialog != null) {
            pDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
