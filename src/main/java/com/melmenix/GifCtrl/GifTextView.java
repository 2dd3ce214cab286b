/*
 * A TextView that animates a GIF embedded in its text by stepping an AnimationDrawable on a
 * background thread and requesting redraws. setGifSpannableString stops any previous animation and
 * starts a new one only for drawables with more than one frame. StopPlayGif ends playback by
 * clearing a volatile flag that the loop checks once per frame. All instances share one thread
 * pool and one counter of running loops.
 */
package com.melmenix.GifCtrl;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GifTextView extends TextView{
	/**
	 * No core threads and a SynchronousQueue, so each started animation runs on an idle thread or
	 * a new one, and idle threads end after 10 seconds.
	 */
	private static ExecutorService gifThreadPool=new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, 
            new SynchronousQueue<Runnable>()); 
	/**
	 * Incremented when a loop starts and decremented when it ends.
	 */
	private static volatile int nThreadNum=0;
	private GifRunnable gifRun;
	class GifRunnable implements Runnable {
		private AnimationDrawable gifAnimation;
		/**
		 * Volatile so a stop issued on the UI thread is seen by the worker; the loop exits only
		 * after its current sleep, so stopping can lag by one frame's duration.
		 */
		public volatile boolean bPlayGif; 
		public GifRunnable(AnimationDrawable ani){			
			gifAnimation=ani;
			bPlayGif=true;
		}
		
		@Override
		public void run() {
			nThreadNum++;
			int curFrame = 0;
			while(bPlayGif){
				gifAnimation.selectDrawable(curFrame);
				int duration = gifAnimation.getDuration(curFrame);
				// 每帧至少显示150毫秒
				if (duration < 150) {
					duration = 150;
				}
				// Wraps to frame 0 after the last frame so the animation loops.
				if (curFrame >= gifAnimation.getNumberOfFrames() - 1) {
					curFrame = 0;
				} else
					curFrame++;
				
				// postInvalidate is needed because this runs off the UI thread.
				GifTextView.this.postInvalidate();
				try { 
					Thread.sleep(duration);
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				}  
			}
			nThreadNum--;	
		}			
	}
	
		
	public GifTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifTextView(Context context) {
		super(context);
	}
    
	@Override  
    protected void finalize() throws Throwable{  
        super.finalize();  
    }
	
	public void setGifSpannableString(SpannableString text, AnimationDrawable gifAni) {
		setText(text);
		StopPlayGif();
		// A single-frame drawable starts no thread and stays as static text.
		if(gifAni.getNumberOfFrames() > 1){
			gifRun=new GifRunnable(gifAni);
			gifThreadPool.execute(gifRun);	
		}
	}
	
	public void StopPlayGif(){
		if(gifRun!=null){
			gifRun.bPlayGif=false;
		}
	}
}
