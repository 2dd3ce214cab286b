/*
 * Persists one task_info row per download, keyed by base URL plus subject, stage and node ids,
 * with the file path, total length and a progress count. Callers pass a DownLoadTaskInfo where the
 * base DAO asks for DownLoadInfo. Each method gets the database from the helper and closes it
 * before returning, so no call order is needed.
 */
package com.ixleria.downloader.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.downloader.entities.DownLoadInfo;
import com.ixleria.downloader.entities.DownLoadTaskInfo;
import com.ixleria.downloader.interfaces.DAO;

import java.io.File;

public class TaskDAO extends DAO {

	public TaskDAO(Context context) {
		super(context);
	}
	@Override
	public void insertInfo(DownLoadInfo info) {
		// Any other DownLoadInfo subtype throws ClassCastException here; the local file is stored
		// as its absolute path.
		DownLoadTaskInfo i = (DownLoadTaskInfo)info;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"INSERT INTO task_info(base_url, real_url, file_path, onThreadProgress, file_length, subjectId, stageId, nodeId) values (?,?,?,?,?,?,?,?)",
						new Object[] { i.baseUrl, i.realUrl, i.dlLocalFile.getAbsolutePath(), i.progress, i.length, 
									i.subjectId, i.stageId, i.nodeId });
		db.close();
	}

	@Override
	public void deleteInfo(String subjectId, String stageId, String nodeId, String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"DELETE FROM task_info WHERE base_url=? and subjectId=? and stageId=? and nodeId=? ",
				new String[] { url, subjectId, stageId, nodeId });
		db.close();
	}

	@Override
	public void updateInfo(DownLoadInfo info) {
		DownLoadTaskInfo i = (DownLoadTaskInfo)info;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only onThreadProgress changes, and the row is found by the same four keys as in
		// deleteInfo and queryInfo, so an info that was never inserted updates nothing.
		db.execSQL(
				"UPDATE task_info SET onThreadProgress=? WHERE base_url=? and subjectId=? and stageId=? and nodeId=? ",
						new Object[] { i.progress, i.baseUrl, i.subjectId, i.stageId, i.nodeId });
		db.close();
	}

	@Override
	public DownLoadInfo queryInfo(String subjectId, String stageId, String nodeId, String url) {
		DownLoadTaskInfo info = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM task_info WHERE base_url=? and subjectId=? and stageId=? and nodeId=? ",
				new String[] { url, subjectId, stageId, nodeId });//读取数据库

		// Only the first matching row is read, and no match returns null. The subject, stage and
		// node ids in the result come from the arguments, not the row.
		if (c.moveToFirst()) {
			String base_url = c.getString(c.getColumnIndex("base_url"));
			String real_url = c.getString(c.getColumnIndex("real_url"));
			String file_path = c.getString(c.getColumnIndex("file_path"));
			int onThreadProgress = c.getInt(c.getColumnIndex("onThreadProgress"));
			int file_length = c.getInt(c.getColumnIndex("file_length"));
			info = new DownLoadTaskInfo(new File(file_path), base_url, real_url, onThreadProgress, file_length, subjectId, stageId, nodeId);
		}
		c.close();
		db.close();
		return info;
	}

}
