/*
 * Plays a single notification sound in two ways. ring plays the system default notification sound
 * once on the notification stream and returns the player for the caller to release. sun plays a
 * bundled raw sound and releases the player itself when playback ends.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lanmedex.bubble.bluehole.R;

public class HintVoiceUtil {
	// 铃声
	public static MediaPlayer ring(Context context) throws Exception {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setDataSource(context, alert);
		final AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// With the notification stream muted, the player is returned with its data source set but
		// neither prepared nor started; the caller must still release it.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}

		return mMediaPlayer;
	}

	// 音效
	public static void sun(Context context) {
		// MediaPlayer.create returns null when the resource cannot be opened, which would make the
		// next line throw.
		MediaPlayer mp = MediaPlayer.create(context, R.raw.sun);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Releasing on completion frees the player, since sun keeps no reference to it
				// after returning.
				player.release();
			}
		});
		mp.start();
	}
}
