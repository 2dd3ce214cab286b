/*
 * Runs the same per-server RTMP timing test for playback servers, using the VOD application name
 * and the "playbackTest" module. initTestData must run before beginTestSpeed. Here it leaves the
 * property map empty and builds a 128-character payload. Results arrive in execute, which records
 * each server's time as averageSpeed. The first result sorts the list and sends "proxyTestOver" to
 * the outer handler. When results equal the list size, the list is sorted again and all
 * connections are destroyed.
 */
package com.renlania.netspeed;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.MapComparable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackSpeedTest implements CallBack {
	private int curTestCount ;
	private List<Map<String , String>> serverList;
	private List<RtmpSpeed> rtmpList;
	private HashMap<String, String> testMap;
	/**
	 * initTestData repeats "1" this many times to form the payload.
	 */
	private static final int speedTestByteCount = 128;
	private String sendStr = "";
	private final int testCout = 1;
	private final int testTimeOut = 5;
	/**
	 * Threshold for testOver; at 1 the handler is notified on the first result.
	 */
	private final int MAXCOUTTESTOVER = 1;
	private CallBack handler;
	public PlayBackSpeedTest(CallBack h){
		 curTestCount = 0;
		 handler = h;
	}
	public void initTestData(){
		testMap = new HashMap<String, String>();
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
			// Encryption is left at RtmpSpeed's default because setEncrypted is not called.
			RtmpSpeed rtmpSpeed = new RtmpSpeed(ip, port, sendStr, "playbackTest",
					userPropertiesForTest, BaseClassParams.vodAppName, this);
			rtmpSpeed.readyStartTest(testCout, testTimeOut);
			rtmpList.add(rtmpSpeed);
		}
		System.out.println("test size:"+serverlist.size());
		// Every client is prepared and listed before any connects.
		for (RtmpSpeed rtmpSpeed : rtmpList) {
			rtmpSpeed.startTest();
		}
	}	
	
	
	private void testOver(){
		MapComparable mapComparable = new MapComparable();
		// Sorting mutates the caller's list, so its order reflects MapComparable afterward.
		Collections.sort(serverList, mapComparable);
		for( Map<String , String> map : serverList  ){
			String mapIp = map.get("ip");
			String mapPort = map.get("port");
			String averageSpeed = map.get("averageSpeed");
			System.out.println("proxy sort reault:"+ mapIp+":"+mapPort + "  " +averageSpeed);
		}
		Object[] obj = {"proxyTestOver"};
		handler.execute(obj);
	}

	@Override
	public synchronized void execute(Object[] obj) {
		// Zeroed at the start of each run in beginTestSpeed.
		curTestCount = curTestCount + 1;
		// obj carries ip, port and mean time, in that order.
		System.out.println(""+curTestCount+"/"+serverList.size());
		String ip = (String)obj[0];
		String port = (String)obj[1];
		double speed = Double.parseDouble(String.valueOf(obj[2]));
		for( Map<String ,String> map : serverList ){
			String mapIp = map.get("ip");
			String mapPort = map.get("port");
			if( mapIp.equals(ip) && mapPort.equals(port)  ){
				map.put("averageSpeed", String.valueOf(speed) );
				break;
			}
		}
		// With one server, this branch and the next both run on the same call, testOver first.
		if( curTestCount == MAXCOUTTESTOVER ){
			testOver();
		}
		if( curTestCount >= serverList.size() ){
			testAllOver();
		}
		System.out.println("proxy call back..................");
	}
	
	/**
	 * Reached once every server has reported; sorts the final results and closes all clients.
	 */
	private void testAllOver(){
		MapComparable mapComparable = new MapComparable();
		Collections.sort(serverList, mapComparable);
		releaseAllConnect();
	}
	
	/**
	 * Safe to call before beginTestSpeed since a null rtmpList is skipped.
	 */
	public void releaseAllConnect(){
		if(rtmpList != null){
			for (RtmpSpeed rtmpSpeed : rtmpList) {
				rtmpSpeed.destory();
			}
		}
	}
}
