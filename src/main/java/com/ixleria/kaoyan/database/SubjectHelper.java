/*
 * Saves and reads each user's subjects in the subject table, one row per user_id and subjectId,
 * through a lazily created single instance. insert upserts one subject by checking isExist on
 * those two keys and then updating or inserting, writing the same fifteen columns on both paths,
 * and insertList applies insert to every element of a list. query returns one subject or null, and
 * queryList returns all of a user's subjects. Stages are not read here, so every returned entity
 * carries an empty stage list.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目表数据库操作（封装成方法）
 */
public class SubjectHelper {
    /**
     * Holds the instance made on the first getInstance call; later calls get the same object and
     * the context given first.
     */
    private static SubjectHelper courseHelper;
    private DatabaseHelper dbHelper = null;

    /**
     * Later contexts are ignored once the instance exists.
     */
    public static SubjectHelper getInstance(Context context) {
        if (courseHelper == null) {
            courseHelper = new SubjectHelper(context);
        }
        return courseHelper;
    }

    private SubjectHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * A null entity is skipped, which also makes insertList skip null elements without writing
     * anything for them.
     */
    public void insert(String user_id, SubjectEntity subjectEntity) {
        if (subjectEntity != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (isExist(user_id, subjectEntity)) {
                query(user_id, subjectEntity.getSubjectId());
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("subjectId", subjectEntity.getSubjectId());
                values.put("name", subjectEntity.getName());
                values.put("available", subjectEntity.getAvailable());
                values.put("courseId", subjectEntity.getCourseId());
                values.put("expired", subjectEntity.getExpired());
                values.put("hasTry", subjectEntity.getHasTry());
                values.put("isFinished", subjectEntity.getIsFinished());
                values.put("onLearning", subjectEntity.getOnLearning());
                values.put("onLearningDate", subjectEntity.getOnLearningDate());
                values.put("onStageId", subjectEntity.getOnStageId());
                values.put("process", subjectEntity.getProcess());
                
                values.put("chapterCount", subjectEntity.getChapterCount());
                values.put("unitCount", subjectEntity.getUnitCount());
                values.put("classCount", subjectEntity.getClassCount());
                // Matches on the same user_id and subjectId pair isExist counted, so the update
                // rewrites that pair's row and keeps its autoincrement id.
                String where = "user_id= ? and subjectId = ?";
                String[] args = {user_id, subjectEntity.getSubjectId()};
                db.update(DatabaseHelper.TABLE_SUBJECT, values, where, args);
            } else {
                // The insert path writes the same fifteen columns as the update path, so a later
                // query reads the same fields whichever path created the row.
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("subjectId", subjectEntity.getSubjectId());
                values.put("name", subjectEntity.getName());
                values.put("available", subjectEntity.getAvailable());
                values.put("courseId", subjectEntity.getCourseId());
                values.put("expired", subjectEntity.getExpired());
                values.put("hasTry", subjectEntity.getHasTry());
                values.put("isFinished", subjectEntity.getIsFinished());
                values.put("onLearning", subjectEntity.getOnLearning());
                values.put("onLearningDate", subjectEntity.getOnLearningDate());
                values.put("onStageId", subjectEntity.getOnStageId());
                values.put("process", subjectEntity.getProcess());
                values.put("chapterCount", subjectEntity.getChapterCount());
                values.put("unitCount", subjectEntity.getUnitCount());
                values.put("classCount", subjectEntity.getClassCount());
                db.insert(DatabaseHelper.TABLE_SUBJECT, null, values);
            }
        }
    }

    /**
     * Each element goes through insert, with its own existence check and its own statement, and no
     * shared transaction around the list; a null list writes nothing.
     */
    public void insertList(String user_id, List<SubjectEntity> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SubjectEntity entity = list.get(i);
                insert(user_id, entity);
            }
        }
    }

    /**
     * Returns null when the user has no row for this subject; unlike StageHelper, the arguments
     * are bound as given, without String.valueOf.
     */
    public SubjectEntity query(String user_id, String subjectId) {
        SubjectEntity subjectEntity = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SUBJECT);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ? and ");
        sb.append("subjectId");
        sb.append(" = ?");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId});
        // If duplicates exist only the first returned row is read.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String available = cursor.getString(cursor.getColumnIndex("available"));
            String courseId = cursor.getString(cursor.getColumnIndex("courseId"));
            String expired = cursor.getString(cursor.getColumnIndex("expired"));
            String hasTry = cursor.getString(cursor.getColumnIndex("hasTry"));
            String isFinished = cursor.getString(cursor.getColumnIndex("isFinished"));
            String onLearning = cursor.getString(cursor.getColumnIndex("onLearning"));
            String onLearningDate = cursor.getString(cursor.getColumnIndex("onLearningDate"));
            String onStageId = cursor.getString(cursor.getColumnIndex("onStageId"));
            String process = cursor.getString(cursor.getColumnIndex("process"));
            // The stage list stays empty: stages live in the stage table and this query does not
            // read them.
            List<StageEntity> stageList = new ArrayList<StageEntity>();
            String chapterCount = cursor.getString(cursor.getColumnIndex("chapterCount"));
            String unitCount = cursor.getString(cursor.getColumnIndex("unitCount"));
            String classCount = cursor.getString(cursor.getColumnIndex("classCount"));
            // The constructor takes name seventh, after isFinished, not in the order the columns
            // were read, so any change to the argument list must keep this order.
            subjectEntity = new SubjectEntity(subjectId, available, courseId, expired, hasTry, isFinished, name, onLearning,
                    onLearningDate, onStageId, process, stageList, chapterCount, unitCount, classCount);
        }
        cursor.close();
        return subjectEntity;
    }

    /**
     * Returns every subject row of the user, or an empty list, never null, when there are none.
     */
    public List<SubjectEntity> queryList(String user_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("* from ");
        sb.append(DatabaseHelper.TABLE_SUBJECT);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ? ");
        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        List<SubjectEntity> list = new ArrayList<SubjectEntity>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // Here subjectId comes from each row, since the query filters only by user and can
            // match many subjects.
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String available = cursor.getString(cursor.getColumnIndex("available"));
            String courseId = cursor.getString(cursor.getColumnIndex("courseId"));
            String expired = cursor.getString(cursor.getColumnIndex("expired"));
            String hasTry = cursor.getString(cursor.getColumnIndex("hasTry"));
            String isFinished = cursor.getString(cursor.getColumnIndex("isFinished"));
            String onLearning = cursor.getString(cursor.getColumnIndex("onLearning"));
            String onLearningDate = cursor.getString(cursor.getColumnIndex("onLearningDate"));
            String onStageId = cursor.getString(cursor.getColumnIndex("onStageId"));
            String process = cursor.getString(cursor.getColumnIndex("process"));
            // As in query, each entity gets a fresh empty stage list rather than its stages.
            List<StageEntity> stageList = new ArrayList<StageEntity>();
            String chapterCount = cursor.getString(cursor.getColumnIndex("chapterCount"));
            String unitCount = cursor.getString(cursor.getColumnIndex("unitCount"));
            String classCount = cursor.getString(cursor.getColumnIndex("classCount"));
            SubjectEntity subjectEntity = new SubjectEntity(subjectId, available, courseId, expired, hasTry, isFinished,
                    name, onLearning, onLearningDate, onStageId, process, stageList, chapterCount, unitCount, classCount);
            list.add(subjectEntity);
        }
        cursor.close();
        return list;
    }

    //判断是否存在
    public boolean isExist(String user_id, SubjectEntity subjectEntity) {
        // count(*) always yields one row, so the result depends only on whether the count is above
        // zero; subjectEntity must be non-null, which insert checks first.
        boolean isExist = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("count(*) ");
        sb.append("from ");
        sb.append(DatabaseHelper.TABLE_SUBJECT);
        sb.append(" where ");
        sb.append("user_id");
        sb.append(" = ?");

        sb.append(" and ");
        sb.append("subjectId");
        sb.append(" = ?");

        String sql = sb.toString();
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectEntity.getSubjectId()});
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
