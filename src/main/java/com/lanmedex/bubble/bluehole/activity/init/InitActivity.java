/*
 * Runs the launch screen: it records a device-derived id, animates the logo views, and after a
 * delay decides how to sign the user in. If an account and password are stored, it logs in with
 * them and opens the main screen, falling back to LoginActivity when that fails. On a first launch
 * it opens the guide instead; otherwise it logs in silently with the device id alone. Both login
 * paths fill the static user fields of MyApplication, replace the stored UserToken with the one
 * returned, start the background services and then finish this activity.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity_;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.welcome.GuideActivity_;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.exception.CrashHandler;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MD5Util;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.UserUniqueCodeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 启动以后销毁自身
 */
@EActivity
public class InitActivity extends AppCompatActivity {

    /**
     * Filled in by AndroidAnnotations from the layout ids of the same names once setContentView
     * runs, so they can be animated straight after it in onCreate.
     */
    @ViewById
    ImageView init_bag, app_name, key_ys;
    /**
     * Static and replaced on every onCreate; only loadUserByBaseId uses it, with a 30 second
     * timeout.
     */
    private static AsyncHttpClient client;
    String baseId;
    public static Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);

        // Set in MyApplication before any request is made, because both login paths read
        // MyApplication.baseId as a request parameter.
        baseId = UserUniqueCodeUtil.getDeviceInfo(this);
        MyApplication.setBaseId(baseId);

        YoYo.with(Techniques.SlideInRight)
                .duration(2000)
                .playOn(app_name);

        // Both views slide in over 2 seconds; key_ys also starts a 3 second shake at the same
        // moment, so the two animations overlap.
        YoYo.with(Techniques.SlideInRight)
                .duration(2000)
                .playOn(key_ys);

        YoYo.with(Techniques.Shake)
                .duration(3000)
                .playOn(key_ys);
        // Through the generated subclass this call is posted to the UI thread 3000 ms later, so
        // the animations can play before any screen change.
        initLoad();

        Intent intent = getIntent();
        // An "error" extra marks a restart after a crash; the user is told, and the saved crash
        // files in that folder are removed.
        if (intent.hasExtra("error")) {
            Toast.makeText(this, "很抱歉应用异常重启，我们会尽快解决该问题", Toast.LENGTH_LONG).show();
            CrashHandler.delErrorFile("/sdcard/crash/");
        }
    }

    /**
     * Picks the start path from stored data. A stored account leads to a password login; with
     * none, a first launch goes to the guide and any later launch to a silent login.
     */
    @UiThread(delay = 3000)
    void initLoad() {
        String username = PreferencesUtils.getSharePreStr(this, "username");
        String pwd = PreferencesUtils.getSharePreStr(this, "pwd");
        // An empty stored password still passes this check: username "a" with pwd "" leads to
        // loadUserByBaseId, while an empty username never does.
        if (username != null && !"".equals(username) && pwd != null) {
            loadUserByBaseId(username, pwd);
        } else {
            boolean isFirst = PreferenceManager
                    .getDefaultSharedPreferences(this).getBoolean("first_time", true);
            // The flag is read from the default preferences with true as the default, so a fresh
            // install counts as a first launch.
            if (isFirst) {
                GuideActivity_.intent(this).start();
                // Stored before finishing so the next launch can skip the guide.
                PreferencesUtils.putSharePre(this, "first_time", false);
                finish();
            } else {
                loadPlain(this);
            }
        }
    }

    /**
     * Logs in with the stored account. Only the MD5 hash of the password is sent, together with
     * the device id; the plain password is passed on to MyApplication.initUser.
     */
    private void loadUserByBaseId(final String username, final String pwd) {
        RequestParams params = new RequestParams();
        params.put("account", username);
        params.put("password", MD5Util.MD5(pwd));
        params.put("baseId", MyApplication.baseId);
        client.post("http://203.0.113.10/box/boxdata/loadUserByAccount.do", params, new BaseJsonHttpResponseHandler<Result<UserToken, UserBase>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserToken, UserBase> obj) {
                // On success the static user fields are filled from the reply: obj.getObj()
                // supplies the profile, and message, lv and page supply jifen, phaseName and
                // unreadMessages.
                if (obj.success) {
                    MyApplication.userBase = obj.getObj();
                    MyApplication.userName = obj.getObj().getNickName();
                    MyApplication.userCode = obj.getObj().getUserCode();
                    MyApplication.jifen = obj.getMessage();
                    MyApplication.phaseName = obj.getLv();
                    MyApplication.unreadMessages = obj.getPage();
                    // 记录用户信息
                    MyApplication.initUser(MyApplication.userCode, username, pwd);
                    // Only one token is kept: a stored token is deleted before the new one is
                    // saved, and MyApplication.token points to the new one on both branches.
                    UserToken currentToken = TokenUtil.getUserToken();
                    MyApplication.token = obj.getBzseObj();
                    if (currentToken == null) {
                        obj.getBzseObj().save();
                    } else {
                        currentToken.delete();
                        obj.getBzseObj().save();
                        MyApplication.token = obj.getBzseObj();
                    }
                    // Both services are started before MainActivity opens, and finishing removes
                    // the launch screen from the back stack.
                    Intent mainSmackIntent = new Intent(InitActivity.this, MainSmackService.class);
                    startService(mainSmackIntent);

                    startService(new Intent(InitActivity.this,
                            MainMinaService.class));

                    MainActivity_.intent(InitActivity.this).start();
                    finish();
                } else {
                    // A refused login shows the server message and sends the user to the manual
                    // login screen.
                    Toast.makeText(InitActivity.this, obj.message, Toast.LENGTH_SHORT).show();
                    LoginActivity_.intent(InitActivity.this).start();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserToken, UserBase> errorResponse) {
                // Network errors and replies that cannot be parsed end here and also lead to the
                // manual login screen.
                Toast.makeText(InitActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                LoginActivity_.intent(InitActivity.this).start();
                finish();
            }

            @Override
            protected Result<UserToken, UserBase> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<UserToken, UserBase>>() {
                }.getType());
            }
        });
    }

    // 静默登陆的方法
    public void loadPlain(final Context context) {
        // Silent login: only the device id is sent, and the server returns the matching user and
        // token. Unlike the password login, it starts only MainMinaService and leaves phaseName
        // and unreadMessages unset.
        RequestParams param = new RequestParams();
        param.put("baseId", MyApplication.baseId);
        AsyncHttpUtil
                .getClient()
                .post("http://203.0.113.10/box/boxdata/checkOrSaveUserMsg.do", param,
                        new BaseJsonHttpResponseHandler<Result<UserToken, UserBase>>() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserToken, UserBase> res) {
                                if (res.success) {
                                    MyApplication.userBase = res.getObj();
                                    MyApplication.userName = res.getObj().getNickName();
                                    MyApplication.userCode = res.getObj().getUserCode();
                                    MyApplication.jifen = res.message;
                                    UserToken currentToken = TokenUtil.getUserToken();
                                    MyApplication.token = res.getBzseObj();
                                    if (currentToken == null) {
                                        res.getBzseObj().save();
                                    } else {
                                        currentToken.delete();
                                        res.getBzseObj().save();
                                        MyApplication.token = res.getBzseObj();
                                    }
                                    // No account or password exists on this path, so nulls are
                                    // recorded.
                                    MyApplication.initUser(MyApplication.userCode, null, null);
                                    startService(new Intent(context,
                                            MainMinaService.class));
                                    MainActivity_.intent(context).start();
                                    finish();
                                } else {
                                    // Neither error branch finishes the activity, so the user
                                    // stays on the launch screen with the message.
                                    ToastUtil.showCenterToast(context, "服务器错误，请重启应用");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserToken, UserBase> errorResponse) {
                                ToastUtil.showCenterToast(context, "网络错误，请稍后再试");
                            }

                            @Override
                            protected Result<UserToken, UserBase> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                                // Uses the shared GsonUtil instance rather than the static gson
                                // field, with the same generic TypeToken.
                                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<UserToken, UserBase>>() {
                                }.getType());
                            }
                        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
