/*
 * Plays on-demand video full screen on a shared SDL surface and a VideoPlayer, with a seek bar and
 * skip and play buttons. onCreate takes the start and end time labels, seek maximum, current
 * position and loading flag from the intent extras. It also registers a receiver for
 * "action.videofullscreen" broadcasts that move the seek bar, resize the video, toggle the loading
 * overlay or close the screen. Play state lives in the static BaseClassParams.vodIsPlay flag,
 * which the buttons, the seek listener, the receiver and the lifecycle methods read or write,
 * while playback commands go through app.getVodService().
 */
package com.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmetec.R;
import com.media.VideoPlayer;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;

import org.libsdl.app.SDLAdapterJni;
import org.libsdl.app.SDLSurface;

public class KooVodVideoFullSActivity extends Activity  implements View.OnClickListener
{

	// ===========================================================
	// Fields
	// ===========================================================
	private VideoPlayer videoTeacher;
	/**
	 * Shown instead of the video when either video dimension is zero or when playback is over.
	 */
	private ImageView ImgVideo;
	
	private Button leftBtn,playBtn,rightBtn;
	private TextView labStartTime,labEndTime;
	private SeekBar SeekBarId;
	
	private LinearLayout sdlVideoPlayerId;
	private SDLSurface sdlSurface;
	
	private RelativeLayout layVideoCtrl, id_forbid_bg;
	private View view_video_loading;

	private KooData app;
	private VodVideoFullReceiver videofullReceiver;
	private ImageView topTools_changeVideo;
	
	/**
	 * Result returned on the first back press; it is set to null afterwards, so later calls to
	 * onBackPressed do nothing.
	 */
	private Intent intentReturn=new Intent();
	/**
	 * Seek bar maximum from the "seekMax" extra, used to measure how far the progress is from the
	 * end.
	 */
	private int seekMax;
	/**
	 * Set true by onBackPressed so onStop skips pausing; otherwise onStop stores whether playback
	 * was running so onResume can restart it, and refreashSDLVideo clears it.
	 */
	private boolean tempVodPlayStatus=false;
	
	private View shuiyinLayout;
	private RelativeLayout shuiyinbk_layout;
    private WaterMarkAnimatorUtils animatorUtils=new WaterMarkAnimatorUtils();
    /**
     * Posts the delayed native resume in refreashSDLVideo.
     */
    private Handler handler=new Handler();

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vodvideo_layout_);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app=KooData.getInstance();
		
		// Registering the new surface in SDLAdapterJni.mSurface lets native rendering draw into
		// this screen.
		sdlSurface = new SDLSurface(getApplicationContext());
		SDLAdapterJni.mSurface = sdlSurface;
		sdlSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
		
		ImgVideo=(ImageView)findViewById(R.id.ImgView_Video);
		ImgVideo.setImageResource(R.drawable.audioonly);
		videoTeacher = (VideoPlayer) findViewById(R.id.VideoPlayerId);
		topTools_changeVideo=(ImageView)findViewById(R.id.topTools_changeVideo);
		
		ImgVideo.setVisibility(View.INVISIBLE);
		videoTeacher.setVisibility(View.VISIBLE);
		
		layVideoCtrl = (RelativeLayout) findViewById(R.id.layVideoVodCtrl);
		layVideoCtrl.setBackgroundColor(0x997F7F7F);
		leftBtn=(Button)layVideoCtrl.findViewById(R.id.left_btn);
		playBtn=(Button)layVideoCtrl.findViewById(R.id.play_btn);
		rightBtn=(Button)layVideoCtrl.findViewById(R.id.right_btn);
		labStartTime=(TextView)layVideoCtrl.findViewById(R.id.labStartTime);
		labEndTime=(TextView)layVideoCtrl.findViewById(R.id.labEndTime);
		
		SeekBarId=(SeekBar)layVideoCtrl.findViewById(R.id.barSeekCtrl);
		SeekBarId.setOnSeekBarChangeListener( new OnSeekBarChangeListenerImp());
		

		sdlVideoPlayerId = (LinearLayout) findViewById(R.id.SDLVideoPlayerId);
		// If playback is running, native rendering pauses while the surface moves and resumes
		// after delaySDLtime further down; the container KooData holds is emptied before the new
		// surface is added here.
		if(BaseClassParams.vodIsPlay){
			SDLAdapterJni.handlePause();
		}
		app.getSdlVideoPlayerId().removeAllViews();
		sdlVideoPlayerId.addView(sdlSurface);
		
		id_forbid_bg = (RelativeLayout) layVideoCtrl.findViewById(R.id.id_forbid_bg);
		id_forbid_bg.setVisibility(View.GONE);
		view_video_loading = findViewById(R.id.id_include_video);
		view_video_loading.setVisibility(View.INVISIBLE);
        
        shuiyinbk_layout=(RelativeLayout)findViewById(R.id.shuiyinbkVideo_layout);
        LayoutInflater inflater = this.getLayoutInflater();
        // The watermark view starts fully transparent; animatorUtils drives its animation.
        shuiyinLayout=inflater.inflate(R.layout.shuiyin_layout_, null);
        shuiyinLayout.setAlpha(0);
        shuiyinbk_layout.addView(shuiyinLayout);
		
		layVideoCtrl.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		videoTeacher.setOnClickListener(this);
		topTools_changeVideo.setOnClickListener(this);
		
		
		videofullReceiver=new VodVideoFullReceiver();
	    IntentFilter videofilter = new IntentFilter();       
	    videofilter.addAction("action.videofullscreen"); 
	    // From API 33 a runtime receiver must declare whether it is exported, and this one is not;
	    // on older versions only senders holding the package's VIDEOFULLSCREEN permission can
	    // reach it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(videofullReceiver, videofilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	registerReceiver(videofullReceiver, videofilter, getPackageName() + ".permission.VIDEOFULLSCREEN", null);
	    }
	    
		app.getAvJni().ReplaceVideoPlayer(videoTeacher);
		videoTeacher.isDraw=false;
		
		DisplayMetrics  dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A display narrower than it is tall is treated as portrait.
        if(dm.widthPixels<dm.heightPixels){        	
        	UIUtils.SetActivityVerticalScreen(this, true);
        }else{        	
        	UIUtils.SetActivityVerticalScreen(this, false);
        }
        topTools_changeVideo.setImageResource(R.drawable.tosmall);
        
        Intent intent=getIntent();
        // The intent is expected to carry extras; an int key that is missing reads as 0.
        Bundle bundle=intent.getExtras();
        String startTime=bundle.getString("startTime");
        String endTime=bundle.getString("endTime");
        seekMax=bundle.getInt("seekMax");
        labStartTime.setText(startTime);
        labEndTime.setText(endTime);
        SeekBarId.setMax(seekMax);
        boolean setVisable=bundle.getBoolean("visable");
        setLoadingVisable(setVisable);
        int curSeek=bundle.getInt("curSeek");
        SeekBarId.setProgress(curSeek);
        
        if(BaseClassParams.vodIsPlay){
        	playBtn.setBackgroundResource(R.drawable.pause_btn);
        }else{
        	playBtn.setBackgroundResource(R.drawable.play_btn);
		}
        
        Handler handler=new Handler();
        // Pairs with the handlePause above and resumes native rendering only if playback is still
        // flagged as running once the delay ends.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(BaseClassParams.vodIsPlay){
					SDLAdapterJni.handleResume();
				}
			}
		}, BasePlayBlackClassParams.delaySDLtime);
        
        // Sizes the surface from the video dimensions SDLAdapterJni currently reports.
        setVideWH(SDLAdapterJni.videoWidth, SDLAdapterJni.videoHeight);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point pt=new Point();
        display.getSize(pt);
        // The watermark animation is given the screen size and the local user's name and database
        // id.
        animatorUtils.ListenerView(shuiyinLayout, this, pt,app.getVodService().GetLocalUser().getUserName(),app.getVodService().GetLocalUser().getUserDBId());
        if(BaseClassParams.isPlayShuiyin){
        	animatorUtils.restoreAnim();
        }
    }
	
	/**
	 * Fits the video's aspect ratio inside the screen: a 1080x1920 screen gives sc 1.778 and a
	 * 1280x720 video gives vs 0.5625, so sc>vs and the surface becomes 1080 wide by 607 high. On a
	 * 1920x1080 screen with a 640x480 video, sc is 0.5625 and vs is 0.75, so the surface is 1080
	 * high by 1440 wide.
	 */
	private void setVideWH(int w,int h){
		System.out.println(sdlSurface.getWidth());
        int screenNewWidth=sdlSurface.getWidth();
        int screenNewHeight=sdlSurface.getHeight();
        
        ViewGroup.LayoutParams lp =sdlSurface.getLayoutParams();
        DisplayMetrics  dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth=dm.widthPixels;
        int screenHeigh=dm.heightPixels;
        double sc=(screenHeigh*1.0)/(screenWidth*1.0);
        double vs=(h*1.0)/(w*1.0);
        if(sc>vs){
        	lp.width=(int)screenWidth;
        	lp.height=(int)(screenWidth*vs);
        	sdlSurface.setLayoutParams(lp);
        }else{
        	lp.height=(int)screenHeigh;
        	lp.width=(int)(screenHeigh*(1/vs));
        	sdlSurface.setLayoutParams(lp);
        }
        
        // A zero dimension means there is no video picture, so the placeholder image is shown.
        if(w!=0&&h!=0){
    		videoTeacher.setVisibility(View.VISIBLE);
    		sdlVideoPlayerId.setVisibility(View.VISIBLE);
    		ImgVideo.setVisibility(View.INVISIBLE);
        }else{
    		videoTeacher.setVisibility(View.INVISIBLE);
    		sdlVideoPlayerId.setVisibility(View.INVISIBLE);
    		ImgVideo.setVisibility(View.VISIBLE);
        }
	}
	
	 /**
	  * Setting tempVodPlayStatus keeps onStop from pausing playback. KooData gets this container
	  * back so the next caller of getSdlVideoPlayerId().removeAllViews() can detach the surface
	  * from it, as onCreate does with the previous one.
	  */
	 @Override
	 public void onBackPressed() {
		 if(intentReturn!=null){
			 tempVodPlayStatus=true;
			 setResult(-1,intentReturn);
			 intentReturn=null;
			 app.setSdlVideoPlayerId(sdlVideoPlayerId);
			 if(animatorUtils!=null){
				 animatorUtils.finishAnim();
			 }
			 this.finish();
		 }
		}
   
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Matches the registerReceiver call in onCreate.
		 this.unregisterReceiver(videofullReceiver);
	 }
	
	 @Override
	public void onClick(View v) {
		int id=v.getId();
		
		if(id==R.id.topTools_changeVideo){
			onBackPressed();
		}else if(id==R.id.left_btn){
				int curprogress=SeekBarId.getProgress();
				// Skips back 60 progress units, clamped at 0: 100 gives 40 and 45 gives 0.
				// Playback then restarts from that point.
				curprogress=(curprogress>60)?SeekBarId.getProgress()-60:0;
				SeekBarId.setProgress(curprogress);
				app.getVodService().SeekPlay(curprogress);
				BaseClassParams.vodIsPlay=true;
				playBtn.setBackgroundResource(R.drawable.pause_btn);
		}else if(id==R.id.play_btn){
				if(!BaseClassParams.vodIsPlay){
					// Resumes only when at least one unit remains before the end; otherwise the
					// state and icon stay as they are.
					if(seekMax-SeekBarId.getProgress()>=1){
						// In this branch vodIsPlay is false, so the toggle sets it to true.
						BaseClassParams.vodIsPlay=BaseClassParams.vodIsPlay?false:true;
						playBtn.setBackgroundResource(R.drawable.pause_btn);
						app.getVodService().SeekPlay(SeekBarId.getProgress());
					}
				}else{
					BaseClassParams.vodIsPlay=BaseClassParams.vodIsPlay?false:true;
					playBtn.setBackgroundResource(R.drawable.play_btn);
					app.getVodService().pauseBackPlay();
				}
		}else if(id==R.id.right_btn){
			// Skips forward 60 units, clamped to the maximum: 950 on a bar whose maximum is 1000
			// gives 1000.
			int curprogress=(SeekBarId.getProgress()+60<SeekBarId.getMax())?SeekBarId.getProgress()+60:SeekBarId.getMax();
			SeekBarId.setProgress(curprogress);
			app.getVodService().SeekPlay(curprogress);
			BaseClassParams.vodIsPlay=true;
			playBtn.setBackgroundResource(R.drawable.pause_btn);
		}else if(id==R.id.layVideoVodCtrl){
			
		}else{
			// A second tap within 300 ms leaves full screen, unless isInvokeFullEvent is set; a
			// single tap shows or hides the control bar and the shrink button together, raising
			// them above the video when shown.
			if(UIUtils.IsDoubleEnterInTime("KooVodVideoFullSActivityVideo", 300, true)){
				if(!BaseClassParams.isInvokeFullEvent){
					ToolsUtils.setFullTrue();
					onBackPressed();
				}
			}else{
				if(layVideoCtrl.getVisibility()==View.VISIBLE){
					layVideoCtrl.setVisibility(View.GONE);
					topTools_changeVideo.setVisibility(View.GONE);
				}else{
					layVideoCtrl.setVisibility(View.VISIBLE);
					topTools_changeVideo.setVisibility(View.VISIBLE);
					layVideoCtrl.bringToFront();
					topTools_changeVideo.bringToFront();
				}
			}
		}
	 }
	
	/**
	 * The loading view and the blocking background change together; the background is GONE rather
	 * than INVISIBLE when hidden.
	 */
	private void setLoadingVisable(boolean visable){
		if(visable){
			view_video_loading.setVisibility(View.VISIBLE);
			id_forbid_bg.setVisibility(View.VISIBLE);
		}else{
			view_video_loading.setVisibility(View.INVISIBLE);
			id_forbid_bg.setVisibility(View.GONE);
		}
	}
	
	
	 @Override
	 protected void onStop() {
		super.onStop();
		// Unless the screen is closing through back, this records whether playback was running and
		// pauses it if so.
		if(!tempVodPlayStatus){
			tempVodPlayStatus=BaseClassParams.vodIsPlay;
			 if(BaseClassParams.vodIsPlay){
				 playBtn.setBackgroundResource(R.drawable.play_btn);
				 app.getVodService().pauseBackPlay();
			 }
		}
	 }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		// Restarts from the current bar position if onStop recorded playback as running. It flags
		// playing and shows the pause icon only when at least one unit remains.
		if(tempVodPlayStatus){
			app.getVodService().SeekPlay(SeekBarId.getProgress());
			if(seekMax-SeekBarId.getProgress()>=1){
				playBtn.setBackgroundResource(R.drawable.pause_btn);
				BaseClassParams.vodIsPlay=true;
			}
		}
	 }
	
	 /**
	  * A pending tempVodPlayStatus forces a refresh and is consumed. A refresh happens when the
	  * surface is not in this container or when forced: native rendering pauses, then resumes
	  * after delaySDLtime.
	  */
	 private void refreashSDLVideo(Boolean isForce){
		 if(tempVodPlayStatus){
			 isForce=true;
			 tempVodPlayStatus=false;
		 }
		 
		 if(sdlSurface.getParent()!=sdlVideoPlayerId||isForce){
			 tempVodPlayStatus=false;
			 SDLAdapterJni.handlePause();
			 handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SDLAdapterJni.nativeResume();
				}
			}, BasePlayBlackClassParams.delaySDLtime);
		 }
	 }
	 	/**
	 	 * Enables or disables the skip buttons and detects the end of playback from each progress
	 	 * change, including changes made by setProgress in code.
	 	 */
	 	private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener{
	 		@Override
	 		public void onProgressChanged(SeekBar seekBar, int progress,
	 				boolean fromUser) {
	 			// Skip back is disabled below 60 units and skip forward within 60 units of the
	 			// end; within 5 of the end playback is marked as stopped.
	 			if (progress < 60) {
					leftBtn.setEnabled(false);
					leftBtn.setBackgroundResource(R.drawable.left_btn2);
				} else {
					leftBtn.setEnabled(true);
					leftBtn.setBackgroundResource(R.drawable.left_btn);
				}

				if (seekMax - progress < 60) {
					rightBtn.setEnabled(false);
					rightBtn.setBackgroundResource(R.drawable.right_btn2);
				} else {
					rightBtn.setEnabled(true);
					rightBtn.setBackgroundResource(R.drawable.right_btn);
				}
				
				if(seekMax-progress<5){
					playBtn.setBackgroundResource(R.drawable.play_btn);
					BaseClassParams.vodIsPlay=false;
				}
	 		}

	 		@Override
	 		public void onStartTrackingTouch(SeekBar seekBar) {
	 			System.out.println("开始拖动,当前值:"+seekBar.getProgress());
	 			// Seek time updates stop while the user drags.
	 			app.getVodService().stopSeekTime();
	 		}

	 		@Override
	 		public void onStopTrackingTouch(SeekBar seekBar) {
				System.out.println("停止拖动,当前值:" + seekBar.getProgress());
				// Releasing at least 5 units before the end seeks and plays from there. Closer
				// than that, the media is stopped, the bar is pinned to the maximum and the start
				// label copies the end time.
				if(seekMax-seekBar.getProgress()>=5){
					
					app.getVodService().SeekPlay(seekBar.getProgress());
					playBtn.setBackgroundResource(R.drawable.pause_btn);
					BaseClassParams.vodIsPlay=true;
				}else{
					
					app.getVodService().stopSeekTime();
					SDLAdapterJni.StopVodMedia("");
					seekBar.setProgress(seekMax);
					labStartTime.setText(labEndTime.getText());
				}
			}
	 		
	 	}
	 	
	 
	/**
	 * Handles broadcasts by their "sType" extra; an intent without extras, or with an unknown
	 * type, is ignored.
	 */
	public class VodVideoFullReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				String strType = bundle.getString("sType");
				if("exit".equals(strType)){

					onBackPressed();
				}else if("updateSeek".equals(strType)){
					labEndTime.setText(bundle.getString("end"));
					labStartTime.setText(bundle.getString("time"));
					
					int curPos=bundle.getInt("progress");
					// setProgress runs onProgressChanged, so the button states follow broadcast
					// updates too.
					SeekBarId.setProgress(curPos);
				}else if("setVideo".equals(strType)){
					app.getAvJni().ReplaceVideoPlayer(videoTeacher);
					videoTeacher.isDraw=false;
				}else if("PlayBackOver".equals(strType)){
					sdlVideoPlayerId.setVisibility(View.INVISIBLE);
					ImgVideo.setVisibility(View.VISIBLE);
					layVideoCtrl.setVisibility(View.VISIBLE);
					topTools_changeVideo.setVisibility(View.VISIBLE);
				}else if("changeVideoWH".equals(strType)){
					int w=bundle.getInt("w");
					int h=bundle.getInt("h");
					setVideWH(w, h);
				} else if ("loadingVisableChange".equals(strType)) {
					boolean setVisable = bundle.getBoolean("visable");
					setLoadingVisable(setVisable);
				} else if ("refreashSDLVideo".equals(strType)) {
					refreashSDLVideo(true);
				} else if ("ResumePlayMedia".equals(strType)) {
					refreashSDLVideo(false);
				}
			}
			
		}
		
		
	}
}
