/*
 * Caches at most one signed-in user in a small SQLite table holding the user id and mobile number.
 * saveUserInfo uses hasUserInfo to choose between overwriting the cached row and clearing the
 * table before inserting, and getUserInfo reads the cached user back through parser.
 * CREAT_TABLE_SQL has no IF NOT EXISTS, so it must run only when the table is absent.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galnero.tickets.entity.UserInfo;

public class UserInfoDB {
    private static String TABLE_NAME = "user";
    private final static String KEY_ID = "_id";
    private final static String KEY_UID = "userId";
    private final static String KEY_MOBILE = "mobile";

    //创建用户信息表
    public static final String CREAT_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_UID + " LONG," + KEY_MOBILE + " CHAR(30));";

    // 删除用户信息表
    public final static String DROP_USERINFO = "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Returns 0 for a null user or a non-positive id, -1 if an exception is swallowed, the number
     * of updated rows when the user is already stored, or the new row id after an insert.
     */
    public static int saveUserInfo(UserInfo userinfo) {
        int lastId = 0;
        if (userinfo == null || userinfo.userId <= 0)
            return lastId;
        lastId = -1;
        try {
            SQLiteDatabase db = DatabaseManager.open();

            boolean hasUserinfo = hasUserInfo(userinfo.userId);

            if (hasUserinfo) { // update 表中已经存在用户
                // The update has no where clause, so it overwrites every row. The table caches a
                // single user: another user's row is deleted before the insert.
                lastId = db.update(TABLE_NAME, toValues(userinfo), null, null);
            } else { // insert
                db.delete(TABLE_NAME, null, null);
                // The row id returned by insert is a long and is narrowed to int; an insert
                // failure comes back as -1.
                lastId = (int) db.insert(TABLE_NAME, null, toValues(userinfo));
            }

        } catch (Exception e) {}
        return lastId;
    }

    /**
     * 得到用户信息
     *
     * @return 缓存的userinfo
     */
    public static UserInfo getUserInfo() {
        Cursor cs = null;
        UserInfo userinfo = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // Returns the first row with a positive userId, otherwise the last row parsed, and
            // null for an empty table or a failed query.
            cs = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (null != cs && cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    userinfo = parser(cs);
                    if (null != userinfo && userinfo.userId > 0)
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return userinfo;
    }

    /**
     * 判断表UserInfo中是否存在指定用户信息
     */
    public static boolean hasUserInfo(long uid) {
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.open();
        String clause = null;
        Cursor cs = null;
        try {

            // When uid is 0 or negative the clause stays null, so the query covers the whole table
            // and the result is true whenever any user is cached.
            if (!TextUtils.isEmpty(String.valueOf(uid)) && uid > 0) {// uid不为空进行查找
                clause = KEY_UID + " = " + uid;
            }
            cs = db.query(TABLE_NAME, null, clause, null, null, null, null);
            if (null != cs && cs.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {} finally {
            if (cs != null) {
                cs.close();
            }
        }
        return exist;
    }

    /**
     * delete all data from table userInfo
     */
    public static long clearUserInfo() {
        SQLiteDatabase db = DatabaseManager.open();
        // Empties the cache so getUserInfo returns null until the next save.
        return db.delete(TABLE_NAME, null, null);
    }

    private static UserInfo parser(Cursor c) {
        UserInfo userInfo = new UserInfo();

        userInfo.userId = c.getLong(c.getColumnIndex(KEY_UID));
        userInfo.mobile = c.getString(c.getColumnIndex(KEY_MOBILE));

        return userInfo;
    }

    private static ContentValues toValues(UserInfo userinfo) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_UID, userinfo.userId);
        cv.put(KEY_MOBILE, userinfo.mobile);
        return cv;
    }
}
