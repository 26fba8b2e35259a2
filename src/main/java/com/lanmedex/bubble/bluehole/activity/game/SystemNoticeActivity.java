/*
 * Shows the list of game notice messages sent to the signed-in user. On creation it sets up a
 * toolbar whose back icon acts as the Back key, and reads the sender name from the launching
 * intent and the receiver name from shared preferences. It then makes sure a notice Session row
 * exists for the current account, and loads the matching Msg rows, newest first, into a
 * SystemNoticeAdapter bound to the ListView.
 */
package com.lanmedex.bubble.bluehole.activity.game;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.SystemNoticeAdapter;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SystemNoticeActivity extends BaseActionBarActivity {

	@ViewById
	RelativeLayout empty_show;
	@ViewById
	ListView messageList;
	SystemNoticeAdapter adapter;

	/**
	 * Replaced in initData by the query result, which is then passed to the adapter.
	 */
	private List<Msg> listMsg = new ArrayList<Msg>();
	/**
	 * Count of loaded messages: reset to zero, then set to the size of the list read in initData.
	 */
	private int offset;
	@Extra("userName")
	String userName;
	private String otherName;
	private String myName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		initToolbar();
		// otherName filters the Msg query by sender; myName, read from the preference key
		// username, filters it by receiver.
		otherName = userName;
		myName = PreferencesUtils.getSharePreStr(this, "username");
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed and nothing else happens.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/***
	 * 处理导航按钮
	 */
	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Hides the built-in title so only the custom TextView, set at the end of this method,
		// shows one.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mToolBarTextView.setText("系统消息");
	}

	public void initData() {
		offset = 0;
		// Looks up the single notice session keyed by this sender tag and the current account. A
		// row is written only when none is found, so repeated visits do not add duplicates.
		Session existingSession = new Select().from(Session.class).where("SsFrom = ?", "from_game_notice").and("SsTo = ?", MyApplication.user.getAccount()).executeSingle();
		if (existingSession == null) {
			Session session = new Session();
			session.setFrom("from_game_notice");
			session.setTo(MyApplication.user.getAccount());
			session.setNotReadCount("0");
			session.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
			session.setType("from_game_notice");
			session.setContent("游戏消息");
			session.setFromHead(null);
			session.setFromName("游戏对战信息");
			session.setBak1(null);
			session.setBak2("N006");
			session.setBak3(null);
			session.save();
		}
		// Both names must match exactly. Ordering by id descending puts the most recently saved
		// messages first.
		listMsg = new Select().from(Msg.class).where("FromUser=?", otherName).and("ToUser=?", myName).orderBy("id DESC").execute();
		offset = listMsg.size();
		adapter = new SystemNoticeAdapter(SystemNoticeActivity.this);
		adapter.setList(listMsg);
		messageList.setAdapter(adapter);
		messageList.setDivider(null);
	}
}
