/*
 * Plays back a recorded class: a video area drawn through an SDL surface, a whiteboard image with
 * shapes and a laser pen, and a seek bar with play, back and forward buttons. InitUI binds
 * PlayBackEvvarelServer; its onServiceConnected logs in, and the service's callbacks arrive as
 * "com.koo.appservercallback_vod" broadcasts that MyReceiver dispatches by reflection to the
 * public Evvarel* methods. Work from other threads comes back through the handler on the main
 * thread. While a full-screen activity is in front, fullType is set and every state change is also
 * broadcast to it. Play state is shared through static fields such as BaseClassParams.vodIsPlay.
 */
package com.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenix.WhiteBoard.RectInfo;
import com.melmenix.WhiteBoard.WBImageView;
import com.welmetec.R;
import com.media.AdapterJni;
import com.media.VideoPlayer;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.CUserList;
import com.renlania.BaseClass.ModulePermisionData;
import com.renlania.rtmptclient.PlayBackEvvarelServer;
import com.renlania.whiteboard.DocsList;
import com.utils.ImageLoaderUtils;
import com.utils.LogUtils;
import com.utils.PlayBackProgressManager;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;
import com.widget.Interface.RoomParams;
import com.widget.Interface.RoomUtils;
import com.widget.KooMainActivity.ClassState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.libsdl.app.SDLAdapterJni;
import org.libsdl.app.SDLSurface;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view ids, serves every
 * button, the exit dialog and the two full-screen triggers.
 */
public class KooVodMainActivity extends Activity implements View.OnClickListener {

	/**
	 * Class id as received, before ToolsUtils.decodingClassId runs; it is the last field of
	 * userInfoStr in the "VERIFYTYPE_P" path.
	 */
	private String originalClassId;
	private RoomParams roomParams;
	/** 登录用户ID **/
	private String localUserID;
	private String localWebId;

	/**
	 * Shared KooData singleton that holds the playback service, the main handler, the current
	 * whiteboard page id and the surface container used by the full-screen activities.
	 */
	private KooData app;
	private VideoPlayer videoTeacher;
	private LinearLayout barrage_layout;
	/**
	 * Created and registered in InitUI and unregistered in onDestroy, so the two must stay paired.
	 */
	private MyReceiver receiver = null;
	private String teacherName = "";
	private String teaHeadImg = "";
	private IntentFilter filter = null;

	/**
	 * End point of the last laser pen animation, and so the start point of the next; it starts at
	 * (0,0).
	 */
	private Point prePt = new Point();
	/**
	 * Remembers whether playback should resume. It is written in onPause, onStop and
	 * onActivityResult, and read in onResume and refreashSDLVideo, where a true value forces a
	 * pause and resume of the SDL video.
	 */
	private boolean tempVodPlayStatus = false;
	public static final int REQUEST_WBFSCREEN = 2;
	public static final int REQUEST_VIDEOFSCREEN = 3;
	/**
	 * Set just before a full-screen activity starts and reset to nofull in onActivityResult;
	 * isWBFullScreen and isVideoFullScreen read it to decide whether updates must also be
	 * broadcast to that activity.
	 */
	public FullType fullType = FullType.nofull;
	/**
	 * Message code for a finished whiteboard image; the message carries the bitmap in obj and the
	 * "sUrlPic" string in its data bundle.
	 */
	private static final int MSG_WB_UPDATE = 0x000000;
	/**
	 * Stays true until EvvarelNotifyPlayBaclDataReady runs, so onResume will not restart playback
	 * before the recorded data is ready.
	 */
	private boolean isLoading = true;
	/**
	 * Lets the first call of refreashSDLVideo skip the pause and resume cycle; onStop clears it so
	 * that every later call can act.
	 */
	private boolean isFirstRefashVideo = true;

	private WaterMarkAnimatorUtils animatorUtils = new WaterMarkAnimatorUtils();
	private View shuiyinLayout;
	private RelativeLayout shuiyinbk_layout;
	private SDLSurface sdlSurface;
	private String startTime;
	private String endTime;
	/**
	 * Last time label received, passed as "startTime" to the full-screen activities.
	 */
	private String curSeekTime;
	/**
	 * Seek bar maximum, in the same units as its progress; the play logic treats fewer than 5
	 * units left as the end and fewer than 60 as no room for a forward step.
	 */
	private int seekMax;

	private RelativeLayout top_layout;
	private RelativeLayout bottom_layout;// 控制栏
	private RelativeLayout id_forbid_bg;// 视频(音频)加载时显示,禁止操作

	private LinearLayout exitload_ll;

	/**
	 * Built on the main thread, so its messages run there; it is registered with KooData in
	 * onCreate and also handed to ImageLoaderUtils and to SDLAdapterJni.AddVODMediaPlayer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows as a long toast the string resource whose id is under "StringId" in the
			// message data.
			case 7: {
				int StringId = msg.getData().getInt("StringId");
				UIUtils.showToastMessage(KooVodMainActivity.this, KooData.getString(KooVodMainActivity.this, StringId), Toast.LENGTH_LONG);
				break;
			}
			case MSG_WB_UPDATE: {
				String sUrlPic = msg.getData().getString("sUrlPic");
				String sPageID = app.getWbPageID();
				System.out.println("loadpageComp " + sPageID);
				Bitmap curBmp = (Bitmap) msg.obj;
				// An empty URL means the page has no image, so the default whiteboard picture is
				// shown. A null bitmap for a non-empty URL means loading failed.
				if (sUrlPic.isEmpty()) {
					Img_WhiteBoard.setPageBitmap(null, sPageID);
					Img_WhiteBoard.setImageResource(R.drawable.whiteboard);
					BaseClassParams.whiteSize_type = 0;

				} else if (curBmp != null) {
					System.out.println("w h:" + curBmp.getWidth() + " " + curBmp.getHeight());
					Img_WhiteBoard.setPageBitmap(curBmp, sPageID);
					// Size type comes from the bitmap's height and width; it is reset to 0 in both
					// cases where there is no bitmap.
					BaseClassParams.whiteSize_type = ToolsUtils.getSizeTypeByWH(curBmp.getHeight(), curBmp.getWidth());
				}

				else {
					Img_WhiteBoard.setImageResource(R.drawable.loadfailed);
					BaseClassParams.whiteSize_type = 0;
				}
				// The third argument tells the stored playback data whether the page was blank.
				app.setPlayBackWbData(curBmp, sPageID, sUrlPic.isEmpty());
				if (isWBFullScreen()) {
					Intent intent = new Intent("action.wbfull.pageturn");
					intent.putExtra("sType", "updatePage");
					sendBroadcast(intent);
				} else {
					// Asks the service for the page's shapes only when it exists and the user is
					// signed in; otherwise the return also skips super.handleMessage.
					if (app != null && app.getVodService() != null && BasePlayBlackClassParams.isSigin) {
						app.getVodService().ClientInvokeGetShapesRQFun(sPageID);

					} else {
						return;
					}
				}
				break;

			}
			// Sent by the worker thread in EvvarelNotifyVideoStatus once the media has started,
			// with the video's width and height in the data bundle.
			case 1118210:

				int w = msg.getData().getInt("w");
				int h = msg.getData().getInt("h");
				if (app != null && app.getVodService() != null && BasePlayBlackClassParams.isSigin) {
					app.getVodService().beginBackPlayWB();
					if (!isVideoFullScreen()) {
						if ((w != 0) && (h != 0)) {
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) sdlSurface.getLayoutParams();
							// Fits the video inside the scroll area while keeping its aspect
							// ratio. Example: an area 600 wide and 800 high gives 1.333; a 640x480
							// video gives 0.75; 1.333 > 0.75, so the surface becomes 600x450. An
							// area 800x400 gives 0.5, so the height stays 400 and the width
							// becomes 533.
							double scrollRatio = nScrollHeight * 1.0 / (nScrollWidth * 1.0);
							double videoRatio = h * 1.0 / (w * 1.0);
							if (scrollRatio > videoRatio)// 按照纵向压缩
							{
								param.width = nScrollWidth;
								param.height = (int) (nScrollWidth * videoRatio);
								sdlSurface.setLayoutParams(param);

							} else// 按横向压缩
							{
								param.height = nScrollHeight;
								param.width = (int) (nScrollHeight * (1.0 / videoRatio));
								sdlSurface.setLayoutParams(param);

							}
							refreashSDLVideo(false);
						}

					}

					else {
						// In video full screen the surface belongs to the full-screen activity, so
						// the new size and a refresh request are sent to it instead.
						Intent intent = new Intent("action.videofullscreen");
						intent.putExtra("sType", "changeVideoWH");
						intent.putExtra("w", w);
						intent.putExtra("h", h);
						sendBroadcast(intent);
						Intent intent2 = new Intent("action.videofullscreen");
						intent2.putExtra("sType", "refreashSDLVideo");
						sendBroadcast(intent2);
					}
					setLoadingVisable(false);
					// A zero width or height is read as a stream without video, so the views
					// switch to the audio-only state.
					if (w == 0 || h == 0) {
						videoTeacher.setVisibility(View.INVISIBLE);
						sdlVideoPlayerId.setVisibility(View.INVISIBLE);
						UpdateClassState(ClassState.AUDIO);
					} else {
						videoTeacher.setVisibility(View.VISIBLE);
						sdlVideoPlayerId.setVisibility(View.VISIBLE);
						UpdateClassState(ClassState.AVIDEO);
					}
					break;
				} else {
					return;
				}
			}
			// Reached by each case that ends in break, but not by the two that return.
			super.handleMessage(msg);
		}
	};
	private TextView labStartTime;
	private TextView labEndTime;
	private Button leftBtn;
	private Button playBtn;
	private Button rightBtn;
	private SeekBar SeekBarId;
	private FrameLayout videolayout;
	private FrameLayout whiteboardlayout;
	private ImageView ImgVideo;
	private ImageView Img_LightPen;
	private View view_video_loading;

	// 退出房间提示
	private AlertDialog exitAlertDialog;
	private ScrollView vscroll_main;
	private int nScrollWidth;
	private int nScrollHeight;

	private LinearLayout sdlVideoPlayerId;
	private ExecutorService threadpool_WB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is given to KooData before InitUI binds the service, so it is already in
		// place when service callbacks start.
		app = KooData.getInstance();
		isLoading = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_vodmain_);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 设置Handler
		app.setHanderMain(handler);
		if (bundle != null) {
			roomParams = (RoomParams) bundle.getSerializable("RoomParams");
			if (roomParams != null) {
				BaseClassParams.isDebug = roomParams.isDebug;
				BaseClassParams.isLocal = roomParams.isLocal;
				BaseClassParams.serverUrl = roomParams.url;
				BaseClassParams.CUSTOMER = roomParams.customer;
				// Kept before decoding, because the decoded id replaces roomParams.classId and the
				// original is needed for userInfoStr.
				originalClassId = roomParams.classId;
				roomParams.classId = ToolsUtils.decodingClassId(roomParams.classId);
				
				// A non-empty "p" selects "VERIFYTYPE_P": userInfoStr joins fields 0, 1 and 2 of p
				// with the customer and the original class id, separated by "|". Otherwise
				// "VERIFYTYPE_EXTR" logs in with an empty userInfoStr.
				if (roomParams.p != null && !roomParams.p.isEmpty()) {
					BaseClassParams.verifyType = "VERIFYTYPE_P";
					userInfoStr = ToolsUtils.getExStrParames(roomParams.p, 0) + "|" + BaseClassParams.CUSTOMER + "|"
							+ ToolsUtils.getExStrParames(roomParams.p, 1) + "|" + ToolsUtils.getExStrParames(roomParams.p, 2) + "|"
							+ originalClassId;
				} else {
					BaseClassParams.verifyType = "VERIFYTYPE_EXTR";
					userInfoStr = "";
				}
				ToolsUtils.log("exparam=" + roomParams.exparam);
				ToolsUtils.log("p=" + roomParams.p);
				ToolsUtils.log("classid=" + roomParams.classId);
				ToolsUtils.log("customer=" + roomParams.customer);
				ToolsUtils.log("type:vod " + originalClassId);
			
				ModulePermisionData.getInstance().modulePermisionDic = ToolsUtils.formatModulePermisionData(roomParams.exparam);
				ModulePermisionData.exparam = roomParams.exparam;
			}
		} else {
			// Without extras a default room is used; exStr has the form "81|n|andlive n|1" with n
			// a random value from 100000 to 100099, and onServiceConnected reads its fields 0, 1
			// and 2.
			roomParams = new RoomParams();
			BaseClassParams.verifyType = "VERIFYTYPE_EXTR";
			roomParams.classId = ToolsUtils.decodingClassId("8369");
			int nRandom = (int) (Math.random() * 100) + 100000;
			roomParams.exStr = "81|" + nRandom + "|andlive" + nRandom + "|1";
		}

		// InitUI registers the receiver and binds the service; the SDL main part is set up after
		// it.
		InitUI();
		// 视频播放初始化
		SDLAdapterJni.initSDMMain();
	}

	@Override
	protected void onDestroy() {
		System.out.println("testBug vod onDestroy...");
		// 标记已经退出房间
		BasePlayBlackClassParams.isToLogin = true;
		ImgVideo.clearAnimation();
		if (evvarelServerConn != null) {
			unbindService(evvarelServerConn);
		}
		unregisterReceiver(receiver);
		if (animatorUtils != null) {
			animatorUtils.finishAnim();
		}
		// Also called in GotoLoginActivity just before finish, so on that path it runs twice.
		SDLAdapterJni.destorySDLMain();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int nCurID = v.getId();

		// The exit dialog uses its own layout; its two buttons are wired back to this method and
		// handled by the next two branches.
		if (nCurID == R.id.topbar_left) {
			exitAlertDialog = new AlertDialog.Builder(this, R.style.logindialog).create();
			exitAlertDialog.show();
			Window window = exitAlertDialog.getWindow();
			window.setContentView(R.layout.dialogexits_layout_);

			TextView cancelexitclass_btn = (TextView) window.findViewById(R.id.cancelexitclass_btn);
			TextView exitclass_btn = (TextView) window.findViewById(R.id.exitclass_btn);
			cancelexitclass_btn.setOnClickListener(this);
			exitclass_btn.setOnClickListener(this);
		} else if (nCurID == R.id.cancelexitclass_btn) {
			if (exitAlertDialog != null) {
				exitAlertDialog.cancel();
			}
		} else if (nCurID == R.id.exitclass_btn) {
			if (exitAlertDialog != null) {
				exitAlertDialog.cancel();
			}

			// 设置登录无动画
			exitload_ll.setVisibility(View.VISIBLE);
			// 延迟100ms执行退出
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GotoLoginActivity(RoomUtils.ClassStatus.UserExitClass);
				}
			}, 100);
		} else if (nCurID == R.id.left_btn) {
			// Steps back 60 units and clamps at 0: progress 200 becomes 140, and progress 45
			// becomes 0. It then seeks and shows the pause icon.
			if (app.getVodService() != null) {
				int position = SeekBarId.getProgress();
				if (position > 60) {
					position -= 60;
				} else {
					position = 0;
				}
				SeekBarId.setProgress(position);
				app.getVodService().SeekPlay(position);
				BaseClassParams.vodIsPlay = true;
				playBtn.setBackgroundResource(R.drawable.pause_btn);
			}
		} else if (nCurID == R.id.play_btn) {
			if (app.getVodService() != null) {
				// When paused, playback resumes only if at least 5 units remain; with seekMax 300
				// and progress 297 nothing happens. When playing, it pauses the service.
				if (!BaseClassParams.vodIsPlay) {
					if (seekMax - SeekBarId.getProgress() >= 5) {
						BaseClassParams.vodIsPlay = (BaseClassParams.vodIsPlay) ? false : true;
						playBtn.setBackgroundResource(R.drawable.pause_btn);
						app.getVodService().SeekPlay(SeekBarId.getProgress());

					}
				} else {
					BaseClassParams.vodIsPlay = (BaseClassParams.vodIsPlay) ? false : true;
					playBtn.setBackgroundResource(R.drawable.play_btn);
					app.getVodService().pauseBackPlay();
				}
			}
		} else if (nCurID == R.id.right_btn) {
			if (app.getVodService() != null) {
				int position = SeekBarId.getProgress();
				// Steps forward 60 units and clamps at the maximum: with max 300, progress 270
				// becomes 300 instead of 330.
				if (position + 60 < SeekBarId.getMax()) {
					position += 60;
				} else {
					position = SeekBarId.getMax();
				}
				SeekBarId.setProgress(position);
				app.getVodService().SeekPlay(position);
				BaseClassParams.vodIsPlay = true;
				playBtn.setBackgroundResource(R.drawable.pause_btn);
			}
		} else if (nCurID == R.id.Img_whiteboard) {
			// Opens the whiteboard full-screen activity only when UIUtils.IsDoubleEnterInTime
			// passes for this key with 300 ms and no full-screen switch is already in progress.
			// fullType is set before the launch so that later callbacks are forwarded to it.
			if (UIUtils.IsDoubleEnterInTime("VodMainWhiteboard", 300, true) && !BaseClassParams.isInvokeFullEvent) {
				ToolsUtils.setFullTrue();
				fullType = FullType.whitefull;
				app.getAvJni().isChangeVideo = true;
				BaseClassParams.isTouchMove = false;
				Intent intent = new Intent(this, KooVodWhiteBFullSActivity.class);
				intent.putExtra("startTime", curSeekTime);
				intent.putExtra("seekMax", seekMax);
				intent.putExtra("curSeek", SeekBarId.getProgress());
				intent.putExtra("endTime", endTime);
				startActivityForResult(intent, REQUEST_WBFSCREEN);
				app.setSdlVideoPlayerId(sdlVideoPlayerId);
			}
		} else if (nCurID == sdlSurface.getId() || nCurID == view_video_loading.getId() || nCurID == R.id.VideoPlayerId) {// 视频全屏
			if (UIUtils.IsDoubleEnterInTime("VodMainVideoPlayerId", 300, true) && !BaseClassParams.isInvokeFullEvent) {
				ToolsUtils.setFullTrue();
				fullType = FullType.videofull;
				app.getAvJni().isChangeVideo = true;
				// 设置强制刷新,刷新目标和全屏之间的数据
				sdlSurface.isResize = false;
				BaseClassParams.isTouchMove = false;
				Intent intent = new Intent(this, KooVodVideoFullSActivity.class);
				intent.putExtra("startTime", curSeekTime);
				intent.putExtra("seekMax", seekMax);
				intent.putExtra("curSeek", SeekBarId.getProgress());
				intent.putExtra("endTime", endTime);
				// Passes the current loading overlay state so that the full-screen activity starts
				// out matching it.
				intent.putExtra("visable", (view_video_loading.getVisibility() == View.VISIBLE) ? true : false);
				app.setSdlVideoPlayerId(sdlVideoPlayerId);
				startActivityForResult(intent, REQUEST_VIDEOFSCREEN);
			}
		}
	}

	private WBImageView Img_WhiteBoard;
	private ImageView topLeftImg;
	private TextView topMiddletxt;
	private ImageView WBFullImg;
	private ImageView VideoFullImg;

	/**
	 * Looks up the views, creates the SDL surface in code, wires the click listeners, registers
	 * the callback receiver and binds the playback service. It ends with initData.
	 */
	public void InitUI() {
		vscroll_main = (ScrollView) findViewById(R.id.vscroll_main);
		topLeftImg = (ImageView) findViewById(R.id.topbar_left);
		topMiddletxt = (TextView) findViewById(R.id.topbar_middle);

		Img_WhiteBoard = (WBImageView) findViewById(R.id.Img_whiteboard);
		Img_LightPen = (ImageView) findViewById(R.id.Img_LightPen);
		Img_WhiteBoard.wbshuye = (TextView) findViewById(R.id.wb_shuye);
		// 控制栏
		findViewById(R.id.topTools_Whiteboard1).setVisibility(View.VISIBLE);
		findViewById(R.id.layWBVodCtrl).setVisibility(View.INVISIBLE);
		WBFullImg = (ImageView) findViewById(R.id.wb_FullScreenBtn);
		WBFullImg.setImageResource(R.drawable.tobig);
		WBFullImg.setVisibility(View.INVISIBLE);

		VideoFullImg = (ImageView) findViewById(R.id.topTools_changeVideo);
		VideoFullImg.setImageResource(R.drawable.tobig);
		VideoFullImg.setVisibility(View.INVISIBLE);

		// 视频区域
		videoTeacher = (VideoPlayer) findViewById(R.id.VideoPlayerId);
		videolayout = (FrameLayout) findViewById(R.id.video_layout);
		whiteboardlayout = (FrameLayout) findViewById(R.id.whiteboard_layout);
		ImgVideo = (ImageView) findViewById(R.id.ImgView_Video);
		barrage_layout = (LinearLayout) findViewById(R.id.Barrage_layout);
		sdlSurface = new SDLSurface(getApplicationContext());
		// A fixed id so that onClick can recognise the surface, which has no id from the layout.
		sdlSurface.setId(0x01234321);
		sdlVideoPlayerId = (LinearLayout) findViewById(R.id.SDLVideoPlayerId);
		sdlVideoPlayerId.addView(sdlSurface);
		// The global surface pointer is set back to this surface in onActivityResult after video
		// full screen.
		SDLAdapterJni.mSurface = sdlSurface;
		// 控制栏
		findViewById(R.id.layVideoVodCtrl).setVisibility(View.INVISIBLE);
		findViewById(R.id.layWBVodCtrl).setVisibility(View.INVISIBLE);

		View videoCtrl = findViewById(R.id.layVodCtrl);
		leftBtn = (Button) videoCtrl.findViewById(R.id.left_btn);
		playBtn = (Button) videoCtrl.findViewById(R.id.play_btn);
		rightBtn = (Button) videoCtrl.findViewById(R.id.right_btn);
		labStartTime = (TextView) videoCtrl.findViewById(R.id.labStartTime);
		labEndTime = (TextView) videoCtrl.findViewById(R.id.labEndTime);
		SeekBarId = (SeekBar) videoCtrl.findViewById(R.id.barSeekCtrl);
		SeekBarId.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
		id_forbid_bg = (RelativeLayout) videoCtrl.findViewById(R.id.id_forbid_bg);
		// 设置前，不能滚动
		SeekBarId.setEnabled(false);

		view_video_loading = findViewById(R.id.id_include_video);
		view_video_loading.setVisibility(View.INVISIBLE);
		// The loading view gets a fixed id at run time; onClick compares against
		// view_video_loading.getId(), not a layout id.
		view_video_loading.setId(0x00123444);

		exitload_ll = (LinearLayout) findViewById(R.id.exitload_ll);
		exitload_ll.setVisibility(View.GONE);

		shuiyinbk_layout = (RelativeLayout) findViewById(R.id.shuiyinbk_layout);
		LayoutInflater inflater = getLayoutInflater();
		shuiyinLayout = inflater.inflate(R.layout.shuiyin_layout_, null);
		// The watermark starts fully transparent; animatorUtils drives it once the data is ready.
		shuiyinLayout.setAlpha(0);
		shuiyinbk_layout.addView(shuiyinLayout);
		// 布局区域
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

		WBFullImg.setOnClickListener(this);
		VideoFullImg.setOnClickListener(this);
		Img_WhiteBoard.setOnClickListener(this);
		videoTeacher.setOnClickListener(this);
		topLeftImg.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		sdlSurface.setOnClickListener(this);
		view_video_loading.setOnClickListener(this);

		app.setAvJni(new AdapterJni());
		receiver = new MyReceiver();
		filter = new IntentFilter();
		filter.addAction("com.koo.appservercallback_vod");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it. Earlier versions require the sender to hold the package's
		// APPSERVER_CALLBACK permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.APPSERVER_CALLBACK", null);
		}

		Intent intent = new Intent(this, PlayBackEvvarelServer.class);
		// The login does not happen here: it starts in evvarelServerConn.onServiceConnected once
		// the bind completes.
		bindService(intent, evvarelServerConn, Context.BIND_AUTO_CREATE);
		// 根据屏幕宽高设置横竖屏
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Chooses portrait when the display is taller than it is wide, and landscape otherwise.
		if (dm.widthPixels < dm.heightPixels) {
			UIUtils.SetActivityVerticalScreen(this, true);
		} else {
			UIUtils.SetActivityVerticalScreen(this, false);
		}

		initData();
	}

	private void initData() {
		// These flags are static, so they are reset here in case an earlier session left them set.
		BaseClassParams.isPlayShuiyin = false;
		BasePlayBlackClassParams.isToLogin = false;
		BaseClassParams.mediaconnect_count = 0;
		ImageLoaderUtils.getInstance().initConfig(KooVodMainActivity.this, handler);
		System.out.println("version:20160616");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The scroll view has no size until it is laid out, so sizes are taken on the first focus;
		// the nScrollWidth == 0 check makes this happen only once.
		if (hasFocus && nScrollWidth == 0) {
			nScrollWidth = vscroll_main.getWidth();
			nScrollHeight = vscroll_main.getHeight();
			// Stacking two 4:3 areas at full width needs a height of width*1.5. If the view is
			// shorter than that, each area gets half the height and a 4:3 width, centred. Example:
			// 1080x1500 with 5 dp = 15 px gives a height of 1485, areas of 989x742 and a left
			// margin of 45. Otherwise both areas are full width, 1080x810.
			if (nScrollWidth * 6 / 4 > nScrollHeight) {
				nScrollHeight -= UIUtils.dip2px(this, 5);// 缩小两个区域间的间距
				int main_video_height = (int) (nScrollHeight / 2.0);
				int main_video_width = (int) (main_video_height * 4.0 / 3.0);
				LinearLayout.LayoutParams layoutV = new LinearLayout.LayoutParams(main_video_width, main_video_height);
				layoutV.setMargins((nScrollWidth - main_video_width) / 2, 0, 0, 0);
				videolayout.setLayoutParams(layoutV);

				LinearLayout.LayoutParams layoutWb = new LinearLayout.LayoutParams(main_video_width, main_video_height);
				layoutWb.setMargins((nScrollWidth - main_video_width) / 2, UIUtils.dip2px(this, 5), 0, 0);
				whiteboardlayout.setLayoutParams(layoutWb);
			} else {
				videolayout.setLayoutParams(new LinearLayout.LayoutParams(nScrollWidth, (int) (nScrollWidth * 3.0 / 4.0)));

				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(nScrollWidth, (int) (nScrollWidth * 3.0 / 4.0));
				layout.setMargins(0, UIUtils.dip2px(this, 5), 0, 0);
				whiteboardlayout.setLayoutParams(layout);
			}
		}

	}

	/**
	 * The requested state can be overridden by the shared flags: teacher microphone on gives
	 * AUDIO, music playing gives MUSIC, and teacher camera on gives AVIDEO. Later checks win, so
	 * the camera beats music and music beats the microphone.
	 */
	public void UpdateClassState(ClassState classState) {

		if (isTeacherPublicAudio()) {
			classState = ClassState.AUDIO;
		}

		if (BaseClassParams.isPlayMusic) {
			classState = ClassState.MUSIC;
		}

		if (isTeacherPublicVideo()) {
			classState = ClassState.AVIDEO;
		}

		if (classState != ClassState.AVIDEO) {
			if (isVideoFullScreen()) {
			}
		}

		if (classState == ClassState.NOLIVING) {
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setVisibility(View.VISIBLE);
			ImgVideo.setImageResource(R.drawable.classnolive);
			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (classState == ClassState.NOTEACHER) {
			ImgVideo.setVisibility(View.VISIBLE);
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setImageResource(R.drawable.classlive);
			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (classState == ClassState.MUSIC) {
			ImgVideo.setVisibility(View.INVISIBLE);
			videolayout.setBackgroundResource(R.drawable.musicback);
			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (classState == ClassState.AUDIO) {
			ImgVideo.clearAnimation();
			ImgVideo.setVisibility(View.VISIBLE);
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setImageResource(R.drawable.audioonly);
			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (classState == ClassState.AVIDEO) {
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setVisibility(View.INVISIBLE);
			videoTeacher.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset before anything else, so the delayed runnables below see neither full-screen mode
		// unless a new one has started by then.
		fullType = FullType.nofull;
		BaseClassParams.isTouchMove = false;
		switch (requestCode) {
		case REQUEST_WBFSCREEN:
			if (Activity.RESULT_OK == resultCode) {
				// Makes the next refreashSDLVideo call force a pause and resume.
				tempVodPlayStatus = true;
				if (BaseClassParams.vodIsPlay) {
					SDLAdapterJni.handlePause();
				}
				// Moves the surface back into this layout; the video is paused while the surface
				// is detached and resumed after 100 ms.
				sdlVideoPlayerId.removeAllViews();
				sdlVideoPlayerId.addView(sdlSurface);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					
						// 播放
						if (BaseClassParams.vodIsPlay) {
							SDLAdapterJni.nativeResume();
						}
					}
				}, 100);
				// After 2000 ms the native side is told the surface size again, unless the
				// whiteboard full screen has been reopened in the meantime.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isWBFullScreen()) {
							SDLAdapterJni.onNativeResize((int)sdlSurface.mWidth, (int)sdlSurface.mHeight, 0x15151002);
							SDLAdapterJni.onNativeSurfaceChanged();
						}
					}
				}, 2000);

			}
			break;
		case REQUEST_VIDEOFSCREEN:
			// 正常状态播放
			if (Activity.RESULT_OK == resultCode) {
				// Takes back the surface pointer and the player from the full-screen activity
				// before reattaching the surface.
				SDLAdapterJni.mSurface = sdlSurface;
				sdlSurface.isResize = true;
				// 最小化界面stop了,防止退出了还请求绘图
				videoTeacher.isDraw = false;
				if (BaseClassParams.vodIsPlay) {
					SDLAdapterJni.handlePause();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After 100 ms the surface is removed from whichever container onClick
						// stored in KooData, added back here, playback resumes and a forced
						// refresh runs.
						if (app.getSdlVideoPlayerId() != null) {
							app.getSdlVideoPlayerId().removeAllViews();
						}
						sdlVideoPlayerId.addView(sdlSurface);
						if (BaseClassParams.vodIsPlay) {
							SDLAdapterJni.handleResume();
						}
						refreashSDLVideo(true);
					}
				}, 100);
			}
			break;
		}
		// The play button icon follows vodIsPlay for any result code, including a cancelled full
		// screen.
		if (BaseClassParams.vodIsPlay) {
			playBtn.setBackgroundResource(R.drawable.pause_btn);
		} else {
			playBtn.setBackgroundResource(R.drawable.play_btn);
		}
	}
	/**
	 * Outside video full screen, a pending tempVodPlayStatus forces the refresh, and the first
	 * call ever only clears isFirstRefashVideo. After that, if the surface is not in
	 * sdlVideoPlayerId or the refresh is forced, playing video is paused now and resumed after
	 * BasePlayBlackClassParams.delaySDLtime. In video full screen the refresh is requested from
	 * that activity instead.
	 */
	private void refreashSDLVideo(Boolean isForce) {
		if (!isVideoFullScreen()) {
			if (tempVodPlayStatus) {
				tempVodPlayStatus = false;
				isForce = true;
			}
			if (isFirstRefashVideo == true) {
				isFirstRefashVideo = false;
			} else {
				isFirstRefashVideo = false;
				if (sdlSurface.getParent() != sdlVideoPlayerId || isForce) {
					if (BaseClassParams.vodIsPlay) {
						SDLAdapterJni.handlePause();
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (BaseClassParams.vodIsPlay) {
								SDLAdapterJni.nativeResume();
							}
						}
					}, BasePlayBlackClassParams.delaySDLtime);
				}
			}
		} else {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","ResumePlayMedia");
			sendBroadcast(intent);
		}

	}

	// 点击Home键时调用(来短信电话)
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("testBug vod onStop...");
		// Cleared so that the first refresh after coming back is not skipped.
		isFirstRefashVideo = false;
		// Pauses only when this activity itself was in front. When a full-screen activity covered
		// it, playback continues there and nothing is marked for resuming.
		if (!isVideoFullScreen() && !isWBFullScreen()) {
			tempVodPlayStatus = BaseClassParams.vodIsPlay;
			// 暂停播放
			if (BaseClassParams.vodIsPlay && (app.getVodService() != null)) {
				if (playBtn != null) {
					playBtn.setBackgroundResource(R.drawable.play_btn);
					app.getVodService().pauseBackPlay();
				}
			}
		} else {
			tempVodPlayStatus = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the play state on pause; onStop, which comes after it, may overwrite the value.
		tempVodPlayStatus = BaseClassParams.vodIsPlay;
	}

	// 点击Home键时后会调用，重新启动。
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only after the data is ready and only if media exists, by seeking to the current
		// progress. The pause icon is shown only if at least 1 unit remains.
		if (tempVodPlayStatus && !isLoading) {
			if (BasePlayBlackClassParams.vodHasMedia) {
				if (app.getVodService() != null) {
					app.getVodService().SeekPlay(SeekBarId.getProgress());
				}
				if (seekMax - SeekBarId.getProgress() >= 1) {
					playBtn.setBackgroundResource(R.drawable.pause_btn);
					BaseClassParams.vodIsPlay = true;
				}
			}
		}
		// Left true after any resume, so the next refreashSDLVideo outside full screen forces a
		// pause and resume.
		tempVodPlayStatus = true;
	}

	@Override
	public void onBackPressed() {
		// Exits when UIUtils.IsDoubleEnterInTime passes for this key within 2000 ms; otherwise it
		// only shows the exit tip.
		if (UIUtils.IsDoubleEnterInTime("MainOnBackPressed", 2000, false)) {
			exitload_ll.setVisibility(View.VISIBLE);
			// 延迟100ms执行退出
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GotoLoginActivity(RoomUtils.ClassStatus.UserExitClass);
				}
			}, 100);

			return;
		}

		UIUtils.showToastMessage(this, KooData.getString(this, R.string.exitroomtip), Toast.LENGTH_SHORT);
	}

	/**
	 * Runs in this order: mark the exit, save progress, close any full-screen activity by
	 * broadcast, log out and drop the service so that later getVodService checks fail, clear the
	 * shared data, then finish with status.ordinal() as the result code.
	 */
	private void GotoLoginActivity(RoomUtils.ClassStatus status) {
		System.out.println("testBug vod GotoLoginActivity...");
		// 标记已经退出房间
		ModulePermisionData.exparam = null;
		BasePlayBlackClassParams.isToLogin = true;
		UIUtils.stopLoginAnimation();
		// 数据存储
		saveData();
		// 退出全屏播放
		if (isVideoFullScreen()) {
			// 退出全屏功能
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","exit");
			sendBroadcast(intent);
		}

		if (isWBFullScreen()) {
			// 退出全屏功能
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","exit");
			sendBroadcast(intent);
		}

		if (app.getVodService() != null) {
			app.getVodService().ClientInvokeLogOut();
			app.setVodService(null);
		}
		// 删除不需要的数据
		app.resetData();
		BaseClassParams.setParamDefaultVal();
		DocsList.getInstance().RemoveAllDocs();
		DocsList.getInstance().RemoveAllshapes();
		if (Img_WhiteBoard != null) {
			Img_WhiteBoard.clearAllShapeData();
		}
		// 返回退出状态信息
		Intent intentReturn = new Intent();
		setResult(status.ordinal(), intentReturn);
		SDLAdapterJni.destorySDLMain();
		finish();
		System.out.println("testBug vod GotoLoginActivity...finish");
	}

	private void saveData() {
		// Progress is keyed by the decoded class id.
		PlayBackProgressManager.getInstance().storeProgress(roomParams.classId, SeekBarId.getProgress());
	}

	// 使用异步的方式,不会造成堵塞
	public void UpdateWhiteBroad(String sUrl, String sPageID) {
		if (sUrl != null) {
			ImageLoaderUtils.getInstance().displayImage(sUrl, Img_WhiteBoard);
			app.setWBPageID(sPageID);
			System.out.println("loadpagePre " + sPageID);
		}

	}

	// 初始化录制数据回放
	public void EvvarelNotifyInitRecodData(Object[] objects) {

		// objects[1] is the start time; the text up to its first space is dropped, so "day
		// 09:30:00" becomes "09:30:00". objects[2] is the seek maximum, parsed as an int, and
		// objects[3] is the end time.
		startTime = String.valueOf(objects[1]);
		int nPos = startTime.indexOf(" ");
		if (nPos != -1) {
			startTime = startTime.substring(nPos + 1);
		}

		endTime = String.valueOf(objects[3]);
		curSeekTime = startTime;
		seekMax = Integer.parseInt(String.valueOf(objects[2]));
		labStartTime.setText(startTime);
		labEndTime.setText(endTime);
		SeekBarId.setMax(seekMax);
		// 刷新全屏
		if (isVideoFullScreen()) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","updateSeek");
			intent.putExtra("time", startTime);
			intent.putExtra("end", endTime);
			intent.putExtra("progress", 0);
			sendBroadcast(intent);
		}
		if (isWBFullScreen()) {
			Intent intent2 = new Intent("action.wbfull.pageturn");
			intent2.putExtra("sType","updateSeek");
			intent2.putExtra("time", startTime);
			intent2.putExtra("end", endTime);
			intent2.putExtra("progress", 0);
			sendBroadcast(intent2);
		}

	}

	// 收到房间信息
	public void EvvarelNotifyRoomInfo(Object[] objects) {
		// objects[1] is the room map; when it is null nothing changes. Only its "title" is shown.
		Map<String, Object> roomInfo = (Map<String, Object>) objects[1];

		if (roomInfo == null) {
			return;
		}

		topMiddletxt.setText(String.valueOf(roomInfo.get("title")));
		ArrayList<Object> userList = (ArrayList<Object>) roomInfo.get("userInfoArray");

		for (Object obj : userList) {
			Map<String, Object> uer = (Map<String, Object>) obj;
		}

	}

	// 数据准备回
	public void EvvarelNotifyPlayBaclDataReady(Object[] objects) {

		// The data is ready: seeking is enabled, the login animation stops and the watermark
		// starts. isLoading becomes false so that onResume may resume playback.
		if (SeekBarId != null) {
			SeekBarId.setEnabled(true);
		}

		// 登录成功，停止动画。
		UIUtils.stopLoginAnimation();
		// 防伪水印
		Point pt = new Point();
		getWindowManager().getDefaultDisplay().getSize(pt);
		// The watermark moves within the screen size, showing the local user's name and database
		// id, with margins of 90 at the top and 140 at the bottom.
		animatorUtils.ListenerView(shuiyinLayout, this, pt, app.getVodService().GetLocalUser().getUserName(), app.getVodService().GetLocalUser()
				.getUserDBId());
		animatorUtils.setMargTop(90);
		animatorUtils.setMargBottom(140);
		isLoading = false;
	}

	// 收到请求绘制矩形的命令
	public void EvvarelNotifyWBShapeUpdate(Object[] objects) {
		// objects[0], [1] and [2] are the shape id, its type and its page; they update this
		// whiteboard and are mirrored to whiteboard full screen.
		String sShapeID = String.valueOf(objects[0]);
		String sType = String.valueOf(objects[1]);
		String sPageId = String.valueOf(objects[2]);
		// 更新。
		Img_WhiteBoard.flushShapeIDForPlayBack(sShapeID, sType, sPageId);
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","updateShape");
			intent.putExtra("sShapeID", sShapeID);
			intent.putExtra("sShapeType", sType);
			intent.putExtra("sPageId", sPageId);
			sendBroadcast(intent);
		}
	}

	// 收到激光笔信息
	public void EvvarelNotifyOnLaserPenInfo(Object[] objects) {
		Map<String, Object> mapObj = (Map<String, Object>) objects[1];

		boolean bShowPen = true;
		// A type of 1 hides the pen; any other type moves it to the given x and y.
		if ((Integer) mapObj.get("type") == 1) {
			bShowPen = false;
		} else {
			bShowPen = true;
		}
		// 需要改变目标位置时
		double dOrgX = 0;
		double dOrgY = 0;
		if (bShowPen) {
			Img_LightPen.setVisibility(View.VISIBLE);
			dOrgX = (Double) mapObj.get("x");
			dOrgY = (Double) mapObj.get("y");
			RectInfo rectInfo = Img_WhiteBoard.rectInfo();
			// Maps the pen point into view pixels through the whiteboard's offset, original size
			// and scale. Example: offset 20, original width 800, x 0.5 and scale 0.5 give 20 +
			// 800*0.5*0.5 = 220.
			int nToX = (int) (rectInfo.getXOff() + rectInfo.getOrgWidth() * dOrgX * rectInfo.getfWidthScale());
			int nToY = (int) (rectInfo.getYOff() + rectInfo.getOrgHeight() * dOrgY * rectInfo.getfHeightScale());

			// Animates from the previous point over 500 ms; setFillAfter keeps the pen at the end
			// point, which becomes the next start.
			TranslateAnimation penAnim = new TranslateAnimation(prePt.x, nToX, prePt.y, nToY);
			prePt.set(nToX, nToY);
			penAnim.setFillAfter(true);
			penAnim.setDuration(500);
			Img_LightPen.clearAnimation();
			Img_LightPen.startAnimation(penAnim);
		} else {
			Img_LightPen.clearAnimation();
			Img_LightPen.setVisibility(View.INVISIBLE);
		}
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","updatePen");
			intent.putExtra("bShow", bShowPen);
			// The raw x and y are sent, so the full-screen activity applies its own mapping; they
			// are 0 when the pen is hidden.
			intent.putExtra("x", dOrgX);
			intent.putExtra("y", dOrgY);
			sendBroadcast(intent);
		}
	}

	// 收到请求绘制矩形的命令
	public void EvvarelNotifyGetShapesRS(Object[] objects) {
		// objects[0] is the page id whose shapes are added to the current page and mirrored to
		// whiteboard full screen.
		String pageId = objects[0].toString();
		Img_WhiteBoard.addCurPageShape(pageId);
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","addCurPageShape");
			intent.putExtra("pageId", pageId);
			sendBroadcast(intent);
		}
	}

	/**
	 * args[0] is the image URL and args[1] the page id. The pen is always hidden, but a repeated
	 * notice for the current page changes nothing else. A new page clears the shapes first and
	 * then loads its image.
	 */
	public void EvvarelNotifyShowPage(Object[] args) {
		Img_LightPen.clearAnimation();
		Img_LightPen.setVisibility(View.INVISIBLE);
		if (!String.valueOf(args[1]).equals(app.getWbPageID())) {
			Img_WhiteBoard.clearAllShapeData();
			if (fullType == FullType.whitefull) {
				Intent intent = new Intent("action.wbfull.pageturn");
				intent.putExtra("sType","ClearShapesBC");
				sendBroadcast(intent);
			}
			UpdateWhiteBroad(String.valueOf(args[0]), String.valueOf(args[1]));
		}

	}

	// 收到服务器清除图片命令
	public void EvvarelNotifyClearShapesBC(Object[] objects) {
		// Clears the shapes here and, when the whiteboard is in full screen, there as well.
		Img_WhiteBoard.clearAllShapeData();
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","ClearShapesBC");
			sendBroadcast(intent);
		}
	}

	// 收到视频状态通知
	public void EvvarelNotifyVideoStatus(Object[] objects) {
		// Nine fields arrive in this order: user id, name, index, microphone, camera, user type,
		// two further values that are only converted, and live time.
		final String uid = String.valueOf(objects[0]);
		final String name = String.valueOf(objects[1]);
		final String index = String.valueOf(objects[2]);
		final int micStatus = ToolsUtils.str2Int(String.valueOf(objects[3]));
		final int cameraStatus = ToolsUtils.str2Int(String.valueOf(objects[4]));
		final int userType = ToolsUtils.str2Int(String.valueOf(objects[5]));
		ToolsUtils.str2Int(String.valueOf(objects[6]));
		ToolsUtils.str2Int(String.valueOf(objects[7]));
		final int liveTime = ToolsUtils.str2Int(String.valueOf(objects[8]));
		// Only user type 1 is handled: its name is kept, and a camera status of 1 starts the
		// video; any other camera status shows the no-teacher state.
		if (userType == 1) {
			teacherName = name;
			if (cameraStatus == 1) {
				// Setting up and starting the media runs on a worker thread. Its result goes back
				// through the handler as message 1118210 with the video size, so the surface is
				// sized on the main thread.
				new Thread() {
					@Override
					public void run() {
						if (!isWBFullScreen()) {
							SDLAdapterJni.onNativeResize((int)sdlSurface.mWidth, (int)sdlSurface.mHeight, 0x15151002);// 初始化，先不要绘制
							SDLAdapterJni.onNativeSurfaceChanged();
						}
						SDLAdapterJni.relativeLayout = sdlVideoPlayerId;
						SDLAdapterJni.AddVODMediaPlayer(uid, name, userType, micStatus, cameraStatus, index, videoTeacher, uid, true,
								BaseClassParams.DeskShareStatus_NO, liveTime, handler);
						Log.v("SDL", "StartPlayVodMedia");
						BaseClassParams.mediaconnect_count = 0;
						SDLAdapterJni.StartPlayVodMedia(uid);
						// If the app is in the background and neither full screen is open, the
						// media just started is stopped at once.
						if (!ToolsUtils.isBackground(KooVodMainActivity.this) || isVideoFullScreen() || isWBFullScreen()) {
							Message msg = new Message();
							msg.what = 1118210;
							Bundle data = new Bundle();
							data.putInt("w", SDLAdapterJni.videoWidth);
							data.putInt("h", SDLAdapterJni.videoHeight);
							msg.setData(data);
							handler.sendMessage(msg);
						} else {
							SDLAdapterJni.StopVodMedia("");
						}
					}
				}.start();

				// Runs right away on the main thread, while the worker thread is still starting
				// the media; the 1118210 case hides the loading view again.
				setLoadingVisable(true);
				playBtn.setBackgroundResource(R.drawable.pause_btn);
			} else {
				UpdateClassState(ClassState.NOTEACHER);
			}
		}
	}

	// 收到音频状态通知
	public void EvvarelNotifyAudiotatus(Object[] objects) {
	}

	// 当前播放时间
	public void EvvarelNotifyPlayTime(Object[] objects) {

		// objects[0] is the time label and objects[2] the position. setProgress fires
		// onProgressChanged, which writes a computed label; the setText call after it replaces
		// that label with the service's time string.
		String curTime = String.valueOf(objects[0]);
		curSeekTime = curTime;
		int curPos = Integer.parseInt(String.valueOf(objects[2]));
		SeekBarId.setProgress(curPos);
		BasePlayBlackClassParams.seekIndex = curPos;
		labStartTime.setText(curTime);
		labEndTime.setText(endTime);
		if (isVideoFullScreen()) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","updateSeek");
			intent.putExtra("time", curTime);
			intent.putExtra("end", endTime);
			intent.putExtra("progress", curPos);
			sendBroadcast(intent);
		}
		if (isWBFullScreen()) {
			Intent intent2 = new Intent("action.wbfull.pageturn");
			intent2.putExtra("sType","updateSeek");
			intent2.putExtra("time", curTime);
			intent2.putExtra("end", endTime);
			intent2.putExtra("progress", curPos);
			sendBroadcast(intent2);
		}
	}

	// 停止播放
	public void EvvarelInvokePausePlayMedia(Object[] objects) {
		String uid = String.valueOf(objects[0]);
		Log.v("SDL", "StopVodMedia");
		// Stops with an empty id; the uid read from objects[0] is not used.
		SDLAdapterJni.StopVodMedia("");
	}

	public void EvvarelInvokeStopPlayMediaForWaitNextPlay(Object[] objects) {
		String isOver = String.valueOf(objects[0]);
		// Only "0" stops the playing media and shows loading while the next part is awaited; any
		// other value is ignored.
		if ("0".equals(isOver)) {
			if (BaseClassParams.vodIsPlay) {
				SDLAdapterJni.StopVodMedia("");
			}
			setLoadingVisable(true);
			playBtn.setBackgroundResource(R.drawable.pause_btn);
		}
	}

	public void EvvarelInvokeResumePlayMedia(Object[] objects) {
	}

	public void EvvarelInvokeSeekPlayMedia(Object[] objects) {
		Integer curPos = Integer.parseInt(String.valueOf(objects[0]));
		String uid = String.valueOf(String.valueOf(objects[1]));
	}

	/**
	 * objects is never read, which is why onStopTrackingTouch can call this with null.
	 */
	public void EvvarelNotifyPlayBackOver(Object[] objects) {
		sdlVideoPlayerId.setVisibility(View.INVISIBLE);
		SDLAdapterJni.StopVodMedia("");
		setLoadingVisable(false);
		if (isWBFullScreen()) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","PlayBackOver");
			sendBroadcast(intent);
		} else if (isVideoFullScreen()) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","PlayBackOver");
			sendBroadcast(intent);
		}
	}

	// 登录Rtmpt服务器失败
	public void EvvarelNotifyRTMPConnError(Object[] objects) {
		String ShowMsg = String.valueOf(objects[0]);

		// Leaves with LoginFailure as the result and then shows the server's message as a toast.
		GotoLoginActivity(RoomUtils.ClassStatus.LoginFailure);
		UIUtils.showToastMessage(this, ShowMsg, Toast.LENGTH_LONG);

	}

	/**
	 * Set in onCreate and passed to login only in the "VERIFYTYPE_P" path.
	 */
	private String userInfoStr;

	/**
	 * Extra "method" names a public method of this activity that takes an Object[], and extra
	 * "param" is its argument. Because params has the static type Object, varargs wraps it, and it
	 * reaches the callback as that single argument. Unknown names and exceptions thrown by
	 * callbacks are logged and dropped.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String methodName = bundle.getString("method");
			Method method;
			try {
				method = KooVodMainActivity.this.getClass().getMethod(methodName, Object[].class);
				Object params = bundle.get("param");
				method.invoke(KooVodMainActivity.this, params);
			} catch (Exception e) {
				LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag, "MyReceiver[onReceive] : " + methodName + " : " + e.getMessage());
			}

		}

	}

	/**
	 * 服务
	 */
	private ServiceConnection evvarelServerConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service must be stored before login, because every later callback reaches it
			// through app.getVodService.
			app.setVodService(((PlayBackEvvarelServer.LocalBinder) service).getService());
			// 登录房间
			if (BaseClassParams.verifyType == "VERIFYTYPE_EXTR") {
				app.getVodService().login(roomParams.classId, ToolsUtils.getExStrParames(roomParams.exStr, 1),
						ToolsUtils.getExStrParames(roomParams.exStr, 2), "0", ToolsUtils.getExStrParames(roomParams.exStr, 0), "",
						KooVodMainActivity.this);
			} else {
				app.getVodService().login(roomParams.classId, ToolsUtils.getExStrParames(roomParams.p, 2),
						ToolsUtils.getExStrParames(roomParams.p, 3), "0", ToolsUtils.getExStrParames(roomParams.p, 0), userInfoStr,
						KooVodMainActivity.this);
			}
			// The animation is stopped in EvvarelNotifyPlayBaclDataReady or in GotoLoginActivity.
			UIUtils.showLoginAnimation(KooVodMainActivity.this, barrage_layout, R.layout.vodlogin_anim_layout_);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the service makes the null checks elsewhere skip service calls.
			app.setVodService(null);
			LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, "onServiceDisconnected...");
		}
	};

	private void setLoadingVisable(boolean visable) {
		// Forwarded to the open full-screen activity, if any; the local loading view and the
		// overlay blocking the controls are always updated as well.
		if (isVideoFullScreen()) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType","loadingVisableChange");
			intent.putExtra("visable", visable);
			sendBroadcast(intent);
		} else if (isWBFullScreen()) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType","loadingVisableChange");
			intent.putExtra("visable", visable);
			sendBroadcast(intent);
		}

		if (visable) {
			view_video_loading.setVisibility(View.VISIBLE);
			id_forbid_bg.setVisibility(View.VISIBLE);
		} else {
			view_video_loading.setVisibility(View.INVISIBLE);
			id_forbid_bg.setVisibility(View.GONE);
		}
	}

	/**
	 * onProgressChanged runs for user drags and also for setProgress calls from code, so it keeps
	 * the buttons and vodIsPlay in step with every position change.
	 */
	private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Back is enabled from 60 units and forward while at least 60 remain. Fewer than 5
			// remaining counts as the end: with seekMax 3600, progress 3597 leaves 3, which gives
			// the play icon, vodIsPlay false and forward disabled.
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

			if (seekMax - progress < 5) {
				playBtn.setBackgroundResource(R.drawable.play_btn);
				BaseClassParams.vodIsPlay = false;
			} else {
				playBtn.setBackgroundResource(R.drawable.pause_btn);
				BaseClassParams.vodIsPlay = true;
			}
			String startTime = ToolsUtils.getTimeByStartTimeAndSeconds(null, progress);
			labStartTime.setText(startTime);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			System.out.println("开始拖动,当前值:" + seekBar.getProgress());
			// 停止
			if (app.getVodService() != null) {
				// Calls stopSeekTime on the service while the user drags; the seek happens when
				// the drag ends.
				app.getVodService().stopSeekTime();
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			System.out.println("停止拖动,当前值:" + seekBar.getProgress());
			if (app.getVodService() != null) {
				// Dropping at least 5 units before the end seeks there and plays. A closer drop is
				// treated as the end of playback: the media stops, the view shows the end state
				// and the service seeks to the maximum.
				if (seekMax - seekBar.getProgress() >= 5) {
					app.getVodService().SeekPlay(seekBar.getProgress());

					playBtn.setBackgroundResource(R.drawable.pause_btn);
					BaseClassParams.vodIsPlay = true;
				} else// 已经执行暂停
				{
					app.getVodService().stopSeekTime();
					SDLAdapterJni.pauseMedia();
					EvvarelNotifyPlayBackOver(null);
					UpdateClassState(ClassState.NOTEACHER);
					labStartTime.setText(endTime);
					app.getVodService().SeekPlay(seekMax);
					seekBar.setProgress(seekMax);
				}
			}
		}
	}

	private boolean isWBFullScreen() {
		return fullType == FullType.whitefull;
	}

	private boolean isVideoFullScreen() {
		return fullType == FullType.videofull;
	}

	private boolean isTeacherPublicVideo() {
		// A null teacher counts as off; only a status of 1 counts as on, and isTeacherPublicAudio
		// follows the same rule for the microphone.
		CUser teacher = CUserList.getInstance().getTeacher();

		if (teacher != null && teacher.getCamerStatus() == 1) {
			return true;
		}

		return false;
	}

	private boolean isTeacherPublicAudio() {
		CUser teacher = CUserList.getInstance().getTeacher();

		if (teacher != null && teacher.getMicStatus() == 1) {
			return true;
		}

		return false;
	}

	public enum FullType {
		nofull, // 不是全屏
		videofull,// 视频全屏
		whitefull,// 白板全屏
	}

}
