/*
 * Carries room settings into the class activities as a Serializable Intent extra stored under
 * SERIAL_KEY.
 */
package com.widget.Interface;

import java.io.Serializable;

public class RoomParams implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SERIAL_KEY = "RoomParams";

	//对接客户的标志
	public String customer = "koo";
	//是否启用debug调试
	public boolean isDebug = false;
	//教室ID
	public String classId;

	public String p;

	public String exparam;
	public String exStr;
	public String url = null;

	//是否本地控制
	public boolean isLocal = false;

	public Class<?> shareActivity;
}
