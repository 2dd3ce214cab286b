/*
 * Streams one audio URL at a time. Player stops any current sound, prepares the new source
 * asynchronously and starts it when it is ready; stop releases the player. isPlay is true from a
 * Player call until completion, an error or stop, including while preparing.
 */
package com.melmenix.runnable;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 老师播放的背景音乐：按地址在线播放。
 */
public class AudioPlayer {

	private MediaPlayer mediaPlayer;

	public boolean isPlay() {
		return mediaPlayer != null;
	}

	public void Player(String url) {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Compares with the current player, so a callback from a replaced player does
					// not release the newer one.
					if (mp == mediaPlayer) {
						stop();
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mediaPlayer) {
						stop();
					}
					// Returning true marks the error as handled, so the completion listener is not
					// called as well.
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
