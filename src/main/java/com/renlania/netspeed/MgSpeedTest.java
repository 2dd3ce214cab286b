/*
 * Runs an RTMP round-trip timing test against every server in a caller's list and reports back
 * through a CallBack. initTestData must run first, because it builds the user-property map and
 * payload string that beginTestSpeed gives to one RtmpSpeed per server. Each of those RtmpSpeed
 * objects reports to this object through execute, which stores its time in the matching server map
 * as averageSpeed. After the first report the list is sorted and the outer handler gets
 * "mediaTestOver". Once the report count reaches the list size, the list is sorted again and every
 * connection is destroyed.
 */
package com.renlania.netspeed;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.MapComparable;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MgSpeedTest implements CallBack {
	private int curTestCount ;
	private List<Map<String , String>> serverList;
	private List<RtmpSpeed> rtmpList;
	private HashMap<String, String> testMap;
	/**
	 * Payload length in characters: initTestData appends this many "1" characters to sendStr.
	 */
	private static final int speedTestByteCount = 103;
	private String sendStr = "";
	private final int testCout = 1;
	private final int testTimeOut = 5;
	/**
	 * Number of reports after which testOver notifies the outer handler; at 1 that is the first
	 * result.
	 */
	private final int MAXCOUTTESTOVER = 1;
	private CallBack handler;
	public MgSpeedTest(CallBack h){
		 curTestCount = 0;
		 handler = h;
	}
	public void initTestData(){
		testMap = new HashMap<String, String>();
		testMap.put("ClassID", "99");
		testMap.put("UserID", "0");
		testMap.put("UserDBID", "1"); 
		testMap.put("UserName", "name");
		testMap.put("UserType", "0");
		for( int i = 0 ;i < speedTestByteCount ; i++ ){
			sendStr += "1";
		}
	}
	
	public void beginTestSpeed(List<Map<String , String>> serverlist){
		serverList = serverlist;
		curTestCount = 0;
		rtmpList = new ArrayList<RtmpSpeed>();
		for( Map<String, String> map : serverlist ){
			String ip = map.get("ip");
			String port = map.get("port");
			Object[] userPropertiesForTest = { testMap };
			RtmpSpeed rtmpSpeed = new RtmpSpeed(ip, port, sendStr, "MGTest",
					userPropertiesForTest, BaseClassParams.mgAppName, this);
			// Must come before readyStartTest, which applies the flag when it builds the
			// RTMPClient; only this test turns encryption off.
			rtmpSpeed.setEncrypted(false);
			rtmpSpeed.readyStartTest(testCout, testTimeOut);
			rtmpList.add(rtmpSpeed);
		}
		System.out.println("test size:"+serverlist.size());
		// Connections start only after every client is in rtmpList, so releaseAllConnect, reached
		// from a callback, sees the full list.
		for (RtmpSpeed rtmpSpeed : rtmpList) {
			rtmpSpeed.startTest();
		}
	}	
	
	
	private void testOver(){
		MapComparable mapComparable = new MapComparable();
		// MapComparable's ordering is applied in place, so the caller's own list is reordered.
		Collections.sort(serverList, mapComparable);
		for( Map<String , String> map : serverList  ){
			String mapIp = map.get("ip");
			String mapPort = map.get("port");
			String averageSpeed = map.get("averageSpeed");
			LogUtils.Log(LogUtils.LogType.debug, LogUtils.EvvarelTag, "mg speed "+ mapIp+":"+mapPort + "  " +averageSpeed);
		}
		Object[] obj = {"mediaTestOver"};
		handler.execute(obj);
	}

	@Override
	public synchronized void execute(Object[] obj) {
		// curTestCount is zeroed by each beginTestSpeed, so every run counts only its own
		// results.
		curTestCount = curTestCount + 1;
		// obj holds the ip, port and mean time sent by RtmpSpeed.NotifySpeedResult, in that order.
		System.out.println(""+curTestCount+"/"+serverList.size()+" -> "+String.valueOf(obj[2]));
		String ip = (String)obj[0];
		String port = (String)obj[1];
		double speed = Double.parseDouble(String.valueOf(obj[2]));
		for( Map<String ,String> map : serverList ){
			String mapIp = map.get("ip");
			String mapPort = map.get("port");
			// A report matching no server map still counts toward curTestCount but writes no
			// averageSpeed.
			if( mapIp.equals(ip) && mapPort.equals(port)  ){
				map.put("averageSpeed", String.valueOf(speed) );
				break;
			}
		}
		// With a single server both branches run on one call: testOver notifies the handler, then
		// testAllOver sorts and releases.
		if( curTestCount == MAXCOUTTESTOVER ){
			testOver();
		}
		if( curTestCount >= serverList.size() ){
			testAllOver();
		}
		System.out.println("media call back..................");
	}
	
	private void testAllOver(){
		MapComparable mapComparable = new MapComparable();
		Collections.sort(serverList, mapComparable);
		releaseAllConnect();
	}
	
	/**
	 * Does nothing until beginTestSpeed has created rtmpList.
	 */
	public void releaseAllConnect(){
		if(rtmpList != null){
			for (RtmpSpeed rtmpSpeed : rtmpList) {
				rtmpSpeed.destory();
			}
		}
	}
}
