/*
 * Asks the user for a nickname, checks its length and sends it with the stored base id to the
 * server. The server's reply is parsed by Gson into a Result holding a UserBase. On a successful
 * reply the user base, nickname and user code are stored in MyApplication and the main screen is
 * started. Any other reply, or a network failure, shows the same short failure toast. The
 * AndroidAnnotations-generated subclass injects user_nick_name and binds the enter button to
 * onClickSubmit.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity_;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class SetInfoActivity extends AppCompatActivity {

    /**
     * Shared by every instance; parseResponse uses it to turn the raw response body into a typed
     * Result.
     */
    public static Gson gson = new Gson();

    private static AsyncHttpClient client;

    @ViewById
    EditText user_nick_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_info);
        // Recreated on every onCreate and stored in the static field, so the newest activity's
        // client is the one saveUserByBaseId posts with. The timeout is given in milliseconds (30
        // * 1000 = 30 seconds).
        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
    }

    @Click(R.id.enter)
    void onClickSubmit(){
        // The text is trimmed first, so "   " counts as empty and " ab " becomes "ab" (length 2)
        // and passes. Length counts UTF-16 chars, so the accepted range is 2 to 10 inclusive: "a"
        // is rejected as too short and an 11-char name as too long.
        String nick_name = user_nick_name.getText().toString().trim();
        if("".equals(nick_name)){
            Toast.makeText(this,"请输入昵称",Toast.LENGTH_SHORT).show();
        }else if (nick_name.length() < 2){
            Toast.makeText(this,"输入完整的名字吧",Toast.LENGTH_SHORT).show();
        }else if(nick_name.length() >10){
            Toast.makeText(this,"不能大于10个字符",Toast.LENGTH_SHORT).show();
        }else{
            saveUserByBaseId(nick_name);
        }
    }

    /**
     * 保存后去后台获取 用户基础信息表
     *
     * @param _nickName
     */
    private void saveUserByBaseId(String _nickName) {
        // Request body: the base id held by MyApplication plus the chosen nickname; TokenUtil
        // turns the map into RequestParams.
        Map<String, Object> params = new HashMap<>();
        params.put("baseid", MyApplication.getBaseId());
        params.put("nickName", _nickName);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/saveUserByBaseId.do",
                pSet, new BaseJsonHttpResponseHandler<Result<UserToken, UserBase>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<UserToken, UserBase> obj) {
                        // getObj() is dereferenced only after both the null check and isSuccess()
                        // pass; every other reply falls to the failure toast.
                        if (obj != null && obj.isSuccess()) {
                            MyApplication.setUserBase(obj.getObj());
                            // 之后获得用户昵称
                            MyApplication.userName = obj.getObj().getNickName();
                            MyApplication.userCode = obj.getObj().getUserCode();

                            MainActivity_.intent(SetInfoActivity.this).start();

                        } else {
                            Toast.makeText(SetInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserToken, UserBase> errorResponse) {
                        Toast.makeText(SetInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

                    }

                    // A TypeToken is needed because of erasure: Result<UserToken, UserBase>.class
                    // cannot be written, and without it Gson could not build UserBase for the obj
                    // field. The same parse runs for failure bodies, and isFailure is ignored.
                    @Override
                    protected Result<UserToken, UserBase> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return gson.fromJson(rawJsonData, new TypeToken<Result<UserToken, UserBase>>() {
                        }.getType());
                    }
                });
    }

}
