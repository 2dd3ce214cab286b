/*
 * Reads and writes small app settings in the private "ixleriaKaoyan" preferences file, and
 * per-user site host fields in a separate "ixleriaKaoyan_Host" file. Every save uses commit, which
 * writes synchronously on the calling thread. Some methods also set in-memory statics: saveHost
 * and getHost assign Constants.videoHost, and saveDifferentTime sets the downloader module's
 * Constants.differentTime, which getDifferentTime does not touch. Getters fall back to 0, false or
 * an empty string when a key was never saved.
 */
package com.ixleria.kaoyan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixleria.kaoyan.more.entity.Host;

public class PreferenceUtils {
	/**
	 * 保存用户选择的播放类型
	 * 
	 * @param context
	 * @param state
	 */
	public static void saveUserPlaySelected(Context context,int state){
		// Same file and mode as every other method in this class except the host pair.
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("playSelected", state);
		editor.commit();
	}
	
	/**
	 * 获得用户选择的播放类型，默认为0
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserPlaySelectd(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		int userSelected = sharedPreferences.getInt("playSelected", 0);
		return userSelected;
	}
	
	
	/**
	 * 保存用户选择的下载类型
	 * 
	 * @param context
	 * @param state
	 */
	public static void saveUserDownloadSelected(Context context,int state){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("downloadSelected", state);
		editor.commit();
	}
	
	
	/**
	 * 获得用户选择的下载类型，默认为0
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserDownloadSelectd(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		int userSelected = sharedPreferences.getInt("downloadSelected", 0);
		return userSelected;
	}
	
	/**
	 * 忽略的版本版本
	 * @param context
	 * @param version
	 */
	public static void saveIgnoredVersion(Context context,long version){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("ignoredVersion", version);
		editor.commit();
	}
	
	public static Long getIgnoredVersion(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		// The primitive is boxed on return, so the result is never null; 0 when no version was
		// ignored.
		long ignoredVersion =  sharedPreferences.getLong("ignoredVersion", 0);
		return ignoredVersion;
	}
	/**
	 * 学季
	 * @param context
	 * @param userId
	 * @param season
	 */
	//科目需要按用户ID
	public static void saveSeason(Context context,String userId,String season){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key embeds the user id, e.g. userId "42" gives season42; a null userId becomes
		// seasonnull.
		editor.putString("season"+userId, season);
		editor.commit();
	}

	/**
	 * 获取季节值，数据默认值为""
	 * @param context
	 * @return
	 */
	public static String getSeason(Context context,String userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		// Looks up the same userId-suffixed key as saveSeason, so another user's season is not
		// returned.
		String season =  sharedPreferences.getString("season"+userId, "");
		return season;
	}
	
	/**
	 * 存储域名<br>
	 * 注：存放于Constants.videoHost中
	 * @param context
	 */
	public static void saveHost(Context context,String userId,Host host){
		// The static is set before anything is written; a null host is stored there and then getId
		// throws.
		Constants.videoHost = host;
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan_Host", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each field gets its own key suffixed with the user id, e.g. siteId_42, so users on one
		// device keep separate hosts.
		editor.putString("siteId_"+userId, host.getId());
		editor.putString("siteName_"+userId, host.getSiteName());
		editor.putString("siteDomain_"+userId, host.getSiteDomain());
		editor.putString("siteHost_"+userId, host.getSiteHost());
		editor.putString("siteStatus_"+userId, host.getSiteStatus());
		editor.putString("siteOrderNo_"+userId, host.getOrderNo());
		editor.commit();
	}
	
	/**
	 * 获得域名
	 * <br>
	 * 注：从SharedPreferences中获取，获取到之后保存到Constants.videoHost中
	 * @param context
	 * @param userId
	 * @return
	 */
	public static Host getHost(Context context,String userId){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan_Host", Context.MODE_PRIVATE);
		String id = sharedPreferences.getString("siteId_"+userId,"");
		String siteName = sharedPreferences.getString("siteName_"+userId, "");
		String siteDomain =  sharedPreferences.getString("siteDomain_"+userId, "");
		String siteHost = sharedPreferences.getString("siteHost_"+userId, "");
		String siteStatus = sharedPreferences.getString("siteStatus_"+userId, "");
		String orderNo = sharedPreferences.getString("siteOrderNo_"+userId, "");
		// Never null: a user with nothing saved gets a Host whose strings are all empty.
		// Constructor order differs from key order: id, orderNo, siteDomain, siteHost, siteName,
		// siteStatus.
		Host host = new Host(id, orderNo, siteDomain, siteHost, siteName, siteStatus, true);
		// Overwrites the static even when nothing was stored, replacing any host set earlier.
		Constants.videoHost = host;
		return host;
	}

	/**
	 * 专门为1V1提示保存是否提示
	 * 
	 * @param context
	 */
	public static void save121Tips(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only ever written as true; nothing in this class clears it, so get121Tips stays true
		// once saved.
		editor.putBoolean("121HostTips", true);
		editor.commit();
	}
	
	/**
	 * 获取是否提示标示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean get121Tips(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		boolean istips =  sharedPreferences.getBoolean("121HostTips", false);
		return istips;
	}

	/**
	 * 存储服务器时间差
	 * @param context
	 * @param differentTime
	 */
	public static void saveDifferentTime(Context context,long differentTime){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("differentTime", differentTime);
		editor.commit();
		// Also pushes the value into the downloader module's static so it is used there without a
		// preferences read.
		com.ixleria.downloader.utils.Constants.differentTime = differentTime;
	}
	
	/**
	 * 获取服务器时间差<br>
	 * 从SharedPreferences读取，默认为0
	 * @param context
	 * @return
	 */
	public static long getDifferentTime(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ixleriaKaoyan", Context.MODE_PRIVATE);
		// Reads storage only; the downloader static is left as it is.
		long differentTime = sharedPreferences.getLong("differentTime", 0);
		return differentTime;
	}
}
