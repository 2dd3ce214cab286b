/*
 * Shows frames pushed in by a decoder. width and height follow the view's size, flushVideoData
 * copies one RGB565 buffer into a bitmap of that size and asks for a redraw, and onDraw stretches
 * that bitmap over the view. The methods that touch the bitmap synchronize on the view, so a frame
 * is not drawn while it is being replaced.
 */
package com.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * 老师视频的显示窗口：解码器按 width x height 输出 RGB565 画面，flushVideoData 逐帧绘制。
 */
public class VideoPlayer extends View {

	/** 解码输出尺寸，随窗口大小 */
	public Integer width = 0;
	public Integer height = 0;
	/** 是否已有画面 */
	public boolean isDraw = false;

	private Bitmap frame;

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			width = w;
			height = h;
		}
	}

	/** 绘制一帧 RGB565 画面 */
	public synchronized void flushVideoData(byte[] pix) {
		// RGB565 uses two bytes per pixel, so a 320 x 240 view needs at least 153,600 bytes.
		// Shorter or null buffers are skipped, and so is any frame before the view has a size.
		if (width <= 0 || height <= 0 || pix == null || pix.length < width * height * 2) {
			return;
		}
		// The bitmap is rebuilt only when the view's size differs from that of the last frame.
		if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		frame.copyPixelsFromBuffer(ByteBuffer.wrap(pix, 0, width * height * 2));
		isDraw = true;
		// postInvalidate may be called off the UI thread; the drawing itself happens later on the
		// UI thread.
		postInvalidate();
	}

	/** 清除画面 */
	public synchronized void cleanSutface() {
		frame = null;
		isDraw = false;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame != null) {
			// A null source rectangle takes the whole bitmap and scales it to the current view
			// bounds.
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
