/*
 * Plays one video at a time on a VideoView and keeps the controls in step with it. startPlay and
 * reStartPlay load a URI, seek and start; stopPlay and onPause store the position in lastPosition
 * so that reStartPlay can resume there. While the activity is resumed, a one-second poll refreshes
 * the seek bar, the time and the play button, unless an error has replaced the time text. Gesture
 * callbacks show a tip that disappears 500 ms after the slide ends.
 */
package com.ixleria.kaoyan.home;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixleria.kaoyan.R;

import java.util.Locale;

/**
 * Player screen shared by online and offline play: a framework VideoView (mVV) with a control bar
 * (previous, play/pause, next, seek bar, time), the video name, and the volume, brightness and
 * seek gestures of TouchBaseActivity. Play, previous, next and completion are handed to the
 * OnPlayControlListener, which decides what to play.
 */
public class PlayerBaseActivity extends TouchBaseActivity implements View.OnClickListener,
		TouchBaseActivity.OnPlayerTouchListener
{
	private static final int PROGRESS_INTERVAL = 1000;

	public Uri currentPlayUri;
	public VideoView mVV;
	private View layout_player;
	private View layout_controls;
	private TextView tv_video_name;
	private TextView tv_gesture_tip;
	private TextView tv_time;
	private Button btn_play;
	private SeekBar seekbar;
	private OnPlayControlListener playControlListener;
	// 离开页面时的播放位置, 回来时从这里继续
	private int lastPosition;
	// 播放出错后保留错误提示, 不再用进度覆盖
	private boolean playError;
	/**
	 * Created with the activity on the main thread, so every posted runnable runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler();

	public interface OnPlayControlListener
	{
		void onPreviousVideo();

		void onNextVideo();

		void onPauseVideo();

		void onStartVideo();

		void onCompletion();
	}

	/**
	 * Refreshes, then reposts itself every PROGRESS_INTERVAL ms; onResume posts it once and
	 * onPause removes it, so only one chain runs at a time.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateProgress();
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	private Runnable hideTipRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			tv_gesture_tip.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		setPlayerTouchListener(this);

		layout_player = findViewById(R.id.layout_player);
		layout_controls = findViewById(R.id.layout_controls);
		tv_video_name = (TextView) findViewById(R.id.tv_video_name);
		tv_gesture_tip = (TextView) findViewById(R.id.tv_gesture_tip);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(this);
		findViewById(R.id.btn_previous).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags cause a seek: the poll's setProgress calls arrive with fromUser
				// false. Progress is in ms because the poll sets the maximum to the duration.
				if (fromUser)
				{
					mVV.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		mVV = (VideoView) findViewById(R.id.video_view);
		mVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				updatePlayButton();
				if (playControlListener != null)
				{
					playControlListener.onCompletion();
				}
			}
		});
		mVV.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				playError = true;
				tv_time.setText("视频无法播放");
				updatePlayButton();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		handler.post(progressRunnable);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(progressRunnable);
		// A reported position of 0 keeps the earlier saved value, so a pause before playback
		// begins does not lose the resume point.
		if (mVV.getCurrentPosition() > 0)
		{
			lastPosition = mVV.getCurrentPosition();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Drops both pending runnables before the player is stopped and the views go away, so no
		// poll or tip hide runs afterwards.
		handler.removeCallbacksAndMessages(null);
		mVV.stopPlayback();
		super.onDestroy();
	}

	public void setPlayControlListener(OnPlayControlListener playControlListener)
	{
		this.playControlListener = playControlListener;
	}

	/**
	 * 从 startMs 开始播放 uri (网络 m3u8 地址或本地文件路径)
	 */
	public void startPlay(Uri uri, String name, int startMs)
	{
		currentPlayUri = uri;
		setName(name);
		// Set now so that stopping or pausing before any progress still resumes at startMs; e.g.
		// startMs 90000 starts at 01:30, and 0 or less plays from the start.
		lastPosition = startMs;
		playError = false;
		mVV.setVideoURI(uri);
		if (startMs > 0)
		{
			mVV.seekTo(startMs);
		}
		mVV.start();
		updatePlayButton();
	}

	/**
	 * 回到页面后从离开时的位置继续播放
	 */
	public void reStartPlay(Uri uri)
	{
		// Unlike startPlay, this keeps the current name and the saved position, and seeks to
		// lastPosition only when it is above 0.
		currentPlayUri = uri;
		playError = false;
		mVV.setVideoURI(uri);
		if (lastPosition > 0)
		{
			mVV.seekTo(lastPosition);
		}
		mVV.start();
		updatePlayButton();
	}

	public void stopPlay()
	{
		if (mVV.getCurrentPosition() > 0)
		{
			lastPosition = mVV.getCurrentPosition();
		}
		mVV.stopPlayback();
		updatePlayButton();
	}

	public void pausePlay()
	{
		if (mVV.isPlaying())
		{
			mVV.pause();
		}
		updatePlayButton();
	}

	public void restorePlay()
	{
		// Only resumes the loaded player; after stopPlay, which releases it, use reStartPlay or
		// startPlay to load the URI again.
		mVV.start();
		updatePlayButton();
	}

	public void setName(String name)
	{
		tv_video_name.setText(name);
	}

	/**
	 * 离线播放时只显示播放器, 不显示课程名、缓存按钮和课程列表
	 */
	public void setOfflineFullScreen(boolean isFullScreen)
	{
		int visibility = isFullScreen ? View.GONE : View.VISIBLE;
		findViewById(R.id.rl_kename).setVisibility(visibility);
		findViewById(R.id.layout_content).setVisibility(visibility);
	}

	/**
	 * 播放器占满整个页面
	 */
	public void setMaxSize()
	{
		ViewGroup.LayoutParams params = layout_player.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layout_player.setLayoutParams(params);
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener, all three buttons do nothing, not even pause.
		if (playControlListener == null)
		{
			return;
		}
		switch (v.getId())
		{
			case R.id.btn_play:
				// Pausing happens here, but starting is left entirely to the listener's
				// onStartVideo.
				if (mVV.isPlaying())
				{
					pausePlay();
					playControlListener.onPauseVideo();
				}
				else
				{
					playControlListener.onStartVideo();
				}
				break;
			case R.id.btn_previous:
				playControlListener.onPreviousVideo();
				break;
			case R.id.btn_next:
				playControlListener.onNextVideo();
				break;
			default:
				break;
		}
	}

	private void updatePlayButton()
	{
		btn_play.setText(mVV.isPlaying() ? "暂停" : "播放");
	}

	private void updateProgress()
	{
		// After an error the poll stops writing, so the error text stays until startPlay or
		// reStartPlay clears the flag.
		if (playError)
		{
			return;
		}
		int position = mVV.getCurrentPosition();
		int duration = mVV.getDuration();
		// Before the video is prepared the duration is not positive, so the seek bar is left as it
		// is and the time shows the position over 00:00.
		if (duration > 0)
		{
			seekbar.setMax(duration);
			seekbar.setProgress(position);
		}
		tv_time.setText(formatTime(position) + "/" + formatTime(Math.max(duration, 0)));
		updatePlayButton();
	}

	private static String formatTime(int ms)
	{
		// Counts whole seconds and does not cap minutes at 60: 125000 ms gives 02:05 and 3725000
		// ms gives 62:05.
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private void showTip(String tip)
	{
		// Cancels a pending hide so that a tip shown during a new gesture is not cleared by an
		// earlier slide's timer.
		handler.removeCallbacks(hideTipRunnable);
		tv_gesture_tip.setText(tip);
		tv_gesture_tip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPlayVolume(int percentage)
	{
		showTip("音量 " + percentage + "%");
	}

	@Override
	public void onPlayBrightness(String brightness)
	{
		showTip("亮度 " + brightness + "%");
	}

	/**
	 * Same jump as TouchBaseActivity works out: grows with the fourth power of the drag in cm,
	 * signed by its direction and divided by coef. Shown while dragging, applied on release.
	 */
	@Override
	public void onPlaySeek(int coef, float gesturesize, boolean seek)
	{
		int duration = mVV.getDuration();
		// Example with coef 1: gesturesize 4 gives (4/8)^4 * 600000 + 3000 = 40500, a jump of 40.5
		// s; gesturesize -4 gives -40500, since the power is even and the sign comes from signum.
		double v = Math.pow(gesturesize / 8, 4) * 600000 + 3000;
		int jump = (int) ((Math.signum(gesturesize) * v) / coef);
		int target = mVV.getCurrentPosition() + jump;
		// The target is clamped to the range 0 to duration; the upper clamp is skipped while the
		// duration is unknown.
		if (duration > 0 && target > duration)
		{
			target = duration;
		}
		if (target < 0)
		{
			target = 0;
		}
		showTip(formatTime(target) + "/" + formatTime(Math.max(duration, 0)));
		if (seek)
		{
			mVV.seekTo(target);
		}
	}

	@Override
	public void onPlaySlideEnd()
	{
		// The tip stays for 500 ms after the slide, unless showTip cancels the hide first.
		handler.postDelayed(hideTipRunnable, 500);
	}

	@Override
	public void onPlayerTouch()
	{
		layout_controls.setVisibility(layout_controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
