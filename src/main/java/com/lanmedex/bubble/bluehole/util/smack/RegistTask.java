/*
 * Creates a chat server account in the background: the dialog shows first, the worker drops any
 * kept connection, builds and connects a fresh one and creates the account, then the main thread
 * hides the dialog, logs the outcome and starts MainSmackService.
 */
package com.lanmedex.bubble.bluehole.util.smack;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmedex.bubble.bluehole.service.MainSmackService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 注册聊天账号: 在后台线程连上聊天服务器, 用 AccountManager 建账号(账号 = 手机号, 密码 = 明文密码).
 * Once the account exists, MainSmackService signs in with it. The dialog shows while the
 * account is being created.
 */
public class RegistTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "RegistTask";

    private Context context;
    private LoginConfig loginConfig;
    private Dialog loadingDialog;

    public RegistTask(Context context, LoginConfig loginConfig, Dialog loadingDialog) {
        this.context = context;
        this.loginConfig = loginConfig;
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            XMPPConnectionManager.getInstance().disonnection(); // a kept connection would sign its user back in
            XMPPConnection connection = XMPPConnectionManager.getInstance().initConnection(loginConfig);
            // initConnection only builds the object, so the connection is opened here before the
            // account request.
            if (!connection.isConnected()) {
                connection.connect();
            }
            AccountManager.getInstance(connection)
                    .createAccount(loginConfig.getUsername(), loginConfig.getPassword());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "create chat account " + loginConfig.getUsername(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        loadingDialog.dismiss();
        Log.i(TAG, "chat account " + loginConfig.getUsername() + (success ? " created" : " not created"));
        // The service starts on both outcomes, so sign-in is still attempted when creation failed.
        context.startService(new Intent(context, MainSmackService.class));
    }
}
