package com.galnero.tickets.data.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The one open database of the process, over DbHelper. open() after close() opens it again.
 */
public class DatabaseManager {

    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase open() {
        if (database == null || !database.isOpen()) {
            database = DbHelper.getInstance().getWritableDatabase();
        }
        return database;
    }

    public static synchronized void close() {
        DbHelper.getInstance().close();
        database = null;
    }
}
