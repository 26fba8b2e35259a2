/*
 * Edits the signed-in user's signature. The field is prefilled from the cached profile, a watcher
 * shows the length over 35, and the save button posts the text. The server answer is parsed as a
 * Boolean. true updates the cached profile and returns RESULT_OK with extra result set to sign.
 * false shows an error toast and a network failure shows a network toast, and in both cases the
 * screen stays open.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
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
public class UpdateSingnatureActivity extends ActionBarActivity {

    @ViewById
    EditText update_qianming;
    @ViewById
    Button btnSaveSign; //保存签名
    @ViewById
    TextView textNum;
    /**
     * editStart and editEnd record the cursor range after each change; temp holds the latest text
     * from onTextChanged so that afterTextChanged can count it.
     */
    private int editStart;
    private int editEnd;
    private CharSequence temp;

    /**
     * Static and shared; onCreate replaces it with a new client each time.
     */
    private static AsyncHttpClient client;
    /**
     * Parses the save response in parseResponse.
     */
    public static Gson gson = new Gson();
    /**
     * Holds the text sent by the last save so the async success callback can copy it into the
     * profile.
     */
    String updateSign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_singnature);
        client = new AsyncHttpClient();
        initToolbar();
        initData();
    }

    @Click(R.id.btnSaveSign) //保存签名
    void onClickBtnSaveSign(){
        updataSign(update_qianming.getText().toString());

    }


    private void initData() {
        // The text is set before the watcher is attached, so the counter stays unset for the
        // prefilled signature until the first edit.
        update_qianming.setText(MyApplication.getUserBase().getSign());
        update_qianming.addTextChangedListener(mTextWatcher);
    }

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
        }); //toolbar按钮点击事件
        mToolBarTextView.setText("修改签名");

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // s is the whole current text, so temp.length() later gives the full count, not just
            // the changed part.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = update_qianming.getSelectionStart();
            editEnd = update_qianming.getSelectionEnd();
            textNum.setText("您输入了"+temp.length()+"字符");
            // This call replaces the label set just above, so 12 characters reads 12/35.
            textNum.setText(temp.length()+"/35");
        }
    };

    //修改签名
    private void updataSign(final String gxSign) {

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("gxSign", gxSign);
        // Reads MyApplication.userCode directly, while the signature itself is read and written
        // through getUserBase().
        params.put("userCode", MyApplication.userCode);
        // Saved before the request goes out because the callback runs later and has no other
        // access to the sent text.
        updateSign = gxSign;

        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/updateSign.do",pSet,new BaseJsonHttpResponseHandler<Boolean>(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean result){
                // Only a parsed true saves the signature locally and closes the screen.
                if (result == true){
                    MyApplication.getUserBase().setSign(updateSign);
                    Intent intent = new Intent();
                    intent.putExtra("result","sign");
                    UpdateSingnatureActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(UpdateSingnatureActivity.this,"error",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(UpdateSingnatureActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // A JSON body of true or false becomes the Boolean handed to onSuccess.
                return gson.fromJson(rawJsonData, new TypeToken<Boolean>() {}.getType());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_singnature, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
