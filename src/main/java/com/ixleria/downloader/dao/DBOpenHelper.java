/*
 * Opens the download module's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate on the first open to build the three tables and onUpgrade when VERSION rises.
 */
package com.ixleria.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixleria.downloader.utils.Constants.DBCons;

/**
 * 下载模块数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ixleria_download.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBCons.DOWNLOAD_SQL_CREATE);
		db.execSQL(DBCons.TB_TASK_SQL_CREATE);
		db.execSQL(DBCons.TB_THREAD_SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DBCons.DOWNLOAD_SQL_UPGRADE);
		db.execSQL(DBCons.TB_TASK_SQL_UPGRADE);
		db.execSQL(DBCons.TB_THREAD_SQL_UPGRADE);
		// Rebuild the tables after the upgrade statements run, so the schema after an upgrade is
		// whatever the create statements define.
		onCreate(db);
	}
}
