package com.renlania.BaseClass;

/**
 * One user of the recorded class's room information (element type of PlayBackRtmptclient.liveUserInofList).
 */
public class LiveUserInfoVo {

}
