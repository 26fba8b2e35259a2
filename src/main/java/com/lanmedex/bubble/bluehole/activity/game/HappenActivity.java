/*
 * Runs a "nearby" chat channel screen. It loads stored Msg rows from the local ActiveAndroid table
 * 15 at a time and shows them oldest first, then appends live entries that arrive as broadcasts
 * from MainMinaService. Sending builds a HimiObject carrying the sender's profile, the saved
 * location and an optional @-target, and passes it to the bound service's binder. The text after
 * an "@Name:" prefix is the message body, and atUserLength plus a text watcher keep that prefix
 * and the chosen target in step. An emoji pager, keyboard helpers and gift and question dialogs
 * sit around the list, and older pages are loaded on pull-down by using offset.
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.question.QuestionActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.adapter.FaceVPAdapter;
import com.lanmedex.bubble.bluehole.adapter.HappenAdapter;
import com.lanmedex.bubble.bluehole.entity.GiftMsg;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.QuestionMsg;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.NoticOnOffUtil;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.lanmedex.bubble.bluehole.view.DropdownListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HappenActivity extends AppCompatActivity implements DropdownListView.OnRefreshListenerHeader {
    /**
     * Set only once the asynchronous bind in initService completes. onClickSendMsg calls sendMsg
     * on it and does not check whether it has been set.
     */
    MainMinaService.SampleBinder sampleBinder;
    ServiceConnection serviceConnection;

    //接收mina返回的消息
    private BroadcastReceiver receiver;

    private int unRedNum = 0;
    /**
     * Stored in Msg.FromUser for channel entries and sent as the target code when nobody is
     * @-mentioned. The channel queries and clear-history delete filter on it.
     */
    public static final String fromUser = "nearby";

    /**
     * Loaded messages in display order, oldest first. onRefresh inserts older pages at the front
     * and clear_msg empties it.
     */
    private List<Msg> listMsg = new ArrayList<Msg>();

    @ViewById(R.id.message_chat_listview)
    public DropdownListView mListView;
    HappenAdapter messageAdapter;

    // 表情数据
    int columns = 6;
    int rows = 4;
    private List<String> staticFacesList;
    private List<View> views = new ArrayList<View>();
    // 表情容器
    @ViewById
    public LinearLayout chat_face_container;

    @ViewById
    EditText input_sms;
    private int atUserLength;

    @ViewById(R.id.face_viewpager)
    public ViewPager mViewPager;
    @ViewById(R.id.face_dots_container)
    public LinearLayout mDotsLayout;
    /**
     * Count of rows already loaded. It serves as the query offset, so each pull-down fetches the
     * next 15 older rows.
     */
    private int offset;

    /**
     * Chooses the query in initData and onRefresh. 0 matches channel rows by FromUser, and any
     * other value matches rows whose ToUser is myUserCode.
     */
    private int showType = 0;//0 附近 1私聊
    /**
     * Target of the pending @-mention. Null means the message goes to the whole channel, and the
     * name below is only meaningful while this is set.
     */
    private String currentToUserCode;
    private String currentToUserName;
    String myUserCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happen);
        initToolbar();
        // Binding completes asynchronously, so sampleBinder can still be null after onCreate
        // returns.
        initService();
        initViewPager();
        initData();
        // Registered last because onReceive calls messageAdapter.addItem, which initData has just
        // created.
        initReceiver();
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
        mToolBarTextView.setText("附近");
    }

    @Click(R.id.button_toolbar_back)
    void onClickBack() {
        finish();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The connection is kept in a field
     * because onDestroy needs it for unbindService.
     */
    void initService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sampleBinder = (MainMinaService.SampleBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(HappenActivity.this, MainMinaService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void sendMsgToUser(String toUserCode, String NickName) {
        currentToUserCode = toUserCode;
        currentToUserName = NickName;

        // Zeroed before setText because setText fires onInputAtUserDel with the new target already
        // set. A stale, longer prefix length from a previous target would make the shorter new
        // text look deleted and wipe it.
        atUserLength = 0;
        input_sms.setText("@" + NickName + ":");
        atUserLength = input_sms.getText().length();

        // Puts the cursor after the colon so typing continues the message body.
        input_sms.setSelection(atUserLength);
        input_sms.requestFocus();
        showSoftInputView(input_sms);
    }

    /**
     * Loads the newest 15 rows by descending id, then reverses them for display. For example, with
     * ids 1..40 stored, it fetches 40..26, shows 26..40 and sets offset to 15.
     */
    void initData() {
        myUserCode = MyApplication.userCode;
        mListView.setOnRefreshListenerHead(this);
        // Closes the keyboard on touch. Returning false leaves the event to the list, so scrolling
        // and pull-down still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputView();
                }

                return false;
            }
        });
        offset = 0;
        if (showType == 0) {
            listMsg = new Select().from(Msg.class)
                    .where("FromUser=?", fromUser)
                    .orderBy("id DESC")
                    .offset(offset).limit(15).execute();
        } else {
            //私聊信息
            listMsg = new Select().from(Msg.class)
                    .where("ToUser=?", myUserCode)
                    .orderBy("id DESC")
                    .offset(offset).limit(15).execute();
        }
        Collections.reverse(listMsg);
        offset = listMsg.size();
        messageAdapter = new HappenAdapter(HappenActivity.this, listMsg, this);
        mListView.setAdapter(messageAdapter);
        // Jumps to the last position so the newest message is visible.
        mListView.setSelection(listMsg.size());
    }

    @Click(R.id.chat_send_btn)
    void onClickSendMsg() {
        // Sending needs a logged-in account. Otherwise the else branch shows a toast and opens the
        // login screen.
        if (MyApplication.getUser_2().getAccount() != null) {
            String text = input_sms.getText().toString();
            // Does nothing when the box is empty or holds only the @ prefix.
            if (text.length() == 0 || "".equals(text) || text.length() == atUserLength) {
                return;
            }
            // 调用mina服务发送消息
            HimiObject object = new HimiObject(MyApplication.userCode, MyApplication.getUserBase().getNickName());
            object.setMsgType(HimiObject.MsgType.SendMsg);
            // Drops the prefix. For example, "@Ann:hi" with atUserLength 5 gives "hi".
            String _msg = text.substring(atUserLength, text.length());
            object.setMsg(_msg);
            UserInfo info = new UserInfo();
            info.setUserCode(MyApplication.userCode);
            info.setNickName(MyApplication.getUserBase().getNickName());
            info.setHeadImg(MyApplication.getUserBase().getHeadImg());
            info.setSex(MyApplication.getUserBase().getSex());
            // Coordinates are attached only when a latitude was saved, and the longitude is read
            // under the same check.
            if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(HappenActivity.this,
                    "latitude"))) {
                info.setLatitude(Double.valueOf(PreferencesUtils.getSharePreStr(
                        HappenActivity.this, "latitude")));
                info.setLongitude(Double.valueOf(PreferencesUtils.getSharePreStr(
                        HappenActivity.this, "longitude")));
            }
            // With no @-target, the message is addressed to the channel marker.
            if (currentToUserCode != null) {
                info.setToUserCode(currentToUserCode);
                info.setToUserName(currentToUserName);
            } else {
                info.setToUserCode(fromUser);
            }
            object.setUserInfo(info);
            // Nothing is added to listMsg here. New rows reach the list only through the SendMsg
            // branch of the broadcast receiver.
            sampleBinder.sendMsg(object);
            messageAdapter.notifyDataSetChanged();
            // Restores the same prefix after a send so the next message goes to the same user.
            // atUserLength is unchanged, so the cursor lands after the colon.
            if(currentToUserCode!=null){
                input_sms.setText("@" + currentToUserName + ":");
                input_sms.setSelection(atUserLength);
            }else{
                input_sms.setText("");
            }
            hideSoftInputView();
            if (chat_face_container.getVisibility() == View.VISIBLE) {
                chat_face_container.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showCenterToast(HappenActivity.this, "请登录后再到附近频道发言");
            LoginActivity_.intent(HappenActivity.this).start();
        }
    }

    /**
     * Toggles the emoji panel and closes the keyboard first so the two do not overlap.
     */
    @Click(R.id.chat_face_btn)
    void onClickFace() {
        hideSoftInputView();
        if (chat_face_container.getVisibility() == View.GONE) {
            chat_face_container.setVisibility(View.VISIBLE);
        } else {
            chat_face_container.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the text box hides the emoji panel, leaving room for the keyboard.
     */
    @Click(R.id.input_sms)
    void onClickInput() {
        chat_face_container.setVisibility(View.GONE);
    }

    @AfterTextChange(R.id.input_sms)
    public void onInputAtUserDel() {
        if (currentToUserCode != null) {
            if (input_sms.getText().length() < atUserLength) {
                currentToUserCode = null;
                currentToUserName = null;
                atUserLength = 0;
                input_sms.setText("");
            }
        }
    }

    /**
     * 打开软键盘
     *
     * @param mEditText
     */
    public void showSoftInputView(View mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);

    }

    // 接收mina返回的消息通知
    private void initReceiver() {
        // Handles two actions. mina_msg_oper carries a msgType and a HimiObject, and mina_msg_near
        // carries a ready Msg under "obj" with a type of gift or question.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.android.blue.mina_msg_oper")) {
                    String msgType = intent.getStringExtra("msgType");
                    HimiObject minaObject = (HimiObject) intent
                            .getSerializableExtra("minaObject");
                    if ("ClientLogin".equals(msgType)) {
                        // Login notices are added only while getDltz returns 0, the same value
                        // HappenSetActivity treats as its login switch being on.
                        if (NoticOnOffUtil.getDltz(HappenActivity.this) == 0) {
                            // Carries only the user's name in bak3 and code in bak4, with no
                            // content or date.
                            Msg msg = new Msg();
                            msg.setBak3(minaObject.getName());
                            msg.setBak4(minaObject.getId());
                            msg.setType("ClientLogin");
                            msg.setFromUser(fromUser);
                            messageAdapter.addItem(msg);
                            mListView.setSelection(mListView.getBottom());
                        }
                    } else if ("SendMsg".equals(msgType)) {
                        // Maps the sender's profile into the bak fields: bak1 head image, bak2 sex
                        // as text, bak3 nickname, bak4 user code and bak5 target name.
                        // showGiftDialog and showQuestionDialog read the same fields.
                        UserInfo info = minaObject.getUserInfo();
                        Msg msg = new Msg();
                        msg.setBak1(info.getHeadImg());
                        msg.setBak2(info.getSex() + "");
                        msg.setBak3(info.getNickName());
                        msg.setBak4(info.getUserCode());
                        msg.setFromUser(fromUser);
                        msg.setToUser(info.getToUserCode());
                        msg.setBak5(info.getToUserName());
                        msg.setContent(minaObject.getMsg());
                        msg.setType("SendMsg");
                        msg.setGiftId(null);
                        // Stamps the local time of receipt in HH:mm, not a time carried by the
                        // message.
                        msg.setDate(DateProcess.getFormatDate("HH:mm"));
                        messageAdapter.addItem(msg);
                        mListView.setSelection(mListView.getBottom());
                    }
                } else if (intent.getAction().equals("com.android.blue.mina_msg_near")) {
                    String type = intent.getStringExtra("type");
                    Msg msg = (Msg) intent.getSerializableExtra("obj");
                    // Gift and question entries are appended the same way, and any other type is
                    // ignored.
                    if ("gift".equals(type)) {
                        messageAdapter.addItem(msg);
                        mListView.setSelection(mListView.getBottom());
                    } else if ("question".equals(type)) {
                        messageAdapter.addItem(msg);
                        mListView.setSelection(mListView.getBottom());
                    }
                }
            }
        };

        // 接收服务返回的命令
        IntentFilter mFilter = new IntentFilter();
        // The filter covers exactly the two actions handled in onReceive. onDestroy unregisters
        // the receiver.
        mFilter.addAction("com.android.blue.mina_msg_oper");
        mFilter.addAction("com.android.blue.mina_msg_near");
        Util.registerOwnReceiver(this, receiver, mFilter);

    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        // Skips hiding when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when
        // nothing has focus, since the window token comes from the focused view.
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds one pager page and one indicator dot per emoji page, with the same index for both.
     * Each page writes into input_sms.
     */
    private void initViewPager() {
        staticFacesList = ExpressionUtil.initStaticFaces(HappenActivity.this);
        int pagesize = ExpressionUtil.getPagerCount(staticFacesList.size(), columns, rows);
        // 获取页数
        for (int i = 0; i < pagesize; i++) {
            views.add(ExpressionUtil.viewPagerItem(HappenActivity.this, i, staticFacesList, columns, rows, input_sms));
            // The dot size is in pixels because ViewGroup.LayoutParams takes raw pixel values.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }


        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // Marks the first dot to match the pager's starting page.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 表情页切换时，底部小圆点
     *
     * @param position
     * @return
     */
    private ImageView dotsItem(int position) {
        // Uses the page index as the dot's view id.
        View layout = LayoutInflater.from(HappenActivity.this).inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * Uses bak3 and bak1 as the sender's name and image and bak5 and bak6 as the receiver's.
     * Tapping an avatar opens that user's profile by bak4 or toUser, or opens login when no
     * account is present.
     */
    public void showGiftDialog(final Msg msg) {
        final AlertDialog dialog = new AlertDialog.Builder(HappenActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the window after show(), replacing the default dialog
        // content.
        window.setContentView(R.layout.layout_near_gift_dialog);
        CircleImageView songHeadImg = (CircleImageView) window.findViewById(R.id.song_headImg);
        CircleImageView shouHeadImg = (CircleImageView) window.findViewById(R.id.shou_headImg);
        TextView songNickName = (TextView) window.findViewById(R.id.song_nickName);
        TextView shouNickName = (TextView) window.findViewById(R.id.shou_nickName);
        songNickName.setText(msg.getBak3());
        shouNickName.setText(msg.getBak5());
        ImageManager.imageLoader.displayImage("http://img.example/" + msg.getBak1(), songHeadImg, ImageManager.options);
        ImageManager.imageLoader.displayImage("http://img.example/" + msg.getBak6(), shouHeadImg, ImageManager.options);
        songHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (MyApplication.getUser_2().getAccount() != null) {
                    Intent intent2 = new Intent(HappenActivity.this, OtherPropleActivity_.class);
                    intent2.putExtra("userCode", msg.getBak4());
                    startActivity(intent2);
                } else {
                    LoginActivity_.intent(HappenActivity.this).start();
                }
            }
        });

        shouHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (MyApplication.getUser_2().getAccount() != null) {
                    Intent intent2 = new Intent(HappenActivity.this, OtherPropleActivity_.class);
                    intent2.putExtra("userCode", msg.getToUser());
                    startActivity(intent2);
                } else {
                    LoginActivity_.intent(HappenActivity.this).start();
                }
            }
        });

    }

    /**
     * Shows the poster from msg and the test name, result and comment from que. Tapping the avatar
     * opens the poster's profile, or login when signed out.
     */
    public void showQuestionDialog(final Msg msg, final QuestionMsg que) {
        final AlertDialog dialog = new AlertDialog.Builder(HappenActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_question_msg);
        CircleImageView questionHeadImg = (CircleImageView) window.findViewById(R.id.question_headImg);
        TextView questionNickName = (TextView) window.findViewById(R.id.question_nickName);
        TextView question = (TextView) window.findViewById(R.id.question);
        TextView questionResult = (TextView) window.findViewById(R.id.question_result);
        TextView comment = (TextView) window.findViewById(R.id.question_comment);
        TextView letGo = (TextView) window.findViewById(R.id.letGo);
        ImageManager.imageLoader.displayImage("http://img.example/" + msg.getBak1(), questionHeadImg, ImageManager.options);
        questionNickName.setText(msg.getBak3());
        question.setText(que.getTestName());
        questionResult.setText(que.getResultName());
        // An empty test comment is shown as "无".
        if (que.getTestComment().equals("") || que.getTestComment().length() == 0) {
            comment.setText("无");
        } else {
            comment.setText(que.getTestComment());
        }
        questionHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (MyApplication.getUser_2().getAccount() != null) {
                    Intent intent2 = new Intent(HappenActivity.this, OtherPropleActivity_.class);
                    intent2.putExtra("userCode", msg.getBak4());
                    startActivity(intent2);
                } else {
                    LoginActivity_.intent(HappenActivity.this).start();
                }
            }
        });
        // The underlined link that opens QuestionActivity with the same testId appears only when
        // the poster is someone other than the current user.
        if (!msg.getBak4().equals(MyApplication.userCode)) {
            letGo.setVisibility(View.VISIBLE);
            letGo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            letGo.getPaint().setAntiAlias(true);
            letGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = QuestionActivity_.intent(HappenActivity.this).get();
                    intent.putExtra("testId", que.getTestId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding and the receiver created in onCreate.
        unbindService(serviceConnection);
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_happen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                HappenSetActivity_.intent(this).start();
                break;
            // Empties the visible list, deletes the channel's Msg rows and deletes every GiftMsg
            // and QuestionMsg row.
            case R.id.clear_msg:
                listMsg.clear();
                messageAdapter.notifyDataSetChanged();

                new Delete().from(Msg.class).where("FromUser=?", fromUser).execute();
                new Delete().from(GiftMsg.class).execute();
                new Delete().from(QuestionMsg.class).execute();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-down handler. It fetches the next 15 older rows from offset and reverses them to oldest
     * first.
     */
    @Override
    public void onRefresh() {
        List<Msg> list;
        if (showType == 0) {
            list = new Select().from(Msg.class)
                    .where("FromUser=?", fromUser)
                    .orderBy("id DESC")
                    .offset(offset).limit(15).execute();
        } else {
            //私聊信息
            list = new Select().from(Msg.class)
                    .where("ToUser=?", myUserCode)
                    .orderBy("id DESC")
                    .offset(offset).limit(15).execute();
        }
        Collections.reverse(list);
        // With no older rows, it jumps to the top and ends the refresh animation.
        if (list.size() <= 0) {
            mListView.setSelection(0);
            mListView.onRefreshCompleteHeader();
        } else {
            // Prepends the page and advances offset. For example, with 15 loaded and 10 older rows
            // found, listMsg becomes 25, offset becomes 25, and selecting position 10 keeps the
            // previously top message in view.
            listMsg.addAll(0, list);
            offset = listMsg.size();
            mListView.onRefreshCompleteHeader();

            messageAdapter.notifyDataSetChanged();

            mListView.setSelection(list.size());
        }
    }
}
