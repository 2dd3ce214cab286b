/*
 * Keeps one process-wide list of attachment records: getInstance creates it lazily under a lock,
 * and the add, delete and clean methods all work on that single stored instance.
 * Object2AttachmentVo builds a record from a map keyed fileId, fileName, fileType and fileUrl.
 */
package com.renlania.BaseClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AttachmentList extends ArrayList<AttachmentVo> {
	private static final long serialVersionUID = 1L;
	private static AttachmentList attachmentList = null;

	private AttachmentList() {
	}
	public static synchronized AttachmentList getInstance(){
		if(attachmentList == null){
			attachmentList = new AttachmentList();
		}
		return attachmentList;
	}
	
	
	public void addAttachment(AttachmentVo obj){
		if(obj != null){
			attachmentList.add(obj);
		}
	}
	
	public void deleteAttachment(String fileId){
		if(fileId ==null){
			return;
		}
		Iterator<AttachmentVo> iterator = attachmentList.iterator();
		while(iterator.hasNext()){
			AttachmentVo attachment = iterator.next();
			if(attachment != null){
				if(fileId.equals(attachment.getFileId())){
					// The break right after remove stops the loop before its iterator sees the
					// changed list, which would otherwise throw ConcurrentModificationException;
					// only the first record with a matching id is removed.
					attachmentList.remove(attachment);
					break;
				}
			}
		}
	}
	
	public void cleanAttachment(){
		if(attachmentList != null){
			attachmentList.clear();
		}
	}
	
	/**
	 * 将Object类型数据转换为attachmentVo
	 */
	public static AttachmentVo Object2AttachmentVo(Object obj){
		AttachmentVo attachmentVo = null;
		if(obj == null){
			attachmentVo = null;
		}else{
			// A non-map argument fails here with ClassCastException; a missing key becomes the
			// text "null" through String.valueOf, not a null field.
			Map<String, Object> objMap = (Map<String, Object>)obj;
			attachmentVo = new AttachmentVo();
    		attachmentVo.setFileId(String.valueOf(objMap.get("fileId")));
    		attachmentVo.setFileName(String.valueOf(objMap.get("fileName")));
    		attachmentVo.setFileType(String.valueOf(objMap.get("fileType")));
    		attachmentVo.setFileUrl(String.valueOf(objMap.get("fileUrl")));
		}
		return attachmentVo;
	}
	
}
