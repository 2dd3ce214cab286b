/*
 * Base for table stores: each subclass gets its own DBOpenHelper and implements insert, delete,
 * update and query keyed by subject, stage and node ids plus URL.
 */
package com.ixleria.downloader.interfaces;

import android.content.Context;

import com.ixleria.downloader.dao.DBOpenHelper;
import com.ixleria.downloader.entities.DownLoadInfo;

public abstract class DAO {

	protected DBOpenHelper dbHelper;

	public DAO(Context context) {
		dbHelper = new DBOpenHelper(context);
	}
	
	public abstract void insertInfo(DownLoadInfo info);

	public abstract void deleteInfo(String subjectId, String stageId, String nodeId, String url);

	public abstract void updateInfo(DownLoadInfo info);

	public abstract DownLoadInfo queryInfo(String subjectId, String stageId, String nodeId, String url);

	/**
	 * Closes this DAO's helper.
	 */
	public void close() {
		dbHelper.close();
	}
}
