/*
 * Shows a social profile for the user code passed in the launching intent, with photos, gifts,
 * level, game stats, topic tags and actions to like, greet, report or block that user. onCreate
 * decides whether the profile is the signed-in user's own and binds the background service. It
 * then calls searchUserBase, whose success callback fills the views, stores state for the click
 * handlers and chains searchGame and initHuati. Fields such as zan, zanNum, account, postId,
 * photoList, shifouyouImg and shifouyouGift are written by that callback and read later by clicks,
 * so a click before the load finishes sees their initial values. Swipes and the left and right
 * buttons switch between three_layout and the dongtai panel.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.post.PostDetailActivity_;
import com.lanmedex.bubble.bluehole.entity.GameHistory;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserCenterVO;
import com.lanmedex.bubble.bluehole.listener.entity.OfMsg;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.NumberFormatUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.XmppUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

@EActivity
public class OtherPropleActivity extends BaseActionBarActivity {

    @ViewById
    ImageView dianzan, background, yidianzan, turn_left, turn_right;
    @ViewById
    CircleImageView headImg;
    @ViewById
    TextView boy_age, boy_img, xingzuo, meili_text, caifu_text, dianzan_num, numberGame_shenglv, qiushenglv, numberGame_changci
            , qiuchangci, giftAllNum, number_photo, dt_text, dongtai_text, signature, leave_layout, post_content,
            login_state, address, huati_num, news_zan;
    @ViewById
    LinearLayout user_photo_layout, huati_layout, dianzan_layout, boy, jubao, bottom_layout, head_layout,
            bottom_layout_2, menu_layout, leave_layout_style, ref_layout, dt_layout, three_layout, user_liwu;
    @ViewById
    RelativeLayout dongtai;
    @ViewById
    ScrollView view1;
    @ViewById
    ImageView giftTop1, giftTop2, giftTop3, giftTop4, otherImg1, otherImg2, otherImg3, dt_image;

    /**
     * Filled from the profile response: smallHeadImage holds the bare head image path, bgimg the
     * background path, userName the nickname and account the name used as the XMPP recipient. The
     * date texts are scratch values written by ageSwitch.
     */
    String smallHeadImage, bgimg, dayText, userCode, monthText, yearText, userName, account;
    /**
     * Kept so that onDestroy can unbind the same connection that initMiNa bound.
     */
    ServiceConnection serviceConnection;
    /**
     * Assigned asynchronously in onServiceConnected, so it stays null until the bind completes.
     */
    MainMinaService.SampleBinder sampleBinder;
    List<Session> listUser;
    /**
     * True only when the server reports that this profile has not been liked yet. onClickZan
     * ignores taps while it is false, and a successful dianzan sets it back to false.
     */
    boolean zan;
    Gson gson;
    /**
     * birthday holds the server's age field as an eight-digit yyyyMMdd integer, as the substring
     * slicing in searchUserBase shows. age is the whole-year value that ageSwitch derives from it.
     */
    Integer birthday, age;
    /**
     * photoList holds the full viewer paths for every album photo in the response, not only the
     * three shown as thumbnails. head is a one-item list built fresh for each tap on the head
     * image.
     */
    ArrayList<Photo> photoList, head;
    Photo photo;
    /**
     * Static and recreated in every onCreate, so all requests from the current instance go through
     * the newest client.
     */
    private static AsyncHttpClient client;
    /**
     * Pixel gap that initHuati puts to the right of each tag and also subtracts from the remaining
     * row width.
     */
    final int lineMargins = 30;
    /**
     * Top margin, in pixels, for each tag row after the first; the first row is added without it.
     */
    final int itemMargins = 30;
    private SweetAlertDialog pDialog;
    TextView mToolBarTextView;
    /**
     * Holder for the tag rows that initHuati builds; it is set in onCreate from R.id.huati1.
     */
    private ViewGroup container = null;
    /**
     * The current date, captured once when the instance is created and used by ageSwitch.
     * Calendar.MONTH is zero-based, so 1 is added to give 1 to 12.
     */
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);
    /**
     * Topic names taken from the section list of the profile response, one per tag view built by
     * initHuati.
     */
    Object[] tags;
    /**
     * Report category: 0 means none chosen, and 1, 2 or 3 are set by the three options in the
     * jubao dialog. onClickJubao resets it to 0 before each dialog, and queren reads it to decide
     * whether a report is sent.
     */
    int jubaoType = 0;
    /**
     * Set only when the profile response carries a post id; onDongtai does nothing while it is
     * null.
     */
    String postId;
    /**
     * Local copy of the like count, so a successful like can show the count plus one without
     * reloading the profile.
     */
    int zanNum;
    /**
     * Created on the main thread, so messages posted from the greeting thread in dialog() are
     * handled there, where toasts may be shown. Code 1 reports an XMPP failure and code 2 a sent
     * invitation.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showLongToast(OtherPropleActivity.this, "出现错误");
                    break;
                case 2:
                    ToastUtil.showLongToast(OtherPropleActivity.this, "邀请已发送");
                    break;
            }
        }
    };
    /**
     * shifouyouImg and shifouyouGift start true and are cleared when the response has no photos or
     * no gifts, which disables the album and gift screens. myself stays true only when the viewed
     * user code equals the signed-in user's code.
     */
    boolean shifouyouImg = true, shifouyouGift = true,myself=true;

    {
        // The instance initializer runs before any callback, so the Gson instance and both photo
        // lists exist by the time a response arrives.
        gson = new Gson();
        photoList = new ArrayList<>();
        head = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_prople);
        // The background alpha runs from 0 to 255, so 60 leaves the like bar mostly transparent.
        dianzan_layout.getBackground().setAlpha(60);// 0~255透明度值
        client = new AsyncHttpClient();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        container = (ViewGroup) findViewById(R.id.huati1);
        // The user code to show comes only from the intent extra; it decides both the request and
        // whether the profile is the signed-in user's own.
        userCode = getIntent().getStringExtra("userCode");

        // On the user's own profile the normal bottom bar is swapped for the alternate one. myself
        // must be settled here, before searchUserBase, because it is sent as a request parameter
        // and read again in the success callback.
        if (userCode.equals(MyApplication.getUserBase().getUserCode())) {
            bottom_layout.setVisibility(View.GONE);
            bottom_layout_2.setVisibility(View.VISIBLE);
        }else{
            myself = false;
        }
        // Binds the service now; onDestroy unbinds the same connection.
        initMiNa();

        searchUserBase();

        // Touches on menu_layout go to MyGestureListener, whose left and right callbacks switch
        // the visible panel.
        menu_layout.setLongClickable(true);
        menu_layout.setOnTouchListener(new MyGestureListener(this));

        initToolbar();


    }
    /**
     * The default action bar title is turned off so that the custom toolbar TextView shows the
     * title. searchUserBase later sets that TextView to the user's nickname.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        // The navigation arrow behaves exactly like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    @Click(R.id.user_liwu)
    void onClickSongliwu(){
        // Sending a gift needs a signed-in account; without one the login screen opens instead.
        // The extras carry the user code, nickname and bare head image path, which stay null until
        // the profile has loaded.
        if(MyApplication.getUser_2().getAccount()!=null){
        Intent intent=new Intent(OtherPropleActivity.this,LiwuActivity_.class);
        intent.putExtra("userCode",userCode);
        intent.putExtra("userName",userName);
        intent.putExtra("headImg",smallHeadImage);
        startActivity(intent);
        }else{
            LoginActivity_.intent(OtherPropleActivity.this).start();
        }
    }
    @Click(R.id.boy)
    void onClickdazhaohu(){
        // The greeting dialog is offered only to a signed-in account; otherwise the login screen
        // opens.
        if(MyApplication.getUser_2().getAccount()!=null) {
            dialog();
        }else{
            LoginActivity_.intent(OtherPropleActivity.this).start();
        }
    }
    @Click(R.id.user_photo_layout)
    void onClickUserPhotoLayout() {
        // The album opens only when the response had photos. The state extra is "0" on the user's
        // own profile and "1" on someone else's; both pass the user code and background path.
        if(shifouyouImg) {
            if (userCode.equals(MyApplication.getUserBase().getUserCode())) {
                Intent intent = new Intent(OtherPropleActivity.this, UserPhotoActivity_.class);
                intent.putExtra("state", "0");
                intent.putExtra("userCode",userCode);
                intent.putExtra("bgImg",bgimg);
                startActivity(intent);
            } else {
                Intent intent = new Intent(OtherPropleActivity.this, UserPhotoActivity_.class);
                intent.putExtra("state", "1");
                intent.putExtra("userCode",userCode);
                intent.putExtra("bgImg",bgimg);
                startActivity(intent);
            }
        }
    }
    @Click(R.id.ref_layout)
    void onClickRefLayout() {

    }
    @Click(R.id.leave_layout)
    void onClickLiwu() {
        // The received-gift list opens only when the response contained at least one gift.
        if(shifouyouGift) {
            Intent intent = new Intent(this, MyLiwuActivity_.class);
            intent.putExtra("userCode",userCode);
            startActivity(intent);
        }
    }
    @Click(R.id.jubao)
    void onClickJubao() {
        // Clears any category picked in an earlier report dialog, so a new dialog starts with
        // nothing selected.
        jubaoType = 0;
        jubao();

    }
    @Click(R.id.xiugai_id)
    void onClickEdit() {
        UserDatumActivity_.intent(this).start();
    }
    @Click(R.id.dianzan_layout)
    void onClickZan() {
        // Taps do nothing while zan is false, which is the case once this profile has been liked.
        // On the user's own profile a tap hides the unread badge and opens the list of likes; on
        // another profile it sends a like.
        if(zan) {
            if(userCode.equals(MyApplication.userBase.getUserCode())){
                if(news_zan.getVisibility() == View.VISIBLE){
                    news_zan.setVisibility(View.GONE);
                }
                SomePraiseListActivity_.intent(this).start();
            }else{
                dianzan();
            }
        }
    }
    @Click(R.id.head_layout)
    void onClickHeadImage() {
        // The viewer takes a list, so the head image is wrapped as a one-item list at position 0,
        // built from the bare path saved in smallHeadImage.
        head.clear();
        photo = new Photo();
        photo.imgPath = "http://img.example/" + smallHeadImage;
        head.add(photo);
        Intent intent = new Intent(this, WebImageActivity.class);
        int pos = 0;
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("photos", head);
        intent.putExtra("images", "true");
        startActivity(intent);
    }

    @Click(R.id.dt_layout)
    void onDongtai() {
        // Opens the post detail only if the profile response supplied a post id.
        if (postId != null) {
            Intent intent = PostDetailActivity_.intent(OtherPropleActivity.this).get();
            intent.putExtra("userCode", userCode);
            intent.putExtra("postId", postId);
            startActivity(intent);
        }
    }
    @Click(R.id.dt_image_layout)
    void onClickdt(){
        // Switches from three_layout to the dongtai panel with a bounce. Flashing turn_left then
        // hints that the user can go back; onClickR does the same steps.
        YoYo.with(Techniques.BounceInRight)
                .duration(500)
                .playOn(three_layout);
        three_layout.setVisibility(View.GONE);
        dongtai.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceInRight)
                .duration(500)
                .playOn(dongtai);
        YoYo.with(Techniques.Flash)
                .duration(3000)
                .playOn(turn_left);


    }
    @Click(R.id.right)
    void onClickR(){
        // Same switch as onClickdt, reached from the right arrow button.
        YoYo.with(Techniques.BounceInRight)
                .duration(500)
                .playOn(three_layout);
        three_layout.setVisibility(View.GONE);
        dongtai.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceInRight)
                .duration(500)
                .playOn(dongtai);
        YoYo.with(Techniques.Flash)
                .duration(3000)
                .playOn(turn_left);

    }
    @Click(R.id.left)
    void onClickL(){
        // Reverse switch: hides dongtai, bounces three_layout back in from the left and flashes
        // turn_right.
        YoYo.with(Techniques.BounceInLeft)
                .duration(500)
                .playOn(dongtai);
        dongtai.setVisibility(View.GONE);
        three_layout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.BounceInLeft)
                .duration(500)
                .playOn(three_layout);
        YoYo.with(Techniques.Flash)
                .duration(3000)
                .playOn(turn_right);


    }


    //查询用户
    public void searchUserBase() {
        // The progress dialog is not cancellable, so it stays up until the success or failure
        // callback hides it.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();
        // myself is sent with both user codes, so the server knows when the requester is viewing
        // their own profile.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("toUserCode", userCode);
        params.put("myUserCode", MyApplication.userBase.getUserCode());
        params.put("myself", myself);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        // Every view on the screen is filled from this single response. searchGame runs only after
        // it succeeds, so game stats never load when this request fails.
        client.post("http://203.0.113.10/box/boxdata/searchUserBase.do", pSet, new BaseJsonHttpResponseHandler<UserCenterVO>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserCenterVO obj) {
                final UserBase userBase = obj.getuBase();
                // A missing post id leaves any earlier value in place.
                if (obj.getPostId() != null) {
                    postId = obj.getPostId();
                }
                account = obj.getAccount();
                userName = userBase.getNickName();
                mToolBarTextView.setText(userBase.getNickName());
                // birthday is read as yyyyMMdd. For 19950723 the substrings are "07" and "23", so
                // star(7, 23) picks the sign whose range begins on 23 July. ageSwitch runs first
                // so that age is ready for the badge below.
                if (userBase.getAge() != null) {
                    birthday = userBase.getAge();
                    ageSwitch();
                    String riqi = String.valueOf(birthday);
                    String yue = riqi.substring(4, 6);
                    String ri = riqi.substring(6, 8);
                    Integer monthInt = Integer.valueOf(yue);
                    Integer dayInt = Integer.valueOf(ri);
                    String s = star(monthInt, dayInt);
                    xingzuo.setText(s);
                }
                // The sex badge needs both sex and age. Sex 0 gets the blue drawable and the male
                // symbol; any other value gets the pink drawable and the female symbol. If either
                // field is missing the badge is hidden.
                if (userBase.getSex() != null && userBase.getAge() != null) {
                    boy_age.setText(age + "");
                    if (userBase.getSex() == 0) {
                        boy.setBackgroundResource(R.drawable.sex_yuanjiao_lanse);
                        boy_img.setText("♂");
                    } else {
                        boy.setBackgroundResource(R.drawable.yuanjiao_fense);
                        boy_img.setText("♀");
                    }
                } else {
                    boy.setVisibility(View.GONE);
                }
                // bgimg is kept only when the server supplies a background; otherwise it stays
                // null and a fixed drawable URI is displayed.
                if (userBase.getBgImage() != null) {
                    bgimg = userBase.getBgImage();
                    ImageManager.imageLoader.displayImage("http://img.example/" + userBase.getBgImage(), background, ImageManager.options);
                } else {
                    ImageManager.imageLoader.displayImage("drawable://2130837749", background, ImageManager.options);
                }

                // The displayed head image uses the stored path with a suffix appended.
                // smallHeadImage keeps the bare path that the full-screen viewer and the gift
                // screen use.
                if (userBase.getHeadImg() != null) {
                    ImageManager.imageLoader.displayImage("http://img.example/" + userBase.getHeadImg() + "@150h_150w.jpg", headImg, ImageManager.options);
                    smallHeadImage = userBase.getHeadImg();
                } else {
                    ImageManager.imageLoader.displayImage("drawable://2130837692", headImg, ImageManager.options);
                }
                // Both the photo handling and the gift handling further down sit inside this null
                // check, so gifts are processed only when the photo list is present.
                if (obj.getPhotoList() != null) {
                    photoList.clear();
                    // photoList is rebuilt from scratch with a full path for every photo, so the
                    // viewer can page through the whole album even though at most three thumbnails
                    // are shown.
                    for (int i = 0; i < obj.getPhotoList().size(); i++) {
                        photo = new Photo();
                        photo.imgPath = "http://img.example/" + obj.getPhotoList().get(i).getPhotoImg();
                        photoList.add(photo);
                    }
                    // Sizes 1, 2 and 3 or more fill one, two or three thumbnail slots. Each slot
                    // opens the viewer at its own index: 0, 1 or 2.
                    if (obj.getPhotoList().size() >= 1) {
                        if (obj.getPhotoList().size() == 1) {
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(0).getPhotoImg() + "@150h_150w.jpg", otherImg1, ImageManager.options);
                            otherImg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 0;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        if (obj.getPhotoList().size() == 2) {
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(0).getPhotoImg() + "@150h_150w.jpg", otherImg1, ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(1).getPhotoImg() + "@150h_150w.jpg", otherImg2, ImageManager.options);
                            otherImg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 0;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                            otherImg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 1;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        if (obj.getPhotoList().size() >= 3) {
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(0).getPhotoImg() + "@150h_150w.jpg", otherImg1, ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(1).getPhotoImg() + "@150h_150w.jpg", otherImg2, ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getPhotoList().get(2).getPhotoImg() + "@150h_150w.jpg", otherImg3, ImageManager.options);
                            otherImg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 0;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                            otherImg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 1;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                            otherImg3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(shifouyouImg) {
                                        Intent intent = new Intent(OtherPropleActivity.this, WebImageActivity.class);
                                        int pos = 2;
                                        intent.putExtra("position", pos);
                                        intent.putParcelableArrayListExtra("photos", photoList);
                                        intent.putExtra("images", "true");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }else{
                        // With an empty photo list, slot one shows a placeholder and shifouyouImg
                        // is cleared, so neither the thumbnails nor the album title open anything.
                        ImageManager.imageLoader.displayImage("drawable://2130837665",otherImg1,ImageManager.options);
                        shifouyouImg = false;
                    }

                    // Up to four gift slots are filled from the start of the store list. A list of
                    // six fills all four slots, and the rest are not shown.
                    if(obj.getStoreList().size() >= 1){

                        if(obj.getStoreList().size() == 1){

                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(0).getGiftUrl(),giftTop1,ImageManager.options);
                        }
                        if(obj.getStoreList().size() == 2){
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(0).getGiftUrl(),giftTop1,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(1).getGiftUrl(),giftTop2,ImageManager.options);
                        }
                        if(obj.getStoreList().size() == 3){
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(0).getGiftUrl(),giftTop1,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(1).getGiftUrl(),giftTop2,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(2).getGiftUrl(),giftTop3,ImageManager.options);
                        }
                        if(obj.getStoreList().size() >= 4){
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(0).getGiftUrl(),giftTop1,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(1).getGiftUrl(),giftTop2,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(2).getGiftUrl(),giftTop3,ImageManager.options);
                            ImageManager.imageLoader.displayImage("http://img.example/" + obj.getStoreList().get(3).getGiftUrl(),giftTop4,ImageManager.options);
                        }
                    }else{
                        // With no gifts a placeholder is shown and shifouyouGift is cleared, so
                        // onClickLiwu does nothing.
                        ImageManager.imageLoader.displayImage("drawable://2130837678",giftTop1,ImageManager.options);
                        shifouyouGift = false;
                    }
                }
                // The album and gift titles use the server's totals, not the size of the lists
                // shown.
                number_photo.setText("相册(" + obj.getPhotoNum() + ")");
                giftAllNum.setText("礼物" + "(" + obj.getGiftNum() + ")");
                // A null or empty signature shows a default line instead.
                if (userBase.getSign() != null && (!userBase.getSign().equals(""))) {
                    signature.setText(userBase.getSign());
                } else {
                    signature.setText("Ta还没有写签名");
                }
                // Shifoudianzan 0 means the requester has not liked this profile yet, so liking is
                // enabled. Any other value shows the liked icon and keeps taps disabled.
                if (obj.getShifoudianzan().intValue() == 0) {
                    zan = true;
                } else {
                    zan = false;
                    dianzan.setVisibility(View.GONE);
                    yidianzan.setVisibility(View.VISIBLE);
                }
                dianzan_num.setText("" + obj.getDianzanNum());
                zanNum = obj.getDianzanNum();
                // Charm and wealth show 0 when the server omits them.
                if (obj.getMeili() != null) meili_text.setText(obj.getMeili() + "");
                else meili_text.setText("0");
                if (obj.getCaifu() != null) caifu_text.setText(obj.getCaifu() + "");
                else caifu_text.setText("0");
                // The phase name is shown as the level and must parse as an integer. Below 6 uses
                // green, 6 and 7 use yellow, and 8 or more use red; for example "7" gets the
                // yellow background.
                leave_layout.setText(obj.getExp().getPhaseName());
                Integer level = Integer.valueOf(obj.getExp().getPhaseName());
                if (level < 6) {
                    leave_layout_style.setBackgroundResource(R.drawable.yuanjiao_level_green);
                } else if (level >= 6 && level < 8) {
                    leave_layout_style.setBackgroundResource(R.drawable.yuanjiao_level_yellow);
                } else {
                    leave_layout_style.setBackgroundResource(R.drawable.yuanjiao_level_red);
                }
                dongtai_text.setText("" + obj.getDongtai());
                // The application-wide experience and level are the signed-in user's own.
                if (myself) {
                    MyApplication.setExp(obj.getExp().getExp());
                    MyApplication.setPhaseName(obj.getExp().getPhaseName());
                }
                if (obj.getPost() != null) {
                    // Posts of 20 characters or more are cut to their first 20 characters followed
                    // by "...". A 25-character post shows 20 characters and the ellipsis, and an
                    // exactly 20-character post also gets the ellipsis.
                    if (obj.getPost().length() >= 20) {
                        String str = obj.getPost().substring(0, 20);
                        post_content.setText(str + "...");
                    } else {
                        post_content.setText(obj.getPost());
                    }
                } else {
                    post_content.setText("暂无动态");
                }
                // On the user's own profile the state reads online without checking the server.
                // For others, a loginState of 0 reads offline and any other value online.
                if(myself){
                    login_state.setText("在线");
                }else {

                    if (obj.getLoginState() == 0) {
                        login_state.setText("离线");
                    } else {
                        login_state.setText("在线");
                    }
                }
                if (userBase.getAddress() != null) {

                    address.setText(userBase.getAddress());
                } else {

                    address.setText("获取失败");
                }
                // An empty section list hides the topic area. Otherwise the topic names become
                // tags and initHuati lays them out.
                if(obj.getSectionList().size() < 1){
                    huati_layout.setVisibility(View.GONE);
                }else {
                    huati_num.setText("话题(" + obj.getHuatiNum() + ")");
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < obj.getSectionList().size(); i++) {
                        list.add(obj.getSectionList().get(i).getSectionName());
                    }
                    tags = list.toArray();
                    initHuati();
                }
                // Game stats are requested only after the profile succeeds, and the progress
                // dialog closes without waiting for them.
                searchGame();
                pDialog.hide();
                // The arrow flash hints that the panel can be swiped to the dongtai view.
                YoYo.with(Techniques.Flash)
                        .duration(3000)
                        .playOn(turn_right);
                //如果是自己并且未读消息大于零，就显示未读消息
                if(myself){
                    if(obj.getUnreadMessages() != null && obj.getUnreadMessages() > 0) {
                        news_zan.setVisibility(View.VISIBLE);
                        news_zan.setText("+"+obj.getUnreadMessages());
                        YoYo.with(Techniques.SlideInRight)
                                .duration(2500)
                                .playOn(news_zan);
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserCenterVO errorResponse) {
                // On failure only the dialog closes and a network toast appears; no field is
                // reset, so every click handler keeps its initial state.
                pDialog.hide();
                Toast.makeText(OtherPropleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected UserCenterVO parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<UserCenterVO>() {
                }.getType());
            }
        });
    }

    /**
     * Loads the win rates and match counts for the two games, keyed by the viewed user's code.
     */
    public void searchGame() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", userCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/gameHistory.do", pSet,
                new BaseJsonHttpResponseHandler<Result<GameHistory, String>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse,
                                          Result<GameHistory, String> response) {
                        // The two ratios are formatted by NumberFormatUtil. A formatted value
                        // equal to "NaN" is shown as 0%, and any other value gets a percent sign.
                        String num_shenglv = NumberFormatUtil.conventToString1(response.getBzseObj().getShenglv());
                        String qiu_shenglv = NumberFormatUtil.conventToString1(response.getBzseObj().getQiushenglv());
                        // The match counts are shown as returned, each after the "场次:" label.
                        numberGame_changci.setText("场次:" + response.getBzseObj().getChangci());
                        qiuchangci.setText("场次:" + response.getBzseObj().getQiuchangci());
                        if (num_shenglv.equals("NaN")) {
                            numberGame_shenglv.setText("0%");
                        } else {
                            numberGame_shenglv.setText(num_shenglv + "%");
                        }
                        if (qiu_shenglv.equals("NaN")) {
                            qiushenglv.setText("0%");
                        } else {
                            qiushenglv.setText(qiu_shenglv + "%");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          String rawJsonData,
                                          Result<GameHistory, String> errorResponse) {
                        Toast.makeText(OtherPropleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
                                .show();

                    }

                    @Override
                    protected Result<GameHistory, String> parseResponse(
                            String rawJsonData, boolean isFailure)
                            throws Throwable {
                        return gson.fromJson(rawJsonData, new TypeToken<Result<GameHistory, String>>() {
                        }.getType());
                    }
                });
    }
    //举报信息
    public void jubaoUser() {
        // Sends the reporter, the reported user and the category picked in the dialog (1 to 3).
        // jubao only calls this when a category has been chosen.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserCode", MyApplication.userBase.getUserCode());
        params.put("jubaoUserCode", userCode);
        params.put("jubaoType", jubaoType);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/saveJubaoList.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                Toast toast = Toast.makeText(OtherPropleActivity.this, "举报成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(OtherPropleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }
    //拉黑名单
    public void BlackList() {
        // Same progress dialog as the profile load; both callbacks hide it. Blocking is also part
        // of every confirmed report, so it runs alongside jubaoUser.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserCode", MyApplication.userBase.getUserCode());
        params.put("blackUserCode", userCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/saveBlackList.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                Toast toast = Toast.makeText(OtherPropleActivity.this, "拉黑成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                pDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(OtherPropleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });


    }
    //点赞
    public void dianzan() {
        // Records a like from the signed-in user to the viewed user.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", MyApplication.userBase.getUserCode());
        params.put("toUserCode", userCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/saveZan.do", pSet, new BaseJsonHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean response) {
                // The count goes up locally instead of being reloaded, so 12 becomes 13. zan is
                // cleared so that further taps are ignored.
                Integer newnum = zanNum + 1;
                dianzan_num.setText("" + newnum);
                zanNum = newnum;
                zan = false;
                dianzan.setVisibility(View.GONE);
                yidianzan.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean errorResponse) {
                Toast.makeText(OtherPropleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Boolean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. The connection is stored
     * so that onDestroy can release it.
     */
    public void initMiNa() {
        this.serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(
                    ComponentName componentName) {
            }

            public void onServiceConnected(
                    ComponentName componentName, IBinder iBinder) {
                // The binder arrives asynchronously after bindService returns, so sampleBinder is
                // null during onCreate.
                sampleBinder = (MainMinaService.SampleBinder) iBinder;
            }
        };
        Intent serviceIntent = new Intent(this,
                MainMinaService.class);
        this.bindService(serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }
    /**
     * Builds today's date as a yyyyMMdd integer and subtracts birthday. The difference is years
     * times 10000 plus a month-day remainder, so its leading digits give the completed years.
     * 285092 has six digits and gives 28. When the birthday has not come yet this year, 280000
     * minus 408 is 279592, which gives 27. A five-digit difference gives its first digit, and any
     * other length is used whole.
     */
    public void ageSwitch() {
        yearText = String.valueOf(year);
        // Single-digit months and days are zero-padded, so month 3 becomes "03" and the joined
        // string keeps its eight-digit yyyyMMdd shape.
        if (String.valueOf(month).length() == 1) {
            monthText = "0" + String.valueOf(month);
        } else {
            monthText = String.valueOf(month);
        }
        if (String.valueOf(day).length() == 1) {
            dayText = "0" + String.valueOf(day);
        } else {
            dayText = String.valueOf(day);
        }
        String date = yearText + monthText + dayText;
        Integer time = Integer.valueOf(date);
        Integer age = time - birthday;
        if ((String.valueOf(age).length()) == 5) {
            this.age = Integer.parseInt(String.valueOf(age).substring(0, 1));
        } else if (String.valueOf(age).length() == 6) {
            this.age = Integer.parseInt(String.valueOf(age).substring(0, 2));
        } else {
            this.age = Integer.parseInt(String.valueOf(age));
        }
    }
    //星座代码
    public static String star(int month, int day) {

        // Each range check runs independently. The twelve ranges do not overlap, so at most one
        // assignment happens. A month and day outside every range, such as month 0, return the
        // empty string.
        String star = "";

        if (month == 1 && day >= 20 || month == 2 && day <= 18) {

            star = "水瓶座";

        }

        if (month == 2 && day >= 19 || month == 3 && day <= 20) {

            star = "双鱼座";

        }

        if (month == 3 && day >= 21 || month == 4 && day <= 19) {

            star = "白羊座";

        }

        if (month == 4 && day >= 20 || month == 5 && day <= 20) {

            star = "金牛座";

        }

        if (month == 5 && day >= 21 || month == 6 && day <= 21) {

            star = "双子座";

        }

        if (month == 6 && day >= 22 || month == 7 && day <= 22) {

            star = "巨蟹座";

        }

        if (month == 7 && day >= 23 || month == 8 && day <= 22) {

            star = "狮子座";

        }

        if (month == 8 && day >= 23 || month == 9 && day <= 22) {

            star = "处女座";

        }

        if (month == 9 && day >= 23 || month == 10 && day <= 22) {

            star = "天秤座";

        }

        if (month == 10 && day >= 23 || month == 11 && day <= 21) {

            star = "天蝎座";

        }

        if (month == 11 && day >= 22 || month == 12 && day <= 21) {

            star = "射手座";

        }

        // The only range that spans the year end: 22 December onward or 1 to 19 January.
        if (month == 12 && day >= 22 || month == 1 && day <= 19) {

            star = "摩羯座";
        }

        return star;

    }
    /**
     * The custom layout is set on the window after show() replaces the dialog's content.
     */
    public void dialog() {
        final AlertDialog dialog = new AlertDialog.Builder(OtherPropleActivity.this).create();
        dialog.show();
        // AlertDialog sets these flags when it thinks no view needs text input. Clearing them lets
        // the EditText in the custom layout take focus and raise the keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dazhaohu_dialog);

        TextView btn_fasong = (TextView) window.findViewById(R.id.btn_fasong);
        TextView btn_quxiao = (TextView) window.findViewById(R.id.btn_quxiao);
        final EditText editText = (EditText) window.findViewById(R.id.dazhaohu_text);


        // The XMPP roster and send calls run on a new thread so that network work stays off the
        // main thread. The dialog closes at once, and the result arrives later as a toast through
        // mHandler.
        btn_fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Puts the viewed account into the friends group of the roster, then
                            // sends a JSON-encoded OfMsg of type msg_type_add_friend. The message
                            // carries the typed text, a "MM-dd HH:mm" timestamp, and the sender's
                            // nickname and head image.
                            Roster roster = MyApplication.xmppConnection.getRoster();
                            XmppUtil.addGroup(roster, "我的好友");
                            XmppUtil.addUsers(roster, account + "@" + MyApplication.xmppConnection.getServiceName(), account, "我的好友");
                            OfMsg ofMsg = new OfMsg();
                            ofMsg.setMsgto(account);
                            ofMsg.setMsgfrom(MyApplication.user.getAccount());
                            ofMsg.setMsgtype("msg_type_add_friend");
                            ofMsg.setMsgcontent(editText.getText().toString());
                            ofMsg.setMsgtime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
                            ofMsg.setFromName(MyApplication.getUserBase().getNickName());
                            ofMsg.setFromHead(MyApplication.getUserBase().getHeadImg());
                            String ho = gson.toJson(ofMsg);
                            Log.e("ho===>>", ho);
                            XmppUtil.sendMessage(MyApplication.xmppConnection, ho, account);
                            mHandler.sendEmptyMessage(2);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();

                dialog.dismiss();
            }
        });
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog has two routes. Blocking alone shows the confirmation panel directly. Reporting
     * first shows the category picker, and confirming a category also leads to that panel.
     */
    public void jubao() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.jubao_layout);
        LinearLayout heimingdan = (LinearLayout) window.findViewById(R.id.add_heimingdan);
        LinearLayout jubao = (LinearLayout) window.findViewById(R.id.add_jubao);
        LinearLayout jubaoQueren = (LinearLayout) window.findViewById(R.id.jubao_queren);
        LinearLayout jubao_two = (LinearLayout) window.findViewById(R.id.jubao_background);
        LinearLayout saorao = (LinearLayout) window.findViewById(R.id.saorao);
        LinearLayout laji = (LinearLayout) window.findViewById(R.id.laji);
        LinearLayout seqing = (LinearLayout) window.findViewById(R.id.seqing);
        final ImageView yes1 = (ImageView) window.findViewById(R.id.yes1);
        final ImageView yes2 = (ImageView) window.findViewById(R.id.yes2);
        final ImageView yes3 = (ImageView) window.findViewById(R.id.yes3);
        LinearLayout jubao_message = (LinearLayout) window.findViewById(R.id.jubao_message);
        TextView queren = (TextView) window.findViewById(R.id.jubao_lahei);
        TextView quxiao = (TextView) window.findViewById(R.id.jubao_quxiao);
        // Blocking with no category chosen leaves jubaoType at 0, so confirming sends only the
        // block.
        heimingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jubao_message.setVisibility(View.VISIBLE);
            }
        });
        jubao.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                jubaoQueren.setVisibility(View.VISIBLE);
                jubao_two.setVisibility(View.VISIBLE);
            }
        });
        // The three category rows act as a single choice: each one shows its own check mark, hides
        // the other two and sets jubaoType to 1, 2 or 3.
        saorao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes1.setVisibility(View.VISIBLE);
                yes2.setVisibility(View.GONE);
                yes3.setVisibility(View.GONE);
                jubaoType = 1;
            }
        });
        laji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.VISIBLE);
                yes3.setVisibility(View.GONE);
                jubaoType = 2;
            }
        });
        seqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                yes3.setVisibility(View.VISIBLE);
                jubaoType = 3;
            }
        });
        // Confirming without a category only shows a toast. With a category chosen, the picker is
        // hidden and the final confirmation panel appears.
        jubaoQueren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jubaoType == 0) {
                    Toast toast = Toast.makeText(OtherPropleActivity.this, "请选择举报类型", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    jubao_two.setVisibility(View.GONE);
                    jubao_message.setVisibility(View.VISIBLE);
                }

            }
        });
        // Type 0 sends only the block. Any chosen category sends the report and then the block, as
        // two separate requests.
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jubaoType == 0) {
                    BlackList();
                    dialog.dismiss();
                } else {
                    jubaoUser();
                    BlackList();
                    dialog.dismiss();
                }
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void initHuati() {

        // Uses the container's measured inner width, so the container must already have been laid
        // out when the tags arrive.
        int containerWidth = container.getMeasuredWidth() - container.getPaddingRight()
                - container.getPaddingLeft();

        LayoutInflater inflater = getLayoutInflater();
        Paint paint = new Paint();
        // A throwaway item is inflated from the same layout to read its side padding and text
        // size, so measured widths match the real tag views.
        TextView textView = (TextView) inflater.inflate(R.layout.item_textview,
                null);
        int itemPadding = textView.getCompoundPaddingLeft()
                + textView.getCompoundPaddingRight();

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This single params object is shared by every tag in every row, each with the lineMargins
        // right gap.
        tvParams.setMargins(0, 0, lineMargins, 0);
        paint.setTextSize(textView.getTextSize());
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The first row is added with no top margin; later rows use params, which add itemMargins
        // above them.
        container.addView(layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, itemMargins, 0, 0);
        int remainWidth = containerWidth;
        // A tag stays on the current row only while the remaining width is strictly larger than
        // its text width plus padding. Otherwise the current row's last margin is trimmed and a
        // new row starts with the full width.
        for (Object text : tags) {
            float itemWidth = paint.measureText(
                    (String) text) + itemPadding;
            if (remainWidth > itemWidth) {
                addItemView(inflater, layout, tvParams, (String) text);
            } else {
                resetTextViewMarginsRight(layout);
                layout = new LinearLayout(this);
                layout.setLayoutParams(params);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                addItemView(inflater, layout, tvParams, (String) text);
                container.addView(layout);
                remainWidth = containerWidth;
            }
            // The width used, rounded to the nearest pixel, and the gap are taken off. For a
            // 600-pixel container and 200-pixel tags, the remaining width goes 600 to 370 to 140.
            // The third tag then starts a new row, which leaves 370 after it.
            remainWidth = (int) (remainWidth - itemWidth + 0.5f) - lineMargins;
        }
        // The last row also gets its trailing margin removed after the loop.
        resetTextViewMarginsRight(layout);

    }
    private void resetTextViewMarginsRight(ViewGroup viewGroup) {
        // 把当前行最后一个的View的Margins设置为0
        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
                .getChildCount() - 1);
        // A new params object is made instead of editing the existing one, because every tag
        // shares tvParams; changing it would drop the gap after all the tags.
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tempTextView.setLayoutParams(tempParams);

    }

    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
                             LayoutParams params, String text) {
        // Each tag is inflated without a parent and added with the given params. Every tag opens
        // the same topic list for this user, titled with the current toolbar text, whatever its
        // label.
        TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview,
                null);
        tvItem.setText(text);
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherPropleActivity.this,GambitListActivity_.class);
                intent.putExtra("userCode",userCode);
                intent.putExtra("userName",mToolBarTextView.getText());
                startActivity(intent);
            }
        });
        viewGroup.addView(tvItem, params);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_other_prople, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in initMiNa. The progress dialog is dismissed so that its
        // window does not outlive the activity.
        unbindService(serviceConnection);
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Connects swipes to panel switching. Unlike the arrow buttons, each direction only acts when
     * the other panel is showing, so repeated swipes in the same direction do nothing.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }


        @Override
        public boolean left() {
            Log.e("test", "向左滑");
            // A left swipe brings in the dongtai panel only if it is not already visible, then
            // lets the base class return its result.
            if(dongtai.getVisibility() != View.VISIBLE) {
                YoYo.with(Techniques.BounceInRight)
                        .duration(500)
                        .playOn(three_layout);
                three_layout.setVisibility(View.GONE);
                dongtai.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInRight)
                        .duration(500)
                        .playOn(dongtai);
                YoYo.with(Techniques.Flash)
                        .duration(3000)
                        .playOn(turn_left);
            }

            return super.left();
        }

        @Override
        public boolean right() {
            Log.e("test", "向右滑");
            // A right swipe goes back to three_layout only while dongtai is visible.
            if(dongtai.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.BounceInLeft)
                        .duration(500)
                        .playOn(dongtai);
                dongtai.setVisibility(View.GONE);
                three_layout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInLeft)
                        .duration(500)
                        .playOn(three_layout);
                YoYo.with(Techniques.Flash)
                        .duration(3000)
                        .playOn(turn_right);
            }

            return super.right();
        }


    }
}
