/*
 * Stores and reads course-tree nodes per user in the "course" SQLite table, keyed in most calls by
 * user_id, subjectId and nodeId. Rows are written through insert and insertList, which keep the
 * stored download and playback fields when a node already exists; other calls then change download
 * state, progress or play records in place. Reads rebuild CourseNodeEntity trees: first-level rows
 * are loaded and their children are fetched recursively by parentNodeId, with filtering by
 * download state at second-level parents. Count queries and the cleanup method that resets and
 * deletes cache folders act on the same shared table.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.utils.CommonUtils;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程节点表的增删改查
 */
public class CourseHelper {
    /**
     * Single shared instance returned by getInstance; it is replaced whenever it or dbHelper is
     * null.
     */
    private static CourseHelper courseHelper;
    /**
     * Static database helper created in the constructor and shared by every method; all queries
     * and updates go through it, so every instance made later overwrites it for all callers.
     */
    private static DatabaseHelper dbHelper=null;

    /**
     * 获取对象实例
     */
    public static CourseHelper getInstance(Context context){
        // After the first call both statics are set, so later calls return the same object and
        // ignore their context; a new helper is built only while either field is still null.
        if (courseHelper==null||dbHelper==null){
            courseHelper=new CourseHelper(context);
        }
        return courseHelper;
    }

    private  CourseHelper(Context context) {
        // The context given here is the one the shared helper is built from; later getInstance
        // calls do not replace it.
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 增加一条数据，已存在则更新（保留原有的下载与播放记录）
     */
    public void insert(String user_id,CourseNodeEntity nodeEntity){
        // Any null key, entity or helper makes the call a silent no-op, which is also how
        // insertList skips null list elements.
        if(user_id == null || nodeEntity == null || dbHelper == null)return;
        try{
            // All work below runs inside the try, so any SQL or runtime error is printed and
            // swallowed and the caller gets no signal that the row was not written.
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            // Existence is judged by user_id, subjectId and nodeId only; stageId is not part of
            // the key, so a node moved to another stage updates the same row.
            if(isExist(user_id,nodeEntity.getSubjectId(),nodeEntity.getNodeId())){
                    // The stored row is read back only to copy its local download and play fields;
                    // query also builds the full child tree through getChilds, which this method
                    // does not use.
                    CourseNodeEntity entity=query(user_id,nodeEntity.getSubjectId(),nodeEntity.getNodeId());
                    ContentValues values = new ContentValues();
                    values.put("user_id", user_id);
                    values.put("subjectId", nodeEntity.getSubjectId());
                    values.put("stageId", nodeEntity.getStageId());
                    values.put("nodeId", nodeEntity.getNodeId());
                    values.put("videoId", nodeEntity.getVideoId());
                    values.put("parentNodeId", nodeEntity.getParentNodeId());
                    values.put("courseType", nodeEntity.getType());
                    values.put("isNew", nodeEntity.getIsNew());
                    values.put("isFree", nodeEntity.getIsFree());
                    values.put("cwCode", nodeEntity.getCwCode());
                    values.put("level", nodeEntity.getLevel());
                    values.put("name", nodeEntity.getName());
                    values.put("teacher", nodeEntity.getTeacher());
                    // From here on the values come from the stored row, not the incoming entity.
                    // Example: stored downloadState 4 and recordTime 120, incoming downloadState 0
                    // and recordTime 0; after the update the row still holds 4 and 120 while name,
                    // teacher and other catalogue fields take the incoming values.
                    values.put("downloadProgress", entity.getDownloadProgress());
                    values.put("downloadCount", entity.getDownloadCount());
                    values.put("downloadState", entity.getDownloadState());
                    values.put("recordTime", entity.getRecordTime());
                    values.put("recordUpdateTime", entity.getRecordUpdateTime());
                    values.put("playState", entity.getPlayState());
                    // The same three-column key as isExist, so the update touches exactly the rows
                    // that the existence check counted.
                    String whereClause="user_id=? and subjectId = ?  and nodeId = ?";
                    String[] whereArgs={user_id, nodeEntity.getSubjectId(), nodeEntity.getNodeId()};
                    db.update("course", values, whereClause, whereArgs);
            }else{
                // New node: every column, including the download and play fields, is taken from
                // the incoming entity as given.
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("subjectId", nodeEntity.getSubjectId());
                values.put("stageId", nodeEntity.getStageId());
                values.put("nodeId", nodeEntity.getNodeId());
                values.put("videoId", nodeEntity.getVideoId());
                values.put("parentNodeId", nodeEntity.getParentNodeId());
                values.put("courseType", nodeEntity.getType());
                values.put("isNew", nodeEntity.getIsNew());
                values.put("level", nodeEntity.getLevel());
                values.put("isFree", nodeEntity.getIsFree());
                values.put("cwCode", nodeEntity.getCwCode());
                values.put("name", nodeEntity.getName());
                values.put("teacher", nodeEntity.getTeacher());
                values.put("downloadProgress", nodeEntity.getDownloadProgress());
                values.put("downloadCount", nodeEntity.getDownloadCount());
                values.put("downloadState", nodeEntity.getDownloadState());
                values.put("recordTime", nodeEntity.getRecordTime());
                values.put("recordUpdateTime", nodeEntity.getRecordUpdateTime());
                values.put("playState", nodeEntity.getPlayState());
                // Passing null as the nullColumnHack is fine here because values is never empty.
                db.insert("course", null, values);
            }
        }catch(Exception e){
            // Errors end only in a printed stack trace; the entity is neither inserted nor
            // updated.
            e.printStackTrace();
        }
    }

    /**
     * 批量插入数据
     */
    public void insertList(String user_id,List<CourseNodeEntity> list){
        // A null list is ignored; an empty list does nothing.
        if(list == null)return;
        // Each element is written in its own insert call with its own existence check, so a list
        // with a node repeated twice ends as one row holding the later element's catalogue fields.
        for(int i = 0 ; i < list.size() ; i++){
            insert(user_id,list.get(i));
        }
    }

    /**
     * 重要！！！！！！！！！！！！！！！！！！！修改视频下载状态和更新视频下载进度
     */
    public void updateCourseDownloadState(String user_id,String subjectId,String nodeId,String downloadProgress,String getDownloadState, int downloadCount) {
        // Unlike insert, there are no null checks here; a null key argument is passed to the bind
        // arguments as it stands.
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        // Progress and state are stored as the given strings; readers later fetch them with
        // getInt, so the strings are expected to hold numbers such as "-1" or "4" as used by the
        // cleanup method.
        values.put("downloadProgress",downloadProgress);
        values.put("downloadState", getDownloadState);
        values.put("downloadCount", downloadCount);
        // Matches on user_id, subjectId and nodeId without stageId, the same key insert uses, so
        // only that node's row changes and its children are left as they are.
        String whereClause="user_id=? and subjectId = ?  and nodeId = ?";
        String[] whereArgs={user_id, subjectId, nodeId};
        db.update("course", values, whereClause, whereArgs);
    }


    /**
     * 由节点id查找
     * @param nodeId
     */
    public CourseNodeEntity query(String user_id, String subjectId, String nodeId){
        // Reads one node by the same key insert uses and returns null when no row matches.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from course where user_id = ? and subjectId = ? and nodeId = ?";
        // Bind arguments keep the ids out of the SQL text, so ids containing quotes are matched
        // literally.
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, nodeId});
        CourseNodeEntity courseNodeEntity=null;
        // Only the first matching row is used; with duplicate keys later rows are ignored.
        if (cursor.moveToFirst()) {
            // Each value is fetched by column name via getColumnIndex, so the order of columns in
            // the table does not matter, but each named column must exist in the table.
            String stageId= cursor.getString(cursor.getColumnIndex("stageId"));
            String videoId= cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId= cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType= cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew= cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name= cursor.getString(cursor.getColumnIndex("name"));
            String teacher= cursor.getString(cursor.getColumnIndex("teacher"));
            int downloadProgress= cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount= cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState= cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            courseNodeEntity = new CourseNodeEntity();
            // subjectId and nodeId are set from the arguments, not read from the row; they equal
            // the row values because the query matched on them.
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setTeacher(teacher);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // The node's children come from getChilds, which recurses to the leaves with no
            // download-state filter, so the returned entity carries its whole subtree.
            List<CourseNodeEntity> list=getChilds(user_id, courseNodeEntity);
            courseNodeEntity.setChildren(list);
        }
        // Closed after reading in both the found and not-found cases.
        cursor.close();
        return courseNodeEntity;
    }

    /**
     * 将下载状态为3、6的课程都改为4
     */
    public void modDownloadState(String user_id){
        // Bulk state change for one user: every row in state 3 or 6 becomes state 4, and all other
        // states stay as they are. Example: three rows in states 3, 6 and 7 end as 4, 4 and 7.
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("downloadState", 4);
        String whereClause="user_id=? and downloadState in(?,?)";
        // The numbers are bound as strings; SQLite's column affinity lets them match stored
        // integer values as well as text.
        String[] whereArgs={user_id, String.valueOf(3), String.valueOf(6)};
        db.update("course", values, whereClause, whereArgs);
    }

    //获得一级节点
    public List<CourseNodeEntity> getDowloadingList(String user_id, String subjectId, String stageId) {
        // Returns first-level nodes of one stage, each with a subtree built by
        // getDownloadingChilds; an empty list when the stage has no level 1 rows.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The level 1 rows themselves are not filtered by download state; filtering happens only
        // below second-level parents.
        String sql = "select * from course where user_id = ? and subjectId = ? and stageId = ? and level = 1 ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, stageId});
        while (cursor.moveToNext()) {
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String teacher = cursor.getString(cursor.getColumnIndex("teacher"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            // subjectId and stageId come from the arguments, which the query matched on.
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setTeacher(teacher);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // Example tree: level 1 node A, level 2 child B, and under B a row C in state 5 and a
            // row D in state 3. A is returned here, B is kept because A is not level 2, and under
            // B only D is kept.
            List<CourseNodeEntity> childs_list=getDownloadingChilds(user_id, courseNodeEntity);
            courseNodeEntity.setChildren(childs_list);
            list.add(courseNodeEntity);
        }
        cursor.close();
        return list;
    }
    //获得下载中的单品课程
    public List<CourseNodeEntity> getDowloadingOnlyList(String user_id, String subjectId) {
        // Flat list of nodes in one subject with courseType 2 and state 3 or 6; no children are
        // loaded and no parent link is set.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The states are quoted literals, so they compare as text against the column and rely on
        // SQLite affinity to match integer-stored values.
        String sql = "select * from course where user_id = ? and subjectId = ? and courseType = 2 and downloadState in('3','6')";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId});
        while (cursor.moveToNext()) {
            // The teacher column is not read in this loop, so teacher stays at whatever value
            // CourseNodeEntity starts with.
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            list.add(courseNodeEntity);
        }
        cursor.close();

        return list;
    }

    //获得下载中&等待下载的全部单品课程
    public List<CourseNodeEntity> getDowloadingOnlyList(String user_id) {
        // Same selection as the subject overload but across all subjects of the user, so subjectId
        // is read from each row instead of taken from an argument.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only courseType 2 rows in state 3 or 6 qualify; rows of other types in those states are
        // not returned.
        String sql = "select * from course where user_id = ? and courseType = 2 and downloadState in('3','6')";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            list.add(courseNodeEntity);
        }
        cursor.close();

        return list;
    }
    /**
     * 如果数据库中存在下载中的课程，清零并删除路径
     */
    public List<CourseNodeEntity> checkOldDownloadingCoursestFor121(String user_id) {
        // Gathers every courseType 2 row of the user in states 3, 4, 6 or 7, then resets each one
        // and removes its cache folder; the returned list holds the entities as they were before
        // the reset.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads all rows first and only then updates them, so the cursor is closed before any
        // write starts on the same table.
        String sql = "select * from course where user_id = ? and courseType = 2 and downloadState in('3','4','6','7')";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            list.add(courseNodeEntity);
        }
        cursor.close();
        // For each collected node: progress is set to "-1", state to "4" and count to 0, then the
        // folder named by Utils.getCourseCacheDir for user, subject, stage and node is deleted and
        // the node name is logged.
        for (int i=0;i<list.size();i++) {
            CourseNodeEntity node = list.get(i);
            // This goes through updateCourseDownloadState, so the reset matches on user, subject
            // and node only, not on stage.
            updateCourseDownloadState(user_id, node.getSubjectId(), node.getNodeId(), "-1", "4", 0);
            // The stage id used for the path comes from the row, so the folder deleted is the one
            // for that row's own stage.
            CommonUtils.DeleteFolder(Utils.getCourseCacheDir(user_id, node.getSubjectId(), node.getStageId(), node.getNodeId()));
            LogUtil.i("======","1.2.1已清零："+node.getName());
        }
        return list;
    }

    //获得下载状态为3的全部单品课程
    public List<CourseNodeEntity> getDowloadingOnlyVideoList(String user_id) {
        // Flat list of the user's courseType 2 rows in state 3 exactly; rows in state 6 are
        // excluded, unlike getDowloadingOnlyList.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Here the state is an unquoted integer literal, unlike the quoted lists in the other
        // queries.
        String sql = "select * from course where user_id = ? and courseType = 2 and downloadState = 3";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            list.add(courseNodeEntity);
        }
        cursor.close();
        return list;
    }

    /**
     * 独立获取课程下载状态，无记录时为0
     * @param user_id
     * @param subjectId
     * @param stageId
     * @param nodeId
     */
    public int getCourseDownloadState(String user_id, String subjectId, String stageId, String nodeId){
        // Default returned when no row matches.
        int downloadState = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Unlike most lookups this one also requires stageId to match, so a node stored under a
        // different stage gives 0.
        String sql = "select downloadState from course where user_id = ? and subjectId = ? and stageId = ? and nodeId = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, stageId, nodeId});
        // Only the first matching row is read.
        if(cursor.moveToNext()){
            downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
        }
        cursor.close();
        return downloadState;
    }

    /**
     * 获得阶段下的一级节点及其指定下载状态的子节点
     * @param user_id
     * @param subjectId
     * @param stageId
     */
    public List<CourseNodeEntity> getDownloadedCourse(String user_id, String subjectId, String stageId, int downloadState){
        // First-level nodes of one stage, each carrying a subtree built by getDownloadedChilds
        // with the requested state.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // As in getDowloadingList, the level 1 rows are not filtered by state.
        String sql = "select * from course where user_id = ? and subjectId = ? and stageId = ? and level = 1 ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, stageId });
        while (cursor.moveToNext()) {
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String parentNodeId = cursor.getString(cursor.getColumnIndex("parentNodeId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String teacher = cursor.getString(cursor.getColumnIndex("teacher"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setTeacher(teacher);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            // The node is given the requested downloadState, not the value in its row; that column
            // is never read in this loop.
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeId);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // The same state is passed down so that second-level parents keep only children in
            // that state.
            List<CourseNodeEntity> childrens = getDownloadedChilds(user_id, courseNodeEntity, downloadState);
            courseNodeEntity.setChildren(childrens);
            list.add(courseNodeEntity);
        }

        cursor.close();
        return list;
    }

    //获得科目下指定下载状态的数目
    public int getSubjectCacheCount(String user_id, String subjectId, String downloadState) {
        // Counts every row of the subject in the given state, at any level; returns 0 if nothing
        // matches.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // downloadState is passed as a string bind argument, for example "4", and matched against
        // the column through SQLite affinity.
        String sql = "select count(*) from course where user_id = ? and subjectId = ?  and downloadState = ? ";

        Cursor cursor =null;
        cursor =db.rawQuery(sql, new String[]{user_id, subjectId, downloadState});
        // count(*) always yields exactly one row, so this branch is always taken and count holds
        // the real total.
        if(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 更新视频播放记录
     * @param nodeId
     * @param recordTime 秒
     */
    public void updateCoursePlayRecord(String user_id, String subjectId, String nodeId, int recordTime, int playState){
        // Timestamp in milliseconds since the epoch, taken once before the write so the stored
        // update time matches this call.
        long recordUpdateTime = System.currentTimeMillis();
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        // Only the three play fields change; download fields and catalogue fields are left as they
        // are.
        values.put("recordTime", recordTime);
        values.put("recordUpdateTime", recordUpdateTime);
        values.put("playState", playState);
        String whereClause="user_id=? and subjectId = ?  and nodeId = ?";
        String[] whereArgs={user_id, subjectId, nodeId};
        // Matches on user, subject and node; if no row exists the update changes nothing and no
        // row is created.
        db.update("course", values, whereClause, whereArgs);
    }

    /**
     * 获取视频播放记录
     * @param nodeId
     */
    public int getCoursePlayRecord(String user_id, String subjectId, String nodeId){
        // Returns 0 when no row matches, which is the same value as a stored position of 0.
        int recordTime = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select recordTime from course where user_id = ? and subjectId = ? and nodeId = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, nodeId});
        // If duplicate rows exist, only the first one's value is returned.
        if(cursor.moveToNext()){
            recordTime = cursor.getInt(cursor.getColumnIndex("recordTime"));
        }
        cursor.close();
        return recordTime;
    }
    /**
     * 获取视频播放记录,更新时间
     * @param nodeId
     */
    public long getCoursePlayRecordUpdateTime(String user_id, String subjectId, String nodeId){
        // Returns 0 when no row matches, the same value as a row whose record time was never set.
        long recordUpdateTime = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select recordUpdateTime from course where user_id = ? and subjectId = ? and nodeId = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, nodeId});
        if(cursor.moveToNext()){
            recordUpdateTime = cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
        }
        cursor.close();
        return recordUpdateTime;
    }


    //获得阶段下指定下载状态的数目
    public int getStageCacheCount(String user_id, String subjectId, String stageId, String downloadState) {
        // Counts every row of the stage in the given state, at any level.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Same as getSubjectCacheCount with stageId added to the filter.
        String sql = "select count(*) from course where user_id = ? and subjectId = ? and stageId = ? and downloadState = ? ";
        Cursor cursor =null;
        cursor =db.rawQuery(sql, new String[]{user_id, subjectId, stageId, downloadState});
        // count(*) always returns one row, so moveToFirst succeeds and count holds the total, 0
        // when nothing matches.
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    //获得阶段下下载状态为3、4、6、7的数目
    public int getStageDownloadStateCount(String user_id, String subjectId, String stageId) {
        // Counts rows of the stage whose state is 3, 4, 6 or 7, at any level and any courseType.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Quoted state literals, matched against the column via SQLite affinity.
        String sql = "select count(*) from course where user_id = ? and subjectId = ? and stageId = ? and downloadState in('3','4','6','7')  ";
        Cursor cursor =null;
        cursor =db.rawQuery(sql, new String[]{user_id, subjectId, stageId});
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    //获得科目下下载状态为3、4、6、7的数目
    public int getSubjectDownloadStateCount(String user_id, String subjectId) {
        // Subject-wide version of getStageDownloadStateCount, without the stage filter.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        // Quoted state literals, as in the stage version.
        String sql = "select count(*) from course where user_id = ? and subjectId = ?  and downloadState in('3','4','6','7')  ";
        Cursor cursor =null;
        cursor =db.rawQuery(sql, new String[]{user_id, subjectId});
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Removes every row of one subject for the user, at all stages and levels; nothing on disk is
     * deleted here.
     */
    public void deleteBySubjectId(String user_id, String subjectId){
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        // Only user_id and subjectId are matched, so all stages of the subject go.
        String whereClause="user_id = ? and subjectId = ?  ";
        String[] whereArgs={ user_id, subjectId };
        db.delete("course", whereClause, whereArgs);
    }

    /**
     * Removes every row of one stage for the user; cache folders are left in place.
     */
    public void deleteByStageId(String user_id, String subjectId, String stageId){
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String whereClause="user_id = ? and subjectId = ? and stageId = ? ";
        String[] whereArgs={ user_id, subjectId, stageId };
        db.delete("course", whereClause, whereArgs);
    }

    /**
     * Removes the single node row matching all four ids; its child rows stay in the table, since
     * nothing here follows parentNodeId.
     */
    public void deleteByNodeId(String user_id, String subjectId, String stageId, String nodeId){
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String whereClause=" user_id = ? and subjectId = ? and stageId = ? and nodeId = ? ";
        // Requires stageId as well, so a node stored under a different stage is not removed.
        String[] whereArgs=new String[]{user_id, subjectId, stageId, nodeId};
        db.delete("course", whereClause, whereArgs);
    }

    /**
     * True when at least one row of the stage is in state 3 or 6.
     */
    public boolean hasDownloading(String user_id, String subjectId, String stageId){
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String sql = "select count(*) from course where user_id = ? and subjectId = ? and stageId = ? and downloadState in('3','6') ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, stageId});
        // count(*) always returns one row, so moveToFirst succeeds and getInt(0) reads the total.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * 通过父节点查找其子节点，父节点为二级时只取下载状态为3、4、6、7的子节点
     * @param parentNodeEntity
     */
    public List<CourseNodeEntity> getDownloadingChilds(String user_id, CourseNodeEntity parentNodeEntity){
        // Recursively builds the subtree under parentNodeEntity; the recursion ends at nodes that
        // have no child rows left after filtering.
        List<CourseNodeEntity> courseList = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        Cursor cursor = null;
        // Only a parent with level 2 filters its children to states 3, 4, 6 or 7; parents of every
        // other level return all their children.
        if (parentNodeEntity.getLevel() == 2) {
            sql = "select * from course where user_id = ? and subjectId = ? and  parentNodeId = ? and downloadState in('3','4','6','7') ";
            cursor = db.rawQuery(sql, new String[]{user_id, parentNodeEntity.getSubjectId(), parentNodeEntity.getNodeId()});
        }else{
            // Children are matched by subjectId and parentNodeId, not by stageId.
            sql = "select * from course where user_id = ? and subjectId = ? and  parentNodeId = ?";
            cursor = db.rawQuery(sql, new String[]{user_id, parentNodeEntity.getSubjectId(), parentNodeEntity.getNodeId()});
        }
        // Each child is built, linked and expanded before the next one, so the whole subtree is
        // finished when this method returns.
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            // The child's parentNodeId is set from the parent entity, which equals the column
            // value the query matched on.
            courseNodeEntity.setParentNodeId(parentNodeEntity.getNodeId());
            // Each child keeps a reference to the parent entity, so parent and children refer to
            // each other in the returned tree.
            courseNodeEntity.setParent(parentNodeEntity);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // The filtering rule is applied again at every depth: a level 2 node found below is
            // filtered the same way, and deeper levels pass all children through.
            List<CourseNodeEntity> childrens = getDownloadingChilds(user_id, courseNodeEntity);
            courseNodeEntity.setChildren(childrens);
            courseList.add(courseNodeEntity);
        }
        cursor.close();
        return courseList;
    }

    /**
     * 通过父节点查找其某个状态的所有子节点
     * @param parentNodeEntity
     */
    public List<CourseNodeEntity> getDownloadedChilds(String user_id, CourseNodeEntity parentNodeEntity, int downloadState){
        // Recursively builds the subtree under parentNodeEntity for one requested state; the
        // recursion ends at nodes with no matching child rows.
        List<CourseNodeEntity> courseList = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "";
        Cursor cursor = null;
        // Only a level 2 parent filters its children by the requested state; other levels take
        // every child.
        if (parentNodeEntity.getLevel() == 2) {
            sql = "select * from course where user_id = ? and subjectId = ? and  parentNodeId = ? and downloadState = ? ";
            // The int state is turned into a string for the bind argument, for example 4 becomes
            // "4".
            cursor = db.rawQuery(sql, new String[]{user_id, parentNodeEntity.getSubjectId(), parentNodeEntity.getNodeId(), String.valueOf(downloadState)});
        }else{
            // No state filter for non-level-2 parents, so children in any state are returned here.
            sql = "select * from course where user_id = ? and subjectId = ? and  parentNodeId = ?";
            cursor = db.rawQuery(sql, new String[]{user_id, parentNodeEntity.getSubjectId(), parentNodeEntity.getNodeId()});
        }
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            // Every child gets the requested state, not its stored one; a child reached through a
            // non-level-2 parent therefore reports that state whatever its row holds.
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeEntity.getNodeId());
            courseNodeEntity.setParent(parentNodeEntity);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // The same state travels down each level so that any level 2 node deeper in the tree
            // is filtered the same way.
            List<CourseNodeEntity> childrens = getDownloadedChilds(user_id, courseNodeEntity, downloadState);
            courseNodeEntity.setChildren(childrens);
            courseList.add(courseNodeEntity);
        }
        cursor.close();
        return courseList;
    }



    /**
     * 通过父节点查找其所有子节点(无论其下载状态如何)
     * @param parentNodeEntity
     */
    public List<CourseNodeEntity> getChilds(String user_id, CourseNodeEntity parentNodeEntity){
        // Unfiltered recursive subtree used by query; each child carries its stored download
        // state.
        List<CourseNodeEntity> courseList = new ArrayList<CourseNodeEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Children are matched by subject and parent only, so a subtree can include rows from any
        // stage.
        String sql = "select * from course where user_id = ? and subjectId = ? and  parentNodeId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, parentNodeEntity.getSubjectId(),
                parentNodeEntity.getNodeId()});
        while (cursor.moveToNext()) {
            String subjectId = cursor.getString(cursor.getColumnIndex("subjectId"));
            String stageId = cursor.getString(cursor.getColumnIndex("stageId"));
            String nodeId = cursor.getString(cursor.getColumnIndex("nodeId"));
            String videoId  = cursor.getString(cursor.getColumnIndex("videoId"));
            String courseType = cursor.getString(cursor.getColumnIndex("courseType"));
            String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
            String isFree = cursor.getString(cursor.getColumnIndex("isFree"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            String cwCode = cursor.getString(cursor.getColumnIndex("cwCode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int downloadProgress = cursor.getInt(cursor.getColumnIndex("downloadProgress"));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("downloadCount"));
            int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            int recordTime= cursor.getInt(cursor.getColumnIndex("recordTime"));
            long recordUpdateTime= cursor.getLong(cursor.getColumnIndex("recordUpdateTime"));
            int playState= cursor.getInt(cursor.getColumnIndex("playState"));
            CourseNodeEntity courseNodeEntity = new CourseNodeEntity();
            courseNodeEntity.setSubjectId(subjectId);
            courseNodeEntity.setStageId(stageId);
            courseNodeEntity.setNodeId(nodeId);
            courseNodeEntity.setVideoId(videoId);
            courseNodeEntity.setType(courseType);
            courseNodeEntity.setIsNew(isNew);
            courseNodeEntity.setIsFree(isFree);
            courseNodeEntity.setCwCode(cwCode);
            courseNodeEntity.setName(name);
            courseNodeEntity.setLevel(level);
            courseNodeEntity.setDownloadProgress(downloadProgress);
            courseNodeEntity.setDownloadCount(downloadCount);
            courseNodeEntity.setDownloadState(downloadState);
            courseNodeEntity.setParentNodeId(parentNodeEntity.getNodeId());
            courseNodeEntity.setParent(parentNodeEntity);
            courseNodeEntity.setRecordTime(recordTime);
            courseNodeEntity.setRecordUpdateTime(recordUpdateTime);
            courseNodeEntity.setPlayState(playState);
            // Recursion continues to nodes with no child rows; every node is loaded regardless of
            // level or state.
            List<CourseNodeEntity> childrens = getChilds(user_id, courseNodeEntity);
            courseNodeEntity.setChildren(childrens);
            courseList.add(courseNodeEntity);
        }

        cursor.close();
        return courseList;
    }

    /**
     * 删除该用户的所有数据
     * @param user_id
     */
    public void delete(String user_id){
        // Removes every row for the user across all subjects and stages; cache folders are not
        // touched.
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String sql = "delete from course where user_id = ? ";
        // execSQL with bind arguments keeps the user id out of the SQL text.
        db.execSQL(sql, new String[] {user_id});
    }

    /**
     * 判断数据是否存在
     * @param nodeId
     */
    public boolean isExist(String user_id, String subjectId, String nodeId){
        // Used by insert to choose between update and insert; matches on user, subject and node
        // only.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // count(*) always gives one row, so the result is decided by the count, not by whether a
        // row came back.
        String sql = "select count(*) from course where user_id = ? and subjectId = ?  and nodeId = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, subjectId, nodeId});

        // A count of 1 or more, including duplicates such as 2, returns true; 0 falls through to
        // false.
        if(cursor.moveToNext() ){
            int count = cursor.getInt(0);
            // The cursor is closed on this early-return path as well as on the false path below.
            if( count > 0 ) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        // Reached when the count is 0.
        return false;
    }
}
