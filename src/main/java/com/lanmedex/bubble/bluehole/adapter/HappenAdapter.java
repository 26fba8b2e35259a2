/*
 * Renders a mixed event feed in a list, showing each Msg as a quiz notice, a login welcome, a gift
 * notice, or a chat bubble from the current user or someone else, chosen by its type string. All
 * of these layouts sit in one inflated row. getView shows at most one container and hides the
 * others, so a recycled row never shows a stale layout. Question and gift details are read by id
 * from local ActiveAndroid tables each time a row binds. Clicks either go back to the owning
 * HappenActivity for dialogs and replies or open a profile screen.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.game.HappenActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.GiftMsg;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.QuestionMsg;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HappenAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so addItem changes it in place.
     */
    private List<Msg> list;
    private Context mContext;
    private String myUserCode;
    /**
     * Receives the row click callbacks: showQuestionDialog, showGiftDialog and sendMsgToUser.
     */
    HappenActivity happenActivity;

    public HappenAdapter(Context ctx, List<Msg> list, HappenActivity instance) {
        this.mContext = ctx;
        this.list = list;
        myUserCode = MyApplication.userCode;
        happenActivity=instance;
    }

    /**
     * Appends and refreshes at once; the list must be non-null here.
     */
    public void addItem(Msg aMsg) {
        list.add(aMsg);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture this row's message.
        final Msg msg = list.get(position);
        ViewHodler hodler = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_happen_msg, null);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler)convertView.getTag();
        }
        // Both conditions must hold; a "questionTest" row with no question id matches none of the
        // later types either and ends in the final branch with every container hidden.
        if (msg.getQuestionId()!=null&&msg.getType().equals("questionTest")) {
            hodler.me.setVisibility(View.GONE);
            hodler.nome.setVisibility(View.GONE);
            hodler.giftMsgLayout.setVisibility(View.GONE);
            hodler.welcomeLogin.setVisibility(View.GONE);
            hodler.questionLayout.setVisibility(View.VISIBLE);
            // Queried on every bind; executeSingle returns null when no local row has that id,
            // which is handled below.
            final QuestionMsg queMsg= new Select().from(QuestionMsg.class).where("questionMsgId=?",msg.getQuestionId()).executeSingle();
            if(queMsg!=null){
                hodler.questionNickName.setText(msg.getBak3());
                hodler.questionName.setText(queMsg.getTestName());
                // setFlags replaces all paint flags with the underline flag alone, so
                // anti-aliasing has to be turned back on in the next line.
                hodler.questionName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                hodler.questionName.getPaint().setAntiAlias(true);
                hodler.questionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        happenActivity.showQuestionDialog(msg,queMsg);
                    }
                });
            }else{
                // The row may be recycled, so the title and the click handler from an earlier test
                // are cleared.
                hodler.questionNickName.setText(msg.getBak3());
                hodler.questionName.setText("");
                hodler.questionLayout.setOnClickListener(null);
            }
        }else if ("ClientLogin".equals(msg.getType())) {
            hodler.me.setVisibility(View.GONE);
            hodler.nome.setVisibility(View.GONE);
            hodler.giftMsgLayout.setVisibility(View.GONE);
            hodler.questionLayout.setVisibility(View.GONE);
            hodler.welcomeLogin.setVisibility(View.VISIBLE);
            // Names containing this marker text are shown plain and cannot be clicked; any other
            // name links to the profile of the user code in bak4.
            if(!msg.getBak3().contains("游客")){
                hodler.welcomeName.setText(msg.getBak3());
                hodler.welcomeName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                hodler.welcomeName.getPaint().setAntiAlias(true);
                hodler.welcomeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(mContext, OtherPropleActivity_.class);
                        intent.putExtra("userCode",msg.getBak4());
                        mContext.startActivity(intent);
                    }
                });
            }else{
                hodler.welcomeName.setText(msg.getBak3());
                // Only the underline bit is cleared and the other flags are kept, because a
                // recycled row may have been underlined by an earlier login row.
                hodler.welcomeName.getPaint().setFlags(hodler.welcomeName.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                hodler.welcomeName.setOnClickListener(null);
            }
        } else if (msg.getGiftId() != null && "SendGift".equals(msg.getType())) {
            hodler.me.setVisibility(View.GONE);
            hodler.nome.setVisibility(View.GONE);
            hodler.welcomeLogin.setVisibility(View.GONE);
            hodler.questionLayout.setVisibility(View.GONE);
            hodler.giftMsgLayout.setVisibility(View.VISIBLE);

            // Runs on every bind like the question lookup; a null result takes the clearing branch
            // below.
            GiftMsg giftMsg = new Select().from(GiftMsg.class).where("giftMsgId=?", msg.getGiftId()).executeSingle();
            if (giftMsg != null) {
                // Names longer than four characters are cut, e.g. "abcdefg" becomes "abcd.."; the
                // same rule applies to the recipient in bak5.
                if(msg.getBak3().length()>4){
                    hodler.who.setText(msg.getBak3().substring(0,4)+"..");
                }else{
                    hodler.who.setText(msg.getBak3());
                }
                if(msg.getBak5().length()>4){
                    hodler.toWho.setText(msg.getBak5().substring(0,4)+"..");
                }else {
                    hodler.toWho.setText(msg.getBak5());
                }
                hodler.giftName.setText(giftMsg.getGiftName());
                ImageManager.imageLoader.displayImage("http://images.example/" + giftMsg.getGiftImg(), hodler.giftImg, ImageManager.options);
                hodler.giftMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        happenActivity.showGiftDialog(msg);
                    }
                });
            } else {
                // Every gift field and the handler are cleared so a recycled row shows nothing
                // from an earlier gift.
                hodler.who.setText("");
                hodler.toWho.setText("");
                hodler.giftName.setText("");
                hodler.giftImg.setImageDrawable(null);
                hodler.giftMsgLayout.setOnClickListener(null);
            }
        } else if ("SendMsg".equals(msg.getType())) {
            // bak4 holds the sender's user code; when it matches the signed-in user, the "me"
            // layout and its views ending in 1 are used, otherwise the "nome" layout is.
            if (msg.getBak4().equals(MyApplication.userCode)) {
                hodler.me.setVisibility(View.VISIBLE);
                hodler.nome.setVisibility(View.GONE);
                hodler.giftMsgLayout.setVisibility(View.GONE);
                hodler.welcomeLogin.setVisibility(View.GONE);
                hodler.questionLayout.setVisibility(View.GONE);
                if (msg != null) {
                    if (msg.getBak1() != null) {
                        ImageManager.imageLoader.displayImage("http://images.example/" + msg.getBak1() + "@!p-l-h-e-280-n",
                                hodler.near_image_head1, ImageManager.nohcOptions);
                    } else {
                        // Used when the sender has no head image, so a recycled bubble does not
                        // keep another user's picture.
                        ImageManager.imageLoader.displayImage("drawable://2130903323", hodler.near_image_head1,
                                ImageManager.nohcOptions);

                    }
                    hodler.userName1.setText(msg.getBak3());
                    String html;
                    int styleLenght=0;
                    // Messages not sent to "nearby" get an "@name:" prefix from bak5, and its
                    // length is remembered for prase.
                    if (!"nearby".equals(msg.getToUser())) {
                        html = "@" + msg.getBak5() + ":";
                        styleLenght=html.length();
                        html=html+msg.getContent();
                    } else {
                        html=msg.getContent();
                    }
                    // For bak5 "Tom", html starts with "@Tom:", so styleLenght is 5 and prase gets
                    // 1 and 4; for nearby messages it gets 1 and -1.
                    SpannableStringBuilder sb = ExpressionUtil.prase(mContext, hodler.near_send_content1, html,1,styleLenght-1);
                    hodler.near_send_content1.setText(sb);
                }
            } else {
                hodler.nome.setVisibility(View.VISIBLE);
                hodler.me.setVisibility(View.GONE);
                hodler.giftMsgLayout.setVisibility(View.GONE);
                hodler.welcomeLogin.setVisibility(View.GONE);
                hodler.questionLayout.setVisibility(View.GONE);
                if (msg != null) {
                    if (msg.getBak1() != null) {
                        ImageManager.imageLoader.displayImage("http://images.example/" + msg.getBak1() + "@!p-l-h-e-280-n", hodler.near_image_head, ImageManager.nohcOptions);
                    } else {
                        ImageManager.imageLoader.displayImage("drawable://2130903323", hodler.near_image_head, ImageManager.nohcOptions);
                    }
                    hodler.userName.setText(msg.getBak3());
                    String html;
                    int styleLenght=0;
                    if (!"nearby".equals(msg.getToUser())) {
                        html = "@" + msg.getBak5() + ":";
                        styleLenght=html.length();
                        html=html+msg.getContent();
                    } else {
                        html=msg.getContent();
                    }
                    SpannableStringBuilder sb = ExpressionUtil.prase(mContext, hodler.near_send_content, html,1,styleLenght-1);
                    hodler.near_send_content.setText(sb);
                }
            }
            // The date is set only for chat rows; the other branches do not touch it.
            hodler.near_send_date.setText(msg.getDate());
            // Tests the decimal digits of the position, so positions 0, 10, 20 and 105 show the
            // date while 1 to 9 and 11 to 19 hide it.
            if (String.valueOf(position).contains("0")) {
                hodler.near_send_date.setVisibility(View.VISIBLE);
            } else {
                hodler.near_send_date.setVisibility(View.GONE);
            }
            // Replying passes the sender's code and display name back to the activity.
            hodler.near_right_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    happenActivity.sendMsgToUser(msg.getBak4(), msg.getBak3());
                }
            });
            // Opens the sender's profile from the other-user bubble.
            hodler.user_logo_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, OtherPropleActivity_.class);
                    intent.putExtra("userCode", msg.getBak4());
                    mContext.startActivity(intent);
                }
            });
            // The own-bubble avatar always opens the signed-in user's profile, whoever the message
            // is addressed to.
            hodler.user_logo_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, OtherPropleActivity_.class);
                    intent.putExtra("userCode", MyApplication.userCode);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Unknown types hide every container and leave an empty row.
            hodler.me.setVisibility(View.GONE);
            hodler.nome.setVisibility(View.GONE);
            hodler.giftMsgLayout.setVisibility(View.GONE);
            hodler.welcomeLogin.setVisibility(View.GONE);
            hodler.questionLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches each child view of the shared row layout; most fields belong to one of the five
     * containers.
     */
    class ViewHodler {

        CircleImageView near_image_head;
        CircleImageView near_image_head1;
        TextView userName;
        TextView userName1;
        TextView near_send_content;
        TextView near_send_content1;
        TextView near_send_date;
        LinearLayout near_right_layout;
        LinearLayout user_logo_layout;
        LinearLayout user_logo_layout1;
        LinearLayout nome;
        LinearLayout me;
        RelativeLayout giftMsgLayout;
        TextView who;
        TextView toWho;
        TextView giftName;
        ImageView giftImg;
        RelativeLayout welcomeLogin;
        TextView welcomeName;
        RelativeLayout questionLayout;
        TextView questionNickName;
        TextView questionName;


        /**
         * Each lookup runs once per inflated row; recycled rows reuse these references from the
         * tag.
         */
        public ViewHodler(View view) {
            near_image_head = (CircleImageView) view.findViewById(R.id.near_image_head);
            near_image_head1 = (CircleImageView) view.findViewById(R.id.near_image_head1);
            userName = (TextView) view.findViewById(R.id.near_nick_name);
            userName1 = (TextView) view.findViewById(R.id.near_nick_name1);
            near_send_content = (TextView) view.findViewById(R.id.near_send_content);
            near_send_content1 = (TextView) view.findViewById(R.id.near_send_content1);
            near_send_date = (TextView) view.findViewById(R.id.near_send_date);
            near_right_layout = (LinearLayout) view.findViewById(R.id.near_right_layout);
            user_logo_layout = (LinearLayout) view.findViewById(R.id.user_logo_layout);
            user_logo_layout1 = (LinearLayout) view.findViewById(R.id.user_logo_layout1);
            nome = (LinearLayout) view.findViewById(R.id.nome_layout);
            me = (LinearLayout) view.findViewById(R.id.me_layout);
            giftMsgLayout = (RelativeLayout) view.findViewById(R.id.gift_msg_layout);
            who = (TextView) view.findViewById(R.id.who);
            toWho = (TextView) view.findViewById(R.id.toWho);
            giftName = (TextView) view.findViewById(R.id.gift_name);
            giftImg = (ImageView) view.findViewById(R.id.gift_img);
            welcomeLogin = (RelativeLayout) view.findViewById(R.id.welcome_login_user);
            welcomeName = (TextView) view.findViewById(R.id.welcome_user_name);
            questionLayout= (RelativeLayout) view.findViewById(R.id.question_msg);
            questionNickName= (TextView) view.findViewById(R.id.question_nickName);
            questionName= (TextView) view.findViewById(R.id.question_name);
        }

    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list view after swapping.
     */
    public void setList(List<Msg> list) {
        this.list = list;
    }
}
