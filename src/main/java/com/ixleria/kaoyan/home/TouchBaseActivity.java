/*
 * Turns touches on a player screen into three swipe gestures. Vertical drags on the right 40% of
 * the width change music-stream volume, on the left 40% change window brightness, and flatter
 * drags anywhere seek. onTouchEvent keeps the down point and the last point and classifies each
 * move by its slope. The first gesture to act claims mTouchAction until the next down, so one
 * swipe never mixes volume, brightness and seek. Results go to the OnPlayerTouchListener passed to
 * setPlayerTouchListener, and a swipe that claimed nothing is reported as a tap. Any
 * automatic-brightness override is handed back in onPause.
 */
package com.ixleria.kaoyan.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

public class TouchBaseActivity extends FragmentActivity {

	/**
	 * Intent extra keys offered to callers; nothing in this class reads them.
	 */
	public static final String PLAY_LOCATION = "item_location";
	public static final String PLAY_IS_SOFTWARE_CODEC = "is_software_codec";

	private OnPlayerTouchListener playerTouchListener;
	//手势动作标识
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;
	//触摸位置、原始的音量、触摸动作标识
	private float mTouchY, mTouchX, mInitTouchY, mVol;
	/**
	 * mTouchAction is the gesture that owns the current swipe; mSurfaceYDisplayRange is filled
	 * lazily with the shorter screen side and serves as the full-swipe distance.
	 */
	private int mTouchAction = TOUCH_NONE, mSurfaceYDisplayRange, mAudioMax;
	//第一次的亮度手势标识
	private boolean mIsFirstBrightnessGesture = true;
	//音频管理
	private AudioManager mAudioManager;
	//初始化时的亮度标识
	private float mRestoreAutoBrightness = -1f;

	/**
	 * When true, volume, brightness and seek are skipped, but the action stays none, so lifting
	 * the finger still calls onPlayerTouch.
	 */
	public boolean isLocked = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "no previous point", so events before the first down compute zero deltas.
        mTouchY = -1;
        mTouchX = -1;
        mAudioManager = (AudioManager) getApplication().getSystemService(
                Context.AUDIO_SERVICE);
		// Read once; a swipe across the whole range moves the volume by this many steps.
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Returns the system to automatic brightness whenever the activity leaves the foreground.
        restoreBrightness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioManager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);

        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels,
                    screen.heightPixels);
        float y_changed = 0, x_changed = 0;
        // Deltas are measured from the last stored point, which vertical moves refresh but seek
        // moves don't, so during a seek x_changed is the total horizontal travel since the down
        // event.
        if (mTouchX != -1 && mTouchY != -1) {
            y_changed = event.getRawY() - mTouchY;
            x_changed = event.getRawX() - mTouchX;
        }


        // coef is the gradient's move to determine a neutral zone
        float coef = Math.abs(y_changed / x_changed);
        // Horizontal travel in centimetres: inches times 2.54, e.g. 320 px at 160 xdpi is 5.08 cm;
        // coef above is infinite when only y changed, so that counts as vertical.
        float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);
        // Grows as the finger ends above its down point: 1 inch up gives (1 + 0.5) × 2 = 3, while
        // any end below is clamped to 1; it is passed as the seek divisor.
        float delta_y = Math.max(1f, ((mInitTouchY - event.getRawY()) / screen.xdpi + 0.5f) * 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getRawY();
                mInitTouchY = event.getRawY();
                // Stored as a float so small volume moves add up across events instead of being
                // lost to whole steps.
                mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;
                // Seek
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                /* Volume (right side) or brightness (left side) */
                if (mTouchAction != TOUCH_SEEK && coef > 2) {
                    // Moves under 5% of the range return early without updating the last point, so
                    // they add up until they pass it; on a 1080-px range that takes 54 px.
                    if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                        return false;
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    // The middle fifth of the width changes nothing, but the last point still
                    // moves.
                    if ((int) mTouchX > ((screen.widthPixels * 3) / 5) && !isLocked)
                        doVolumeTouch(y_changed);
                    if ((int) mTouchX < ((screen.widthPixels * 2) / 5) && !isLocked)
                        doBrightnessTouch(y_changed);
                } else {
                    // Seek
                    if (!isLocked) {
                        // Reports progress with seek=false; only the up event passes true.
                        doSeekTouch(Math.round(delta_y), xgesturesize, false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchAction == TOUCH_SEEK && !isLocked) {
                    doSeekTouch(Math.round(delta_y), xgesturesize, true);
                }

                // No claimed gesture means the swipe was a tap.
                if (mTouchAction == TOUCH_NONE) {
                    playerTouchListener.onPlayerTouch();
                }else {

                    playerTouchListener.onPlaySlideEnd();
                }

                mTouchX = -1;
                mTouchY = -1;
                break;
        }
        // Consumes the event only once a gesture has been claimed.
        return mTouchAction != TOUCH_NONE;
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    private void initBrightnessTouch() {
        float brightnesstemp = 0.6f;
        // Initialize the layoutParams screen brightness
        try {
            boolean hasBrightnessIssue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
            // In automatic mode the system is switched to manual and its level saved for
            // restoreBrightness, while the window starts at 0.6; otherwise the manual level
            // divided by 255 is the start.
            if (hasBrightnessIssue && android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mRestoreAutoBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } else
                brightnesstemp = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        // Runs once per activity instance; later swipes adjust the window's current value.
        mIsFirstBrightnessGesture = false;
    }

    /**
     * Restore brightness to Automatic mode
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void restoreBrightness() {
        if (mRestoreAutoBrightness != -1f) {
            // Scales 0..1 back to the 0..255 setting range.
            int brightness = (int) (mRestoreAutoBrightness * 255f);
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    private void doSeekTouch(int coef, float gesturesize, boolean seek) {
        if (coef == 0)
            coef = 1;
        // Drags shorter than 1 cm neither start nor update a seek.
        if (Math.abs(gesturesize) < 1)
            return;
        // A swipe already owned by volume or brightness can't turn into a seek.
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK)
            return;
        mTouchAction = TOUCH_SEEK;

		double v = (Math.pow((gesturesize / 8), 4) * 600000 + 3000);
		int jump = (int) ((Math
				.signum(gesturesize) * v) / coef);

        // Passes the divisor, the distance in cm and whether the finger has lifted.
        playerTouchListener.onPlaySeek(coef, gesturesize, seek);

    }


    private void doVolumeTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;

        // Upward drags have negative y_changed and raise the volume; e.g. 108 px up on a 1080-px
        // range with max 15 adds 1.5.
        float delta = -((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        mVol += delta;
        // The float total is clamped to 0..mAudioMax and truncated to a whole step.
        int vol = (int) Math.min(Math.max(mVol, 0), mAudioMax);
        if (delta != 0f) {
            setAudioVolume(vol);
        }
    }

    private void setAudioVolume(int vol) {
        // Flags 0 sets the level without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        // The volume gesture is claimed only here, so a zero delta does not lock the swipe.
        mTouchAction = TOUCH_VOLUME;
		// Integer percent, e.g. step 7 of 15 gives 46.
		int percentage = (vol * 100) / mAudioMax;
		playerTouchListener.onPlayVolume(percentage);
    }

    private void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE
                && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        if (mIsFirstBrightnessGesture)
            initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        // A full upward swipe across the range adds 1.0.
        float delta = -y_changed / mSurfaceYDisplayRange;

        setBrightness(delta);
    }


    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float brightnessTemp = lp.screenBrightness + brightness;
        // Kept within 0.01..1.0, so the value never reaches zero.
        if (brightnessTemp > 1.0f)
            brightnessTemp = 1.0f;
        else if (brightnessTemp < 0.01f)
            brightnessTemp = 0.01f;
        lp.screenBrightness = brightnessTemp;
        getWindow().setAttributes(lp);
        int percentage = Math.round(brightnessTemp * 100);
        // Sent as text, e.g. 0.456 becomes "46".
        playerTouchListener.onPlayBrightness(Integer.toString(percentage));
    }

    /**
     * Must be called before touches arrive, since the up event and every gesture callback use the
     * listener without a null check.
     */
    public void setPlayerTouchListener(OnPlayerTouchListener playerTouchListener) {
        this.playerTouchListener = playerTouchListener;
    }


    protected interface OnPlayerTouchListener {

        void onPlayVolume(int percentage);

        void onPlayBrightness(String brightness);

        void onPlaySeek(int coef, float gesturesize, boolean seek);

        void onPlaySlideEnd();

        void onPlayerTouch();

    }

}
