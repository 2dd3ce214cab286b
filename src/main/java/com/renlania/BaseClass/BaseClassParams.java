/*
 * Holds the constant codes and the mutable static session state shared by the live-class and
 * playback code, read and written directly as fields with no locking. Constants form code sets
 * (chat, device, user role, class type, play status, gestures, VIP levels, action names), while
 * the non-final fields carry the current session. setParamDefaultVal puts a subset of the mutable
 * fields back to their declared starting values and leaves others, such as the server addresses,
 * verifyType, play_status and playMedia_Type, as they are.
 */
package com.renlania.BaseClass;

import java.util.Map;

public class BaseClassParams {
	// 聊天信息类型
	public final static int chatType_Normal = 1;
	public final static int chatType_Question = 2;

	// 聊天模式
	public final static int chatMode_No = 0;//不可以聊天
	public final static int chatMode_Ok = 1; // 可以聊天

	// 设备状态．
	public final static int deviceStatus_NoExit = 0;
	public final static int deviceStatus_Exit = 1;

	// 上课角色。
	public final static int userType_Student = 0;
	public final static int userType_Teacher = 1;
	public final static int userType_Assistant = 2;
	// 上课类型
	public final static int classLiveType_unkown = 0; // 无类型停止
	public final static int classLiveType_Audio = 1; // 音频上课。
	public final static int classLiveType_video = 2; // 视屏上课。
	public final static int classLiveType_ShareDesk = 3; // 共享桌面课。
	public final static int classLiveType_BigVideo = 4; // 大视频上课。
	// 程序国际化配置
	public final static String CUSTOMER_KOO = "koo";
	public final static String CUSTOMER_XDF = "xdf";
	/**
	 * Mutable and set to CUSTOMER_KOO at load; setParamDefaultVal does not touch it, so a change
	 * survives a session reset.
	 */
	public static String CUSTOMER = CUSTOMER_KOO;
	
	public final static boolean isSuportCut = true;//截屏水印
	public final static int DISABLE_SEND_MSG_TYPE_ENABLE = 0;//禁言或解禁: 可以发言
	public final static int DISABLE_SEND_MSG_TYPE_DISABLE = 1;//禁言或解禁: 禁言(不可以发言)
	public final static String DL_ID = "downloadId";
	public final static String KOOPICTAG = "KOOPICTAG";
	// 文件类型
	public final static String VODName = "vod";//录播
	public final static String VideoName = "liveV";//直播视频
	/**
	 * Null until assigned; setParamDefaultVal sets it back to null.
	 */
	public static String DeskVideoName = null;//共享桌面视频
	public final static String WrapTAG ="#￥%@";//换行标记

	public final static int ENABLECHAT_DISABLE = 0; // 禁言操作
	public final static int ENABLECHAT_ENABLE = 1; // 解除禁言操作
	// 是否启用isp代码
	public final static String ISP = "isp";
	public final static int ISPVALUE = 4;
	//及时测速下载缓冲池大小
	public final static int TestSpeedResult = 5;
	
	// 登录
	public static final String VERIFYTYPE_EXTR = "VERIFYTYPE_EXTR"; // 外网
	public static final String VERIFYTYPE_P = "VERIFYTYPE_P"; // 内网
	/**
	 * Starts as VERIFYTYPE_EXTR and, unlike most session fields, is not restored by
	 * setParamDefaultVal.
	 */
	public static String verifyType = VERIFYTYPE_EXTR;//默认为外网登录
	// 版本号
	public final static String version = "20160616";
	// 播放状态
	public static int play_sharedesk_status = 0;

	/**
	 * Holds one of the PLAY_STATUS_* codes below; the starting value 4 is PLAY_STATUS_CLOSE.
	 */
	public static int play_status = 4;

	public final static int PLAYMEDIA_TYPE_NORMAL = 0;
	public final static int PLAYMEDIA_TYPE_SWITCH = 1;
	/**
	 * Takes PLAYMEDIA_TYPE_NORMAL or PLAYMEDIA_TYPE_SWITCH and is not reset by setParamDefaultVal.
	 */
	public static int playMedia_Type = PLAYMEDIA_TYPE_NORMAL;
	public static boolean isInvokeFullEvent = false;// 正在执行全屏事件
	public static int delayInvoke = 3000;// 延时多少执行隐藏视频操作
	/**
	 * Uses the WHITESIZE_TYPE_* codes below; the start and reset value 0 is WHITESIZE_TYPE_PPT.
	 */
	public static int whiteSize_type = 0 ; // 标识文件当前是否处于全屏状态 0 ppt 1 doc
	public final static int WHITESIZE_TYPE_PPT = 0 ; 
	public final static int WHITESIZE_TYPE_DOC = 1 ; 
	public static String proxyIp = null;
	/**
	 * proxyPort and PROXYMAXCONNECTNUM are mutable despite the upper-case name of the latter, and
	 * neither is reset by setParamDefaultVal.
	 */
	public static int proxyPort = 10010;
	// 代理连接时候服务器支持的最大连接数量，默认是20
	public static int PROXYMAXCONNECTNUM = 20;
	// 服务器连接状态
	public final static int evvarelConnectStatus_Connected = 0;
	public final static int evvarelConnectStatus_Connecting = 1;
	public final static int evvarelConnectStatus_disConnect = 2;
	/**
	 * Stays null until some caller assigns a map; nothing here creates one, so readers must check
	 * for null.
	 */
	public static Map<String,String> evvarelMethohMap;//rtmp连接回调函数

	public static String mediaIp = "10.155.20.44";
	public static int    mediaPort = 10010;
	public static String mediaIndex = "000";
	// 应用名称
	public static String proxyAppName = "roomproxy";
	public static String mgAppName = "mediaserver";
	public static String vodAppName = "vod";
	// 系统配置文件名称
	public static String sysConfigUrl = "config.xml";
	public static String sysConfigUrl_local = "config_lan.xml";	
	public final static int classMode_GoOn = 0; // 直播进行中
	public final static int classMode_GoPause = 1;
	/**
	 * classMode_GoPause and classMode_Live both equal 1, so a check of classMode against either
	 * one also matches the other.
	 */
	public final static int classMode_Live = 1; // 获取流地址，准备直播
	public final static int classMode_Over = 2; // 直播结束
	public final static int classMode_Pause = 3;
	// 找回密码链接
	public static String findPwdUrl = "<a href='http://www.edu-portal.example/head/getBackPwd'>找回密码</a>";

	//视频上下行连接次数
	public static int mediaconnect_count = 0;
	public final static int MEDIACONNECT_MAX_COUNT = 20;
	//=================================================
	// ===以下控制消息及回调函数，用来控制媒体流的连接====
	//=================================================	
	public final static String ACTION_SERVERNAME = "com.koo.appservercallback";
	public final static String ACTION_SERVERNAME_VOD = "com.koo.appservercallback_vod";
	public final static String ACTION_LOGINSTATES = "action.login.states";
	//视频全屏消息
	public final static String ACTION_VIDEOFULL = "action.videofullscreen";

	public final static String ACTION_VIDEOFULLEXIT = "action.videofullscreenexit";

	//白板全屏翻页消息
	public final static String ACTION_WBFULLPAGETURN = "action.wbfull.pageturn";


	//=======================================直播状态控制
	public static final int mediaType_Live = 0;
	public static final int mediaType_vod = 1;
		
	/**
	 * Shares the value 0 with classMode_GoOn, so a freshly reset classMode compares equal to both.
	 */
	public static final int classMode_OnStart = 0;//
	//上课方式
	public static int classMode = classMode_OnStart;
	//00 空值
	//01  音频上课
	//02 视频上课
	//03共享桌面
	//04  大视频上课
	public static int classType = classLiveType_video;
	//聊天模式
	public static int chatMode = chatMode_No;

	/**
	 * Reset to 0 by setParamDefaultVal along with classId, which goes back to the text "0" rather
	 * than null.
	 */
	public static long classstamp = 0;

	public static String classId = "0";
	//在线人数
	public static int online_num = 0;
	//点赞数
	public static int zan_num = 0;
	
	//是否触摸移动
	public static boolean isTouchMove = false;
	
	//SDK
	public static boolean LiveMediaIsPlay = false;
	public static boolean vodIsPlay = true;
	
	/**
	 * Compared as a string: HANGDOWN ("0") or HANDUP ("1"), not as an int.
	 */
	public static String handStatus = "0" ;//   0 放下 ，1 举手
	public static final String HANGDOWN = "0" ;
	public static final String HANDUP = "1" ;
	
	public final static String TOPMSG_ADD = "1";
	public final static String TOPMSG_DELETE = "0";	
	
	//是否开启弹幕
	public final static String barrage_close = "0";
	public final static String barrage_open = "1";
	/**
	 * isDanMu starts false and isGiftAnim true; setParamDefaultVal restores both.
	 */
	public static boolean isDanMu = false;
	//是否启用礼物动画
	public static boolean isGiftAnim = true;	
	
	//手势触摸
	public final static int touchClick = 0x00 ; // 手势点击
	public final static int touchRight = 0x01 ; // 手势上一页滑动操作
	public final static int touchLeft = 0x02 ; // 手势下一页滑动操作
	
	public final static int flipTurnPage = 2; // 资料库 和 图片 PPT 文档翻页
	
	/**
	 * Starts at WBPageControl_NO and is reset to 0, the same code, by setParamDefaultVal.
	 */
	public static int WBPageControl = 0 ;
	public final static int WBPageControl_NO = 0 ;
	public final static int WBPageControl_OK = 1 ;
	// 举手控等待计数器
	public static int curHandUpWaitCount = 0;
	
	public final static int handUpWaitTick = 3;//举手间隔计数.
	
	public final static int maxHandUpWaitCount = 45;//最大举手等待.
	
	public final static int handUpCountInterval = 1;//mill second
	
	//摄像头状态
	public final static int cameraStatus_NotOpen = 0;
	public final static int cameraStatus_Open = 1;
	
	//麦克风状态
	public final static int micStatus_NotOpen = 0;
	public final static int micStatus_Open = 1;
	
	//试听
	public final static int MinVideTime = 5; //最小试听时间单位为秒
	
	//文件下载未创建文件错误
	public static long FileDown_CreateFileError = 100000;
	
	// 是否支持播放音乐
	public static boolean isPlayMusic = false;
	// 白板是否在触控状态
	public static boolean IsWhiteBoardOnTouch = false;
	// 桌面共享状态
	public static int DeskShareStatus_OK = 1;
	/**
	 * Although named like constants, both DeskShareStatus fields are mutable; setParamDefaultVal
	 * writes them back to 1 and 0.
	 */
	public static int DeskShareStatus_NO = 0;
	
	public final static int notifyTip= 0x07 ;
	public final static int switchlineerror= 0x08 ;
	//禁言
	public static int disableSendMsg = DISABLE_SEND_MSG_TYPE_ENABLE ;
	
	//课堂是否被禁聊
	public static int enableChat = ENABLECHAT_ENABLE;
	
	//是否是VIP用户
	public final static int USER_VIP_TYPE_NO_VIP = 0 ; //非vip
	public final static int USER_VIP_TYPE_VIP = 1 ; 	//vip
	public final static int USER_VIP_TYPE_SVIP = 2 ;   //svip
	public final static int USER_VIP_TYPE_VIPANDSVIP = 3 ; //成为vip和svip
	
	public final static int PLAY_STATUS_LOADING  = 1;
	public final static int PLAY_STATUS_OPEN  = 2;
	public final static int PLAY_STATUS_FAIL  = 3;
	public final static int PLAY_STATUS_CLOSE  = 4;
	public final static int PLAY_STATUS_PAUSE  = 5 ;  // 程序进入后台被调用  视频直到程序恢复默认不被关闭
	//开箱体验课类型
	public static String webUserType = "0" ;
	// 向网页 播放堂哥列表消息发送的通道名称
	public final static String ACTION_ANSWERQUESTION = "action.answerQuestion"; 
	
	//在线人数默认连接线路
	public static final int DEFALUT_LINE = 0;
	/**
	 * Both sign-in flags go back to false in setParamDefaultVal.
	 */
	public static boolean isSigin = false ; // 是否已经登录 屏蔽第一此切换线路的提示信息
	public static boolean isVodSigin = false ; // 录播是否已经登录 屏蔽第一此切换线路的提示信息 
	// 手势滑动距离
	public final static int FLING_MIN_DISTANCE = 120; 
	public final static int FLING_MIN_VELOCITY = 200;
	public static boolean isPlayShuiyin = false ; // 是否已经 播放 水印
	public final static int PLAY_SHAREDESK_STATUS_CLOSE = 0 ;
	public final static int PLAY_SHAREDESK_STATUS_OPEN = 1 ;
	
	public final static int maxNameLen = 30;
	public final static int sendMaxLen = 200;
	public final static int penAnimTimes = 500;
	
	/**
	 * Raw style markup held as text; setParamDefaultVal does not reset it.
	 */
	public static String topmsgStyle = "<style>span{body{bgcolor:#faffbd}color:black;}#name{color:#008aff}#title{color:red;}.urlmsg{color:blue}</style>";
	
	/**
	 * serverUrl, isDebug and isLocal start as null, false and false and are returned to those
	 * values by setParamDefaultVal.
	 */
	public static String serverUrl = null;

	public static boolean isDebug = false;

	public static boolean isLocal = false;

	/**
	 * 初始化参数值
	 */
	public static void setParamDefaultVal(){
		// Writes back the declared starting value of each session field listed here; constants and
		// the connection settings above are left alone, so calling it between classes clears
		// per-class state without changing the chosen servers.
		classMode = classMode_OnStart;
		DeskVideoName= null;
		classType = classLiveType_video; 
		chatMode = chatMode_No;
		classstamp = 0;
		classId = "0";
		//在线人数
		online_num = 0;
		//点赞数
		zan_num = 0;
		isTouchMove = false;
		LiveMediaIsPlay = false;
		vodIsPlay = true;
		handStatus = "0";
		isDanMu = false;
		isGiftAnim = true;
		WBPageControl = 0;
		curHandUpWaitCount = 0;
		FileDown_CreateFileError =100000;
		isPlayMusic = false;
		IsWhiteBoardOnTouch = false;
		DeskShareStatus_OK = 1;
		DeskShareStatus_NO = 0;
		// The literal 0 here is DISABLE_SEND_MSG_TYPE_ENABLE, so a reset lets the local user send
		// messages again.
		disableSendMsg = 0;
		enableChat = ENABLECHAT_ENABLE;
		webUserType = "0";
		isSigin = false;
		vodIsPlay = true;
		isVodSigin = false;
		isInvokeFullEvent = false;
		whiteSize_type = 0;
		mediaconnect_count = 0;
		serverUrl = null;
		isDebug = false;
		isLocal = false;
	}
}
