/*
 * Lets a logged-in user place a flag at a map position. The user picks a photo from the camera or
 * gallery and enters text. The image bytes are uploaded to OSS under a random key, and then the
 * text, position and that key are posted to the server. State passes between steps through fields:
 * ImageName links the camera intent to onActivityResult, imageByte links the chosen image to the
 * save menu, and fileName links the upload to saveBoxFlag. On success a broadcast carrying the
 * coordinates is sent and the screen closes. The progress dialog pDialog is shown at upload start
 * and hidden on every outcome.
 */
package com.lanmedex.bubble.bluehole.activity.nearby;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.config.AppContext;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class NearBordContentActivity extends BaseActionBarActivity {

    @ViewById
    EditText near_flag_text;
    @ViewById
    ImageView near_flag_image;
    @ViewById
    LinearLayout near_flag_notice;
    /**
     * Filled by handleCrop and sent by the save menu item. While it is null, saving only shows the
     * "choose at least one image" toast. It is cleared after a successful save.
     */
    byte[] imageByte;
    /**
     * OSS object key set in doUploadFile and sent as the "images" value by saveBoxFlag. That is
     * why saveBoxFlag runs only from the upload success callback.
     */
    String fileName;
    /**
     * Timestamp-based name of the camera output file. It is set when the camera is launched and
     * read again in onActivityResult to rebuild the same file path.
     */
    String ImageName;
    /**
     * Sent as typeCode with every flag saved from this screen.
     */
    final static String boxTypeFlag = "7";
    @Extra("latitude")
    double latitude;
    @Extra("longitude")
    double longitude;
    /**
     * Success dialog shown just before finish(); onDestroy dismisses it.
     */
    SweetAlertDialog dialog; //成功提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_bord_content);
        // pDialog must exist before any upload, because doUploadFile and both request callbacks
        // show or hide it.
        pDialog = getDialog(this);
        initToolbar();
    }

    //加载头部工具栏
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        //使用support.v7中的 toolbar.需要这样设置
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        // The toolbar back arrow goes through onBackPressed, the same as the hardware back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("标识牌内容");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_near_bord_content, menu);

        // Returning true makes the inflated menu, including the save item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null account means not logged in. Then any menu item shows the login toast, opens the
        // login screen and falls through to super.
        if (MyApplication.getUser_2().getAccount() != null) {
            if (item.getItemId() == R.id.action_save_flag) {
                try {
                    // The upload runs asynchronously; exceptions thrown while starting it are only
                    // printed.
                    doUploadFile(imageByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The save item is consumed here. Other items, when logged in, go to super.
                return true;

            }
        } else {
            ToastUtil.showCenterToast(this, "请先登录再进行操作哦");
            LoginActivity_.intent(this).start();
        }
        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.near_flag_image)
    //选择上传图片
    void onSelectImageClick() {
        // Hides the hint overlay on the image before offering camera or gallery.
        YoYo.with(Techniques.ZoomOut).duration(300).playOn(near_flag_notice);
        dialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Gallery pick: the picked image Uri comes back in the result data.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri uri = result.getData();
            handleCrop(resultCode, uri);
        } else if (requestCode == 6709) {
            Uri uri = result.getData();
            handleCrop(resultCode, uri);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            File picture = new File(Environment.getExternalStorageDirectory()
                    + File.separator, ImageName);
            Uri uri = Uri.fromFile(picture);
            handleCrop(resultCode, uri);
        }
    }

    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Uri uri) {
        ContentResolver resolver = getContentResolver();
        if (resultCode == RESULT_OK) {
            Uri realUri;
            // PictureUtil makes a smaller copy from the source Uri and returns its path. The
            // preview and the uploaded bytes both come from that copy, not from the original.
            String filePath = PictureUtil.getSmallImagePath(resolver, uri);
            File targetFile = new File(filePath);
            realUri = Uri.fromFile(targetFile);
            near_flag_image.setImageURI(realUri);
            try {
                // A read failure is only printed and leaves imageByte at its previous value.
                imageByte = StreamUtil.readStream(resolver.openInputStream(realUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Only Crop.RESULT_ERROR shows this toast; other non-OK codes are silently ignored.
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    //弹出框
    private void dialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The content is replaced after show(), because AlertDialog installs its own layout when
        // first shown and would overwrite a layout set earlier.
        window.setContentView(R.layout.dialog_image_check);
        LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
        LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // A new timestamp name is made for each capture, and onActivityResult relies on
                // this field still holding it when the camera returns.
                ImageName = System.currentTimeMillis() + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory(), ImageName)));
                startActivityForResult(intent, 1001);
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Crop.pickImage(NearBordContentActivity.this);
                // Clears the preview while the gallery is open; the new image is set once
                // handleCrop runs.
                near_flag_image.setImageBitmap(null);
            }
        });
    }

    //标识牌将数据保存到服务器
    public void saveBoxFlag() {
        Map<String, Object> params = new HashMap<>();
        // Title and contents both take the same EditText text, and images takes the OSS key from
        // the upload step.
        params.put("userCode", MyApplication.userCode);
        params.put("typeCode", boxTypeFlag);
        params.put("typeName", "地图旗帜箱");
        params.put("title", near_flag_text.getText().toString());
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("contents", near_flag_text.getText().toString());
        //地址
        params.put("images", fileName);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/saveBoxFlag.do", pSet, new BaseJsonHttpResponseHandler<Result<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<String, String> obj) {
                pDialog.hide();
                if (obj != null && obj.isSuccess()) {
                    // Dropping the bytes means a repeated save needs a newly chosen image.
                    imageByte = null;
                    Log.e("success", "reback sysBox true");
                    dialog = new SweetAlertDialog(NearBordContentActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    dialog.setTitleText("标识已成功放置!").show();
                    // The broadcast carries the flag's coordinates so a receiver elsewhere can
                    // react to the new flag position.
                    Intent intent = new Intent("com.android.blue.add_flag_goto");
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    sendBroadcast(intent);
                    // The screen closes right after showing the success dialog, and onDestroy
                    // dismisses that dialog.
                    NearBordContentActivity.this.finish();
                } else {
                    ToastUtil.showCenterToast(NearBordContentActivity.this, "获取数据失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<String, String> errorResponse) {
                pDialog.hide();
                ToastUtil.showCenterToast(NearBordContentActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The TypeToken keeps both generic arguments for Gson. The same parse is used for
                // success and failure bodies.
                return gson.fromJson(rawJsonData, new TypeToken<Result<String, String>>() {
                }.getType());
            }
        });
    }

    //将图片转化为二进制保存到alibaba cloud
    public void doUploadFile(final byte[] _imgData) throws Exception {
        pDialog.show();
        // The progress dialog is shown first and hidden again at once here, so the missing-image
        // path ends with only the toast.
        if (_imgData == null) {
            pDialog.hide();
            CaoNiMeiToast.makeShortText("至少选择一张图片");
        } else {
            // A random UUID makes each upload a new object key, for example
            // box_flag/flag_<uuid>.jpg, so repeated saves do not overwrite each other.
            fileName = "box_flag/flag_" + UUID.randomUUID() + ".jpg";
            OSSData ossData = new OSSData(AppContext.getOssBucket(), fileName);
            ossData.setData(_imgData, "raw");
            // Asks the OSS SDK to check an MD5 sum for the uploaded data.
            ossData.enableUploadCheckMd5sum();// 设置数据的md5校验
            ossData.uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    Log.e("doUploadFile", "onSuccess:" + objectKey);
                    // saveBoxFlag reads the EditText and uses pDialog, so it is posted to the main
                    // thread rather than run inside the upload callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveBoxFlag();
                        }
                    });
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    Log.e("doUploadFile", "byteCount:" + byteCount + ",totalSize:" + totalSize);
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    // Failure handling also touches pDialog and a toast, so it is likewise posted
                    // to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.hide();
                            ToastUtil.showCenterToast(NearBordContentActivity.this, "网络错误，请稍后再试");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The success dialog may still be showing when finish() destroys the activity, so it is
        // dismissed before the window goes away.
        if(dialog!= null){
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
