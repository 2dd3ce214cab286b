package com.renlania.BaseClass;

/**
 * The recorded class's room information (type of PlayBackRtmptclient.liveInfoVo).
 */
public class LiveInfoVo {

}
