/*
 * Shows the video stream full screen on a new SDL surface, with a loading view, a toolbar, an
 * animated overlay layout and scrolling text messages over it. onCreate installs the surface in
 * SDLAdapterJni and the sdlVideoPlayerId container, hands videoTeacher to the AV layer, pauses
 * native rendering and resumes it after a delay, then sizes the surface to the video's aspect
 * ratio. A registered broadcast receiver lets other code trigger exit, messages, the zan_num
 * count, loading visibility and resizing. onBackPressed stores the container in KooData and sets
 * isBackMainActivity so that onStop skips ClientInvokeClassQuite; a stop for any other reason
 * calls it.
 */
package com.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmetec.R;
import com.media.VideoPlayer;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.renlania.BaseClass.CUser;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.libsdl.app.SDLAdapterJni;
import org.libsdl.app.SDLSurface;

public class KooVideoFullSActivity extends Activity implements View.OnClickListener{
	private View view_video_loading;
	private ImageView switchLineBtn;				//    切换线路
	private ImageView ImgVideo;
	private VideoPlayer videoTeacher;
	private RelativeLayout videoTopTool_layout;
	private ImageView topTools_changeVideo;
	
	private TextView userNameTextView;				//    老师名字
	private TextView zan_num;						//    点赞数
	
	private SDLSurface sdlSurface;
	
	private LinearLayout sdlVideoPlayerId;
	private RelativeLayout shuiyinbk_layout;
	private View shuiyinLayout;
	
	private VideoFullReceiver videofullReceiver = null;
	private KooData app;
	/**
	 * Non-null until the first onBackPressed; nulling it there makes a second back press or exit
	 * broadcast do nothing.
	 */
	private Intent intentReturn = new Intent();
	private boolean isBackMainActivity = false; // 是否返回主界面
	
	private LinearLayout barrage_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.video_layout_);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		barrage_layout = (LinearLayout)findViewById(R.id.vBarrage_layout);
		app = KooData.getInstance();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		// The static SDLAdapterJni.mSurface now points at this new surface, replacing any earlier
		// one.
		sdlSurface = new SDLSurface(getApplicationContext());
		SDLAdapterJni.mSurface = sdlSurface;
		sdlSurface.enableSensor(1, true);
		
		sdlVideoPlayerId =  (LinearLayout) findViewById(R.id.SDLVideoPlayerId);
		sdlVideoPlayerId.addView(sdlSurface);
		
		ImgVideo = (ImageView) findViewById(R.id.ImgView_Video);
		videoTeacher = (VideoPlayer) findViewById(R.id.VideoPlayerId);
		videoTopTool_layout = (RelativeLayout) findViewById(R.id.topTools_Video);
		videoTopTool_layout.setVisibility(View.INVISIBLE);
		topTools_changeVideo = (ImageView) findViewById(R.id.topTools_changeVideo);
		topTools_changeVideo.setImageResource(R.drawable.tosmall);
		userNameTextView = (TextView) findViewById(R.id.userName_teacher);
		zan_num = (TextView) findViewById(R.id.zan_num);
		zan_num.setText(BaseClassParams.zan_num+"");
		ImgVideo.setVisibility(View.INVISIBLE); 	//    隐藏视频占位图
		videoTeacher.setVisibility(View.VISIBLE); 	//    显示视频
		
		view_video_loading = (View)findViewById(R.id.id_include_video);
		view_video_loading.setVisibility(View.INVISIBLE);
		
		shuiyinbk_layout = (RelativeLayout) findViewById(R.id.shuiyinbkVideo_layout);
		LayoutInflater inflater = this.getLayoutInflater();  
		shuiyinLayout =inflater.inflate(R.layout.shuiyin_layout_,  
				null); 
		// Alpha 0 keeps the inflated overlay invisible as it is added to the layout.
		shuiyinLayout.setAlpha(0);
		shuiyinbk_layout.addView(shuiyinLayout);
		// The "visable" extra decides whether the loading view starts shown; a missing key reads
		// as false.
		boolean setVisable = bundle.getBoolean("visable");
		setLoadingVisable(setVisable);
		
		// Created before the receiver is registered, since addBarrageMsg offers into this queue.
		textViewQueue = new LinkedList<TextView>();
		
		videoTeacher.setOnClickListener(this);
		videoTopTool_layout.setOnClickListener(this);
		topTools_changeVideo.setOnClickListener(this);
		
		switchLineBtn = (ImageView) findViewById(R.id.switchLine_btn);
		switchLineBtn.setOnClickListener(this);
		
		videofullReceiver = new VideoFullReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videofullscreen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(videofullReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
        	registerReceiver(videofullReceiver, filter, getPackageName() + ".permission.VIDEOFULLSCREEN", null);
        }
        
        app.getAvJni().ReplaceVideoPlayer(videoTeacher);	//    替换视频显示容器
        
        videoTeacher.isDraw = false;
        
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
        if(dm.widthPixels < dm.heightPixels) {
        	UIUtils.SetActivityVerticalScreen(this,true);
        }
        else {
        	UIUtils.SetActivityVerticalScreen(this,false);
        }
        
		String name = bundle.getString("UserName");
		userNameTextView.setText(KooData.getString(this, R.string.mainteacher)+ ":"+ToolsUtils.getStringbyRange(name, 0, 12));
		reflashLayout();
		// Native rendering is paused now and resumed after BasePlayBlackClassParams.delaySDLtime
		// milliseconds; this local Handler shadows the handler field of the same name.
		SDLAdapterJni.handlePause(); 
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
			public void run() { 
				SDLAdapterJni.nativeResume(); 
			} 
			}, BasePlayBlackClassParams.delaySDLtime); 
		
		// Uses the last size stored in SDLAdapterJni; if it is still 0, the surface keeps its
		// layout size until a "changeVideoWH" broadcast arrives.
		setVideWH(SDLAdapterJni.videoWidth,SDLAdapterJni.videoHeight);
		
		Point pt  = new Point();
		this.getWindowManager().getDefaultDisplay().getSize( pt );
		// getService() must be non-null here; user may be null, in which case a null name and id
		// are passed to the overlay animator.
		CUser user = app.getService().GetLocalUser();
		
		String userName = null, webId = null;
		if (user != null) {
			userName = user.getUserName();
			webId = user.getUserDBId();
		}
		animatorUtils.ListenerView(shuiyinLayout, this,pt,userName, webId);
		if(BaseClassParams.isPlayShuiyin)	animatorUtils.restoreAnim();	//    播放水印动画
	}
	
	// 按视频宽高比缩放画面以适应屏幕
	private void setVideWH(int w , int h){
		// Until the video size is known (w or h is 0) the surface keeps its current size.
		if (w <= 0 || h <= 0) {
			return;
		}
		int mainwidth = sdlSurface.getWidth();
		int mainheight = sdlSurface.getHeight();
		ViewGroup.LayoutParams lp = sdlSurface.getLayoutParams(); 
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenWidth = dm.widthPixels;   
		int screenHeigh = dm.heightPixels;
		// If the screen is relatively taller than the video (sc > vs), the surface fills the width
		// and its height follows the video ratio; otherwise it fills the height. Example: a
		// 1080x1920 screen (sc≈1.78) with 1280x720 video (vs=0.5625) gets 1080x607, and a
		// 1920x1080 screen (sc=0.5625) with 640x480 video (vs=0.75) gets 1440x1080.
		double sc = screenHeigh * 1.0 / (screenWidth * 1.0);
		double vs = h * 1.0 / (w * 1.0);

		if(sc > vs){
			lp.width = screenWidth;
			lp.height = (int)(screenWidth * vs);
			sdlSurface.setLayoutParams(lp);
		}else{
			lp.height = screenHeigh;
			lp.width = (int)(screenHeigh * (1.0 / vs));
			sdlSurface.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * Field initializers run at construction, so this is ready when onCreate uses it even though
	 * it is declared after onCreate.
	 */
	private WaterMarkAnimatorUtils animatorUtils = new WaterMarkAnimatorUtils();    		//    定义水印动画变量
	private void reflashLayout()
	{
		topTools_changeVideo.setImageResource(R.drawable.tosmall);

	}
	
	@Override
	public void onBackPressed() {
		if (intentReturn != null) {
			// isBackMainActivity must be set before finish() so the onStop that follows skips
			// ClientInvokeClassQuite.
			isBackMainActivity = true;
			setResult(RESULT_OK, intentReturn);   
			intentReturn = null;
			app.setSdlVideoPlayerId(sdlVideoPlayerId);
			if(animatorUtils != null) animatorUtils.finishAnim();
			finish();
		}
	}
	
	private Queue<TextView> textViewQueue = null;
	
	public void addBarrageMsg(String msg, int type) {
		// Messages are dropped while BaseClassParams.isDanMu is false.
		if(barrage_layout == null || !BaseClassParams.isDanMu) return;
		TextView textView = new TextView(this);
		textView.setText(msg);
		if (type == 0)
		{
			textView.setTextColor(Color.GREEN);
		}
		else
		{
			textView.setTextColor(Color.BLUE);
		}
		barrage_layout.addView(textView);
		// Views are queued in arrival order, and every removal below waits the same 8000 ms, so
		// polling the head removes the oldest message, whose animation has ended.
		textViewQueue.offer(textView);
		AnimationSet animaionSet = new AnimationSet(true);
		int barTop = getBarrageTop();
		// Slides from one layout width right of the view's position to one width left over 8
		// seconds; fromY equals toY, so the text moves only horizontally.
		TranslateAnimation myTranslate = new TranslateAnimation(barrage_layout.getWidth(), -barrage_layout.getWidth(),barTop,barTop);
		myTranslate.setDuration(8000);
		animaionSet.addAnimation(myTranslate);
		textView.startAnimation(animaionSet);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				TextView tempTextView = textViewQueue.poll();
				if (tempTextView!=null) {
					barrage_layout.removeView(tempTextView);
					tempTextView.setVisibility(View.INVISIBLE);
				}
			}
		}, 8000);
	}
	
	private int curBarrageTop = 20; // 弹幕高度
	
	/**
	 * Works in dip: each call moves the line down 15 dip and wraps to 5 dip once it reaches 30 dip
	 * above the layout bottom. Example: in a 200 dip high layout, successive calls return 35, 50,
	 * … 170, then 5, 20, 35.
	 */
	private int getBarrageTop() {
		int winHeight = UIUtils.px2dip(KooVideoFullSActivity.this,
				barrage_layout.getHeight());
		
		if (curBarrageTop >= winHeight-30) {
			curBarrageTop = 5;
		}
		else {
			curBarrageTop += 15;
		}
		return UIUtils.dip2px(KooVideoFullSActivity.this, curBarrageTop);
	}
	
	public class VideoFullReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "sType" extra selects the action; "exit" leaves full screen the same way as
				// the back button.
				String strType = bundle.getString("sType");
				if (strType.equals("exit")) {
					onBackPressed();
				}
				else if (strType.equals("Barrage")) {
					String msg = bundle.getString("msg");
					int type = bundle.getInt("btype");
					addBarrageMsg(msg, type);
				}
				else if(strType.equals("SendGift")){
					
				}else if(strType.equals("zan_num")){
					zan_num.setText(bundle.getString("zan_num"));
				}
				else if("loadingVisableChange".equals(strType)){    //    控制视频加载动画的显示或隐藏
                	boolean  setVisable = bundle.getBoolean("visable");
                	setLoadingVisable(setVisable);
                }else if("changeVideoWH".equals(strType)){
                	// A missing width or height reads as 0, which setVideWH ignores.
                	int w = bundle.getInt("w"), h = bundle.getInt("h");
                	KooVideoFullSActivity.this.setVideWH(w, h);
                }
			}
		}
	}
	
	
	/**
	 * Schedules the delayed barrage removals; handleMessage adds nothing beyond the default.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isBackMainActivity) { // 返回主菜单时 不自动退出
			// getService() must be non-null whenever the activity stops for a reason other than a
			// back press.
			app.getService().ClientInvokeClassQuite();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(videofullReceiver);
		// Cancels pending barrage removals before the queue is nulled, since those runnables poll
		// textViewQueue.
		handler.removeCallbacksAndMessages(null);
		textViewQueue = null;
	}
	
    private void setLoadingVisable(boolean visable){
    	// INVISIBLE rather than GONE keeps the loading view's space in the layout.
    	if(visable)	view_video_loading.setVisibility(View.VISIBLE);
		else		view_video_loading.setVisibility(View.INVISIBLE);
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.topTools_changeVideo:
				onBackPressed();
				break;
			case R.id.switchLine_btn:       //    时候点击了切换线路
				UIUtils.showSwitchDialog(this);
				break;
			default:
				// The default branch handles taps on the video view and the toolbar. When
				// IsDoubleEnterInTime returns true for this key with 300, the screen leaves full
				// screen unless BaseClassParams.isInvokeFullEvent is set; otherwise the toolbar
				// and the switch-line button are shown or hidden together.
				boolean result = UIUtils.IsDoubleEnterInTime("KooVideoFullSActivityVideo", 300, true);
				if(result){
					if(!BaseClassParams.isInvokeFullEvent){
						ToolsUtils.setFullTrue();
						onBackPressed();
					}
					return;
				}else{
					int isVisable = videoTopTool_layout.getVisibility();
					if(isVisable == View.VISIBLE){
						videoTopTool_layout.setVisibility(View.INVISIBLE);
						switchLineBtn.setVisibility(View.INVISIBLE);
					}else{
						videoTopTool_layout.setVisibility(View.VISIBLE);
						switchLineBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}
}
