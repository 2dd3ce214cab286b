/*
 * Runs the RTMP timing test against proxy servers, building one RtmpSpeed per server with the
 * proxy application name and the "proxyTest" module. initTestData must come first: it fills six
 * user properties, including ClientType, and a 128-character payload. Each RtmpSpeed calls
 * execute, which stores its time in the matching map as averageSpeed. The first result sorts the
 * list and sends "proxyTestOver" to the outer handler. When results reach the list size, a final
 * sort runs and all connections are destroyed.
 */
package com.renlania.netspeed;

import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.MapComparable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxySpeedTest implements CallBack {
	private int curTestCount ;
	private List<Map<String , String>> serverList;
	private List<RtmpSpeed> rtmpList;
	private HashMap<String, String> testMap;
	/**
	 * initTestData appends this many "1" characters to build the payload.
	 */
	private static final int speedTestByteCount = 128;
	private String sendStr = "";
	private final int testCout = 1;
	private final int testTimeOut = 5;
	/**
	 * Result count at which the outer handler is told; 1 means the first report.
	 */
	private final int MAXCOUTTESTOVER = 1;
	private CallBack handler;
	public ProxySpeedTest(CallBack h){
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
		testMap.put("ClientType", "3");
		// Payload built here; beginTestSpeed depends on it and on testMap being set.
		for( int i = 0 ;i < speedTestByteCount ; i++ ){
			sendStr += "1";
		}
	}
	
	public void beginTestSpeed(List<Map<String , String>> serverlist){
		// Reset before the new list is stored so counts from this run compare against its size.
		curTestCount = 0;
		serverList = serverlist;
		rtmpList = new ArrayList<RtmpSpeed>();
		for( Map<String, String> map : serverlist ){
			String ip = map.get("ip");
			String port = map.get("port");
			// Each client gets the same shared property map, wrapped as its single element.
			Object[] userPropertiesForTest = { testMap };
			RtmpSpeed rtmpSpeed = new RtmpSpeed(ip, port, sendStr, "proxyTest",
					userPropertiesForTest, BaseClassParams.proxyAppName, this);
			rtmpSpeed.readyStartTest(testCout, testTimeOut);
			rtmpList.add(rtmpSpeed);
		}
		System.out.println("test size:"+serverlist.size());
		// Connections start only after all clients are listed, so releaseAllConnect sees each one.
		for (RtmpSpeed rtmpSpeed : rtmpList) {
			rtmpSpeed.startTest();
		}
	}	
	
	
	private void testOver(){
		MapComparable mapComparable = new MapComparable();
		// Sorts in place, so the caller's list order changes.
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
		curTestCount = curTestCount + 1;
		// obj[2] is the mean time; obj[0] and obj[1] are the ip and port.
		System.out.println(""+curTestCount+"/"+serverList.size()+" -> "+String.valueOf(obj[2]));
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
		// For a one-server list this and the next branch fire on the same call.
		if( curTestCount == MAXCOUTTESTOVER ){
			testOver();
		}
		if( curTestCount >= serverList.size() ){
			testAllOver();
		}
		System.out.println("proxy call back..................");
	}
	
	/**
	 * Runs when every server has reported; sorts again and frees every connection.
	 */
	private void testAllOver(){
		MapComparable mapComparable = new MapComparable();
		Collections.sort(serverList, mapComparable);
		releaseAllConnect();
	}
	
	public void releaseAllConnect(){
		if(rtmpList != null){
			for (RtmpSpeed rtmpSpeed : rtmpList) {
				rtmpSpeed.destory();
			}
		}
	}
}
