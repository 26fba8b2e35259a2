/*
 * Plays an AndroidViewAnimations technique once on the given view through YoYo, lasting the given
 * number of milliseconds.
 */
package com.lanmedex.bubble.bluehole.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class GoodAnimUtil {
	public static void showAnimation(View mView, Techniques technique,
			int duration) {
		YoYo.with(technique).duration(duration).playOn(mView);
	}
}
