/*
 * Shows a ranking screen with three leaderboards of up to five users each, fetched from a server
 * when the activity is created. onCreate sets the layout and toolbar, then fires three independent
 * GET requests through loadRankingScore. Each response is parsed with Gson into a Result of
 * RankInfo and handed to the fill method for its type. That method writes a head image, a nickname
 * and a two-character address prefix into its own fixed set of views. Tapping a head image opens
 * that user's profile, or the login screen when no account is present. Tapping rank_top1,
 * rank_top2 or rank_top3 opens RankDetailActivity_ with the matching type.
 */
package com.lanmedex.bubble.bluehole.activity.box;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.RankInfo;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class RankingIndexActivity extends BaseActionBarActivity {

    /**
     * Address-prefix views for the number leaderboard, slots 1 to 5; only initNumberRank writes to
     * them.
     */
    @ViewById
    TextView number_address_01;
    @ViewById
    TextView number_address_02;
    @ViewById
    TextView number_address_03;
    @ViewById
    TextView number_address_04;
    @ViewById
    TextView number_address_05;
    /**
     * Head images for the leaderboard filled by initScoreRank, where slot 1 is the first list
     * entry; initScoreRank also gives each one its click listener.
     */
    @ViewById
    ImageView rank_top1_img_1;
    @ViewById
    ImageView rank_top1_img_2;
    @ViewById
    ImageView rank_top1_img_3;
    @ViewById
    ImageView rank_top1_img_4;
    @ViewById
    ImageView rank_top1_img_5;
    /**
     * Nicknames for the same leaderboard, paired by their numeric suffix with the rank_top1_img
     * views above.
     */
    @ViewById
    TextView rank_top1_nick_1;
    @ViewById
    TextView rank_top1_nick_2;
    @ViewById
    TextView rank_top1_nick_3;
    @ViewById
    TextView rank_top1_nick_4;
    @ViewById
    TextView rank_top1_nick_5;
    /**
     * Head images, and below them nicknames, for the football leaderboard; only initFootBallRank
     * writes to them.
     */
    @ViewById
    ImageView rank_top2_img_1;
    @ViewById
    ImageView rank_top2_img_2;
    @ViewById
    ImageView rank_top2_img_3;
    @ViewById
    ImageView rank_top2_img_4;
    @ViewById
    ImageView rank_top2_img_5;
    @ViewById
    TextView rank_top2_nick_1;
    @ViewById
    TextView rank_top2_nick_2;
    @ViewById
    TextView rank_top2_nick_3;
    @ViewById
    TextView rank_top2_nick_4;
    @ViewById
    TextView rank_top2_nick_5;
    /**
     * Head images, and below them nicknames, for the number leaderboard; only initNumberRank
     * writes to them.
     */
    @ViewById
    ImageView rank_top3_img_1;
    @ViewById
    ImageView rank_top3_img_2;
    @ViewById
    ImageView rank_top3_img_3;
    @ViewById
    ImageView rank_top3_img_4;
    @ViewById
    ImageView rank_top3_img_5;
    @ViewById
    TextView rank_top3_nick_1;
    @ViewById
    TextView rank_top3_nick_2;
    @ViewById
    TextView rank_top3_nick_3;
    @ViewById
    TextView rank_top3_nick_4;
    @ViewById
    TextView rank_top3_nick_5;
    /**
     * Address-prefix views for the football leaderboard, written by initFootBallRank.
     */
    @ViewById
    TextView ball_address_01;
    @ViewById
    TextView ball_address_02;
    @ViewById
    TextView ball_address_03;
    @ViewById
    TextView ball_address_04;
    @ViewById
    TextView ball_address_05;
    /**
     * Address-prefix views for the score leaderboard; the jf_address views pair with the rank_top1
     * views, not with rank_top3.
     */
    @ViewById
    TextView jf_address_01;
    @ViewById
    TextView jf_address_02;
    @ViewById
    TextView jf_address_03;
    @ViewById
    TextView jf_address_04;
    @ViewById
    TextView jf_address_05;
    /**
     * Runs setup in a fixed order: the layout comes first, because the annotated view fields are
     * bound when setContentView runs and the response callbacks write into them. The toolbar comes
     * next, and the three ranking requests come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_index);
        initToolbar();
        // an empty type loads the score ranking
        loadRankingScore("");
        // The three requests are not chained, so their responses may arrive in any order. This is
        // harmless because each type writes only to its own group of views. A failure in one does
        // not stop the others, and each failure shows its own toast.
        loadRankingScore("football");
        loadRankingScore("number");
    }

    /**
     * Returning true makes the inflated menu_user_photo items appear; the only item handled
     * specially is checked in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_photo, menu);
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

    /**
     * Installs the layout's toolbar as the action bar and puts the screen title into the toolbar's
     * own TextView instead of the default title.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so the up-button settings and the custom return
        // icon are applied only when it exists. The navigation listener below is set either way.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Hiding the built-in title keeps it from appearing alongside text_view_toolbar_title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }

        // The navigation icon acts like the system back button rather than navigating up to a
        // parent activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("排行榜");
    }

    /**
     * Opens the full score ranking with the type "score". loadRankingScore would treat "score" the
     * same as the empty string, since any value other than "number" or "football" selects the
     * score URL.
     */
    @Click(R.id.rank_top1)
    void onClickMoreScore(){
        // The generated RankDetailActivity_ builder supplies the Intent, and the type extra is
        // added by hand before starting it.
        Intent intent =  RankDetailActivity_.intent(this).get();
        intent.putExtra("type", "score");
        startActivity(intent);
    }

    /**
     * Same as onClickMoreScore but for the football list; the "football" string matches the one
     * loadRankingScore checks.
     */
    @Click(R.id.rank_top2)
    void onClickMoreFootBall(){
        Intent intent =  RankDetailActivity_.intent(this).get();
        intent.putExtra("type", "football");
        startActivity(intent);
    }

    /**
     * Same pattern for the number list, using the "number" string that loadRankingScore also
     * checks.
     */
    @Click(R.id.rank_top3)
    void onClickMoreNumber(){
        Intent intent =  RankDetailActivity_.intent(this).get();
        intent.putExtra("type", "number");
        startActivity(intent);
    }


    /**
     * Fetches the first page of one leaderboard and routes the parsed list to the fill method for
     * that type. The type string is compared twice, once here to pick the URL and once in
     * onSuccess to pick the fill method, so both branch chains must stay in step. For example, an
     * unknown value such as "abc" goes to the score URL and then to initScoreRank.
     */
    private void loadRankingScore(final String type) {

        Map<String, Object> params = new HashMap<>();
        // start 0 with limit 5 asks for the first five entries, matching the five view slots each
        // fill method has. Entries past index 4 would not be shown anyway.
        params.put("start", 0);
        params.put("limit", 5);
        String url;
        if ("number".equals(type)) {
            url = "http://203.0.113.10/box/boxdata/loadNumberRankInfo.do";
        } else if ("football".equals(type)) {
            url = "http://203.0.113.10/box/boxdata/loadFootBllRankInfo.do";
        } else {
            // Anything that is not "number" or "football" falls through to the score endpoint,
            // including the empty string from onCreate and null.
            url = "http://203.0.113.10/box/boxdata/loadScoreRankInfo.do";
        }
        // The plain map is turned into loopj RequestParams by TokenUtil before the request is
        // sent.
        RequestParams pSet = TokenUtil.getRequestParams(params);
        // type is final so the anonymous handler can still read it when the response arrives, long
        // after this method has returned.
        getClient().get(url, pSet, new BaseJsonHttpResponseHandler<Result<RankInfo, String>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<RankInfo, String> obj) {
                // Only a non-null Result whose success flag is set reaches the views. A response
                // with success false changes nothing and shows no message.
                if (obj != null && obj.success) {
                    if ("number".equals(type)) {
                        initNumberRank(obj.getList());
                    } else if ("football".equals(type)) {
                        initFootBallRank(obj.getList());
                    } else {
                        initScoreRank(obj.getList());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<RankInfo, String> errorResponse) {
                // A failed request, such as one with an error status, shows the same short toast
                // for every type and leaves that leaderboard's views as the layout defined them.
                Toast.makeText(RankingIndexActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<RankInfo, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The TypeToken keeps the generic arguments of Result<RankInfo, String> at run
                // time, so Gson builds RankInfo elements instead of plain maps. The body is parsed
                // the same way whether isFailure is true or false.
                Result<RankInfo, String> re = gson.fromJson(rawJsonData, new TypeToken<Result<RankInfo, String>>() {
                }.getType());
                return re;
            }
        });
    }

    /**
     * Fills the score leaderboard from up to five entries, one block per index. Each block runs
     * only when the list has an entry at that index. With three entries, slots 4 and 5 keep their
     * layout contents and get no click listener, and an empty list leaves every slot untouched.
     */
    void initScoreRank(final List<RankInfo> scores) {
        if (!scores.isEmpty()) {
            if (scores.size() > 0) {
                // The first entry's image URL gets a different suffix from entries 2 to 5.
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(0).getHeadImage() + "@!p-a-h-w900-h450", rank_top1_img_1, ImageManager.options);
                rank_top1_nick_1.setText(scores.get(0).getNickName());
                if (scores.get(0).getAddress() != null) {
                    // Shows at most the first two characters of the address: "Shanghai" becomes
                    // "Sh", and Math.min lets a one-character address show whole. A null address
                    // skips the update and keeps whatever text the view already had.
                    jf_address_01.setText(scores.get(0).getAddress().substring(0, Math.min(2, scores.get(0).getAddress().length())));
                }
                // A new listener is attached on every successful load and replaces any earlier one
                // on this view.
                rank_top1_img_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account is read when the image is tapped, not when the list loads.
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            // Index 0 is fixed in this listener and read from the captured list,
                            // so the user code sent under "userCode" belongs to the entry loaded
                            // into this slot.
                            intent.putExtra("userCode", scores.get(0).getUserCode());
                            startActivity(intent);
                        } else {
                            // Without an account, the tap opens LoginActivity_ instead of the
                            // profile.
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }

            if (scores.size() > 1) {
                // Entries 2 to 5 share one URL suffix; apart from the index and target views, each
                // block below repeats the first.
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(1).getHeadImage() + "@!p-l-h-e-280-n", rank_top1_img_2, ImageManager.options);
                rank_top1_nick_2.setText(scores.get(1).getNickName());
                if (scores.get(1).getAddress() != null) {
                    jf_address_02.setText(scores.get(1).getAddress().substring(0, Math.min(2, scores.get(1).getAddress().length())));
                }
                rank_top1_img_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(1).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 2) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(2).getHeadImage() + "@!p-l-h-e-280-n", rank_top1_img_3, ImageManager.options);
                rank_top1_nick_3.setText(scores.get(2).getNickName());
                if (scores.get(2).getAddress() != null) {
                    jf_address_03.setText(scores.get(2).getAddress().substring(0, Math.min(2, scores.get(2).getAddress().length())));
                }
                rank_top1_img_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(2).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 3) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(3).getHeadImage() + "@!p-l-h-e-280-n", rank_top1_img_4, ImageManager.options);
                rank_top1_nick_4.setText(scores.get(3).getNickName());
                if (scores.get(3).getAddress() != null) {
                    jf_address_04.setText(scores.get(3).getAddress().substring(0, Math.min(2, scores.get(3).getAddress().length())));
                }
                rank_top1_img_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(3).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            // Index 4 is the last slot filled, so any further entries in the list are not shown.
            if (scores.size() > 4) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(4).getHeadImage() + "@!p-l-h-e-280-n", rank_top1_img_5, ImageManager.options);
                rank_top1_nick_5.setText(scores.get(4).getNickName());
                if (scores.get(4).getAddress() != null) {
                    jf_address_05.setText(scores.get(4).getAddress().substring(0, Math.min(2, scores.get(4).getAddress().length())));
                }
                rank_top1_img_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(4).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the football leaderboard into the rank_top2 and ball_address views, with the same
     * per-index rules, address trimming and click behaviour as initScoreRank.
     */
    void initFootBallRank(final List<RankInfo> scores) {
        if (!scores.isEmpty()) {
            if (scores.size() > 0) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(0).getHeadImage() + "@!p-a-h-w900-h450", rank_top2_img_1, ImageManager.options);
                rank_top2_nick_1.setText(scores.get(0).getNickName());
                if (scores.get(0).getAddress() != null) {
                    ball_address_01.setText(scores.get(0).getAddress().substring(0, Math.min(2, scores.get(0).getAddress().length())));
                }
                rank_top2_img_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(0).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }

            if (scores.size() > 1) {
                // Unlike initScoreRank, entries 2 to 5 here load the head image value with nothing
                // appended; only the first entry gets a suffix.
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(1).getHeadImage(), rank_top2_img_2, ImageManager.options);
                rank_top2_nick_2.setText(scores.get(1).getNickName());
                if (scores.get(1).getAddress() != null) {
                    ball_address_02.setText(scores.get(1).getAddress().substring(0, Math.min(2, scores.get(1).getAddress().length())));
                }
                rank_top2_img_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(1).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 2) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(2).getHeadImage(), rank_top2_img_3, ImageManager.options);
                rank_top2_nick_3.setText(scores.get(2).getNickName());
                if (scores.get(2).getAddress() != null) {
                    ball_address_03.setText(scores.get(2).getAddress().substring(0, Math.min(2, scores.get(2).getAddress().length())));
                }
                rank_top2_img_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(2).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 3) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(3).getHeadImage(), rank_top2_img_4, ImageManager.options);
                rank_top2_nick_4.setText(scores.get(3).getNickName());
                if (scores.get(3).getAddress() != null) {
                    ball_address_04.setText(scores.get(3).getAddress().substring(0, Math.min(2, scores.get(3).getAddress().length())));
                }
                rank_top2_img_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(3).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 4) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(4).getHeadImage(), rank_top2_img_5, ImageManager.options);
                rank_top2_nick_5.setText(scores.get(4).getNickName());
                if (scores.get(4).getAddress() != null) {
                    ball_address_05.setText(scores.get(4).getAddress().substring(0, Math.min(2, scores.get(4).getAddress().length())));
                }
                rank_top2_img_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(4).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the number leaderboard into the rank_top3 and number_address views, with the same
     * per-index rules and the same click behaviour as the other two fill methods.
     */
    void initNumberRank(final List<RankInfo> scores) {
        if (!scores.isEmpty()) {
            if (scores.size() > 0) {
                // Only the top slot gets the suffix; entries 2 to 5 below load the bare head image
                // path, as in initFootBallRank.
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(0).getHeadImage() + "@!p-a-h-w900-h450", rank_top3_img_1, ImageManager.options);
                rank_top3_nick_1.setText(scores.get(0).getNickName());
                if (scores.get(0).getAddress() != null) {
                    number_address_01.setText(scores.get(0).getAddress().substring(0, Math.min(2, scores.get(0).getAddress().length())));
                }
                rank_top3_img_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(0).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }

            if (scores.size() > 1) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(1).getHeadImage(), rank_top3_img_2, ImageManager.options);
                rank_top3_nick_2.setText(scores.get(1).getNickName());
                if (scores.get(1).getAddress() != null) {
                    number_address_02.setText(scores.get(1).getAddress().substring(0, Math.min(2, scores.get(1).getAddress().length())));
                }
                rank_top3_img_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(1).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 2) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(2).getHeadImage(), rank_top3_img_3, ImageManager.options);
                rank_top3_nick_3.setText(scores.get(2).getNickName());
                if (scores.get(2).getAddress() != null) {
                    number_address_03.setText(scores.get(2).getAddress().substring(0, Math.min(2, scores.get(2).getAddress().length())));
                }
                rank_top3_img_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(2).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            if (scores.size() > 3) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(3).getHeadImage(), rank_top3_img_4, ImageManager.options);
                rank_top3_nick_4.setText(scores.get(3).getNickName());
                if (scores.get(3).getAddress() != null) {
                    number_address_04.setText(scores.get(3).getAddress().substring(0, Math.min(2, scores.get(3).getAddress().length())));
                }
                rank_top3_img_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(3).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
            // Fifth and last slot of the number leaderboard; when fewer than five entries arrive,
            // it keeps its layout contents and gets no listener.
            if (scores.size() > 4) {
                ImageManager.imageLoader.displayImage("http://img.example/" + scores.get(4).getHeadImage(), rank_top3_img_5, ImageManager.options);
                rank_top3_nick_5.setText(scores.get(4).getNickName());
                if (scores.get(4).getAddress() != null) {
                    number_address_05.setText(scores.get(4).getAddress().substring(0, Math.min(2, scores.get(4).getAddress().length())));
                }
                rank_top3_img_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getUser_2().getAccount() != null) {
                            Intent intent = new Intent(RankingIndexActivity.this, OtherPropleActivity_.class);
                            intent.putExtra("userCode", scores.get(4).getUserCode());
                            startActivity(intent);
                        } else {
                            LoginActivity_.intent(RankingIndexActivity.this).start();
                        }
                    }
                });
            }
        }
    }
}
