package com.renlania.BaseClass;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class BasePlayBlackClassParams {
	public static final String BEGIN_TIME = "2015-08-25 00:00:00" ;
	/**
	 * Mutable fields holding the same values 0, 1 and 2 as the evvarelConnectStatus_* constants in
	 * BaseClassParams.
	 */
	public static int   evvarelConnectStatus_Connected = 0;
	public static int   evvarelConnectStatus_Connecting = 1;
	public static int   evvarelConnectStatus_disConnect = 2;
	
	public static int checkseek_inStream_notCurStream = 1 ; // 在当前进度内 不在当前流中
	public static int checkseek_inStream_isCurStream = 0 ; // 在当前播放的流中
	public static int checkseek_outStream = 2 ; // 不在当前进度内
	public static int checkseek_hasStream = 3 ; // 检测到存在流可以播放
	public static int checkseek_hasNoStream = 4 ; // 检测到不存在播放的流
	public static int checkseek_NoStatus = 5 ; // 没有状态
	
	/**
	 * One permit makes this a mutex for seeking. Every acquire needs a matching release, or later
	 * seeks block forever.
	 */
	public final static Semaphore sempSeekBar = new Semaphore(1);
	public static long delaySDLtime = 500 ; // 当视频不存在的时候，隐藏sfview 延时500毫秒
	public final static int RANGETIME = 10;
	public final static boolean isSaveProgress = true ; // 是否保存进度
	public final static boolean isSaveProgressToFile = true ; // 播放进度是否保存到文件
	public final static String savePlayBackFileName = "gk_playback.xml" ; // 播放进度保存到文件的文件名称（应用自己的存储目录下）
	public static Map<String,String> evvarelMethohMap;//rtmp连接回调函数
	public static boolean isToLogin = true;
	public static boolean isSigin = false;              // 判断是否已经登录成功（如果登录成功才可以计算 课堂花名册
	public static int seekIndex = 0;
	//视频
	public static boolean vodHasMedia = true;
	
}
