/*
 * Stand-in for the SDL2 Android glue as the live-class SDK modified it (a non-Activity SDLActivity
 * driving the native stream player). No native player is here: it keeps the players the screens
 * add (user id to stream; a live stream's address on the chosen line), which one plays, the SDL main thread's life and pause state, and gives
 * a playing stream the decoder's nominal size.
 */
package org.libsdl.app;

import android.os.Handler;
import android.widget.LinearLayout;

import com.lanmelia.switchline.LineEntity;
import com.lanmelia.switchline.LineManagerUitls;
import com.media.VideoPlayer;
import com.renlania.BaseClass.BaseClassParams;
import com.utils.ToolsUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class SDLAdapterJni {

	/** The decoder's nominal output size. */
	private static final int STREAM_WIDTH = 640;
	private static final int STREAM_HEIGHT = 360;

	public static SDLSurface mSurface;
	public static Thread mSDLThread;
	public static LinearLayout relativeLayout;
	public static boolean isPlaying;
	public static int videoWidth;
	public static int videoHeight;
	public static final Semaphore sempPlayVod = new Semaphore(1);

	/** user id to stream name */
	private static final Map<String, String> players = new ConcurrentHashMap<String, String>();
	/** user id of the stream playing, or null */
	public static volatile String playing;
	public static volatile boolean paused;

	public static synchronized void initSDMMain() {
		if (mSDLThread == null) {
			mSDLThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(Long.MAX_VALUE);
					} catch (InterruptedException e) {
						// SDL main ends
					}
				}
			}, "SDLThread");
			mSDLThread.setDaemon(true);
			mSDLThread.start();
		}
	}

	public static synchronized void destoryLiveSDLMain() {
		destorySDLMain();
	}

	public static synchronized void destorySDLMain() {
		if (mSDLThread != null) {
			mSDLThread.interrupt();
			mSDLThread = null;
		}
		players.clear();
		playing = null;
		videoWidth = 0;
		videoHeight = 0;
	}

	public static void handlePause() {
		paused = true;
	}

	public static void nativeResume() {
		paused = false;
	}

	public static void handleResume() {
		paused = false;
	}

	public static void pauseMedia() {
		paused = true;
	}

	/** A live stream plays from the chosen down line, else from the media server. */
	public static void AddLiveMediaPlayer(String uid, String name, int userType, int micStatus, int cameraStatus,
			String mediaIndex, VideoPlayer player, String mediaName, boolean isDownMedia, int deskShareStatus,
			int liveTime, Handler handler) {
		LineEntity line = isDownMedia && LineManagerUitls.getInstance().getLineList() != null
				&& !LineManagerUitls.getInstance().getLineList().isEmpty() ? LineManagerUitls.getInstance().getCurLine() : null;
		players.put(uid, line != null
				? ToolsUtils.GetMediaUrl(line.getIp(), line.getIntPort(), mediaIndex, mediaIndex, mediaName)
				: ToolsUtils.GetMediaUrl(BaseClassParams.mediaIp, BaseClassParams.mediaPort, mediaIndex, mediaIndex, mediaName));
	}

	public static void AddVODMediaPlayer(String uid, String name, int userType, int micStatus, int cameraStatus,
			String mediaIndex, VideoPlayer player, String mediaName, boolean isDownMedia, int deskShareStatus,
			int liveTime, Handler handler) {
		players.put(uid, mediaName + mediaIndex);
	}

	/** Plays the user's stream; returns once it plays. */
	public static void StartPlayMedia(String uid) {
		if (players.containsKey(uid)) {
			playing = uid;
			paused = false;
			videoWidth = STREAM_WIDTH;
			videoHeight = STREAM_HEIGHT;
		}
	}

	public static void StartPlayVodMedia(String uid) {
		StartPlayMedia(uid);
	}

	/** Stops the user's stream; "" stops the one playing. */
	public static void StopVodMedia(String uid) {
		if ("".equals(uid) || uid.equals(playing)) {
			playing = null;
		}
	}

	/** The stream of the player playing, or null. */
	public static String playingStream() {
		String uid = playing;
		return uid == null ? null : players.get(uid);
	}

	public static void onNativeResize(int x, int y, int format) {
	}

	public static void onNativeSurfaceChanged() {
	}
}
