/*
 * Drives a staged sign-up screen: the phone number, SMS code and invite code are checked with the
 * server first, then a password is entered, then nickname, birthday, sex and an avatar, and only
 * the last step creates the account. Each stage is a layout toggled by visibility: checkSMS moves
 * zero_layout to first_reg, and completeOnClickListener moves first_reg to second_reg. Fields such
 * as account, password, age, xingbie and fileName carry values between stages until saveUser sends
 * them. The avatar goes from camera or gallery through onActivityResult and cropping to an OSS
 * upload whose object key becomes fileName. A resend countdown chains one-shot Timer tasks through
 * MyHandler, and onDestroy stops it and closes the dialogs.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.config.AppContext;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.CheckUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MD5Util;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PickerUtil;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.smack.LoginConfig;
import com.lanmedex.bubble.bluehole.util.smack.RegistTask;
import com.lanmedex.bubble.bluehole.util.smack.XMPPConnectionManager;
import com.lanmedex.bubble.bluehole.view.LoadingDialog;
import com.lanmedex.bubble.bluehole.view.WheelView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.wangjie.androidbucket.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class RegisterActivity extends BaseActionBarActivity {

    // 倒计时参数
    private static final int RETRY_INTERVAL = 60;

    /**
     * s mirrors time for MyHandler. xingbie starts at 3 as an unset marker that OnClickOk rejects,
     * and the sex picker replaces it with 0 or 1.
     */
    Integer s, xingbie = 3;
    /**
     * Values filled in across the stages and read by saveUser. age holds the birthday as a
     * yyyyMMdd string, fileName the OSS object key of the avatar, and ImageName the camera output
     * file name that onActivityResult needs to find the photo again.
     */
    String age, sj, account, inviteCode, password,
            fileName, ImageName;
    private Context mContext;
    /**
     * Log tag used by showWheelView, taken from MainActivity's simple name rather than this class.
     */
    public String TGA = MainActivity.class.getSimpleName();
    XMPPConnectionManager xmppConnectionManager;
    private LoadingDialog loadDialog;
    DatePickerDialog mDialog;
    private Button btn_complete;
    private EditText et_password;

    /**
     * Items shown by the sex wheel; the first entry is the one mapped to xingbie 0.
     */
    private String[] PLANETS = new String[]{"男", "女"};
    MyHandler handler;
    /**
     * Static and holding only a weak reference, so countdown messages still queued after the
     * screen closes neither keep the activity in memory nor touch it once it is collected.
     */
    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity> weakReference;
        public MyHandler(RegisterActivity activity) {
            weakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity registerActivity = weakReference.get();
            if (registerActivity == null) {
                return;
            }
            // Each tick runs on the main thread. While s is 1 or more it shows the remaining
            // seconds and schedules the next one-second tick, so the countdown is a chain of
            // single tasks. At zero it re-enables the button, cancels the timer and resets time to
            // 60 for the next send.
            if (registerActivity.s < 1) {
                registerActivity.send_smdCode.setText("重新获取");
                registerActivity.timer.cancel();
                registerActivity.send_smdCode.setClickable(true);
                registerActivity.time = 60;
            } else {
                // msg.arg1 is the value time had when the tick was posted.
                registerActivity.send_smdCode.setText("重新获取(" + msg.arg1 + ")");
                registerActivity.startTime();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_userinfo);

        mContext = this;
        xmppConnectionManager = XMPPConnectionManager.getInstance();
        loadDialog = new LoadingDialog(this);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // Created before any send, so startTime's timer thread always has a handler to post to.
        handler = new MyHandler(this);
        initToolbar();
        // findView must run before init, which attaches the listener to the button that findView
        // looks up.
        findView();
        init();
    }


    @Click(R.id.birthday)
    void OnClickBirthday() {
        pickDate();
    }

    @Click(R.id.sex)
    void OnClickSex(){
        showWheelView();
    }

    @Click(R.id.ok)
    void OnClickOk() {
        // Checks run in order and stop at the first gap. fileName is set when an upload starts and
        // is cleared again only if that upload fails, so this check means an upload was begun, not
        // that it finished.
        if (nick_name.getText().toString().trim().equals("")) {
            Toast.makeText(this, " 输入昵称 ", Toast.LENGTH_SHORT).show();
        } else if (age == null) {
            Toast.makeText(this, " 输入生日 ", Toast.LENGTH_SHORT).show();
        } else if (xingbie == 3) {
            Toast.makeText(this, " 输入性别 ", Toast.LENGTH_SHORT).show();
        } else if (fileName == null) {
            Toast.makeText(this, " 请上传一张头像 ", Toast.LENGTH_SHORT).show();
        } else {
            saveUser();
        }
    }


    @Click(R.id.send_smdCode)
    void onCLickSms() {
        sj = sj_number.getText().toString().trim();
        if (!CheckUtil.isMobileNO(sj)) {
            Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            // The countdown is started only after the server accepts the number, inside sendSMS.
            sendSMS(sj);
        }
    }

    @Click(R.id.upload_head)
    void OnClickUpLoad() {
        dialog();
    }

    @ViewById
    EditText sj_number, sms_code, nick_name, invite_code;

    @Click(R.id.register)
    void OnClickRegister(){
        sj = sj_number.getText().toString().trim();

        if (!CheckUtil.isMobileNO(sj)) {
            Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            String smsCode = sms_code.getText().toString().trim();
            if (smsCode.equals("")) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                // account has to be set here because checkSMS posts the account field rather than
                // a parameter.
                account = sj;
                inviteCode = invite_code.getText().toString().trim();
                checkSMS(smsCode, inviteCode);
            }
        }
    }

    private Timer timer = null;
    TimerTask task = null;

    /**
     * Replaces any running timer with a new one and schedules a single tick one second out. The
     * handler calls back here while seconds remain, so each call advances the countdown by one.
     * Example: starting at 60, the first tick sets time and s to 59 and the button shows 59.
     */
    public void startTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; time and s are written here and read by the handler on
                // the main thread.
                time--;
                s = time;
                Message message = handler.obtainMessage();
                message.arg1 = time;
                handler.sendMessage(message);

            }
        };
        timer.schedule(task, 1000);
    }

    /**
     * Seconds left on the resend countdown; the handler puts it back to 60 when it reaches zero.
     */
    private int time = 60;

   //弹出 相机相册选择
    private void dialog() {
        final AlertDialog dialog = new AlertDialog.Builder(
                RegisterActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口里其实布局
        window.setContentView(R.layout.user_info_dialog);
        LinearLayout paizhao = (LinearLayout) window
                .findViewById(R.id.paizhao);
        LinearLayout xiangce = (LinearLayout) window
                .findViewById(R.id.xiangce);
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 打开照相机
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is kept in a field because the camera result carries no data.
                // onActivityResult rebuilds the same path from it for request 1001.
                ImageName = System.currentTimeMillis() + ".jpg";
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), ImageName)));
                startActivityForResult(openCameraIntent, 1001);

            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery result comes back as Crop.REQUEST_PICK in onActivityResult.
                Crop.pickImage(RegisterActivity.this);
            }
        });
    }

    public void beginCrop(Uri source) {
        // Every crop writes to the same cache file, so a new crop overwrites the previous one;
        // asSquare fixes a 1:1 aspect ratio.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Only RESULT_OK continues: the cropped output is reduced through PictureUtil, previewed in
     * upload_head, and its bytes are handed to uploadOSS. Any exception while reading or starting
     * the upload shows a retry toast. Result codes other than RESULT_OK and 404 are ignored
     * silently.
     */
    public void uploadImage(int resultCode, final Intent result) {

        ContentResolver cr =   this.getContentResolver();
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            String filePath = PictureUtil.getSmallImagePath(cr, uri);
            File file = new File(filePath);
            Uri realUri = Uri.fromFile(file);
            upload_head.setImageURI(realUri);
            try {
                byte[] bytes = StreamUtil.readStream(cr.openInputStream(realUri));
                uploadOSS(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "头像上传失败，请重新选择", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == 404) {
            Toast.makeText(this, "错误 byte", Toast.LENGTH_SHORT).show();
        }
    }

    //上传头像
    public void uploadOSS(byte[] data) throws Exception {
        // A fresh random key per call, so repeated picks never overwrite an earlier object.
        // fileName is set before the upload completes, which lets OnClickOk proceed while it is
        // still in flight.
        fileName = "box_headImages/headImg_" + UUID.randomUUID() + ".jpg";

        OSSData ossData = new OSSData(AppContext.getOssBucket(), fileName);
        ossData.setData(data, "raw");
        // Asks the SDK to verify an MD5 checksum of the data on upload.
        ossData.enableUploadCheckMd5sum();
        ossData.uploadInBackground(new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException exception) {
                // Clears fileName only when the failed key is still the current one, so a late
                // failure of an older upload does not erase the key of a newer pick.
                if (fileName != null && fileName.equals(objectKey)) {
                    fileName = null;
                }
            }

            @Override
            public void onSuccess(String objectKey) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three routes meet here: gallery pick and camera shot both go into beginCrop, and the
        // crop result goes to uploadImage with its result code so that method can report errors.
        if (requestCode == Crop.REQUEST_PICK && data != null) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            uploadImage(resultCode, data);
        }else if (requestCode == 1001 && resultCode == RESULT_OK){
            // Must match the path given to the camera in dialog(), built from the same storage
            // directory and ImageName.
            File picture = new File(Environment.getExternalStorageDirectory() + File.separator, ImageName);
            Uri uri = Uri.fromFile(picture);
            beginCrop(uri);
        }
    }

    @ViewById
    TextView ts_message, birthday;
    @ViewById
    Button send_smdCode, register;
    @ViewById
    LinearLayout first_reg, second_reg, zero_layout;
    @ViewById
    ImageView upload_head;
    @ViewById
    TextView sex;


    /**
     * These two views are looked up by hand rather than injected like the annotated fields.
     */
    private void findView() {
        btn_complete = (Button) findViewById(R.id.register_complete);
        et_password = (EditText) findViewById(R.id.password);
    }
    private void init() {
        btn_complete.setOnClickListener(completeOnClickListener);
    }

    private View.OnClickListener completeOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // account is overwritten here from the raw field text, without the trim used in
            // OnClickRegister.
            account = sj_number.getText().toString();
            password = et_password.getText().toString();
            // Only presence and length are checked; a password of at least six characters moves
            // the user to the profile stage.
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showLongToast(mContext, "请填写密码");
                return;
            }else if (password.length() < 6) {
                ToastUtil.showCenterToast(mContext, "密码长度最少为6位");
                return;
            }
            else{
                first_reg.setVisibility(View.GONE);
                second_reg.setVisibility(View.VISIBLE);
            }
        }
    };


    //隐藏标题栏
    private void initToolbar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("注册");
    }

    //性别选择器
    public void showWheelView() {
        final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(PLANETS));
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The listener only logs; the chosen value is read from the wheel when the dialog
                // is confirmed.
                Logger.d(TGA, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("请选择性别")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex.setText(wv.getSeletedItem());
                        // Any selection other than the first PLANETS entry is stored as 1.
                        if (wv.getSeletedItem().equals("男")) {
                            xingbie = 0;
                        } else {
                            xingbie = 1;
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

   //时间选择器
    public void pickDate() {
        final Calendar cal = Calendar.getInstance();
        // No date-set listener is passed, because the positive button below reads the picker
        // directly. The dialog opens on 1 January 1990, as the month argument is zero-based.
        mDialog = new DatePickerDialog(this, null, 1990, 0, 1);
        final DatePicker datePicker = mDialog.getDatePicker();
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();

                String y = String.valueOf(year);
                String m = String.valueOf(month);
                String d = String.valueOf(day);

                // Pads month and day to two digits so picked is always eight digits in
                // year-month-day order and compares correctly as an integer. Example: 1990, month
                // index 0, day 5 gives "19900105".
                if (m.length() == 1) {
                    m = "0" + String.valueOf(month);
                }
                if (d.length() == 1) {
                    d = "0" + String.valueOf(day);
                }
                String picked = y + m + d;
                // The picked date is rejected when it is not below the value
                // PickerUtil.Datacompare returns for today's year, 1-based month and day. In that
                // case age and the birthday label stay unchanged.
                if (PickerUtil.Datacompare(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                        cal.get(Calendar.DATE)) <= Integer.valueOf(picked)) {
                    Toast.makeText(RegisterActivity.this, "日期不能大于今天", Toast.LENGTH_SHORT).show();
                } else {
                    age = picked;
                    birthday.setText(year + "年" + month + "月" + day + "日");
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

    //保存用户信息
    public void saveUser() {
        // The progress dialog cannot be cancelled, so the user waits for the response; both
        // callbacks hide it.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在保存");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        // The server and initUser receive the MD5 hash, while the preferences and the chat login
        // config below receive the plain password.
        final String pwd = MD5Util.MD5(password);
        params.put("baseid", MyApplication.getBaseId());
        params.put("account", account);
        params.put("password", pwd);
        params.put("nickName", nick_name.getText());
        params.put("age", age);
        params.put("sex", xingbie);
        params.put("headImg", fileName);
        // The phone number is sent both as the account name and as phoneNumber.
        params.put("phoneNumber", account);
        params.put("inviteCode", inviteCode);
        getClient().post("http://203.0.113.10/box/boxdata/saveUser.do", params, new BaseJsonHttpResponseHandler<Result<UserToken, UserBase>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<UserToken, UserBase> response) {
                pDialog.hide();
                // On success, response fields are copied into MyApplication globals: getObj
                // supplies the user profile and getBzseObj the token.
                if (response.isSuccess()){
                    ToastUtil.showCenterToast(RegisterActivity.this, "注册成功");
                    // 保存用户名和密码
                    PreferencesUtils.putSharePre(mContext, "username", account);
                    PreferencesUtils.putSharePre(mContext, "pwd",
                            password);

                    MyApplication.userBase = response.getObj();
                    MyApplication.userName = response.getObj().getNickName();
                    MyApplication.userCode = response.getObj().getUserCode();
                    MyApplication.jifen = response.getMessage();
                    MyApplication.phaseName = response.getLv();
                    MyApplication.unreadMessages = response.getPage();
                    // 初始化当前登录用户
                    MyApplication.initUser(MyApplication.userCode, account, pwd);
                    //保存用户Token
                    MyApplication.token = response.getBzseObj();
                    // Any stored token is deleted before the new one is saved, so only the latest
                    // token record is kept.
                    UserToken token = TokenUtil.getUserToken();
                    if (token == null) {
                        response.getBzseObj().save();
                    } else {
                        token.delete();
                        response.getBzseObj().save();
                    }

                    LoginConfig loginConfig = new LoginConfig();
                    loginConfig.setUsername(account);
                    loginConfig.setPassword(password);

                     new RegistTask(RegisterActivity.this, loginConfig, loadDialog).execute(); // 建好聊天账号后启动 MainSmackService

                    //启动服务
                    startService(new Intent(RegisterActivity.this,MainMinaService.class));

                    //发送广播
                    Intent intentSuccess = new Intent(MyApplication.loginStatus);
                    // Sent on the MyApplication.loginStatus action so that listening components
                    // learn of the new login.
                    sendBroadcast(intentSuccess);

                    //给前一个页面返回响应
                    setResult(RESULT_OK);
                    // setResult runs before finish so the caller receives RESULT_OK.
                    finish();
                } else {
                    ToastUtil.showCenterToast(RegisterActivity.this, "注册失败,请反馈问题");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<UserToken, UserBase> errorResponse) {
                pDialog.hide();
                ToastUtil.showCenterToast(RegisterActivity.this,"网络错误，请稍后再试");
            }

            @Override
            protected Result<UserToken, UserBase> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
               // The type token carries both generic arguments, which Gson needs to build the
               // nested token and profile objects.
               return GsonUtil.getGson().fromJson(rawJsonData,new TypeToken<Result<UserToken, UserBase>>() {}.getType());
            }
        });
    }

    //发送验证码
    public void sendSMS(String sj) {
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在发送");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("account", sj);
        getClient().post("http://203.0.113.10/box/boxdata/sendSMS.do", params, new BaseJsonHttpResponseHandler<Boolean>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                pDialog.hide();
                // The server answers with a bare boolean. False leaves the button enabled and
                // reports on ts_message; true locks the button and starts the 60-second countdown.
                if (!response) {
                    ts_message.setText("该手机号已被注册");
                } else {
                    send_smdCode.setClickable(false);
                    startTime();
                    ts_message.setText("匹配成功,请稍后");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(RegisterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Boolean>() {
                }.getType());
            }
        });


    }

    //验证验证码
    public void checkSMS(String smsCode, String invertCode) {
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍后");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("smsCode", smsCode);
        params.put("account", account);
        params.put("inviteCode", invertCode);
        params.put("baseId", MyApplication.baseId);
        getClient().post("http://203.0.113.10/box/boxdata/checkSMS.do", params, new BaseJsonHttpResponseHandler<Result<Boolean, String>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<Boolean, String> res) {
                pDialog.hide();
                // Two layers: isSuccess false means the code did not match. With a match,
                // getBzseObj decides whether the invite code was accepted, and only then does the
                // screen move to the password stage. A rejected invite clears that field.
                if (res.isSuccess()) {
                    if (res.getBzseObj()) {
                        ts_message.setText("匹配成功。");
                        zero_layout.setVisibility(View.GONE);
                        first_reg.setVisibility(View.VISIBLE);
                    } else {
                        ts_message.setText("邀请码错误或您的设备曾经接受过邀请");
                        invite_code.setText("");
                    }
                } else {
                    ts_message.setText("验证码不匹配，请重新输入。");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<Boolean, String> errorResponse) {
                Toast.makeText(RegisterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Result<Boolean, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<Boolean, String>>() {
                }.getType());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_photo, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed so none stays attached to the destroyed window. The timer is
        // cancelled and queued handler messages are dropped, so no tick arrives after this point.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        pDialog.dismiss();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
