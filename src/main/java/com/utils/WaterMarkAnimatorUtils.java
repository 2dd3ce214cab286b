/*
 * Shows a watermark view carrying the user's name and ID and moves it across a bounded area with
 * fade-in and fade-out animations. ListenerView must run first, because it stores the view, its
 * child views and the context that the other methods use. It also starts a Timer whose task posts
 * message 1 to a Handler, and the Handler calls playAnim on the Handler's thread. The static flag
 * BaseClassParams.isPlayShuiyin is raised while an animation set runs, so overlapping timer ticks
 * are skipped. finishAnim cancels both the animation and the timer.
 */
package com.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetec.R;
import com.renlania.BaseClass.BaseClassParams;
import com.widget.KooData;

import java.util.Timer;
import java.util.TimerTask;

public class WaterMarkAnimatorUtils {

	
	private TextView userIdTextView;  //用户id
	
	private TextView userNameTextView; //用户名
	
	private ImageView imageView;      //用户logo
	
	private View view;//带学生名称和id的view
	
	/**
	 * Size of the area the watermark may move in: x is the width and y is the height; random
	 * points stay inside it.
	 */
	private Point boundPt;
	
	private Timer timer = null;
	/**
	 * 300000 ms is 5 minutes: the first play comes 5 minutes after ListenerView, then one every 5
	 * minutes.
	 */
	private long delay = 300000;//延迟启动
	private long period = 300000;//连续执行的时间间隔
	
	private AnimatorSet animatorAllSet = null;
	
	private Context context;
	
	//水印的长和宽
	private int imageWidth=141;
	private int imageHeight=97;
	
	//设置距离顶部和底部的间距
	private int margTop=0;
	/**
	 * Pixel margins set through the dip-converting setters below; getRandomByBound applies them to
	 * y only.
	 */
	private int margBottom=0;
	
	/**绑定水印view，并定时周期性播放水印动画
	 * 
	 * @param view
	 * @param context
	 * @param boundPt
	 */
	public void ListenerView(View view,Context context,Point boundPt,String userName,String userId) {
		this.view = view;
		userIdTextView = (TextView)view.findViewById(R.id.shuiyinWebId_id);
		userNameTextView = (TextView)view.findViewById(R.id.shuiyinName_id);
		imageView = (ImageView)view.findViewById(R.id.shuiyinImage_id);
		// Set before the null check below, so the ID line is filled even when no timer is started.
		userIdTextView.setText("ID:"+userId);
		
		this.context = context;
		this.boundPt = boundPt;
		
		// Without both values the text is shown but no Timer exists, so the watermark never plays
		// on a schedule.
		if (userName !=null && userId != null) {
			userNameTextView.setText(new StringBuilder(KooData.getString(context, KooData.ResStrID.hello)).append(",")
					.append(ToolsUtils.getStringbyRange(userName, 0, 30)).toString());
			
			if (BaseClassParams.CUSTOMER != "xdf") {
				timer = new Timer();
				// task is one TimerTask per instance, and Timer rejects a task that is already
				// scheduled with IllegalStateException, so this can succeed only once per
				// instance.
				timer.schedule(task, delay,period); 
			}
		}
	}
	
	public void setBound(Point boundPt){
		this.boundPt = boundPt;
	}
	
	public void playAnim(){
		// The flag is static, so it is shared by every instance; the end listener below clears it.
		if (!BaseClassParams.isPlayShuiyin) {
			BaseClassParams.isPlayShuiyin = true;
			
			// Cancels any previous set and hides the view (alpha 0) before the new run.
			stopAnim();
			
			Point startrandomPoint = getRandomByBound(boundPt);
			Point endradomPoint = getRandomByBound(boundPt);
			
			// Places the view at the start point before the animators take over its translation.
			view.setX(startrandomPoint.x);
			view.setY(startrandomPoint.y);
			
			ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", startrandomPoint.x,endradomPoint.x);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", startrandomPoint.y,endradomPoint.y);

		    moveX.setDuration(12000);//设置动画时长ms
		    moveY.setDuration(12000);//设置动画时长ms
		    
			// With three values the keyframes are evenly spaced: alpha goes 0→1 over the first
			// 2000 ms, then holds at 1.
			ObjectAnimator alphaAnimLight = ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f,1.0f);
			alphaAnimLight.setDuration(4000);//设置动画时长ms
			
			// Alpha drops 1→0 in 1000 ms, then holds at 0 for the rest.
			ObjectAnimator alphaAnimDim = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0.0f,0.0f);
			alphaAnimDim.setDuration(2000);//设置动画时长ms
			
			animatorAllSet = new AnimatorSet();
			// Timeline: fade-in and both moves start at 0 ms, the dim starts when moveX ends at
			// 12000 ms, and the set ends at 14000 ms.
			animatorAllSet.play(alphaAnimLight).with(moveX);
			animatorAllSet.play(moveX).with(moveY);
			animatorAllSet.play(alphaAnimDim).after(moveX); //alphaAnimDim在moveX后执行
			animatorAllSet.start();
			
			// Android calls onAnimationEnd after cancel() as well, so the flag is cleared whether
			// the set finishes or stopAnim cancels it.
			animatorAllSet.addListener(new AnimatorListenerAdapter() {
				@Override
			    public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					BaseClassParams.isPlayShuiyin = false;
			    }
			});
		}
	}
	
	/**
	 * Unlike playAnim, this skips the flag check and always restarts. It moves from the origin to
	 * a random point, and it raises the flag so timer ticks are skipped until it ends.
	 */
	public void restoreAnim() {
		BaseClassParams.isPlayShuiyin = true;
		
		stopAnim();
		
		Point endradomPoint = getRandomByBound(boundPt);
		
		view.setX(0);
		view.setY(0);
		
		ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", 0,endradomPoint.x);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", 0,endradomPoint.y);

	    moveX.setDuration(7000);//设置动画时长ms
	    moveY.setDuration(7000);//设置动画时长ms
	    
		ObjectAnimator alphaAnimLight = ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f,1.0f);
		alphaAnimLight.setDuration(1000);//设置动画时长ms
		
		ObjectAnimator alphaAnimDim = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0.0f,0.0f);
		alphaAnimDim.setDuration(4000);//设置动画时长ms
		
		animatorAllSet = new AnimatorSet();
		// Timeline: fade-in runs 0–1000 ms (fully visible at 500), the move runs 1000–8000 ms, the
		// dim runs 8000–12000 ms (invisible from 10000).
		animatorAllSet.play(alphaAnimLight).before(moveX);
		animatorAllSet.play(moveX).with(moveY);
		animatorAllSet.play(alphaAnimDim).after(moveX); //alphaAnimDim在moveX后执行
		animatorAllSet.start();
		
		animatorAllSet.addListener(new AnimatorListenerAdapter() {
			@Override
		    public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				BaseClassParams.isPlayShuiyin = false;
		    }
		});
		
	}
	
	public void stopAnim() {
		if (animatorAllSet != null) {
			// Alpha goes to 0 before cancel, so a cancelled run leaves the view hidden, not frozen
			// half-faded.
			view.setAlpha(0);
			animatorAllSet.cancel();
		}
	}
	
	public void finishAnim() {
		stopAnim();
		
		// Nulled after cancel so finishAnim can be called again without touching a cancelled
		// Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**获取随机点
	 * 
	 * @return
	 */
	private Point getRandomByBound(Point boundPt){
		// Math.round(Math.random()*10000) gives 0..10000, and the modulo keeps x in
		// 0..boundPt.x-1. A zero bound throws ArithmeticException.
		int x = (int) (Math.round(Math.random()*10000)%boundPt.x);
		// The image's size is used, not the whole view's; before layout both are 0, so no edge
		// correction happens.
		int width = imageView.getWidth();
        int height = imageView.getHeight();
        
		// Example: bound width 1280, width 141, x 1200 → 1341 > 1280, so x becomes 1139.
		if (boundPt.x < x + width) {
			x = boundPt.x - width;
		}
		
		int y = (int) (Math.round(Math.random()*10000)%boundPt.y);
		
		// Example: bound height 720, margBottom 48, height 97, y 700 → 672 < 797, so y becomes
		// 575.
		if (boundPt.y-margBottom < y + height) {
			y = boundPt.y - height-margBottom;
		}
		
		// Checked last, so if the margins overlap, the top margin wins.
		if(y<margTop){
			y=margTop;
		}
		Point p = new Point(x,y);
		return p;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * playAnim runs there and not on the Timer thread.
	 */
	Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            //如果message对象的what属性是1，则播放水印动画
            if (msg.what==1)
            {
                playAnim();
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Runs on the Timer's background thread, so it touches no views and only hands message 1 to
     * the handler.
     */
    TimerTask task=new TimerTask()
    {
        @Override
        public void run()
        {
            //发送消息，交由handler处理
            Message message=new Message();
            message.what=1;
            handler.sendMessage(message);
        }
    };
	
	//---------------------距离顶部侧间距设置-------------------------
	
	public void setMargTop(int margTop) {
		// Uses the context stored by ListenerView, so call that first.
		this.margTop = UIUtils.dip2px(context, margTop);
		
	}
	
	public void setMargBottom(int margBottom) {
		this.margBottom = UIUtils.dip2px(context, margBottom);
	}

}
