package com.evvarel.playbackdata;

/**
 * 解析后，存储Pageid 以及旗下shapesObj 或者 laserPenObj 形成对象即OperationVo
 */
public class OperationVo {

	
}
