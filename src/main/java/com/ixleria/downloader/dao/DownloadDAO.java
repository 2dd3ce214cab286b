/*
 * Updates and deletes rows of the download_info table through one shared instance, created on the
 * first getInstance call; later calls ignore their Context.
 */
package com.ixleria.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.downloader.entities.DownLoadCourseInfo;

public class DownloadDAO {
	private static DownloadDAO instance;
	private DBOpenHelper dbHelper;
	
	private DownloadDAO(Context context) {
		dbHelper = new DBOpenHelper(context);
	}
	
	public static DownloadDAO getInstance(Context context) {
		if (instance==null) {
			instance = new DownloadDAO(context);
		}
		return instance;
	}
	
	public void update(DownLoadCourseInfo info){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A row is matched by user, subject and the vId column, which takes the node id; its
		// state, path, progress, length and cache fields are overwritten, and nothing changes if
		// no row matches.
		db.execSQL("UPDATE download_info SET state=? , path=? , progress=? , file_length=? , cache_dir=? , cache_filename=?  WHERE user_id =? and subjectId =? and vId =? ", 
				new Object[]{info.getState(), info.getPath(), info.getProgress() , info.getFile_length() ,
				info.getCache_dir() , info.getCache_filename(), info.getUser_id(), info.getSubjectId(), info.getNodeId()});
	}
	
	/**
	 * Removes every row for the user, whatever its subject or node.
	 */
	public void delete(String user_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from download_info where user_id = ? ";
		db.execSQL(sql, new String[] { user_id });
	}
}
