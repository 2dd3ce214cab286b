/*
 * Playback version of the bound service. When bound, it fills the BasePlayBlackClassParams
 * message-to-method table. login creates a PlayBackRtmptclient on a background thread, with the
 * same loginSeq check that stops a thread started for an older login. Seek, pause and resume calls
 * go straight to that client. Results are broadcast on a separate "_vod" action.
 */
package com.renlania.rtmptclient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.renlania.BaseClass.CUser;
import com.utils.LogUtils;

import java.util.HashMap;

/**
 * Playback counterpart of AppEvvarelServer. It has its own method map and broadcasts on a separate
 * "_vod" action, so live and playback receivers do not receive each other's callbacks.
 */
public class PlayBackEvvarelServer extends Service {
	private final IBinder binder = new LocalBinder();
	private String classid = "1000";
	private String dbid = "1234565";
	private String name = "android";
	private String type = "0";
	private String classKey;
	private String userInfoStr;
	private Context context;
	/**
	 * Current playback client, or null when none; it is assigned under the service lock in
	 * MyThread and ClientInvokeLogOut.
	 */
	PlayBackRtmptclient client = null;
	/**
	 * Incremented on each logout; a MyThread whose captured value no longer matches exits without
	 * creating a client.
	 */
	private int loginSeq = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, "初始化系统参数");
		// Rebuilt on every bind in a static table separate from the live one, so the two maps do
		// not overwrite each other.
		BasePlayBlackClassParams.evvarelMethohMap = new HashMap<String, String>();
		BasePlayBlackClassParams.evvarelMethohMap.put("initRecord",
				"ServerInvokeInitRecord");
		BasePlayBlackClassParams.evvarelMethohMap.put("sendRoomInfo",
				"ServerInvokeSendRoomInfo");
		BasePlayBlackClassParams.evvarelMethohMap.put("docsAll",
				"ServerInvokeDocsAll");
		BasePlayBlackClassParams.evvarelMethohMap.put("shapesAll",
				"ServerInvokeShapesAll");
		BasePlayBlackClassParams.evvarelMethohMap.put("addFileAttachList",
				"ServerInvokeAddFileAttachList");
		BasePlayBlackClassParams.evvarelMethohMap.put("playBackData",
				"ServerInvokePlayBackData");

		BasePlayBlackClassParams.evvarelMethohMap.put("playError",
				"ServerInvokePlayError");

		BasePlayBlackClassParams.evvarelMethohMap.put("shapeIndex",
				"ServerInvokeShapeIndex");
		BasePlayBlackClassParams.evvarelMethohMap.put("shapesRs",
				"ServerInvokeShapesRs");

		BasePlayBlackClassParams.evvarelMethohMap.put("kickoutNotify",
				"ServerInvokeKickoutNotify");
		BasePlayBlackClassParams.evvarelMethohMap.put("playBackInfo",
				"ServerInvokePlayBackInfo");
		BasePlayBlackClassParams.evvarelMethohMap.put("playbackCutData",
				"ServerInvokePlaybackCutData");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		ClientInvokeLogOut();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		intent.putExtra("i", 100);
		intent.setAction("android.intent.action.test");
		sendBroadcast(intent);
	}

	private void sendMsgtoActivty(String msg) {
		// The package-scoped broadcast uses the playback action, so receivers for the live action
		// do not get it.
		Intent intent = new Intent("com.koo.appservercallback_vod");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public void receiverMsgtoActivity(String msg) {
		sendMsgtoActivty("\n" + " receiverMsgtoActivity:" + msg);
	}

	public void sendMsgtoServer(String msg) {
		receiverMsgtoActivity(msg);
	}

	public void login(String classid, String dbid, String name, String type,
			String classKey, String userInfoStr, Context context) {
		this.classid = classid;
		this.dbid = dbid;
		this.name = name;
		this.type = type;
		this.context = context;
		this.classKey = classKey;
		this.userInfoStr = userInfoStr;
		// Must run before the thread is constructed so the thread captures the incremented
		// loginSeq.
		ClientInvokeLogOut();
		new MyThread().start();
	}

	public class MyThread extends Thread {
		private final int seq = loginSeq;

		@Override
		public void run() {
			Looper.prepare();
			PlayBackRtmptclient c;
			// Same locked check as the live service: an outdated thread returns here, before the
			// client is created.
			synchronized (PlayBackEvvarelServer.this) {
				if (seq != loginSeq) {
					return;
				}
				c = client = new PlayBackRtmptclient();
			}
			c.initDate(classid, dbid, name, type, classKey, userInfoStr,
					PlayBackEvvarelServer.this, context);
			LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, "开始登陆...");
			c.Login();
		}
	}

	public class LocalBinder extends Binder {
		public PlayBackEvvarelServer getService() {
			return PlayBackEvvarelServer.this;
		}
	}

	public void NotifyActivity(Object[] obj, String methodName) {
		Intent intent = new Intent("com.koo.appservercallback_vod");
		intent.setPackage(getPackageName());
		intent.putExtra("method", methodName);
		intent.putExtra("param", obj);
		sendBroadcast(intent);
	}

	/**
	 * These playback controls call client without a null check, so they need a client that login's
	 * thread has created and that no logout has cleared.
	 */
	public void stopSeekTime() {
		client.stopSeekTime();
	}

	public void SeekPlay(int time) {
		// Passes the seek to the client's PreSeekPlay.
		client.PreSeekPlay(time);
	}

	public void goOnBackPlay(int time) {
		client.goOnBackPlay(time);
	}

	public void beginBackPlayWB() {
		client.beginBackPlayWB();
	}

	public void pauseBackPlay() {
		client.pauseBackPlay();
	}

	public void ClientInvokeLogOut() {
		PlayBackRtmptclient old;
		// Clears the field under the lock and releases the old client after the lock is released.
		synchronized (this) {
			loginSeq++;
			old = client;
			client = null;
		}
		if (null != old) {
			old.ReleaseAllSource();
		}
	}

	public CUser GetLocalUser() {
		return client.GetLocalUser();
	}

	/**
	 * Unlike the playback controls above, this request is skipped when no client exists.
	 */
	public void ClientInvokeGetShapesRQFun(String SpageID) {
		if (null != client) {
			client.ClientInvokeGetShapesRQFun(SpageID);
		}
	}
}
