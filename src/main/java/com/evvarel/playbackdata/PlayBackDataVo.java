/*
 * Pairs an integer operation type code with the operation object parsed for it; the constants list
 * the codes, and there is no code 6. Nothing ties dataType to the class of dataObj, so callers
 * must keep the two matched.
 */
package com.evvarel.playbackdata;

/**
 * 回放数据转换类
 *		解析后，存储Pageid 以及旗下shapesObj 或者 laserPenObj 形成对象即OperationVo
 *		具体出现的操作对象则是shapesObj,PageOperationVo,LaserPenObj			
 */
public class PlayBackDataVo {

	//操作类型    1:显示页面 2:画板改变 3:播放视频流  4: 播放音频流 5:教鞭操作 7:最后一条流时间 8:桌面共享
	public static final int DATA_TYPE_SHOW_PAGE = 1;
	public static final int DATA_TYPE_SHAPES_CHANGE = 2;
	public static final int DATA_TYPE_PLAY_VIDEO_STREAM = 3;
	public static final int DATA_TYPE_PLAY_AUDIO_STREAM = 4;
	public static final int DATA_TYPE_LASER_PEN = 5;
	public static final int DATA_TYPE_STREAM_END = 7;
	public static final int DATA_TYPE_PLAY_DESK_SHARE = 8;
	public static final int DATA_TYPE_CLEAR_SHAPES = 9;//  操作目标: 画板清空

	private int dataType;
	private OperationVo dataObj;
	
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public OperationVo getDataObj() {
		return dataObj;
	}
	public void setDataObj(OperationVo dataObj) {
		this.dataObj = dataObj;
	}
	
}
