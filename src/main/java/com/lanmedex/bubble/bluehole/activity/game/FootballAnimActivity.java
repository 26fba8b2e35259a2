/*
 * Animates a five-round penalty shootout between the current user and an opponent from kick and
 * keeper directions chosen beforehand, then shows the final verdict. onCreate gets the match
 * record and both sides' rules either from the launching intent or by fetching them by match id.
 * Either path loads the opponent's profile and only then calls init. From there a chain of
 * AndroidAnnotations @UiThread methods, each posted to the main thread after a fixed delay, plays
 * the user's kick against the opponent's keeper and then the reverse, and marks each saved kick.
 * After round five the result overlay appears; the rules, the match record and the head views are
 * shared state read by these delayed steps.
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.entity.FootballInfo;
import com.lanmedex.bubble.bluehole.entity.PkFootballRule;
import com.lanmedex.bubble.bluehole.entity.PkMain;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class FootballAnimActivity extends BaseActionBarActivity {

    /**
     * currentUser comes from MyApplication; otherUser stays null until one of the two network
     * calls succeeds, and talkClick ignores taps until then.
     */
    UserBase currentUser;
    UserBase otherUser;

    /**
     * player_my_head and player_you_head hold each side's head image; player_shot_head and
     * player_keeper_head are the two animated figures that copy those drawables at each
     * half-round.
     */
    @ViewById
    ImageView player_my_head;

    @ViewById
    ImageView player_you_head;

    @ViewById
    ImageView player_shot_head;

    @ViewById
    ImageView player_keeper_head;

    /**
     * Head images shown on the result overlay, filled alongside the pitch heads.
     */
    @ViewById
    ImageView my_result_img;

    @ViewById
    ImageView you_result_img;

    @ViewById
    ImageView football;

    @ViewById
    TextView round_toast;

    @ViewById
    TextView you_title;

    @ViewById
    TextView my_title;

    @ViewById
    TextView my_nick_name;

    @ViewById
    TextView you_nick_name;

    @ViewById
    FrameLayout show_football_result_view;

    /**
     * Per-round slots on the running scoreboard; the my_result and you_result slots below sit in
     * the result overlay, and a saved kick marks the matching slot in both sets with shot_no.
     */
    @ViewById
    ImageView my_score_one;
    @ViewById
    ImageView my_score_two;
    @ViewById
    ImageView my_score_three;
    @ViewById
    ImageView my_score_four;
    @ViewById
    ImageView my_score_five;
    @ViewById
    ImageView you_score_one;
    @ViewById
    ImageView you_score_two;
    @ViewById
    ImageView you_score_three;
    @ViewById
    ImageView you_score_four;
    @ViewById
    ImageView you_score_five;

    @ViewById
    ImageView my_result_one;
    @ViewById
    ImageView my_result_two;
    @ViewById
    ImageView my_result_three;
    @ViewById
    ImageView my_result_four;
    @ViewById
    ImageView my_result_five;
    @ViewById
    ImageView you_result_one;
    @ViewById
    ImageView you_result_two;
    @ViewById
    ImageView you_result_three;
    @ViewById
    ImageView you_result_four;
    @ViewById
    ImageView you_result_five;
    @ViewById
    ImageView my_result;
    @ViewById
    ImageView you_result;


    /**
     * Set to true when the matching user has a head image path.
     */
    boolean myHasHeadImg = false;
    boolean youHasHeadImg = false;
    /**
     * First round number handed to startAnim by init; later rounds travel as arguments, so this
     * field stays 1.
     */
    int round = 1;
    /**
     * Goal counts, raised by showMyResult and showYouResult whenever a kick's direction differs
     * from the keeper's.
     */
    int myScore = 0;
    int youScore = 0;

    String myNickName;
    String youNickName;

    /**
     * main, myRule and youRule come either from intent extras or from findFootBallInfo; the
     * delayed steps read them without null checks, so they must be set before init runs.
     */
    PkMain main;
    String mainId;
    PkFootballRule myRule;
    PkFootballRule youRule;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_football_anim);
        // The progress dialog stays up until a network callback hides it.
        pDialog = getDialog(this);
        pDialog.show();

        // getUserBase must not return null here, or getNickName throws.
        currentUser = MyApplication.getUserBase();
        myNickName = currentUser.getNickName();

        // The @ViewById fields are bound by the generated subclass once setContentView runs, which
        // is why views can be used from this point.
        my_nick_name.setText(myNickName);

        // A null head path falls back to the bundled ibl image on both the pitch view and the
        // overlay view; otherwise both load from the image host.
        if (currentUser.getHeadImg()!=null) {
            myHasHeadImg = true;
            ImageManager.getImageLoader().displayImage("http://img.example/" + currentUser.getHeadImg(), player_my_head, ImageManager.nohcOptions);
            ImageManager.getImageLoader().displayImage("http://img.example/" + currentUser.getHeadImg(), my_result_img, ImageManager.nohcOptions);
        } else {
            player_my_head.setImageBitmap(readBitMap(this,R.mipmap.ibl));
            my_result_img.setImageBitmap(readBitMap(this,R.mipmap.ibl));
        }

        // Two entry modes: a full match record in the extras, or only a match id that must be
        // fetched.
        intent = getIntent();
        if (intent.hasExtra("main")) {
            main = (PkMain) intent.getSerializableExtra("main");
            myRule = (PkFootballRule) intent.getSerializableExtra("myRule");
            youRule = (PkFootballRule) intent.getSerializableExtra("otherRule");

            // Looks up the profile for the match's user-one code; the rounds start only when that
            // answer arrives.
            loadOtherUser(main.getUserOneCode());
        } else {
            Log.e("ddd", "ddd");
            if (intent.hasExtra("mainId")) {
                mainId = intent.getStringExtra("mainId");
                Log.e("ddd", "==?" + mainId);
                // Sends the match id with the current user's code; the reply carries the record,
                // both rules and the opponent.
                findFootBallInfo(mainId, MyApplication.userCode);
            } else {
                ToastUtil.showCenterToast(this, "pkMain id is null");
            }
        }

    }

    /**
     * Reached only from a successful fetch, so the views, the rules and main are ready.
     */
    private void init() {
        startAnim(round);
    }

    /**
     * Each call runs 6 s after it is made. If a round's body runs at time T, the roll-in starts at
     * T+1, the user's kick at T+1 with its mark at T+3, and the roll-out at T+3. The opponent's
     * kick follows at T+4 with its mark at T+7.5, and the next round begins at T+6. After round 5,
     * showResultView fires at T+7.
     */
    @UiThread(delay = 1000 * 6)
    public void startAnim(int round) {
        showRoundToast(round);
        changeMyShot(round);
        changeYouShot(round);
        hideRoundToast();
        int r = round + 1;
        if (r <= 5) {
            startAnim(r);
        } else {
            showResultView();
        }
    }

    /**
     * The text shows at once, but the roll-in starts 1 s later because showAnimation is itself
     * delayed.
     */
    void showRoundToast(int round){
        round_toast.setVisibility(View.VISIBLE);
        round_toast.setText("ROUND  "+round);
        showAnimation(round_toast, Techniques.RollIn, 2000);
    }

    @UiThread(delay = 2000)
    void hideRoundToast(){
        showAnimation(round_toast, Techniques.RollOut, 2000);
    }

    /**
     * Plays the same kick animation on whichever head currently fills player_shot_head.
     */
    void shotPlay() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shot_player);
        player_shot_head.startAnimation(operatingAnim);

    }

    /**
     * Codes 0, 1 and 2 map to left, middle and right; any other code leaves the ball still.
     * keeperPlay uses the same mapping, and the same codes decide saves in showMyResult and
     * showYouResult.
     */
    void football(int code) {
        Animation operatingAnim = null;
        switch (code) {
            case 0:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.football_left);
                break;
            case 1:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.football_middle);
                break;
            case 2:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.football_right);
                break;
        }
        if (operatingAnim != null) {
            football.startAnimation(operatingAnim);
        }
    }

    /**
     * Keeper dive for the given direction code; an unknown code starts no animation.
     */
    void keeperPlay(int code) {
        Animation operatingAnim = null;
        switch (code) {
            case 0:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.keeper_left);
                break;
            case 1:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.keeper_middle);
                break;
            case 2:
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.keeper_right);
                break;
        }
        if (operatingAnim != null) {
            player_keeper_head.startAnimation(operatingAnim);
        }

    }

    /**
     * Half-round where the user shoots and the opponent keeps goal. Head drawables are copied at
     * call time, so a remote head image shows only if it has finished loading by then. The titles
     * read "penalty taker" and "goalkeeper". A round outside 1 to 5 only swaps the heads and
     * titles.
     */
    @UiThread(delay = 1000)
    void changeMyShot(int round){
        player_shot_head.setImageDrawable(player_my_head.getDrawable());
        player_keeper_head.setImageDrawable(player_you_head.getDrawable());
        my_title.setVisibility(View.VISIBLE);
        you_title.setVisibility(View.VISIBLE);
        my_title.setText("点球手");
        you_title.setText("守门员");
        // Each case pairs the nth shot of myRule with the nth keeper choice of youRule. The result
        // mark is posted 2 s later, after the animations have started.
        switch (round) {
            case 1:
                shotPlay();
                football(myRule.getShotOneCode());
                keeperPlay(youRule.getKeeperOneCode());
                showMyResult(round, my_score_one);
                break;
            case 2:
                shotPlay();
                football(myRule.getShotTwoCode());
                keeperPlay(youRule.getKeeperTwoCode());
                showMyResult(round, my_score_two);
                break;
            case 3:
                shotPlay();
                football(myRule.getShotThreeCode());
                keeperPlay(youRule.getKeeperThreeCode());
                showMyResult(round, my_score_three);
                break;
            case 4:
                shotPlay();
                football(myRule.getShotFourCode());
                keeperPlay(youRule.getKeeperFourCode());
                showMyResult(round, my_score_four);
                break;
            case 5:
                shotPlay();
                football(myRule.getShotFiveCode());
                keeperPlay(youRule.getKeeperFiveCode());
                showMyResult(round, my_score_five);
                break;
            default:
                break;
        }

    }

    /**
     * Mirror of changeMyShot: it runs 3 s after it, swaps the heads and titles, and pits youRule's
     * shot against myRule's keeper choice.
     */
    @UiThread(delay = 1000 * 4)
    void changeYouShot(int round){
        player_shot_head.setImageDrawable(player_you_head.getDrawable());
        player_keeper_head.setImageDrawable(player_my_head.getDrawable());
        my_title.setVisibility(View.VISIBLE);
        you_title.setVisibility(View.VISIBLE);
        my_title.setText("守门员");
        you_title.setText("点球手");

        switch (round){
            case 1:
                shotPlay();
                football(youRule.getShotOneCode());
                keeperPlay(myRule.getKeeperOneCode());
                showYouResult(round, you_score_one);
                break;
            case 2:
                shotPlay();
                football(youRule.getShotTwoCode());
                keeperPlay(myRule.getKeeperTwoCode());
                showYouResult(round, you_score_two);
                break;
            case 3:
                shotPlay();
                football(youRule.getShotThreeCode());
                keeperPlay(myRule.getKeeperThreeCode());
                showYouResult(round,you_score_three);
                break;
            case 4:
                shotPlay();
                football(youRule.getShotFourCode());
                keeperPlay(myRule.getKeeperFourCode());
                showYouResult(round,you_score_four);
                break;
            case 5:
                shotPlay();
                football(youRule.getShotFiveCode());
                keeperPlay(myRule.getKeeperFiveCode());
                showYouResult(round,you_score_five);
                break;
        }
    }

    /**
     * A kick scores when its direction differs from the keeper's: shot 0 against keeper 1 adds one
     * to myScore, while shot 2 against keeper 2 is a save and marks both slots with shot_no. The
     * boxed codes are compared as unboxed ints so equal values match, and a null code throws a
     * NullPointerException.
     */
    @UiThread(delay = 2000)
    void showMyResult(int round, ImageView iv){
        switch (round) {
            case 1:
                if (myRule.getShotOneCode().intValue() != youRule.getKeeperOneCode().intValue()) {
                    myScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    my_result_one.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            case 2:
                if (myRule.getShotTwoCode().intValue() != youRule.getKeeperTwoCode().intValue()) {
                    myScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    my_result_two.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                }
                break;
            case 3:
                if (myRule.getShotThreeCode().intValue() != youRule.getKeeperThreeCode().intValue()) {
                    myScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    my_result_three.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                }
                break;
            case 4:
                if (myRule.getShotFourCode().intValue() != youRule.getKeeperFourCode().intValue()) {
                    myScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    my_result_four.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                }
                break;
            case 5:
                if (myRule.getShotFiveCode().intValue() != youRule.getKeeperFiveCode().intValue()) {
                    myScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    my_result_five.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            default:
                break;

        }
        // The slot is revealed for both outcomes; on a goal it keeps the image it already had.
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule with the roles swapped. With its 3.5 s delay the mark appears 7.5 s after the
     * round began, which is 1.5 s into the next round.
     */
    @UiThread(delay = 3500)
    void showYouResult(int round, ImageView iv){
        switch (round){
            case 1:
                if (youRule.getShotOneCode().intValue() != myRule.getKeeperOneCode().intValue()) {
                    youScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    you_result_one.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            case 2:
                if (youRule.getShotTwoCode().intValue() != myRule.getKeeperTwoCode().intValue()) {
                    youScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    you_result_two.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            case 3:
                if (youRule.getShotThreeCode().intValue() != myRule.getKeeperThreeCode().intValue()) {
                    youScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    you_result_three.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            case 4:
                if (youRule.getShotFourCode().intValue() != myRule.getKeeperFourCode().intValue()) {
                    youScore++;
                } else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    you_result_four.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
            case 5:
                if (youRule.getShotFiveCode().intValue() != myRule.getKeeperFiveCode().intValue()) {
                    youScore++;
                }  else {
                    iv.setImageBitmap(readBitMap(this, R.mipmap.shot_no));
                    you_result_five.setImageBitmap(readBitMap(this,R.mipmap.shot_no));
                }
                break;
        }
        iv.setVisibility(View.VISIBLE);
    }


    /**
     * The verdict comes from main's winner code. A null code shows the draw image on both sides;
     * otherwise the current user's code and the winner code are compared by hash code to pick win
     * and lose.
     */
    @UiThread(delay = 1000 * 7)
    void showResultView(){
        if (main.getWinnerCode()==null){
            my_result.setImageBitmap(readBitMap(this,R.mipmap.pic_same));
            you_result.setImageBitmap(readBitMap(this, R.mipmap.pic_same));
        }else {
            if (currentUser.getUserCode().hashCode()==main.getWinnerCode().hashCode()){
                my_result.setImageBitmap(readBitMap(this, R.mipmap.pic_win));
                you_result.setImageBitmap(readBitMap(this, R.mipmap.pic_lose));
            }else {
                my_result.setImageBitmap(readBitMap(this, R.mipmap.pic_lose));
                you_result.setImageBitmap(readBitMap(this,R.mipmap.pic_win));
            }
        }
        // Clears the pitch pieces before the overlay is shown.
        my_title.setVisibility(View.GONE);
        you_title.setVisibility(View.GONE);
        football.setVisibility(View.GONE);
        player_shot_head.setVisibility(View.GONE);
        round_toast.setVisibility(View.GONE);
        show_football_result_view.setVisibility(View.VISIBLE);
    }

    /**
     * Every call starts 1 s late; YoYo runs the given technique on v for time milliseconds.
     */
    @UiThread(delay = 1000)
    void showAnimation(View v, Techniques effect, int time) {
        YoYo.with(effect)
                .duration(time)
                .playOn(v);
    }

    @Click(R.id.back)
    void rebackClick() {
        finish();
    }

    @Click(R.id.talk)
    void talkClick() {
        // The opponent's profile is still loading or failed to load, so there is nobody to chat
        // with yet.
        if (otherUser == null) {
            return;
        }
        // Builds the chat intent with the generated builder. The opponent's phone goes under
        // "from", the user's nickname under "userName", and the opponent's nickname under both
        // "nickName" and "fromName".
        Intent intent = UserChatActivity_.intent(this).get();
        intent.putExtra("from", otherUser.getPhone());
        intent.putExtra("userName", myNickName);
        intent.putExtra("nickName", youNickName);
        intent.putExtra("fromName",youNickName);
        intent.putExtra("headImage", MyApplication.getChallengeHeadImage());
        // Finishing first drops this screen from the back stack, so leaving the chat does not
        // return to the replay; startActivity still works because the activity is not destroyed
        // yet.
        finish();
        startActivity(intent);
    }

    /**
     * RGB_565 uses 2 bytes per pixel with no alpha, so a 200×200 image takes 80,000 bytes instead
     * of 160,000 with ARGB_8888. inMutable lets callers draw on the result. decodeStream returns
     * null when the resource cannot be decoded. The method is static so the network callbacks can
     * call it with the outer activity as context.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inMutable=true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("readBitMap", "close failed", e);
            }
        }
    }

    /**
     * Fetches one user's profile by code, fills the opponent's name and head views, and starts the
     * rounds.
     */
    public void loadOtherUser(String otherUserCode) {

        Map<String, Object> params = new HashMap<>();
        params.put("userCode", otherUserCode);
        RequestParams p = TokenUtil.getRequestParams(params);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findFootballDetail.do", p, new BaseJsonHttpResponseHandler<Result<String, UserBase>>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<String, UserBase> response) {
                // The dialog is hidden on both the success and failure paths.
                pDialog.hide();
                if (response.success) {
                    otherUser = response.getObj();
                    youNickName = otherUser.getNickName();
                    you_nick_name.setText(youNickName);
                    if (otherUser.getHeadImg()==null) {
                        player_you_head.setImageBitmap(readBitMap(FootballAnimActivity.this,R.mipmap.ibl));
                        you_result_img.setImageBitmap(readBitMap(FootballAnimActivity.this,R.mipmap.ibl));
                    } else {
                        youHasHeadImg = true;
                        ImageManager.getImageLoader().displayImage("http://img.example/" + otherUser.getHeadImg(), player_you_head, ImageManager.nohcOptions);
                        ImageManager.getImageLoader().displayImage("http://img.example/" + otherUser.getHeadImg(), you_result_img, ImageManager.nohcOptions);
                    }
                    // Started only after the head views are set. The first copy of their drawables
                    // happens 7 s later (6 s for startAnim plus 1 s for changeMyShot), and
                    // whatever the views show at that moment is used.
                    init();
                } else {
                    // The server reported failure: its message is shown and the animation never
                    // starts.
                    ToastUtil.showCenterToast(FootballAnimActivity.this, response.message);
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<String, UserBase> errorResponse) {
                pDialog.hide();
                // The toast reads "network error, please try again later".
                ToastUtil.showCenterToast(FootballAnimActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected Result<String, UserBase> parseResponse(String s, boolean b) throws Throwable {
                // The TypeToken keeps the generic arguments that erasure strips from a class
                // literal; without them Gson could not build a UserBase for the result's object.
                Type type = new TypeToken<Result<String, UserBase>>() {
                }.getType();
                return GsonUtil.getGson().fromJson(s, type);
            }
        });
    }

    /**
     * Fetches the match record, both rules and the opponent by match id, then starts the rounds.
     */
    public void findFootBallInfo(String id, String userCode) {

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("userCode", userCode);
        RequestParams p = TokenUtil.getRequestParams(params);

        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findFootballInfo.do", p, new BaseJsonHttpResponseHandler<FootballInfo>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, FootballInfo response) {
                pDialog.hide();
                if (response.success) {

                    otherUser = response.otherUser;
                    if (otherUser.getHeadImg()==null) {
                        player_you_head.setImageBitmap(readBitMap(FootballAnimActivity.this,R.mipmap.ibl));
                        you_result_img.setImageBitmap(readBitMap(FootballAnimActivity.this,R.mipmap.ibl));
                    } else {
                        youHasHeadImg = true;
                        ImageManager.getImageLoader().displayImage("http://img.example/" + otherUser.getHeadImg(), player_you_head, ImageManager.nohcOptions);
                        ImageManager.getImageLoader().displayImage("http://img.example/" + otherUser.getHeadImg(), you_result_img, ImageManager.nohcOptions);
                    }
                    // main and both rules are stored before init, because every delayed step reads
                    // them.
                    main = response.main;
                    myRule = response.myRule;
                    youRule = response.yourRule;
                    youNickName = otherUser.getNickName();
                    you_nick_name.setText(youNickName);

                    init();

                } else {
                    ToastUtil.showCenterToast(FootballAnimActivity.this, response.message);
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, FootballInfo errorResponse) {
                pDialog.hide();
                ToastUtil.showCenterToast(FootballAnimActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected FootballInfo parseResponse(String s, boolean b) throws Throwable {
                // FootballInfo is not generic, so a plain class literal is enough for Gson.
                return GsonUtil.getGson().fromJson(s, FootballInfo.class);
            }
        });
    }
}
