/*
 * Runs a one-to-one chat screen. It loads the stored conversation with one partner from the local
 * database into a pull-to-refresh list and sends text, location-map and photo messages as JSON
 * over XMPP. Each outgoing message is saved as a Msg row and appended to listMsg so it shows at
 * once; it is then sent on a worker thread, and updateSession refreshes the conversation summary
 * row. Photos are uploaded to OSS storage first, and the upload result comes back as a broadcast
 * that MsgOperReciver turns into the XMPP send or into removal of the shown row.
 */
package com.lanmedex.bubble.bluehole.activity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.adapter.ChatAdapter;
import com.lanmedex.bubble.bluehole.adapter.FaceVPAdapter;
import com.lanmedex.bubble.bluehole.config.AppContext;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.listener.entity.OfMsg;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.lanmedex.bubble.bluehole.util.XmppUtil;
import com.lanmedex.bubble.bluehole.view.DropdownListView;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jivesoftware.smack.XMPPException;

/**
 * AndroidAnnotations binds the view fields, extras and click handlers, and runs init only after
 * onCreate has set the layout. The class also acts as the list's pull-down listener, which loads
 * older pages of history through onRefresh.
 */
@EActivity
public class UserChatActivity extends BaseActionBarActivity implements DropdownListView.OnRefreshListenerHeader  {
    @ViewById(R.id.message_chat_listview)
    public DropdownListView mListView;
    @ViewById(R.id.send_sms)
    public TextView send;
    @ViewById(R.id.input_sms)
    public EditText input;
    @ViewById
    public LinearLayout chat_add_container;           //底部扩展栏Layout
    @ViewById
    public LinearLayout chat_face_container;          //表情布局
    @ViewById(R.id.face_dots_container)
    public LinearLayout mDotsLayout;                  //点布局
    @ViewById(R.id.face_viewpager)
    public ViewPager mViewPager;
    @ViewById
    public TextView tv_loc;                           //位置
    @ViewById
    public TextView tv_title;
    @ViewById
    public TextView tv_camera;                        //相机
    @ViewById
    public ImageView image_add;                       //添加按钮
    @ViewById
    public TextView tv_pic;                           //相册
    /**
     * Partner account name from the launching intent. init copies it into friendName, which keys
     * every Msg and Session query here, and sendMsgText sends text messages to it directly.
     */
    @Extra("userName")
    String userName;
    @Extra("address")
    String address;
    @Extra("nickName")
    String nickName;
    /**
     * Read as a primitive in init's sex check, so it must be present whenever a "content" extra is
     * passed; 0 picks the boy styling and any other value the girl styling.
     */
    @Extra("sex")
    Integer sex;
    @Extra("headImage")
    String headImage;
    @Extra("age")
    Integer age;
    /**
     * Only stored into the session row's Bak3 field by updateSession, as the other side's
     * nickname.
     */
    @Extra("fromName")
    String fromName;
    private List<String> staticFacesList;
    private String myName;
    private String friendName;
    private LayoutInflater inflater;
    /**
     * In-memory copy of the shown history, oldest first, and shared with the ChatAdapter. Every
     * add, remove or prepend must be followed by notifyDataSetChanged so the list matches it.
     */
    private List<Msg> listMsg = new ArrayList<>();
    private ChatAdapter mLvAdapter;
    private MsgOperReciver msgOperReciver;
    /**
     * Shared formatter for message, OfMsg and session times. It keeps month, day, hour and minute
     * but no year, and is only used from the main thread here.
     */
    private SimpleDateFormat sd=new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The emoji pager lays faces out in a grid of columns by rows, so each page holds 6 × 4 = 24
     * cells.
     */
    int columns = 6;
    int rows = 4;
    private List<View> views = new ArrayList<>();
    /**
     * Number of history rows already in listMsg, used as the skip count for the next older page.
     * Sent messages count too because they are stored under the same FromUser/ToUser pair the
     * query filters on, so after 15 loaded rows and 2 sends, the next page skips 17.
     */
    private int offset;
    /**
     * Camera file name chosen in onCLickSendPhoto and read back in onActivityResult, so the
     * capture must go through that click handler first.
     */
    String ImageName;
    String fileName;
    UserBase ubase;
    String ageStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat);
        // The logged-in user's profile. It may be null, so every sender's nickname, head image or
        // user code read from it is guarded.
        ubase= MyApplication.getUserBase();
    }

    /**
     * Reads this user's account from preferences and inflates an optional header card. It
     * registers the receiver for both broadcast actions, then builds the list touch handling, the
     * emoji pager and the first page of history.
     */
    @AfterViews
    void init(){
        myName= PreferencesUtils.getSharePreStr(this,"username");
        friendName = userName;
        inflater=LayoutInflater.from(this);
        Intent intent=getIntent();
        // A BoxContent extra adds a header card above the messages, showing the box's image and
        // text and the sender's head image, address, nickname, sex badge and age.
        if(intent.hasExtra("content")){
            BoxContent boxContent = (BoxContent)intent.getSerializableExtra("content");
            if(boxContent!=null){
                View item = inflater.inflate(R.layout.fragment_talk,null);
                ImageView img = (ImageView)item.findViewById(R.id.box_img);
                TextView text = (TextView)item.findViewById(R.id.show_message_view);
                CircleImageView head_image = (CircleImageView)item.findViewById(R.id.chat_image);
                TextView address_text = (TextView)item.findViewById(R.id.address_text);
                TextView name = (TextView)item.findViewById(R.id.box_user_name);
                LinearLayout sex_layout = (LinearLayout)item.findViewById(R.id.sex_layout);
                ImageView sex_img = (ImageView)item.findViewById(R.id.sex_img);
                TextView age_text = (TextView)item.findViewById(R.id.age_text);
                // Missing image or text parts are hidden with GONE rather than left empty, so the
                // card collapses around what is present.
                if(boxContent.getImages()!=null){
                    ImageManager.imageLoader.displayImage("http://img.chat.example/"+boxContent.getImages(),img, ImageManager.options);
                }else{
                    img.setVisibility(View.GONE);
                }
                if(boxContent.getContents()!=null){
                    text.setText(boxContent.getContents());
                }else{
                    text.setVisibility(View.GONE);
                }
                mListView.addHeaderView(item);
                if(headImage!=null){
                    ImageManager.imageLoader.displayImage("http://img.chat.example/" + headImage, head_image, ImageManager.options);
                }
                if(address!=null){
                    address_text.setText(address);
                }
                if(nickName!=null){
                    name.setText(nickName);
                }
                // AgeCount converts the age extra into the number shown on the sex badge; the same
                // text is used for both sex branches.
                ageStr=String.valueOf(AgeCount.ageSwitch(age));
                if(sex==0){
                    sex_layout.setBackgroundResource(R.drawable.sex_boy);
                    sex_img.setImageBitmap(BitmapUtil.readBitMap(this,R.mipmap.pp_men));
                    age_text.setText(ageStr);
                }else{
                    sex_layout.setBackgroundResource(R.drawable.sex_girl);
                    sex_img.setImageBitmap(BitmapUtil.readBitMap(this,R.mipmap.pp_female));
                    age_text.setText(ageStr);
                }
            }

        }
        // The title falls back to a generic label when no nickname was passed, and otherwise
        // embeds the nickname.
        if(nickName==null){
            tv_title.setText("对话中");
        }else{
            tv_title.setText("与"+nickName+"对话中");
        }
        msgOperReciver=new MsgOperReciver();
        IntentFilter filter=new IntentFilter("com.android.blue.msgoper");
        IntentFilter fi = new IntentFilter("com.android.blue.chat_image_send_ok");
        // One receiver instance serves both actions. onReceive tells them apart by the intent
        // action.
        Util.registerOwnReceiver(this, msgOperReciver, filter);
        Util.registerOwnReceiver(this, msgOperReciver, fi);
        //加载表情
        staticFacesList = ExpressionUtil.initStaticFaces(this);
        initViews();
        initViewPager(); //表情布局
        initData();
    }
    /**
     * Wires the emoji page dots, the pull-down refresh and a list touch handler.
     */
    private void initViews() {
        mViewPager.addOnPageChangeListener(new PageChange());
        mListView.setOnRefreshListenerHead(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // A finger down on the list closes whichever bottom panel is open and the
                // keyboard. Returning false lets the list still scroll and handle clicks.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    if (chat_face_container.getVisibility() == View.VISIBLE) {
                        chat_face_container.setVisibility(View.GONE);
                    }
                    if (chat_add_container.getVisibility() == View.VISIBLE) {
                        chat_add_container.setVisibility(View.GONE);
                    }
                    hideSoftInputView();
                }
                return false;
            }
        });
    }
    /**
     * Loads the newest 15 rows for this pair in descending id order and reverses them, so the list
     * reads oldest to newest. It then scrolls to the end so the latest message is visible.
     */
    public void initData(){
        offset=0;
        listMsg=new Select().from(Msg.class).where("FromUser=?",friendName).and("ToUser=?",myName).orderBy("id DESC").offset(offset).limit(15).execute();
        Collections.reverse(listMsg);
        // offset starts at the number of rows actually returned. Fewer than 15 means the history
        // is shorter than one page.
        offset=listMsg.size();
        mLvAdapter=new ChatAdapter(this, listMsg);
        mListView.setAdapter(mLvAdapter);
        mListView.setSelection(listMsg.size());
    }

    //设置底部表情区域
    private void initViewPager() {
        //显示页数
        int pagesize = ExpressionUtil.getPagerCount(staticFacesList.size(), columns, rows);
        // 获取页数
        for (int i = 0; i < pagesize; i++) {
            views.add(ExpressionUtil.viewPagerItem(this, i, staticFacesList, columns, rows,input));
            // Layout params take pixels here, so each dot is 16 × 16 px regardless of screen
            // density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // The first dot is selected up front because the pager starts on page 0 and onPageSelected
        // only fires on later changes.
        mDotsLayout.getChildAt(0).setSelected(true);
    }
    // 表情下小圆点
    private ImageView dotsItem(int position) {
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }
    @Click(R.id.send_sms)
    void onClickSendMsg() {
        String info = input.getText().toString().trim();
        if (info.equals("")) {
            ToastUtil.showCenterToast(this, "不能发送空消息");
        } else {
            sendMsgText(info);
            if (chat_face_container.getVisibility() == View.VISIBLE) {
                chat_face_container.setVisibility(View.GONE);
            }
            if(chat_add_container.getVisibility() == View.VISIBLE) {
                chat_add_container.setVisibility(View.GONE);
            }
        }
    }

    @Click(2131689868)
    void onCLickMore(){
        hideSoftInputView();
        if (chat_face_container.getVisibility() == View.VISIBLE) {
            chat_face_container.setVisibility(View.GONE);
        }
        if (chat_add_container.getVisibility() == View.GONE) {
            chat_add_container.setVisibility(View.VISIBLE);
        } else {
            chat_add_container.setVisibility(View.GONE);
        }
    }

    //选取图片
    @Click(2131690249)
    void onCLickSendImage(){
        // Starts the crop library's image picker. Its result comes back in onActivityResult under
        // Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    //拍摄照片
    @Click(2131690250)
    void onCLickSendPhoto() {
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImageName = System.currentTimeMillis() + ".jpg";
        intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName)));
        //将拍摄的照片保存到该路径
        startActivityForResult(intent1, 1001);
    }

    //获取地理位置
    @Click(2131690251)
    void onClickPlace() {            //发送位置
        String longitude = PreferencesUtils.getSharePreStr(this, "longitude");
        if (null == longitude || "".hashCode() == longitude.hashCode()) {
            ToastUtil.showCenterToast(this, "很抱歉无法获取您的位置");
        } else {
            String latitude = PreferencesUtils.getSharePreStr(this, "latitude");
            String path="http://api.map.baidu.com/staticimage?center="+longitude+","+latitude+"&width=860&height=540&zoom=16&dpiType=ph&scale=1";
            sendMsgImg(path);
        }
    }
    @Click(R.id.input_sms)
    void clickInputSms(){
        chat_face_container.setVisibility(View.GONE);     //表情布局
        chat_add_container.setVisibility(View.GONE);      //附加项布局
    }
    /**
     * Saves and shows an image message before its upload finishes. The network send waits for the
     * upload-success broadcast, which MsgOperReciver passes to setImageFireData.
     */
    void setImageListData(String path) {        //发送图片,存储信息
        Msg mg =getChatInfoTo(path, "msg_type_img");
        mg.save();
        // The database id exists only after save(), so msgId is copied from it afterwards.
        mg.setMsgId(mg.getId().intValue());
        listMsg.add(mg);
        offset = listMsg.size();
        mLvAdapter.notifyDataSetChanged();
    }
    /**
     * Sends an already uploaded image URL to the partner as an XMPP JSON message without adding a
     * list row, because setImageListData has already shown it.
     */
    void setImageFireData(String content){
        OfMsg oMsg = new OfMsg();
        oMsg.setMsgto(friendName);                         //要发送的人
        oMsg.setMsgfrom(myName);                           //我自己
        oMsg.setMsgtype("msg_type_img");            //消息类型
        oMsg.setMsgcontent(content);                         //消息内容
        oMsg.setMsgtime(sd.format(new Date()));
        if(ubase!=null){
            oMsg.setFromName(ubase.getNickName());
            oMsg.setFromHead(ubase.getHeadImg());
        }
        // gson is not declared here, so it comes from BaseActionBarActivity.
        final  String json = gson.toJson(oMsg);
        // The send blocks on the network, so it runs on a new thread. On XMPPException,
        // Looper.prepare gives that thread a message queue so a toast can be shown from it, and
        // Looper.loop then keeps the thread serving that queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppUtil.sendMessageObj(MyApplication.xmppConnection,json,friendName);//发送自己封装的消息类
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Looper.prepare();
                    ToastUtil.showShortToast(UserChatActivity.this, "发送失败");
                    Looper.loop();
                }
            }
        }).start();
        // The session row records a text type with an image placeholder label, not the image URL.
        updateSession("msg_type_text", "[图片]");
    }
    /**
     * Used for location maps, whose image is already a public URL, so it stores, shows and sends
     * in one step with no upload.
     */
    void sendMsgImg(final String path){
        Log.e("sdasd",path);
        Msg mg =getChatInfoTo(path, "msg_type_img");
        mg.save();
        mg.setMsgId(mg.getId().intValue());
        listMsg.add(mg);
        offset = listMsg.size();
        mLvAdapter.notifyDataSetChanged();
        OfMsg oMsg = new OfMsg();
        oMsg.setMsgto(friendName);                         //要发送的人
        oMsg.setMsgfrom(myName);                           //我自己
        oMsg.setMsgtype("msg_type_img");            //消息类型
        oMsg.setMsgcontent(path);                         //消息内容
        oMsg.setMsgtime(sd.format(new Date()));
        if(ubase!=null){
            oMsg.setFromName(ubase.getNickName());
            oMsg.setFromHead(ubase.getHeadImg());
        }
        final  String json = gson.toJson(oMsg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppUtil.sendMessageObj(MyApplication.xmppConnection,json,friendName);//发送自己封装的消息类
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Looper.prepare();
                    ToastUtil.showShortToast(UserChatActivity.this, "发送失败");
                    Looper.loop();
                }
            }
        }).start();
        updateSession("msg_type_text", "[图片]");
    }
    /**
     * Sends only when the logged-in user has an account; otherwise it shows a toast and opens the
     * login screen. The row is saved and shown first, then the input is cleared and the JSON is
     * sent on a worker thread.
     */
    void sendMsgText(String content){
        if(MyApplication.getUser_2().getAccount() != null) {
            Msg msg = getChatInfoTo(content, "msg_type_text");
            msg.save();
            msg.setMsgId(msg.getId().intValue());
            listMsg.add(msg);
            offset = listMsg.size();
            mLvAdapter.notifyDataSetChanged();
            input.setText("");                            //先清空输入框
            final OfMsg oMsg = new OfMsg();
            oMsg.setMsgto(friendName);                         //要发送的人
            oMsg.setMsgfrom(myName);                           //我自己
            oMsg.setMsgtype("msg_type_text");            //消息类型
            oMsg.setMsgcontent(content);                         //消息内容
            oMsg.setMsgtime(sd.format(new Date()));
            if(ubase!=null){
                // Only text messages carry the sender's user code; the image senders set just
                // nickname and head image.
                oMsg.setFromUserCode(ubase.getUserCode());
                oMsg.setFromName(ubase.getNickName());
                oMsg.setFromHead(ubase.getHeadImg());
            }
            final  String json = gson.toJson(oMsg);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        XmppUtil.sendMessageObj(MyApplication.xmppConnection,json,userName);//发送自己封装的消息类
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        Looper.prepare();
                        ToastUtil.showShortToast(UserChatActivity.this, "发送失败");
                        Looper.loop();
                    }
                }
            }).start();
            updateSession("msg_type_text", content);       //更新Session
        }else{
            ToastUtil.showCenterToast(this,"请您先登录再进行该操作");
            LoginActivity_.intent(this).start();
        }
    }
    /**
     * Upserts the summary row for this conversation and broadcasts "com.android.blue.addfriend" so
     * other screens can refresh. The content is prefixed with the sender's nickname when known, so
     * sending "hi" as "nick" stores "nick:hi".
     */
    void updateSession(String type,String content){
        //更新Session
        Session session=new Session();
        session.setFrom(friendName);
        session.setTo(myName);
        session.setNotReadCount("");
        session.setContent((ubase!=null ? ubase.getNickName()+":" : "")+content);
        session.setTime(sd.format(new Date()));
        session.setFromName("成功发送了消息");
        session.setBak3(fromName);                  //对方昵称
        session.setFromHead(headImage);             //对方头像
        session.setType(type);
        // An existing row for this pair is updated in place, keeping its own from, to, Bak3 and
        // head fields and getting an unread count of "1". A new row is saved with an empty unread
        // count instead.
        Session session1= new Select().from(Session.class).where("SsFrom = ?", friendName).and("SsTo = ?", myName).executeSingle();
        if(session1!=null){
            session1.setType(session.getType());
            session1.setTime(session.getTime());
            session1.setNotReadCount("1");
            session1.setContent(session.getContent());
            session1.setFromName("成功发送了消息");
            session1.save();
        }else{
            session.save();
        }
        Intent intent=new Intent("com.android.blue.addfriend");
        sendBroadcast(intent);
    }

    @Override
    public void onRefresh() {
        List<Msg> listTmp = new Select().from(Msg.class).where("FromUser=?", friendName).and("ToUser=?",myName).orderBy("id DESC").offset(offset).limit(15).execute();
        Collections.reverse(listTmp);
        // An empty page means the start of the history: the list jumps to the top and the header
        // spinner is closed.
        if(listTmp.size()<=0){
            mListView.setSelection(0);
            mListView.onRefreshCompleteHeader();
        }else{
            listMsg.addAll(0, listTmp);
            offset= listMsg.size();
            mListView.onRefreshCompleteHeader();
            mLvAdapter.notifyDataSetChanged();
            // Selecting listTmp.size() keeps the row that was on top before the load in view. With
            // 15 new rows, the old first message now sits at index 15.
            mListView.setSelection(listTmp.size());
        }
    }

    /**
     * Builds an unsaved Msg with FromUser set to the partner and ToUser to this user. That matches
     * the history queries, so sent messages show up when pages are reloaded. isComing is always 1
     * and the date has no year.
     */
    private Msg getChatInfoTo(String message,String msgtype) {
        String time = sd.format(new Date());
        Msg msg=new Msg();
        msg.setFromUser(friendName);
        msg.setToUser(myName);
        msg.setType(msgtype);
        msg.setIsComing(1);
        msg.setContent(message);
        msg.setDate(time);
        return msg;
    }

    //裁剪
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri uri = result.getData();
            handleCrop(resultCode, uri);
        }else if(requestCode == Crop.REQUEST_CROP){
            Uri uri = result.getData();
            handleCrop(resultCode, uri);
        }else if(requestCode == 1001 && resultCode == RESULT_OK){
            File temp = new File(Environment.getExternalStorageDirectory() + File.separator, ImageName);
            Uri uri = Uri.fromFile(temp);
            handleCrop(resultCode, uri);
        }
    }
    /**
     * On RESULT_OK, PictureUtil gives a path for the image, which is read fully into memory and
     * uploaded. Any exception on the way is only printed, so a failed read sends nothing and shows
     * nothing. A result code of 404 shows a failure toast.
     */
    private void handleCrop(int resultCode,Uri result) {
        ContentResolver contentResolver = getContentResolver();
        if (resultCode == RESULT_OK) {
            String path=PictureUtil.getSmallImagePath(contentResolver,result);
            File file=new File(path);
            Uri uri2=Uri.fromFile(file);
            try {
                InputStream inputStream = contentResolver.openInputStream(uri2) ;
                byte[] datas = StreamUtil.readStream(inputStream);
                doUploadFile(datas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(this, "图片发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The object key is a fixed folder plus a random UUID, so uploads never collide. The message
     * row is shown first with its final URL, and the upload then runs in the background with an
     * MD5 check.
     */
    public void doUploadFile(byte[] datas) throws Exception {
        fileName= "box_msg/chat_" + UUID.randomUUID()+".jpg";
        setImageListData("http://img.chat.example/"+fileName);
        OSSData ossData = new OSSData(AppContext.getOssBucket(), fileName);
        ossData.setData(datas, "raw");
        ossData.enableUploadCheckMd5sum();
        ossData.uploadInBackground(new SaveCallback() {
            // Success broadcasts the URL under fileName, which the receiver takes as the cue to
            // send the XMPP message.
            @Override
            public void onSuccess(String s) {
                Intent intent=new Intent("com.android.blue.chat_image_send_ok");
                intent.putExtra("sendState","ok");
                intent.putExtra("fileName","http://img.chat.example/"+s);
                sendBroadcast(intent);
            }
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }
            // Failure broadcasts sendState "fail" and the URL under failedFile. The receiver
            // removes the row whose content equals that URL, so the string the callback passes
            // must rebuild exactly the URL used in setImageListData.
            @Override
            public void onFailure(String s, OSSException e) {
                Intent intent=new Intent("com.android.blue.chat_image_send_ok");
                intent.putExtra("sendState","fail");
                intent.putExtra("failedFile","http://img.chat.example/"+s);
                sendBroadcast(intent);
            }
        });
        // Closes the open panels and the keyboard once the upload has started, as after a text
        // send.
        if (chat_face_container.getVisibility() == View.VISIBLE) {
            chat_face_container.setVisibility(View.GONE);
        }
        if (chat_add_container.getVisibility() == View.VISIBLE) {
            chat_add_container.setVisibility(View.GONE);
        }
        hideSoftInputView();
    }

    /**
     * AndroidAnnotations runs this on the main thread. The percent is 100·byteCount/totalSize
     * rounded, so 512 of 2048 bytes gives 25. A totalSize of 0 makes the float result infinite or
     * NaN, which Math.round turns into Integer.MAX_VALUE or 0.
     */
    @UiThread
    void changeSendProgress(int position, int byteCount, int totalSize) {
        NumberProgressBar progressBar=mLvAdapter.getProgress(position);
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(Math.round(100.0f*byteCount/totalSize));
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(msgOperReciver!=null){
            unregisterReceiver(msgOperReciver);
        }
    }
    @Override
    protected void onResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
            }
        }, 100);
        super.onResume();
    }

    /**
     * Keeps the page dots in step with the emoji pager.
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Clears every dot and then selects the one at the new page index, which assumes one dot
         * was added per page in initViewPager.
         */
        public void onPageSelected(int arg0) {
            // 设置底部表情前的小圆点
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);

        }

    }
    /**
     * Handles two broadcast actions. "msgoper" with type 1 opens the long-press menu for a row and
     * type 2 adds an incoming message. "chat_image_send_ok" finishes or rolls back an image send.
     */
    private class MsgOperReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.android.blue.msgoper")){
                int type=intent.getIntExtra("type",0);
                switch (type){
                    case 1://删除
                        // position defaults to 0 when the extra is missing and indexes listMsg
                        // directly.
                        final int position=intent.getIntExtra("position",0);
                        if(listMsg.size()>0){
                            final Msg msg=listMsg.get(position);
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserChatActivity.this);
                            String[] items = null;
                            // Copying is offered only for text messages, so which == 2 can only
                            // arrive for a text row.
                            if(msg.getType().equals("msg_type_text")){
                                 items=new String[]{"删除记录", "删除全部记录","复制文字"};
                            }else{
                                 items=new String[]{"删除记录", "删除全部记录"};
                            }
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case 0://清除一条数据
                                             // Removes the row from the list and the database and
                                             // pulls offset back by one, so paging does not skip
                                             // an unseen row.
                                             listMsg.remove(position);
                                             msg.delete();
                                             offset=listMsg.size();
                                             mLvAdapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            // Clears the whole list and deletes every stored row
                                            // for this pair, which leaves offset at 0.
                                            listMsg.removeAll(listMsg);
                                            new Delete().from(Msg.class).where("FromUser=?",friendName).and("ToUser=?",myName).execute();
                                            offset=listMsg.size();
                                            mLvAdapter.notifyDataSetChanged();
                                            break;
                                        case 2:
                                            //获取剪贴板管理器：
                                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(msg.getContent());
                                            Toast.makeText(getApplicationContext(),"已复制到剪切板",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                } });
                                  builder.show();
                        }
                        break;
                    case 2:
                        Msg msg=(Msg)intent.getSerializableExtra("msg");
                        // Incoming messages are shown only when their sender is this chat's
                        // partner. Messages from anyone else are ignored here.
                        if(msg!=null&&userName.equals(msg.getFromUser())){//增加更新聊天界面功能
                           mLvAdapter.addMsg(msg);
                        }
                        break;
                }
            }else if(intent.getAction().equals("com.android.blue.chat_image_send_ok")){
                // A success broadcast carries fileName and a failure carries failedFile, so a null
                // fileName together with "fail" means the upload failed.
                String send_png=intent.getStringExtra("fileName");
                if(send_png!=null){
                    setImageFireData(send_png);
                }else if("fail".equals(intent.getStringExtra("sendState"))){
                    //上传失败: 这张图没发出去, 从列表和记录里去掉
                    for(Msg m:listMsg){
                        if(intent.getStringExtra("failedFile").equals(m.getContent())){
                            listMsg.remove(m);
                            m.delete();
                            offset = listMsg.size();
                            break;
                        }
                    }
                    ToastUtil.showShortToast(UserChatActivity.this, "发送失败");
                }
                mLvAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the keyboard only when the window's soft input mode is not set to hidden and some view
     * has focus, since the window token comes from that view.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSoftInputView();
            if (chat_face_container.getVisibility() == View.VISIBLE) {
                chat_face_container.setVisibility(View.GONE);
            } else if (chat_add_container.getVisibility() == View.VISIBLE) {
                chat_add_container.setVisibility(View.GONE);
            } else {
                finish();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
