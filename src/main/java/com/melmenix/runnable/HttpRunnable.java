/*
 * Downloads a page image on a worker thread and posts it to a Handler, with a shared static cache
 * keyed by URL while caching is on. The static m_sCurUrl holds the newest non-precache request,
 * and run checks it before and after the download so that only that request's result is delivered.
 * Precache tasks only fill the cache. setCatchBitmap switches caching and empties the cache.
 */
package com.melmenix.runnable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.utils.LogUtils;
import com.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRunnable implements Runnable {
	private String m_sObjUrl;
	private String m_sObjPageID;
	private int m_nMsgID;
	private Handler m_handler;
	/**
	 * When a cache miss finds more than this many entries, the cache is cut down to 6.
	 */
	private static final int MAXCACHEPAGENUM = 10;
	private static boolean m_bCatchBmp = false;
	private boolean isPreCache = false;
	private static Map<String, Bitmap> m_mapUrlBmp= new HashMap<String, Bitmap>();// 每个url只缓存一个bmp
	private static String m_sCurUrl;// 最近请求的url，只为它发送bmp消息
	
	public HttpRunnable(Handler handler, int nMsgID, String sUrl, String sPageID) {
		m_handler = handler;
		m_nMsgID = nMsgID;
		m_sObjUrl = sUrl;
		// Each task made here becomes the current request, so older plain tasks stop delivering
		// results.
		m_sCurUrl = sUrl;
		m_sObjPageID = sPageID;
	}
	public HttpRunnable(Handler handler, int nMsgID, String sUrl, String sPageID,Boolean isPreCache) {
		m_handler = handler;
		m_nMsgID = nMsgID;
		m_sObjUrl = sUrl;
		if (!isPreCache) m_sCurUrl = sUrl;
		m_sObjPageID = sPageID;
		this.isPreCache = isPreCache;
	}
	
	public static void setCatchBitmap(boolean bCatch) {
		m_bCatchBmp = bCatch;
		// Every cached bitmap is recycled before removal, and the current URL is reset so that
		// pending non-precache tasks no longer match it.
		Iterator<Map.Entry<String, Bitmap>> entries = m_mapUrlBmp.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Bitmap> entry = entries.next();
			entry.getValue().recycle();
			entries.remove();
		}
		m_mapUrlBmp.clear();
		m_sCurUrl = "";
	}
	
	public static boolean getCatchBitmap() {
		return m_bCatchBmp;
	}


	@Override
	public void run() {
		if (m_handler != null) {
			// 只处理最近请求的url，预缓存除外
	        if(isPreCache || (m_sCurUrl!=null && m_sCurUrl.equals(m_sObjUrl))){
	        	Message msg = new Message();
				msg.what = m_nMsgID;
				Bundle bundle = new Bundle();
				bundle.putString("sUrlPic", m_sObjUrl);
				bundle.putString("sPageID", m_sObjPageID);
				msg.setData(bundle);
				// An empty URL skips the download, and the message is sent with obj left null.
				if(!m_sObjUrl.isEmpty()){
					msg.obj = getHttpBitmap(m_sObjUrl);
				}
				if(isPreCache){
					System.out.println("cache pre page ok "+m_sObjPageID);
				}else{
					// This is checked again because a newer request may have replaced the current
					// URL during the download; the stale result is then only logged.
					if (m_sCurUrl != null && m_sCurUrl.equals(m_sObjUrl)){
						m_handler.sendMessage(msg);
						System.out.println("cache cur page ok "+m_sObjPageID);
					}else{
						LogUtils.Log(LogUtils.LogType.info, LogUtils.MainTag, "HttpRunnable sendMessage optimization! pageID:" + m_sObjPageID);
					}
				}
	        }else{
	        	LogUtils.Log(LogUtils.LogType.info, LogUtils.MainTag, "HttpRunnable getHttpBitmap optimization! pageID:" + m_sObjPageID);
	        }
		}
	}
	
	public Bitmap getHttpBitmap(String sUrl) {
		Bitmap bitmap = null;
		
		if (m_bCatchBmp) {
			if (m_mapUrlBmp.containsKey(sUrl)) {
				bitmap = m_mapUrlBmp.get(sUrl);
				if(bitmap != null)
					return bitmap;
			}else if( m_mapUrlBmp.size() > MAXCACHEPAGENUM){
				int n = m_mapUrlBmp.size();
				Iterator<Map.Entry<String, Bitmap>> entries = m_mapUrlBmp.entrySet().iterator();
				while (entries.hasNext()) {
					if(--n > 5){
						entries.next();
						entries.remove();
					}else{
						break;
					}
				}
			}
		}
		URL url;
		try {
			url = new URL(sUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// A malformed URL returns null without touching the cache.
			return bitmap;
		}

		HttpURLConnection conn = null;
		InputStream iStream = null;
		try {
			if(isPreCache){
				System.out.println("cache pre page start "+m_sObjPageID);
			}else{
				System.out.println("cache cur page start "+m_sObjPageID);
			}
			conn = (HttpURLConnection) url.openConnection();
			// A timeout of 0 means waiting for the connection with no limit.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();

			iStream = conn.getInputStream();
			if (iStream != null) {
				bitmap = UIUtils.decodeStream(iStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request returns null and caches nothing.
			return bitmap;
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Only bitmaps that decoded to non-null are stored, and only while caching is on.
		if (m_bCatchBmp && bitmap != null) {
			m_mapUrlBmp.put(sUrl, bitmap);
		}
		
		return bitmap;
	}
	
	/**
	 * Reports only whether the URL has a cache entry; it loads nothing.
	 */
	public static boolean isExitCache(String sUrl){
		if(m_mapUrlBmp!=null && m_mapUrlBmp.containsKey(sUrl)){
			return true;
		}
		return false;
	}
}
