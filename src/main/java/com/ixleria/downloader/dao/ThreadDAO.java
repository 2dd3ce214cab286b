/*
 * Stores the byte ranges of a download's threads in thread_info, one row per thread id, with base
 * URL, real URL, file path and subject, stage and node ids. insertInfo writes a row and updateInfo
 * rewrites its start offset. Rows are read back singly by id or as a list for one download, and
 * deleted by id or by base URL. Each method gets the database from the helper and closes it before
 * returning.
 */
package com.ixleria.downloader.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.downloader.entities.DownLoadInfo;
import com.ixleria.downloader.entities.ThreadInfo;
import com.ixleria.downloader.interfaces.DAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThreadDAO extends DAO {
	public ThreadDAO(Context context) {
		super(context);
	}
	@Override
	public void insertInfo(DownLoadInfo info) {
		ThreadInfo i = (ThreadInfo)info;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"INSERT INTO thread_info(base_url, real_url, file_path, start, end, id, subjectId, stageId, nodeId ) VALUES (?,?,?,?,?,?,?,?,?)",
						new Object[] { i.baseUrl, i.realUrl, i.dlLocalFile.getAbsolutePath(), i.start, i.end,
									i.id, i.subjectId, i.stageId, i.nodeId });
		db.close();
	}

	@Override
	public void deleteInfo(String subjectId, String stageId, String nodeId, String url) {
	}

	/**
	 * Matches on the thread id alone, so base URL and the other ids play no part.
	 */
	public void deleteInfo(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM thread_info WHERE id=?", new String[] { id });
		db.close();
	}

	/**
	 * Clears all thread rows with this base URL, across every subject, stage and node.
	 */
	public void deleteInfos(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM thread_info WHERE base_url=?", new String[] { url });
		db.close();
	}

	@Override
	public void updateInfo(DownLoadInfo info) {
		ThreadInfo i = (ThreadInfo)info;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only start is written, matched by base URL and thread id; end, paths and the three ids
		// keep their inserted values.
		db.execSQL("UPDATE thread_info SET start=? WHERE base_url=? AND id=?",
				new Object[] { i.start, i.baseUrl, i.id });
		db.close();
	}

	@Override
	public DownLoadInfo queryInfo(String subjectId, String stageId, String nodeId, String url) {
		return null;
	}

	/**
	 * Reads the first row with this id and takes subject, stage and node from the row itself;
	 * returns null when no row matches.
	 */
	public DownLoadInfo queryInfo(String id) {
		ThreadInfo info = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM thread_info WHERE id=?", new String[] { id });//读取数据库

		if (c.moveToFirst()) {
			String base_url = c.getString(c.getColumnIndex("base_url"));
			String real_url = c.getString(c.getColumnIndex("real_url"));
			String file_path = c.getString(c.getColumnIndex("file_path"));
			int start = c.getInt(c.getColumnIndex("start"));
			int end = c.getInt(c.getColumnIndex("end"));
			
			String subjectId = c.getString(c.getColumnIndex("subjectId"));
			String stageId = c.getString(c.getColumnIndex("stageId"));
			String nodeId = c.getString(c.getColumnIndex("nodeId"));
			
			info = new ThreadInfo(new File(file_path), base_url, real_url, start, end, id, subjectId, stageId, nodeId);
		}
		c.close();
		db.close();
		return info;
	}
	
	
	public List<ThreadInfo> queryInfos(String subjectId, String stageId, String nodeId, String url) {
		List<ThreadInfo> infos = new ArrayList<ThreadInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM thread_info WHERE base_url=? and subjectId=? and stageId=? and nodeId=? ",
				new String[] {url, subjectId, stageId, nodeId });//读取数据库

		// The cursor starts before the first row, so moveToNext visits every match; with no match
		// the list is empty, never null.
		while (c.moveToNext()) {
			ThreadInfo info = null;
			String base_url = c.getString(c.getColumnIndex("base_url"));
			String real_url = c.getString(c.getColumnIndex("real_url"));
			String file_path = c.getString(c.getColumnIndex("file_path"));
			int start = c.getInt(c.getColumnIndex("start"));
			int end = c.getInt(c.getColumnIndex("end"));
			String id = c.getString(c.getColumnIndex("id"));
			
			info = new ThreadInfo(new File(file_path), base_url, real_url, start, end, id, subjectId, stageId, nodeId);

			infos.add(info);
		}
		c.close();
		db.close();
		return infos;
	}
}
