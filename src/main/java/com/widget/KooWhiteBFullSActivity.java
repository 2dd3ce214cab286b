/*
 * Shows a live class's whiteboard page full screen, next to a small SDL video surface, a scrolling
 * barrage of messages and a movable watermark. Other components drive it through broadcasts with
 * action "action.wbfull.pageturn" whose "sType" extra WbFullReceiver dispatches to page, laser
 * pen, shape, barrage, status and video-size updates. Page content is read from the shared KooData
 * singleton, not from the broadcast. The receiver is registered only on the first window focus, so
 * broadcasts sent before then are not handled, and it is unregistered in onDestroy. Leaving
 * through onBackPressed returns the video container to KooData and marks the exit, so onStop does
 * not quit the class.
 */
package com.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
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

import com.melmenix.WhiteBoard.RectInfo;
import com.melmenix.WhiteBoard.WBImageView;
import com.welmetec.R;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.CUser;
import com.utils.LogUtils;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.libsdl.app.SDLAdapterJni;
import org.libsdl.app.SDLSurface;

/**
 * One listener serves every clickable view; onClick tells them apart by view id.
 */
public class KooWhiteBFullSActivity extends Activity implements View.OnClickListener {

	private ImageView switchLineBtn;

	private WBImageView Img_WhiteBoard;

	private ImageView WBFullScreenBtn;
	private RelativeLayout tools_Whiteboard;
	private TextView classLive_type;
	private TextView online_num;
	private ImageView Img_LightPen;
	/**
	 * End point of the last laser pen move in view pixels, used as the start of the next move; it
	 * starts at (0,0).
	 */
	private Point prePt = new Point();
	private WbFullReceiver wbfullReceiver;
	/**
	 * Scale type taken from the layout in onCreate, restored for document pages after a blank
	 * whiteboard has forced FIT_XY.
	 */
	private ImageView.ScaleType wb_saletype;
	/**
	 * Set to null on the first back press, so a second call (for example an "exit" broadcast and a
	 * button tap) does nothing.
	 */
	private Intent intentReturn = new Intent();
	/**
	 * Tells onStop whether the activity is closing through onBackPressed or only going to the
	 * background.
	 */
	private boolean isBackMainActivity = false;
	private LinearLayout barrage_layout;
	/**
	 * Barrage views in the order they were added; each timed removal takes the oldest. Nulled in
	 * onDestroy so pending removals stop.
	 */
	private Queue<TextView> textViewQueue = null;

	private RelativeLayout shuiyinbk_layout;
	private View shuiyinLayout;

	private ImageView wbtrueLeftImg;
	private ImageView wbtrueRightImg;
	private ImageView disablePageImg;
	private WaterMarkAnimatorUtils animatorUtils = new WaterMarkAnimatorUtils();

	private LinearLayout sdlVideoPlayerId;
	private SDLSurface sdlSurface;

	private KooData app;

	private View view_video_loading;

	private boolean isVertical = false;
	
    /**
     * Each "sType" value reads its own extras; updatePage ignores the extras and takes the current
     * page from KooData.
     */
    public class WbFullReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String strType = bundle.getString("sType");
					if (strType.equals("updatePen")) {
						updateOnLaserPen(bundle.getBoolean("bShow"),
								bundle.getDouble("x"), bundle.getDouble("y"));
					} else if (strType.equals("updateShape")) {
						Img_WhiteBoard.flushShapeID(
								bundle.getString("sShapeID"),
								bundle.getString("sShapeType"));
					} else if (strType.equals("Barrage")) {
						String msg = bundle.getString("msg");
						int type = bundle.getInt("btype");
						addBarrageMsg(msg, type);
					} else if (strType.equals("exit")) {
						onBackPressed();
					} else if (strType.equals("addCurPageShape")) {
						String pageId = bundle.getString("pageId");
						Img_WhiteBoard.addCurPageShape(pageId);
					} else if (strType.equals("classLive_type")) {
						int classStatus = Integer.parseInt(bundle
								.getString("classLive_type"));
						updateClassStatus(classStatus);
					} else if (strType.equals("online_num")) {
						online_num.setText(KooData.getString(KooWhiteBFullSActivity.this,
								R.string.GetPersonNum)
								+ bundle.getString("online_num")
								+ KooData.getString(KooWhiteBFullSActivity.this,
										R.string.people));
					}else if(strType.equals("EnableDocPaged")){
						// Only the value 1 shows the page arrows; checked again here because the
						// flag can change after onCreate.
						if (BaseClassParams.WBPageControl==1) {
							wbtrueLeftImg.setVisibility(View.VISIBLE);
							wbtrueRightImg.setVisibility(View.VISIBLE);
						} else {
							wbtrueLeftImg.setVisibility(View.INVISIBLE);
							wbtrueRightImg.setVisibility(View.INVISIBLE);
						}
					} else if ("updatePage".equals(strType)) {
						updateWBPage(app.getWbBmp(), app.getWbPageID(), app.getbWhiteBoard());
					} else if (strType.equals("ClearShapesBC")) {
						//清空白板
						Img_WhiteBoard.clearAllShapeData();
					}else if("loadingVisableChange".equals(strType)){
						boolean setVisable=bundle.getBoolean("visable");
						setLoadingVisable(setVisable);
					}else if("changeVideoWH".equals(strType)){
						int w=bundle.getInt("w");
						int h=bundle.getInt("h");
						setVideWH(w, h);
					}
					
					else {
						// An unknown type is only logged.
						LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag, "WbFullReceiver type error:" + strType);
					}
				}
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitebroad_layout_);
		// Keeps the screen on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		barrage_layout = (LinearLayout) findViewById(R.id.wBarrage_layout);
		textViewQueue = new LinkedList<TextView>();
		app = KooData.getInstance();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// A new surface is built with the application context and stored in the static
		// SDLAdapterJni.mSurface, so code reading that field gets this surface.
		sdlSurface = new SDLSurface(getApplicationContext());
		SDLAdapterJni.mSurface = sdlSurface;
		sdlSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
		
		sdlVideoPlayerId = (LinearLayout) findViewById(R.id.WBSDLVideoPlayerId);
		sdlVideoPlayerId.addView(sdlSurface);

		Img_LightPen = (ImageView) findViewById(R.id.Img_LightPen);
		Img_WhiteBoard = (WBImageView) findViewById(R.id.Img_whiteboard);
		WBFullScreenBtn = (ImageView) findViewById(R.id.wb_FullScreenBtn);
		tools_Whiteboard = (RelativeLayout) findViewById(R.id.topTools_Whiteboard1);
		classLive_type = (TextView) findViewById(R.id.classLive_type);
		online_num = (TextView) findViewById(R.id.online_num);
		WBFullScreenBtn.setImageResource(R.drawable.tosmall);
		// The page number label is given to the whiteboard view, which updates it itself.
		Img_WhiteBoard.wbshuye = (TextView) findViewById(R.id.wb_shuye);
		wbtrueLeftImg = (ImageView) findViewById(R.id.wbtrueLeft_icon);
		wbtrueRightImg = (ImageView) findViewById(R.id.wbtrueRight_icon);
		disablePageImg=(ImageView) findViewById(R.id.disablePage_img);
		disablePageImg.setVisibility(View.INVISIBLE);
	    view_video_loading=findViewById(R.id.id_wbinclude_video);
		view_video_loading.setVisibility(View.INVISIBLE);
		
		//sdl包含的水印
		shuiyinbk_layout =(RelativeLayout)findViewById(R.id.shuiyinbkWB_layout);
		LayoutInflater inflater=getLayoutInflater();
		// Inflated without a parent and fully transparent; animatorUtils controls its alpha and
		// position.
		shuiyinLayout=inflater.inflate(R.layout.shuiyin_layout_, null); 
		shuiyinLayout.setAlpha(0.0f);
		shuiyinbk_layout.addView(shuiyinLayout);
		
		switchLineBtn=(ImageView)findViewById(R.id.switchLineWhite_btn);

		if (BaseClassParams.WBPageControl==1) {
			wbtrueLeftImg.setVisibility(View.VISIBLE);
			wbtrueRightImg.setVisibility(View.VISIBLE);
		} else {
			wbtrueLeftImg.setVisibility(View.INVISIBLE);
			wbtrueRightImg.setVisibility(View.INVISIBLE);
		}
		Img_WhiteBoard.setOnClickListener(this);
		WBFullScreenBtn.setOnClickListener(this);
		tools_Whiteboard.setOnClickListener(this);
		wbtrueLeftImg.setOnClickListener(this);
		wbtrueRightImg.setOnClickListener(this);
		switchLineBtn.setOnClickListener(this);
		Img_WhiteBoard.rectInfo().SetAutoLandscape(true); // 设置横屏效果
		// Read before any page is shown, because a blank whiteboard switches the view to FIT_XY.
		wb_saletype = Img_WhiteBoard.getScaleType();
		updateClassStatus(BaseClassParams.classMode);
		online_num.setText(KooData.getString(this,
				R.string.GetPersonNum)
				+ BaseClassParams.online_num
				+ KooData.getString(this, R.string.people));
		
		
		
		//设置水印
		Point pt = new Point();
		getWindowManager().getDefaultDisplay().getSize(pt);
		// With no local user, the watermark gets null for both name and id.
		CUser user=app.getService().GetLocalUser();
		String userName=null;
		String webId=null;
		if (user!=null) {
			userName=user.getUserName();
			webId=user.getUserDBId();
		}
		animatorUtils.ListenerView(shuiyinLayout, this, pt,userName,webId);
		if (BaseClassParams.isPlayShuiyin) {
			animatorUtils.restoreAnim();
		}
        // Applies the last video size stored in SDLAdapterJni; while it is still zero the surface
        // keeps its size.
        setVideWH(SDLAdapterJni.videoWidth, SDLAdapterJni.videoHeight);
        // A missing "visable" extra reads as false, so the loading view stays hidden.
        boolean setVisable=bundle.getBoolean("visable");
	    setLoadingVisable(setVisable);
	    // Value 1 starts in portrait; updateWBPage later chooses the orientation from each page's
	    // shape.
	    if (BaseClassParams.whiteSize_type==1) {//竖屏设置
	    	UIUtils.SetActivityVerticalScreen(this, true);
		}else {
			UIUtils.SetActivityVerticalScreen(this, false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The null check keeps the receiver from being registered again each time focus returns.
		if (hasFocus) {
			if (wbfullReceiver == null) {
				wbfullReceiver = new WbFullReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("action.wbfull.pageturn");
				// From API 33 the receiver is not exported; before that only senders holding this
				// package's permission can reach it.
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(wbfullReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(wbfullReceiver, filter, getPackageName() + ".permission.WBFULL_PAGETURN", null);
				}
			}
			// 更新白板内容
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateWBPage(app.getWbBmp(), app.getWbPageID(),
							app.getbWhiteBoard());
				}
			}, 500);

		}
	}

	@Override
	public void onBackPressed() {
		if (intentReturn != null) {
			isBackMainActivity = true;
			// -1 is Activity.RESULT_OK.
			this.setResult(-1, intentReturn);
			intentReturn = null;
			// 保存videoPlayerId
			app.setSdlVideoPlayerId(sdlVideoPlayerId);
			if (animatorUtils!=null) {
				animatorUtils.finishAnim();
			}
			finish();
		}
	}

	// 更新白板内容
	private void updateWBPage(Bitmap wbBmp, String sPageID, boolean bWhiteBoard) {
		// A page change always hides the laser pen and stops its move.
		Img_LightPen.clearAnimation();
		Img_LightPen.setVisibility(ImageView.INVISIBLE);
		// A blank whiteboard always uses landscape. A document page picks orientation from its
		// bitmap: 1080x1920 is taller than wide, so portrait; a square page stays landscape. A
		// null bitmap shows the load-failed image.
		if (bWhiteBoard == true) {
			UIUtils.SetActivityVerticalScreen(this, false);
			isVertical=false;
			// The page id is still given with no bitmap, so the view knows which page it shows.
			Img_WhiteBoard.setPageBitmap(null, sPageID); 
			Img_WhiteBoard.setImageResource(R.drawable.whiteboard);
			Img_WhiteBoard.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			Img_WhiteBoard.setScaleType(wb_saletype);
			if (wbBmp != null) {
				if (wbBmp.getHeight()>wbBmp.getWidth()) {
					UIUtils.SetActivityVerticalScreen(this, true);
					isVertical=true;
				}else {
					UIUtils.SetActivityVerticalScreen(this, false);
					isVertical=false;
				}
				Img_WhiteBoard.setPageBitmap(wbBmp, sPageID);  
			} else {
				Img_WhiteBoard.setImageResource(R.drawable.loadfailed);
			}
		}
		if (app != null && app.getService() != null) {
			// Asks the service for the shapes of this page after every page change.
			app.getService().ClientInvokeGetShapesRQFun(sPageID);
		}
		//刷新水印的边界
		Point pt = new Point();
		getWindowManager().getDefaultDisplay().getSize(pt);
		animatorUtils.setBound(pt);
		
	}

	/**
	 * Maps a page position onto the view: x = xOff + orgWidth * dOrgX * widthScale. With xOff 40,
	 * orgWidth 1000, dOrgX 0.5 and scale 0.8 the pen goes to 440 px. The move takes 500 ms and
	 * fillAfter leaves the pen at its end.
	 */
	public void updateOnLaserPen(boolean bShow, double dOrgX, double dOrgY) {

		if (bShow) // 光笔打开
		{
			Img_LightPen.setVisibility(ImageView.VISIBLE);
			RectInfo rt = Img_WhiteBoard.rectInfo();
			int nToX = (int) (rt.getXOff() + (rt.getOrgWidth() * dOrgX * rt
					.getfWidthScale()));
			int nToY = (int) (rt.getYOff() + (rt.getOrgHeight() * dOrgY * rt
					.getfHeightScale()));
			TranslateAnimation penAnim = new TranslateAnimation(prePt.x, nToX,
					prePt.y, nToY);
			// Stored before the animation starts, so the next move begins where this one ends.
			prePt.set(nToX, nToY);
			penAnim.setFillAfter(true);
			penAnim.setDuration(500);
			// A new move replaces one still running instead of queuing after it.
			Img_LightPen.clearAnimation();
			Img_LightPen.startAnimation(penAnim);

		} else {
			Img_LightPen.clearAnimation();
			Img_LightPen.setVisibility(ImageView.INVISIBLE);
		}

	}

	/**
	 * 
	 * @param msg
	 *            信息提示
	 * @param type
	 *            0 为绿色，其他为蓝色
	 */
	public void addBarrageMsg(String msg, int type) {
		// Without the layout the message is dropped.
		if (barrage_layout != null) {
			TextView barrageText = new TextView(this);
			barrageText.setText(msg);
			if (type == 0) {
				barrageText.setTextColor(Color.GREEN);
			} else {
				barrageText.setTextColor(Color.BLUE);
			}
			barrage_layout.addView(barrageText);
			textViewQueue.offer(barrageText);
			AnimationSet animaionSet = new AnimationSet(true);
			int bartop = getBarrageTop();
			// Slides from one layout width right of its place to one width left of it, on the row
			// picked by getBarrageTop.
			TranslateAnimation myTranslate = new TranslateAnimation(
					barrage_layout.getWidth(), -barrage_layout.getWidth(),
					bartop, bartop);
			myTranslate.setDuration(8000);
			animaionSet.addAnimation(myTranslate);
			barrageText.startAnimation(animaionSet);

			// Every message lives exactly 8 s, so the oldest in the queue is the one whose time is
			// up.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (textViewQueue == null) {
						return;
					}
					TextView tv = textViewQueue.poll();
					if (tv != null) {
						barrage_layout.removeView(tv);
						tv.setVisibility(View.INVISIBLE);
					}
				}
			}, 8000);
		}
	}

	/**
	 * Used only for postDelayed; a no-argument Handler runs its tasks on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Row offset in dp for the next barrage message.
	 */
	private int curBarrageTop = 20;

	/**
	 * Each call moves down 15 dp and wraps to 5 dp once the offset reaches the layout height minus
	 * 30 dp. With a 200 dp layout: 35, 50, and so on up to 170, then 5, 20, 35. The result is
	 * converted to pixels.
	 */
	private int getBarrageTop() {
		int winHeight = UIUtils.px2dip(this, barrage_layout.getHeight());
		if (curBarrageTop >= (winHeight - 30)) {
			curBarrageTop = 5;
		} else {
			curBarrageTop += 15;
		}
		return UIUtils.dip2px(this, curBarrageTop);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving any other way, such as to the home screen, tells the service to quit the class.
		if (!isBackMainActivity) {
			app.getService().ClientInvokeClassQuite();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wbfullReceiver != null) {
			unregisterReceiver(wbfullReceiver);
		}
		// Stops removal tasks still waiting in the handler.
		textViewQueue = null;
	}

	public void updateClassStatus(int classStatus) {
		// The mode is stored globally even when it has no label; codes other than 0 to 3 leave the
		// text unchanged.
		BaseClassParams.classMode = classStatus;
		switch (classStatus) {
		case 0:
			classLive_type.setText(R.string.classstatusnostart);
			break;
		case 1:
			classLive_type.setText(R.string.classstatusliving);
			break;
		case 2:
			classLive_type.setText(R.string.classstatusover);
			break;
		case 3:
			classLive_type.setText(R.string.classstatuspasue);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		 int viewId = v.getId();
		if (viewId==R.id.wb_FullScreenBtn) {
			this.onBackPressed();
		} else if(viewId==R.id.wbtrueLeft_icon){
			Img_WhiteBoard.flipTurnPage(false);
		}else if(viewId==R.id.wbtrueRight_icon){
			Img_WhiteBoard.flipTurnPage(true);
		}else if(viewId==R.id.switchLineWhite_btn){//线路切换
			UIUtils.showSwitchDialog(this);
		} else {
			// A second tap within 300 ms leaves full screen, unless isInvokeFullEvent is set. A
			// single tap toggles the toolbar and the line switch button together.
			if (UIUtils.IsDoubleEnterInTime("KooWhiteBFullSActivityWB", 300,
					true)) {
				if (!BaseClassParams.isInvokeFullEvent) {
					ToolsUtils.setFullTrue();
					this.onBackPressed();
				}
			} else {
				int isVisable = tools_Whiteboard.getVisibility();
				if (isVisable == View.VISIBLE) {
					tools_Whiteboard.setVisibility(View.INVISIBLE);
					switchLineBtn.setVisibility(View.INVISIBLE);
				} else {
					tools_Whiteboard.setVisibility(View.VISIBLE);
					switchLineBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void setVideWH(int w, int h) {
		// Until the video size is known (w or h is 0) the surface keeps its current size.
		if (w <= 0 || h <= 0) {
			return;
		}
		// Example: 640x480 gives vs 0.75, so the surface becomes 50 by 37 px.
		System.out.println(sdlSurface.getWidth());
		int surfaceWidth = sdlSurface.getWidth();
		int surfaceHeight = sdlSurface.getHeight();
		// The layout params are changed in place and set again, so the surface is measured again.
		ViewGroup.LayoutParams lp=sdlSurface.getLayoutParams();
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth=dm.widthPixels;
		int screenHeigh=dm.heightPixels;
		double d=(screenHeigh*1.0)/(screenWidth*1.0);
		double vs=(h*1.0)/(w*1.0);
		lp.width=50;
		lp.height=(int)(50*vs);
		sdlSurface.setLayoutParams(lp);		
	}
	
	/**
	 * INVISIBLE keeps the loading view's space in the layout.
	 */
	private void setLoadingVisable(boolean visable) {
		if (visable) {
			view_video_loading.setVisibility(View.VISIBLE);
		} else {
			view_video_loading.setVisibility(View.INVISIBLE);
		}
	}
}
