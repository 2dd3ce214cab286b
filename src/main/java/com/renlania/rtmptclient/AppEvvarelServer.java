/*
 * Bound Android service that runs one EvvarelClient per login and forwards caller requests to it.
 * When bound, it fills the shared BaseClassParams table that maps incoming message names to method
 * names. login stores the session parameters and tears down any current client through
 * ClientInvokeLogOut. It then starts MyThread, which creates the new client and logs it in off the
 * caller's thread. A loginSeq counter, bumped under the service lock on each logout, lets a thread
 * started for an older login quit before it creates a client. Results reach UI code as broadcasts
 * limited to this app's package.
 */
package com.renlania.rtmptclient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.CUser;
import com.utils.LogUtils;

import java.util.HashMap;

/**
 * Bound service for a live class. Callers obtain it through LocalBinder, call login, then forward
 * requests to the EvvarelClient that login creates.
 */
public class AppEvvarelServer extends Service {
	/**
	 * One binder for every onBind call; LocalBinder returns this same service instance, so bound
	 * callers invoke its public methods directly.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Defaults that hold only until login overwrites all session fields.
	 */
	private String classid = "1000";
	private String dbid = "1234565";
	private String name = "android";
	private String type = "0";
	private String classKey;
	private String userInfoStr;
	private Context context;
	/**
	 * Current session client, or null when none exists; it is assigned under the service lock in
	 * MyThread and ClientInvokeLogOut, while the forwarding methods read it without the lock.
	 */
	EvvarelClient client = null;
	/**
	 * Generation number: each logout increments it, and each MyThread captures its value when
	 * constructed. Example: login logs out (0 to 1) and starts a thread with seq 1; if another
	 * login raises it to 2 before that thread checks, the first thread returns without creating a
	 * client.
	 */
	private int loginSeq = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, "初始化系统参数");
		// A fresh map replaces the shared static one on every bind, so the table is rebuilt each
		// time a caller binds; keys are incoming message names and values are method names.
		BaseClassParams.evvarelMethohMap = new HashMap<String, String>();
		BaseClassParams.evvarelMethohMap.put("GetFlexVerRs",
				"ServerInvokeGetFlexVersion");
		BaseClassParams.evvarelMethohMap.put("UserNum", "ServerInvokeUserNum");
		BaseClassParams.evvarelMethohMap.put("UserRs", "ServerInvokeGetUserRs");
		BaseClassParams.evvarelMethohMap.put("EnableEnter",
				"ServerInvokeGetClassStatus");
		BaseClassParams.evvarelMethohMap.put("UserInNotify",
				"ServerInvokeUserIn");
		BaseClassParams.evvarelMethohMap.put("EnableChat",
				"ServerInvokeEnableChat");
		BaseClassParams.evvarelMethohMap.put("DocsAllRs", "ServerInvokeGetDocs");
		BaseClassParams.evvarelMethohMap.put("ShowPageBC",
				"ServerInvokeShowPage");
		BaseClassParams.evvarelMethohMap.put("ChatMsgBC",
				"ServerInvokeGetChatMsg");
		BaseClassParams.evvarelMethohMap.put("ChatBC", "ServerInvokeGetChat");
		BaseClassParams.evvarelMethohMap.put("ShapesAllRs",
				"ServerInvokeGetAllShapes");
		BaseClassParams.evvarelMethohMap.put("KickUserRs",
				"ServerInvokeKickUserRs");
		BaseClassParams.evvarelMethohMap.put("UserOutNotify",
				"ServerInvokeUserOut");
		BaseClassParams.evvarelMethohMap.put("LoginBlock",
				"ServerInvokeLoginblock");
		BaseClassParams.evvarelMethohMap.put("PraiseBC", "ServerInvokePraiseBc");
		BaseClassParams.evvarelMethohMap.put("GetChatMsgACK",
				"ServerInvokeGetHistoryChatMsgACK");
		BaseClassParams.evvarelMethohMap.put("PlayMusic",
				"ServerInvokePlayMusic");

		BaseClassParams.evvarelMethohMap.put("ShapesChangeBC",
				"ServerInvokeShapesChange");
		BaseClassParams.evvarelMethohMap.put("NotifyOpenCameraRs",
				"ServerInvokeNotifyVideoStatus");
		BaseClassParams.evvarelMethohMap.put("NotifySpeakStatusRs",
				"ServerInvokeNotifySpeakStatus");
		BaseClassParams.evvarelMethohMap.put("SwitchMGBroadcast",
				"ServerInvokeSwitchMGBroadcast");
		BaseClassParams.evvarelMethohMap.put("UpdateDoc",
				"ServerInvokeUpdateDoc");
		BaseClassParams.evvarelMethohMap.put("LaserPenInfoBC",
				"ClientFunc_OnLaserPenInfo");
		BaseClassParams.evvarelMethohMap.put("SendGiftRs",
				"ServerInvokeSendGiftRs");
		BaseClassParams.evvarelMethohMap.put("ClearShapesBC",
				"ServerInvokeClearShapesBC");
		BaseClassParams.evvarelMethohMap.put("GetShapesRS",
				"ServerInvokeGetShapesRS");
		BaseClassParams.evvarelMethohMap.put("ShapesPageAll",
				"ServerInvokeShapesPageAll");
		BaseClassParams.evvarelMethohMap.put("AddFileAttachList",
				"ServerInvokeAddFileAttachList");
		BaseClassParams.evvarelMethohMap.put("AddFileAttachRs",
				"ServerInvokeAddFileAttachRs");
		BaseClassParams.evvarelMethohMap.put("StartVoting",
				"ServerInvokeStartVoting");
		BaseClassParams.evvarelMethohMap.put("StopVoting",
				"ServerInvokeStopVoting");
		BaseClassParams.evvarelMethohMap.put("voteDecide",
				"ServerInvokeVoteDecide");
		BaseClassParams.evvarelMethohMap.put("delFileAttachRs",
				"ServerInvokedelFileAttachRs");
	BaseClassParams.evvarelMethohMap.put("DeleteTextBookBC",
				"ServerInvokeDeleteTextBookBC");
		BaseClassParams.evvarelMethohMap.put("HandUpBC",
				"ServerInvokeHandUpBC");
		BaseClassParams.evvarelMethohMap.put("ClassMediaTypeBC",
				"ServerInvokeClassMediaTypeBC");
		BaseClassParams.evvarelMethohMap.put("ClassPauseStatusBC",
				"ServerInvokeClassPauseStatusBC");
		BaseClassParams.evvarelMethohMap.put("StartClassBC",
		"ServerInvokeStartClassBC");
		BaseClassParams.evvarelMethohMap.put("EndClassBC",
		"ServerInvokeEndClassBC");
		BaseClassParams.evvarelMethohMap.put("EnableDocPagedBC",
				"ServerInvokeEnableDocPagedBC");
		BaseClassParams.evvarelMethohMap.put("OpenStudentMediaForPermitBC",
				"ServerInvokeOpenStudentMediaForPermitBC");
		BaseClassParams.evvarelMethohMap.put("OpenDesktopShareBC",
				"ServerInvokeOpenDesktopShareBC");
		BaseClassParams.evvarelMethohMap.put("CloseDesktopShareBC",
				"ServerInvokeCloseDesktopShareBC");
		BaseClassParams.evvarelMethohMap.put("GetRoomInfoRs","ServerInvokeGetRoomInfoRs");
		BaseClassParams.evvarelMethohMap.put("DisableSendMsgRS","ServerInvokeDisableSendMsgRS");
		BaseClassParams.evvarelMethohMap.put("AdminKickOut","ServerInvokeAdminKickOut");
		BaseClassParams.evvarelMethohMap.put("GetUserBaseInfoRs","ServerInvokeGetUserBaseInfoRs");
		BaseClassParams.evvarelMethohMap.put("GetUserConnectInfoRs","ServerInvokeGetUserConnectInfoRs");
		BaseClassParams.evvarelMethohMap.put("GetMGTestSpeedInfoRs","ServerInvokeGetMGTestSpeedInfoRs");
		BaseClassParams.evvarelMethohMap.put("BarrageControlBC","ServerInvokeBarrageControlBC");
		BaseClassParams.evvarelMethohMap.put("SetPraiseRs","ServerInvokeSetPraiseRs");
		BaseClassParams.evvarelMethohMap.put("OpenMediaDocBC","ServerInvokeOpenMediaDocBC");
		BaseClassParams.evvarelMethohMap.put("PublishNoticeBC","ServerInvokePublishNoticeBC");
		BaseClassParams.evvarelMethohMap.put("UserNumBC","ServerInvokeUserNumBC");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Releases any active client so its resources are freed together with the service.
		ClientInvokeLogOut();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Rebroadcasts the starting intent itself, after adding an extra and replacing its action.
		intent.putExtra("i", 100);
		intent.setAction("android.intent.action.test");
		sendBroadcast(intent);
	}

	private void sendMsgtoActivty(String msg) {
		// Setting the package keeps the broadcast inside this app; text messages carry a "msg"
		// extra, whereas NotifyActivity uses "method" and "param".
		Intent intent = new Intent("com.koo.appservercallback");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public void receiverMsgtoActivity(String msg) {
		sendMsgtoActivty("\n" + " receiverMsgtoActivity:" + msg);
	}

	public void sendMsgtoServer(String msg) {
		// Never reaches the server; the text only loops back to the activity as a broadcast.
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
		// Logout must come before the thread is created: it increments loginSeq, and the new
		// thread's field initializer, which runs here on the caller's thread, captures the
		// incremented value.
		ClientInvokeLogOut();
		new MyThread().start();
	}

	public class MyThread extends Thread {
		/**
		 * Initialized at construction on the thread that calls login, not when run starts.
		 */
		private final int seq = loginSeq;

		@Override
		public void run() {
			// Gives this worker thread a Looper so code running on it can create Handlers bound to
			// it.
			Looper.prepare();
			EvvarelClient c;
			// The check and the assignment share the lock with ClientInvokeLogOut, so a logout
			// cannot fall between them; a thread from an older login stops here.
			synchronized (AppEvvarelServer.this) {
				if (seq != loginSeq) {
					return;
				}
				c = client = new EvvarelClient();
			}
			// These calls use the local c outside the lock, so a concurrent logout that sets
			// client to null does not change which object they act on.
			c.initDate(classid, dbid, name, type, classKey, userInfoStr,
					AppEvvarelServer.this, context);
			LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, "开始登陆...");
			c.Login();
		}
	}

	public class LocalBinder extends Binder {
		public AppEvvarelServer getService() {
			return AppEvvarelServer.this;
		}
	}

	/**
	 * Delivers a server callback to the UI as a method name plus argument array, on the same
	 * action as the text messages.
	 */
	public void NotifyActivity(Object[] obj, String methodName) {
		Intent intent = new Intent("com.koo.appservercallback");
		intent.setPackage(getPackageName());
		intent.putExtra("method", methodName);
		intent.putExtra("param", obj);
		sendBroadcast(intent);
	}

	/**
	 * This and the other guarded forwarders do nothing when no client exists, that is, before the
	 * login thread creates it or after a logout.
	 */
	public void ClientInvokeSendMsg(String msg, int dstuid) {
		if (null != client) {
			client.ClientInvokeSendMsg(msg, dstuid);
		}
	}

	public void ClientInvokeSend(String buf, int flag) {
		if (null != client) {
			client.ClientInvokeSend(buf, flag);
		}
	}

	public void ClientInvokeLogOut() {
		EvvarelClient old;
		// The swap happens under the lock, but ReleaseAllSource runs after the lock is released,
		// so the lock is not held during release.
		synchronized (this) {
			loginSeq++;
			old = client;
			// Cleared before release, so a second logout and any later forwarded calls do nothing.
			client = null;
		}
		if (null != old) {
			old.ReleaseAllSource();
		}
	}

	public void ClientInvokeSendPraiseFun() {
		if (null != client) {
			client.ClientInvokeSendPraiseFun();
		}
	}

	public void ClientInvokeSendGiftFun(String giftType, String giftNum,
			String userIds) {
		if (null != client) {
			client.ClientInvokeSendGiftFun(giftType, giftNum, userIds);
		}
	}

	/**
	 * Returns null when no session client exists.
	 */
	public CUser GetLocalUser() {
		if (null != client) {
			return client.GetLocalUser();
		}
		return null;
	}

	public void ClientInvokeGetShapesRQFun(String SpageID) {
		if (null != client) {
			client.ClientInvokeGetShapesRQFun(SpageID);
		}
	}

	public void ClientInvokeHandUpOrDownRequest(String flag) {
		if (null != client) {
			client.ClientInvokeHandUpOrDownRequest(flag);
		}
	}

	public void ClientInvokeVoteDecide(String vote_id, String answer) {
		if (null != client) {
			client.ClientInvokeVoteDecide(vote_id, answer);
		}
	}

	public void ClientInvokeStudentForOpenMediaPermitRs(String type_id,String devType) {
		if (null != client) {
			client.ClientInvokeStudentForOpenMediaPermitRs( type_id,devType);
		}
			
	}

	public void ClientInvokeNotifySpeakStatusRq(String dstuid, int speakstatus) {
		if (null != client) {
			client.ClientInvokeNotifySpeakStatusRq( dstuid, speakstatus);
		}
	}
	public void ClientNotifyOpenMeida(Object[] arg2) {
		if (null != client) {
			client.ClientNotifyOpenMeida( arg2);
		}
	}

	public void ClientInvokeClassQuite() {
		if (null != client) {
			client.ClientInvokeClassQuite( );
		}
	}
	 

	/**
	 * A non-empty uid takes priority and webId is used only when uid is empty; for example, uid ""
	 * and webId "42" calls GetUserByWebId("42"). Both empty, or no client, returns null.
	 */
	public CUser GetUserByUid(String uid, String webId) {
		if (null != client) {
			if (!uid.isEmpty()) {
				return client.GetUserByUid(uid);
			} else if (!webId.isEmpty()) {
				return client.GetUserByWebId(webId);
			}
		}
		return null;
	}
	
	//直播切线
	public void switchLine(){
		client.switchLine();
	}
}
