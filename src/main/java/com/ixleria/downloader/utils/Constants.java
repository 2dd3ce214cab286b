/*
 * Central constants for the downloader. DBCons holds table names, column names and SQL text for
 * three tables: download records, per-task download state and per-thread byte ranges. AccessModes
 * and NetType hold plain string and int codes. Three mutable static fields (a clock offset,
 * version and platform) are filled in at runtime by other code and read when request parameters
 * are built.
 */
package com.ixleria.downloader.utils;

/**
 * 参数常量类
 * 
 */
public final class Constants {

    /**
     * 统一数据库中下载模块表
     */
    public final static class DBCons {
        /**
         * Column names for the download_info table; the CREATE statement below is built by joining
         * these constants, so renaming one changes the schema it produces.
         */
        public final static String DOWNLOAD_TABLENAME = "download_info";
        public final static String DOWNLOAD_USERID = "user_id";
        public final static String DOWNLOAD_SUBJECTID = "subjectId";
        public final static String DOWNLOAD_VID = "vId";
        public final static String DOWNLOAD_STATE = "state";
        public final static String DOWNLOAD_PATH = "path";
        public final static String DOWNLOAD_PROGRESS = "progress";
        public final static String DOWNLOAD_FILELENGTH = "file_length";
        public final static String DOWNLOAD_CACHEDIR = "cache_dir";
        public final static String DOWNLOAD_FILENAME = "cache_filename";

        /**
         * Uses SQLite's AUTOINCREMENT key; "IF NOT EXISTS" means running it against an existing
         * table leaves the old column set unchanged, so adding a column only takes effect after
         * the matching DROP has run.
         */
        public final static String DOWNLOAD_SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + DOWNLOAD_TABLENAME +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DOWNLOAD_USERID + " CHAR, " + DOWNLOAD_SUBJECTID +
                " CHAR, " + DOWNLOAD_VID + " CHAR, " + DOWNLOAD_STATE + " INTEGER, " + DOWNLOAD_PATH +
                " CHAR, " + DOWNLOAD_PROGRESS + " INTEGER, " + DOWNLOAD_FILELENGTH +
                " INTEGER, " + DOWNLOAD_CACHEDIR + " CHAR, " + DOWNLOAD_FILENAME + " CHAR)";
        /**
         * Drops the whole table with its rows; running the CREATE statement afterwards gives an
         * empty table with the current columns.
         */
        public final static String DOWNLOAD_SQL_UPGRADE = "DROP TABLE IF EXISTS " + DOWNLOAD_TABLENAME;


        /**
         * 整个任务信息表
         */
        public final static String TB_TASK = "task_info";

        /**
         * The task and thread tables share the names subjectId, stageId, base_url, real_url,
         * file_path and nodeId, so one key set can match rows in both.
         */
        public final static String TB_TASK_SUBJECTID = "subjectId";
        public final static String TB_TASK_STAGEID = "stageId";
        public final static String TB_TASK_URL_BASE = "base_url";
        public final static String TB_TASK_URL_REAL = "real_url";
        public final static String TB_TASK_FILE_PATH = "file_path";
        /**
         * 下载进度
         */
        public final static String TB_TASK_PROGRESS = "onThreadProgress";
        /**
         * Shares the name file_length with the download_info column of the same meaning.
         */
        public final static String TB_TASK_FILE_LENGTH = "file_length";
        public final static String TB_TASK_NODEID = "nodeId";
        public static final String TB_TASK_SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_TASK + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TB_TASK_URL_BASE + " CHAR, " + TB_TASK_URL_REAL + " CHAR, " + TB_TASK_FILE_PATH
                + " CHAR, " + TB_TASK_PROGRESS + " INTEGER, " + TB_TASK_FILE_LENGTH + " INTEGER, "
                + TB_TASK_SUBJECTID + " CHAR, " + TB_TASK_STAGEID + " CHAR, "
                + TB_TASK_NODEID + " CHAR " +
                ")";

        public final static String TB_TASK_SQL_UPGRADE = "DROP TABLE IF EXISTS " + TB_TASK;
        /**
         * 多线程信息表
         */
        public final static String TB_THREAD = "thread_info";
        public final static String TB_THREAD_SUBJECTID = "subjectId";
        public final static String TB_THREAD_STAGEID = "stageId";
        public final static String TB_THREAD_URL_BASE = "base_url";
        public final static String TB_THREAD_URL_REAL = "real_url";
        public final static String TB_THREAD_FILE_PATH = "file_path";
        /**
         * start, end and id describe one thread's slice of a file, one row per slice, keyed by the
         * same URL and path columns as the task row.
         */
        public final static String TB_THREAD_START = "start";
        public final static String TB_THREAD_END = "end";
        public final static String TB_THREAD_ID = "id";
        public final static String TB_THREAD_NODEID = "nodeId";
        public static final String TB_THREAD_SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_THREAD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TB_THREAD_URL_BASE + " CHAR, " + TB_THREAD_URL_REAL + " CHAR, " + TB_THREAD_FILE_PATH
                + " CHAR, " + TB_THREAD_START + " INTEGER, " + TB_THREAD_END + " INTEGER, " + TB_THREAD_ID + " CHAR, "
                + TB_THREAD_SUBJECTID + " CHAR, " + TB_THREAD_STAGEID + " CHAR, "
                + TB_THREAD_NODEID + " CHAR " +
                ")";

        public final static String TB_THREAD_SQL_UPGRADE = "DROP TABLE IF EXISTS " + TB_THREAD;
    }

    /**
     * ACCESS MODES
     */
    public final static class AccessModes {
        /**
         * Mode strings in the form accepted by java.io.RandomAccessFile; "rws" and "rwd" make each
         * write reach the storage device before returning.
         */
        public final static String ACCESS_MODE_R = "r"; // 只读
        public final static String ACCESS_MODE_RW = "rw"; // 读写
        public final static String ACCESS_MODE_RWS = "rws"; // 同步读写，包括内容和元数据的同步写入
        public final static String ACCESS_MODE_RWD = "rwd"; // 仅对文件的内容同步更新
    }

    /**
     * NET TYPE
     */
    public final static class NetType {
        /**
         * Int codes ordered 0 to 5; 0 marks no usable network.
         */
        public final static int INVALID = 0; // 无效的网络
        public final static int WAP = 1; // WAP网络
        public final static int G2 = 2; //2g
        public final static int G3 = 3; //3g
        public final static int WIFI = 4; // WIFI网络
        public final static int NO_WIFI = 5; // 符合规定的无线网络
    }

    /**
     * Milliseconds added to System.currentTimeMillis() when building the request time, to line up
     * with a server clock; stays 0 until assigned.
     */
    public static long differentTime;
    /**
     * version and platform stay null until set elsewhere; the URL builder sends an empty string in
     * their place.
     */
    public static String version;
    public static String platform;
}
