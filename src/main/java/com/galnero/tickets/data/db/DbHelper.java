/*
 * Opens the app's single SQLite database file and creates all six tables from the schema strings
 * of the table classes the first time the file is made.
 */
package com.galnero.tickets.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnero.tickets.GApp;

public class DbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "ddbTickets.db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper helper;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily builds one shared helper on the application context. It is synchronized so that
     * threads calling at the same moment do not each create one.
     */
    public static synchronized DbHelper getInstance() {
        if (helper == null) {
            helper = new DbHelper(GApp.instance());
        }
        return helper;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. Installs that
     * already have the file reach schema changes only through onUpgrade, after DATABASE_VERSION is
     * raised.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        /**
         * 用户信息数据表
         */
        db.execSQL(UserInfoDB.CREAT_TABLE_SQL);

        /**
         * 班次信息数据表
         */
        db.execSQL(TicketInfoDB.CREATE_TABLE_SQL);

        /**
         * 检票信息保存数据表
         */
        db.execSQL(CheckedTicketDB.CREATE_TABLE_SQL);

        /**
         * 检票乘客信息数据表
         */
        db.execSQL(PassengerDB.CREATE_TABLE_SQL);

        /**
         * 司机信息数据表
         */
        db.execSQL(DriverDB.CREATE_TABLE_SQL);

        /**
         * 业务上报信息表
         */
        db.execSQL(BusinessEventDB.CREATE_TABLE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
