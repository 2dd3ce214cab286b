/*
 * Replays a recorded class over RTMP by driving the client UI through service notifications.
 * initDate must run first to build the login map. Login then fetches and speed-tests the proxy
 * list, and execute connects to the chosen proxy. The server's replies reach the ServerInvoke
 * handlers by reflection and fill a per-second event map. A one-second timer plays each second's
 * page, shape, laser and clear events and starts teacher streams, while a second timer ends each
 * stream segment and jumps to the next. Seeks skip cut ranges and rebuild the whiteboard from
 * second zero, shape pages are fetched just ahead of the play position, and a dropped connection
 * is retried after a short delay on the last proxy.
 */
package com.renlania.rtmptclient;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.BasePlayBlackClassParams;
import com.renlania.BaseClass.CUser;
import com.renlania.BaseClass.LiveInfoVo;
import com.renlania.BaseClass.LiveUserInfoVo;
import com.renlania.BaseClass.ModulePermisionData;
import com.renlania.BaseClass.ServerListManage;
import com.renlania.BaseClass.SystemConfig;
import com.renlania.BaseClass.UserLocalInfo;
import com.renlania.netspeed.CallBack;
import com.renlania.netspeed.PlayBackSpeedTest;
import com.renlania.whiteboard.DocsList;
import com.renlania.whiteboard.PageShape;
import com.evvarel.playbackdata.ClearShapesVo;
import com.evvarel.playbackdata.LaserPenOperationVo;
import com.evvarel.playbackdata.MediaCutVo;
import com.evvarel.playbackdata.PlayBackDataVo;
import com.evvarel.playbackdata.PlayBackPageTimeMap;
import com.evvarel.playbackdata.PlayStreamOperationVo;
import com.evvarel.playbackdata.ShapesChangeOperationVo;
import com.evvarel.playbackdata.ShowPageOperationVo;
import com.utils.LogUtils;
import com.utils.PlayBackProgressManager;
import com.utils.ToolsUtils;
import com.utils.VodToolsUtils;
import com.utils.XMLUtils;
import com.widget.KooData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.red5.server.net.rtmp.RTMPClient;
import org.red5.server.service.IPendingServiceCall;
import org.red5.server.service.IPendingServiceCallback;

/**
 * resultReceived gets every RTMP result and server call, and execute gets the speed test's
 * completion; both are entry points on threads owned by those libraries.
 */
public class PlayBackRtmptclient implements IPendingServiceCallback,CallBack
{
	private Timer LoginTimer = null;
	public CUser localUser = new CUser();
	public DocsList docslist = DocsList.getInstance();

	/**
	 * Target of every sendClientMsg notification; set by initDate, so notifications are silently
	 * dropped before it runs.
	 */
	public PlayBackEvvarelServer appEvvarelServer = null;

	private String classKey;
	private ArrayList <LiveUserInfoVo> liveUserInofList;
	private LiveInfoVo liveInfoVo;

	/**
	 * Counts connect attempts. resultReceived only reconnects while this is at most
	 * PROXYMAXCONNECTNUM, which Login sets to twice the proxy count. For example, 3 proxies give a
	 * limit of 6, so a failure on the sixth attempt still starts a seventh, but a failure on the
	 * seventh does not.
	 */
	private int curProxyConnectNum = 0;

	/**
	 * Fixed base to which playback seconds are added to build the time strings sent to the client;
	 * only offsets from it matter.
	 */
	private  String beginTime = "2015-08-25 00:00:00";
	/**
	 * Set by ServerInvokeInitRecord to beginTime plus totalTime, and sent unchanged with every
	 * play-time notification.
	 */
	private  String endTime = null;
	/**
	 * Length of the record in seconds. It bounds the tick timer, the seek clamps and the stream
	 * searches, and it stays 0 until ServerInvokeInitRecord arrives.
	 */
	private  long totalTime = 0;
	private  long nextSeekTime = 0;
	/**
	 * Heartbeat timer, started on each successful connect and cancelled on reconnect and release.
	 */
	private Timer heartTimer = null;
	private RTMPClient rtmpClient;
	private PlayBackSpeedTest proxySpeedTest;
	
	/**
	 * Current play position in seconds. The tick timer advances it by one, and each seek path
	 * (including the stream searches) overwrites it.
	 */
	private long videoCurrentTime =0;

	/**
	 * 1 is set just before connect and makes startConnectProxy return early. The connected
	 * constant is set in resultReceived, and 2 marks a dropped or released link.
	 */
	private int evvarelConnectStatus = BasePlayBlackClassParams.evvarelConnectStatus_disConnect;

	private KooData app = KooData.getInstance();
	private Context context;
	private static Map<String,Object> defParams = null;
	/**
	 * Playback events keyed by second as a decimal string, e.g. "125" holds every event recorded
	 * at second 125. It is replaced by ServerInvokePlayBackData/Info and grown by
	 * ServerInvokeShapesRs.
	 */
	private HashMap<String,ArrayList<PlayBackDataVo>> playBackDicData;
	/**
	 * Step in seconds used by playBackPrevious and playBackNext.
	 */
	private  int nextInterval = 60;
	/**
	 * Non-null means the one-second tick is running. isPlaying and the "start only if null" checks
	 * depend on every cancel also nulling this field.
	 */
	private Timer playBackTimer;
	private boolean isPlayVideo = false;
	private String playUid;
	/**
	 * Stream event now playing. It is read by the end-timer delay calculations and cleared when a
	 * segment ends.
	 */
	private PlayStreamOperationVo currentVideoStreamOperationVo;
	/**
	 * One-shot timer that fires stopCurAndSeekNext when the current stream segment should be over.
	 */
	private Timer currentVideoPlayEndFlag;
	private boolean currentVideoIsPlayEnd;
	
	/**
	 * True until startPlayData first runs. While true, the initial-data handlers accept server
	 * data, and resultReceived reports an "Exception" as a login failure instead of staying
	 * silent.
	 */
	private boolean isFirstLogin = true;
	/**
	 * Static, so it is shared by every instance. It maps page ids that still have shapes on the
	 * server, and getShapeByPage removes each entry once it is requested.
	 */
	private static Map<Object, Object> shapePageIndexDict = new HashMap<Object,Object>();
	/**
	 * Pages already requested, so startPreLoadShape does not ask for them again.
	 */
	private HashMap<String,String> loadShapePageMap = new HashMap<String, String>();
	/**
	 * Pages that must arrive before playback may start; guarded by synchronized(this) between
	 * startPreLoadShape and ServerInvokeShapesRs.
	 */
	private HashMap<String,String> curShapePageMap = new HashMap<String, String>();
	/**
	 * Cleared only by ReleaseAllSource, which stops the delayed reconnect from also restarting
	 * playback.
	 */
	private boolean isNeedReconnect = true;
	private HashMap<String,String> testMap;
	/**
	 * Cut ranges parsed from the server; seconds strictly inside any range are skipped during
	 * playback and seeks.
	 */
	private List<MediaCutVo> mediaCutVoList = null;
	private long videoDurTime = 0;
	/**
	 * Result of the last checkSeek, reset to the no-status value whenever the timers are stopped.
	 */
	private int checkResult =	BasePlayBlackClassParams.checkseek_NoStatus ; 
	/**
	 * Sent as the single connect argument; it also supplies the ClassID key used to store and
	 * restore playback progress.
	 */
	public Map<String,String> loginInfo;
	/**
	 * Must run before Login, which reads ClassID from this map. webId, userName and userType must
	 * be non-null, because toString is called on their map entries.
	 */
	public void initDate(String classId,String webId,String userName,String userType ,String classKey,String userInfoStr,Service service,Context context)
	{
		loginInfo = new HashMap<String, String>();
		loginInfo.put("ClassID",classId);
		loginInfo.put("UserDBID", webId);
		loginInfo.put("UserName", userName);
		loginInfo.put("userType",userType);
		loginInfo.put("ClientType", "3");
		loginInfo.put("SysInfo", "android");
		
		// UserInfo is sent only when the verify type is "VERIFYTYPE_P".
		if("VERIFYTYPE_P".equals(BaseClassParams .verifyType))
			loginInfo.put("UserInfo", userInfoStr);

		String sPCInfo="android " + android.os.Build.VERSION.RELEASE;
		loginInfo.put("sysVer", sPCInfo);
		loginInfo.put("browserInfo", "");
		loginInfo.put("customer", BaseClassParams.CUSTOMER);
		loginInfo.put("localIp", "");
		loginInfo.put("appType","app");
		loginInfo.put("devInfo",android.os.Build.MODEL);

		localUser.setUserDBId(loginInfo.get("UserDBID").toString());
		localUser.setUserType(ToolsUtils.str2Int(loginInfo.get("userType").toString()));
		localUser.setUserName(loginInfo.get("UserName").toString());

		//插入自定义参数
		if(ModulePermisionData.exparam!=null)
		{
			loginInfo.put("UserInfoEx",ModulePermisionData.exparam);
		}
		this.classKey = classKey;
		this.context = context;
		// The service passed in must be a PlayBackEvvarelServer, or this cast throws
		// ClassCastException.
		appEvvarelServer = (PlayBackEvvarelServer)service;
	}
	public void Login()
	{
		isNeedReconnect = true;
		// A fresh client per login; startConnectProxy and its reconnects reuse it until
		// preProxyReconnect or ReleaseAllSource drop it.
		rtmpClient = new RTMPClient();
		//根据直播系统配置的推广地址获取系统配置信息
		String configName = BaseClassParams.sysConfigUrl;
		if(BaseClassParams.isLocal)
		{
			configName = BaseClassParams.sysConfigUrl_local;
		}
		// Loads the system configuration that supplies the check flag, API URL, playback MCU URL
		// and proxy protocol used below, so it must come first.
		ToolsUtils.getSystemConfig(configName,context);
		
		PlayBackProgressManager.getInstance().readXmlFromFile();
		
		//验证身份
        if(!("0".equals(SystemConfig.getInstance().getIsCheck())))
        {
            // The key check runs unless isCheck is "0". A failed check reports the error and
            // returns before any proxy lookup.
            boolean checkResult=ToolsUtils.checkUserInfo(SystemConfig.getInstance().getApiUrl()+"/entry/keyVerif?k="+classKey+"&random="+System.currentTimeMillis());
            if(!checkResult)
            {
            	this.LoginError(KooData.getString(this.context ,KooData.ResStrID.checkusererr));
            	return;
            }
        }

		// The playback MCU is asked over HTTP GET which servers serve this room; a null reply ends
		// the login with an error.
		String proxyUrl =    SystemConfig.getInstance().getPlayBackMcuUrl() + "?roomid=" + loginInfo.get("ClassID");
		System.out.println("vod proxyUrl="+proxyUrl);
		String proxy= ToolsUtils.executeHttpGet(proxyUrl,0);
		System.out.println("vod proxy="+proxy);
		if(proxy==null)
		{
			this.LoginError(KooData.getString(this.context ,KooData.ResStrID.proxymgnull));
			return;
		}
		ServerListManage.proxyList = VodToolsUtils.getPlayBackList(proxy);
		if (ServerListManage.proxyList == null || ServerListManage.proxyList.size() ==0)
		{
			this.LoginError(KooData.getString(this.context ,KooData.ResStrID.mediamgnull));
       		return;
		}
		else if (ServerListManage.proxyList.size() == 1)
		{
			Map<String,String> map = ServerListManage.proxyList.get(0);
			if ( map.containsKey("info") )
			{
				String loginInfo = null;
				String info = map.get("info");
				if ("0".equals(info))
				{
					loginInfo = KooData.getString(this.context ,KooData.ResStrID.recodernostart);
				}
				else if ("1".equals(info))
				{
					loginInfo = KooData.getString(this.context ,KooData.ResStrID.classoverdue);
				}
				else if ("2".equals(info))
				{
					loginInfo = KooData.getString(this.context ,KooData.ResStrID.classrecoding);
				}
				this.LoginError(loginInfo);
				return;
			}
		}
		// Allows two connect attempts per proxy before reconnecting gives up.
		BaseClassParams.PROXYMAXCONNECTNUM =  ServerListManage.proxyList.size()*2;
		this.proxySpeedTest = new PlayBackSpeedTest(this);
		this.proxySpeedTest.initTestData();
		// The test reports back through execute with "proxyTestOver"; connecting continues there.
		this.proxySpeedTest.beginTestSpeed( ServerListManage.proxyList);
	}

	@Override
	public void execute(Object[] obj) 
	{
		// Only the "proxyTestOver" signal is handled. The media address set here is overwritten in
		// startConnectProxy with the proxy's own address.
		if ( String.valueOf(obj[0]).equals("proxyTestOver") )
		{
			ServerListManage.medaList = ServerListManage.proxyList;
			
        	Map<String,String> meidaObj = ServerListManage.getNextMedaList();
        	BaseClassParams.mediaIp = String.valueOf(meidaObj.get("ip")) ;
			BaseClassParams.mediaPort = Integer.parseInt(String.valueOf((meidaObj.get("port")))) ;
			this.startConnectProxy();
		}
	}
	/**
	 * Picks a proxy, records it globally and opens an encrypted RTMP connection, passing this as
	 * the result callback, so success or failure arrives in resultReceived.
	 */
	private void startConnectProxy()
	{
		//判断通道连接状态，是否需要启动新的rtmp
		if(evvarelConnectStatus == 1)
			return;

		//测速完毕，用最快的通道链接服务器
       if (ServerListManage.proxyList == null || ServerListManage.proxyList.size() ==0)
       {
         	this.LoginError(KooData.getString(this.context ,KooData.ResStrID.proxymgnull));
         	this.ReleaseAllSource();
       		return;
       }
       Map<String,String> proxyObj;

       
       //第一次从代理列表中读取数据，之后使用已记录的proxyIp
       if(!isFirstLogin && (BaseClassParams.proxyIp != null) )
       {
    	    proxyObj = new HashMap<String, String>();

    	    proxyObj.put("ip", BaseClassParams.proxyIp);
    	    proxyObj.put("port", String.valueOf(BaseClassParams.proxyPort));
       }
       else
    	   proxyObj = ServerListManage.getNextProxyList();

       // A configured serverUrl overrides the list, and its host and port are used for both proxy
       // and media.
       if (BaseClassParams.serverUrl==null)
       {
    	   BaseClassParams.proxyIp = String.valueOf(proxyObj.get("ip"));
    	   BaseClassParams.proxyPort = Integer.parseInt(String.valueOf((proxyObj.get("port"))));
       }
       else
       {
    	   BaseClassParams.proxyIp = String.valueOf(ToolsUtils.getIPByUrl(BaseClassParams.serverUrl));
    	   BaseClassParams.proxyPort = ToolsUtils.getPortByUrl(BaseClassParams.serverUrl);
       }
       BaseClassParams.mediaIp = BaseClassParams.proxyIp;
       BaseClassParams.mediaPort = BaseClassParams.proxyPort;
       
       UserLocalInfo.getInstance().setCurConnectProxy(BaseClassParams.proxyIp+":"+BaseClassParams.proxyPort);
       UserLocalInfo.getInstance().setCurConnectMedia(BaseClassParams.mediaIp+":"+BaseClassParams.mediaPort);
		if(rtmpClient == null)
		rtmpClient = new RTMPClient();
		
		// The RTMP application name is "vod"; the protocol type comes from the system
		// configuration.
		defParams = rtmpClient.makeDefaultConnectionParams(BaseClassParams.proxyIp,BaseClassParams.proxyPort,"vod", SystemConfig.getInstance().getProxyProtocolType());

		// With no ClassID, for example after ReleaseAllSource cleared loginInfo, no connect is
		// attempted and an error is reported instead.
		if(loginInfo!=null && loginInfo.containsKey("ClassID"))
		{
			this.curProxyConnectNum ++;
		    Object[] args=new Object[]{loginInfo};
            this.evvarelConnectStatus = 1;
            rtmpClient.setEncrypted(true);
        	rtmpClient.connect(BaseClassParams.proxyIp, BaseClassParams.proxyPort,defParams,this,args);
        	System.out.println("ip :"+BaseClassParams.proxyIp + ":"+BaseClassParams.proxyPort);
        	this.ClearnTimerTask(LoginTimer);
		}
		else
		{
			this.LoginError(KooData.getString(this.context ,KooData.ResStrID.mainconnecterr));
			LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag ,KooData.getString(this.context ,KooData.ResStrID.mainconnecterr));
		}
	}
	
	//rtmp连接成功以后 异步执行
	@Override
	public void resultReceived(IPendingServiceCall call) 
	{
	       String MethodName=call.getServiceMethodName();
	       System.out.println(MethodName);
	       if("connect".equals(MethodName))
	       {
	          //rtmp连接成功
              //获取房间信息
	           this.evvarelConnectStatus = BasePlayBlackClassParams.evvarelConnectStatus_Connected;
	           Object[] args=new Object[0];
	           // "playNew" asks the server to begin sending the record; its replies arrive as the
	           // mapped calls handled below.
	           sendEvvarelMsg("playNew",args);
               heartTimer = new Timer();
               // Heartbeat "HB" every 10 seconds after a 1-second delay. Task sends nothing while
               // the status is not connected.
               heartTimer.schedule(new Task(), 1000, 10000) ;
	       }
	       else
	       {
        	   if(BasePlayBlackClassParams.evvarelMethohMap.containsKey(MethodName))
               {
		           try
		           {
		        	   String invokeMethodName = BasePlayBlackClassParams.evvarelMethohMap.get(MethodName);
		        	   // Server calls are routed by reflection, so every method named in
		        	   // evvarelMethohMap must stay public and take exactly one Object[] parameter.
		        	   // If a name or signature doesn't match, the call fails with an exception
		        	   // that is only printed.
		        	   Method method = this.getClass().getMethod(invokeMethodName,Object[].class);
		        	   
		        	 //异步接收rtmp返回参数，触发本地类方法
		        	   Object[] params = (Object[]) call.getArguments();
		        		method.invoke(this, new Object[]{params});
		           }
		           catch (Exception e )
		           {
		        	   call.getArguments();
		        	   System.out.println(e.toString());
		           }
               }
        	   else
        	   {
		           LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag, MethodName+"【未处理】");
                   // Unmapped calls fall into three cases: no network reports an error, an
                   // argument-less "Exception" within the attempt limit reconnects, and past the
                   // limit it is reported as a login failure only before the first play.
                   if(!ToolsUtils.isNetworkAvailable(this.context))
                   {
                	   this.LoginError(KooData.getString(this.context ,KooData.ResStrID.networkerror));
                   }
                   else if("Exception".equals(MethodName) && call.getArguments()==null && curProxyConnectNum<=BaseClassParams.PROXYMAXCONNECTNUM)
                   {
                	   if(isNeedReconnect || rtmpClient!=null)
                	   {
            		       LogUtils.Log(LogUtils.LogType.error, LogUtils.EvvarelTag, "EvvarelClient[ resultReceived]" + MethodName+ "【未处理】链接断开");
                		   //开启重连
                		   this.preProxyReconnect();
                	   }
                   }
                   else  if("Exception".equals(MethodName) && call.getArguments()==null && isFirstLogin)
                   {
                	   this.LoginError(KooData.getString(this.context ,KooData.ResStrID.loginerr3));
                   }
        	   }
	       }
		
	}

    /**
     * Tears down the link and timers, then reconnects after 1.5 seconds on a new timer thread
     * unless isToLogin is set. The reconnect may also resume playback if pages were still pending.
     */
    private void preProxyReconnect() 
    {
    	//过滤cmd操作异常，将rtmptClient 置空后，不影响reconnect
    	if( this.rtmpClient != null )
    	{
			this.rtmpClient.disconnect();
			rtmpClient = null;
    	}
       this.ClearnTimerTask(LoginTimer);
       this.ClearnTimerTask(this.heartTimer);
       
       // The pages still awaited in curShapePageMap are passed with loadShapePageMap to
       // ToolsUtils.recoveryLoadShapeMap, and its result replaces the requested-pages set.
       loadShapePageMap = ToolsUtils.recoveryLoadShapeMap(loadShapePageMap,curShapePageMap);
       
       // Before the first play starts, any running timers are stopped here as well.
       if (this.isFirstLogin)
    	   this.stopSeekTime();
       LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag, "proxy 开始重连");

       // Status 2 makes checkEvvarelConnect false, so heartbeats and shape requests are dropped
       // until the new connection is confirmed. It also lets startConnectProxy run, because status
       // is no longer 1.
       this.evvarelConnectStatus = 2;
       if( !BasePlayBlackClassParams.isToLogin )
       {
    	   final Timer timer = new Timer();
    	    			timer.schedule(new TimerTask()   
		         {  
		            @Override  
		            public void run() 
		            {
		               System.out.println(" 开始重连  ");
		               timer.cancel();
		               startConnectProxy();
		               
		               //重连后，不是首次登录执行play方法
		               if(isNeedReconnect && isPlaying() && curShapePageMap.size()>0)
		               {
		            	   startPlayData();
		               }
		               cancel();             
		            }             
		        }, 1500 ); 
       }
    }

    /**
     * Heartbeat task; see sendEvvarelMsg for why it is harmless while disconnected.
     */
    public class Task extends TimerTask 
	{  
        @Override
        public void run() 
           {  
               System.out.println("heart HB");  
               sendEvvarelMsg("HB",null);//发送心跳消息
           }
     }

	/**
	 * Fires when the current stream segment's scheduled duration has elapsed.
	 */
	public class currentVideoPlayEndFun extends TimerTask
	{
		@Override
		public void run() 
		{
			 stopCurAndSeekNext();
		}
	}
	//登录错误
	public void LoginError(String msg)
	{
		Object[] obj=new Object[]{msg};
		this.sendClientMsg("EvvarelNotifyRTMPConnError",obj);
	}
	/**
	 * A cancelled Timer cannot be rescheduled, so callers null the field afterwards and create a
	 * new Timer when restarting.
	 */
	public void ClearnTimerTask(Timer timer)
	{
		if(timer!=null)
			timer.cancel();
	}
	/*
     * 触发客户端回调处理
     */
	private void sendClientMsg(String invokeMethod, final Object[] params) 
	{
		if(this.appEvvarelServer!=null)
			this.appEvvarelServer.NotifyActivity(params, invokeMethod);
	}
	/*
	 * 调用rtmpt接口
	 */
	private void sendEvvarelMsg(String invokeMethod,Object[] params)
	{
      if(this.checkEvvarelConnect())
      {
    	  rtmpClient.invoke(invokeMethod,params,null);
      }
	}
	public boolean checkEvvarelConnect()
	{
		if(rtmpClient!=null && this.evvarelConnectStatus ==  BasePlayBlackClassParams.evvarelConnectStatus_Connected)
			return true;
		else
			return false;
	}
	//回放线程
	private void startPlayBackTime(long curTime)
	{
		videoCurrentTime = curTime;
		
		this.ClearnTimerTask(playBackTimer);
		playBackTimer = null;
		playBackTimer = new Timer();
		playBackTimer.schedule(new playBackTimerFun(), 1000, 1000);
	}
	/**
	 * Each tick either plays the current second and advances by one, jumps over a cut range, or,
	 * past totalTime, stops everything and reports the end.
	 */
	public class playBackTimerFun extends TimerTask 
	{
		@Override
		public void run() 
		{
			if(videoCurrentTime<=totalTime)
			{
				//当前不是有效时间点，跳转到下一个有效时间去播放
				if ( !isAvaiableTime(videoCurrentTime) )
				{
					stopCurAndSeekNext();
				}
				else
				{
					playBackData(videoCurrentTime);
					videoCurrentTime ++;
					startPreLoadShape();
					// Logs only every tenth second to keep the log small.
					if (videoCurrentTime % 10 == 0)
					{
						Log.d("AVTag","playBackTimerFun "+videoCurrentTime);
					}
				}
			}
			else
			{
				ClearnTimerTask(playBackTimer);
				playBackTimer = null;
				stopTeacherVideo(false);
				sendClientMsg("EvvarelNotifyPlayBackOver",null);
			}
		}
	}
	/**
	 * Sends the wall-clock time for the second, then applies that second's events in stored order.
	 * Seconds with no entry only update the time.
	 */
	private void playBackData(long timeIndex)
	{
		String  startTime = ToolsUtils.getTimeByStartTimeAndSeconds(beginTime, timeIndex);
        Object[] params = new Object[]{startTime,this.endTime,timeIndex};
		sendClientMsg("EvvarelNotifyPlayTime",params);
		ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(String.valueOf(timeIndex));
		if(dataArray!=null && dataArray.size()>0)
		{
			for(int i =0;i<dataArray.size();i++)
			{
				PlayBackDataVo playBackObj = dataArray.get(i);
				this.executionOpertionByData(playBackObj,false);
			}
		}
	}
	/**
	 * Applies one recorded event by type: 1 shows a page, 2 updates a shape, 3 and 8 start a
	 * teacher stream, 5 is the laser pen, and 9 clears a page. Other types do nothing. With isSeek
	 * set, stream starts are skipped, and page and shape notifications are limited to the page
	 * mapped to the current second.
	 */
	private void executionOpertionByData(PlayBackDataVo playBackDataObj,Boolean isSeek)
	{
		switch(playBackDataObj.getDataType())
		{
		case 1:
		{
			ShowPageOperationVo showPageOperationVo = (ShowPageOperationVo)(playBackDataObj.getDataObj());
			String pageId=showPageOperationVo.getPageID();
			Object[] obj=new Object[]{docslist.GetUrlByPageId(pageId),pageId};
			System.out.println("show page "+pageId);
			// During a seek replay, a page switch is sent only if it matches the page
			// PlayBackPageTimeMap gives for the current second, or if no page is mapped.
			String curPage = PlayBackPageTimeMap.getPageId(String.valueOf(this.videoCurrentTime));
			if(isSeek && curPage!=null && !pageId.equals(curPage) )
				return;
			this.sendClientMsg("EvvarelNotifyShowPage",obj);
			break;
		}
		case 2:
		{
			ShapesChangeOperationVo shapesChangeOperationVo = (ShapesChangeOperationVo)(playBackDataObj.getDataObj());
			// The shape is always stored in docslist, even when the notification is filtered out,
			// so the model stays complete for later pages.
			PageShape shape=docslist.ConvertObjectToPageShape( shapesChangeOperationVo.getShapesObj());
			docslist.flushObjectToShapeList(shape);
			Object[] obj=new Object[]{shape.getSharpID(),shape.getEventType(),shape.getPageId()};
			String curPage = PlayBackPageTimeMap.getPageId(String.valueOf(this.videoCurrentTime));
			if(shape.getPageId()!=null && (!isSeek || curPage==null || shape.getPageId().equals(curPage)))
				this.sendClientMsg("EvvarelNotifyWBShapeUpdate",obj);
			break;
		}
		// Only streams of user type 1 with a positive total length are played, and never during a
		// seek replay; type 8 repeats the same handling but parses the length as a float.
		case 3:
		{
			if(!isSeek)
			{
				PlayStreamOperationVo playStreamObj = (PlayStreamOperationVo)(playBackDataObj.getDataObj());
				if(playStreamObj.getUserType() ==1)
				{
					if(Double.parseDouble(playStreamObj.getPlayTotalTime())>0)
					{   
						playTeacherVideo(playStreamObj,Long.parseLong(playStreamObj.getPlayBeginTime()),false);
					}
				}
				
			}
			break;
		}
		case 8:
		{
			if(!isSeek)
			{
				PlayStreamOperationVo playStreamObj = (PlayStreamOperationVo)(playBackDataObj.getDataObj());
				if(playStreamObj.getUserType() ==1)
				{
					if(Float.parseFloat(playStreamObj.getPlayTotalTime())>0)
					{   
						playTeacherVideo(playStreamObj,Long.parseLong(playStreamObj.getPlayBeginTime()),false);
					}
				}
			}
			break;
		}
		case 5:
		{
			LaserPenOperationVo laserPenOperationVo = (LaserPenOperationVo)(playBackDataObj.getDataObj());
			// The first argument is left null; only the laser pen info goes out in the second
			// slot.
			Object[] param=new Object[2];
			param[1]=laserPenOperationVo.getLaserPenInfo();

			this.sendClientMsg("EvvarelNotifyOnLaserPenInfo",param);
			break;
		}
		case 9:
		{
			ClearShapesVo clearShapesVo = (ClearShapesVo)(playBackDataObj.getDataObj());
			// The page id is read from the "PageID" key of the clear event's map. Shapes are
			// removed from docslist before the filtered notification.
			String pageId = ((String) ((Map<?,?>) clearShapesVo.getClearShpaesObj()).get("PageID")).toString();
			DocsList.getInstance().RemovePageAllShape(pageId);

			Object[] params = {clearShapesVo.getClearShpaesObj()};
			String curPage = PlayBackPageTimeMap.getPageId(String.valueOf(this.videoCurrentTime));
			if(!isSeek || curPage==null || pageId.equals(curPage))
				this.sendClientMsg("EvvarelNotifyClearShapesBC",params);
			break;
		}
		default:
			break;
		}
	}
	//播放老师视频
	private void playTeacherVideo(PlayStreamOperationVo videoObj,Long seekTime,Boolean isDeskShare)
	{
		if(!isDeskShare)
		{
			this.isPlayVideo = true;
			this.currentVideoStreamOperationVo = videoObj;
			// The stream name up to its first dot is the uid, e.g. "1001.flv" gives "1001".
			String uid  =    String.valueOf(videoObj.getStreamName().split("\\.")[0]);
			this.playUid = uid;
			String name = String.valueOf(videoObj.getUserName());
			String index = "";
			int micStatus = 1;
			int cameraStatus = 1;
			int userType = 1;
			int audioDevice =1;
			int videoDevice =1;
			if(userType!=0)
			{
				if (userType!=2)
				{
					//发送服务给直播——通知
					int liveTime = (int)(videoCurrentTime - (Integer.parseInt(currentVideoStreamOperationVo.getStreamStartTime())+Integer.parseInt(currentVideoStreamOperationVo.getPlayBeginTime())));
					Object[] paramObj = new Object[]{uid, name , index, micStatus,cameraStatus,userType,audioDevice,videoDevice,liveTime};
					this.sendClientMsg("EvvarelNotifyVideoStatus",paramObj);
				}
			}
		}
		
		{
			this.currentVideoIsPlayEnd = false;
			this.ClearnTimerTask(currentVideoPlayEndFlag);
			// Milliseconds left in the segment as start + total − begin − current. For example,
			// 100 + 300 − 20 − 130 gives 250, so 250000 ms.
			videoDurTime = (Integer.parseInt(currentVideoStreamOperationVo.getStreamStartTime())+Integer.parseInt(currentVideoStreamOperationVo.getPlayTotalTime()) - Integer.parseInt(currentVideoStreamOperationVo.getPlayBeginTime()) - videoCurrentTime)*1000;
			Log.d("AVTag","playTeacherVideo "+videoDurTime + "  startTime:" +  videoObj.getStreamStartTime() + "  totalTime:" +  videoObj.getPlayTotalTime() + " beginTime:" + videoObj.getPlayBeginTime() +  "  curTime:"+videoCurrentTime);
		}
	}

	/**
	 * Arms the end timer for the current stream from the same formula. Nothing is scheduled when
	 * no stream is current or the remaining time is not positive.
	 */
	private void startVideoTime()
	{
		if(currentVideoStreamOperationVo!=null)
		{
			videoDurTime = (Integer.parseInt(currentVideoStreamOperationVo.getStreamStartTime())+Integer.parseInt(currentVideoStreamOperationVo.getPlayTotalTime()) - Integer.parseInt(currentVideoStreamOperationVo.getPlayBeginTime()) - videoCurrentTime)*1000;
			if(videoDurTime>0)
			{
				currentVideoPlayEndFlag = new Timer();
				currentVideoPlayEndFlag.schedule(new currentVideoPlayEndFun(), videoDurTime);
				videoDurTime = 0 ;
			}
		}
	}
  //取消播放老师视频服务
	private void stopTeacherVideo(Boolean isDeskShare)
	{
		if(!isDeskShare)
		{
			this.isPlayVideo = false;
	        String uid = "";
			String name = "";
			String index = "";
			int micStatus = 0;
			int cameraStatus = 0;
			int userType = 1;
			int audioDevice =1;
			int videoDevice =1;
			if(userType!=0)
			{
				//发送服务给直播——通知
				if (userType!=2)
				{
					Object[] paramObj = new Object[]{uid, name , index, micStatus,cameraStatus,userType,audioDevice,videoDevice,0};
					this.sendClientMsg("EvvarelNotifyVideoStatus",paramObj);
					Log.d("AVTag","stopTeacherVideo");
				}
			}
			
		}
	}
	//当前结束继续找下一个位置
	public  void stopCurAndSeekNext()
	{
		this.currentVideoStreamOperationVo = null;
		this.currentVideoIsPlayEnd = true;
		this.stopTeacherVideo(false);
		

		this.stopSeekTime();
		//当前时间大于 总时间 ，返回结束成功
		if(videoCurrentTime>totalTime-5)
		{
			Object[] params=new Object[]{""};
			this.sendClientMsg("EvvarelNotifyPlayBackOver",params);
		}
		else
		{
			//正常seekPlay
			this.seekNextVideoOrAudioPlay();
			videoCurrentTime++;
			this.PreSeekPlay(videoCurrentTime);
		}
	}
	//查找下一个需要播放的视频音频时间片段
	private void seekNextVideoOrAudioPlay()
	{
		for(int  key = (int) videoCurrentTime;key<totalTime;key++)
		{
			ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(String.valueOf(key));
			if(dataArray!=null)
			{
				if(dataArray!=null && dataArray.size()>0)
				{
					for(int i =0;i<dataArray.size();i++)
					{
						PlayBackDataVo playBackObj = dataArray.get(i);
						if(playBackObj.getDataType() == 3 ||playBackObj.getDataType() == 4 ||playBackObj.getDataType() == 8)
						{
							videoCurrentTime = key;
							return;
						}
					}
				}
			}
		}
	}
	//继续回放
	public void goOnBackPlay(int seekTime)
	{
		this.stopSeekTime();
		sendClientMsg("EvvarelInvokeResumePlayMedia",null);
		this.startPlayBackTime(videoCurrentTime);
		// One second less than the startVideoTime formula; the tick that restarts one second later
		// accounts for that second.
		long delayTime = (Integer.parseInt(currentVideoStreamOperationVo.getStreamStartTime())+Integer.parseInt(currentVideoStreamOperationVo.getPlayTotalTime()) - Integer.parseInt(currentVideoStreamOperationVo.getPlayBeginTime()) - videoCurrentTime - 1)*1000 ;
		currentVideoPlayEndFlag = new Timer();
		currentVideoPlayEndFlag.schedule(new currentVideoPlayEndFun(), delayTime);
	}

	//主线程rtmp链接，开始播放白板
	public void beginBackPlayWB()
	{
		ClearnTimerTask(playBackTimer);
		playBackTimer = null;
		this.startPlayBackTime(videoCurrentTime);
		startVideoTime();
	}
	//暂停回放
	public void pauseBackPlay()
	{
		this.stopSeekTime();
		Object[] params = new Object[]{playUid};
		sendClientMsg("EvvarelInvokePausePlayMedia",params);
	}

	//上一节回放
	public void playBackPrevious()
	{
		// Steps back 60 seconds, but not below zero. For example, from 40 it seeks to 0.
		int  previousTime = (int) (videoCurrentTime - this.nextInterval >=0 ?  videoCurrentTime - nextInterval : 0 );
		SeekPlay(previousTime);
	}
	//下一节回放
	public void playBackNext()
	{
		// Steps forward 60 seconds, capped at totalTime. For example, from 100 with totalTime 130
		// it seeks to 130, which SeekPlay reports as the end.
		int  nextTime = (int) (nextInterval + videoCurrentTime< totalTime ?  nextInterval + videoCurrentTime : totalTime );
		SeekPlay(nextTime);
	}

	/**
	 * Both timers are cancelled and nulled together, which is what isPlaying and the restart
	 * checks expect.
	 */
	public void stopSeekTime()
	{
		this.ClearnTimerTask(playBackTimer);
		playBackTimer = null;
		this.ClearnTimerTask(currentVideoPlayEndFlag);
		currentVideoPlayEndFlag = null;
		checkResult = BasePlayBlackClassParams.checkseek_NoStatus;
	}
	
	private void getCheckStreamTime(long total)
	{
		checkResult = checkSeek(total);
		if(checkResult== BasePlayBlackClassParams.checkseek_inStream_isCurStream)
		{
			videoCurrentTime =  total;
		}
		else if ( checkResult== BasePlayBlackClassParams.checkseek_inStream_notCurStream )
		{
			videoCurrentTime =  total;
		}
		else if ( checkResult!= BasePlayBlackClassParams.checkseek_hasStream )
		{
			videoCurrentTime =  totalTime;
		}
	}
	/**
	 * Moves a seek target past cut ranges, saves the position as progress for the class, stops the
	 * media, then either preloads shapes (which leads back to SeekPlay through startPlayData) or,
	 * near the end, seeks to the end.
	 */
	public void PreSeekPlay(long total)
	{
		long availableTime = this.getAvailableTime(total);
		boolean isfinish=false;
		
		// Any target within the last 5 seconds counts as the end and is clamped to totalTime.
		if (availableTime >= totalTime - 5)
		{
			isfinish = true;
			availableTime = totalTime;
		}
		
		videoCurrentTime = availableTime>totalTime?totalTime:availableTime;
		
		if(loginInfo!=null && loginInfo.containsKey("ClassID"))
		{
			PlayBackProgressManager.getInstance().storeProgress(loginInfo.get("ClassID"), videoCurrentTime);
		}
		
		this.stopSeekTime();
		Object[] params=new Object[]{isfinish?"1":"0"};
		sendClientMsg("EvvarelInvokeStopPlayMediaForWaitNextPlay",params);
		
		// Without a finish, preloading also restarts playback once no pages are pending; a finish
		// ends the replay as a seek to the end does.
		if (!isfinish)
		{
			//到视频中间节点进行处理
			this.startPreLoadShape();
		}
		else
		{
			this.SeekPlay(totalTime);
		}
		
	}
	/**
	 * Positions playback at a second. It starts any stream covering that second or the next stream
	 * after it, then rebuilds the whiteboard up to the new position; the timers stay stopped until
	 * playback is resumed.
	 */
	public void SeekPlay(long total)
	{
		
		// Targets within the last 5 seconds report the end right away and continue as a seek to
		// totalTime.
		if (total > totalTime-5)
		{
			total = totalTime;
			Object[] params=new Object[]{""};
			this.sendClientMsg("EvvarelNotifyPlayBackOver",params);
		}
		
		this.stopSeekTime();
		currentVideoIsPlayEnd = true;
		
		// checkSeek may already set videoCurrentTime and start a stream. When it finds a later
		// stream, the position is already past that stream's start here.
		checkResult =	checkSeek(total);
		if(checkResult== BasePlayBlackClassParams.checkseek_inStream_isCurStream)
		{
			
			videoCurrentTime =  total;
		}
		else if ( checkResult== BasePlayBlackClassParams.checkseek_inStream_notCurStream )
		{
			videoCurrentTime =  total;
		}
		else if ( checkResult!= BasePlayBlackClassParams.checkseek_hasStream )
		{
			videoCurrentTime =  totalTime;
			String  startTime = ToolsUtils.getTimeByStartTimeAndSeconds(beginTime, videoCurrentTime);
			Object[] params = new Object[]{startTime,endTime,videoCurrentTime};
			sendClientMsg("EvvarelNotifyPlayTime",params);
			this.ClearnTimerTask(this.playBackTimer);
			this.playBackTimer = null;
			this.stopTeacherVideo(false);
			// When the target was already totalTime the end is not reported again here; a target
			// clamped above has already sent its own report.
			if (total != totalTime)
				this.sendClientMsg("EvvarelNotifyPlayBackOver",null);
			playWhiteBoard(this.totalTime,true);
			
			//数据为空，回放结束
			if (total == 0 && videoCurrentTime == totalTime)
			{
				BasePlayBlackClassParams.vodHasMedia = false;
			}
			return;
		}
		else
		{
			//回放到图片
			String  startTime = ToolsUtils.getTimeByStartTimeAndSeconds(beginTime, videoCurrentTime);
			Object[] params = new Object[]{startTime,endTime,videoCurrentTime};
			sendClientMsg("EvvarelNotifyPlayTime",params);
		}
		// Landing inside a cut range hands over to PreSeekPlay, which moves past it.
		if (!this.isAvaiableTime(this.videoCurrentTime))
		{
			this.PreSeekPlay(videoCurrentTime);
		}
		else
		{
			playWhiteBoard(videoCurrentTime,true);
		}
	}
//	上堂点 to下堂点 回放白板的量播放
	private void playWhiteBoard(long seekEnd,boolean isSeek)
	{
		docslist.RemovePageAllShape();
		sendClientMsg("EvvarelNotifyClearShapesBC",null);
		for(long  key2 = 0;key2<=seekEnd;key2++)
		{
			ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(String.valueOf(key2));
			if(dataArray!=null)
			{
				if(dataArray!=null && dataArray.size()>0)
				{
					for(int i =0;i<dataArray.size();i++)
					{
						PlayBackDataVo playBackObj = dataArray.get(i);
						if((4!=playBackObj.getDataType() && 3!=playBackObj.getDataType() && 8!=playBackObj.getDataType()))
							this.executionOpertionByData(playBackObj,isSeek);
					}
				}
			}
		}
	}
	//查询查询时间点后 是否有视频
	private int checkSeek(long seekTimeIndex)
	{
		int findseek;
		if (seekTimeIndex == this.totalTime)
		{
			findseek = BasePlayBlackClassParams.checkseek_hasNoStream;
		}
		else
		{
			//left
			findseek = findLeftSeekInfoMedia(seekTimeIndex);
			
			if(findseek==BasePlayBlackClassParams.checkseek_inStream_isCurStream)
			{
				
			}
			else if (findseek == BasePlayBlackClassParams.checkseek_inStream_notCurStream)
			{
				
			}
			else if (findseek == BasePlayBlackClassParams.checkseek_outStream)
			{
				//right
				findseek = findRightSeekInfoMedia(seekTimeIndex);
			}
		}
		
		return findseek;
	}
	//查询查询时间点前后 是否有视频
	private int findLeftSeekInfoMedia(long seekTimeIndex)
	{
		for(long  key = seekTimeIndex;key>=0;key--)
		{
			ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(String.valueOf(key));
			if(dataArray!=null)
			{
				if(dataArray!=null && dataArray.size()>0)
				{
					for(int i =0;i<dataArray.size();i++)
					{
						PlayBackDataVo playBackObj =  dataArray.get(i);
						if(4==playBackObj.getDataType() || 3==playBackObj.getDataType() || 8==playBackObj.getDataType())
						{
							//音视频回放动作:记录当前时间点，更改老师视频的回放时间点
							PlayStreamOperationVo playStreamObj = (PlayStreamOperationVo)playBackObj.getDataObj();
							// A target exactly on the start second counts as outside; the right
							// search then finds that same event and starts it.
							if(seekTimeIndex<Integer.parseInt(playStreamObj.getStreamStartTime())+Integer.parseInt(playStreamObj.getPlayBeginTime()) + Integer.parseInt(playStreamObj.getPlayTotalTime())
								&& seekTimeIndex>Integer.parseInt(playStreamObj.getStreamStartTime())+Integer.parseInt(playStreamObj.getPlayBeginTime()))
							{
								long l = seekTimeIndex - (Long.parseLong(playStreamObj.getStreamStartTime()) + Long.parseLong(playStreamObj.getPlayBeginTime()));
								videoCurrentTime =  seekTimeIndex;
								stopTeacherVideo(false);
								executionOpertionByData(playBackObj,false);
								return BasePlayBlackClassParams.checkseek_inStream_notCurStream;
							}
							else
							{
								return BasePlayBlackClassParams.checkseek_outStream;
							}
						}
					}
				}
			}
		}
		return BasePlayBlackClassParams.checkseek_outStream;
	}
	/**
	 * Scans forward up to totalTime inclusive and starts the first stream event found.
	 */
	private int findRightSeekInfoMedia(long seekTimeIndex)
	{
		for(long  key = seekTimeIndex;key<=totalTime;key++)
		{
			ArrayList<PlayBackDataVo> dataArray = playBackDicData.get(String.valueOf(key));
			if(dataArray!=null)
			{
				if(dataArray!=null && dataArray.size()>0)
				{
					for(int i =0;i<dataArray.size();i++)
					{
						PlayBackDataVo playBackObj =  dataArray.get(i);
						if(4==playBackObj.getDataType() || 3==playBackObj.getDataType() || 8==playBackObj.getDataType())
						{
							videoCurrentTime =  key;
							stopTeacherVideo(false);
							executionOpertionByData(playBackObj,false);
							// The position ends one second after the stream's start, so the tick
							// does not replay that start event.
							videoCurrentTime =  key+1;
							return BasePlayBlackClassParams.checkseek_hasStream;
						}
					}
				}
			}
		}
		return BasePlayBlackClassParams.checkseek_hasNoStream;
	}
	
	
	/**
	 * Server reply with the record length in seconds in paramObj[2]. It sets the times every later
	 * step uses and is ignored after the first play.
	 */
	public void ServerInvokeInitRecord(Object[] paramObj)
	{
		//初始化本客户端的参数
       if(isFirstLogin)
       {
    	   BasePlayBlackClassParams.isSigin = true;
           System.out.println("ServerInvokeInitRecord:"+paramObj);
           beginTime = "2015-08-25 00:00:00";
           totalTime = Long.parseLong(String.valueOf(paramObj[2]));
           endTime = ToolsUtils.getTimeByStartTimeAndSeconds(beginTime, totalTime);
           Object[] params=new Object[]{null,beginTime,String.valueOf(paramObj[2]),endTime};
           System.out.println("beginTime:"+beginTime +"  totalTime:"+ totalTime);
           this.sendClientMsg("EvvarelNotifyInitRecodData",params);
       }
	}

	public void ServerInvokeSendRoomInfo(Object[] paramObj) 
	{
		if(isFirstLogin)
		{
			this.sendClientMsg("EvvarelNotifyRoomInfo",paramObj);
			System.out.println("ServerInvokeSendRoomInfo:"+paramObj);
		}
	}

	/**
	 * Loads the document list and, next, the full shape list, both only before the first play;
	 * shapes come as a list in paramObj[1].
	 */
	public void ServerInvokeDocsAll(Object[] paramObj) 
	{
		if(isFirstLogin)
		{
			docslist.Objs2Docs(paramObj,1);
			System.out.println("ServerInvokeDocsAll:"+paramObj);
		}
	}

	public void ServerInvokeShapesAll(Object[] paramObj) 
	{
		if(isFirstLogin)
		{
			ArrayList<Object> array = (ArrayList<Object>) paramObj[1];
			for(Object object : array)
			{
				PageShape shape = docslist.ConvertObjectToPageShape(object);
				docslist.flushObjectToShapeList(shape);
			}
			System.out.println("ServerInvokeShapesAll:"+paramObj);
		}
	}

	public void ServerInvokeAddFileAttachList(Object[] paramObj) 
	{
		if(isFirstLogin)
			System.out.println("ServerInvokeAddFileAttachList:"+paramObj);
	}

	/**
	 * Replaces all playback events with paramObj[1]. It uses the totalTime set by
	 * ServerInvokeInitRecord, so that reply must arrive first. In the foreground it seeks straight
	 * to 0.
	 */
	public void ServerInvokePlayBackData(Object[] paramObj) 
	{
		BaseClassParams.isVodSigin = true;
		
		PlayBackPageTimeMap.initData();
		playBackDicData = ToolsUtils.formatPlayBackData((ArrayList<Object>) paramObj[1]);
		PlayBackPageTimeMap.formateOtherData(totalTime);
		System.out.println("ServerInvokePlayBackData:"+paramObj);
		
		//发送数据准备完毕
		sendClientMsg("EvvarelNotifyPlayBaclDataReady",null);
		
		loginInfo.put("RC","RC");
		
		if(!ToolsUtils.isBackground(context)) {
		    Log.v("AVTag", "在前台");
		    this.SeekPlay(0);
		    
		} else {
			
		    Log.v("AVTag", "在后台");
		}
	}
	/**
	 * Resets to first-login state and reconnects. The client is already dropped here, so
	 * preProxyReconnect skips its own disconnect.
	 */
	public void ServerInvokePlayError(Object[] paramObj) 
	{
		this.isNeedReconnect = true;
		isFirstLogin = true;
		System.out.println("ServerInvokePlayBackData:"+paramObj);
		//清理所有缓存数据
		LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag,"清理所有缓存数据...");
		this.evvarelConnectStatus = 2;
		this.stopSeekTime();
		if(rtmpClient!=null)
		{
		 rtmpClient.disconnect();
		 rtmpClient = null;
		}
		
		this.preProxyReconnect();
	}

	/**
	 * paramObj[1] is a map whose "pageId" list becomes the page index that getShapeByPage
	 * consults.
	 */
	public void ServerInvokeShapeIndex(Object[] paramObj) 
	{
		if(isFirstLogin && paramObj!=null)
		{
			ArrayList<Object> array = (ArrayList<Object>)((Map<Object,Object>)paramObj[1]).get("pageId");

			//将页面列表转换为Map，key为pageid
			shapePageIndexDict = ToolsUtils.Array2Map(array);
		}
	}

	/**
	 * Reply to shapesRq: paramObj[1] is the page id and paramObj[2] holds its events, which are
	 * merged into the event map.
	 */
	public void ServerInvokeShapesRs(Object[] paramObj) 
	{
		//按照pageid 从服务器 获取shape信息
		String pageId = (String)paramObj[1];
		System.out.println("getShapeInfo loadRs:"+pageId);
		HashMap<String,ArrayList<PlayBackDataVo>> tmpMap = ToolsUtils.formatPlayBackData((ArrayList<Object>) paramObj[2]);
		System.out.println("getShapeInfo loadRs:Over");
		if(tmpMap!=null)
		{
			playBackDicData = ToolsUtils.mergeMap(playBackDicData,tmpMap);
			boolean allLoaded;
			// The lock pairs with startPreLoadShape so that a reply and a new pending set cannot
			// interleave.
			synchronized (this)
			{
				if(curShapePageMap!=null && curShapePageMap.containsKey(pageId))
					curShapePageMap.remove(pageId);
				allLoaded = curShapePageMap==null || curShapePageMap.size()==0;
			}
			// When the last awaited page arrives and nothing is ticking, playback starts from the
			// current position.
			if(allLoaded)
			{
				if(playBackTimer == null)
				startPlayData();
			}
		}
	}

	public void ServerInvokeKickoutNotify(Object[] paramObj) 
	{
    	this.LoginError(KooData.getString(this.context,KooData.ResStrID.loginvodother));
	}

	
	/**
	 * Like ServerInvokePlayBackData, but it restores the saved position for the class and fetches
	 * its shapes first; playback then starts when the pages arrive.
	 */
	public void ServerInvokePlayBackInfo(Object[] paramObj)
	{
		if(isFirstLogin)
		{
			BaseClassParams.isVodSigin = true;

			PlayBackPageTimeMap.initData();
			playBackDicData = ToolsUtils.formatPlayBackData((ArrayList<Object>) paramObj[1]);
			PlayBackPageTimeMap.formateOtherData(totalTime);
			System.out.println("ServerInvokePlayBackData:"+paramObj);

			loginInfo.put("RC","RC");
			
			if(loginInfo!=null && loginInfo.containsKey("ClassID"))
			{
				videoCurrentTime = PlayBackProgressManager.getInstance().getProgressByClassId(loginInfo.get("ClassID"));
			}
			
			startPreLoadShape();
		}
		
	}
	
	/**
	 * Cut ranges arrive as XML text in paramObj[1].
	 */
	public void ServerInvokePlaybackCutData(Object[] paramObj)
	{
		String cuts = (String)paramObj[1];
		mediaCutVoList = XMLUtils.resolveMediaCutInfo(cuts);
	}
	
	/**
	 *根据检点时间获取最近的可播放时间点 
	 */
	private long getAvailableTime(long time)
	{
		if (this.mediaCutVoList == null ||  this.mediaCutVoList.size() == 0){return time;}
		for (MediaCutVo mediaCut : this.mediaCutVoList)
		{
			if (mediaCut != null && time < mediaCut.getEndTime() && time > mediaCut.getStartTime())
			{
				time = mediaCut.getEndTime() +1;
			}
		}
		
		return time;
	}
	
	/**
	 * Same strict test as getAvailableTime; with no cuts every second is playable.
	 */
	private boolean isAvaiableTime(long time)
	{
		if (this.mediaCutVoList == null ||  this.mediaCutVoList.size() == 0){return true;}
		
		for (MediaCutVo mediaCut : this.mediaCutVoList)
		{
			if (mediaCut != null && time < mediaCut.getEndTime() && time > mediaCut.getStartTime())
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 预读取时间点，需要判断当前系统是否准备好可以进行预读取 无法再次翻页
	 */
	private void startPreLoadShape()
	{
		long startTime = videoCurrentTime;
		long endTime = startTime + 10 > totalTime? totalTime :startTime+10;
		
		//如果当前开始播放，开始计算下次需要加载的白板图
		if (this.isPlaying())
		{
			HashMap<String,String> tmpShapePageMap = ToolsUtils.getNeedLoadshapePageIdByRangeTime(loadShapePageMap,playBackDicData,shapePageIndexDict,startTime,endTime);
			
			ToolsUtils.mergeLoadShapeMap(loadShapePageMap,tmpShapePageMap);

			if(tmpShapePageMap!=null && !tmpShapePageMap.isEmpty() )
			{
				for(String key:tmpShapePageMap.keySet())
				{
			        System.out.println("getShapeInfo preload ing:"+key);
					getShapeByPage(key);
				}
			}
		}
		else 
		{
			HashMap<String,String> pagesToLoad;
			synchronized (this)
			{
				curShapePageMap = ToolsUtils.getNeedLoadshapePageIdByRangeTime(loadShapePageMap,playBackDicData,shapePageIndexDict,startTime,endTime);
				ToolsUtils.mergeLoadShapeMap(loadShapePageMap,curShapePageMap);
				// Requests are sent outside the lock from a copy, so ServerInvokeShapesRs can
				// remove answered pages meanwhile.
				pagesToLoad = curShapePageMap==null ? null : new HashMap<String,String>(curShapePageMap);
			}
			//循环取shape逻辑
			if(pagesToLoad!=null && !pagesToLoad.isEmpty() )
			{
				for(String key:pagesToLoad.keySet())
				{
			        System.out.println("getShapeInfo preload:"+key);
					getShapeByPage(key);
				}
			}
			else
			{
				if(this.playBackTimer==null)
					this.startPlayData();
			}
		}
	}

	//根据日期字典，获取shape数据
	public void getShapeByPage(String pageId) 
	{
		if(shapePageIndexDict!=null && shapePageIndexDict.containsKey(pageId) &&shapePageIndexDict.get(pageId)!=null)
		{
			Object[] args=new Object[]{pageId};
			sendEvvarelMsg("shapesRq",args);

			//从字典中删除
			shapePageIndexDict.remove(pageId);
		}
	}

	/**
	 * The first call ends the first-login phase and tells the UI the data is ready. Playback only
	 * resumes in the foreground; in the background it waits for a later start.
	 */
	private void startPlayData()
	{
		if(this.isFirstLogin)
		{
			isFirstLogin = false;
			this.sendClientMsg("EvvarelNotifyPlayBaclDataReady",null);
		}
		if(!ToolsUtils.isBackground(context)) {
		    Log.v("AVTag", "在前台");
		    this.SeekPlay(this.videoCurrentTime);
		} else {
			
		    Log.v("AVTag", "在后台");
		}
		
	}

	public void SendDeviceInfo() 
	{
		/**设备信息**/
		UserLocalInfo userLocalInfo = UserLocalInfo.getInstance();
		String sPCInfo="android " + android.os.Build.VERSION.RELEASE;
		Map<String,String> param=new HashMap<String,String>();
		param.put("sysVersion",sPCInfo);
		param.put("browerInfo", "");
		param.put("customer", BaseClassParams.CUSTOMER);
		param.put("localIp", "127.0.0.1");
		param.put("accessMethod", "app");
		param.put("devInfo",android.os.Build.MODEL);
		Object[] objs=new Object[]{param};
	}

	
	/**
	 * Echoes the requested page id back to the UI as a shapes response.
	 */
	public void ClientInvokeGetShapesRQFun(String sPageID) 
	{
		Object[] objs=new Object[]{sPageID};
       this.sendClientMsg("EvvarelNotifyGetShapesRS",objs);
	}
	
	public CUser GetLocalUser()
	{
		return localUser;
	}

	/**
	 * Full shutdown. It disables reconnect and playback restart, clears cached state, the login
	 * map and the proxy lists, disconnects, and releases the speed-test connections.
	 */
	public void ReleaseAllSource() 
	{
		//取消重连，清理运行状态信息
		this.isNeedReconnect = false;
		BaseClassParams.isVodSigin = false;
		this.stopTeacherVideo(false);

		checkResult =	BasePlayBlackClassParams.checkseek_NoStatus ; 
		loadShapePageMap.clear();
		
		LogUtils.Log(LogUtils.LogType.notice, LogUtils.EvvarelTag,"清理所有缓存数据...");
		this.evvarelConnectStatus = 2;
		BasePlayBlackClassParams.isSigin = false;
		// With proxyIp cleared, the next connect picks a proxy from the list again.
		BaseClassParams.proxyIp = null;
		this.stopSeekTime();
		this.ClearnTimerTask(heartTimer);
		ServerListManage.initData();
		if(loginInfo!=null)
			loginInfo.clear();
		if(rtmpClient!=null)
		{
		 rtmpClient.disconnect();
		 rtmpClient = null;
		}
		if(proxySpeedTest != null)
		{
			proxySpeedTest.releaseAllConnect();
		}
		System.gc();
		LogUtils.Log(LogUtils.LogType.verbose, LogUtils.EvvarelTag,"清理完毕...");
	}

	/**
	 * Playing means the global play flag is set and the tick timer is running.
	 */
	private boolean isPlaying()
	{
		if (BaseClassParams.vodIsPlay && this.playBackTimer != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
