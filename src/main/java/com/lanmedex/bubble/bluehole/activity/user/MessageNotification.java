/*
 * Settings screen with two switches, one for message notifications and one for sound. Each is
 * stored as an int under the key "state" in its own private preferences file, "xxtz" or "sy".
 * onCreate turns a switch on when its stored value is 0, which is also what a missing value reads
 * as. Each switch listener moves the switch and writes the new state back at once.
 */
package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.SwitchView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 消息通知
 */
@EActivity
public class MessageNotification extends AppCompatActivity {
    /**
     * Injected by the AndroidAnnotations generated subclass when the layout is set, so onCreate
     * can use it after setContentView.
     */
    @ViewById
    SwitchView msg_on_off;
    @ViewById
    SwitchView voice_on_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notification);
        initToolbar();

        // A stored 0 means on; any other stored value leaves the switch in the state SwitchView
        // starts with.
        if (getXiaoxitongzhi()==0){
            msg_on_off.setState(true);
        }
        if (getShengyin()==0){
            voice_on_off.setState(true);
        }


        msg_on_off.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // The switch is moved first, so getState() returns the new value before it is
                // saved.
                msg_on_off.toggleSwitch(true);
                xiaoxitongzhi(msg_on_off.getState());
            }

            @Override
            public void toggleToOff(View view) {
                msg_on_off.toggleSwitch(false);
                xiaoxitongzhi(msg_on_off.getState());
            }
        });

        // Mirrors the message switch, saving through shengyin instead.
        voice_on_off.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                voice_on_off.toggleSwitch(true);
                shengyin(voice_on_off.getState());
            }

            @Override
            public void toggleToOff(View view) {
                voice_on_off.toggleSwitch(false);
                shengyin(voice_on_off.getState());
            }
        });

    }
    /**
     * Saves state minus 2, so a state of 2 is stored as 0, the value onCreate reads as on. commit
     * writes synchronously on the calling thread.
     */
    private void xiaoxitongzhi(int state){
        SharedPreferences preferences=getSharedPreferences("xxtz",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("state",state-2);
        editor.commit();
    }
    /**
     * Returns 0 when nothing was ever saved, so on first use the switch shows as on.
     */
    public int getXiaoxitongzhi(){
        SharedPreferences preferences=getSharedPreferences("xxtz",Context.MODE_PRIVATE);
        int state=preferences.getInt("state",0);
        return state;
    }
    /**
     * Same rule as xiaoxitongzhi, but for the sound switch and its own file.
     */
    private void shengyin(int state){
        SharedPreferences preferences=getSharedPreferences("sy",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("state",state-2);
        editor.commit();
    }
    public int getShengyin(){
        SharedPreferences preferences=getSharedPreferences("sy",Context.MODE_PRIVATE);
        int state=preferences.getInt("state",0);
        return state;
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
        mToolBarTextView.setText("消息");
    }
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
}
