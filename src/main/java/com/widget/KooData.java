/*
 * Holds state shared across the app in one lazily created instance: the live and playback service
 * objects, the JNI adapter, the current whiteboard bitmap and page, a main-thread Handler, the
 * video container and the camera media objects. resetData clears the whiteboard and UI state but
 * keeps the service, vodService and avJni references. The static getString maps each ResStrID
 * constant to its string resource and loads the text through a Context.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.LinearLayout;

import com.welmetec.R;
import com.media.AdapterJni;
import com.renlania.rtmptclient.AppEvvarelServer;
import com.renlania.rtmptclient.PlayBackEvvarelServer;

public class KooData {
	/**
	 * Created on the first getInstance call and kept for the whole process.
	 */
	private static KooData kooData = null;
	private AppEvvarelServer service = null; //保存服务对象
	private PlayBackEvvarelServer vodService = null;//保存点播服务对象
	private AdapterJni avJni = null;       // 保存JNI对象
	private Bitmap wbBmp = null;           // 白板数据
	private String sWBPageID = "";         //白板页ID
	/**
	 * Starts as true and is set back to true by resetData.
	 */
	private boolean bWhiteBoard=true;
	private Handler handerMain;
	
	private LinearLayout sdlVideoPlayerId;//视频容器
	
	private Object[] tempMediaObj = null;//摄像头视频资源状态故障时返回设备资源对象

	private KooData(){
		
	}
	
	/**
	 * Only creation is synchronized, so concurrent first calls share one instance; the getters and
	 * setters are plain field access.
	 */
	public static synchronized KooData getInstance(){
		if (kooData == null) {
			kooData = new KooData();
		}
		
		return kooData;
	}
	
	/**
	 * Leaves service, vodService and avJni in place, so the connections outlive a reset of the
	 * whiteboard and view state.
	 */
	public void resetData(){
		 wbBmp = null;
		 sWBPageID = "";
		 bWhiteBoard=true;
		 handerMain = null;
		 sdlVideoPlayerId = null;
		 tempMediaObj = null;
	}
	
	public AppEvvarelServer getService() {
		return service;
	}
	public void setService(AppEvvarelServer service) {
		this.service = service;
	}
	public AdapterJni getAvJni() {
		return avJni;
	}
	public void setAvJni(AdapterJni avJni) {
		this.avJni = avJni;
	}
	public Bitmap getWbBmp() {
		return wbBmp;
	}
	public String getWbPageID() {
		return sWBPageID;
	}	
	public void setWBPageID(String sWBPageID) {
		this.sWBPageID=sWBPageID;
	}
	public boolean getbWhiteBoard() {
		return bWhiteBoard;
	}
	
	/**
	 * Replaces all three whiteboard values at once so the bitmap, page ID and flag stay matched.
	 */
	public void setWbData( Bitmap curBmp,String PageID,boolean bWhiteBoard) {
		wbBmp=curBmp;
		sWBPageID=PageID;
		this.bWhiteBoard=bWhiteBoard;
	}
	
	/**
	 * Writes the same three fields as setWbData, so live and playback whiteboard data share one
	 * slot and the last writer wins.
	 */
	public void setPlayBackWbData( Bitmap curBmp,String PageID,boolean bWhiteBoard) {
		wbBmp=curBmp;
		sWBPageID=PageID;
		this.bWhiteBoard=bWhiteBoard;
	}
	
	public Handler getHanderMain() {
		return handerMain;
	}
	
	public void setHanderMain(Handler handerMain) {
		this.handerMain = handerMain;
	}
	
	public PlayBackEvvarelServer getVodService() {
		return vodService;
	}
	
	public void setVodService(PlayBackEvvarelServer vodService) {
		this.vodService = vodService;
	}
	
	public LinearLayout getSdlVideoPlayerId() {
		return sdlVideoPlayerId;
	}
	public void setSdlVideoPlayerId(LinearLayout sdlVideoPlayerId) {
		this.sdlVideoPlayerId = sdlVideoPlayerId;
	}
	
	public Object[] getTempMediaObj() {
		return tempMediaObj;
	}
	
	public void setTempMediaObj(Object[] tempMediaObj) {
		this.tempMediaObj = tempMediaObj;
	}
	
	
	/**
	 * Each of the 20 ResStrID constants has a case, so the empty-string return is reached only if
	 * a constant is added without one. A null resId throws NullPointerException at the switch.
	 */
	public static String getString(Context context,ResStrID resId){
		int nStrID = 0;
		switch (resId) {
			case checkusererr:
				nStrID = R.string.checkusererr;
				break;
	
			case proxymgnull:
				nStrID = R.string.proxymgnull;
				break;
	
			case mediamgnull:
				nStrID = R.string.mediamgnull;
				break;
	
			case recodernostart:
				nStrID = R.string.recodernostart;
				break;
				
			case classoverdue:
				nStrID = R.string.classoverdue;
				break;
	
			case classrecoding:
				nStrID = R.string.classrecoding;
				break;
	
			case mainconnecterr:
				nStrID = R.string.mainconnecterr;
				break;
				
			case networkerror:
				nStrID = R.string.networkerror;
				break;
				
			case loginerr3:
				nStrID = R.string.loginerr3;
				break;
				
			case serverdisconnectforoper:
				nStrID = R.string.serverdisconnectforoper;
				break;
				
			case classnoexits:
				nStrID = R.string.classnoexits;
				break;
	
			case loginother:
				nStrID = R.string.loginother;
				break;
	
			case serverdisconnect:
				nStrID = R.string.serverdisconnect;
				break;
	
			case openMediaDocTip:
				nStrID = R.string.openMediaDocTip;
				break;
				
			case noTeacherNoPraise:
				nStrID = R.string.noTeacherNoPraise;
				break;
				
			case noTeacherNoTgif:
				nStrID = R.string.noTeacherNoTgif;
				break;
			case loginvodother:
				nStrID = R.string.loginvodother;
				break;	
			case hello:
				nStrID = R.string.hello;
				break;	
			
			case startswitchline:
				nStrID = R.string.startswitchline;
				break;	
				
			case switchlineok:
				nStrID = R.string.switchlineok;
				break;	
		}
		
		if (nStrID == 0) {
			return "";
		}
		
		return getString(context, nStrID);
	}
	public static String getString(Context context,int resId){
		// An id with no string resource makes Android throw Resources.NotFoundException.
		return context.getString(resId);
	}
	
	/**
	 * Each constant names the R.string resource with the same name; a new constant also needs a
	 * case in getString.
	 */
	public enum ResStrID{
		checkusererr,
		proxymgnull,
		mediamgnull,
		recodernostart,
		classoverdue,
		classrecoding,
		mainconnecterr,
		networkerror,
		loginerr3,
		serverdisconnectforoper,
		classnoexits,
		loginother,
		serverdisconnect,
		openMediaDocTip,
		noTeacherNoPraise,
		noTeacherNoTgif,
		loginvodother,
		hello,
		startswitchline,
		switchlineok;
	}
	
	
}
