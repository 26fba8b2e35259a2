/*
 * Shows one photo full screen and, when it belongs to the signed-in user, lets that user delete it
 * or make it their background image. onCreate reads the photo path and owner code from the
 * launching intent, hides the action panel for other users' photos, and loads the image from a
 * fixed host plus that path. Each action posts the signed-in user's code and the path. On success
 * it reports RESULT_OK with an empty intent and closes the screen; on failure it only shows a
 * network toast and stays open.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.ImageManager;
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
public class PhotoManage extends ActionBarActivity {

    @ViewById
    LinearLayout caozuo;
    @ViewById
    ImageView img_big;

    /**
     * Owner code and server-relative photo path, both taken from the intent extras in onCreate;
     * the two request methods read url again.
     */
    String userCode;
    String url;

    /**
     * Static, so every instance shares it; onCreate replaces it with a new client each time the
     * screen is created.
     */
    private static AsyncHttpClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_manage);
        client = new AsyncHttpClient();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        userCode = intent.getStringExtra("userCode");

        // Only the owner keeps the delete and background controls. The check calls equals on the
        // extra, so the launcher must pass userCode.
        if (!userCode.equals(MyApplication.getUserBase().getUserCode())){
            caozuo.setVisibility(View.GONE);
        }

        // The stored url is only a path, so the display address is the fixed host prefix followed
        // by it.
        ImageManager.imageLoader.displayImage("http://img.example/"+url, img_big,ImageManager.options);
    }
    @Click(R.id.img_big) //点击返回
    void onCLickImgBig(){
        finish();
    }

    @Click(R.id.delete_photo)//点击删除
    void onClickDeletePhoto(){
        deletePhoto();

    }

    @Click(R.id.bg_img) //点击设置背景图
    void onCLickBgImg(){

        setBackGroundImg();

    }

    /**
     * The photo is identified by the signed-in user's code plus the path, not by the owner code
     * from the intent.
     */
    private void deletePhoto() {
        Map<String,Object> params = new HashMap<>();
        params.put("userCode",MyApplication.getUserBase().getUserCode());
        params.put("url",url);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/deletePhoto.do",pSet,new BaseJsonHttpResponseHandler<Boolean>() {
            // parseResponse below returns null, so response is always null here; success rests
            // only on the request succeeding, and the caller gets RESULT_OK without extras.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                Toast.makeText(PhotoManage.this,"删除成功",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(PhotoManage.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * Same request shape as deletePhoto but sent to the background endpoint; on success it also
     * writes the path into the cached user profile so it matches the server.
     */
    public void setBackGroundImg(){
        Map<String,Object> params = new HashMap<>();
        params.put("userCode",MyApplication.getUserBase().getUserCode());
        params.put("url",url);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/updateBgImg.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                Toast.makeText(PhotoManage.this, "设置成功", Toast.LENGTH_SHORT).show();
                MyApplication.getUserBase().setBgImage(url);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(PhotoManage.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_manage, menu);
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
