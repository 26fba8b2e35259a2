/*
 * Sends the user code to the server, parses the JSON reply into an ExpVO, stores the new
 * experience and level in MyApplication, and shows a level-up dialog on the activity in front when
 * the level name changed. The request is asynchronous, so updateExp returns at once and all
 * further work happens in the response callbacks. A failure is only logged and leaves the stored
 * values as they were.
 */
package com.lanmedex.bubble.bluehole.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lanmedex.bubble.bluehole.entity.ExpVO;
import com.lanmedex.bubble.bluehole.service.AppManager;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.ContentsUtils;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 经验更新后的提示框
 */
public class ShowDialog {

    /**
     * Log tag for request failures.
     */
    private static final String TAG = "ShowDialog";

    /**
     * Asks the server to recount the user's experience (boxdata/updateExp.do, param userCode;
     * answer: ExpVO JSON {exp, phaseName}), keeps the answer in MyApplication, and when the level
     * (phaseName) changed, shows "升级" on the page in front.
     */
    public static void updateExp(String userCode) {
        // The parameters go through TokenUtil, which builds the RequestParams for the post from
        // this map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", userCode);
        RequestParams params = TokenUtil.getRequestParams(map);
        AsyncHttpUtil.getClient().post(ContentsUtils.SERVER_HOST + ContentsUtils.update_Exp, params,
                new BaseJsonHttpResponseHandler<ExpVO>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ExpVO exp) {
                        // An empty or unparsable reply gives null here and changes nothing.
                        if (exp == null) {
                            return;
                        }
                        // The old level has to be read before setPhaseName overwrites it; read
                        // afterwards, it would always equal the new one and the dialog would never
                        // show.
                        String oldLevel = MyApplication.getPhaseName();
                        MyApplication.setExp(exp.getExp());
                        MyApplication.setPhaseName(exp.getPhaseName());
                        // A null old level, as before the first update, stores the values without
                        // a dialog. Example: old "3" and new "4" shows the dialog for "4", while
                        // "4" and "4" shows nothing.
                        if (oldLevel != null && exp.getPhaseName() != null
                                && !oldLevel.equals(exp.getPhaseName())) {
                            showLevelUp(exp.getPhaseName());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ExpVO errorResponse) {
                        Log.e(TAG, "updateExp failed: " + statusCode, throwable);
                    }

                    @Override
                    protected ExpVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // The same parser is used for success and failure bodies, so errorResponse
                        // is also an ExpVO or null.
                        return GsonUtil.getGson().fromJson(rawJsonData, ExpVO.class);
                    }
                });
    }

    private static void showLevelUp(String level) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // A dialog cannot be shown on a missing or finishing activity, so the level-up notice is
        // dropped in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("升级")
                .setMessage("恭喜你升到了" + level + "级")
                .setPositiveButton("确定", null)
                .show();
    }
}
