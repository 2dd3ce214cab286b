/*
 * Stand-in for the SDL2 Android glue's SurfaceView, as the live-class SDK modified it: the surface
 * the native player renders into. No native renderer is here; it keeps its size for the player.
 */
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback {

	public static float mWidth;
	public static float mHeight;

	public boolean isResize;

	public SDLSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void enableSensor(int sensortype, boolean enabled) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
