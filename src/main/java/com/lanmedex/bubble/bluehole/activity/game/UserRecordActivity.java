/*
 * Shows the signed-in player's game records in a list and can fetch a numeric PK match to open the
 * battle screen. onCreate runs init, then initToolbar, then loadRecord. init has to come first
 * because loadRecord's callback writes into the list, adapter and views that init creates.
 * loadRecord posts the user code and page size, appends the parsed PkMainVO records to list and
 * switches between the list view and the empty layout. loadNumberBox is public and takes a PK
 * code; when the server reports success it starts UserPKActivity_ with the parsed result.
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.RecordMessageAdapter;
import com.lanmedex.bubble.bluehole.entity.PkFootballRule;
import com.lanmedex.bubble.bluehole.entity.PkMain;
import com.lanmedex.bubble.bluehole.entity.PkMainVO;
import com.lanmedex.bubble.bluehole.entity.PkNumberRule;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 玩家游戏战绩界面
 */
public class UserRecordActivity extends BaseActionBarActivity {
    int page = 1;
    /**
     * Page size: the most records one load asks for, sent as the "number" parameter.
     */
    int number = 20;
    ListView dropdownListView;
    //空布局
    RelativeLayout empty_show;
    /**
     * Records received so far; each successful load appends to it and then hands the whole list to
     * the adapter.
     */
    private List<PkMainVO> list;
    private RecordMessageAdapter recordMessageAdapter;
    List<PkFootballRule> pkFootballRuleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_record);
        init();
        initToolbar();
        loadRecord();
    }

    /**
     * Builds the backing list and adapter and binds the adapter to the record list view;
     * loadRecord's callback uses every field set here, so this must run before it.
     */
    private void init() {
        list = new ArrayList();
        recordMessageAdapter = new RecordMessageAdapter(this);
        dropdownListView = (ListView) findViewById(R.id.record_listview);

        empty_show = (RelativeLayout) findViewById(R.id.empty_show);
        dropdownListView.setAdapter(recordMessageAdapter);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        this.setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so the home-as-up settings are applied only when an
        // action bar was actually installed.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        // Clicks on the navigation icon go to onBackPressed, so the up arrow behaves like the back
        // key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("游戏战绩");
    }

    /**
     * 获得玩家游戏战绩
     */
    private void loadRecord() {
        // Every call asks for records from offset 0, at most number (20) of them; TokenUtil builds
        // the posted RequestParams from this map.
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", MyApplication.userCode);
        params.put("start", 0);
        params.put("number", number);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        getClient().post("http://203.0.113.10/box/boxdata/loadRecord.do", pSet, new BaseJsonHttpResponseHandler<List<PkMainVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<PkMainVO> response) {

                // Results are appended rather than replacing the list, so repeated loads would
                // accumulate entries; the adapter then receives the full list and redraws.
                list.addAll(response);
                recordMessageAdapter.setList(list);
                recordMessageAdapter.notifyDataSetChanged();
                // Emptiness is judged from the adapter after it has the list: with zero records
                // the empty layout is shown and the list hidden, otherwise the reverse.
                if (recordMessageAdapter.isEmpty()) {
                    empty_show.setVisibility(View.VISIBLE);
                    dropdownListView.setVisibility(View.GONE);
                } else {
                    empty_show.setVisibility(View.GONE);
                    dropdownListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<PkMainVO> errorResponse) {
                // A failed request only shows a toast; the list contents and view visibility stay
                // as they were.
                Toast.makeText(UserRecordActivity.this, "加载战绩失败", Toast.LENGTH_LONG).show();
            }

            @Override
            protected List<PkMainVO> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The anonymous TypeToken subclass keeps the generic type List<PkMainVO>, so Gson
                // builds PkMainVO objects; isFailure is ignored, so failure bodies are parsed the
                // same way.
                return gson.fromJson(rawJsonData, new TypeToken<List<PkMainVO>>() {
                }.getType());
            }
        });
    }

    /**
     * 加载数字PK数据，成功后打开对战界面
     */
    public void loadNumberBox(String pkCode, final String nickName, final String headImag) {
        // nickName and headImag are final because the anonymous handler reads them later, when the
        // reply arrives.
        Map<String, Object> params = new HashMap<>();
        params.put("pkCode", pkCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        client.post("http://203.0.113.10/box/boxdata/loadNumberPKInfo.do", pSet, new BaseJsonHttpResponseHandler<Result<PkNumberRule, PkMain>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<PkNumberRule, PkMain> obj) {
                // The battle screen opens only when a result was parsed, its success flag is set
                // and its message equals "100"; any other reply is dropped without feedback.
                if (obj != null) {
                    if (obj.success && "100".equals(obj.getMessage())) {
                        Intent intent = UserPKActivity_.intent(UserRecordActivity.this).get();
                        // The whole parsed Result travels as the "options" extra, which requires
                        // Result to be Serializable or Parcelable for this putExtra call.
                        intent.putExtra("options", obj);
                        // The opponent's nickname and head image are stored through MyApplication
                        // setters instead of the intent, before the activity starts.
                        MyApplication.setChallengeName(nickName);
                        MyApplication.setChallengeHeadImage(headImag);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<PkNumberRule, PkMain> errorResponse) {
                Toast.makeText(UserRecordActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Result<PkNumberRule, PkMain> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<PkNumberRule, PkMain>>() {
                }.getType());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_record, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
