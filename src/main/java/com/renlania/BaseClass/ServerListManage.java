/*
 * Hands out proxy and media server entries from static lists through static cursors: the
 * next-methods walk a list round-robin, the random method picks a position, and getFirstMediaList
 * returns entry 0. All media methods share mediaIndex, so their calls change each other's order;
 * initData rewinds every cursor.
 */
package com.renlania.BaseClass;

import com.utils.ToolsUtils;

import java.util.List;
import java.util.Map;

public class ServerListManage {
	public static List<Map<String,String>> proxyList = null;
	public static List<Map<String,String>> medaList = null;
	
	public static int proxyIndex = 0;
	public static int mediaIndex = 0;
	
	public static int audioUpIndex = 0;
	
	public static Map<String,String> getNextProxyList(){
		if(proxyList == null){
			return null;
		}
		if(proxyList == null || proxyIndex + 1 > proxyList.size()){
			proxyIndex = 0;
		}
		// With 3 entries the cursor returns 0, 1 and 2, then the check 3+1>3 resets it and entry 0
		// comes back.
		return proxyList.get(proxyIndex++);
	}
	
	public static Map<String,String> getNextMedaList(){
		if(medaList == null || mediaIndex + 1 > medaList.size()){
			mediaIndex = 0;
		}
		return medaList.get(mediaIndex++);
	}
	
	/**
	 * 随机获取地址
	 */
	public static Map<String,String> getRandomMedaList(){
		if(medaList == null){
			return null;
		}
		if(medaList.size() > 1)
		{
			if(medaList!=null&&medaList.size()>1){
			  mediaIndex = ToolsUtils.GetRangeRandom(-1, medaList.size());
			}
			if(mediaIndex>=medaList.size()){
				mediaIndex = 0;
			}
		}
		else
		{
			mediaIndex = 0;
		}
		return medaList.get(mediaIndex++);
	}
	
	
	public static Map<String,String> getFirstMediaList(){
		
	    Map<String,String> serverListMap = null ;
		if(medaList == null || medaList.size() == 0){
		  serverListMap = null ; 
		}else{
			 mediaIndex = 0;
			 // Unlike the other getters this leaves mediaIndex at 0, so the next getNextMedaList
			 // call returns this same entry again.
			 serverListMap = medaList.get(mediaIndex);
		}
		return serverListMap ; 
	}
	
	/**
	 * 重置服务器数据
	 */
	public static void initData() {
		proxyIndex = 0;
		mediaIndex = 0;
		audioUpIndex = 0;
	}
	
}
