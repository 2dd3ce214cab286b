/*
 * Writes a message to logcat by level and, for every level except debug and verbose, queues an
 * upload to the log server when a local user exists.
 */
package com.utils;

import android.util.Log;

import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.CUserList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtils {

	public enum LogType {verbose, debug, info, notice, warn, error, FATAL,print};

	private static ExecutorService threadServer = Executors.newSingleThreadExecutor();

	public static String EvvarelTag = "EvvarelTag",AVTag = "AVTag",MainTag = "MainTag";
	public static void Log(LogType logType, String tag, String msg) {
		switch(logType){
		case print:
		case debug:
		case info:
		case verbose:{
			Log.d(tag,msg);
			break;
		}
		case warn:{
			Log.w(tag,msg);
			break;
		}
		case error:{
			Log.e(tag,msg);
			break;
		}
		// notice and FATAL land here, so nothing goes to logcat, though both are still uploaded.
		default:
			break;
			
		}
		// 非调试级别的日志上报到服务器
		if(logType != LogType.debug && logType != LogType.verbose){
			CUser user = CUserList.getInstance().getLocalUser();
			if(user != null){
				// Format: level ordinal|user name|user id|0|message[tag]; error is ordinal 5, so
				// reordering the enum changes the reported levels. The single-thread executor
				// sends uploads one at a time in call order.
				final String info = logType.ordinal()+"|"+user.getUserName()+"|"+user.getUserId()+"|0|"+msg+"["+tag+"]";
				threadServer.execute(new Runnable(){
		    	   public void run() {
		    		   HttpUtils_2.saveLogToServer(info);
		           }
		    	});	
			}	
		}
	}


}
