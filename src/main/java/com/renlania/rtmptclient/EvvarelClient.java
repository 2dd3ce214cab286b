/*
 * Runs one client session for a live class over RTMP, from login to teardown. initDate must run
 * first: it fills loginInfo, the local user, the context and the service that sendClientMsg
 * delivers to. Login fetches config and server lists and starts a proxy speed test; its callback
 * through execute connects to a proxy and starts the media test. resultReceived marks the link up
 * on "connect" and sends the opening requests. It hands every other server call named in
 * BaseClassParams.evvarelMethohMap, by reflection, to a public one-argument Object[] handler. The
 * handlers update shared singletons and BaseClassParams statics and pass events to the activity,
 * while outgoing calls go through sendEvvarelMsg only while evvarelConnectStatus is 0.
 */
package com.renlania.rtmptclient;

import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.lanmelia.switchline.LineEntity;
import com.lanmelia.switchline.LineManagerUitls;
import com.renlania.BaseClass.AttachmentList;
import com.renlania.BaseClass.AttachmentVo;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.CUserList;
import com.renlania.BaseClass.ModulePermisionData;
import com.renlania.BaseClass.ServerListManage;
import com.renlania.BaseClass.SystemConfig;
import com.renlania.BaseClass.UserLocalInfo;
import com.renlania.netspeed.CallBack;
import com.renlania.netspeed.MgSpeedTest;
import com.renlania.netspeed.ProxySpeedTest;
import com.renlania.whiteboard.DocsList;
import com.renlania.whiteboard.PageShape;
import com.utils.LogUtils;
import com.utils.ToolsUtils;
import com.widget.KooData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.red5.server.net.rtmp.RTMPClient;
import org.red5.server.service.IPendingServiceCall;
import org.red5.server.service.IPendingServiceCallback;

/**
 * Acts as the RTMP callback for connect and server results, and as the speed-test CallBack. The
 * reflection dispatch in resultReceived needs every server handler here to stay public with a
 * single Object[] parameter.
 */
public class EvvarelClient implements IPendingServiceCallback, CallBack {
	/** EVVAREL 客户端 */
	private RTMPClient rtmpClient = null;
	
	/** 创建网络连接的map*/
	private Map<String, Object> defParams = null;
	
	/**
	 * EVVAREL 连接状态
	 * 0 正常连接
	 * 1 正在连接
	 * 2 未连接
	 */
	private int evvarelConnectStatus = 2;
	
	/** 心跳时间定时器 */
	private Timer heartTimer = null;
	
	/** 登录时定时器 */
	private Timer LoginTimer = null;
	
	/** Proxy 当前连接尝试次数*/
	private int curProxyConnectNum = 0;
	
	/**用来与Activity交互的Service */
	public AppEvvarelServer appEvvarelServer=null;
	
	/**
	 * Created by initDate. ServerInvokeGetUserRs later adds "userId" and "userIp", and
	 * ReleaseAllSource clears it. startConnectProxy will not connect unless "ClassID" is present,
	 * so after a release initDate must run again.
	 */
	public Map<String, String> loginInfo;
	
	/** 用户信息对象 */
	private CUserList userList = CUserList.getInstance();
	
	/** 本机用户信息 */
	public CUser localUser = new CUser();
	
	/** 文件列表对象 */
	public DocsList docslist = DocsList.getInstance();
	
	/**
	 * Sent as the k query value of the key-check URL built in Login.
	 */
	private String classKey;
	
	/**
	 * Used for resource strings, config loading, the network check and line selection, so it must
	 * be set by initDate before Login.
	 */
	private Context context;
	
	/**
	 * Created only when the proxy test reports "proxyTestOver". ReleaseAllSource releases its
	 * connections but keeps the reference.
	 */
	private MgSpeedTest mgSpeedTest;
	
	/**
	 * Created in Login. It reports back through execute, which is what moves the login on.
	 */
	private ProxySpeedTest proxySpeedTest;
	
	/** 延时通知的单线程执行器，按提交顺序执行 */
	private ScheduledExecutorService delayExecutor = null;
	
	/**
	 * 登录之前的初始数据
	 * 
	 * @param classId  房间号
	 * @param webId 用户内部ID
	 * @param userName 用户姓名
	 * @param userType 用户类型
	 */
	public void initDate(String classId,String webId,String userName,String userType,String classKey,String userInfoStr,Service service,Context context){
		// A new map on each call, so the "userId" and "userIp" of an earlier session do not carry
		// into the next login.
		loginInfo=new HashMap<String, String>();
		loginInfo.put("ClassID", classId);//设置课程id
		loginInfo.put("UserDBID",webId);//设置用户id号
		loginInfo.put("UserName",userName);//设置用户姓名
		loginInfo.put("UserType",userType);//设置用户真实身份 
		loginInfo.put("ClientType", "3");//设置接入端类型
		// UserInfoEx is sent only when an extended parameter has been set.
		if(ModulePermisionData.exparam!=null){
			loginInfo.put("UserInfoEx", ModulePermisionData.exparam);
		}
		if(BaseClassParams.verifyType=="VERIFYTYPE_P"){
			loginInfo.put("UserInfo",userInfoStr);
		}
		
		// The local user gets its DB id, type and name now; its server user id is set later in
		// ServerInvokeGetUserRs.
		localUser.setUserDBId(loginInfo.get("UserDBID").toString());
		localUser.setUserType(ToolsUtils.str2Int(loginInfo.get("UserType").toString()));
		localUser.setUserName(loginInfo.get("UserName").toString());
		// Registers the local user on the shared list before connecting, so code that reads
		// getLocalUser sees it during login.
		userList.setLocalUser(localUser);
		this.classKey=classKey;
		this.context=context;
		// The service must be an AppEvvarelServer, otherwise this cast throws ClassCastException;
		// every activity notice goes through it.
		appEvvarelServer=(AppEvvarelServer)service;
	}
	
	/**
	 * 获取配置文件
	 */
	public void Login() {
		//创建新的RTMP 客户端
		rtmpClient = new RTMPClient();
		// The local config address replaces the default one when isLocal is set.
		String configName=BaseClassParams.sysConfigUrl;
		if(BaseClassParams.isLocal){
			configName=BaseClassParams.sysConfigUrl_local;
		}
		//获取系统参数
		ToolsUtils.getSystemConfig(configName,context);
		//通知Activity获取到系统参数
		sendClientMsg("EvvarelNotifyRTMPGetSysConfig", null);
		//是否需要检查用户
		if(!"0".equals(SystemConfig.getInstance().getIsCheck()))
		{
			// The check runs for any isCheck value other than "0", including null. The timestamp
			// parameter makes each check URL different.
			boolean checkResult=ToolsUtils.checkUserInfo(SystemConfig.getInstance().getApiUrl()+"/entry/keyVerif?k="+classKey+"&random="+System.currentTimeMillis());
			//通知Activity用户是否可信
			if(!checkResult)
			{
				// Stops here after the notice; no connection has been tried, so there is nothing
				// to release.
				LoginError(KooData.getString(context, KooData.ResStrID.checkusererr));
				return;
			}
		}
		
		//获取代理服务器列表
		System.out.println("proxyUrl="+SystemConfig.getInstance().getProxyUrl()+"?roomid="+loginInfo.get("ClassID"));
		// Each fetch returns its body before the next step runs, so Login holds its calling thread
		// through the HTTP calls. A null body ends the login with an error.
		String proxy=ToolsUtils.executeHttpGet(SystemConfig.getInstance().getProxyUrl()+"?roomid="+loginInfo.get("ClassID"), SystemConfig.getInstance().getnKey());
		if(proxy==null)
		{
			LoginError(KooData.getString(context, KooData.ResStrID.proxymgnull));
			return;
		}
		//初始化代理服务器
		ServerListManage.proxyList=ToolsUtils.getProxyList(proxy,-1,100);
	
		//获取多媒体列表
		System.out.println("mgUrl="+SystemConfig.getInstance().getMgUrl()+"?isp="+4+"&roomid="+loginInfo.get("ClassID"));
		// The same room id is used for the media server list, and a null body again ends the
		// login.
		String meda=ToolsUtils.executeHttpGet(SystemConfig.getInstance().getMgUrl()+"?isp="+4+"&roomid="+loginInfo.get("ClassID"), SystemConfig.getInstance().getnKey());	
		if(meda==null)
		{
			LoginError(KooData.getString(context, KooData.ResStrID.mediamgnull));
			return ;
		}
		//初始化多媒体列表
		ServerListManage.medaList=ToolsUtils.getProxyList(meda,-1,4);
		//初始化下行列表
		LineManagerUitls.getInstance().setOutLineList(ToolsUtils.getProxyList(meda, 3, 100));
		//判断哪条最好
		LineManagerUitls.getInstance().initData(context);
		
		//开始测试
		proxySpeedTest=new ProxySpeedTest(this);
		// Test data must be initialised before the test begins. Login returns without connecting;
		// the connection starts when the test calls execute with "proxyTestOver".
		proxySpeedTest.initTestData();
		proxySpeedTest.beginTestSpeed(ServerListManage.proxyList);
		
	}
	
	/**
	 * 通知管理对象下一步操作
	 * 1,如果是测试多媒体，这判断是否需要重新测试
	 * 2,如果是测试代理，这开始连接代理
	 */
	@Override
	public void execute(Object[] obj) {
		// Only the first element is read. Values other than the two markers below are ignored.
		String result=String.valueOf(obj[0]);
		if(result.equals("proxyTestOver"))
		{
			System.out.println(" --------------- 开始链接主proxy");
			// The proxy connection starts before the media test. startConnectProxy therefore
			// records whatever media address BaseClassParams holds at that moment, and
			// "mediaTestOver" later overwrites it.
			startConnectProxy();
			mgSpeedTest=new MgSpeedTest(this);
			mgSpeedTest.initTestData();
			mgSpeedTest.beginTestSpeed(ServerListManage.medaList);
		}
		else if(result.equals("mediaTestOver"))
		{
			// Takes the next media entry. A missing or non-numeric port makes parseInt throw
			// NumberFormatException.
			Map<String, String> meidaObj =ServerListManage.getNextMedaList();
			BaseClassParams.mediaIp =String.valueOf(meidaObj.get("ip"));
			BaseClassParams.mediaPort =Integer.parseInt(String.valueOf(meidaObj.get("port")));
			//设置当前链接信息
			UserLocalInfo.getInstance().setCurConnectMedia(BaseClassParams.mediaIp+":"+BaseClassParams.mediaPort);
		}
	}
	
	/**
	 * 开始链接proxy
	 */
	private void startConnectProxy()
	{
		// Status 1 means an attempt is already in flight, so a second one is refused.
		if(evvarelConnectStatus == 1){
			return;
		}
		
		// With no proxy to try, login fails and the whole session is torn down.
		if(ServerListManage.proxyList==null||ServerListManage.proxyList.size()==0)
		{
			LoginError(KooData.getString(context, KooData.ResStrID.proxymgnull));
			ReleaseAllSource();
			return ;
		}
			
		//取第一个proxy ip地址
		if(BaseClassParams.serverUrl==null)
		{
			// Without a fixed serverUrl, each attempt takes the next list entry. With one set,
			// every attempt and reconnect goes to that same address.
			Map<String, String> proxyObj =ServerListManage.getNextProxyList();
			BaseClassParams.proxyIp =String.valueOf(proxyObj.get("ip"));
			BaseClassParams.proxyPort =Integer.parseInt(String.valueOf(proxyObj.get("port")));
		}
		else
		{
			BaseClassParams.proxyIp =String.valueOf(ToolsUtils.getIPByUrl(BaseClassParams.serverUrl));
			BaseClassParams.proxyPort =ToolsUtils.getPortByUrl(BaseClassParams.serverUrl);
		}
		
		UserLocalInfo.getInstance().setCurConnectProxy(BaseClassParams.proxyIp+":"+BaseClassParams.proxyPort);
		//设置当前多媒体链接信息
		UserLocalInfo.getInstance().setCurConnectMedia(BaseClassParams.mediaIp+":"+BaseClassParams.mediaPort);
		
		//创建rtmpt 客户端
		if(rtmpClient == null){
			rtmpClient = new RTMPClient();
		}
        // Connection parameters come from the chosen proxy address, the proxy app name and the
        // configured protocol type.
        defParams = rtmpClient.makeDefaultConnectionParams(BaseClassParams.proxyIp , BaseClassParams.proxyPort , BaseClassParams.proxyAppName, SystemConfig.getInstance().getProxyProtocolType());
        //判断房间号是否存在
		if(loginInfo!=null && loginInfo.containsKey("ClassID"))
		{
			// Counts attempts since the last version reply. resultReceived retries while the count
			// is at most PROXYMAXCONNECTNUM. With a limit of 2, attempts 1, 2 and 3 are made, and
			// the third failure gives up.
			curProxyConnectNum++;
			//初始化登录参数
			Object[] args={loginInfo};
			//修改 evvarelConnectStatus 状态为正在连接
			evvarelConnectStatus = 1;
			//销毁登录定时器
			ClearnTimerTask(LoginTimer);
			//链接
			rtmpClient.connect(BaseClassParams.proxyIp,BaseClassParams.proxyPort,defParams,this,args);
			ToolsUtils.log("ip:"+BaseClassParams.proxyIp+" port:"+BaseClassParams.proxyPort);
		}
		else{
			// Reached when loginInfo is missing or was cleared. The status is left as it was and
			// nothing is released.
			LoginError(KooData.getString(context, KooData.ResStrID.mainconnecterr));
			LogUtils.Log(LogUtils.LogType.notice,LogUtils.EvvarelTag, KooData.getString(context, KooData.ResStrID.mainconnecterr));
		}
	}
	
	/**
	 * 链接失败后调用的方法
	 * @param msg
	 */
	public void LoginError(String msg){
		// Only notifies the activity and changes no state. Callers that must stop the session call
		// ReleaseAllSource themselves.
		Object[] obj={msg};
		sendClientMsg("EvvarelNotifyRTMPConnError", obj);
	}
	
	
	/**
	 * 回调消息 Rxtp 处理
	 */
	@Override
	public void resultReceived(IPendingServiceCall call) {
		//如果未链接，直接返回
		if(evvarelConnectStatus == 2)
			return ;
		//获取方法名称
		String MethodName = call.getServiceMethodName();
		LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, "resultReceived  " +MethodName);
		//连接成功
		if("connect".equals(MethodName)) 
		{
			//标记链接状态为0
			evvarelConnectStatus = 0;
			System.out.println("GetFlexVerRq...");
			sendEvvarelMsg("GetFlexVerRq", null);
			LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, "invoke GetFlexVerRq");
			//销毁登录时定时器
			ClearnTimerTask(LoginTimer);
			//构建登录时定时器
			LoginTimer = new Timer();
			// First fires 20 s after connecting. ServerInvokeGetFlexVersion or
			// ServerInvokeLoginblock cancels it; if neither arrives in time, LoginTimerTask
			// reports that the class does not exist.
			LoginTimer.schedule(new LoginTimerTask(), 20000, 20000);
		}
		else if( BaseClassParams.evvarelMethohMap.containsKey(MethodName) )//判断是否还有其他命令需要处理。Service server 响应过来的信息同意交给这个Obj 处理。
		{
			try {
				System.out.println("MethodName "+MethodName);
				String invokeMethodName = BaseClassParams.evvarelMethohMap.get(MethodName);
				
				/*Method getMethod(String name,Class<?>... parameterTypes); 
				 * name：方法名；
				 * Class ...：形参的Class类型对象
				 * */
				Method method = this.getClass().getMethod(invokeMethodName,Object[].class);//返回特定方法名和参数列表的对象。

				// The call's argument array is passed on unchanged.
				Object[] params = call.getArguments();//* @return The message data , Object[] 
				
				//this 当前的class 
				method.invoke(this, new Object[] { params });// object 需要调用方法的对象，没有可为空  ,parma 参数
			} catch (Exception e) {
				call.getArguments();
				LogUtils.Log(LogUtils.LogType.error,LogUtils.EvvarelTag, "EvvarelClient[ resultReceived]"+MethodName+":"+e.getMessage());
			}
		}
		else {

			/**
			 *@MethodName : 当前获取的消息方法名称
			 */
			LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, MethodName+"【未处理】");
			// With no network, the session is ended at once rather than retried.
			if(!ToolsUtils.isNetworkAvailable(context))
			{
				LoginError(KooData.getString(context, KooData.ResStrID.networkerror));
				ReleaseAllSource();
			}
			else
			{
				//链接已断开
				if("Exception".equals(MethodName) && call.getArguments() == null && evvarelConnectStatus!= 2 && curProxyConnectNum<=BaseClassParams.PROXYMAXCONNECTNUM )
				{
					LogUtils.Log(LogUtils.LogType.error,LogUtils.EvvarelTag, "EvvarelClient[ resultReceived]"+MethodName+"【未处理】"+"链接断开， 开始重连");
					preProxyReconnect();
				}
				else if("Exception".equals(MethodName) && call.getArguments() == null && evvarelConnectStatus != 2 )
				{
					LogUtils.Log(LogUtils.LogType.error,LogUtils.EvvarelTag, "EvvarelClient[ resultReceived]"+MethodName+"【未处理】"+"链接断开");
					evvarelConnectStatus = 2;
					LoginError(KooData.getString(context, KooData.ResStrID.serverdisconnect));
					ReleaseAllSource();
				}
			}
		}
	}
	
	/**
	 * 重连方法
	 */
	private void preProxyReconnect() {
		// Stops heartbeats and the login timeout so that neither fires against the link being
		// replaced.
		ClearnTimerTask(LoginTimer);
		ClearnTimerTask(heartTimer);
		LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag, "proxy 开始重连");
		//断开重连
		rtmpClient.disconnect();
		//标识未连接
		evvarelConnectStatus = 2;
		Object[] paramObj={"Exception"};
		//给IService 发消息，清除数据缓存
		sendClientMsg("EvvarelNotifyCleanData", paramObj);
		//重连
		//获取代理服务器列表
		String proxy=ToolsUtils.executeHttpGet(SystemConfig.getInstance().getProxyUrl()+"?roomid="+loginInfo.get("ClassID"), SystemConfig.getInstance().getnKey());
		// On failure the status stays 2 and nothing is released, so later results are ignored
		// until a new login.
		if(proxy==null)
		{
			LoginError(KooData.getString(context, KooData.ResStrID.proxymgnull));
			return;
		}
		//更新代理服务器列表
		ServerListManage.proxyList=ToolsUtils.getProxyList(proxy);
		
		startConnectProxy();
	}
	
	/**
	 * 处理服务器返回的版本号指令
	 * @param paramObj
	 */
	public void ServerInvokeGetFlexVersion(Object[] paramObj) {
		// A version reply counts as a successful handshake, so the full retry budget is restored.
		curProxyConnectNum = 0;
		//销毁登录定时器
		ClearnTimerTask(LoginTimer);
		//发送登录指令
		sendEvvarelMsg("UserRq", null);
		// isSigin stays true until ReleaseAllSource clears it.
		BaseClassParams.isSigin = true;

	}

	/**
	 * 处理服务器返回的用户数指令
	 * @param paramObj
	 */
	public void ServerInvokeUserNum(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyReportUserNum", paramObj);
	}
	
	/**
	 * 处理服务器返回的获取房间信息指令
	 * @param paramObj
	 */
	public void ServerInvokeGetRoomInfoRs(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyGetRoomInfoRs", paramObj);
	}
	
	/**
	 * 处理服务器返回的获取用户信息指令
	 * @param paramObj
	 */
	public void ServerInvokeGetUserRs(Object[] paramObj) {
		// Slot 0 is the server-assigned user id and slot 1 the address the server sees, both taken
		// through toString.
		loginInfo.put("userId", paramObj[0].toString());//设置用户id
		loginInfo.put("userIp", paramObj[1].toString());//设置服务器返回的ip 地址
		localUser.setUserId(loginInfo.get("userId").toString());//为本地用户赋值
		userList.add(localUser);//添加本地用户到userList
		userList.setLocalUser(localUser);//为本地用户赋值
		UserLocalInfo.getInstance().setLocalIp(paramObj[1].toString());//本地ip 
		sendClientMsg("EvvarelNotifyGetUserInfo", paramObj);//发送用户信息指令
		Map<String,String> param=new HashMap<String, String>();
		
		// The enter request carries the media address as strings, so it holds whatever the media
		// test set, or the earlier value if that test has not finished.
		param.put("ip", BaseClassParams.mediaIp);
		param.put("port",BaseClassParams.mediaPort+"");
		Object[] obj={param};
		sendEvvarelMsg("UserEnterRq",obj);//发送用户进入房间的指令
	}
	
	/**
	 * 课程访问权限
	 * @param paramObj
	 */
	public void ServerInvokeGetClassStatus(Object[] paramObj) {
		Map map = (Map) paramObj[0];
		// The local user id must be numeric, because it is sent as a double; before
		// ServerInvokeGetUserRs has set it, parseDouble throws.
		Object[] paramenterObj={Double.parseDouble(localUser.getUserId())};
		sendEvvarelMsg("DocsAllRq", paramenterObj);//文档数据请求指令 
		sendEvvarelMsg("GetChatMsgRq", null);//数据聊天请求指令 
		sendEvvarelMsg("GetRoomInfoRq", null);//房间信息数据请求指令
		// Cancels any earlier heartbeat so only one timer runs. The first beat goes out after 1 s
		// and then one every 10 s.
		ClearnTimerTask(heartTimer);
		heartTimer = new Timer();
		heartTimer.schedule(new Task(), 1000 , 1000*10);
		sendClientMsg("EvvarelNotifyIsClassStatus", paramObj);
		LogUtils.Log(LogUtils.LogType.notice,LogUtils.EvvarelTag,"EvvarelClient[ServerInvokeGetClassStatus] enter in class "+loginInfo.get("ClassID"));
		
		// One line per media entry, such as "h:80  12\n " for ip h, port 80 and speed 12. The text
		// is kept for ServerInvokeGetMGTestSpeedInfoRs to return.
		String mediaTestInfo="";
		for (Map<String, String> map1 : ServerListManage.medaList) {
			String mapIp= map1.get("ip");
			String mapPort= map1.get("port");
			String averageSpeed= map1.get("averageSpeed");
			LogUtils.Log(LogUtils.LogType.notice,LogUtils.EvvarelTag,"mg speed "+mapIp+":"+mapPort+"  "+averageSpeed);
			mediaTestInfo+=mapIp+":"+mapPort+"  "+averageSpeed+"\n ";
		}
		UserLocalInfo.getInstance().setMediaTestInfo(mediaTestInfo);
		
		// Device info is sent only after entering the class, once the local address is known.
		SendDeviceInfo();
	}
	
	/**
	 * 当其他用户进入该房间时，服务器发送用户进入房间返回执行的“方法”
	 * @param paramObj
	 */
	public void ServerInvokeUserIn(Object[] paramObj) {
		// Slot 0 must be a map. Values go through String.valueOf, so a missing key becomes the
		// text "null" before parsing.
		Map<String,String> userinfo=(Map<String, String>) paramObj[0];
		LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, userinfo.get("UserName").toString()+" enter class ");
		
		CUser user=new CUser();
		user.setMediaIndex(String.valueOf(userinfo.get("mediaIndex")));
		user.setUserId(String.valueOf(userinfo.get("UserID")));
		user.setUserName(String.valueOf(userinfo.get("UserName")));
		user.setUserDBId(String.valueOf(userinfo.get("UserDBID")));
		user.setAudioDeviceStatus(ToolsUtils.str2Int(String.valueOf(userinfo.get("AudioDeviceStatus"))));
		user.setCamerStatus(ToolsUtils.str2Int(String.valueOf(userinfo.get("OpenCameraStatus"))));
		user.setVideoDeviceStatus(ToolsUtils.str2Int(String.valueOf(userinfo.get("VideoDeviceStatus"))));
		user.setUserType(ToolsUtils.str2Int(String.valueOf(userinfo.get("UserType"))));
		user.setMicStatus(ToolsUtils.str2Int(String.valueOf(userinfo.get("SpeakStatus"))));
		
		
		userList.add(user);
		
		
		// The eight slots are user id, name, media index, speak status, camera status, user type,
		// audio device and video device. NotifyVideoStatus and NotifySpeakStatus read the same
		// layout.
		Object[] obj={userinfo.get("UserID"),userinfo.get("UserName"),userinfo.get("mediaIndex"),userinfo.get("SpeakStatus"),userinfo.get("OpenCameraStatus"),userinfo.get("UserType"),userinfo.get("AudioDeviceStatus"),
				userinfo.get("VideoDeviceStatus")};
		sendClientMsg("EvvarelNotifyUserIn", obj);
		
		int tempAudio=user.getMicStatus();
		/***
		 * 发送视频数据
		 */
		Object[] obj1={userinfo.get("UserID"),userinfo.get("UserName"),userinfo.get("mediaIndex"),"0",userinfo.get("OpenCameraStatus"),userinfo.get("UserType"),userinfo.get("AudioDeviceStatus"),
				userinfo.get("VideoDeviceStatus")};
		sendClientMsg("EvvarelNotifyVideoStatus", obj1);
		
		/***
		 * 发送语音数据
		 */
		Object[] obj2={userinfo.get("UserID"),userinfo.get("UserName"),userinfo.get("mediaIndex"),tempAudio+"",userinfo.get("OpenCameraStatus"),userinfo.get("UserType"),userinfo.get("AudioDeviceStatus"),
				userinfo.get("VideoDeviceStatus")};
		sendClientMsg("EvvarelNotifyAudiotatus", obj2);
	}

	public void ServerInvokeEnableChat(Object[] paramObj) {
		// true maps chatMode to 1 and false to 0. The activity receives the number, not the flag.
		Boolean isEnableChat = (Boolean) paramObj[0];
		if(isEnableChat)
			BaseClassParams.chatMode = 1;
		else {
			BaseClassParams.chatMode = 0;
		}
		Object[] obj = new Object[]{BaseClassParams.chatMode };
		sendClientMsg("EvvarelNotifyIsEnableChat", obj);

	}
	
	/**
	 * 处理服务器返回的获取文档指令
	 * @param paramObj
	 */
	public void ServerInvokeGetDocs(Object[] paramObj) {
		docslist.Objs2Docs(paramObj);
	}

	/**
	 * 处理服务器返回的显示页指令
	 * @param paramObj
	 */
	public void ServerInvokeShowPage(Object[] paramObj) {
		String pageId = String.valueOf(paramObj[0]);
		// The page URL is looked up now, but the activity is told only after the shared delay.
		Object[] obj = new Object[] { docslist.GetUrlByPageId(pageId), pageId };
		delayInvoke("EvvarelNotifyShowPage", obj);

	}
	
	/**
	 * 处理服务器返回的添加文档页指令
	 * @param paramObj
	 */
	public void ServerInvokeAddPage(Object[] paramObj) {
		Object pageObj = paramObj[0];
		docslist.AddPage(pageObj);
	}
	
	/**
	 * 处理服务器返回的获取聊天消息指令
	 * @param paramObj
	 */
	public void ServerInvokeGetChatMsg(Object[] paramObj) {
		if (paramObj != null && paramObj.length < 5) {
			return;
		}
	}
	
	/**
	 * 处理服务器返回的获取聊天指令
	 * @param paramObj
	 */
	public void ServerInvokeGetChat(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyGetChat", paramObj);
	}
	
	/**
	 * 处理服务器返回的获取历史聊天信息指令
	 * @param paramObj
	 */
	public void ServerInvokeGetHistoryChatMsgACK(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyGetHistoryChatMsg", paramObj);
	}
	
	/***
	 * 踢人回馈
	 * @param paramObj
	 */
	public void ServerInvokeKickUserRs(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyKickUserRs", paramObj);
	}
	
	/**
	 * 处理服务器返回的用户退出指令
	 * @param paramObj
	 */
	public void ServerInvokeUserOut(Object[] paramObj) {
		// An unknown uid sends no notice. The notice goes out before the user is deleted, so it
		// can still carry the user type.
		String uid = String.valueOf(paramObj[0]);
		CUser user = GetUserByUid(uid);
		if (user != null) {
			Object[] params = new Object[] { uid, String.valueOf(user.getUserType()) };
			sendClientMsg("EvvarelNotifyUserOut", params);
			userList.deleteUser(uid);
		}
	}

	/**
	 * 处理服务器返回的现有的所有文档指令
	 * @param paramObj
	 */
	public void ServerInvokeGetAllShapes(Object[] paramObj) {
		// Slot 0 must be a list. Each entry is converted and stored, and no notice is sent.
		ArrayList<Object> array = (ArrayList<Object>) paramObj[0];
		for (Object obj : array) {
			PageShape pageShape = docslist.ConvertObjectToPageShape(obj);
			docslist.flushObjectToShapeList(pageShape);
		}
	}
	
	/**
	 * 处理服务器返回的基本指令
	 * @param paramObj
	 */
	public void ServerInvokeShapesChange(Object[] paramObj) {
		if (paramObj != null) {
			// Conversion and storing happen inside the delayed task on the executor thread, not on
			// this callback thread.
			delayInvokeShapeChange("EvvarelNotifyWBShapeUpdate", paramObj);
		}
	}
	
	/**
	 * 延时通知Activity
	 * @param command
	 * @param obj
	 */
	private void delayInvoke(final String command, final Object[] obj) {
			// Delayed notifications run in submission order on one shared thread after
			// BaseClassParams.delayInvoke milliseconds.
			TimerTask t = new TimerTask() {					
				@Override
				public void run() {
					sendClientMsg(command, obj);
				}
			};
			scheduleDelayed(t);//表示任务从距离现在某个时间出开始执行
	}
	/**
	 * 延时更新笔画并通知Activity
	 * @param command
	 * @param paramsObj
	 */
	private void delayInvokeShapeChange(final String command, final Object[] paramsObj) {
		// Converts the shape, stores it, then sends its shape id and event type, all after the
		// shared delay and in order with the other delayed notices.
		TimerTask t = new TimerTask() {					
			@Override
			public void run() {
				PageShape ps = docslist.ConvertObjectToPageShape(paramsObj[0]);
				docslist.flushObjectToShapeList(ps);
				Object[] obj = new Object[] { ps.getSharpID(), ps.getEventType() };
				sendClientMsg(command, obj);
			}
		};
		scheduleDelayed(t);
	}
	
	/**
	 * Created on first use. After ReleaseAllSource shuts it down and clears it, the next call
	 * builds a fresh one.
	 */
	private void scheduleDelayed(Runnable task) {
		if (delayExecutor == null)
			delayExecutor = Executors.newSingleThreadScheduledExecutor();
		delayExecutor.schedule(task, BaseClassParams.delayInvoke, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 取消定时器
	 * @param t
	 */
	public void ClearnTimerTask(Timer t) {
		// A cancelled java.util.Timer discards its pending tasks and cannot be scheduled again,
		// which is why callers create a new Timer each time.
		if (t != null)
			t.cancel();
	}
	/**
	 * 登录时间
	 * 登录程序时间
	 */
	public class LoginTimerTask extends TimerTask {
		@Override
		public void run() {
			LoginError(KooData.getString(context, KooData.ResStrID.classnoexits));
			ClearnTimerTask(LoginTimer);
		}
	}
	
	/**
	 * 心跳线程
	 */
	public class Task extends TimerTask {	
		@Override
		public void run() {
			// Sent only while the status is 0. Otherwise sendEvvarelMsg shows the disconnected
			// message instead.
			sendEvvarelMsg("HB", null);
		}
	}

	/**
	 * Cancelling first keeps the timeout error from following the block notice.
	 */
	public void ServerInvokeLoginblock(Object[] paramObj) {
		ClearnTimerTask(LoginTimer);
		
		sendClientMsg("EvvarelNotifyLoginBlock", paramObj);

	}
	
	/**
	 * 点赞
	 * @param paramObj
	 */
	public void ServerInvokePraiseBc(Object[] paramObj) {
		sendClientMsg("EvvarelNotifySendPraiseBc", paramObj);
	}
	
	/**
	 * 播放MP3文件
	 * @param paramObj
	 */
	public void ServerInvokePlayMusic(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyPlayMusic", paramObj);
	}
	
	public void ServerInvokeNotifyVideoStatus(Object[] paramObj) {
		// Slot 4 is the camera status; when it is 1, this user's media index becomes the global
		// one.
		String uid=String.valueOf(paramObj[0]);
		String name=String.valueOf(paramObj[1]);
		String index=String.valueOf(paramObj[2]);
		int status=ToolsUtils.str2Int(String.valueOf(paramObj[3]));
		int status1=ToolsUtils.str2Int(String.valueOf(paramObj[4]));
		int type=ToolsUtils.str2Int(String.valueOf(paramObj[5]));
		int audioDeviceState=ToolsUtils.str2Int(String.valueOf(paramObj[6]));
		int videoDeviceState=ToolsUtils.str2Int(String.valueOf(paramObj[7]));
		if(status1==1){
			BaseClassParams.mediaIndex=index;
		}
		ToolsUtils.log("statuc:ServerInvokeNotifyVideoStatus:"+status+" "+status1+" index:"+index);
		LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, "ServerInvokeNotifyVideoStatus:"+paramObj[4]);
		// The stored user is updated for every type; only types other than 0 and 2 reach the
		// activity.
		UpdateUserInfo(uid, name, index, status, status1, type, audioDeviceState, videoDeviceState);
		if( type != 0 && type != 2)
		{
			BaseClassParams.playMedia_Type = 0;
			sendClientMsg("EvvarelNotifyVideoStatus", paramObj);
		}
	}
	
	public void ServerInvokeNotifySpeakStatus(Object[] paramObj) {
		String uid=String.valueOf(paramObj[0]);
		String name=String.valueOf(paramObj[1]);
		String index=String.valueOf(paramObj[2]);
		int status=ToolsUtils.str2Int(String.valueOf(paramObj[3]));
		int status1=ToolsUtils.str2Int(String.valueOf(paramObj[4]));
		int type=ToolsUtils.str2Int(String.valueOf(paramObj[5]));
		int audioDeviceState=ToolsUtils.str2Int(String.valueOf(paramObj[6]));
		int videoDeviceState=ToolsUtils.str2Int(String.valueOf(paramObj[7]));
		// Here the speak slot, not the camera slot, decides the global media index. The notice is
		// always forwarded.
		if(status==1){
			BaseClassParams.mediaIndex=index;
		}
		ToolsUtils.log("statuc:ServerInvokeNotifySpeakStatus:"+status+" "+status1+" index:"+index);
		LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, "ServerInvokeNotifySpeakStatus:"+paramObj[3]);
		UpdateUserInfo(uid, name, index, status, status1, type, audioDeviceState, videoDeviceState);
		BaseClassParams.playMedia_Type = 0;
		sendClientMsg("EvvarelNotifyAudiotatus", paramObj);
	}
	/**多中心切换流
	 * @param paramObj
	 */
	public void ServerInvokeSwitchMGBroadcast(Object[] paramObj){
		// Only a type-1 user whose id matches is updated. The audio notice carries 0 in the camera
		// slot.
		Map<String, String> map=(Map<String, String>)paramObj[0];
		String uid=map.get("uid");
		String mediaIndex=map.get("mediaIndex");
		for(CUser user:userList){
			if(user!=null && user.getUserType()==1)
			{
				if(user.getUserId().equals(uid)){
					user.setMediaIndex(mediaIndex);
					Object[] params={user.getUserId(),user.getUserName(),user.getMediaIndex(),user.getMicStatus(),user.getCamerStatus(),user.getUserType(),user.getAudioDeviceStatus(),user.getVideoDeviceStatus()};
					Object[] params1={user.getUserId(),user.getUserName(),user.getMediaIndex(),user.getMicStatus(),0,user.getUserType(),user.getAudioDeviceStatus(),user.getVideoDeviceStatus()};
					sendClientMsg("EvvarelNotifyAudiotatus", params1);
				}
				
			}
		}
	}
	/***
	 * 激光笔
	 * @param paramObj
	 */
	public void ClientFunc_OnLaserPenInfo(Object[] paramObj){ 
		delayInvoke("EvvarelNotifyOnLaserPenInfo", paramObj);
	}
	
	/**
	 * 更新文档信息
	 * @param paramObj
	 */
	public void ServerInvokeUpdateDoc(Object[] paramObj) {
		docslist.UpdateDoc(paramObj);
	}
	
	/**
	 * 
	 * 发送礼物返回
	 * @param paramObj
	 */
	public void ServerInvokeSendGiftRs(Object[] paramObj) {
		sendClientMsg( "EvvarelNotifySendGiftRs", paramObj);
	}
	
	/**
	 * 清除页面所有笔画
	 * @param paramObj
	 */
	public void ServerInvokeClearShapesBC(Object[] paramObj) {
		// PageID must be a String, or the cast throws. The page's shapes are cleared at once,
		// while the activity hears of it after the delay.
		String pageID = ((String) ((Map) paramObj[0]).get("PageID")).toString(); //文档ID
		DocsList.getInstance().RemovePageAllShape(pageID);
		delayInvoke("EvvarelNotifyClearShapesBC", paramObj);
	}
	
	/**
	 * 处理服务器返回的获取所有笔画指令
	 * @param paramObj
	 */
	public void ServerInvokeGetShapesRS(Object[] paramObj) {
		// Every shape is stored before the single notice, so the activity can read the whole page
		// when told.
		Map<String, Object> data = (Map<String, Object>) paramObj[0];
		String pageID = data.get("PageID").toString();
		ArrayList<Object> array = (ArrayList<Object>) data.get("ShapeArray");
		for (Object obj : array) {
			PageShape pageShape = docslist.ConvertObjectToPageShape(obj);
			docslist.flushObjectToShapeList(pageShape);
		}
		Object[] objs = { pageID };
		sendClientMsg("EvvarelNotifyGetShapesRS", objs);
	}

	public void ServerInvokeShapesPageAll(Object[] paramObj) {
		if (paramObj != null) {
			Map<String, Object> data = (Map<String, Object>) paramObj[0];
			// The page dictionary is replaced as a whole from the list.
			ArrayList<Object> array = (ArrayList<Object>) data.get("shapesPageArray");
			DocsList.getInstance().setShapePageDict(ToolsUtils.Array2Map(array));
		}
		}
	
	/**
	 * 添加附件列表
	 * @param paramObj
	 */
	@SuppressWarnings("unchecked")
	public void ServerInvokeAddFileAttachList(Object[] paramObj) {
		if (paramObj != null) {
			ArrayList<Object> array = (ArrayList<Object>) paramObj[0];
			for (Object obj : array) {
				AttachmentVo atm = AttachmentList.Object2AttachmentVo(obj);
				AttachmentList.getInstance().addAttachment(atm);
			}
			// After an empty array with an empty list, no notice goes out.
			if (AttachmentList.getInstance().size() > 0)
				sendClientMsg("EvvarelNotifyAddFileAttachList", null);
		}
	}

	/**
	 * 添加附件
	 * @param paramObj
	 */
	public void ServerInvokeAddFileAttachRs(Object[] paramObj) {
		if (paramObj != null) {
			AttachmentVo atm = new AttachmentVo();
			atm.setFileId(String.valueOf(paramObj[0]));
			atm.setFileName(String.valueOf(paramObj[1]));
			atm.setFileType(String.valueOf(paramObj[2]));
			atm.setFileUrl(String.valueOf(paramObj[3]));
			AttachmentList.getInstance().addAttachment(atm);
			if (AttachmentList.getInstance().size() > 0)
				sendClientMsg("EvvarelNotifyAddFileAttach", paramObj);
		}
	}
	
	/**
	 * 开始投票
	 * @param paramObj
	 */
	public void ServerInvokeStartVoting(Object[] paramObj) {
		// Start and stop share one notice name; the leading true or false tells them apart.
		Object[] objs = { true, paramObj[0] };
		sendClientMsg("EvvarelNotifyStartVoting", objs);
	}

	/**
	 * 结束投票
	 * @param paramObj
	 */
	public void ServerInvokeStopVoting(Object[] paramObj) {
		Object[] objs = { false, paramObj[0] };
		sendClientMsg("EvvarelNotifyStartVoting", objs);
	}
	
	/**
	 * 投票决定
	 * @param paramObj
	 */
	public void ServerInvokeVoteDecide(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyVoteDecide", paramObj);
	}

	/**
	 * 删除附件
	 * @param paramObj
	 */
	public void ServerInvokedelFileAttachRs(Object[] paramObj) {
		if (paramObj != null) {
			String fileId = String.valueOf(paramObj[0]);
			AttachmentList.getInstance().deleteAttachment(fileId);
			sendClientMsg("EvvarelNotifydelFileAttach", paramObj);
		}
	}

	/**
	 * 删除文本
	 * @param paramObj
	 */
	public void ServerInvokeDeleteTextBookBC(Object[] paramObj) {
		if (paramObj != null) {
			ArrayList<Object> array = (ArrayList<Object>) paramObj[0];
			DocsList.getInstance().setShapePageDict(ToolsUtils.Array2Map(array));
		}
	}

	/**
	 * 举手广播
	 * @param paramObj
	 */
	public void ServerInvokeHandUpBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyHandUpBC", paramObj);
	}
	
	/**
	 * 
	 * 获取课堂的媒体类型的广播
	 * @param paramObj
	 */
	public void ServerInvokeClassMediaTypeBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyClassMediaTypeBC", paramObj);
	}

	public void ServerInvokeClassPauseStatusBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyClassStatusPauseBC", paramObj);
	}

	/**
	 * 开始上课的广播
	 * @param paramObj
	 */
	public void ServerInvokeStartClassBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyClassStatusBC", paramObj);
	}

	public void ServerInvokeEndClassBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyClassStatusBC", paramObj);
	}

	public void ServerInvokeEnableDocPagedBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyEnableDocPagedBC", paramObj);
	}
	
	/**教师端发送媒体播放许可，订制消息
	 * @param paramObj
	 */
	public void ServerInvokeOpenStudentMediaForPermitBC(Object[] paramObj){ 
		
		String permitType = String.valueOf(paramObj[0]);
		String userId     = String.valueOf(paramObj[1]);
		String webUserId  = String.valueOf(paramObj[2]);
		String userName   = String.valueOf(paramObj[3]);

		// Only the permit addressed to the local user, by id in slot 1, reaches the activity.
		if(userId.equals(localUser.getUserId()))
			sendClientMsg("EvvarelNotifyOSMPermitBC", paramObj);
	}
	/**
	 * 开始桌面共享
	 * @param paramObj
	 */
	public void ServerInvokeOpenDesktopShareBC(Object[] paramObj) {
		BaseClassParams.playMedia_Type = 0;
		sendClientMsg("EvvarelNotifyOpenDesktopShareBC", paramObj);
	}
	
	/***
	 * 结束桌面共享
	 * @param paramObj
	 */
	public void ServerInvokeCloseDesktopShareBC(Object[] paramObj) {
		BaseClassParams.playMedia_Type = 0;
		sendClientMsg("EvvarelNotifyCloseDesktopShareBC", paramObj);
	}

	public void ServerInvokeDisableSendMsgRS(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyDisableSendMsgRS", paramObj);
	}

	/**
	 * 处理服务器返回的强迫用户下线指令
	 * @param paramObj
	 */
	public void ServerInvokeAdminKickOut(Object[] paramObj) {
		String userId = String.valueOf(paramObj[0]);
		CUser user = CUserList.getInstance().getLocalUser();
		// Only a kick aimed at the local user is reported. Nothing is released here.
		if (user != null && user.getUserId().equals(userId)) {
			LoginError(KooData.getString(context, KooData.ResStrID.loginother));
		}
	}
	
	/**
	 * 用户信息获取指令
	 * @param paramObj
	 */
	public void ServerInvokeGetUserBaseInfoRs(Object[] paramObj) {
		// Builds a text report of the connection, the address and the device for the asking user.
		UserLocalInfo info = UserLocalInfo.getInstance();
		String msg = "";
		msg += "android v20160616\n";
		msg += "Proxy:" + info.getCurConnectProxy() + "\n";
		msg += "media:" + info.getCurConnectMedia() + "\n";
		msg += "localIp:" + info.getLocalIp() + "\n";
		msg += "phone type:" + Build.MODEL + "\n";
		msg += "system type:" + Build.VERSION.RELEASE + "\n";
		// Slot 1 is the requester id, sent back as a double so the TransMsg reply reaches that
		// user.
		double islTouid = Double.parseDouble(String.valueOf(paramObj[1]));
		Object[] object = { "GetUserBaseInfoRq", islTouid, msg };
		sendEvvarelMsg("TransMsg", object);
	}
	
	/***
	 * 用户连接路线信息获取指令
	 * 
	 * @param paramObj
	 */
	public void ServerInvokeGetUserConnectInfoRs(Object[] paramObj) {
		UserLocalInfo info = UserLocalInfo.getInstance();
		String msg = "";
		// With media h:80 and a current line h:81, the text is "上行:h:80\n下行h:81"; without a
		// current line it ends at "下行".
		msg += "上行:";
		msg += (BaseClassParams.mediaIp + ":" + BaseClassParams.mediaPort) + "\n";
		msg += "下行";
		LineEntity currentLine = LineManagerUitls.getInstance().getCurLine();
		if (currentLine != null) {
			msg += (currentLine.getIp() + ":" + currentLine.getIntPort());
		}
		double islTouid = Double.parseDouble(String.valueOf(paramObj[1]));
		Object[] object = { "GetUserConnectInfoRq", islTouid, msg };
		sendEvvarelMsg("TransMsg", object);
	}

	public void ServerInvokeGetMGTestSpeedInfoRs(Object[] paramObj) {
		UserLocalInfo info = UserLocalInfo.getInstance();
		// Returns the text that ServerInvokeGetClassStatus built from the media test results.
		double islTouid = Double.parseDouble(String.valueOf(paramObj[1]));
		Object[] object = { "GetMGTestSpeedInfoRq", islTouid,
				info.getMediaTestInfo()  };
		sendEvvarelMsg("TransMsg", object);
	}

	/**
	 * 控制发表评论的控制
	 * @param paramObj
	 */
	public void ServerInvokeBarrageControlBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyBarrageControlBC", paramObj);
	}

	/**
	 * 设置学生的积分指令
	 * @param paramObj
	 */
	public void ServerInvokeSetPraiseRs(Object[] paramObj) {
		sendClientMsg("EvvarelNotifySendPraiseRs", paramObj);
	}

	public void ServerInvokeOpenMediaDocBC(Object[] paramObj) {
		// The payload is ignored; the activity is shown a fixed tip.
		Object obj[] = new Object[] { 
			KooData.getString(context, KooData.ResStrID.openMediaDocTip)
		};
		sendClientMsg("EvvarelNotifyUIInfo", obj);
	}
	/**发布公告封装消息
	 * @param paramObj
	 */
	public void ServerInvokePublishNoticeBC(Object[] paramObj) {
		Map<String, String> map = (Map<String, String>) paramObj[0];
		sendClientMsg("EvvarelPublishNoticeBC", paramObj);
	}
	/**
	 * 用户数量指令
	 * @param paramObj
	 */
	public void ServerInvokeUserNumBC(Object[] paramObj) {
		sendClientMsg("EvvarelNotifyReportUserNumBC", paramObj);
	}

	/***************** ClientInvokeSendMsg *****************/

	/**
	 * 发送信息 此方法只用于发送个人组件的信息
	 * 如果 chatType 为1, 为文本聊天
	 * 如果 chatType 为2, 为图片切换功能
	 * @param content String 发送的数据
	 * @param chatType int 发送消息的类型
	 */
	public void ClientInvokeSendMsg(String content, int chatType) {
		if (chatType == 1) {
			// The fourth slot is always 0. The fifth is the user type for text, but "3" for the
			// picture switch; any other chatType sends nothing.
			Object[] params = { content, Double.parseDouble(localUser.getUserId()), localUser.getUserName(), (int) 0, "" + localUser.getUserType() };
			sendEvvarelMsg("SendChatMsg", params);
		} else if (chatType == 2) {
			/**
			 * 切换图片
			 */
			Object[] params = { content, Double.parseDouble(localUser.getUserId()), localUser.getUserName(), (int) 0, "" + 3 };
			sendEvvarelMsg("SendChatMsg", params);

		}
	}
	
	/**
	 * 公共对话信息发送
	 * @param msg
	 * @param chatType
	 */
	public void ClientInvokeSend(String msg, int chatType) {
		// Only chatType 1 sends. dstUserId "0" addresses the public chat.
		if (chatType == 1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dstUserId", "0");
			map.put("chatMsg", msg);
			Object[] o = { map };
			sendEvvarelMsg("SendChat", o);
		}
	}

	/**
	 * 如果直播的是老师，监控则赞，否则提示
	 */
	public void ClientInvokeSendPraiseFun() {
		// Praise goes to the first type-1 user by DB id. If there is none, the activity gets the
		// no-teacher tip instead.
		for (CUser user : userList) {
			if (user != null && user.getUserType() == 1) {
				Object[] o = { user.getUserDBId() };
				sendEvvarelMsg("SetPraise", o);
				return;
			}
		}
		Object[] paramObj={KooData.getString(context, KooData.ResStrID.noTeacherNoPraise)};
		sendClientMsg( "EvvarelNotifySendGiftResultFun", paramObj);
	}

	/**
	 * 发送礼物讯息
	 */
	public void ClientInvokeSendGiftFun(String giftId, String giftCount, String giftType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("giftId", giftId);
		map.put("giftCount", giftCount);
		map.put("giftType", giftType);
		// Unlike praise, the gift targets the server user id. Only the first type-1 user found
		// gets it.
		for (CUser user : userList) {
			if (user != null && user.getUserType() == 1) {
				map.put("toUserId", user.getUserId());
				Object[] o = { map };
				sendEvvarelMsg("SendGiftRq", o);
				return;
			}
		}
		Object[] paramObj={KooData.getString(context, KooData.ResStrID.noTeacherNoTgif)};
		sendClientMsg("EvvarelNotifySendGiftResultFun", paramObj);
	}

	/**
	 * GetShapesRQFun
	 * @param sPageID String 页面ID
	 */
	public void ClientInvokeGetShapesRQFun(String sPageID) {
		// If the page needs no request, the activity is told at once. Otherwise
		// ServerInvokeGetShapesRS sends the same notice when the data arrives.
		if (!DocsList.getInstance().isRequestWBShapeData(sPageID)) {
			Object[] paramObj={sPageID};
			sendClientMsg( "EvvarelNotifyGetShapesRS", paramObj);
		} else {
			Map<String, String> obj = new HashMap<String, String>();
			obj.put("PageID", sPageID);
			Object[] o = { obj };
			sendEvvarelMsg("GetShapesRQ", o);
		}
	}
	
	/**
	 * 举手或放下
	 * @param flag
	 */
	public void ClientInvokeHandUpOrDownRequest(String flag) {
		Object[] params = { flag };
		sendEvvarelMsg("HandUp", params);
	}
	
	/**
	 * 投票决定
	 * @param optionType String 操作类型
	 * @param questionID String 问题类型
	 */
	public void ClientInvokeVoteDecide(String optionType, String questionID) {
		// The option is upper-cased, so a null option throws NullPointerException.
		Object[] params = { optionType.toUpperCase(), questionID,
				localUser.getUserName() };
		sendEvvarelMsg("voteDecide", params);
	}
	
	/**开启音视频回应
	 * @param deviceType
	 * @param status
	 */
	public void ClientInvokeStudentForOpenMediaPermitRs(String deviceType,String status){
		Object[] params = { deviceType,status};
		sendEvvarelMsg("StudentForOpenMediaPermitRs", params);
	}

	/**
	 * Speak 状态的通知
	 * @param localUid String 本地用户ID
	 * @param publishSpeakStatus int 发送的状态
	 */
	public void ClientInvokeNotifySpeakStatusRq(String localUid, int publishSpeakStatus) {

		// localUid must parse as a number, or parseDouble throws.
		Object[] params = { Double.parseDouble(localUid),publishSpeakStatus };

		sendEvvarelMsg("NotifySpeakStatusRq", params);
	}
	
	/**
	 * 通知开启视频
	 * @param obj
	 */
	public void ClientNotifyOpenMeida(Object[] obj){
		sendClientMsg("EvvarelNotifyAudiotatus", obj);
	}
	
	/**
	 * 离开课堂
	 */
	public void ClientInvokeClassQuite(){
		sendClientMsg("EvvarelNotifyClassQuite", null);
	}
	
	/**
	 * 设置用户设备信息
	 */
	public void SendDeviceInfo() {
		UserLocalInfo info = UserLocalInfo.getInstance();
		String sPCInfo = "android " + Build.VERSION.RELEASE;
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("sysVer", sPCInfo);
		obj.put("browserInfo", "");
		obj.put("customer", BaseClassParams.CUSTOMER);
		obj.put("localIp", info.getLocalIp());
		obj.put("appType", "app");
		obj.put("userType", BaseClassParams.webUserType);
		obj.put("devInfo", Build.MODEL);
		Object[] o = { obj };
		sendEvvarelMsg("SendDeviceInfo", o);
	}

	/**
	 * 内部超找用户信息，通过用户外部ID. 如果没有找到，将返回NULL
	 * @param webId 用户外部号码
	 * @return CUser
	 */
	public CUser GetUserByWebId(String webId) {
		// Null entries are skipped and the first match is returned. A null webId throws.
		for (CUser user : userList) {
			if (user != null && webId.equals(user.getUserDBId()))
				return user;
		}
		return null;
	}

	/**
	 * 内部超找用户信息，通过用户内部ID. 如果没有找到，将返回NULL
	 * @param uid String
	 * @return CUser
	 */
	public CUser GetUserByUid(String uid) {
		// Null entries are skipped and the first match is returned.
		for (CUser user : userList) {
			if (user != null) {
				if (uid.equals(user.getUserId())) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * 更新内部用户状态信息，通过用户内部ID. 如果没有找到，将忽律此命令
	 * @param uid String 用户内部号
	 * @param username String 用户名字
	 * @param cIndex String Index
	 * @param micStatus int 麦克风状态
	 * @param camerStatus int 摄像头状态
	 * @param userType int 用户类型
	 * @param autio int 语音状态
	 * @param video int 视频启动状态0：启动失败，1：启动
	 */
	public void UpdateUserInfo(String uid, String username, String cIndex, int micStatus, int camerStatus,
			int userType, int autio, int video) {
		// Every entry with the uid is updated. userType is accepted but never written.
		for (CUser user : userList) {
			if (user != null && uid.equals(user.getUserId())) {
				user.setUserName(username);
				user.setMicStatus(micStatus);
				user.setCamerStatus(camerStatus);
				user.setVideoDeviceStatus(video);
				user.setMediaIndex(cIndex);
				user.setAudioDeviceStatus(autio);
			}
		}
	}

	/**
	 * 获取内部本地用户实例
	 * @return CUser CUser实例
	 */
	public CUser GetLocalUser() {
		return localUser;
	}
	
	/**
	 * 检查 EVVAREL 状态
	 * @return boolean
	 */
	public boolean checkEvvarelConnect(){
		// Both conditions must hold; a client left over from a released or reconnecting session
		// reads as not connected.
		if( rtmpClient != null && evvarelConnectStatus == 0){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * 通过RTMPT协议发送消息到任务服务器
	 * @param invokeMethod 设置调用事件的名称
	 * @param params 所有的请求参数
	 */
	private void sendEvvarelMsg(String invokeMethod, final Object[] params){
		//判断是否链接成功
		if( checkEvvarelConnect()){
			//通过RTMPT协议发送参数到服务器端
			rtmpClient.invoke( invokeMethod, params, null);
		}
		else{
			// Nothing is queued. A message sent while not connected is lost, and the activity is
			// shown a notice instead.
			Object[] obj={KooData.getString(context, KooData.ResStrID.serverdisconnectforoper)};
			sendClientMsg("EvvarelNotifyUIInfo", obj);
		}
	}
	
	//通过Service 通知Activity
	private void sendClientMsg(String invokeMethod, final Object[] params){
		// Before initDate sets the service, notices are silently dropped.
		if(appEvvarelServer!=null)
			appEvvarelServer.NotifyActivity(params, invokeMethod);
	}
	
	/**
	 * 切换线路检查
	 * 目的：根据切换线路 ,确定发什么消息出来通知其他用户，自己有没有音频，视频
	 */
	public void switchLine(){
		// Re-sends the teacher's media state after a line switch. Without a teacher nothing
		// happens.
		CUser teacherObj= userList.getTeacher();
		if( teacherObj != null )
		{
			/****获取课堂类型****/
			if( BaseClassParams.classType != 3 ){
				Object[] paramsObj={teacherObj.getUserId(),teacherObj.getUserName(),teacherObj.getMediaIndex(),teacherObj.getMicStatus(),
						teacherObj.getCamerStatus(),teacherObj.getUserType(),teacherObj.getAudioDeviceStatus(),teacherObj.getVideoDeviceStatus()};
				// For camera 1 and mic 1, the notices are video(0,0), video(0,1), then audio(1,1).
				// For camera 0 and mic 1 they are video(0,0), then audio(1,0).
				if( teacherObj.getCamerStatus() == 1 || teacherObj.getAudioDeviceStatus() == 1 )
				{
					Object[] object = ToolsUtils.copyObjectArray(paramsObj);
					object[3] = 0;
					object[4]=0;
					sendClientMsg("EvvarelNotifyVideoStatus", object);
					// The same array is reused for the camera and audio notices, so each later
					// write overwrites slots 3 and 4.
					Object[] audioObject = ToolsUtils.copyObjectArray(paramsObj);
					if( teacherObj.getCamerStatus() == 1 )
					{
						audioObject[3]=0;
						audioObject[4]=1;
						sendClientMsg("EvvarelNotifyVideoStatus", audioObject);
					}
					if( teacherObj.getMicStatus() == 1 && teacherObj.getCamerStatus()==1)
					{
						audioObject[3]=1;
						audioObject[4]=1;
						sendClientMsg("EvvarelNotifyAudiotatus", audioObject);
					}
					else if( teacherObj.getMicStatus() == 1 && teacherObj.getCamerStatus()!=1)
					{
						audioObject[3]=1;
						audioObject[4]=0;
						sendClientMsg("EvvarelNotifyAudiotatus", audioObject);
					}
					// Set only when the camera or audio device was on and the notices were sent.
					BaseClassParams.playMedia_Type = 1;
				}
			}/*****互动直播课 重新播放桌面共享流 ******/else if( BaseClassParams.classType == 3 ){
				// In class type 3, the desktop share is replayed only while its status is
				// non-zero, using the stored stream name.
				if( BaseClassParams.play_sharedesk_status != 0  ){//主讲老师处理桌面共享流数据 音视频直播课 旁听和 主讲老师处理流数据方法
					Object[] paramsObj={};
					Map<String, String> objHash = new HashMap<String, String>();
					objHash.put("streamname", BaseClassParams.DeskVideoName);
					paramsObj = new Object[] { objHash };
					BaseClassParams.DeskVideoName = objHash.get("streamname");
					BaseClassParams.playMedia_Type=1;
					sendClientMsg("EvvarelNotifyOpenDesktopShareBC", paramsObj);//开启桌面共享流的通知
				}
			}
		
		}
		
	}
	public void ReleaseAllSource()
	{
		LogUtils.Log(LogUtils.LogType.notice,LogUtils.EvvarelTag, "清理所有缓存数据...");
		// Status 2 goes first, so callbacks that arrive during teardown are dropped and no
		// reconnect starts.
		evvarelConnectStatus = 2;
		BaseClassParams.isSigin = false;
		if (heartTimer != null)
		{
			heartTimer.cancel();
		}
		// The heartbeat reference is cleared; ServerInvokeGetClassStatus creates a new timer next
		// time.
		heartTimer = null;
		ClearnTimerTask(LoginTimer);
		if (delayExecutor != null)
		{
			// shutdownNow drops delayed notices that have not run yet. scheduleDelayed builds a
			// new executor later.
			delayExecutor.shutdownNow();
			delayExecutor = null;
		}
		
		//清除桌面共享状态
		BaseClassParams.play_sharedesk_status = 0;
		
		userList.removeAllUser();
		userList=CUserList.getInstance();
		//销毁数据对象
		if(loginInfo!=null)
			loginInfo.clear();
		//销毁客户端：链接
		if(rtmpClient!=null)
		{
			rtmpClient.disconnect();
			// A null client makes checkEvvarelConnect false. Login or startConnectProxy creates a
			// new one.
			rtmpClient=null;
		}
		//销毁对象 下行多媒体速度测试
		if(proxySpeedTest != null)
			proxySpeedTest.releaseAllConnect();
		//销毁对象 上行多媒体速度测试
		if(mgSpeedTest != null)
			mgSpeedTest.releaseAllConnect();
		//提醒垃圾机制回收
		System.gc();
		// The speed-test objects are released but their references are kept; Login and execute
		// replace them.
		LogUtils.Log(LogUtils.LogType.verbose,LogUtils.EvvarelTag, "清理完毕...");

	}
}
