/*
 * Album screen for the user named by the userCode extra. It lists photo groups returned by the
 * server, page by page. Pulling down reloads the first page and replaces the list; pulling up
 * appends the next page. The shared start offset advances only when rows arrive. With state "0" an
 * upload button appears. An upload compresses the picked image, stores it in OSS under a random
 * key, registers that key with savePhoto and reloads the first page. setBackGroundImg and
 * deletePhoto act for the logged-in user and refresh the screen afterwards. The inherited pDialog
 * is shown around the album load and upload requests and hidden again in each of their callbacks.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.DummyListViewAdapter;
import com.lanmedex.bubble.bluehole.config.AppContext;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserPhotoDate;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 用户相册, 按上传日期分组 (DummyListViewAdapter, 每组一个 PhotoGrideViewAdapter).
 * state "0" = 自己的相册: 可以上传照片, 长按照片设为背景或删除; "1" = 别人的相册, 只能看.
 */
@EActivity
public class UserPhotoActivity extends BaseActionBarActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * This code is used only to load the album. Uploading, deleting and setting the background all
     * use the logged-in user's code from MyApplication instead.
     */
    @Extra("userCode")
    String userCode;
    @Extra("state")
    String state;
    /**
     * A storage key that showBackground appends to the image host; setBackGroundImg replaces it.
     */
    @Extra("bgImg")
    String bgImg;

    @ViewById
    ImageView photo_bg_img;
    @ViewById
    TextView photo_upload, photo_empty;
    @ViewById
    ListView photo_list;
    @ViewById(R.id.photo_refresh_layout)
    SwipyRefreshLayout refreshLayout;

    DummyListViewAdapter adapter;

    /**
     * start is the offset for the next page and number is the page size. For example, the first
     * load sends start 0, end 10 and then sets start to 10. A successful "more" sends start 10 and
     * moves start to 20. "end" always carries number.
     */
    int start = 0;
    int number = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
    }

    @AfterViews
    void initView() {
        // pDialog has to be assigned before searchPhotoDate, which shows it immediately.
        pDialog = getDialog(this);
        initToolbar();
        showBackground(bgImg);
        if ("0".equals(state)) {
            photo_upload.setVisibility(View.VISIBLE);
        }
        //第二个参数决定照片能否长按管理 ("0")
        adapter = new DummyListViewAdapter(this, state);
        photo_list.setAdapter(adapter);
        // BOTH lets the top pull and the bottom pull each reach onRefresh; the direction decides
        // between reload and append.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);
        searchPhotoDate();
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
        });
        mToolBarTextView.setText("相册");
    }

    private void showBackground(String img) {
        // A null or empty key leaves the background view untouched; a real key makes it visible
        // and loads it.
        if (img != null && !img.equals("")) {
            photo_bg_img.setVisibility(View.VISIBLE);
            ImageManager.imageLoader.displayImage("http://img.example/" + img, photo_bg_img, ImageManager.options);
        }
    }

    //第一页
    public void searchPhotoDate() {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", userCode);
        // The first page always starts at 0 and replaces the whole adapter list.
        params.put("start", 0);
        params.put("end", number);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchPhotoDate.do", pSet, new BaseJsonHttpResponseHandler<Result<UserPhotoDate, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserPhotoDate, String> response) {
                pDialog.hide();
                // The progress dialog and the refresh spinner are both cleared in success and in
                // failure, so neither stays stuck.
                refreshLayout.setRefreshing(false);
                // A null response changes neither the list nor start. A null list is treated as
                // empty, which shows the empty-state text.
                if (response != null) {
                    List<UserPhotoDate> list = response.getList();
                    if (list == null) {
                        list = new ArrayList<UserPhotoDate>();
                    }
                    adapter.setmDummyStrings(list);
                    adapter.notifyDataSetChanged();
                    photo_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    // start is reset to one page, so after any reload, including one after a
                    // delete or upload, "more" continues right after the first page.
                    start = number;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserPhotoDate, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                ToastUtil.showCenterToast(UserPhotoActivity.this, "请检查网络连接");
            }

            @Override
            protected Result<UserPhotoDate, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<UserPhotoDate, String>>() {
                }.getType());
            }
        });
    }

    //下一页
    public void searchPhotoDateMore() {
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", userCode);
        params.put("start", start);
        params.put("end", number);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchPhotoDate.do", pSet, new BaseJsonHttpResponseHandler<Result<UserPhotoDate, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserPhotoDate, String> response) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    // start advances only when rows arrived. An empty or null list just shows
                    // 没有更多内容, so the next pull asks for the same offset again.
                    if (response.getList() != null && !response.getList().isEmpty()) {
                        adapter.appendMore(response.getList());
                        adapter.notifyDataSetChanged();
                        start += number;
                    } else {
                        ToastUtil.showCenterToast(UserPhotoActivity.this, "没有更多内容");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserPhotoDate, String> errorResponse) {
                pDialog.hide();
                refreshLayout.setRefreshing(false);
                ToastUtil.showCenterToast(UserPhotoActivity.this, "请检查网络连接");
            }

            @Override
            protected Result<UserPhotoDate, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<Result<UserPhotoDate, String>>() {
                }.getType());
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            searchPhotoDate();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            // When the adapter holds no list yet, for example after a failed first load, a bottom
            // pull loads the first page instead of appending.
            if (adapter.getDummyStrings() == null) {
                searchPhotoDate();
            } else {
                searchPhotoDateMore();
            }
        }
    }

    /**
     * 把这张照片设为个人主页的背景图 (PhotoGrideViewAdapter 长按菜单)
     */
    public void setBackGroundImg(final String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        params.put("url", url);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        // parseResponse yields null, so the body is never read and onSuccess reacts to HTTP
        // success alone.
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/updateBgImg.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                ToastUtil.showCenterToast(UserPhotoActivity.this, "设置成功");
                // The new background is written to the shared UserBase and to the local field,
                // then shown at once.
                MyApplication.getUserBase().setBgImage(url);
                bgImg = url;
                showBackground(url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showCenterToast(UserPhotoActivity.this, "请检查网络连接");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * 删除这张照片 (PhotoGrideViewAdapter 长按菜单), 然后重新加载相册
     */
    public void deletePhoto(String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        params.put("url", url);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/deletePhoto.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                ToastUtil.showCenterToast(UserPhotoActivity.this, "删除成功");
                // Reloading from the first page drops the deleted photo and also resets start.
                searchPhotoDate();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showCenterToast(UserPhotoActivity.this, "请检查网络连接");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    @Click(R.id.photo_upload)
    void onClickUpload() {
        // Unlike the profile avatar, an album photo has no crop step; the picked image goes
        // straight to uploadImage.
        Crop.pickImage(this);
    }

    //压缩选中的图片并上传
    public void uploadImage(Uri uri) {
        ContentResolver cr = this.getContentResolver();
        // PictureUtil produces a smaller copy, and the bytes of that copy are what get uploaded.
        // Any exception here hides the dialog and shows 上传失败.
        String filePath = PictureUtil.getSmallImagePath(cr, uri);
        try {
            Uri realUri = Uri.fromFile(new File(filePath));
            byte[] bytes = StreamUtil.readStream(cr.openInputStream(realUri));
            uploadOSS(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            pDialog.hide();
            ToastUtil.showCenterToast(UserPhotoActivity.this, "上传失败");
        }
    }

    public void uploadOSS(byte[] data) throws Exception {
        // The dialog stays up from here until the storage upload fails or savePhoto gets its
        // reply.
        pDialog.show();
        // A random UUID gives each photo its own object key in the photo folder.
        final String photoImg = "box_photos/photo_" + UUID.randomUUID() + ".jpg";

        OSSData ossData = new OSSData(AppContext.getOssBucket(), photoImg);
        ossData.setData(data, "raw");
        ossData.enableUploadCheckMd5sum();
        ossData.uploadInBackground(new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.hide();
                        ToastUtil.showCenterToast(UserPhotoActivity.this, "网络错误，请稍后再试");
                    }
                });
            }

            @Override
            public void onSuccess(String objectKey) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The photo exists in storage at this point, but it appears in the album
                        // only after savePhoto registers its key with the server.
                        savePhoto(photoImg);
                    }
                });
            }
        });
    }

    //保存照片到相册
    private void savePhoto(String photoImg) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        params.put("photoImg", photoImg);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/savePhoto.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean result) {
                pDialog.hide();
                // Only a body that parses to true reloads the first page; false or null just shows
                // 上传失败.
                if (result != null && result) {
                    ToastUtil.showCenterToast(UserPhotoActivity.this, "上传成功");
                    searchPhotoDate();
                } else {
                    ToastUtil.showCenterToast(UserPhotoActivity.this, "上传失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                pDialog.hide();
                ToastUtil.showCenterToast(UserPhotoActivity.this, "请检查网络连接");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return GsonUtil.getGson().fromJson(rawJsonData, Boolean.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returned data starts an upload; a cancelled pick does
        // nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            uploadImage(data.getData());
        }
    }
}
