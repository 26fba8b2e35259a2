/*
 * Shows the nearby chat channel. Stored Msg rows are read from the local ActiveAndroid database in
 * pages of 15, newest first, then reversed so the oldest sits at the top, and offset counts the
 * rows loaded so a pull-down refresh can fetch the next older page. showType switches between the
 * public channel (FromUser "nearby") and messages addressed to the current user. noticeDataChange
 * takes incoming messages and gifts from the host and updates the unread badge, the list and the
 * gift banner animations. Outgoing text is packed into a HimiObject and passed to the host
 * activity through OnFragmentTalkListener, with an optional "@name:" mention prefix set by
 * sendMsgToUser.
 */
package com.lanmedex.bubble.bluehole.fragment.near;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.nearby.NearMainActivity;
import com.lanmedex.bubble.bluehole.adapter.FaceVPAdapter;
import com.lanmedex.bubble.bluehole.adapter.NearbyMessageAdapter;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.mina.GiftInfo;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.mina.UserInfo;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.view.DropdownListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.lanmedex.bubble.bluehole.fragment.near.NearMainTalkFragment.OnFragmentTalkListener} interface
 * to handle interaction events.
 * Use the {@link NearMainTalkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@EFragment
public class NearMainTalkFragment extends Fragment implements DropdownListView.OnRefreshListenerHeader{

    /**
     * Static, so it is shared by every instance. newInstance and onAttach set it, and onDetach
     * clears it. It is the Context used for faces, gift text, preferences and the input method
     * manager.
     */
    private static NearMainActivity mainActivity;

    /**
     * Host callback for the back and send events. It is assigned in onAttach and set to null in
     * onDetach.
     */
    OnFragmentTalkListener mListener;

    /**
     * Face panel and add panel. Opening the face panel closes the add panel, and sending a message
     * closes both.
     */
    @ViewById
    public LinearLayout chat_face_container, chat_add_container;
    @ViewById
    EditText input_sms;
    /**
     * Page indicator row, with one dot added per face page in initViewPager.
     */
    @ViewById(R.id.face_dots_container)
    public LinearLayout mDotsLayout;
    @ViewById(R.id.message_chat_listview)
    public DropdownListView mListView;
    @ViewById(R.id.face_viewpager)
    public ViewPager mViewPager;
    /**
     * Unread badge for messages addressed to the current user.
     */
    @ViewById
    TextView TextView_private_unread;
    /**
     * The backgrounds of these three views must be AnimationDrawables, because initData casts
     * them. All three are always started and stopped together.
     */
    @ViewById
    ImageView animationIV;
    @ViewById
    ImageView animationIVLeft;
    @ViewById
    ImageView animationIVRight;

    @ViewById
    CircleImageView near_image_head;
    @ViewById
    TextView near_user_name;
    @ViewById
    LinearLayout near_notice_layout;
    @ViewById
    TextView near_user_content;
    @ViewById
    TextView textview_ta;

    private AnimationDrawable aniDraw;
    private AnimationDrawable aniDrawLeft;
    private AnimationDrawable aniDrawRight;
    /**
     * 当前用户编号
     */
    String myUserCode;
    /**
     * 当前指向用户
     */
    private String currentToUserCode;
    /**
     * 当前指向用户的名称
     */
    private String currentToUserName;
    /**
     * Public channel key. It filters the FromUser column in queries and is the ToUserCode of a
     * send that has no mention target.
     */
    public static final String fromUser = "nearby";
    /**
     * Loaded messages in display order, oldest first. The adapter is given this list in its
     * constructor and again in setList.
     */
    private List<Msg> listMsg = new ArrayList<>();
    /**
     * Count of messages addressed to the current user since the private view was last opened.
     */
    private int unRedNum = 0;
    /**
     * 0 shows the public channel and 1 shows messages addressed to the current user.
     * onClickMessage toggles it.
     */
    private int showType = 0;
    /**
     * Number of rows already loaded, used as the query offset for the next older page.
     */
    private int offset;
    NearbyMessageAdapter messageAdapter;
    private List<String> staticFacesList;
    private LayoutInflater inflater;
    /**
     * Each face page is a grid of 6 columns by 4 rows.
     */
    int columns = 6;
    int rows = 4;
    private List<View> views = new ArrayList<View>();
    /**
     * @的人，所占的字符数
     */
    private int atUserLength;

    public NearMainTalkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NearMainTalkFragment.
     */
    public static NearMainTalkFragment newInstance(NearMainActivity activity) {
        // NearMainTalkFragment_ is the AndroidAnnotations generated subclass that binds the
        // @ViewById fields and the @Click handlers. A plain new NearMainTalkFragment() would leave
        // those views null.
        NearMainTalkFragment messageChatFragment = new NearMainTalkFragment_();
        mainActivity = activity;
        return messageChatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_near_main, container, false);
    }

    /**
     * Runs once the injected views are bound. initData must run first because it sets up the list
     * that the rest of the screen uses.
     */
    @AfterViews
    void init() {
        initData();
        initViewPager();
    }

    private void initViewPager() {
        staticFacesList = ExpressionUtil.initStaticFaces(mainActivity);
        // Each page of the face grid gets one ViewPager page and one indicator dot.
        int pagesize = ExpressionUtil.getPagerCount(staticFacesList.size(), columns, rows);
        // 获取页数
        for (int i = 0; i < pagesize; i++) {
            views.add(ExpressionUtil.viewPagerItem(mainActivity, i, staticFacesList,
                    columns, rows, input_sms));
            // The dot size is given in raw pixels, 16 by 16.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // 设置默认表情为选中状态
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    void initData() {
        myUserCode = MyApplication.userCode;
        mListView.setOnRefreshListenerHead(this);
        // Returning false lets the list still handle the touch and scroll. Only ACTION_DOWN closes
        // the keyboard.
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
            // Takes the newest 15 rows. Example: ids 100 down to 86 are fetched, then reversed to
            // 86 through 100 so the newest message shows last.
            listMsg = new Select().from(Msg.class).where("FromUser=?", fromUser)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
        } else {
            listMsg = new Select().from(Msg.class).where("ToUser=?", myUserCode)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
        }
        Collections.reverse(listMsg);
        // After a full page this is 15, so the next refresh skips those rows.
        offset = listMsg.size();
        messageAdapter = new NearbyMessageAdapter(mainActivity, this, listMsg);
        mListView.setAdapter(messageAdapter);
        // Scrolls to the end so the newest message is visible.
        mListView.setSelection(listMsg.size());
        aniDraw = (AnimationDrawable) animationIV.getBackground();
        aniDrawLeft = (AnimationDrawable) animationIVLeft.getBackground();
        aniDrawRight = (AnimationDrawable) animationIVRight.getBackground();
    }

    private void initReceiver() {
    }

    /**
     * Only the types "SendMsg" and "SendGift" are handled, and any other msgType does nothing. The
     * msg argument is what gets appended to the list.
     */
    public void noticeDataChange(String msgType, HimiObject minaObject, Msg msg) {

        if ("SendMsg".equals(msgType)) {
            UserInfo info = minaObject.getUserInfo();
            // Only messages addressed to the current user raise the unread badge; the private view
            // only receives messages addressed to the current user.
            boolean forMe = myUserCode.equals(info.getToUserCode());
            if (forMe) {
                unRedNum++;
            }
            // The badge appears only once the count is positive. A message not addressed to the
            // current user leaves the badge as it was.
            if (unRedNum > 0) {
                TextView_private_unread.setText(unRedNum + "");
                TextView_private_unread.setVisibility(View.VISIBLE);
            }
            // The public view appends every message, while the private view appends only those for
            // the current user. offset grows by one for each appended row, so paging stays aligned
            // with what is shown.
            if (showType == 0 || forMe) {
                messageAdapter.addItem(msg);
                offset++;
            }
        } else if ("SendGift".equals(msgType)) {
            final UserInfo info = minaObject.getUserInfo();
            final GiftInfo giftInfo = minaObject.getGiftInfo();
            near_user_name.setText(info.getNickName());
            // The banner text is set only when the gift image finishes loading. A failed or
            // cancelled load leaves the previous text, while the sender name above has already
            // changed.
            final String content = "送给了" + info.getToUserName() + "[8.png]" + giftInfo.getGiftName();
            // The gift image is loaded and the banner text rebuilt only when the object carries a
            // msg.
            if (minaObject.getMsg() != null) {
                ImageManager.imageLoader.loadImage("http://images.example/" + giftInfo.getGiftImg(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                SpannableStringBuilder sb = ExpressionUtil.praseGift(mainActivity, bitmap, content, 3, info.getToUserName().length());
                                near_user_content.setText(sb);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
            // The notice bar fades in over 2000 ms on every gift.
            YoYo.with(Techniques.FadeIn)
                    .duration(2000)
                    .playOn(near_notice_layout);
            if (info.getHeadImg() != null) {
                ImageManager.imageLoader.displayImage("http://images.example/" + info.getHeadImg() + "@!p-l-h-e-280-n", near_image_head, ImageManager.options);
            }
            // AnimationDrawable.start does nothing while the animation is running, so it is
            // stopped first to restart the frames from the beginning. Only aniDraw is checked
            // because the three always run together.
            if (aniDraw.isRunning()) {
                aniDraw.stop();
                aniDrawLeft.stop();
                aniDrawRight.stop();
            }
            aniDraw.start();
            aniDrawLeft.start();
            aniDrawRight.start();
        }
    }

    @Click(R.id.chat_face_btn)
    void onCLickFace() {
        hideSoftInputView();
        // The add panel always closes, while the face panel toggles between shown and gone.
        if (chat_add_container.getVisibility() == View.VISIBLE) {
            chat_add_container.setVisibility(View.GONE);
        }
        if (chat_face_container.getVisibility() == View.GONE) {
            chat_face_container.setVisibility(View.VISIBLE);
        } else {
            chat_face_container.setVisibility(View.GONE);
        }
    }

    @Click(R.id.title_back_btn)
    void onCLickBackBtn() {
        // FragmentType.Back is sent with no extra parameters.
        mListener.onFragmentTalkInteraction(NearMainActivity.FragmentType.Back);
    }

    @Click(R.id.chat_send_btn)
    void onClickSendMessage() {
        // A null account counts as not logged in. In that case a toast is shown and LoginActivity
        // opens instead of sending.
        if (MyApplication.getUser_2().getAccount() != null) {
            String message = input_sms.getText().toString();
            // Nothing is sent if the text is empty or holds only the mention prefix. Example:
            // "@Amy:" has length 5, which equals atUserLength 5.
            if (message == null || "".equals(message) || message.length() == atUserLength)
                return;
            HimiObject object = new HimiObject(MyApplication.userCode, MyApplication.getUserBase().getNickName());
            object.setMsgType(HimiObject.MsgType.SendMsg);
            // Removes the mention prefix, so "@Amy:hi" becomes "hi". onInputAtUserDel makes sure
            // the text is never shorter than the prefix while a target is set.
            String msg = message.substring(atUserLength, message.length());
            object.setMsg(msg);
            UserInfo info = new UserInfo();
            info.setUserCode(MyApplication.userCode);
            info.setNickName(MyApplication.getUserBase().getNickName());
            info.setHeadImg(MyApplication.getUserBase().getHeadImg());
            info.setSex(MyApplication.getUserBase().getSex());
            // Location is attached only when a latitude preference exists. Longitude is read
            // alongside it.
            if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(mainActivity, "latitude"))) {
                info.setLatitude(Double.valueOf(PreferencesUtils.getSharePreStr(mainActivity, "latitude")));
                info.setLongitude(Double.valueOf(PreferencesUtils.getSharePreStr(mainActivity, "longitude")));
            }
            // With a mention target the message goes to that user. Otherwise it goes to the public
            // channel code.
            if (currentToUserCode != null) {
                info.setToUserCode(currentToUserCode);
                info.setToUserName(currentToUserName);
            } else {
                info.setToUserCode("nearby");
            }

            object.setUserInfo(info);

            mListener.onFragmentTalkInteraction(NearMainActivity.FragmentType.SendMsg, object);
            // After sending, the mention prefix is restored and the cursor placed after it, so the
            // next message goes to the same user.
            if (currentToUserCode != null) {
                input_sms.setText("@" + currentToUserName + ":");
                input_sms.setSelection(atUserLength);
            } else {
                input_sms.setText("");
            }
            hideSoftInputView();
            if (chat_face_container.getVisibility() == View.VISIBLE) {
                chat_face_container.setVisibility(View.GONE);
            }
            if (chat_add_container.getVisibility() == View.VISIBLE) {
                chat_add_container.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showCenterToast(getActivity(), "请登录后再到附近频道发言");
            LoginActivity_.intent(getActivity()).start();
        }
    }

    /**
     * Tapping the notice bar toggles all three animations together.
     */
    @Click(R.id.ll_near_notice)
    void onClickPrivateMsg() {
        if (aniDraw.isRunning()) {
            aniDraw.stop();
            aniDrawLeft.stop();
            aniDrawRight.stop();
        } else {
            aniDraw.start();
            aniDrawLeft.start();
            aniDrawRight.start();
        }
    }

    @AfterTextChange(R.id.input_sms)
    public void onInputAtUserDel() {
        if (currentToUserCode != null && input_sms.getText().length() < atUserLength) {
            currentToUserCode = null;
            currentToUserName = null;
            atUserLength = 0;
            input_sms.setText("");
        }
    }

    @Click(R.id.ll_near_ta)
    public void onClickMessage(){
        // Opening the private view clears the badge count. The label names the view that the next
        // tap switches to.
        if (showType == 0){
            unRedNum = 0;
            TextView_private_unread.setText("");
            TextView_private_unread.setVisibility(View.GONE);
            textview_ta.setText("公屏");
            showType = 1;
        } else {
            textview_ta.setText("我的");
            showType = 0;
        }
        showMessageType();
    }

    @Click(R.id.ll_near_bottom)
    public void onClickBottom(){
        // Jumps to the newest message at the bottom.
        mListView.setSelection(listMsg.size());
    }

    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) mainActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (mainActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mainActivity.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(mainActivity
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInputView(View view) {
        InputMethodManager manager = ((InputMethodManager) mainActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Flags of 0 ask for the keyboard without forcing it.
        manager.showSoftInput(view, 0);
    }

    private ImageView dotsItem(int position) {
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is set to its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 向指定用户发送消息，@xxx:
     */
    public void sendMsgToUser(String userCode, String userName) {
        currentToUserCode = userCode;
        currentToUserName = userName;
        // Reset before setText because the text-change handler fires on it. A leftover longer
        // prefix length would make the new "@name:" look truncated and clear the target just set.
        // The real prefix length is measured afterwards.
        atUserLength = 0;
        input_sms.setText("@" + userName + ":");
        atUserLength = input_sms.getText().length();
        input_sms.setSelection(atUserLength);
        input_sms.requestFocus();
        showSoftInputView(input_sms);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener gets a ClassCastException with a
            // message. mainActivity is replaced only when the host is a NearMainActivity.
            mListener = (OnFragmentTalkListener) activity;
            if (activity instanceof NearMainActivity) {
                mainActivity = (NearMainActivity) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clears the shared static only when it still points at this fragment's activity. This
        // leaves an activity stored by another instance in place.
        if (mainActivity == getActivity()) {
            mainActivity = null;
        }
        super.onDetach();
        mListener = null;
    }

    /**
     * Pull-down refresh loads the next older page from offset, reverses it and inserts it at the
     * head. Example: with 15 rows shown, rows 16 to 30 are prepended, offset becomes 30, and
     * selecting position 15 keeps the previously top message in view. An empty page scrolls to the
     * top and just ends the header refresh.
     */
    @Override
    public void onRefresh() {
        List<Msg> list = null;
        if (showType == 0) {
            list = new Select().from(Msg.class).where("FromUser=?", fromUser)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
        } else {
            list = new Select().from(Msg.class).where("ToUser=?", myUserCode)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
        }

        Collections.reverse(list);
        if (list.size() <= 0) {
            mListView.setSelection(0);
            mListView.onRefreshCompleteHeader();
        } else {
            listMsg.addAll(0, list);
            offset = listMsg.size();
            mListView.onRefreshCompleteHeader();
            messageAdapter.notifyDataSetChanged();
            mListView.setSelection(list.size());
        }
    }

    /**
     * 显示消息
     */
    private void showMessageType() {
        // Switching views discards the loaded rows and starts paging again from offset 0 in the
        // newly chosen view.
        listMsg.clear();
        offset = 0;
        List<Msg> list;
        if (showType == 0) {
            list = new Select().from(Msg.class).where("FromUser=?", fromUser)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
            Collections.reverse(list);
        } else {
            list = new Select().from(Msg.class).where("ToUser=?", myUserCode)
                    .orderBy("id DESC").offset(offset).limit(15).execute();
            Collections.reverse(list);
        }

        listMsg.addAll(0, list);
        offset = listMsg.size();
        // The adapter gets the same list object, so later inserts by onRefresh show after
        // notifyDataSetChanged.
        messageAdapter.setList(listMsg);
        messageAdapter.notifyDataSetChanged();
        mListView.setSelection(listMsg.size());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentTalkListener {
        /**
         * Back is sent with no parameters. SendMsg is sent with the HimiObject that was built as
         * its single parameter.
         */
        public void onFragmentTalkInteraction(NearMainActivity.FragmentType type, Object... param);
    }

}
