/*
 * Replays a finished five-round number duel between the signed-in user and a challenger. The
 * options extra carries one rule per round, holding each player's chosen number and the system's
 * drawn number, and initNumPK turns these into GameRound entries seen from this user's side and
 * sets the choice images. A chain of delayed UI-thread calls then reveals the choices and runs
 * each round, marking who came closer to the drawn number. It updates the win stars and final
 * result, and finally opens the result panel. Buttons close the screen, hide the panel, or open a
 * chat with the opponent.
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.entity.GameRound;
import com.lanmedex.bubble.bluehole.entity.PkMain;
import com.lanmedex.bubble.bluehole.entity.PkNumberRule;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserPKActivity extends BaseActionBarActivity {

    @ViewById
    ImageView player_1_heard;
    @ViewById
    ImageView player_2_heard;
    @ViewById
    TextView my_nick_name;
    @ViewById
    TextView you_nick_name;

    @ViewById
    TextView game_other_user_name;
    @ViewById
    ImageView game_other_user_head;

    /**
     * Round banner holding the drawn-number image, the round title and the score line. It is shown
     * once all choices have appeared and hidden when the summary panel opens.
     */
    @ViewById
    LinearLayout game_round_layout;
    @ViewById
    ImageView game_round_image;
    @ViewById
    TextView game_round_text;
    @ViewById
    TextView game_round_score;

    /**
     * Summary panel, shown by showNumPKResult and hidden by onClickColoseResult.
     */
    @ViewById
    LinearLayout game_round_result;

    /**
     * g_r_N_bottom and g_r_N_top show this user's and the opponent's number choices for round N.
     */
    @ViewById
    ImageView g_r_1_bottom;
    @ViewById
    ImageView g_r_1_top;
    @ViewById
    ImageView g_r_2_bottom;
    @ViewById
    ImageView g_r_2_top;
    @ViewById
    ImageView g_r_3_bottom;
    @ViewById
    ImageView g_r_3_top;
    @ViewById
    ImageView g_r_4_bottom;
    @ViewById
    ImageView g_r_4_top;
    @ViewById
    ImageView g_r_5_bottom;
    @ViewById
    ImageView g_r_5_top;


    /**
     * g_n_N_bottom and g_n_N_top are each side's win or loss marker for round N.
     */
    @ViewById
    ImageView g_n_1_bottom;
    @ViewById
    ImageView g_n_1_top;
    @ViewById
    ImageView g_n_2_bottom;
    @ViewById
    ImageView g_n_2_top;
    @ViewById
    ImageView g_n_3_bottom;
    @ViewById
    ImageView g_n_3_top;
    @ViewById
    ImageView g_n_4_bottom;
    @ViewById
    ImageView g_n_4_top;
    @ViewById
    ImageView g_n_5_bottom;
    @ViewById
    ImageView g_n_5_top;

    /**
     * Drawn-number image for each round, revealed with a flip in showRoundSystemResult.
     */
    @ViewById
    ImageView g_r_1_result;
    @ViewById
    ImageView g_r_2_result;
    @ViewById
    ImageView g_r_3_result;
    @ViewById
    ImageView g_r_4_result;
    @ViewById
    ImageView g_r_5_result;

    @ViewById
    ImageView player_round_start1;
    @ViewById
    ImageView player_round_start2;
    @ViewById
    ImageView player_round_start3;
    @ViewById
    ImageView player_round_start4;
    @ViewById
    ImageView player_round_start5;
    /**
     * Win, draw or lose picture, rewritten after every round from the running totals.
     */
    @ViewById
    ImageView player_final_result;
    /**
     * Made visible by onClickColoseResult when the summary panel is dismissed.
     */
    @ViewById
    FancyButton btn_back;

    Animation operatingAnim;
    Animation fly_to_top_anim;

    /**
     * The six view lists are filled in initViews with index 0 for round 1 through index 4 for
     * round 5, so round number N always maps to index N - 1.
     */
    List<ImageView> tops = new ArrayList<>();
    List<ImageView> topRounds = new ArrayList<>();
    List<ImageView> bottom = new ArrayList<>();
    List<ImageView> bottomRounds = new ArrayList<>();
    /**
     * Five star images counting this user's round wins, filled in order by showRoundSystemResult.
     */
    List<ImageView> meImageWins = new ArrayList<>();
    List<ImageView> rounds = new ArrayList<>();

    /**
     * Both maps are keyed on "g" plus a number from 1 to 9. numbers gives the small choice images;
     * gameNumbers gives the large images used for the drawn number.
     */
    Map<String, Integer> numbers = new HashMap<>();
    Map<String, Integer> gameNumbers = new HashMap<>();
    /**
     * One GameRound per rule, in rule order, read by round index in showNumPK.
     */
    List<GameRound> games = new ArrayList<>();
    List<GameRound> aiimGames = new ArrayList<>();

    /**
     * Holds the round rules in its list and the match summary (score, player codes and accounts)
     * in its object. When it is null, no rounds are built.
     */
    @Extra("options")
    Result<PkNumberRule, PkMain> obj;
    List<PkNumberRule> rules;

    /**
     * Running win counts. A tied round adds one to both.
     */
    int meWins, youWins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pk);
    }

    /**
     * Runs after the injected views are bound, so the lists below are filled with real views.
     */
    @AfterViews
    void initViews() {
        bottom.add(g_r_1_bottom);
        bottom.add(g_r_2_bottom);
        bottom.add(g_r_3_bottom);
        bottom.add(g_r_4_bottom);
        bottom.add(g_r_5_bottom);

        bottomRounds.add(g_n_1_bottom);
        bottomRounds.add(g_n_2_bottom);
        bottomRounds.add(g_n_3_bottom);
        bottomRounds.add(g_n_4_bottom);
        bottomRounds.add(g_n_5_bottom);

        tops.add(g_r_1_top);
        tops.add(g_r_2_top);
        tops.add(g_r_3_top);
        tops.add(g_r_4_top);
        tops.add(g_r_5_top);

        topRounds.add(g_n_1_top);
        topRounds.add(g_n_2_top);
        topRounds.add(g_n_3_top);
        topRounds.add(g_n_4_top);
        topRounds.add(g_n_5_top);

        rounds.add(g_r_1_result);
        rounds.add(g_r_2_result);
        rounds.add(g_r_3_result);
        rounds.add(g_r_4_result);
        rounds.add(g_r_5_result);

        meImageWins.add(player_round_start1);
        meImageWins.add(player_round_start2);
        meImageWins.add(player_round_start3);
        meImageWins.add(player_round_start4);
        meImageWins.add(player_round_start5);

        numbers.put("g1", R.mipmap.g_01);
        numbers.put("g2", R.mipmap.g_02);
        numbers.put("g3", R.mipmap.g_03);
        numbers.put("g4", R.mipmap.g_04);
        numbers.put("g5", R.mipmap.g_05);
        numbers.put("g6", R.mipmap.g_06);
        numbers.put("g7", R.mipmap.g_07);
        numbers.put("g8", R.mipmap.g_08);
        numbers.put("g9", R.mipmap.g_09);

        gameNumbers.put("g1", R.mipmap.gg_01);
        gameNumbers.put("g2", R.mipmap.gg_02);
        gameNumbers.put("g3", R.mipmap.gg_03);
        gameNumbers.put("g4", R.mipmap.gg_04);
        gameNumbers.put("g5", R.mipmap.gg_05);
        gameNumbers.put("g6", R.mipmap.gg_06);
        gameNumbers.put("g7", R.mipmap.gg_07);
        gameNumbers.put("g8", R.mipmap.gg_08);
        gameNumbers.put("g9", R.mipmap.gg_09);

        // initUserMessage fills in names and avatars; initNumPK then builds the rounds and starts
        // the delayed reveal chain.
        initUserMessage();
        initNumPK();
    }

    void initUserMessage() {
        my_nick_name.setText(MyApplication.getUserBase().getNickName());
        // The current user's avatar goes into player_2_heard; the challenger's goes into
        // player_1_heard and into the header image.
        ImageLoader.getInstance().displayImage("http://ossimg.example/" + MyApplication.getUserBase().getHeadImg() + "@!map-user-head-62", player_2_heard, ImageManager.options);

        you_nick_name.setText(MyApplication.getChallengeName());
        ImageLoader.getInstance().displayImage("http://ossimg.example/" + MyApplication.getChallengeHeadImage() + "@!map-user-head-62", player_1_heard, ImageManager.options);

        game_other_user_name.setText(MyApplication.getChallengeName());
        ImageLoader.getInstance().displayImage("http://ossimg.example/" + MyApplication.getChallengeHeadImage() + "@!map-user-head-62", game_other_user_head, ImageManager.options);
    }

    void initNumPK() {
        // Each rule names two player codes, and whichever one equals this user's code decides
        // which option counts as "mine". If neither matches, that round's options are not set.
        String userCode = MyApplication.userCode;
        if (obj != null) {
            rules = obj.getList();
            int i = 0;
            for (PkNumberRule rule : rules) {
                GameRound gr = new GameRound();
                if (userCode.equals(rule.getUserOneCode())) {
                    gr.setPlayerMeOption(rule.getUserOneOption());
                    gr.setPlayerYouOption(rule.getUserTwoOption());
                } else if (userCode.equals(rule.getUserTwoCode())) {
                    gr.setPlayerYouOption(rule.getUserOneOption());
                    gr.setPlayerMeOption(rule.getUserTwoOption());
                }
                games.add(gr);
                aiimGames.add(gr);
                // There must be no more than five rules, the size of the image lists. Each option
                // must be 1 to 9 so the map lookup finds an image.
                bottom.get(i).setImageBitmap(readBitMap(this, numbers.get("g" + gr.getPlayerMeOption())));
                tops.get(i).setImageBitmap(readBitMap(this, numbers.get("g" + gr.getPlayerYouOption())));
                i++;
            }
        }
        // Called even when obj is null. The choices are then still revealed, but showNumPK does
        // nothing because rules is null.
        showUserOption(1);
    }

    /**
     * Each call is posted to the UI thread 700 ms after it is made, so the choices appear in 0.7 s
     * steps: round 1 at 0.7 s and round 5 at 3.5 s after initNumPK.
     */
    @UiThread(delay = 700)
    void showUserOption(int round) {
        bottom.get(round - 1).setVisibility(View.VISIBLE);
        tops.get(round - 1).setVisibility(View.VISIBLE);
        // The recursion stops at round 5. The banner is then shown and round 1 is queued, running
        // 4 s later.
        if (round + 1 <= 5) {
            showUserOption(round + 1);
        } else {
            game_round_layout.setVisibility(View.VISIBLE);
            game_round_text.setText("准备开始！！");
            game_round_image.setImageBitmap(readBitMap(this, R.mipmap.chat_emo_normal));
            showNumPK(1);
        }
    }

    /**
     * Each round runs 4 s after the call that queues it, so the five rounds are spaced 4 s apart.
     * It needs at least five rules, read at index round - 1.
     */
    @UiThread(delay = 4000)
    void showNumPK(int round) {
        if (rules != null && !rules.isEmpty()) {
            // The drawn number arrives as a string and is parsed to an int, which throws if it is
            // not an integer.
            int randomNum = Integer.valueOf(rules.get(round - 1).getSysResult());
            game_round_text.setText("第" + (round) + "回合");
            game_round_image.setImageBitmap(readBitMap(this, gameNumbers.get("g" + randomNum)));

            YoYo.with(Techniques.DropOut)
                    .duration(1500)
                    .playOn(game_round_layout);

            GameRound gr = games.get(round - 1);
            int meNum = Integer.valueOf(gr.getPlayerMeOption());
            int youNum = Integer.valueOf(gr.getPlayerYouOption());

            // A negative result means this user's number is closer to the drawn one. Example: mine
            // 4, theirs 8, drawn 5 gives 1 - 3 = -2, a win for me. Mine 3, theirs 7, drawn 5 gives
            // 2 - 2 = 0, a tie that counts as a win for both.
            int result = Math.abs(meNum - randomNum) - Math.abs(youNum - randomNum);

            // The winner's marker gets the check icon and the loser's the ban icon; a tie gives
            // both the check.
            if (result < 0) {
                meWins++;
                topRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_ban_icon));
                bottomRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_check_icon));
            } else if (result > 0) {
                youWins++;
                bottomRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_ban_icon));
                topRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_check_icon));
            } else if (result == 0) {
                meWins++;
                youWins++;
                bottomRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_check_icon));
                topRounds.get(round - 1).setImageBitmap(readBitMap(this, R.mipmap.game_check_icon));
            }
            // These two calls are also delayed, by 1.5 s and 1 s, so the markers appear after the
            // banner drops. The round's drawn-number image is set now but becomes visible only
            // when showRoundSystemResult runs.
            showRoundUserResult(bottomRounds.get(round - 1), topRounds.get(round - 1));
            rounds.get(round - 1).setImageBitmap(readBitMap(this, gameNumbers.get("g" + randomNum)));
            showRoundSystemResult(rounds.get(round - 1));
            // After round 5, the summary panel is queued to open 2 s later.
            if (round + 1 <= 5)
                showNumPK(round + 1);
            else {
                showNumPKResult();
            }
        }
    }

    /**
     * Runs 1 s after showNumPK queues it and reads meWins at that moment, which already includes
     * the current round.
     */
    @UiThread(delay = 1000)
    void showRoundSystemResult(ImageView imageMe) {
        // Fills the first meWins stars and empties the rest. meWins is at most 5, since each round
        // adds at most one.
        for (int i = 0; i < 5; i++) {
            if (i < meWins) {
                meImageWins.get(i).setImageBitmap(readBitMap(this, R.mipmap.pic_smallstar_had));
            } else {
                meImageWins.get(i).setImageBitmap(readBitMap(this, R.mipmap.pic_smallstar_unhave));
            }
        }

        // The result picture and score line are recomputed each round from the running totals, so
        // after round 5 they show the match outcome. A draw shows zero points.
        if (meWins > youWins) {
            player_final_result.setImageBitmap(readBitMap(this, R.mipmap.pic_win));
            game_round_score.setText("赢取积分 " + obj.getObj().getScore());
        } else if (meWins == youWins) {
            player_final_result.setImageBitmap(readBitMap(this, R.mipmap.pic_same));
            game_round_score.setText("平局积分 0");
        } else if (meWins < youWins) {
            player_final_result.setImageBitmap(readBitMap(this, R.mipmap.pic_lose));
            game_round_score.setText("输掉积分 " + obj.getObj().getScore());
        }

        imageMe.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FlipInX)
                .duration(1000)
                .playOn(imageMe);
    }

    /**
     * Makes both round markers visible 1.5 s after being queued and plays a landing animation on
     * each.
     */
    @UiThread(delay = 1500)
    void showRoundUserResult(ImageView imageMe, ImageView imageYou) {
        imageMe.setVisibility(View.VISIBLE);
        imageYou.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Landing)
                .duration(1000)
                .playOn(imageMe);
        YoYo.with(Techniques.Landing)
                .duration(1000)
                .playOn(imageYou);
    }

    /**
     * Hides the round banner and shows the summary panel 2 s after the last round is queued.
     */
    @UiThread(delay = 2000)
    void showNumPKResult() {
        game_round_layout.setVisibility(View.GONE);
        game_round_result.setVisibility(View.VISIBLE);
    }

    void startPK() {
        AnimationSet animationSet = new AnimationSet(true);

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.radar);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        animationSet.addAnimation(operatingAnim);

        fly_to_top_anim = AnimationUtils.loadAnimation(this, R.anim.baojian_fly_to_top);
        animationSet.addAnimation(fly_to_top_anim);

        g_r_1_bottom.startAnimation(animationSet);
    }

    @Click({R.id.btn_talk_about})
    void onClickTalkAbout() {
        Intent intent = UserChatActivity_.intent(this).get();
        // Opens a chat only when both player codes in the match summary are set.
        if (obj.getObj().getUserOneCode() != null && obj.getObj().getUserTwoCode() != null) {
            String userCode = obj.getObj().getUserOneAccount();
            // The opponent's account is user one's, unless that equals the current account, in
            // which case user two's is used.
            if (userCode.equals(MyApplication.getUser_2().getAccount())) {
                userCode = obj.getObj().getUserTwoAccount();
            }
            // Passes the opponent's account under both from and userName, and the challenger's
            // name under both nickName and fromName.
            intent.putExtra("from", userCode);
            intent.putExtra("userName", userCode);
            intent.putExtra("nickName", MyApplication.getChallengeName());
            intent.putExtra("fromName", MyApplication.getChallengeName());
            intent.putExtra("headImage", MyApplication.getChallengeHeadImage());
            startActivity(intent);
        }
    }

    @Click({R.id.btn_finish_colose})
    void onClickFinishColose() {
        finish();
    }

    /**
     * The close icon and the back button both finish the activity.
     */
    @Click({R.id.btn_colose, R.id.btn_back})
    void onClickColose() {
        finish();
    }

    @Click({R.id.btn_colose_result})
    void onClickColoseResult() {
        // Closes only the summary panel and reveals the back button, leaving the board in view.
        btn_back.setVisibility(View.VISIBLE);
        game_round_result.setVisibility(View.GONE);
    }

    /**
     * 返回一个随机数 <tt>[min, max)</tt>.
     */
    private int getRandomNum(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }

    /**
     * Decodes a drawable resource into a bitmap. RGB_565 uses 2 bytes per pixel rather than 4, so
     * a 100 x 100 image takes 20,000 bytes and has no alpha channel. The stream is closed in
     * finally even if decoding throws, and a failure to close is ignored.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_pk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
