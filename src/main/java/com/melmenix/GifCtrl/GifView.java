/*
 * A View that plays a decoded GIF by redrawing itself every 100 ms from a background thread and
 * drawing the decoder's current frame stretched over the whole canvas. Each draw shows one frame
 * and then advances the decoder with next(), so playback speed follows the redraw rate rather than
 * any per-frame timing.
 */
package com.melmenix.GifCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View implements Runnable{
	private GifDecode gifDecode;
	private Bitmap curBmp;
	private Paint paint;
	private Rect rtBmp;
	private Rect rtCanvas;
	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Starts the redraw thread; its loop has no exit condition and swallows any exception thrown
	 * during a pass.
	 */
	public void setGifDecode(GifDecode gifDec) {
		gifDecode=gifDec;
		new Thread(this).start();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	if(gifDecode!=null){
    		// The first draw takes frame 0 and fixes both rectangles; later changes in the frame
    		// or canvas size do not update them.
    		if(curBmp==null){
    			curBmp=gifDecode.getFrame(0);
    			paint=new Paint();
    			rtBmp=new Rect(0,0,curBmp.getWidth(),curBmp.getHeight());
    			rtCanvas=new Rect(0,0,canvas.getWidth(),canvas.getHeight());
    		}
    		canvas.drawBitmap(curBmp, rtBmp, rtCanvas, paint);
    		// Advancing after drawing means the next redraw shows the following frame.
    		curBmp=gifDecode.next();
    	}
       
        return;
    }
	@Override
	public void run() {
		while(true){
			try{
				postInvalidate();//在非UI线程更新视图
				Thread.sleep(100); 
			}catch(Exception ex){
				
			}
		}
	}	
}
