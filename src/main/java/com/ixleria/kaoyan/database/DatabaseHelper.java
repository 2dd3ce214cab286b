/*
 * Defines the app's local SQLite schema of six tables, all carrying a user_id column, creates them
 * in onCreate and migrates older database files one version at a time in onUpgrade. The table-name
 * constants are protected so the helper classes in this package can build their queries from them.
 * SettingHelper, StageHelper, SubjectHelper and SubjectRecordHelper each construct their own
 * DatabaseHelper with the same file name and version, so they all read and write one database
 * file.
 */
package com.ixleria.kaoyan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every instance opened with this name works on the same file in the app's databases
     * directory, which is how the separate helper classes share data.
     */
    private static final String DB_NAME = "ixleriaKaoyan.db"; //数据库名称
    /**
     * When a stored file has a lower version than this, SQLiteOpenHelper calls onUpgrade(old,
     * new), so raising this value needs a matching case in onUpgrade's switch.
     */
    private static final int DB_VERSION = 3; //数据库版本

    /**
     * user表，用户信息
     */
    protected static final String TABLE_USER = "user";

    /**
     * course表，课时表
     */
    protected static final String TABLE_COURSE = "course";

    /**
     * course—subject,课程表
     */
    protected static final String TABLE_SUBJECT = "subject";

    /**
     * setting-table 设置数据库表
     */
    protected static final String TABLE_SETTING = "setting";
    
    /**
     * stage-table 阶段数据库表
     */
    protected static final String TABLE_STAGE = "stage";
    /**
     * 记录科目播放状态
     */
    protected static final String TABLE_SUBJECT_RECORD = "subject_record";

    /**
     * The null factory means default cursors are used; the file is only opened or created on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, but onUpgrade also calls
     * it, and every statement uses "if not exists", so a second run creates only missing tables
     * and leaves existing tables and their rows as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户表
        String sql_table_user = "create table if not exists " + TABLE_USER + "("
                + "user_id varchar(100) primary key, "
                + "sid varchar(50), "
                + "user_name varchar(50), "
                + "email varchar(50),"
                + "sex int ,"
                + "school varchar(30),"
                + "role varchar(30), "
                + "region1 varchar(30), "
                + "region2 varchar(30), "
                + "real_name  varchar(50), "
                + "mobile_number varchar(50),"
                + "nick_name varchar(50), "
                + "binding_email varchar(50),"
                + "binding_mobile varchar(50),"
                + "qq_number varchar(20), "
                + "address  varchar(100), "
                + "company varchar(30))";
        // The user table is the only one keyed by user_id itself; every other table has an
        // autoincrement id and can hold several rows per user.
        db.execSQL(sql_table_user);

        //课时表
        String sql_table_notice = "create table if not exists " + TABLE_COURSE + " ("
                + "id integer primary key AUTOINCREMENT, "
                + "user_id varchar(50), "
                + "subjectId varchar(50), "
                + "stageId varchar(50),"
                + "nodeId varchar(50), "
                + "videoId varchar(50), "
                + "parentNodeId varchar(50), "
                + "courseType varchar(30), "
                + "isNew varchar(20),"
                + "isFree varchar(20), "
                + "cwCode varchar(50),"
                + "name varchar(50), "
                + "teacher varchar(100), "
                + "downloadProgress varchar(50),"
                + "downloadState varchar(50), "
                + "level varchar(50),"
                + "recordTime integer ,"
                + "playState integer, "
                + "recordUpdateTime numeric, "
                + "downloadCount integer )";
        // A fresh install already gets recordUpdateTime, downloadCount and videoId here, the three
        // columns that onUpgrade adds to files created at older versions.
        db.execSQL(sql_table_notice);

        //课程表
        String sql_table_subject = "create table if not exists " + TABLE_SUBJECT + " ("
                + "id integer primary key AUTOINCREMENT, "
                + "user_id varchar(50), "
                + "subjectId varchar(50), "
                + "name varchar(50),"
                + "available varchar(50), "
                + "courseId varchar(50), "
                + "expired varchar(30), "
                + "hasTry varchar(20),"
                + "isFinished varchar(20), "
                + "onLearning varchar(50), "
                + "onLearningDate varchar(50), "
                + "onStageId varchar(50), "
                + "process varchar(50), "
                + "chapterCount varchar(30), "
                + "unitCount varchar(30), "
                + "classCount varchar(30) )";
        // Progress and the chapter, unit and class counts are declared varchar, so they come back
        // as text and callers must parse them.
        db.execSQL(sql_table_subject);
        
        //阶段表
        String sql_table_stage = "create table if not exists " + TABLE_STAGE + " ("
                + "id integer primary key AUTOINCREMENT, "
                + "user_id varchar(50), "
                + "subjectId varchar(50), "
                + "isNew varchar(50),"
                + "stageId varchar(50), "
                + "name varchar(50))";
        // A stage row is identified by user_id, subjectId and stageId together, the same triple
        // StageHelper matches on.
        db.execSQL(sql_table_stage);

        // 设置表
        StringBuilder sbSetting = new StringBuilder();
        sbSetting.append("create table if not exists ");
        sbSetting.append(TABLE_SETTING);
        sbSetting.append(" (");
        sbSetting.append("id integer primary key AUTOINCREMENT, ");
        sbSetting.append("user_id varchar(50), ");
        sbSetting.append("onlyWifiPlay varchar(30), ");
        sbSetting.append("onlyWifiDownload varchar(30))");
        // The two flag columns are declared varchar while SettingHelper writes ints; with text
        // affinity SQLite stores 1 as the text "1", and Cursor.getInt converts it back to 1 on
        // read.
        db.execSQL(sbSetting.toString());
        
        //记录科目播放状态
        StringBuilder sbRecord = new StringBuilder();
        sbRecord.append("create table if not exists ");
        sbRecord.append(TABLE_SUBJECT_RECORD);
        sbRecord.append(" (");
        sbRecord.append("id integer primary key AUTOINCREMENT, ");
        sbRecord.append("user_id varchar(50), ");
        sbRecord.append("subjectId varchar(50),");
        sbRecord.append("stageId varchar(50), ");
        sbRecord.append("stageName varchar(50), ");
        sbRecord.append("courseId varchar(50),");
        sbRecord.append("recordTime integer ,");
        sbRecord.append("playState integer, ");
        sbRecord.append("recordUpdateTime numeric )");
        // No unique constraint covers user_id and subjectId, so one row per pair holds only
        // because SubjectRecordHelper checks for a row before inserting.
        db.execSQL(sbRecord.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each version step in order: upgrading from 1 to 3 runs case 2 and then case 3,
        // while upgrading from 2 to 3 runs only case 3.
        for (int k = oldVersion + 1; k <= newVersion; k++) {
            switch (k) {
                case 2:
                    // Columns added without a type name get no declared type, so SQLite stores
                    // whatever value is written without converting it.
                    db.execSQL("ALTER TABLE " + TABLE_COURSE + " ADD COLUMN "
                            + "recordUpdateTime");
                    db.execSQL("ALTER TABLE " + TABLE_COURSE + " ADD COLUMN "
                            + "downloadCount");
                    // Creates any of the six tables that the older file lacks; tables that already
                    // exist are skipped.
                    onCreate(db);
                    break;
                case 3:
                    // Files already at version 2 receive videoId only through this step, because
                    // onCreate does not change a course table that already exists.
                    db.execSQL("ALTER TABLE " + TABLE_COURSE + " ADD COLUMN "
                            + "videoId");
                    break;
            }
        }
    }
}
