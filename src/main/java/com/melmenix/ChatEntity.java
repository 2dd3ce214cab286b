/*
 * One chat message: sender, text, user and account type codes, and a time shortened to the part
 * after its first space; only the user type can change after construction.
 */
package com.melmenix;

import com.utils.ImageSpanUtil;

public final class ChatEntity {
	private String sName;
	private String sContent;	
	private String sTime;
	private int nUserType=0;
	private int userAccountType=0;
	public ChatEntity(String user, String content, int userType,int accType,String time){
		sName=user;
		sContent=content;
		nUserType=userType;
		userAccountType=accType;
		// Only the first space counts, so "D 12:30:05" keeps "12:30:05"; a time with no space is
		// kept whole, and a null time throws here.
		int nIndex=time.indexOf(" ");
		if(nIndex!=-1){
			sTime=time.substring(nIndex+1);
		}else{
			sTime=time;
		}
	}
	
	public int getUserType(){
		return nUserType;
	}
	
	public void setUserType(int nType){
		nUserType=nType;
	}
	
	/**
	 * True only when ImageSpanUtil finds neither a picture nor a GIF in the content.
	 */
	public boolean isDanMuMsg(){
		boolean bRet=true;
		if(ImageSpanUtil.isHasPic(sContent) || ImageSpanUtil.isHasGif(sContent)){
			bRet=false;
		}
		return bRet;
	}
	
	public String getsName() {
		return sName;
	}

	public String getContent() {
		return sContent;
	}

	public String getTime() {
		return sTime;
	}

	public int getUserAccountType() {
		return userAccountType;
	}
}
