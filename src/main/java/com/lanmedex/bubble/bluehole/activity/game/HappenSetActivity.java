/*
 * Settings screen with three switches that enable login, gift and question notices. onCreate turns
 * a switch on when its NoticOnOffUtil getter returns 0. The listeners attached in init apply each
 * toggle and save the switch's getState() minus 2 as the int "state" in the preference file
 * "dltz", "lwtz" or "quetz".
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.NoticOnOffUtil;
import com.lanmedex.bubble.bluehole.util.SwitchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HappenSetActivity extends AppCompatActivity {
    @ViewById
    SwitchView login_on_off;
    @ViewById
    SwitchView gift_on_off;
    @ViewById
    SwitchView question_on_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happen_set);
        initToolbar();
        // AndroidAnnotations binds the @ViewById fields when setContentView runs, so the switches
        // exist here. This code only switches them on; otherwise they keep their layout default.
        if (NoticOnOffUtil.getDltz(HappenSetActivity.this) == 0) {
            login_on_off.setState(true);
        }
        if (NoticOnOffUtil.getLwtz(HappenSetActivity.this) == 0) {
            gift_on_off.setState(true);
        }
        if (NoticOnOffUtil.getQuetz(HappenSetActivity.this) == 0) {
            question_on_off.setState(true);
        }

    }

    /**
     * Runs after view injection, so all three switches are non-null when the listeners are
     * attached.
     */
    @AfterViews
    void init() {
        login_on_off.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // The listener applies the toggle itself before reading getState(), so the saved
                // value reflects the new position.
                login_on_off.toggleSwitch(true);
                changeDltz(login_on_off.getState());
            }

            @Override
            public void toggleToOff(View view) {
                login_on_off.toggleSwitch(false);
                changeDltz(login_on_off.getState());
            }
        });
        gift_on_off.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                gift_on_off.toggleSwitch(true);
                changeLwtz(gift_on_off.getState());
            }

            @Override
            public void toggleToOff(View view) {
                gift_on_off.toggleSwitch(false);
                changeLwtz(gift_on_off.getState());
            }
        });
        question_on_off.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                question_on_off.toggleSwitch(true);
                changeQuetz(question_on_off.getState());
            }

            @Override
            public void toggleToOff(View view) {
                question_on_off.toggleSwitch(false);
                changeQuetz(question_on_off.getState());
            }
        });
    }

    /**
     * Each file holds one int under "state". The saved value is the switch state minus 2, so a
     * state of 2 is saved as 0. commit() writes synchronously and finishes before the method
     * returns.
     */
    private void changeDltz(int state) {
        SharedPreferences behavior = getSharedPreferences("dltz", MODE_PRIVATE);
        SharedPreferences.Editor editor = behavior.edit();
        int stateValue = state - 2;
        editor.putInt("state", stateValue);
        editor.commit();
    }

    /**
     * Same scheme as changeDltz, kept in the "lwtz" file for the gift switch.
     */
    private void changeLwtz(int state) {
        SharedPreferences behavior = getSharedPreferences("lwtz", MODE_PRIVATE);
        SharedPreferences.Editor editor = behavior.edit();
        int stateValue = state - 2;
        editor.putInt("state", stateValue);
        editor.commit();
    }

    /**
     * Same scheme as changeDltz, kept in the "quetz" file for the question switch.
     */
    private void changeQuetz(int state) {
        SharedPreferences behavior = getSharedPreferences("quetz", MODE_PRIVATE);
        SharedPreferences.Editor editor = behavior.edit();
        int stateValue = state - 2;
        editor.putInt("state", stateValue);
        editor.commit();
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
        // Titles the screen "消息过滤" in the custom toolbar text view, because the default title
        // display is turned off above.
        mToolBarTextView.setText("消息过滤");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_happen_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
