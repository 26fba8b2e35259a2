/*
 * Profile editor that shows the shared MyApplication.getUserBase() record and lets the user change
 * one field at a time. Nickname, sex and birthday edits each call update(), which posts one
 * key/value pair to the server. A Runnable then writes the new value into the shared UserBase and
 * the view, but only when the reply parses to true. The avatar passes through several callbacks in
 * turn: pick, then crop into a cache file, then compress, then upload to OSS under a random key.
 * updateHeadImg then saves that key through the same update() path. The signature is edited in a
 * separate activity and re-read from UserBase when that activity returns OK.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.config.AppContext;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PickerUtil;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 编辑我的资料: 头像, 昵称, 性别, 生日, 个性签名.
 * MainActivity 用 startForResult(1098) 打开; 有头像时结果里总带当前头像的 "uri" (这里改过时是新头像的本地图片),
 * MainActivity 用它刷新侧滑菜单的头像. 昵称和签名它从 MyApplication.getUserBase() 读.
 */
@EActivity
public class UserDatumActivity extends BaseActionBarActivity {

    /**
     * Request code for the signature editor. onActivityResult matches it to refresh the signature
     * row; it does not read the returned intent.
     */
    private static final int REQUEST_SIGN = 2;

    @ViewById
    ImageView datum_head_img;
    @ViewById
    TextView datum_nick_name, datum_sex, datum_birthday, datum_sign;

    /**
     * Kept as a field so the cancel button can dismiss it and onDestroy can close it if it is
     * still open.
     */
    DatePickerDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_datum);
    }

    @AfterViews
    void initView() {
        initToolbar();
        showUserBase();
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
        mToolBarTextView.setText("编辑资料");
    }

    //显示当前用户的资料
    private void showUserBase() {
        UserBase userBase = MyApplication.getUserBase();
        if (userBase.getHeadImg() != null) {
            // headImg holds a storage key, and the displayed URL is that key plus a 150x150
            // suffix. Setting the result here means even an untouched visit returns RESULT_OK with
            // the current avatar URL.
            ImageManager.imageLoader.displayImage("http://img.example/" + userBase.getHeadImg() + "@150h_150w.jpg",
                    datum_head_img, ImageManager.options);
            setResult(RESULT_OK, new Intent().putExtra("uri", "http://img.example/" + userBase.getHeadImg() + "@150h_150w.jpg"));
        }
        datum_nick_name.setText(userBase.getNickName());
        showSex(userBase.getSex());
        showBirthday(userBase.getAge());
        showSign();
    }

    /**
     * null shows blank, 0 shows 男, and any other value (1 included) shows 女.
     */
    private void showSex(Integer sex) {
        if (sex == null) {
            datum_sex.setText("");
        } else if (sex == 0) {
            datum_sex.setText("男");
        } else {
            datum_sex.setText("女");
        }
    }

    //生日是 yyyyMMdd 的数字
    private void showBirthday(Integer age) {
        if (age == null) {
            datum_birthday.setText("");
        } else {
            // The value is parsed by position. For example, 19900105 becomes "19900105", which
            // gives year 1990, then "01" as month 1 and "05" as day 5, so the text is 1990年1月5日.
            // Integer.valueOf drops the leading zeros.
            String riqi = String.valueOf(age);
            int year = Integer.valueOf(riqi.substring(0, 4));
            int month = Integer.valueOf(riqi.substring(4, 6));
            int day = Integer.valueOf(riqi.substring(6, 8));
            datum_birthday.setText(year + "年" + month + "月" + day + "日");
        }
    }

    private void showSign() {
        // The signature is read fresh from the shared UserBase, so calling this again after the
        // signature editor returns shows the new text.
        if (MyApplication.getUserBase().getSign() != null) {
            datum_sign.setText(MyApplication.getUserBase().getSign());
        } else {
            datum_sign.setText("快去编辑属于你的个性签名吧！");
        }
    }

    @Click(R.id.datum_head_layout)
    void onClickHead() {
        // The chosen image comes back in onActivityResult under Crop.REQUEST_PICK, and from there
        // it goes on to cropping.
        Crop.pickImage(this);
    }

    @Click(R.id.datum_nick_layout)
    void onClickNickName() {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setText(MyApplication.getUserBase().getNickName());
        new AlertDialog.Builder(this)
                .setTitle("修改昵称")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed first, so a blank or all-space entry only shows a
                        // toast; the dialog still closes and nothing is sent.
                        String nickName = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(nickName)) {
                            ToastUtil.showCenterToast(UserDatumActivity.this, "请输入昵称");
                        } else {
                            updateNickName(nickName);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Click(R.id.datum_sex_layout)
    void onClickSex() {
        new AlertDialog.Builder(this)
                .setTitle("请选择性别")
                .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //0男 1女
                        updateSex(which);
                    }
                })
                .show();
    }

    @Click(R.id.datum_birthday_layout)
    void onClickBirthday() {
        // This Calendar is captured when the dialog opens and serves as "today" in the check
        // below.
        final Calendar cal = Calendar.getInstance();
        // The listener is null because the date is read straight from the picker in the positive
        // button. The picker starts at 1990-01-01, since its month argument is zero-based.
        mDialog = new DatePickerDialog(this, null, 1990, 0, 1);
        final DatePicker datePicker = mDialog.getDatePicker();
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                // DatePicker months are zero-based, so 1 is added to store January as 1.
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();

                String y = String.valueOf(year);
                String m = String.valueOf(month);
                String d = String.valueOf(day);
                // Zero-padding keeps the result at eight digits. For example, 2000-3-7 becomes
                // "2000" + "03" + "07", which is 20000307; without padding it would be 200037.
                if (m.length() == 1) {
                    m = "0" + m;
                }
                if (d.length() == 1) {
                    d = "0" + d;
                }
                String age = y + m + d;
                // PickerUtil.Datacompare is given today's year, month and day. If its value is
                // less than or equal to the picked yyyyMMdd number, the user sees a toast and
                // nothing is sent.
                if (PickerUtil.Datacompare(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                        cal.get(Calendar.DATE)) <= Integer.valueOf(age)) {
                    Toast.makeText(UserDatumActivity.this, "日期不能大于今天", Toast.LENGTH_SHORT).show();
                } else {
                    updateAge(Integer.valueOf(age));
                }
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Click(R.id.datum_sign_layout)
    void onClickSign() {
        // The signature editor is expected to update the shared UserBase itself. On RESULT_OK this
        // screen only re-renders from that record.
        UpdateSingnatureActivity_.intent(this).startForResult(REQUEST_SIGN);
    }

    public void beginCrop(Uri source) {
        // The crop is always written to the same "cropped" file in the cache directory, replacing
        // any earlier one. asSquare forces a square crop, and the result comes back under
        // Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    //裁剪后压缩, 显示并上传
    public void uploadImage(int resultCode, Intent result) {
        // Non-OK crop results (for example a cancelled crop) do nothing. On OK, PictureUtil makes
        // a smaller copy of the cropped image, and that copy's bytes are what get uploaded. Any
        // exception while reading it or starting the upload ends in a 修改失败 toast.
        ContentResolver cr = this.getContentResolver();
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            String filePath = PictureUtil.getSmallImagePath(cr, uri);
            File file = new File(filePath);
            Uri realUri = Uri.fromFile(file);
            try {
                byte[] bytes = StreamUtil.readStream(cr.openInputStream(realUri));
                uploadOSS(bytes, realUri.toString());
                // The local preview appears as soon as the upload starts, before storage or the
                // server has confirmed anything.
                datum_head_img.setImageURI(realUri);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showCenterToast(UserDatumActivity.this, "修改失败");
            }
        }
    }

    //上传头像, 成功后保存到用户资料
    public void uploadOSS(byte[] data, final String localUri) throws Exception {
        // A random UUID gives each upload its own object key, and that key is what gets saved as
        // headImg.
        final String headImg = "box_headImages/headImg_" + UUID.randomUUID() + ".jpg";

        OSSData ossData = new OSSData(AppContext.getOssBucket(), headImg);
        ossData.setData(data, "raw");
        ossData.enableUploadCheckMd5sum();
        // Both outcomes are posted back with runOnUiThread before touching views or starting the
        // profile request. The progress callback is left empty.
        ossData.uploadInBackground(new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCenterToast(UserDatumActivity.this, "网络错误，请稍后再试");
                    }
                });
            }

            @Override
            public void onSuccess(String objectKey) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeadImg(headImg, localUri);
                    }
                });
            }
        });
    }

    //修改头像
    private void updateHeadImg(final String headImg, final String localUri) {
        // On server success the shared UserBase gets the new key. The result is then replaced with
        // the local file URI, so the caller can show the new avatar without fetching it.
        update("updateHeadImg.do", "headImg", headImg, new Runnable() {
            @Override
            public void run() {
                MyApplication.getUserBase().setHeadImg(headImg);
                Intent intent = new Intent();
                intent.putExtra("uri", localUri);
                setResult(RESULT_OK, intent);
            }
        });
    }

    //修改昵称
    private void updateNickName(final String nickName) {
        update("updateNickName.do", "nickName", nickName, new Runnable() {
            @Override
            public void run() {
                MyApplication.getUserBase().setNickName(nickName);
                // The nickname is also copied into MyApplication.userName, so the other static
                // holder stays in step with UserBase.
                MyApplication.userName = nickName;
                datum_nick_name.setText(nickName);
            }
        });
    }

    //修改性别 0男 1女
    private void updateSex(final int sex) {
        update("updateSex.do", "sex", sex, new Runnable() {
            @Override
            public void run() {
                MyApplication.getUserBase().setSex(sex);
                showSex(sex);
            }
        });
    }

    //修改生日 (yyyyMMdd)
    private void updateAge(final Integer age) {
        update("updateAge.do", "age", age, new Runnable() {
            @Override
            public void run() {
                MyApplication.getUserBase().setAge(age);
                showBirthday(age);
            }
        });
    }

    /**
     * 修改一项资料: boxdata/{path} 带 key=value 和 userCode; 成功后执行 changed
     */
    private void update(String path, String key, Object value, final Runnable changed) {
        // Each request carries only the changed field plus the current user's code, passed through
        // TokenUtil.getRequestParams.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        params.put("userCode", MyApplication.getUserBase().getUserCode());
        RequestParams pSet = TokenUtil.getRequestParams(params);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/" + path, pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean result) {
                // Only a body that parses to true applies the change. false or null leaves both
                // the shared record and the screen unchanged.
                if (result != null && result) {
                    changed.run();
                    ToastUtil.showCenterToast(UserDatumActivity.this, "修改成功");
                } else {
                    ToastUtil.showCenterToast(UserDatumActivity.this, "修改失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                ToastUtil.showCenterToast(UserDatumActivity.this, "请检查网络连接");
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The body is parsed as a bare JSON boolean.
                return GsonUtil.getGson().fromJson(rawJsonData, Boolean.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image starts the crop, but only when the pick succeeded and returned data.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            uploadImage(resultCode, data);
        } else if (requestCode == REQUEST_SIGN && resultCode == RESULT_OK) {
            showSign();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the date dialog before destruction avoids leaking its window if the activity
        // goes away while it is open.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
