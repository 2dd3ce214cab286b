/*
 * Stores each user's two on/off settings, only-Wi‑Fi play and only-Wi‑Fi download, in the setting
 * table through one lazily created instance. insert works as an upsert: it asks isExist whether
 * the user already has a row and then updates that row or inserts a new one. query and the two
 * single-flag getters read the first matching row, and when the user has no row they return 1 for
 * each flag instead of failing.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.SettingEntity;

/**
 * 设置中数据库相关操作(封装为方法)
 */
public class SettingHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process; every caller
     * after that shares it and its DatabaseHelper.
     */
    private static SettingHelper courseHelper;
    private DatabaseHelper dbHelper = null;

    /**
     * Only the context passed on the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static SettingHelper getInstance(Context context) {
        if (courseHelper == null) {
            courseHelper = new SettingHelper(context);
        }
        return courseHelper;
    }

    private SettingHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * The user_id passed here is both the key and a written value, so on the update path it
     * rewrites the row with the same id it was matched by.
     */
    public void insert(String user_id, int onlyWifiPlay,  int onlyWifiDownload) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (isExist(user_id)) {
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("onlyWifiPlay", onlyWifiPlay);
            values.put("onlyWifiDownload", onlyWifiDownload);
            String where = " user_id= ? ";
            String[] args = {user_id};
            db.update(DatabaseHelper.TABLE_SETTING, values, where, args);
        } else {
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("onlyWifiPlay", onlyWifiPlay);
            values.put("onlyWifiDownload", onlyWifiDownload);
            db.insert(DatabaseHelper.TABLE_SETTING, null, values);
        }
    }

    /**
     * Never returns null: with no row for the user it builds SettingEntity(user_id, 1, 1),
     * matching the defaults the two getters use.
     */
    public SettingEntity query(String user_id) {
        SettingEntity settingEntity = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SETTING);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ? ");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        // If several rows share the user_id, only the first one returned is read.
        if (cursor.moveToFirst()) {
            int onlyWifiPlay = cursor.getInt(cursor.getColumnIndex("onlyWifiPlay"));
            int onlyWifiDownload = cursor.getInt(cursor.getColumnIndex("onlyWifiDownload"));
            settingEntity = new SettingEntity(user_id, onlyWifiPlay, onlyWifiDownload);
        }
        cursor.close();
        if (settingEntity == null) {
            settingEntity = new SettingEntity(user_id, 1, 1);
        }
        return settingEntity;
    }

    /**
     * Runs the same select as query but returns only the play flag, closing the cursor on both the
     * found and the not-found path.
     */
    public int getOnlyWifiPlay(String user_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SETTING);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ? ");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        if (cursor.moveToFirst()) {
            int onlyWifiPlay = cursor.getInt(cursor.getColumnIndex("onlyWifiPlay"));
            cursor.close();
            return onlyWifiPlay;
        }
        cursor.close();
        return 1;
    }

    /**
     * Same as getOnlyWifiPlay but reads onlyWifiDownload, with the same default of 1 when the user
     * has no row.
     */
    public int getOnlyWifiDownload(String user_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SETTING);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ? ");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        if (cursor.moveToFirst()) {
            int onlyWifiDownload = cursor.getInt(cursor.getColumnIndex("onlyWifiDownload"));
            cursor.close();
            return onlyWifiDownload;
        }
        cursor.close();
        return 1;
    }

    //判断是否存在
    public boolean isExist(String user_id) {
        // count(*) always yields exactly one row, so moveToNext succeeds and the answer depends
        // only on whether the count is above zero; for example, no settings row gives 0 and
        // returns false.
        boolean isExist = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("count(*) ");
        sb.append("from ");
        sb.append(DatabaseHelper.TABLE_SETTING);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?  ");

        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isExist = true;
                cursor.close();
                return isExist;
            }
        }
        cursor.close();
        return false;
    }
}
