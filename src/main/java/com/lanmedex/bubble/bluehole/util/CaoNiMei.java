/*
 * Keeps the running Application in a static field from onCreate, so getInstance returns it; before
 * that it returns null.
 */
package com.lanmedex.bubble.bluehole.util;

import android.app.Application;

public class CaoNiMei extends Application {

	private static CaoNiMei mApplication;
	@Override
	public void onCreate() {
		super.onCreate();

		mApplication = this;
	}
	public static CaoNiMei getInstance() {
		return mApplication;
	}

}
