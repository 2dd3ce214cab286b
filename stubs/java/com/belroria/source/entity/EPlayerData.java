/*
 * Stand-in for the third-party live player SDK's launch data.
 */
package com.belroria.source.entity;

import java.io.Serializable;

public class EPlayerData implements Serializable {
	public String liveClassroomId;
	public String customer;
	public String validateStr;
	public EPlayerLoginType loginType;
	public EPlayerPlayModelType playModel;
	public String playbackid;
}
