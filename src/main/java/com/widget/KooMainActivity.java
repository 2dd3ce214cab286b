/*
 * Runs the live-class screen: it shows the teacher's audio and video, the whiteboard, chat, gifts,
 * barrage text and hand-raising, and reacts to server events. Server events arrive as
 * "com.koo.appservercallback" broadcasts, and MyReceiver turns each one into a reflective call to
 * a public method that takes an Object[]. Those handlers update views, shared static fields in
 * BaseClassParams and the KooData singleton, and post work to one Handler that runs on the UI
 * thread. When fullType is not nofull, many updates are also rebroadcast as
 * "action.videofullscreen" or "action.wbfull.pageturn" so the full-screen activity stays in step.
 * Binding AppEvvarelServer in InitUI triggers the login in onServiceConnected, and every exit path
 * goes through GotoLoginActivity, which resets state before the screen finishes.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmelia.switchline.LineManagerUitls;
import com.lanmelia.webview.TopMsgWebView;
import com.melmenix.ChatEntity;
import com.melmenix.ChatListView;
import com.melmenix.ScrollViewX;
import com.melmenix.WhiteBoard.RectInfo;
import com.melmenix.WhiteBoard.WBImageView;
import com.melmenix.runnable.AudioPlayer;
import com.welmetec.R;
import com.media.AdapterJni;
import com.media.VideoPlayer;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.CUserList;
import com.renlania.BaseClass.ModulePermisionData;
import com.renlania.BaseClass.SystemConfig;
import com.renlania.rtmptclient.AppEvvarelServer;
import com.renlania.whiteboard.DocsList;
import com.utils.ImageLoaderUtils;
import com.utils.ImageSpanUtil;
import com.utils.LogUtils;
import com.utils.MyCountDownTimer;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;
import com.widget.Adapter.ChatViewAdapter;
import com.widget.Adapter.GridViewAdapter;
import com.widget.Adapter.ViewPagerAdapter;
import com.widget.Adapter.ViewPagerChangeListener;
import com.widget.Interface.RoomParams;
import com.widget.Interface.RoomUtils.ClassStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

import org.libsdl.app.SDLAdapterJni;
import org.libsdl.app.SDLSurface;

// 直播课堂主界面
public class KooMainActivity extends Activity implements View.OnClickListener {
	// 白板信息图消息ID
	private static final int MSG_WB_UPDATE = 0;
	// 激光笔上一次位置
	private Point prePt = new Point();
	// 音乐帮助类
	private AudioPlayer musicPlayer = null;

	/**
	 * Receives the page bitmap from handler message 0, shapes through flushShapeID and
	 * addCurPageShape, and supplies rectInfo for placing the laser pen.
	 */
	private WBImageView Img_WhiteBoard;
	/**
	 * Moved with a TranslateAnimation from prePt to each new laser position and hidden whenever
	 * the page changes.
	 */
	private ImageView Img_LightPen;
	private ImageView ImgFlower;
	private ImageView WBFullScreenImg;
	private ImageView VideoFullImg;
	/**
	 * Placeholder image for the video area whose drawable reflects the class state; it is hidden
	 * while musicPlayer is playing so the music background shows.
	 */
	private ImageView ImgVideo;
	/**
	 * Rotated by rotateAnimation while a music broadcast plays and stopped when the music ends.
	 */
	private ImageView ImgMusic;
	// 用户名框
	private TextView userNameTextView;
	/**
	 * Second teacher-name label, always written together with userNameTextView.
	 */
	private TextView tfuserName_teacher;
	// 赞人数框
	private TextView zan_num;
	// 举手等待时间
	private TextView txtWaitTime;

	/**
	 * Second praise counter, always written together with zan_num.
	 */
	private TextView tfzan_num;
	// 顶部消息
	private TopMsgWebView topMsgTV;
	/**
	 * Main scroll container; its size at first window focus fixes the video, whiteboard and chat
	 * sizes, and its scroll position is saved in nScrollPos before another activity opens.
	 */
	private ScrollViewX vscroll_main;
	/**
	 * Holds two pages, chat at index 0 and hand-raising at index 1; sending a message returns to
	 * page 0.
	 */
	private ViewPager chatViewPager;
	/**
	 * Face and gift grids are shown one at a time; opening one hides the other.
	 */
	private GridView faceGridView;
	private GridView giftGridView;
	private FrameLayout videolayout;
	private FrameLayout whiteboardlayout;
	private FrameLayout teacherinfolayout;
	/**
	 * Whiteboard toolbar, toggled by a single tap on the whiteboard and hidden before whiteboard
	 * full screen opens.
	 */
	private RelativeLayout tools_Whiteboard;
	/**
	 * Non-focusable placeholder input; tapping it opens the real input row and it is hidden while
	 * chat is disabled.
	 */
	private EditText edt_preSendMsg;
	private EditText edtMesssage;
	/**
	 * Checked means only teacher messages are shown in the chat list.
	 */
	private CheckBox chkMsgState;
	/**
	 * Disabled whenever the class is not live or the local user is speaking; its text follows
	 * BaseClassParams.handStatus.
	 */
	private Button btnHandup;
	private Button btnSend;
	private Button btnSendPraise;
	private Button btnPraiseEffect;
	private Button btnSendFace;
	private Button btnSendGift;
	private Button btnShareCourse;
	private RelativeLayout bottom_layout;
	private RelativeLayout shareCourse_layout;
	private RelativeLayout sendMsg_layout;
	private RelativeLayout videoTopTool_layout;
	private RelativeLayout top_layout;
	/**
	 * Shows the sender's name during the gift animation.
	 */
	private TextView SendNameView;
	private TextView txtOpenMicinfo;
	private TextView classLive_type;
	private TextView online_num;
	private TextView classLive_type_main;
	private TextView online_num_main;
	private TextView txtWaitTip;
	/**
	 * Chat list; after each add it is scrolled to chatAdapter.getCount() so the newest message is
	 * visible.
	 */
	private ChatListView chatListView;
	private ChatViewAdapter chatAdapter;
	/**
	 * Container that holds sdlSurface; its visibility is always copied from videoTeacher.
	 */
	private LinearLayout sdlVideoPlayerId;
	/**
	 * Container that plays animGift and is hidden again when that animation ends.
	 */
	private LinearLayout LinearAnim;
	/**
	 * Barrage toggle whose background mirrors BaseClassParams.isDanMu.
	 */
	private Button top_danmu;

	/**
	 * Passed to SDLAdapterJni.AddLiveMediaPlayer as the render target; its visibility drives
	 * VideoFullImg and sdlVideoPlayerId.
	 */
	private VideoPlayer videoTeacher;
	private TextView topMiddletxt;
	private ImageView topLeftImg;
	/**
	 * Layer that hosts moving barrage TextViews and also the login animation.
	 */
	private LinearLayout barrage_layout;
	/**
	 * Built anew on each top-left tap and cancelled by the dialog buttons or onDestroy.
	 */
	private AlertDialog exitAlertDialog;

	// 切换线路按钮
	private ImageView switchLineImgOnVideo;
	/**
	 * Line-switch button on the whiteboard, shown only for classType 1 when the whiteboard toolbar
	 * opens.
	 */
	private ImageView switchLineImgOnWhite;
	// 退出时显示的等待布局
	private LinearLayout exitload_ll;

	/**
	 * Built once by setSendFlowerAnim and reused for every queued gift.
	 */
	private AnimationSet animGift;
	// 用户数据
	private KooData app;
	// 句柄管理器
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 carries a loaded whiteboard bitmap in obj and its url in "sUrlPic";
			// 2 asks for a page by "sPageID"; 3 is a hand-up countdown tick; 7 and 8 show a string
			// resource as a toast; 1118210 carries the video width and height posted by the
			// playback threads.
			switch (msg.what) {
			case MSG_WB_UPDATE: {
				// 白板图片加载完成
				String sUrlPic = msg.getData().getString("sUrlPic");
				// The page id comes from app rather than from the message, so the bitmap is
				// attached to the page most recently stored by UpdateWhiteBroad.
				String sPageID = app.getWbPageID();
				Bitmap curBmp = (Bitmap) msg.obj;
				// There are three outcomes: an empty url clears the page to the blank whiteboard
				// with size type 0, a bitmap sets the page and derives size type from its height
				// and width, and a null bitmap shows the load-failed image with size type 0.
				if (sUrlPic.isEmpty()) {
					Img_WhiteBoard.setPageBitmap(null, sPageID);
					Img_WhiteBoard.setImageResource(R.drawable.whiteboard);
					BaseClassParams.whiteSize_type = 0;
				} else if (curBmp != null) {
					Img_WhiteBoard.setPageBitmap(curBmp, sPageID);
					BaseClassParams.whiteSize_type = ToolsUtils.getSizeTypeByWH(curBmp.getHeight(),
							curBmp.getWidth());
				} else {
					Img_WhiteBoard.setImageResource(R.drawable.loadfailed);
					BaseClassParams.whiteSize_type = 0;
				}
				// The bitmap is stored in app even when it is null, together with a flag saying
				// whether the page is blank.
				app.setWbData(curBmp, sPageID, sUrlPic.isEmpty());
				// 全屏时通知白板全屏界面翻页
				if (isWBFullScreen()) {
					Intent intent = new Intent("action.wbfull.pageturn");
					intent.putExtra("sType", "updatePage");
					sendBroadcast(intent);
					break;
				}
				// Asks the server for this page's shapes; the reply arrives in
				// EvvarelNotifyGetShapesRS, which draws them.
				if (app != null && app.getService() != null) {
					app.getService().ClientInvokeGetShapesRQFun(sPageID);
				}
				break;
			}
			case 2: {
				// 根据页ID更新白板
				String pageID = msg.getData().getString("sPageID");
				// DocsList maps the page id to its url; UpdateWhiteBroad ignores a null url, so an
				// unknown page id changes nothing.
				String pageUrl = DocsList.getInstance().GetUrlByPageId(pageID);
				UpdateWhiteBroad(pageUrl, pageID);
				break;
			}
			case 3: {
				// 举手倒计时
				long finishTime = msg.getData().getLong("finishTime");
				txtWaitTime.setText(finishTime + "S");
				// On the last tick, if the hand is still raised, the hand is lowered
				// automatically: the timer stops, the status returns to "0", the server is told
				// and the button is reset.
				if (finishTime <= 1L && BaseClassParams.handStatus == "1") {
					handUpTimer.cancel();
					BaseClassParams.handStatus = "0";
					if (app != null && app.getService() != null) {
						app.getService().ClientInvokeHandUpOrDownRequest("0");
					}
					updataHandStatus();
				}
				break;
			}
			case 7: {
				// The toast text is a string resource id passed in the data bundle.
				int resId = msg.getData().getInt("StringId");
				UIUtils.showToastMessage(KooMainActivity.this, KooData.getString(KooMainActivity.this, resId), 1);
				break;
			}
			case 8: {
				int resId = msg.getData().getInt("StringId");
				// Same as case 7, but the current line name is put in front of the text.
				UIUtils.showToastMessage(KooMainActivity.this, LineManagerUitls.getInstance().getLineName()
						+ KooData.getString(KooMainActivity.this, resId), 1);
				break;
			}
			case 1118210: {
				// 视频宽高变化，调整渲染窗口大小
				int w;
				// A width or height of 0 falls back to a 4:3 shape, w = 4 and h = 3.
				if (msg.getData().getInt("w") == 0) {
					w = 4;
				} else {
					w = msg.getData().getInt("w");
				}
				int h;
				if (msg.getData().getInt("h") == 0) {
					h = 3;
				} else {
					h = msg.getData().getInt("h");
				}
				// Outside full screen the surface is fitted inside the scroll area while keeping
				// the video's aspect ratio. Example: an area of 1080x1920 gives sc 1.78 and a
				// 640x360 video gives vs 0.5625, so the width is 1080 and the height is 607. An
				// area of 1080x600 gives sc 0.556, which is below vs, so the height is 600 and the
				// width is 1066.
				if (!isVideoFullScreen()) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sdlSurface.getLayoutParams();
					double sc = nScrollHeight * 1.0 / (nScrollWidth * 1.0);
					double vs = h * 1.0 / (w * 1.0);
					if (sc > vs) {
						lp.width = nScrollWidth;
						lp.height = (int) (nScrollWidth * vs);
						sdlSurface.setLayoutParams(lp);
					} else {
						lp.height = nScrollHeight;
						lp.width = (int) (nScrollHeight * (1.0 / vs));
						sdlSurface.setLayoutParams(lp);
					}
				} else if (isVideoFullScreen()) {
					Intent intent = new Intent("action.videofullscreen");
					intent.putExtra("sType", "changeVideoWH");
					intent.putExtra("w", w);
					intent.putExtra("h", h);
					sendBroadcast(intent);
				}
				// A known video size means the stream is rendering, so the loading overlay is
				// hidden.
				setLoadingVisable(false);
				// The "line switched" toast appears only when playMedia_Type is 1 and play_status
				// is not 3.
				if (BaseClassParams.playMedia_Type == 1 && BaseClassParams.play_status != 3) {
					UIUtils.showToastMessage(KooMainActivity.this, LineManagerUitls.getInstance().getLineName()
							+ KooData.getString(KooMainActivity.this, R.string.switchlineok), 1);
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Stays 0 until the first onWindowFocusChanged measures vscroll_main, which is why that
	 * callback tests it for 0 to size the layout once.
	 */
	private int nScrollWidth;
	// 滚动区域高
	private int nScrollHeight;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult does extra work only for
	 * REQUEST_WBFSCREEN and REQUEST_VIDEOFSCREEN.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_WBFSCREEN = 2;
	public static final int REQUEST_VIDEOFSCREEN = 3;
	public static final int REQUEST_STARTVOTING = 4;
	public static final int REQUEST_SHARECOURSE = 5;

	// 保存激活码传入的url参数
	private RoomParams roomParams;

	/**
	 * For "p" verification this holds fields 0, 1 and 2 of p with the customer in between and the
	 * original class id appended, all joined by "|". It is empty for activation-code login and is
	 * passed to login.
	 */
	private String userInfoStr;
	// 保存传入的原classID
	private String originalClassId;
	// 滚动条当前位置
	private int nScrollPos = 0;
	// 播放音乐旋转动画
	private RotateAnimation rotateAnimation;
	// 是否点击分享课件进入其他页面
	private boolean isShareCourse = false;
	/**
	 * Filled by EvvarelNotifyGetRoomInfoRs; the name is passed to the full-screen activities and
	 * the head image to the share activity.
	 */
	private String teacherName = "";
	private String teaHeadImg = "";
	// 是否需要大屏显示
	public FullType fullType = FullType.nofull;
	// 广播类
	private IntentFilter filter = null;
	// 广播接收类
	private MyReceiver receiver = null;
	// 水印控件
	private View shuiyinView;

	private String localUserID;
	private String localWebId;
	private ExecutorService threadpool_WB;

	/**
	 * Watermark animator, started in EvvarelNotifyIsClassStatus and finished in onDestroy.
	 */
	private WaterMarkAnimatorUtils animatorUtils = new WaterMarkAnimatorUtils();

	/**
	 * While the value is not nofull, onClick ignores every tap and many notifications are
	 * rebroadcast to the full-screen activity. onActivityResult resets it to nofull.
	 */
	public enum FullType {
		nofull, videofull, whitefull
	}

	/**
	 * Kept invisible, including after each page-control broadcast.
	 */
	private ImageView disablePageImg;

	/**
	 * Created fresh each time the hand is raised: 45000 ms in 1000 ms ticks, reported to handler
	 * as message 3.
	 */
	private MyCountDownTimer handUpTimer;

	/**
	 * Built from the asset list "face/list.txt"; getImgSrc1(position) gives the image source that
	 * is inserted into the input.
	 */
	private GridViewAdapter picGridViewAdapter;

	/**
	 * Built from "gif/list.txt" with the gif flag set; the selected source is sent as a chat
	 * message.
	 */
	private GridViewAdapter gifGridViewAdapter;

	/**
	 * Divider under the notice area, hidden while a notice is shown and shown again when it is
	 * withdrawn.
	 */
	private ImageView listview_dividerbkId;

	private ImageView wbtrueLeftImg;

	private ImageView wbtrueRightImg;

	/**
	 * Opens links tapped in the notice; onBackPressed closes it before anything else.
	 */
	private WebView webview;

	/**
	 * Loading overlay for the video area; setLoadingVisable shows at most one of the two overlays,
	 * chosen by classType.
	 */
	private View view_video_loading;

	private View view_wbvideo_loading;

	/**
	 * Shown when a notice link starts loading and hidden in onPageFinished.
	 */
	private View view_webview_loading;

	// 视频区域显示状态
	enum ClassState {
		/**
		 * MUSIC leaves the video area unchanged, and TEACHERIN has no branch, so only the
		 * visibility copy at the end of UpdateClassState runs for it.
		 */
		NOLIVING, NOTEACHER, MUSIC, AUDIO, AVIDEO, TEACHERIN,
	};

	/**
	 * Created in InitUI, published as SDLAdapterJni.mSurface and re-attached to sdlVideoPlayerId
	 * after returning from full screen or from the share activity.
	 */
	private SDLSurface sdlSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_main_);
		// Keeps the display awake for the whole class.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化数据
		app = KooData.getInstance();
		// Registers the main handler in KooData so code holding KooData can post to this screen.
		app.setHanderMain(handler);
		Intent intent = getIntent();
		// 获取数据
		Bundle bundle = intent.getExtras();
		// With RoomParams present, the flags are copied into BaseClassParams and the class id is
		// decoded while the original id is kept for userInfoStr. An empty p selects
		// activation-code login and a non-empty p selects "p" login.
		if (bundle != null) {
			// 保存数据到全局变量中
			roomParams = (RoomParams) bundle
					.getSerializable("RoomParams");
			if (roomParams != null) {
				BaseClassParams.isDebug = roomParams.isDebug;
				BaseClassParams.isLocal = roomParams.isLocal;
				BaseClassParams.serverUrl = roomParams.url;
				BaseClassParams.CUSTOMER = roomParams.customer;
				// 保存项目ID
				originalClassId = roomParams.classId;
				//初始化ClassId
				roomParams.classId = ToolsUtils
						.decodingClassId(roomParams.classId);
				if (roomParams.p == null
						|| roomParams.p.equals("")) {
					// 判断为激活码验证
					BaseClassParams.verifyType = "VERIFYTYPE_EXTR";
					userInfoStr = "";
				} else {
					BaseClassParams.verifyType = "VERIFYTYPE_P";
					userInfoStr = ToolsUtils.getExStrParames(
							roomParams.p, 0)
							+ "|"
							+ BaseClassParams.CUSTOMER
							+ "|"
							+ ToolsUtils.getExStrParames(roomParams.p, 1)
							+ "|"
							+ ToolsUtils.getExStrParames(roomParams.p, 2)
							+ "|" + originalClassId;
				}
				// 保存模块权限列表
				ToolsUtils.log("exparam=" + roomParams.exparam);
				ToolsUtils.log("p=" + roomParams.p);
				ToolsUtils.log("classid=" + roomParams.classId);
				ToolsUtils.log("customer=" + roomParams.customer);
				ToolsUtils.log("type:live");
				// The module permission map is parsed from exparam, and the raw exparam is kept as
				// well.
				ModulePermisionData.getInstance().modulePermisionDic = ToolsUtils
						.formatModulePermisionData(roomParams.exparam);
				// 保存原参数
				ModulePermisionData.exparam = roomParams.exparam;
			}
		} else {
			// Without extras a default room is built: class id "10003" and an exStr of four
			// "|"-separated fields whose third ends in a number from 100000 to 100099. The int
			// cast of Math.random()*100 is 0..99, and 100000 is added to it.
			roomParams = new RoomParams();

			BaseClassParams.verifyType = "VERIFYTYPE_EXTR";
			roomParams.classId = ToolsUtils.decodingClassId("10003");
			int nRandom = (int) (Math.random() * 100) + 100000;
			roomParams.exStr = "81|12345678910|andlive" + nRandom + "|0";
			BaseClassParams.verifyType = "VERIFYTYPE_EXTR";
			roomParams.p = "";
		}
		// 界面初始化
		InitUI();
		
		// Runs after InitUI, which has already set SDLAdapterJni.mSurface.
		SDLAdapterJni.initSDMMain();
	}

	/**
	 * Finds and configures all views, builds the chat pager and the grids, attaches the SDL
	 * surface, routes clicks to onClick, registers the callback receiver and binds the service.
	 * initData runs last.
	 */
	public void InitUI() {
		// 顶部栏左侧标签
		topLeftImg = (ImageView) findViewById(R.id.topbar_left);
		// 顶层栏目标签
		topMiddletxt = (TextView) findViewById(R.id.topbar_middle);
		top_danmu = (Button) findViewById(R.id.topbar_right);

		vscroll_main = (ScrollViewX) findViewById(R.id.vscroll_main);
		videolayout = (FrameLayout) findViewById(R.id.video_layout);
		// The video and teacher-info areas start hidden until updateClassType picks the layout for
		// the class type.
		videolayout.setVisibility(View.GONE);

		whiteboardlayout = (FrameLayout) findViewById(R.id.whiteboard_layout);

		teacherinfolayout = (FrameLayout) findViewById(R.id.teacherinfo_layout);
		teacherinfolayout.setVisibility(View.GONE);

		ImgVideo = (ImageView) findViewById(R.id.ImgView_Video);
		ImgMusic = (ImageView) findViewById(R.id.ImgView_Music);

		LinearAnim = (LinearLayout) findViewById(R.id.Img_FlowerAnim);
		SendNameView = (TextView) findViewById(R.id.sendNameId);
		ImgFlower = (ImageView) findViewById(R.id.Img_Flower);
		// 视频播放框类
		videoTeacher = (VideoPlayer) findViewById(R.id.VideoPlayerId);
		// 白板显示框
		Img_WhiteBoard = (WBImageView) findViewById(R.id.Img_whiteboard);
		// 激光笔显示框
		Img_LightPen = (ImageView) findViewById(R.id.Img_LightPen);
		// 课堂状态显示框
		classLive_type = (TextView) findViewById(R.id.classLive_type);
		online_num = (TextView) findViewById(R.id.online_num);
		// 白板全屏按钮
		WBFullScreenImg = (ImageView) findViewById(R.id.wb_FullScreenBtn);
		WBFullScreenImg.setImageResource(R.drawable.tobig);

		Img_WhiteBoard.wbshuye = (TextView) findViewById(R.id.wb_shuye);

		classstatus_main_lly = (LinearLayout) findViewById(R.id.classstatus_main);
		classstatus_main_lly.setVisibility(View.GONE);

		classLive_type_main = (TextView) findViewById(R.id.classLive_typemain);
		online_num_main = (TextView) findViewById(R.id.online_nummain);

		// 退出登录框
		exitload_ll = (LinearLayout) findViewById(R.id.exitload_ll);
		exitload_ll.setVisibility(View.GONE);
		
		view_video_loading = findViewById(R.id.id_include_video);
		view_video_loading.setVisibility(View.INVISIBLE);
		// The loading overlays get fixed ids, so in onClick their taps match no branch and only
		// reach hideBottomView.
		view_video_loading.setId(0x00123444);
		
		view_wbvideo_loading = findViewById(R.id.id_wbinclude_video);
		view_wbvideo_loading.setVisibility(View.INVISIBLE);
		view_wbvideo_loading.setId(0x00123445);

		view_webview_loading = findViewById(R.id.id_include_webview);
		view_webview_loading.setVisibility(View.INVISIBLE);

		// viewpage设置
		chatViewPager = (ViewPager) findViewById(R.id.viewpager_chat);
		chatViewPager.setBackgroundDrawable(new BitmapDrawable(this
				.getResources(), UIUtils.getBitmapFromAssetPath(this,
				"pic/chatlist_bk.png")));
		LinearLayout pageStatuslayout = (LinearLayout) this
				.findViewById(R.id.line_pagestatus);

		// The two pager pages are inflated here, so the chat and hand-up controls are looked up
		// inside those views, not in the activity.
		ViewPagerAdapter chatVPageAdapter = new ViewPagerAdapter(this);
		LayoutInflater inflater = getLayoutInflater();
		View chatView = inflater.inflate(R.layout.chat_layout_, null);
		chatVPageAdapter.addView(chatView, 0);
		View handupView = inflater.inflate(R.layout.handup_layout_, null);
		chatVPageAdapter.addView(handupView, 1);

		chatViewPager.setAdapter(chatVPageAdapter);

		chkMsgState = (CheckBox) chatView.findViewById(R.id.chk_msgState);
		chatListView = (ChatListView) chatView
				.findViewById(R.id.listview_chat);

		chatListView.setParentVscroll(vscroll_main);
		chatAdapter = new ChatViewAdapter(this);
		// One-pixel header and footer views bracket the chat list.
		TextView txtHeader = new TextView(this);
		txtHeader.setHeight(1);
		chatListView.addHeaderView(txtHeader);
		TextView txtfoot = new TextView(this);
		txtfoot.setHeight(1);
		chatListView.addFooterView(txtfoot);
		chatListView.setAdapter(chatAdapter);

		btnHandup = (Button) handupView.findViewById(R.id.btn_handup);
		// 举手等待时间
		txtWaitTip = (TextView) handupView.findViewById(R.id.txt_waiting);
		txtWaitTime = (TextView) handupView.findViewById(R.id.txt_handInfo);
		txtWaitTime.setText("");
		// 显示开麦信息
		txtOpenMicinfo = (TextView) handupView.findViewById(R.id.txt_openMicinfo);
		txtOpenMicinfo.setText(R.string.openMicInfo);

		tools_Whiteboard = (RelativeLayout) findViewById(R.id.topTools_Whiteboard1);

		shareCourse_layout = (RelativeLayout) findViewById(R.id.lay_shareCourse);
		// 分享课件按钮
		btnShareCourse = (Button) findViewById(R.id.btn_shareCourse);
		// The share button only appears when the caller supplied a share activity class.
		if (roomParams.shareActivity == null) {
			btnShareCourse.setVisibility(View.GONE);
		}

		edt_preSendMsg = (EditText) findViewById(R.id.edt_preSendMsg);
		// Not focusable, so a tap is handled only by onClick and does not raise the keyboard.
		edt_preSendMsg.setFocusable(false);
		edt_preSendMsg.setVisibility(View.INVISIBLE);

		btnSendPraise = (Button) findViewById(R.id.btn_sendparise);

		sendMsg_layout = (RelativeLayout) findViewById(R.id.lay_sendMessage);

		btnSendFace = (Button) findViewById(R.id.btn_sendFace);
		btnSendGift = (Button) findViewById(R.id.btn_sendGift);

		btnSend = (Button) findViewById(R.id.btn_sendMsg);
		edtMesssage = (EditText) findViewById(R.id.edt_sendMsg);
		btnPraiseEffect = (Button) findViewById(R.id.btn_praiseEffect);
		// 弹幕层
		barrage_layout = (LinearLayout) findViewById(R.id.Barrage_layout);
		// The SDL surface is created in code on the application context, given a fixed id, added
		// to its container and handed to SDLAdapterJni.
		sdlSurface = new SDLSurface(getApplicationContext());

		sdlSurface.setId(0x01234321);

		sdlVideoPlayerId = (LinearLayout) findViewById(R.id.SDLVideoPlayerId);
		sdlVideoPlayerId.addView(sdlSurface);
		SDLAdapterJni.mSurface = sdlSurface;

		faceGridView = (GridView) findViewById(R.id.face_gridview);
		picGridViewAdapter = new GridViewAdapter(this,
				"face/list.txt", false);
		faceGridView.setAdapter(picGridViewAdapter);

		giftGridView = (GridView) findViewById(R.id.gift_gridview);
		gifGridViewAdapter = new GridViewAdapter(this,
				"gif/list.txt", true);
		giftGridView.setAdapter(gifGridViewAdapter);

		videoTopTool_layout = (RelativeLayout) findViewById(R.id.topTools_Video);
		videoTopTool_layout.setVisibility(View.INVISIBLE);

		VideoFullImg = (ImageView) findViewById(R.id.topTools_changeVideo);
		VideoFullImg.setImageResource(R.drawable.tobig);
		VideoFullImg.setVisibility(View.INVISIBLE);

		switchLineImgOnVideo = (ImageView) findViewById(R.id.switchLine_btn);
		switchLineImgOnVideo.setVisibility(View.INVISIBLE);

		switchLineImgOnWhite = (ImageView) findViewById(R.id.switchLineWhite_btn);
		switchLineImgOnWhite.setVisibility(View.INVISIBLE);

		userNameTextView = (TextView) findViewById(R.id.userName_teacher);
		userNameTextView.setText(getStringById(R.string.mainteacher) + ":"
				+ getStringById(R.string.noteacher));
		// 赞人数信息框
		zan_num = (TextView) findViewById(R.id.zan_num);
		tfuserName_teacher = (TextView) findViewById(R.id.tf_userName_teacher);
		tfuserName_teacher.setText(getStringById(R.string.mainteacher) + ":"
				+ getStringById(R.string.noteacher));
		tfzan_num = (TextView) findViewById(R.id.tf_zan_num);
		tfzan_num.setText("0");
		// 添加水印控件
		shuiyinbk_layout = (RelativeLayout) findViewById(R.id.shuiyinbk_layout);
		shuiyinView = inflater.inflate(R.layout.shuiyin_layout_, null);
		// Added fully transparent; animatorUtils animates it once the class status arrives.
		shuiyinView.setAlpha(0);
		shuiyinbk_layout.addView(shuiyinView);

		topMsgTV = (TopMsgWebView) chatView.findViewById(R.id.topMsgId);
		topMsgTV.setVisibility(View.GONE);
		// 定义WebView
		topMsgTV.getSettings().setDefaultTextEncodingName("utf-8");
		topMsgTV.setBackgroundColor(0);
		topMsgTV.setParentVscroll(vscroll_main);

		WebSettings settings = topMsgTV.getSettings();
		// Notice content is laid out in a single column to fit the narrow strip.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webview = (WebView) findViewById(R.id.webViewId);
		// The link viewer enables JavaScript, zoom and the wide viewport, and fits the page to the
		// overview width.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		// 默认不显示
		webview.setVisibility(View.GONE);

		listview_dividerbkId = (ImageView) chatView
				.findViewById(R.id.listview_dividerbkId);

		wbtrueLeftImg = (ImageView) this.findViewById(R.id.wbtrueLeft_icon);
		wbtrueRightImg = (ImageView) this.findViewById(R.id.wbtrueRight_icon);
		wbtrueLeftImg.setVisibility(View.INVISIBLE);
		wbtrueRightImg.setVisibility(View.INVISIBLE);

		disablePageImg = (ImageView) findViewById(R.id.disablePage_img);
		disablePageImg.setVisibility(View.INVISIBLE);

		top_layout = (RelativeLayout) this.findViewById(R.id.top_layout);
		bottom_layout = (RelativeLayout) this.findViewById(R.id.bottom_layout);

		// 设置按钮监听
		topLeftImg.setOnClickListener(this);
		videoTeacher.setOnClickListener(this);
		Img_WhiteBoard.setOnClickListener(this);
		btnShareCourse.setOnClickListener(this);
		edt_preSendMsg.setOnClickListener(this);

		// 设置赞按钮监听
		btnSendPraise.setOnClickListener(this);
		btnSendFace.setOnClickListener(this);
		btnSendGift.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		VideoFullImg.setOnClickListener(this);
		top_danmu.setOnClickListener(this);
		WBFullScreenImg.setOnClickListener(this);
		chkMsgState.setOnClickListener(this);
		btnHandup.setOnClickListener(this);
		wbtrueLeftImg.setOnClickListener(this);
		wbtrueRightImg.setOnClickListener(this);
		edtMesssage.setOnClickListener(this);
		ImgVideo.setOnClickListener(this);
		topMsgTV.setOnClickListener(this);
		
		view_video_loading.setOnClickListener(this);
		view_wbvideo_loading.setOnClickListener(this);
		
        switchLineImgOnWhite.setOnClickListener(this);
        switchLineImgOnVideo.setOnClickListener(this);
		// 聊天viewpage动画监听
		chatViewPager.setOnPageChangeListener(new ViewPagerChangeListener(this,
				pageStatuslayout, 2));

		// 列表按钮点击监听
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any chat row closes the input panels.
				hideBottomView();
			}

		});
		// 设置表情事件
		faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen face becomes an image span in the input; it is converted to HTML only
				// when the message is sent.
				String sPic = picGridViewAdapter.getImgSrc1(position);
				SpannableString spannable = ImageSpanUtil.getPicSpannableString(
						KooMainActivity.this, sPic);
				edtMesssage.append(spannable);
			}
		});
		// 设置礼物监听
		giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Gift sends are limited to one per 2000 ms; a gift goes out as HTML through
				// ClientInvokeSendMsg with type 1, and the grid then closes.
				if (UIUtils.IsDoubleEnterInTime("onItemClickSendGift", 2000,
						false)) {
					UIUtils.showToastMessage(KooMainActivity.this,getStringById(R.string.sendgiftfrequent),1);
					return;
				}
				String sGif = gifGridViewAdapter.getImgSrc1(position);
				String sMsg = ImageSpanUtil.getHtmlbyContent(sGif);
				app.getService().ClientInvokeSendMsg(sMsg, 1);
				giftGridView.setVisibility(View.GONE);
			}
		});
		// 保存当前上下文句柄
		app.setAvJni(new AdapterJni());
		// 音乐帮助类
		musicPlayer = new AudioPlayer();

		// One full turn about the view's centre every 3000 ms, repeated without end, with a linear
		// interpolator so the speed is constant.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setStartOffset(0);// 执行前的等待时间
		rotateAnimation.setDuration(3000);// 动画一周所需的时间
		rotateAnimation.setFillAfter(true);// 如果不添加setFillAfter(true);当动画执行完成之后会直接去掉动画效果，立即出现闪动效果
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数，表示一直循环
		// 注册广播接收器
		receiver = new MyReceiver();
		filter = new IntentFilter();
		filter.addAction("com.koo.appservercallback");
		// On API 33 and later the receiver is registered as not exported; earlier versions require
		// senders to hold the app's APPSERVER_CALLBACK permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.APPSERVER_CALLBACK", null);
		}
		// 绑定RTMPServer服务类
		Intent evvarelServer = new Intent(this, AppEvvarelServer.class);
		// Binding is asynchronous, so login starts later in onServiceConnected, not here.
		bindService(evvarelServer, evvarelServerConn, Context.BIND_AUTO_CREATE);
		// Builds the gift animation from the current display height.
		setSendFlowerAnim();

		reflashLayout();

		// Starts with "no live" state, but UpdateClassState upgrades it if the teacher's mic or
		// camera is already on.
		UpdateClassState(ClassState.NOLIVING);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Portrait or landscape handling is chosen from the current display width and height.
		if (dm.widthPixels < dm.heightPixels) {
			UIUtils.SetActivityVerticalScreen(this, true);
		} else {
			UIUtils.SetActivityVerticalScreen(this, false);
		}

		// Links tapped in the notice open in the separate full WebView, together with its loading
		// overlay, instead of inside the notice.
		topMsgTV.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 用自身的WebView显示
				webview.loadUrl(url);

				webview.setVisibility(View.VISIBLE);

				view_webview_loading.setVisibility(View.VISIBLE);
				return true;
			}

		});

		// Keeps navigation inside the viewer and hides its overlay when a page finishes.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 用自身的WebView显示
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view_webview_loading.setVisibility(View.INVISIBLE);
			};

		});

		
		initData();

		System.out.println("testBug initUI over");
	}

	/**
	 * Resets the playback statics, gives the image loader this handler and selects the default
	 * page id before any server data arrives.
	 */
	private void initData() {
		BaseClassParams.isPlayShuiyin = false;
		BaseClassParams.play_status = 4;
		BaseClassParams.playMedia_Type = 0;
		BaseClassParams.mediaconnect_count = 0;

		ImageLoaderUtils.getInstance().initConfig(this, handler);
		// 设置默认的pageId
		app.setWBPageID("00010001");

		System.out.println("version:20160616");
	}

	/**
	 * Syncs the barrage button with isDanMu and resets the full-screen icon; it is called again
	 * when full screen ends.
	 */
	public void reflashLayout() {

		if (BaseClassParams.isDanMu) {
			top_danmu.setBackgroundResource(R.drawable.opendanmu);
		} else {
			top_danmu.setBackgroundResource(R.drawable.closedanmu);
		}
		VideoFullImg.setImageResource(R.drawable.tobig);

	}

	/**
	 * Builds one 3-second set: a rise of screenHeight - 300 px, a fade from 1 to 0.1 and a shrink
	 * from 2x to 1x. Example: a 1920 px tall display makes the gift rise 1620 px.
	 */
	public void setSendFlowerAnim() {
		Point pt = new Point();
		getWindowManager().getDefaultDisplay().getSize(pt);
		int screenHeight = pt.y;

		animGift = new AnimationSet(true);

		// 平移动画
		TranslateAnimation myTranslate = new TranslateAnimation(0, 0, 0, 0
				- (screenHeight - 300));
		myTranslate.setDuration(3000);
		animGift.addAnimation(myTranslate);

		// 透明度动画
		AlphaAnimation myAlpha = new AlphaAnimation(1, 0.1f);
		myAlpha.setDuration(3000);
		animGift.addAnimation(myAlpha);

		// 缩放动画
		ScaleAnimation myScale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
				0.5f, 0.5f);
		myScale.setDuration(3000);
		myScale.setFillAfter(false);
		animGift.addAnimation(myScale);

		animGift.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the container when the gift finishes so it does not stay on screen.
				LinearAnim.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * Status panel shown only for class types 3 and 4.
	 */
	private LinearLayout classstatus_main_lly;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && nScrollWidth == 0) {
			nScrollWidth = vscroll_main.getWidth();
			nScrollHeight = vscroll_main.getHeight();

			videolayout.setLayoutParams(new LinearLayout.LayoutParams(nScrollWidth, (int) (nScrollWidth * 3.0 / 4.0)));
			whiteboardlayout.setLayoutParams(new LinearLayout.LayoutParams(nScrollWidth, (int) (nScrollWidth * 3.0 / 4.0)));
			chatViewPager.getLayoutParams().width = nScrollWidth;
			chatViewPager.getLayoutParams().height = nScrollHeight * 3 / 4;
			chatViewPager.requestLayout();

		}
	}

	/**
	 * Closes the input row and both grids, shows the share row again and hides the keyboard.
	 */
	public void hideBottomView() {
		if (sendMsg_layout.getVisibility() == View.VISIBLE) {
			sendMsg_layout.setVisibility(View.GONE);
		}
		if (faceGridView.getVisibility() == View.VISIBLE) {
			faceGridView.setVisibility(View.GONE);
		}
		if (giftGridView.getVisibility() == View.VISIBLE) {
			giftGridView.setVisibility(View.GONE);
		}
		shareCourse_layout.setVisibility(View.VISIBLE);
		UIUtils.toggleSoftInput(edtMesssage, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		fullType = FullType.nofull;
		BaseClassParams.isTouchMove = false;
		switch (requestCode) {
		case REQUEST_WBFSCREEN:
			// 退出全屏播放界面
			if (RESULT_OK == resultCode) {
				// 重新刷新播放界面
				SDLAdapterJni.mSurface = sdlSurface;
				reflashLayout();
				app.getSdlVideoPlayerId().removeAllViews();
				reflashLayout();
				if (SDLAdapterJni.mSDLThread == null){
					finish();
					break;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						app.getAvJni().isChangeVideo = false;
						videoTeacher.isDraw = false;
					}
				}, 1000);
				refreashSDLVideo();
			}
			break;
		case REQUEST_VIDEOFSCREEN:
			if (RESULT_OK == resultCode) {
				// 重新刷新播放界面
				SDLAdapterJni.mSurface = sdlSurface;
				reflashLayout();
				app.getSdlVideoPlayerId().removeAllViews();
				refreashSDLVideo();
				
				// Unlike the whiteboard case, the surface is refreshed before the SDL thread is
				// checked.
				if (SDLAdapterJni.mSDLThread == null){
					finish();
				}
				
			}
			break;
		case REQUEST_LOGIN:
			break;
		case REQUEST_SHARECOURSE:
			break;
		default:
			break;
		}
		// The scroll position is restored 500 ms later so the layout has settled first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vscroll_main.scrollTo(0, nScrollPos);
			}
		}, 500);
	}

	/**
	 * Re-attaches the surface, pauses SDL rendering and resumes it after
	 * BasePlayBlackClassParams.delaySDLtime ms.
	 */
	private void refreashSDLVideo(){
		sdlVideoPlayerId.removeAllViews();
		sdlVideoPlayerId.addView(sdlSurface);
		// 暂停渲染，延时后恢复
		SDLAdapterJni.handlePause();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SDLAdapterJni.nativeResume();
			}
		}, BasePlayBlackClassParams.delaySDLtime);
		
	}
	
	@Override
	public void onBackPressed() {
		// webview显示时先关闭webview
		if (webview.getVisibility() == View.VISIBLE){
			webview.setVisibility(View.GONE);
			webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			return;
		}
		// 判断两秒时间
		if (UIUtils.IsDoubleEnterInTime("MainOnBackPressed", 2000, false)) {

			exitload_ll.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GotoLoginActivity(ClassStatus.UserExitClass);
				}
			}, 100);
		} else {
			UIUtils.showToastMessage(this,
					KooData.getString(this, R.string.exitroomtip), 0);
		}
	}

	private RelativeLayout shuiyinbk_layout;

	@Override
	public void onClick(View v) {

		if (fullType != FullType.nofull){
			return;
		}
		
		int id = v.getId();
		if (id == R.id.topbar_left) {
			// The custom layout replaces the dialog content after show(); its two buttons route
			// back into this onClick by id.
			exitAlertDialog = new AlertDialog.Builder(
					KooMainActivity.this, R.style.logindialog).create();
			exitAlertDialog.show();

			Window window = exitAlertDialog.getWindow();
			window.setContentView(R.layout.dialogexits_layout_);
			TextView cancelexitclass_btn = (TextView) window
					.findViewById(R.id.cancelexitclass_btn);
			TextView exitclass_btn = (TextView) window.findViewById(R.id.exitclass_btn);

			cancelexitclass_btn.setOnClickListener(this);
			exitclass_btn.setOnClickListener(this);
		} else if (id == R.id.cancelexitclass_btn) {
			// 取消退出按钮
			if (exitAlertDialog != null) {
				exitAlertDialog.cancel();
			}
		} else if (id == R.id.exitclass_btn) {
			// 直接退出
			if (exitAlertDialog != null) {
				exitAlertDialog.cancel();
			}
			exitload_ll.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GotoLoginActivity(ClassStatus.UserExitClass);
				}
			}, 100);
			// Returns so hideBottomView does not touch views while the screen is leaving.
			return;
		} else if (id == R.id.btn_shareCourse) {
			// 进入分享界面
			if (roomParams.shareActivity == null) {
				return;
			}
			// Saves the scroll position and sets isShareCourse so onStop does not exit the class
			// and onResume redraws the video.
			nScrollPos = vscroll_main.getScrollY();
			// 分享课件
			isShareCourse = true;
			// 跳转分享界面
			Intent intent = new Intent(KooMainActivity.this,
					roomParams.shareActivity);
			Bundle bundle = new Bundle();
			bundle.putSerializable("RoomParams", roomParams);
			// 传入老师头像
			intent.putExtra("teaHeadImg", teaHeadImg);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_SHARECOURSE);
		} else if (id == R.id.wb_FullScreenBtn) {
			// Opens only while BaseClassParams.isInvokeFullEvent is false. isChangeVideo stays
			// true until 1000 ms after return.
			if (!BaseClassParams.isInvokeFullEvent) {
				ToolsUtils.setFullTrue();
				nScrollPos = vscroll_main.getScrollY();
				tools_Whiteboard.setVisibility(View.INVISIBLE);
				fullType = FullType.whitefull;

				app.getAvJni().isChangeVideo = true;
				BaseClassParams.isTouchMove = false;

				Intent intentWhiteboard = new Intent(KooMainActivity.this,
						KooWhiteBFullSActivity.class);
				intentWhiteboard.putExtra("UserName", teacherName);
				// 向下一界面传递当前是否处于loading状态，主要用于view_wbvideo_loading、view_video_loading的状态传递
				if (BaseClassParams.classType == 1){
					intentWhiteboard.putExtra("visable", view_wbvideo_loading.getVisibility() == View.VISIBLE);
				} else {
					intentWhiteboard.putExtra("visable", view_video_loading.getVisibility() == View.VISIBLE);
				}
				startActivityForResult(intentWhiteboard, REQUEST_WBFSCREEN);
			}
		} else if (id == R.id.topTools_changeVideo) {
			if (!BaseClassParams.isInvokeFullEvent) {
				ToolsUtils.setFullTrue();
				nScrollPos = vscroll_main.getScrollY();
				fullType = FullType.videofull;
				// 重新绘制
				app.getAvJni().isChangeVideo = true;

				BaseClassParams.isTouchMove = false;

				Intent intent = new Intent(KooMainActivity.this,
						KooVideoFullSActivity.class);
				intent.putExtra("UserName", teacherName);
				// 向下一界面传递当前是否处于loading状态，主要用于view_wbvideo_loading、view_video_loading的状态传递
				intent.putExtra("visable", view_video_loading.getVisibility() == View.VISIBLE);
				startActivityForResult(intent, REQUEST_VIDEOFSCREEN);
			}
		} else if (id == R.id.topbar_right) {
			// Flips the barrage setting.
			switchDanmu(!BaseClassParams.isDanMu);
		} else if (id == R.id.chk_msgState) {
			// Filters the chat list and jumps to its end.
			if (chkMsgState.isChecked()) {
				chkMsgState.setBackgroundResource(R.drawable.showtea);
				UIUtils.showToastMessage(KooMainActivity.this,getString(R.string.showteacherchat),1);
				chatAdapter.showMessage(false);
			} else {
				chkMsgState.setBackgroundResource(R.drawable.showall);
				UIUtils.showToastMessage(KooMainActivity.this,getString(R.string.showallchat),1);
				chatAdapter.showMessage(true);
			}
			chatListView.setSelection(chatAdapter.getCount());
		} else if (id == R.id.Img_whiteboard) {
			// 白板点击事件
			if (UIUtils.IsDoubleEnterInTime("KooMainWhiteboard", 300, true)) {
				// 执行双击
				onClick(WBFullScreenImg);
				return;
			}
			//屏幕单击事件
			if (tools_Whiteboard.getVisibility() == View.VISIBLE)
			{
				tools_Whiteboard.setVisibility(View.INVISIBLE);
				switchLineImgOnWhite.setVisibility(View.INVISIBLE);
			}else{
				// The line-switch button joins the whiteboard toolbar only for class type 1.
				if (BaseClassParams.classType == 1){
					switchLineImgOnWhite.setVisibility(View.VISIBLE);
				}
				tools_Whiteboard.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.VideoPlayerId) {
			//判断是否是双击事件
			if (UIUtils.IsDoubleEnterInTime("KooMainVideoPlayerId", 300, true)) {
				// 执行双击
				onClick(VideoFullImg);
				return;
			}
			int isVisable = videoTopTool_layout.getVisibility();
			if (isVisable == View.VISIBLE){
				videoTopTool_layout.setVisibility(View.INVISIBLE);
				switchLineImgOnVideo.setVisibility(View.INVISIBLE);
			}else{
				// On the video the line-switch button appears only for class types 0, 2 and 3.
				if (BaseClassParams.classType == 2 ||
				    BaseClassParams.classType == 3 ||
				    BaseClassParams.classType == 0){
					switchLineImgOnVideo.setVisibility(View.VISIBLE);
				}
				videoTopTool_layout.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.ImgView_Video) {
			int isVisable = videoTopTool_layout.getVisibility();
            if (isVisable == View.VISIBLE){
                videoTopTool_layout.setVisibility(View.INVISIBLE);
				switchLineImgOnVideo.setVisibility(View.INVISIBLE);
            }else{    
			if (BaseClassParams.classType == 2 ||
				    BaseClassParams.classType == 3 || 
				    BaseClassParams.classType == 0){
					switchLineImgOnVideo.setVisibility(View.VISIBLE);
               }
				videoTopTool_layout.setVisibility(View.VISIBLE);
            }
		} else if (id == R.id.edt_preSendMsg) {
			// The input row opens only when isPermisionModule returns false for CHAT_MODULE; the
			// return keeps hideBottomView from closing it again.
			if (!UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.CHAT_MODULE)) {
				shareCourse_layout.setVisibility(View.GONE);
				sendMsg_layout.setVisibility(View.VISIBLE);
				vscroll_main.fullScroll(View.FOCUS_DOWN);
				chatListView.setSelection(chatAdapter.getCount());
				edtMesssage.requestFocus();
				UIUtils.toggleSoftInput(edtMesssage, true);
			}
			return;
		} else if (id == R.id.btn_sendparise) {
			// 判断是否点赞功能有权限
			if (!UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.CHAT_MODULE)) {
				// A praise is sent only when the service is bound; the result arrives in
				// EvvarelNotifySendPraiseRs.
				if (app.getService() != null) {
					app.getService().ClientInvokeSendPraiseFun();
				}
			} else {
				return;
			}
		} else if (id == R.id.btn_sendFace) {
			// 判断是否是消息发送权限模块
			if (!UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.CHAT_MODULE)) {
				// Tapping again closes the grid and brings back the keyboard. Opening hides the
				// gift grid and the keyboard, then shows the faces 100 ms later so they appear
				// after the keyboard request.
				if (faceGridView.getVisibility() == View.VISIBLE) {
					faceGridView.setVisibility(View.GONE);
					UIUtils.toggleSoftInput(edtMesssage, true);
					return;
				} else {
					if (giftGridView.getVisibility() == View.VISIBLE) {
						giftGridView.setVisibility(View.GONE);
					}
				}
				UIUtils.toggleSoftInput(edtMesssage, false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						faceGridView.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
			return;
		} else if (id == R.id.btn_sendGift) {
			// 判断当前是否拥有礼物权限
			if (!UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.CHAT_MODULE)) {
				// Mirrors the face grid: a second tap closes the gifts, and opening hides the
				// faces and the keyboard first.
				if (giftGridView.getVisibility() == View.VISIBLE) {
					giftGridView.setVisibility(View.GONE);
					UIUtils.toggleSoftInput(edtMesssage, true);
					return;
				} else {
					if (faceGridView.getVisibility() == View.VISIBLE) {
						faceGridView.setVisibility(View.GONE);
					}
				}
				// 需要隐藏输入窗口
				UIUtils.toggleSoftInput(edtMesssage, false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						giftGridView.setVisibility(View.VISIBLE);
					}
				}, 100);

			}
			return;
		} else if (id == R.id.edt_sendMsg) {
			// 判断发送模块权限
			if (!UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.CHAT_MODULE)) {
				// Focusing the real input closes both grids and shows the keyboard.
				if (faceGridView.getVisibility() == View.VISIBLE) {
					faceGridView.setVisibility(View.GONE);
				}
				if (giftGridView.getVisibility() == View.VISIBLE) {
					giftGridView.setVisibility(View.GONE);
				}
				// 显示输入窗口
				UIUtils.toggleSoftInput(edtMesssage, true);
			}
			return;
		} else if (id == R.id.btn_sendMsg) {
			// 2秒内只能发送一次
			if (UIUtils.IsDoubleEnterInTime("btn_sendMsg", 2000, false)) {
				UIUtils.showToastMessage(KooMainActivity.this,getStringById(R.string.sendmsgfrequent),1);
				return;
			}
			
			String strMsg = edtMesssage.getText().toString();
			int len = ImageSpanUtil.statisticsWordSCount(strMsg);
			if (len == 0) {
				UIUtils.showToastMessage(KooMainActivity.this,getStringById(R.string.sendnullmsg),1);
				return;
			}else if(len>200){
				UIUtils.showToastMessage(KooMainActivity.this,getStringById(R.string.sendmoremsg),1);
				
				return;
			}
			edtMesssage.setText("");
			if (!strMsg.isEmpty()) {
				strMsg = ImageSpanUtil.getHtmlbyContent(strMsg);
				app.getService().ClientInvokeSend(strMsg, 1);
			}
			// 执行回退到第一页
			chatViewPager.setCurrentItem(0);
		} else if (id == R.id.btn_handup) {
			// Blocked when isPermisionModule returns true for HAND_UP_MODULE. Otherwise it
			// toggles: "0" raises the hand, tells the server and starts the 45 s timer, and "1"
			// lowers it and cancels the timer.
			if (UIUtils.isPermisionModule(KooMainActivity.this,
					ModulePermisionData.HAND_UP_MODULE)) {
				return;
			}

			if (BaseClassParams.handStatus == "0") {
				BaseClassParams.handStatus = "1";
				app.getService().ClientInvokeHandUpOrDownRequest("1");
				btnHandup.setText(R.string.cancelHandup);
				// 启动定时器
				handUpTimer = new MyCountDownTimer(45 * 1000, 1000, handler, 3);
				handUpTimer.start();
			} else if (BaseClassParams.handStatus == "1") {
				app.getService().ClientInvokeHandUpOrDownRequest("0");
				BaseClassParams.handStatus = "0";
				handUpTimer.cancel();
			}
			updataHandStatus();
		} else if (id == R.id.switchLine_btn || id == R.id.switchLineWhite_btn) {
			// Both line buttons open the same switch dialog.
			UIUtils.showSwitchDialog(KooMainActivity.this);
		}
		hideBottomView();
	}

	
	
	/**
	 * 判断是否处于全屏状态
	 */
	private boolean isWBFullScreen() {
		// Full-screen checks used to decide whether updates go to the full-screen activity.
		return fullType == FullType.whitefull;
	}

	private boolean isVideoFullScreen() {
		return fullType == FullType.videofull;
	}

	/**
	 * 设置加载动画
	 */
	private void setLoadingVisable(boolean visable) {

		// 如果在全屏状态，调用全屏对象进行处理
		if (isVideoFullScreen()) {
			// Full-screen activities get the same request by broadcast. Both local overlays are
			// then reset and at most one is shown, only when visible is true and classMode is 1.
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType", "loadingVisableChange");
			intent.putExtra("visable", visable);
			this.sendBroadcast(intent);
		}
		if (isWBFullScreen()) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "loadingVisableChange");
			intent.putExtra("visable", visable);
			this.sendBroadcast(intent);
		}
		//状态初始化
		view_video_loading.setVisibility(View.INVISIBLE);
		view_wbvideo_loading.setVisibility(View.INVISIBLE);
		
		if (visable && BaseClassParams.classMode == 1) {
			if (BaseClassParams.classType == 1) {
				view_wbvideo_loading.setVisibility(View.VISIBLE);
			} else {
				view_video_loading.setVisibility(View.VISIBLE);
			}
			
		} 
	}
	
	/**
	 * 根据课堂及老师音视频状态更新视频区域显示
	 */
	public void UpdateClassState(ClassState status) {
		// The teacher's real mic and camera state override the requested state, and video wins
		// over audio. Example: NOTEACHER requested while the teacher's camera is 1 becomes AVIDEO.
		if (isTeacherPublicAudio()) {
			status = ClassState.AUDIO;
		}
		if (isTeacherPublicVideo()) {
			status = ClassState.AVIDEO;
		}
		// 视频全屏状态处理
		if (status != ClassState.AVIDEO) {
			if (isVideoFullScreen()) {
				Intent intent = new Intent("action.videofullscreen");
				intent.putExtra("sType", "exit");
				this.sendBroadcast(intent);
			}
		}
		if (status == ClassState.NOLIVING) {
			videolayout.setBackgroundResource(R.xml.border);
			// 判断是否有音乐直播播放
			if (musicPlayer.isPlay()) {
				ImgVideo.setVisibility(View.INVISIBLE);
			} else {
				ImgVideo.setVisibility(View.VISIBLE);
			}

			ImgVideo.setImageResource(R.drawable.classnolive);

			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (status == ClassState.NOTEACHER) {
			if (musicPlayer.isPlay()) {
				ImgVideo.setVisibility(View.INVISIBLE);
			} else {
				ImgVideo.setVisibility(View.VISIBLE);
			}
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setImageResource(R.drawable.classlive);

			videoTeacher.setVisibility(View.INVISIBLE);

		} else if (status == ClassState.MUSIC) {
			// 音乐状态下保持当前显示
		} else if (status == ClassState.AUDIO) {
			// 只允许发音频
			if (musicPlayer.isPlay()) {
				ImgVideo.setVisibility(View.INVISIBLE);
			} else {
				ImgVideo.setVisibility(View.VISIBLE);
			}
			ImgVideo.setImageResource(R.drawable.audioonly);
			videoTeacher.setVisibility(View.INVISIBLE);
		} else if (status == ClassState.AVIDEO) {
			ImgVideo.setVisibility(View.INVISIBLE);
			videoTeacher.setVisibility(View.VISIBLE);
		}
		// The full-screen icon and the SDL container always follow videoTeacher's visibility.
		VideoFullImg.setVisibility(videoTeacher.getVisibility());
		sdlVideoPlayerId.setVisibility(videoTeacher.getVisibility());
	}

	/**
	 * 更新当前的课件
	 * 
	 * @param sUrl
	 * @param sPageID
	 */
	public void UpdateWhiteBroad(final String sUrl, final String sPageID) {
		// A null url is ignored and the stored page id stays unchanged; otherwise the image loads
		// asynchronously and the page id is recorded for handler case 0.
		if (sUrl != null) {
			ImageLoaderUtils.getInstance().displayImage(sUrl, Img_WhiteBoard);

			app.setWBPageID(sPageID);
		}
	}

	/**
	 * 根据关系显示当前内容
	 * 
	 * @param classType
	 */
	public void updateClassType(int classType) {
		// All four areas are hidden first, then shown by type: 0, 2 and unknown types show video
		// and whiteboard, 1 shows whiteboard and teacher info, and 3 and 4 show video and the
		// status panel.
		BaseClassParams.classType = classType;
		videolayout.setVisibility(View.GONE);
		teacherinfolayout.setVisibility(View.GONE);
		whiteboardlayout.setVisibility(View.GONE);
		classstatus_main_lly.setVisibility(View.GONE);
		switch (classType) {
		case 0:
			videolayout.setVisibility(View.VISIBLE);
			whiteboardlayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			whiteboardlayout.setVisibility(View.VISIBLE);
			teacherinfolayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			videolayout.setVisibility(View.VISIBLE);
			whiteboardlayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			videolayout.setVisibility(View.VISIBLE);
			classstatus_main_lly.setVisibility(View.VISIBLE);
			break;
		case 4:
			videolayout.setVisibility(View.VISIBLE);
			classstatus_main_lly.setVisibility(View.VISIBLE);
			break;
		default:
			videolayout.setVisibility(View.VISIBLE);
			whiteboardlayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void updateClassStatus(int classStatus) {
		// Hand-raising is enabled only for status 1. Statuses 2 and 3 also lower a raised hand,
		// and statuses 0, 2 and 3 hide loading. Whiteboard full screen receives the status by
		// broadcast.
		BaseClassParams.classMode = classStatus;
		switch (classStatus) {
		case 0:
			classLive_type.setText(R.string.classstatusnostart);
			classLive_type_main.setText(R.string.classstatusnostart);
			txtOpenMicinfo.setText(R.string.speakingDisable);
			btnHandup.setBackgroundResource(R.xml.greybutton);
			
			//退出loading界面
			setLoadingVisable(false);
			btnHandup.setEnabled(false);
			break;
		case 1:
			classLive_type.setText(R.string.classstatusliving);
			classLive_type_main.setText(R.string.classstatusliving);
			btnHandup.setBackgroundResource(R.xml.bluebutton2);
			btnHandup.setEnabled(true);
			txtOpenMicinfo.setText(R.string.openMicInfo);
			break;
		case 2:
			classLive_type.setText(R.string.classstatusover);
			classLive_type_main.setText(R.string.classstatusover);
			giveUpHandUp();
			txtOpenMicinfo.setText(R.string.speakingDisable);
			btnHandup.setBackgroundResource(R.xml.greybutton);
			btnHandup.setEnabled(false);
			setLoadingVisable(false);
			break;
		case 3:
			classLive_type.setText(R.string.classstatuspasue);
			classLive_type_main.setText(R.string.classstatuspasue);
			giveUpHandUp();
			txtOpenMicinfo.setText(R.string.speakingDisable);
			btnHandup.setBackgroundResource(R.xml.greybutton);
			btnHandup.setEnabled(false);
			setLoadingVisable(false);
			break;
		default:
			break;
		}
		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "classLive_type");
			intent.putExtra("classLive_type", "" + classStatus);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Status "1" shows the countdown and hides the mic tip; status "0" restores the button and
	 * resets the countdown text to "44S".
	 */
	private void updataHandStatus() {
		if (BaseClassParams.handStatus == "1") {
			btnHandup.setBackgroundResource(R.xml.bluebutton);
			btnHandup.setText(R.string.cancelHandup);
			txtWaitTime.setVisibility(View.VISIBLE);
			txtWaitTip.setVisibility(View.VISIBLE);
			txtOpenMicinfo.setVisibility(View.INVISIBLE);
		} else if (BaseClassParams.handStatus == "0") {
			btnHandup.setText(R.string.handup);
			txtWaitTime.setVisibility(View.INVISIBLE);
			txtWaitTip.setVisibility(View.INVISIBLE);
			txtWaitTime.setText("44S");
			txtOpenMicinfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将聊天内容加入列表中
	 * 
	 * @param chatEntity
	 */
	public synchronized void AddChatMessage(final ChatEntity chatEntity,
			boolean bPopMsg) {
		// Every message is added and the list scrolled to its end. bPopMsg is false for history,
		// so only live messages start a barrage or a gift animation.
		chatAdapter.addMessage(chatEntity, false);
		chatListView.setSelection(chatAdapter.getCount());
		if (bPopMsg) {
			// Barrage text is added on the UI thread and only while barrage is enabled; messages
			// with gif content are queued for the gift animation.
			if (chatEntity.isDanMuMsg() && BaseClassParams.isDanMu) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addBarrageMsg(chatEntity.getContent(), chatEntity.getUserType());
					}
				});

			} else if (giftAnimQueue != null && ImageSpanUtil.isHasGif(chatEntity.getContent())) {
				giftAnimQueue.offer(chatEntity);
				if (!isGiftPlay) {
					PlayGiftAnim();
				}
			}
		}
	}

	/**
	 * FIFO of gift messages; isGiftPlay stays true while a chain of plays is running.
	 */
	private Queue<ChatEntity> giftAnimQueue = new LinkedList<ChatEntity>();
	private boolean isGiftPlay = false;

	/**
	 * Takes one entry, plays animGift for 3 s and checks the queue again after 4 s, so gifts play
	 * one at a time. Example: three queued gifts start at 0, 4 and 8 s, and isGiftPlay becomes
	 * false at 12 s.
	 */
	private synchronized void PlayGiftAnim() {
		// 队列里面进行动画播放，使用FIFO进行处理
		if (giftAnimQueue != null) {
			ChatEntity chatEntity = giftAnimQueue.poll();
			if (chatEntity != null) {
				isGiftPlay = true;
				LinearAnim.clearAnimation();
				SendNameView.setText(chatEntity.getsName() + "送:");
				LinearAnim.setVisibility(View.VISIBLE);
				LinearAnim.startAnimation(animGift);
				LinearAnim.requestLayout();
				LinearAnim.bringToFront();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (giftAnimQueue.size() > 0) {
							isGiftPlay = true;
							PlayGiftAnim();
						} else {
							isGiftPlay = false;
						}
					}
				}, 4000);
			}
		}
	}

	//声明一个成员变量接收返回的对象
	private ServiceConnection evvarelServerConn = new ServiceConnection() {
        //绑定服务成功时回调
		@Override 
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			//通过getService()方法，获取当前RTMPTServer实例
			AppEvvarelServer.LocalBinder binder = (AppEvvarelServer.LocalBinder) service;
			// The bound service is stored in app before login so the callbacks can reach it.
			app.setService(binder.getService());
			// Activation-code login takes its arguments from exStr fields 1, 2 and 0 with empty
			// user info, and webUserType from field 3. "p" login uses p fields 2, 3 and 0 with
			// userInfoStr, and field 4 for webUserType.
			if (BaseClassParams.verifyType == "VERIFYTYPE_EXTR") {
				BaseClassParams.webUserType = ToolsUtils.getExStrParames(roomParams.exStr, 3);
				app.getService().login(
				roomParams.classId,
				ToolsUtils.getExStrParames(roomParams.exStr, 1),
				ToolsUtils.getExStrParames(roomParams.exStr, 2), "0",
				ToolsUtils.getExStrParames(roomParams.exStr, 0) , "", KooMainActivity.this);

			} else {
				BaseClassParams.webUserType = ToolsUtils.getExStrParames(roomParams.p, 4);
				app.getService().login(
				roomParams.classId,
				ToolsUtils.getExStrParames(roomParams.p, 2),
				ToolsUtils.getExStrParames(roomParams.p, 3), "0",
				ToolsUtils.getExStrParames(roomParams.p, 0) , userInfoStr,KooMainActivity.this);
			}
			
			//显示动画，设置在登录成功之前，保证用户登录失败时能关闭动画
			UIUtils.showLoginAnimation(KooMainActivity.this,barrage_layout,R.layout.login_anim_layout_);
		}

        //服务连接断开时回调
		@Override 
		public void onServiceDisconnected(ComponentName name) {
			// 清除缓存值
			app.setService(null);
			// The service reference is cleared so the calls that check app.getService() skip it.
			LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag,"onServiceDisconnected...");
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.Log(LogUtils.LogType.verbose, LogUtils.MainTag,"onStart...");
	}

	@Override
	protected void onStop() {
		// Leaving the foreground exits the class, unless a full-screen, share or vote activity is
		// on top (isShareCourse).
		super.onStop();
		System.out.println("testBug onStop...");
		LogUtils.Log(LogUtils.LogType.verbose, LogUtils.MainTag,"onStop...");
		// 判断不在全屏状态
		if (isWBFullScreen() || isVideoFullScreen() || isShareCourse) {
			return;
		}

		GotoLoginActivity(ClassStatus.UserExitClass);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//分享课件或者录屏处理，需要重新绘制
		if (isShareCourse){
			// After the share or vote activity, the SDL surface is re-attached; the flag is then
			// cleared.
			refreashSDLVideo();
		}			
		isShareCourse = false;
	}

	@Override
	protected void onDestroy() {
		// Teardown order: unbind, log out, drop the service, unregister the receiver, stop music,
		// release native media, close the dialog and watermark, destroy SDL, then call super.
		System.out.println("testBug onDestroy...");

		// 清空动画
		ImgVideo.clearAnimation();
		rotateAnimation = null;
		// 清空所有聊天内容
		chatAdapter.clearAllMessage();
		if (evvarelServerConn != null) {
			unbindService(evvarelServerConn);
		}

		if (app.getService() != null) {
			app.getService().ClientInvokeLogOut();
		}
		app.setService(null);

		unregisterReceiver(receiver);
		musicPlayer.stop();
		app.getAvJni().ReleaseJni();
		if (exitAlertDialog != null) {
			exitAlertDialog.cancel();
		}
		if (animatorUtils != null) {
			animatorUtils.finishAnim();
		}
		
		//释放SDL
		SDLAdapterJni.destoryLiveSDLMain();
		super.onDestroy();

	}
	
	/**
	 * Vertical position in dp of the latest barrage row; textViewQueue holds the live barrage
	 * views in the order they were added.
	 */
	private int curBarrageTop = 20;
	private Queue<TextView> textViewQueue = new LinkedList<TextView>();

	// 传入弹幕进行显示
	private void addBarrageMsg(String msg, int type) {

		// 增加bartype,控制颜色
		if (fullType == FullType.videofull) {
			// In full screen the text and its colour type are only forwarded; nothing is added to
			// this screen.
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType", "Barrage");
			intent.putExtra("msg", msg);
			intent.putExtra("btype", type);
			this.sendBroadcast(intent);
			return;
		} else if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "Barrage");
			intent.putExtra("msg", msg);
			intent.putExtra("btype", type);
			this.sendBroadcast(intent);
			return;
		}
		final TextView barrageText = new TextView(this);
		barrageText.setText(msg);
		
		// 设置弹幕字体颜色
		if (type == 0) {
			// Type 0 is shown green and any other type blue.
			barrageText.setTextColor(android.graphics.Color.GREEN);
		} else {
			barrageText.setTextColor(android.graphics.Color.BLUE);
		}

		// 将文字控件显示到弹幕层中
		barrage_layout.addView(barrageText);

		// Every barrage view lives 8000 ms, so removing the oldest queued view after 8000 ms
		// removes the one whose animation ended.
		textViewQueue.offer(barrageText);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimationSet animaionSet = new AnimationSet(true);
				int bartop = getBarrageTop();
				// Slides from one layout width right of the start to one width left, across 8000
				// ms, on the row given by getBarrageTop.
				TranslateAnimation myTranslate = new TranslateAnimation(barrage_layout.getWidth(),
						-barrage_layout.getWidth(), bartop, bartop);
				myTranslate.setDuration(8000);
				animaionSet.addAnimation(myTranslate);

				barrageText.startAnimation(animaionSet);
			}
		});

		// 动画结束后移除弹幕
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextView tv = textViewQueue.poll();
				if (tv != null) {
					barrage_layout.removeView(tv);
					tv.setVisibility(View.INVISIBLE);
				}
			}
		}, 8000);

	}

	/**
	 * 获取每条文本显示位置处于屏幕的高度值
	 * 
	 * @return
	 */
	private int getBarrageTop() {

		// 获取屏幕高度，计算需要显示的弹幕行数
		int winHeight = UIUtils.px2dip(this, barrage_layout.getHeight());
		// Rows step by 15 dp and wrap to 15 once within 30 dp of the bottom. Example: in a 300 dp
		// layout, starting from 20 gives 35, 50, … 260, 275, and then 15.
		if (curBarrageTop >= winHeight - 30) {
			curBarrageTop = 15;
		} else {
			curBarrageTop += 15;
		}
		return UIUtils.dip2px(this, curBarrageTop);
	}

	public void EvvarelNotifyRTMPGetSysConfig(Object[] obj) {
		// 设置资源地址
		SystemConfig systemConfig = SystemConfig.getInstance();
		
		// Points UIUtils at the asset url from the shared SystemConfig.
		UIUtils.setAssetsUrl(systemConfig.getAssetsUrlNoStudent());
	}

	public void EvvarelNotifyReportUserNum(Object[] obj) {
		// 设置人数
		int num = (Integer) obj[0];
		online_num.setText(getStringById(R.string.onlinenum) + num + getStringById(R.string.people));
		online_num_main.setText(getStringById(R.string.onlinenum) + num + getStringById(R.string.people));
		BaseClassParams.online_num = num;
		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "online_num");
			intent.putExtra("online_num", "" + num);
			this.sendBroadcast(intent);
		}
	}

	public void EvvarelNotifyReportUserNumBC(Object[] obj) {
		@SuppressWarnings("unchecked")
		Map<String, Object> mapInfo = (Map<String, Object>) obj[0];
		// The total is listNum plus webNum. Example: 30 + 5 shows 35.
		int num = Integer.parseInt(String.valueOf(mapInfo.get("listNum")));
		int webNum = Integer.parseInt(String.valueOf(mapInfo.get("webNum")));
		num += webNum;
		online_num.setText(getStringById(R.string.onlinenum) + num + getStringById(R.string.people));
		online_num_main.setText(getStringById(R.string.onlinenum) + num + getStringById(R.string.people));
		BaseClassParams.online_num = num;
		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "online_num");
			intent.putExtra("online_num", "" + num);
			this.sendBroadcast(intent);
		}
	}

	@SuppressWarnings("unchecked")
	public void EvvarelNotifyGetRoomInfoRs(Object[] obj) {
		Map<String, Object> mapLiveInfo = (Map<String, Object>) obj[0];
		String title = String.valueOf(mapLiveInfo.get("title"));
		ArrayList< HashMap<String, String> > ArrUser = (ArrayList< HashMap<String, String> >) mapLiveInfo.get("userInfoArray");
		int index = 0;
		// The first entry sets the teacher name and image. A later entry with a non-empty headImg
		// replaces them and ends the loop. Example: [A without image, B with image, C with image]
		// picks B.
		for (Map<String, String> objectMap : ArrUser) {
			String img = objectMap.get("headImg");
			if (index == 0) {
				teacherName = objectMap.get("name");
				teaHeadImg = objectMap.get("headImg");
			} else {
				if (img != null && !img.equals("")) {
					teacherName = objectMap.get("name");
					teaHeadImg = objectMap.get("headImg");
					break;
				}
			}
			index++;
		}

		CUserList userList = CUserList.getInstance();
		// The name is shown only while CUserList reports the teacher as present.
		if (userList.isTeacherIn()) {
			tfuserName_teacher.setText(getStringById(R.string.mainteacher)
					+ ":" + teacherName);
			userNameTextView.setText(getStringById(R.string.mainteacher) + ":"
					+ teacherName);
		} else {
			tfuserName_teacher.setText(getStringById(R.string.mainteacher)
					+ ":" + getStringById(R.string.noteacher));
			userNameTextView.setText(getStringById(R.string.mainteacher) + ":"
					+ getStringById(R.string.noteacher));
		}
		topMiddletxt.setText(title);
	}

	public void EvvarelNotifyIsEnableChat(Object[] obj) {
		int chatMode = (Integer) obj[0];
		BaseClassParams.enableChat = chatMode;
		// The input shows only when chat mode is not 0 and sending is not disabled, so both flags
		// must allow it.
		if (chatMode == 0 || BaseClassParams.disableSendMsg == 1) {
			edt_preSendMsg.setVisibility(View.INVISIBLE);
			hideBottomView();
		} else {
			edt_preSendMsg.setVisibility(View.VISIBLE);
		}
	}

	public void EvvarelNotifyDisableSendMsgRS(Object[] obj) {
		if (obj == null) {
			return;
		}
		// Only obj[1] is used, as the disable flag.
		BaseClassParams.disableSendMsg = Integer.parseInt(String.valueOf(obj[1]));
		if (BaseClassParams.disableSendMsg == 1 || BaseClassParams.enableChat == 0) {
			edt_preSendMsg.setVisibility(View.INVISIBLE);
			hideBottomView();
			UIUtils.showToastMessage(KooMainActivity.this, getStringById(R.string.chatclose), 1);
		} else {
			edt_preSendMsg.setVisibility(View.VISIBLE);
			UIUtils.showToastMessage(KooMainActivity.this, getStringById(R.string.chatopen), 1);
		}
	}

	public void EvvarelNotifyShowPage(Object[] obj) {
		// A page change hides the laser pen before the new page loads.
		Img_LightPen.clearAnimation();
		Img_LightPen.setVisibility(View.INVISIBLE);
		String sUrl = String.valueOf(obj[0]);
		String sPageID = String.valueOf(obj[1]);
		UpdateWhiteBroad(sUrl, sPageID);

	}

	public void EvvarelNotifyGetChatMsg(Object[] obj) {
		String sMsgID = String.valueOf(obj[0]);
		String sMsgType = String.valueOf(obj[1]);
		String sMsgContent = String.valueOf(obj[2]);
		String sMsgLen = String.valueOf(obj[3]);
		String sTime = String.valueOf(obj[4]);
	}

	@SuppressWarnings("unchecked")
	public void EvvarelNotifyGetChat(Object[] obj) {
		Map<String, Object> map = (Map<String, Object>) obj[0];
		String msg = String.valueOf(map.get("chatMsg"));
		String userName = String.valueOf(map.get("userName"));
		String time = String.valueOf(map.get("sendTime"));
		Map<String, Object> userAccount = (Map<String, Object>) map.get("userAccount");
		// "vip" inside userAccount becomes the account type of the message.
		int userAccountType = Integer.parseInt(String.valueOf(userAccount.get("vip")));
		String userAcountDev = String.valueOf(userAccount.get("dev"));

		String type = String.valueOf(map.get("userType"));

		String userID = String.valueOf(map.get("userId"));
		// The local user's own messages get user type -1, the same type used for the user's own
		// praise.
		if (userID.equals(localUserID)) {
			AddChatMessage(new ChatEntity(userName, ToolsUtils.GetContentByHtml(msg), -1, userAccountType, time), true);
		} else {
			AddChatMessage(
					new ChatEntity(userName, ToolsUtils.GetContentByHtml(msg), ToolsUtils.str2Int(type),
							userAccountType, time), true);
		}
	}

	@SuppressWarnings("unchecked")
	public void EvvarelNotifyKickUserRs(Object[] obj) {
		// 被踢出连接
		Map<String, String> kickrs = (Map<String, String>) obj[0];
		String srcnick = String.valueOf(kickrs.get("srcnick"));
		String desc = String.valueOf(kickrs.get("desc"));
		// The kicker's name is shown before the class closes with KickedClass.
		UIUtils.showToastMessage(KooMainActivity.this, srcnick + getStringById(R.string.kickout), 1);
		GotoLoginActivity(ClassStatus.KickedClass);

	}

	/**
	 * 登录验证失败处理
	 */
	public void EvvarelNotifyLoginBlock(Object[] obj) {
		String type = String.valueOf(obj[0]);
		String ShowMsg = "";
		
		// Block types 1 to 5 each choose a message; any other type shows an empty toast. The login
		// animation is then stopped and the class closes with LoginFailure.
		if ("1".equals(type)) {
			ShowMsg=getStringById(R.string.loginerrkickout);
		}else if ("2".equals(type)) {
			ShowMsg=getStringById(R.string.loginerrnopower);
		}else if ("3".equals(type)) {
			ShowMsg=getStringById(R.string.loginerrmaxnum);
		}else if ("4".equals(type)) {
			ShowMsg=getStringById(R.string.loginerrtourist);
		}else if ("5".equals(type)) {
			ShowMsg=getStringById(R.string.loginerrtypeerr);
		}
		
		UIUtils.showToastMessage(this, ShowMsg,1);
		UIUtils.stopLoginAnimation();
		GotoLoginActivity(ClassStatus.LoginFailure);
	}
	
	/**
	 * 登录连接错误处理提示
	 */
	public void EvvarelNotifyRTMPConnError(Object[] obj) {
		// obj[0] is shown as the error text before closing with LoginFailure.
		String ShowMsg = String.valueOf(obj[0]);
		UIUtils.showToastMessage(this, ShowMsg,1);
		GotoLoginActivity(ClassStatus.LoginFailure);
	}

	public void EvvarelNotifyIsClassStatus(Object[] obj){
		 @SuppressWarnings("unchecked")
			Map<String,String> map = (Map<String,String>)obj[0];
			// Mode and media type come from the map as strings. The watermark starts with the
			// screen size and the local user's name and id (null without a local user). Mode 0 or
			// 2 shows "no live", 1 shows "no teacher", and then the status and type layouts are
			// applied.
			String sState = String.valueOf(map.get("ClassMode"));
			BaseClassParams.classMode = Integer.parseInt(sState);
			BaseClassParams.classType = Integer.parseInt(map.get("classMediaType"));
			// 登录界面动画停止
			UIUtils.stopLoginAnimation();
			//先获取尺寸
			 Point pt = new Point();  
			 getWindowManager().getDefaultDisplay().getSize(pt);  
			// 水印
			 CUser user = app.getService().GetLocalUser();
			 String userName = null;
			 String webId = null;
			 if (user != null){
				 userName = user.getUserName();
				 webId = user.getUserDBId();
			 }
			animatorUtils.ListenerView(this.shuiyinView, this, pt, userName,
					webId);

			animatorUtils.setMargTop(40);
			animatorUtils.setMargBottom(46);

			if ("0".equals(sState)) {
				UpdateClassState(ClassState.NOLIVING);
			} else if ("1".equals(sState)) {
				UpdateClassState(ClassState.NOTEACHER);
			} else if ("2".equals(sState)) {
				UpdateClassState(ClassState.NOLIVING);
			}

			updateClassStatus(BaseClassParams.classMode);
			updateClassType(BaseClassParams.classType);

	}
	/**
	 * 修改功能框类型
	 */
	public void EvvarelNotifyClassMediaTypeBC(Object[] obj) {

		int classType = Integer.parseInt(String.valueOf(obj[0]));
		updateClassType(classType);

	}

	public void EvvarelNotifyClassStatusBC(Object[] obj) {
		String status = String.valueOf(obj[0]);
		// A decimal string keeps only its first character, e.g. "2.0" becomes "2".
		if (status.indexOf(".") >= 0){
			status = status.substring(0,1);
		}
		int classStatus = Integer.parseInt(status);
		updateClassStatus(classStatus);
	}

	public void EvvarelNotifyClassStatusPauseBC(Object[] obj) {
		String status = String.valueOf(obj[0]);
		if (status.indexOf(".") >= 0){
			status = status.substring(0,1);
		}
		int classStatus = Integer.parseInt(status);
		// 0 resumes to class mode 1 with hand-raising on. 1 pauses to mode 3, closes the local mic
		// and lowers a raised hand. updateClassStatus then reapplies the mode.
		switch (classStatus) {
		case 0:
			BaseClassParams.classMode = 1;
			btnHandup.setBackgroundResource(R.xml.bluebutton2);
			btnHandup.setEnabled(true);
			txtOpenMicinfo.setText(R.string.openMicInfo);

			break;
		case 1:
			BaseClassParams.classMode = 3;
			closeLocalSpeak();
			// 此处要判断本地人是否已经开麦，如果已经开麦，并且关闭声音
			giveUpHandUp();
			txtOpenMicinfo.setText(R.string.speakingDisable);
			btnHandup.setBackgroundResource(R.xml.greybutton);
			btnHandup.setEnabled(false);
			break;
		default:
			break;
		}

		updateClassStatus(BaseClassParams.classMode);

	}
	public void giveUpHandUp() {
		// 仅在举手状态时取消举手
		if (BaseClassParams.handStatus == "1") {
			app.getService().ClientInvokeHandUpOrDownRequest("0");
			BaseClassParams.handStatus = "0";
			handUpTimer.cancel();
			updataHandStatus();
		}
	}
	public void openLocalSpeak() {
		// 获取当前用户信息
		final CUser localUser = app.getService().GetLocalUser();
		if (localUser != null) {
			txtOpenMicinfo.setText(R.string.speakingInfo);
			btnHandup.setBackgroundResource(R.xml.greybutton);
			btnHandup.setEnabled(false);
			app.getAvJni().AddMediaPlayer(localUser.getUserId(),
					localUser.getUserName(), 0, 1, 0, "000", null,
					"liveV" + localUser.getUserId(), false,BaseClassParams.DeskShareStatus_NO);

			new Thread() {
				@Override
				public void run() {
					// 开始收集音频
					app.getAvJni().StopLocalMic(localUser.getUserId());
					app.getAvJni().StartLocalMic(localUser.getUserId());
				}
			}.start();
			// 通知服务器发言状态
			app.getService().ClientInvokeNotifySpeakStatusRq(
					localUser.getUserId(), 1);
		}
	}

	public void closeLocalSpeak() {
		// 获取当前用户信息
		final CUser localUser = app.getService().GetLocalUser();
		if (localUser != null) {

			btnHandup.setBackgroundResource(R.xml.bluebutton2);
			btnHandup.setEnabled(true);
			txtOpenMicinfo.setText(R.string.openMicInfo);

			app.getAvJni().AddMediaPlayer(localUser.getUserId(),
					localUser.getUserName(), 0, 0, 0, "000", null,
					"liveV" + localUser.getUserId(), false,BaseClassParams.DeskShareStatus_NO);
			new Thread() {
				@Override
				public void run() {
					// 停止收集音频
					app.getAvJni().StopLocalMic(localUser.getUserId());
				}
			}.start();
			// 判断麦克是否是开启状态
			if (app.getAvJni() != null && app.getAvJni().speakermic_status == 1) {
				app.getService().ClientInvokeNotifySpeakStatusRq(
						localUser.getUserId(), 0);
			}
		}
	}
	public void EvvarelNotifySendPraiseBc(Object[] obj) {
		// The fields are target web id, praise count and sender name; the count must parse as an
		// int and is forwarded to video full screen.
		String toWebId = String.valueOf(obj[0]);
		String praiseCount = String.valueOf(obj[1]);
		zan_num.setText(praiseCount);
		tfzan_num.setText(praiseCount);
		BaseClassParams.zan_num = Integer.parseInt(praiseCount);
		// 视频全屏状态更新
		if (isVideoFullScreen()) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType", "zan_num");
			intent.putExtra("zan_num", praiseCount);
			this.sendBroadcast(intent);
		}
		String fromName = String.valueOf(obj[2]);

		// 显示赞对象
		CUser user = app.getService().GetUserByUid("", toWebId);
		// The praise image becomes a chat line from the sender, except when the sender matches
		// getLocalName, because the user's own praise is added in EvvarelNotifySendPraiseRs.
		if (!fromName.isEmpty() && user != null) {
			String s = getStringById(R.string.to) + user.getUserName()
					+ getStringById(R.string.zanlayixia)
					+ UIUtils.getChatImageUrl("praise.png");
			final String strMsg = UIUtils.getChatImageUrl("praise.png");
			String userName = this.getLocalName();

			// 自己发出的赞不重复显示
			if (userName == null || !userName.equals(fromName)) {
				AddChatMessage(new ChatEntity(fromName, strMsg, 0, 0, ""), true);
			}
		}

	}
	
	public void EvvarelNotifySendPraiseRs(Object[] obj) {
		@SuppressWarnings("unchecked")
		Map<String, String> praiseVal = (Map<String, String>) obj[0];
		String result = praiseVal.get("result");
		// Result "0" means the praise was too frequent. Otherwise, with both teacher and local
		// user known, the user's own praise is added as type -1 and the effect button flashes for
		// 1500 ms.
		if ("0".equals(result)) {
			UIUtils.showToastMessage(KooMainActivity.this, getStringById(R.string.sendzanfrequent), 1);
		} else {

			CUser user = CUserList.getInstance().getTeacher();
			if (user != null) {
				CUser localUser = CUserList.getInstance().getLocalUser();
				if (localUser != null) {
					String s = getStringById(R.string.to)
							+ user.getUserName()
							+ getStringById(R.string.zanlayixia)
							+ UIUtils.getChatImageUrl("praise.png");
					final String strMsg = UIUtils.getChatImageUrl("praise.png");
					AddChatMessage(new ChatEntity(localUser.getUserName(),
							strMsg, -1, 0, ""), true);
					btnPraiseEffect.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btnPraiseEffect.setVisibility(View.INVISIBLE);
						}
					}, 1500);
				}
			}

		}

	}

	@SuppressWarnings("unchecked")
	public void EvvarelNotifyGetHistoryChatMsg(Object[] obj) {
		ArrayList<Map<String, String>> array = (ArrayList<Map<String, String>>) obj[0];
		// History entries are added without barrage or gift animation.
		for (Map<String, String> map : array) {

			String message = String.valueOf(map.get("message"));
			String userName = String.valueOf(map.get("userName"));
			String sendTime = String.valueOf(map.get("sendTime"));
			String userType = String.valueOf(map.get("userType"));
			AddChatMessage(new ChatEntity(userName, ToolsUtils.GetContentByHtml(message), ToolsUtils.str2Int(userType), 0,
					sendTime), false);
		}

	}
	
	public void EvvarelNotifyPlayMusic(Object[] obj) {
		String sUrl = String.valueOf(obj[0]);
		final String sStatus = String.valueOf(obj[1]);
		String sTime = String.valueOf(obj[2]);
		// "1" plays the url, hides the placeholder, sets the music background and spins the icon;
		// "0" stops and restores the bordered video area.
		if ("1".equals(sStatus)) {
			BaseClassParams.isPlayMusic = true;
			musicPlayer.Player(sUrl);
			// 替换音乐图标
			ImgMusic.clearAnimation();
			ImgVideo.setVisibility(View.INVISIBLE);
			videolayout.setBackgroundResource(R.drawable.musicback);
			ImgMusic.startAnimation(rotateAnimation);// 开始动画
		} else if ("0".equals(sStatus)) {
			BaseClassParams.isPlayMusic = false;
			// 替换音乐图标
			musicPlayer.stop();
			ImgMusic.clearAnimation();
			ImgVideo.setVisibility(View.VISIBLE);
			videolayout.setBackgroundResource(R.xml.border);
		}
		
	}

	public void EvvarelNotifyWBShapeUpdate(Object[] obj) {
		final String sShapeID = String.valueOf(obj[0]);
		final String sType = String.valueOf(obj[1]);

		// The shape id and type are applied here and forwarded to whiteboard full screen.
		Img_WhiteBoard.flushShapeID(sShapeID, sType);

		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "updateShape");
			intent.putExtra("sShapeID", sShapeID);
			intent.putExtra("sShapeType", sType);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * 激光笔绘制显示部分
	 */
	public void EvvarelNotifyOnLaserPenInfo(Object[] obj) {
		@SuppressWarnings("unchecked")
		Map<String, Object> mapObj = (Map<String, Object>) obj[1];
		boolean bShowPen = true;
		// Type 1 hides the pen; any other type moves it.
		int type = (Integer) mapObj.get("type");
		if (type != 1) {
			// 显示笔
			bShowPen = true;
		} else {
			bShowPen = false;
		}
		double dOrgX = 0.0;
		double dOrgY = 0.0;
		if (bShowPen) {
			Img_LightPen.setVisibility(View.VISIBLE);

			dOrgX = (Double) mapObj.get("x");
			dOrgY = (Double) mapObj.get("y");

			RectInfo rt = Img_WhiteBoard.rectInfo();

			// x and y multiply the page's original size, which is then scaled and offset. Example:
			// xOff 20, orgWidth 800, x 0.5 and scale 1.2 give nToX 500.
			int nToX = (int) (rt.getXOff() + rt.getOrgWidth() * dOrgX
					* rt.getfWidthScale());
			int nToY = (int) (rt.getYOff() + rt.getOrgHeight() * dOrgY
					* rt.getfHeightScale());
			// Animates from the last point over 500 ms; setFillAfter holds the pen at its end, and
			// prePt remembers it for the next move.
			TranslateAnimation penAnim = new TranslateAnimation(prePt.x, nToX,
					prePt.y, nToY);
			prePt.set(nToX, nToY);

			penAnim.setFillAfter(true);
			penAnim.setDuration(500);
			Img_LightPen.clearAnimation();
			Img_LightPen.startAnimation(penAnim);
		} else {
			Img_LightPen.clearAnimation();
			Img_LightPen.setVisibility(View.INVISIBLE);
		}

		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "updatePen");
			intent.putExtra("bShow", bShowPen);

			// Full screen receives the raw x and y, which stay 0.0 when the pen is hidden.
			intent.putExtra("x", dOrgX);
			intent.putExtra("y", dOrgY);
			this.sendBroadcast(intent);
		}
	}
	
	/**
	 * 处理白板清除广播
	 */
	@SuppressWarnings("unchecked")
	public void EvvarelNotifyClearShapesBC(Object[] obj) {

		Map<String, Object> mapObj = (Map<String, Object>) obj[0];

		String pageID = ((String) mapObj.get("PageID")).toString();
		// All shape data is cleared even though a page id is read.
		Img_WhiteBoard.clearAllShapeData();
		if (isWBFullScreen()) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "ClearShapesBC");
			this.sendBroadcast(intent);
		}

	}
	
	public void EvvarelNotifyGetShapesRS(final Object[] obj) {
		// Answers the shape request sent from handler case 0; the shapes for that page are added.
		final String pageId = obj[0].toString();

		Img_WhiteBoard.addCurPageShape(pageId);

		// 白板状态更新
		if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "addCurPageShape");
			intent.putExtra("pageId", pageId);
			this.sendBroadcast(intent);
		}
	}
	// 更新摄像头状态
	public void EvvarelNotifyVideoStatus(Object[] obj) {
		// The fields are uid, name, stream index, mic, camera and user type. Only the teacher
		// (type 1) matters.
		String uid = String.valueOf(obj[0]);
		String name = String.valueOf(obj[1]);
		String index = String.valueOf(obj[2]);
		int micStatus = ToolsUtils.str2Int(String.valueOf(obj[3]));
		int cameraStatus = ToolsUtils.str2Int(String.valueOf((obj[4])));
		int userType = ToolsUtils.str2Int(String.valueOf(obj[5]));	
		ToolsUtils.str2Int(String.valueOf(obj[6]));
		ToolsUtils.str2Int(String.valueOf(obj[7]));
		// 更新老师数据
		if (userType == 1) {
			// 摄像头开启时播放视频
			if (cameraStatus == 1) {
				UpdateClassState(ClassState.AVIDEO);
				playMedia(obj);
			} else {
				// 隐藏顶部工具条
				videoTopTool_layout.setVisibility(View.INVISIBLE);
				UpdateClassState(ClassState.NOTEACHER);
				if (micStatus == 0 && cameraStatus == 0) {
					SDLAdapterJni.StopVodMedia("");
				}
			}
		}
	}

	// 更新麦克风状态
	public void EvvarelNotifyAudiotatus(Object[] obj) {
		String uid = String.valueOf(obj[0]);
		String name = String.valueOf(obj[1]);
		String index = String.valueOf(obj[2]);
		int micStatus = ToolsUtils.str2Int(String.valueOf(obj[3]));
		int cameraStatus = ToolsUtils.str2Int(String.valueOf((obj[4])));
		int userType = ToolsUtils.str2Int(String.valueOf(obj[5]));
		ToolsUtils.str2Int(String.valueOf(obj[6]));
		ToolsUtils.str2Int(String.valueOf(obj[7]));
		
		// Student (0) or admin (2) mics that turn on only raise a toast saying they are not heard
		// here.
		if (userType != 1) {
				if (userType == 0 && micStatus == 1) {
					UIUtils.showToastMessage(KooMainActivity.this,
				       getStringById(R.string.nolistenerStudentTip),1);
				}else if(userType == 2 && micStatus == 1)
				{
					UIUtils.showToastMessage(KooMainActivity.this,
					getStringById(R.string.nolistenerAdminTip),1);
				}
				return;
		}
		
		// 更新老师数据
		if (userType == 1) {
			// 麦克开启时播放，camera开启则显示视频，否则只做音频播放
			if (micStatus == 1) {
				// With the mic on, the camera decides between video and audio-only display before
				// playback starts.
				if (cameraStatus == 1) {
					// 显示视频
					UpdateClassState(ClassState.AVIDEO);
				} else {
					// 显示音频
					UpdateClassState(ClassState.AUDIO);
				}
				playMedia(obj);
			} else {
				UpdateClassState(ClassState.NOTEACHER);
				if (micStatus == 0 && cameraStatus == 0) {
					// 停止播放
					SDLAdapterJni.StopVodMedia("");
				}
			}
		}
	}
	
	/**
	 * 播放老师的音频或视频
	 */
	private void playMedia(Object[] obj){
		String uid = String.valueOf(obj[0]);
		String name = String.valueOf(obj[1]);
		String index = String.valueOf(obj[2]);
		int micStatus = ToolsUtils.str2Int(String.valueOf(obj[3]));
		int cameraStatus = ToolsUtils.str2Int(String.valueOf((obj[4])));
		int userType = ToolsUtils.str2Int(String.valueOf(obj[5]));
		ToolsUtils.str2Int(String.valueOf(obj[6]));
		ToolsUtils.str2Int(String.valueOf(obj[7]));

		// The loading overlay shows now. The worker thread adds and starts the live player, posts
		// the video size as message 1118210 so the handler resizes on the UI thread, and then
		// triggers an SDL resize.
		SDLAdapterJni.isPlaying = true;
		ToolsUtils.log("playMedia " + index);
		
		new Thread() {
			@Override
			public void run() {
				ToolsUtils.log("statuc:playMedia " + index);
				SDLAdapterJni.AddLiveMediaPlayer(uid, name, userType,
						micStatus, cameraStatus, index, videoTeacher,
						"liveV" + uid, true, BaseClassParams.DeskShareStatus_NO,0,handler);
				SDLAdapterJni.StartPlayMedia(uid);
				//设置渲染窗口大小
				Message msg = new Message();
				msg.what = 1118210;
				Bundle bundle = new Bundle();
				bundle.putInt("w",SDLAdapterJni.videoWidth);
				bundle.putInt("h",SDLAdapterJni.videoHeight);
				msg.setData(bundle);
				handler.sendMessage(msg);
				//触发sdl的resize
				SDLAdapterJni.onNativeResize((int)SDLSurface.mWidth, (int)SDLSurface.mHeight, 0x15151002);
				SDLAdapterJni.onNativeSurfaceChanged();			
			};
		}.start();

		setLoadingVisable(true);
	}

	/**
	 * 打开桌面分享
	 * 
	 * @param obj
	 */
	public void EvvarelNotifyOpenDesktopShareBC(Object[] obj) {
		// 是否是桌面直播课权限
		if (BaseClassParams.classType != 3) {
			return;
		}

		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) obj[0];
		BaseClassParams.DeskVideoName = (String) map.get("streamname");
		CUser user = CUserList.getInstance().getTeacher();
		if (user != null) {
			// 在线程中启动播放
			videoTeacher.setVisibility(View.VISIBLE);
			VideoFullImg.setVisibility(videoTeacher.getVisibility());
			sdlVideoPlayerId.setVisibility(videoTeacher.getVisibility());
			BaseClassParams.play_sharedesk_status = 1;
			new Thread() {
				@Override
				public void run() {
					SDLAdapterJni.AddLiveMediaPlayer(user.getUserId(),
							user.getUserName(), user.getUserType(), 0, 0, "",
							videoTeacher, BaseClassParams.DeskVideoName, true,
							BaseClassParams.DeskShareStatus_OK,0,handler);
					// Playback starts on a worker thread with DeskShareStatus_OK; sempPlayVod is
					// released after the start.
					SDLAdapterJni.StartPlayMedia(user.getUserId());
					SDLAdapterJni.sempPlayVod.release();
					//设置渲染窗口大小
					Message msg = new Message();
					msg.what = 1118210;
					Bundle bundle = new Bundle();
					bundle.putInt("w",SDLAdapterJni.videoWidth);
					bundle.putInt("h",SDLAdapterJni.videoHeight);
					msg.setData(bundle);
					handler.sendMessage(msg);	
					//触发sdl的resize
					SDLAdapterJni.onNativeResize((int)SDLSurface.mWidth, (int)SDLSurface.mHeight, 0x15151002);
					SDLAdapterJni.onNativeSurfaceChanged();						
				}
			}.start();
			
			setLoadingVisable(true);
		}
	}

	public void EvvarelNotifyCloseDesktopShareBC(Object[] obj) {
		// Clears the share flag and, with a teacher present, hides and cleans the video, hides
		// loading and closes video full screen.
		BaseClassParams.play_sharedesk_status = 0;

		CUser user = CUserList.getInstance().getTeacher();
		if (user != null) {
		
			videoTopTool_layout.setVisibility(View.INVISIBLE);
			videoTeacher.setVisibility(View.INVISIBLE);
			VideoFullImg.setVisibility(videoTeacher.getVisibility());
			sdlVideoPlayerId.setVisibility(videoTeacher.getVisibility());
			videoTeacher.cleanSutface();
			

			setLoadingVisable(false);
			// 如果全屏状态，通知全屏界面退出
			if (isVideoFullScreen()) {
				Intent intent = new Intent("action.videofullscreen");
				intent.putExtra("sType", "exit");
				this.sendBroadcast(intent);
			}
		}
	}

	public void EvvarelNotifyUserIn(Object[] obj) {
		int userType = ToolsUtils.str2Int(String.valueOf(obj[5]));
		// A teacher joining restores the name from room info on both labels.
		if (userType == 1) {
		
			 tfuserName_teacher.setText(getStringById(R.string.mainteacher)
				   + ":" + teacherName);
		    userNameTextView.setText(getStringById(R.string.mainteacher)
				       + ":" + teacherName);
		  
		}
	}

	public void EvvarelNotifyGetUserInfo(Object[] obj) {
		// obj[0] is the local user id, used to mark the user's own chat messages.
		localUserID = String.valueOf(obj[0]);
	}

	public void EvvarelNotifyUserOut(final Object[] paramObj) {
		String uid = String.valueOf(paramObj[0]);
		int type = Integer.parseInt(String.valueOf(paramObj[1]));
		// When the teacher leaves, the video area returns to the "class live" placeholder and the
		// labels show no teacher; media for the leaving uid is removed in every case.
		if (type == 1) {
			if (musicPlayer.isPlay()) {
				ImgVideo.setVisibility(View.INVISIBLE);
			} else {
				ImgVideo.setVisibility(View.VISIBLE);
			}
			videolayout.setBackgroundResource(R.xml.border);
			ImgVideo.setImageResource(R.drawable.classlive);
			videoTeacher.setVisibility(View.INVISIBLE);
			// 隐藏菜单条
			videoTopTool_layout.setVisibility(View.INVISIBLE);
			VideoFullImg.setVisibility(videoTeacher.getVisibility());
			sdlVideoPlayerId.setVisibility(videoTeacher.getVisibility());
					
			tfuserName_teacher.setText(getStringById(R.string.mainteacher)
					+ ":" + getStringById(R.string.noteacher));
			userNameTextView.setText(getStringById(R.string.mainteacher) + ":"
					+ getStringById(R.string.noteacher));
			setLoadingVisable(false);
		}

		app.getAvJni().removeAVMedia(uid);
	}
	
	public void EvvarelNotifySendGiftResultFun(final Object[] paramObj) {
		UIUtils.showToastMessage(KooMainActivity.this,
				String.valueOf(paramObj[0]),1);
	}

	public void EvvarelNotifySendGiftRs(final Object[] paramObj) {
		@SuppressWarnings("unchecked")
		Map<String, String> giftObj = (Map<String, String>) paramObj[0];
		// 如果为空，则直接返回
		if (giftObj == null) {
			return;
		}
		// Only result "0" shows the server's desc text.
		String result = giftObj.get("result");
		if ("0".equals(result)) {
			UIUtils.showToastMessage(KooMainActivity.this,
					giftObj.get("desc"),1);
		}
	}
	
	public void EvvarelNotifyAddFileAttach(final Object[] paramObj) {

	}

	public void EvvarelNotifydelFileAttach(final Object[] paramObj) {

	}

	/**
	 * 广播举手处理方法
	 * 
	 * @param paramsObj
	 */
	public void EvvarelNotifyHandUpBC(final Object[] paramsObj) {
		String status = String.valueOf(paramsObj[0]);
		String userId = String.valueOf(paramsObj[1]);
		if (status.equals("1")) {
			return;
		}

	}

	/***
	 * 处理开始结束投票处理
	 * 
	 * @param obj
	 */
	public void EvvarelNotifyStartVoting(Object[] obj) {
		Boolean bStart = (Boolean) obj[0];
		// Start sets isShareCourse so onStop keeps the class and opens the question screen with
		// obj[1] as type; stop is broadcast to that screen.
		if (bStart) {
			isShareCourse = true;
			// 开始抢答， 跳转抢答界面
			Intent intent = new Intent(this, KooQuestionSelectActivity.class);
			intent.putExtra("type", String.valueOf(obj[1]));
			startActivityForResult(intent, REQUEST_STARTVOTING);
		} else {
			// 结束抢答
			Intent intent = new Intent("action.answerQuestion");
			intent.putExtra("action", "stop");
			this.sendBroadcast(intent);
		}
	}

	/***
	 * 处理投票显示信息
	 * 
	 * @param obj
	 */
	public void EvvarelNotifyVoteDecide(Object[] obj) {
		String sType = String.valueOf(obj[0]);
		String sSelect = String.valueOf(obj[1]);
		String sUserName = String.valueOf(obj[2]);
		// Each vote is forwarded to the question screen.
		Intent intent = new Intent("action.answerQuestion");
		intent.putExtra("action", "vote");
		intent.putExtra("type", sType);
		intent.putExtra("select", sSelect);
		intent.putExtra("username", sUserName);
		this.sendBroadcast(intent);
	}
	
	/**
	 * 翻页控制广播
	 **/
	public void EvvarelNotifyEnableDocPagedBC(Object[] obj) {
		// The page-control flag is stored for the whiteboard and full screen is told.
		int flag = Integer.parseInt(String.valueOf(obj[0]));
		BaseClassParams.WBPageControl = flag;
		if (isWBFullScreen()) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "EnableDocPaged");
			this.sendBroadcast(intent);
		}
		disablePageImg.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 处理语音开启、关闭
	 * 
	 * @param obj
	 */
	public void EvvarelNotifyOSMPermitBC(final Object[] obj) {

		String txt = String.valueOf(obj[0]);
		String userID = String.valueOf(obj[1]);
		String deviceType = String.valueOf(obj[2]);
		String status = String.valueOf(obj[3]);

		// "1" accepts the mic with "1", lowers a raised hand and opens the local mic; "0" closes
		// it. Other values do nothing.
		if (status.equals("1")) {
			UIUtils.showToastMessage(KooMainActivity.this, getStringById(R.string.openmic), 1);
			app.getService().ClientInvokeStudentForOpenMediaPermitRs(
					deviceType, "1");
			// 如果当前处于举手状态，则取消举手
			if (BaseClassParams.handStatus == "1") {
				app.getService().ClientInvokeHandUpOrDownRequest("0");
				BaseClassParams.handStatus = "0";
				handUpTimer.cancel();
				updataHandStatus();
			}
			
			openLocalSpeak();
		} else if (status.equals("0")) {
			UIUtils.showToastMessage(KooMainActivity.this, getStringById(R.string.closemic), 1);
			
			closeLocalSpeak();

		}

	}

	public void EvvarelNotifyAddFileAttachList(Object[] obj) {
	}

	public void EvvarelNotifyClassQuite(Object[] obj) {
		// The server ending the class exits as a user exit.
		GotoLoginActivity(ClassStatus.UserExitClass);
	}

	public void EvvarelNotifyCleanData(Object[] obj) {
		// 清空用户、课件、页面数据
		DocsList.getInstance().RemoveAllDocs();
		DocsList.getInstance().RemoveAllshapes();
		// 清除用户信息
		CUserList.getInstance().removeAllUser();
		if (Img_WhiteBoard != null) {
			Img_WhiteBoard.clearAllShapeData();
		}
		if (chatAdapter != null) {
			chatAdapter.clearAllMessage();
		}
		
		if (BaseClassParams.handStatus == "1") {
			app.getService().ClientInvokeHandUpOrDownRequest("0");
			BaseClassParams.handStatus = "0";
			handUpTimer.cancel();
			updataHandStatus();
		}
		closeLocalSpeak();
	}

	@SuppressWarnings("unchecked")
	public void EvvarelNotifyBarrageControlBC(Object[] obj) {
		if (obj == null) {
			return;
		}
		Map<String, String> mapInfo = (Map<String, String>) obj[0];
		String isOpen = (String) mapInfo.get("isOpen");
		if (isOpen == null) {
			return;
		}
		// Only "0" closes the barrage; any other value opens it, and a missing key is ignored.
		boolean isopen = !isOpen.equals("0");
		switchDanmu(isopen);
	}

	public void EvvarelNotifyUIInfo(Object[] obj) {
		String ShowMsg = String.valueOf(obj[0]);
		UIUtils.showToastMessage(KooMainActivity.this, ShowMsg, 1);
	}

	/**
	 * 公告信息显示
	 */
	@SuppressWarnings("unchecked")
	public void EvvarelPublishNoticeBC(Object[] obj) {
		// Type 1 shows the notice and type 0 withdraws it. Other types change nothing.
		Map<String, Object> map = (Map<String, Object>) obj[0];
		String message = String.valueOf(map.get("message"));
		String username = String.valueOf(map.get("username"));

		String msgTxt = String.valueOf(map.get("txt"));
		String type = String.valueOf(map.get("type"));
		if ("1".equals(type)) {

			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int maxWidth = UIUtils.px2dip(this, width);
			int oneEnWidth = 9;// 一个数字的宽度
			int oneChWidth = 16;// 一个中文的宽度
			int oneHeight = 20;// 一行数字的高度

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topMsgTV
					.getLayoutParams();

			// The height comes from the screen width in dp and fixed glyph sizes. Above 120 dp the
			// notice scrolls inside 105 dp. Example: a result of 160 becomes 105 with scrolling
			// on.
			int resultHeight = ToolsUtils.getHeightFromText(msgTxt, maxWidth,
					oneEnWidth, oneChWidth, oneHeight);
			topMsgTV.isScroll = false;
			if (resultHeight > 120) {
				topMsgTV.isScroll = true;
				resultHeight = 105;
			}
			linearParams.height = UIUtils.dip2px(this, resultHeight);
			topMsgTV.setLayoutParams(linearParams);
			
			topMsgTV.setVisibility(View.VISIBLE);
			String html = UIUtils
					.formatMsgToHtml2(username, message);
			topMsgTV.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			Html.fromHtml(UIUtils.formatMsgToHtml2(username, message));
			listview_dividerbkId.setVisibility(View.GONE);
		} else if ("0".equals(type)) {
			// Blanks the notice and brings the divider back.
			topMsgTV.loadData("", "text/html", "UTF-8");
			topMsgTV.setVisibility(View.GONE);
			listview_dividerbkId.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closing empties textViewQueue and the layer, so pending 8000 ms removals find nothing to
	 * remove.
	 */
	private void switchDanmu(boolean isopen) {
		if (!isopen) {
			BaseClassParams.isDanMu = false;
			textViewQueue.clear();
			top_danmu.setBackgroundResource(R.drawable.closedanmu);
			if (barrage_layout != null) {
				barrage_layout.removeAllViews();
			}
		} else {
			BaseClassParams.isDanMu = true;
			top_danmu.setBackgroundResource(R.drawable.opendanmu);
		}
		BaseClassParams.isDanMu = isopen;
	}

	private void GotoLoginActivity(ClassStatus status) {
		// Stops everything in order: login animation, playback flag, music, hand, native media and
		// logout. It then resets app and params, clears chat, gifts, barrage, documents and
		// whiteboard, and restores the hand button.
		UIUtils.stopLoginAnimation();
		
		System.out.println("testBug GotoLoginActivity...");
		ModulePermisionData.exparam = null;
		SDLAdapterJni.isPlaying = false;
		
		musicPlayer.stop();
		// 取消举手
		if (BaseClassParams.handStatus == "1") {
			giveUpHandUp();
		}
		// 停止所有播放
		if (app.getAvJni() != null) {
			app.getAvJni().ReleaseJni();
		}
		if (app.getService() != null) {
			app.getService().ClientInvokeLogOut();
		}
		app.resetData();
		if (chatAdapter != null) {
			chatAdapter.clearAllMessage();
		}
		if (giftAnimQueue != null) {
			giftAnimQueue.clear();
		}
		if (barrage_layout != null) {
			barrage_layout.removeAllViews();
		}
		if (textViewQueue != null) {
			textViewQueue.clear();
		}
		BaseClassParams.setParamDefaultVal();

		DocsList.getInstance().RemoveAllDocs();
		DocsList.getInstance().RemoveAllshapes();
		if (Img_WhiteBoard != null) {
			Img_WhiteBoard.clearAllShapeData();
			Img_WhiteBoard.setImageResource(R.drawable.whiteboard);
		}
		txtOpenMicinfo.setText(R.string.openMicInfo);
		btnHandup.setBackgroundResource(R.xml.bluebutton2);
		btnHandup.setEnabled(true);
		Intent intentReturn = new Intent();
		// The result code is the ClassStatus ordinal, so the caller can tell user exit, kick and
		// login failure apart.
		setResult(status.ordinal(), intentReturn);

		//释放所有的资源
		SDLAdapterJni.destoryLiveSDLMain();
		// 全屏状态下通知全屏界面退出
		if (fullType == FullType.videofull) {
			Intent intent = new Intent("action.videofullscreen");
			intent.putExtra("sType", "exit");
			this.sendBroadcast(intent);
		} else if (fullType == FullType.whitefull) {
			Intent intent = new Intent("action.wbfull.pageturn");
			intent.putExtra("sType", "exit");
			this.sendBroadcast(intent);
		}else {
			finish();
			System.out.println("testBug GotoLoginActivity... -> finish");
		}
		
	}

	/**
	 * 判断当前的老师是否视频直播
	 * 
	 * @return
	 */
	private boolean isTeacherPublicVideo() {
		// The teacher's camera or mic counts as live only when the teacher is in CUserList and the
		// flag is 1.
		CUser user = CUserList.getInstance().getTeacher();
		return user != null && user.getCamerStatus() == 1;
	}

	/**
	 * 判断当前的老师是否语音直播
	 * 
	 * @return
	 */
	private boolean isTeacherPublicAudio() {
		CUser user = CUserList.getInstance().getTeacher();
		return user != null && user.getMicStatus() == 1;
	}

	/**
	 * 广播接收类，按方法名反射调用回调方法
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra "method" names a handler and "param" is its argument. getMethod finds only
			// public methods, so each handler must be public and take Object[]. Since params is
			// typed Object, invoke passes it as the one argument. Any failure, including an
			// unknown name, is only logged with the method name.
			Bundle bundle = intent.getExtras();
			String methodName = bundle.getString("method");
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = new Class[1];
			paramTypes[0] = Object[].class;
			try {
				@SuppressWarnings("unchecked")
				Method method = KooMainActivity.this.getClass().getMethod(
						methodName, paramTypes);
				Object params = bundle.get("param");
				method.invoke(KooMainActivity.this, params);
			} catch (Exception ex) {
				LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag,"MyReceiver[onReceive] : " + methodName + " : " + ex.getMessage());
			}
		}
	}

	/**
	 * 获取String字符串
	 * 
	 * @param resId
	 * @return
	 */
	private String getStringById(int resId) {
		// Reads strings through KooData rather than the activity's resources.
		return KooData.getString(this, resId);
	}

	/**
	 * 获取区别用户的名字
	 * 
	 * @return
	 */
	private String getLocalName() {
		String userName;
		// Returns the same field used as the third login argument: p field 3 for "p" login, exStr
		// field 2 otherwise.
		if (BaseClassParams.verifyType == "VERIFYTYPE_P") {
			userName = ToolsUtils.getExStrParames(roomParams.p, 3);
		} else {
			userName = ToolsUtils.getExStrParames(roomParams.exStr, 2);
		}
		return userName;
	}

}
