/*
 * Lazily created singleton holding a map from module keys (evaluation, chat, downloadAtta, vote,
 * answer) to integers, next to the codes isOpen (1) and isClose (0).
 */
package com.renlania.BaseClass;

import java.util.Map;

// 该文件单例
public class ModulePermisionData {
	public static ModulePermisionData instance;
	public static String exparam=null;
	public static int isOpen =1;
	public static int isClose =0;
	//与服务器约定的键
	public static  String EVALUATION_MODULE="evaluation";
	public static  String CHAT_MODULE="chat";
	public static String DOWNLOAD_ATTA = "downloadAtta";
	public static String HAND_UP_MODULE="vote"; //举手
	public static String ANSWER_QUESTION_MODULE="answer"; 
	
	/**
	 * Null until assigned; getInstance does not fill it.
	 */
	public Map<String,Integer> modulePermisionDic;
	
	private ModulePermisionData(){
		
	}
	
	public static synchronized ModulePermisionData getInstance(){
		if(instance == null){
			instance = new ModulePermisionData();
		}
		return instance;
	}
	
}
