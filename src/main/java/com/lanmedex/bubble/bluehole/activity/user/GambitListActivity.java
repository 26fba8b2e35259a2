/*
 * Loads and shows, in a grid, the topics followed by the user passed in the launching intent.
 * onCreate reads the user code and name from the intent, writes the heading, sets up the toolbar,
 * then calls initGridView, which attaches an empty adapter and starts initData. initData shows a
 * non-cancelable progress dialog and posts the user code through TokenUtil. The JSON reply is
 * parsed into a Result of SectionVO, and its list is added to the adapter on success, while a
 * failure only hides the dialog and shows a toast. onDestroy dismisses the dialog.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.HuaTiAdapter;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerGridView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class GambitListActivity extends BaseActionBarActivity{

    /**
     * Created in onCreate before initGridView, because initGridView calls initData, which
     * configures and shows this dialog at once; both request callbacks hide it.
     */
    private SweetAlertDialog pDialog;
    String userCode;
    String userName;
    InnerGridView gridView;
    @ViewById
    TextView text;
    HuaTiAdapter htAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gambit_list);
        // Must stay ahead of initGridView, since loading starts from there and uses pDialog
        // immediately.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        Intent intent=getIntent();
        // userCode is used only as the toUserCode request parameter and userName only in the
        // heading, so the caller has to put both extras in the intent.
        userCode=intent.getStringExtra("userCode");
        userName=intent.getStringExtra("userName");
        // If the userName extra is absent, string concatenation writes "null" in front of the
        // fixed suffix.
        text.setText(userName+" "+"关注的话题");
        initToolbar();
        initGridView();
    }

    private void initToolbar(){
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
                GambitListActivity.this.onBackPressed();
            }
        });
        mToolBarTextView.setText("话题");
    }
    private void initGridView(){
        gridView=(InnerGridView)findViewById(R.id.gridview);
        // The adapter starts with no list, so the grid stays empty until initData's success
        // callback adds the server's topics.
        htAdapter=new HuaTiAdapter(this,null);
        gridView.setAdapter(htAdapter);
        initData();
    }
    public void initData(){
        // Cancelable is off so the user cannot close the dialog by hand while the request is
        // pending; the callbacks hide it instead of dismissing it, so the same instance can be
        // shown again.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("toUserCode",userCode );
        RequestParams pSet = TokenUtil.getRequestParams(map);
        // The post is asynchronous, so onCreate returns before any of the callbacks below runs.
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/searchHT.do", pSet, new BaseJsonHttpResponseHandler<Result<SectionVO, String>>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, Result<SectionVO, String> res) {

                pDialog.hide();
                // add appends the returned list to whatever the adapter already holds; the grid
                // starts empty, so after the single call from onCreate it holds just this reply.
                htAdapter.add(res.getList());

            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, Result<SectionVO, String> res) {
                pDialog.hide();
                Toast.makeText(GambitListActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();

            }

            @Override
            protected Result<SectionVO, String> parseResponse(String s, boolean b) throws Throwable {
                // The anonymous TypeToken subclass keeps the generic arguments of Result, so Gson
                // can build SectionVO elements instead of generic maps.
                return gson.fromJson(s, new TypeToken<Result< SectionVO,String>>() {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and nothing else happens.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // dismiss, not hide, so the dialog window is released before the activity is destroyed.
        if(pDialog!=null){
            pDialog.dismiss();
        }
        super.onDestroy();
    }
}
