/*
 * Keeps one playback record per user and subject in the subject_record table, holding the stage,
 * course, play time, play state and last update time, through a lazily created single instance.
 * insert checks with the private isExist whether the pair already has a row, then either updates
 * that row's six record columns or inserts a full new row. query returns the stored record for a
 * pair or null. Because no unique constraint exists, this check-then-write in insert is what keeps
 * each user and subject down to one row.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.SubjectRecordEntity;

/**
 * 科目播放记录
 */
public class SubjectRecordHelper {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static SubjectRecordHelper recordHelper;
    private DatabaseHelper dbHelper = null;

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static SubjectRecordHelper getInstance(Context context) {
        if (recordHelper == null) {
            recordHelper = new SubjectRecordHelper(context);
        }
        return recordHelper;
    }

    private SubjectRecordHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * A null entity is ignored; user_id and subjectId come from the entity itself, unlike the
     * other helpers that take user_id as an argument.
     */
    public void insert(SubjectRecordEntity recordEntity) {
        if (recordEntity != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (isExist(recordEntity.getUser_id(), recordEntity.getSubjectId())) {
                query(recordEntity.getUser_id(), recordEntity.getSubjectId());
                ContentValues values = new ContentValues();
                // The update path omits user_id and subjectId, since the where clause already
                // fixes them and they do not change.
                values.put("stageId", recordEntity.getStageId());
                values.put("stageName", recordEntity.getStageName());
                values.put("courseId", recordEntity.getCourseId());
                values.put("recordTime", recordEntity.getRecordTime());
                values.put("playState", recordEntity.getPlayState());
                values.put("recordUpdateTime", recordEntity.getRecordUpdateTime());
                String where = "user_id=? and subjectId = ? ";
                String[] args = {recordEntity.getUser_id(), recordEntity.getSubjectId()};
                db.update(DatabaseHelper.TABLE_SUBJECT_RECORD, values, where, args);
            } else {
                ContentValues values = new ContentValues();
                values.put("user_id", recordEntity.getUser_id());
                values.put("subjectId", recordEntity.getSubjectId());
                values.put("stageId", recordEntity.getStageId());
                values.put("stageName", recordEntity.getStageName());
                values.put("courseId", recordEntity.getCourseId());
                values.put("recordTime", recordEntity.getRecordTime());
                values.put("playState", recordEntity.getPlayState());
                values.put("recordUpdateTime", recordEntity.getRecordUpdateTime());
                db.insert(DatabaseHelper.TABLE_SUBJECT_RECORD, null, values);
            }
        }
    }

    public SubjectRecordEntity query(String user_id, String subjectId) {
        SubjectRecordEntity recordEntity = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SUBJECT_RECORD);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");

        String sql = sb.toString();
        // null values are bound as the text "null"
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id), String.valueOf(subjectId)});

        if (cursor.moveToFirst()) {
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String stageName = cursor.getString(cursor.getColumnIndex("stageName"));
            String courseId = cursor.getString(cursor.getColumnIndex("courseId"));
            // recordTime and playState are read as int, while recordUpdateTime, stored in a
            // numeric column, is read as long.
            int recordTime = cursor.getInt(cursor.getColumnIndex("recordTime"));
            int playState = cursor.getInt(cursor.getColumnIndex("playState"));
            long recordUpdateTime = cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));

            // The constructor takes recordTime, then recordUpdateTime, then playState, which is
            // not the column order, so swapping these arguments would mix the values up silently.
            recordEntity = new SubjectRecordEntity(user_id, subjectId, stageId, stageName, courseId, recordTime, recordUpdateTime, playState);
        }

        cursor.close();
        return recordEntity;
    }




    //判断是否存在
    private boolean isExist(String user_id, String subjectId) {
        // Private because only insert uses it to choose between update and insert; count(*) always
        // returns one row, so only the count decides.
        boolean isExist = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("count(*) ");
        sb.append("from ");
        sb.append(DatabaseHelper.TABLE_SUBJECT_RECORD);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");


        String sql = sb.toString();
        // Unlike query, the two keys are bound as given, without String.valueOf.
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId});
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
