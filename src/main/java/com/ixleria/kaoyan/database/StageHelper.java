/*
 * Saves and reads the stages of each subject in the stage table, one row per user_id, subjectId
 * and stageId, through a lazily created single instance. insert upserts a single stage by checking
 * isExist on those three keys and then updating or inserting, and insertList repeats insert for
 * every element of a list. query returns the one matching stage or null, and queryList returns
 * every stage of a subject for a user.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.StageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 阶段相关数据库操作（封装成方法）
 */
public class StageHelper {
    /**
     * Holds the instance made on the first getInstance call; every later call returns it and the
     * context given first.
     */
    private static StageHelper courseHelper;
    private DatabaseHelper dbHelper = null;

    public static StageHelper getInstance(Context context) {
        if (courseHelper == null) {
            courseHelper = new StageHelper(context);
        }
        return courseHelper;
    }

    private StageHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * A null entity is ignored and nothing is written, which also lets insertList skip null list
     * elements.
     */
    public void insert(String user_id, StageEntity stageEntity) {
        if (stageEntity != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (isExist(user_id, stageEntity)) {
                query(user_id, stageEntity.getSubjectId(), stageEntity.getStageId());
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("subjectId", stageEntity.getSubjectId());
                values.put("isNew", stageEntity.getIsNew());
                values.put("stageId", stageEntity.getStageId());
                values.put("name", stageEntity.getName());
                // Matches on the same three keys isExist counted, so only the row for this user,
                // subject and stage is overwritten.
                String where = "user_id=? and subjectId = ? and stageId = ? ";
                String[] args = {user_id, stageEntity.getSubjectId(), stageEntity.getStageId()};
                db.update(DatabaseHelper.TABLE_STAGE, values, where, args);
            } else {
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("subjectId", stageEntity.getSubjectId());
                values.put("isNew", stageEntity.getIsNew());
                values.put("stageId", stageEntity.getStageId());
                values.put("name", stageEntity.getName());
                // A new row gets an autoincrement id; user_id, subjectId and stageId stay the way
                // later lookups find it.
                db.insert(DatabaseHelper.TABLE_STAGE, null, values);
            }
        }
    }

    /**
     * Writes one stage at a time through insert, each element making its own existence check and
     * its own statement, with no shared transaction around the list; a null list writes nothing.
     */
    public void insertList(String user_id, List<StageEntity> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                StageEntity entity = list.get(i);
                insert(user_id, entity);
            }
        }
    }
    public void update(CourseNodeEntity nodeEntity)
    {
        dbHelper.getWritableDatabase();
    }

    /**
     * Returns null when no row matches; a found entity takes subjectId and stageId from the
     * arguments and only isNew and name from the row.
     */
    public StageEntity query(String user_id, String subjectId, String stageId) {
        StageEntity stageEntity = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_STAGE);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("stageId");
        sb.append(" = ?");


        String sql = sb.toString();
        // null values are bound as the text "null"
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id), String.valueOf(subjectId),
                String.valueOf(stageId)});
        // Only the first matching row is used if duplicates exist.
        if (cursor.moveToFirst()) {
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            stageEntity = new StageEntity(subjectId, stageId, isNew, name);
        }
        cursor.close();
        return stageEntity;
    }

    /**
     * Never returns null: with no matching rows the result is an empty list, and each entity gets
     * the subjectId argument and its own stageId from the row.
     */
    public List<StageEntity> queryList(String user_id, String subjectId) {
        List<StageEntity> stageList = new ArrayList<StageEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_STAGE);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");

        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id), String.valueOf(subjectId)});
        while (cursor.moveToNext()) {
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            StageEntity stageEntity = new StageEntity(subjectId, stageId, isNew, name);
            stageList.add(stageEntity);
        }
        cursor.close();
        return stageList;
    }

    //判断是否存在
    public boolean isExist(String user_id, StageEntity stageEntity) {
        // Requires a non-null stageEntity, since its subject and stage ids are read here; insert
        // checks that before calling.
        boolean isExist = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("count(*) ");
        sb.append("from ");
        sb.append(DatabaseHelper.TABLE_STAGE);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("stageId");
        sb.append(" = ?");

        String sql = sb.toString();
        // As in query, String.valueOf turns a null id into the text "null" rather than passing
        // null to rawQuery.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id),
                String.valueOf(stageEntity.getSubjectId()), String.valueOf(stageEntity.getStageId())});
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
