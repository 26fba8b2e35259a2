/*
 * Displays the static user agreement layout under a toolbar. The toolbar's title is set in code,
 * and its back arrow behaves like the system back key.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;

/**
 * 用户协议 (LoginActivity 的 textview_regist_line 打开)
 */
public class ClauseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clause);
        // Must run after setContentView, because the toolbar and title views are looked up in that
        // layout.
        initToolbar();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        // The action bar flags and the custom back icon are applied only when the support action
        // bar exists. The title text is set either way.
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
        mToolBarTextView.setText("用户协议");
    }
}
