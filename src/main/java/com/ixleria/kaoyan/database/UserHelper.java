/*
 * Keeps the current user's profile in the local SQLite table "user", which this code keeps to at
 * most one row. One shared UserHelper wraps a DatabaseHelper and asks it for a fresh readable or
 * writable handle in each method. addUser and UpdateUser first call isExistUser to choose their
 * path: addUser updates the matching row or else empties the table and inserts, while UpdateUser
 * only updates. getLoginedUser reads the first row back as a UserEntity, and deleteUser empties
 * the table.
 */
package com.ixleria.kaoyan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixleria.kaoyan.entity.UserEntity;

/**
 * 1、定义数据库helper类
 * 2、创建或打开SQLiteHelper
 * 3、增加或者更改信息
 * 4、删除信息
 * 5、查找信息
 *
 */
public class UserHelper {
    private DatabaseHelper dbHelper;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static UserHelper userHelper;

    //单例模式
    public static UserHelper getInstance( Context context){
        // Only the first call constructs the helper, so only that call's Context reaches
        // DatabaseHelper; later Contexts are ignored.
        if (userHelper == null){
            userHelper = new  UserHelper(context);
        }
        return userHelper;
    }

    private UserHelper( Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 添加用户信息
     *
     * @param user
     */
    public void addUser(UserEntity user) {
        // 获得可写数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An existing row with the same user_id is overwritten column by column; user_id is left
        // out of values because it is the match key.
        if (isExistUser(user)) {//如果数据库有此用户，更新用户信息
            ContentValues values = new ContentValues();
            values.put("email", user.getEmail());
            values.put("sid", user.getSid());
            values.put("user_name", user.getUser_name());
            // sex is stored as an Integer, and getLoginedUser reads it back with getInt.
            values.put("sex", Integer.valueOf(user.getSex()));
            values.put("school", user.getSchool());
            values.put("role", user.getRole());
            values.put("region1", user.getRegion1());
            values.put("region2", user.getRegion2());
            values.put("real_name", user.getReal_name());
            values.put("mobile_number", user.getMobile_number());
            values.put("nick_name", user.getNick_name());
            values.put("binding_email", user.getBinding_email());
            values.put("binding_mobile", user.getBinding_mobile());
            values.put("qq_number", user.getQq_number());
            values.put("address", user.getAddress());
            values.put("company", user.getCompany());

            // where子句
            String whereClause = "user_id=?";
            // whereArgs是一个字符串数组，对应上面的"?"
            String[] whereArgs = new String[] { user.getUser_id() };

            // isExistUser has just counted at least one row with this user_id, so the update
            // changes that row or rows.
            db.update("user", values, whereClause,whereArgs);
        }else
        {
            //如果不存在此用户，创建用户
            // 删除表中所有数据
            String del_sql  = "delete from user";
            // Clearing the table first means a successful insert leaves only the new user's row,
            // which is the row getLoginedUser reads.
            db.execSQL(del_sql);

            // 插入数据
            ContentValues values = new ContentValues();
            values.put("email", user.getEmail());
            // Unlike the update branch, user_id is written here because the row is new.
            values.put("user_id", user.getUser_id());
            values.put("sid", user.getSid());
            values.put("user_name", user.getUser_name());
            values.put("sex", Integer.valueOf(user.getSex()));
            values.put("school", user.getSchool());
            values.put("role", user.getRole());
            values.put("region1", user.getRegion1());
            values.put("region2", user.getRegion2());
            values.put("real_name", user.getReal_name());
            values.put("mobile_number", user.getMobile_number());
            values.put("nick_name", user.getNick_name());
            values.put("binding_email", user.getBinding_email());
            values.put("binding_mobile", user.getBinding_mobile());
            values.put("qq_number", user.getQq_number());
            values.put("address", user.getAddress());
            values.put("company", user.getCompany());

            // The row id returned by insert is not checked; if the insert fails, the table stays
            // empty after the delete above and getLoginedUser returns null.
            db.insert("user", null, values);
        }
    }

    /**
     * 更新用户信息
     *
     * @param user
     */
    public void UpdateUser(UserEntity user) {
        // 获得可写数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 更新同ID账户
        if (isExistUser(user)) {
            // Unlike addUser, a user not yet stored is ignored here: nothing is inserted and any
            // existing row is kept.
            ContentValues values = new ContentValues();
            values.put("email", user.getEmail());
            values.put("sid", user.getSid());
            values.put("user_name", user.getUser_name());
            values.put("sex", Integer.valueOf(user.getSex()));
            values.put("school", user.getSchool());
            values.put("role", user.getRole());
            values.put("region1", user.getRegion1());
            values.put("region2", user.getRegion2());
            values.put("real_name", user.getReal_name());
            values.put("mobile_number", user.getMobile_number());
            values.put("nick_name", user.getNick_name());
            values.put("binding_email", user.getBinding_email());
            values.put("binding_mobile", user.getBinding_mobile());
            values.put("qq_number", user.getQq_number());
            values.put("address", user.getAddress());
            values.put("company", user.getCompany());

            // where子句
            String whereClause = "user_id=?";
            // whereArgs是一个字符串数组，对应上面的"?"
            String[] whereArgs = new String[] { user.getUser_id() };

            db.update("user", values, whereClause,whereArgs);
        }
    }

    /**
     * 获得已经登录用户
     *
     * @return UserEntity
     */
    public UserEntity getLoginedUser() {
        // Stays null when the table has no rows, so callers get null for "no logged-in user".
        UserEntity user = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All columns are selected but only the first row is read, which relies on addUser keeping
        // a single row.
        String sql = "select * from user";

        Cursor cursor = db.rawQuery(sql, null);

        if(cursor.moveToFirst()){
            int colume_id;
            // Each column is looked up by name, so the column order in the table does not matter.
            colume_id = cursor.getColumnIndex("sid");
            String sid = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("email");
            String email = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("user_id");
            String user_id = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("user_name");
            String user_name = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("sex");
            // sex is the only column read as an int; every other column is read as a String.
            int sex = cursor.getInt(colume_id);

            colume_id = cursor.getColumnIndex("school");
            String school = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("role");
            String role = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("region1");
            String region1 = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("region2");
            String region2 = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("real_name");
            String real_name = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("mobile_number");
            String mobile_number = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("nick_name");
            String nick_name = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("binding_email");
            String binding_email = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("binding_mobile");
            String binding_mobile = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("qq_number");
            String qq_number = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("address");
            String address = cursor.getString(colume_id);

            colume_id = cursor.getColumnIndex("company");
            String company = cursor.getString(colume_id);

            // The arguments must follow the UserEntity constructor's order, in which sid comes
            // before email and user_id.
            user = new UserEntity( sid,  email,  user_id,  user_name, sex,
                     school,  role,  region1,  region2,
                     real_name,  mobile_number,  nick_name, binding_email,
                     binding_mobile,  qq_number,  address,  company);
        }

        // The cursor is closed on both the empty and the non-empty path before returning.
        cursor.close();
        return user;
    }

    /**
     * 判断用户是否存在
     *
     * @param user
     * @return true or false
     */
    public boolean isExistUser(UserEntity user) {
        boolean result = false;
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always returns one row, so moveToNext succeeds and count is 0 when no user_id
        // matches.
        String sql = "select count(*) from user where user_id = ?";
        // user_id is a String here, so String.valueOf turns a null id into the text "null", which
        // matches only a row holding that text.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user.getUser_id()) });
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 退出清空用户数据
     */
    public void deleteUser() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 删除表中所有数据
        String del_sql  = "delete from user";
        // After this, getLoginedUser returns null and the next addUser takes the insert branch.
        db.execSQL(del_sql);
    }
}
