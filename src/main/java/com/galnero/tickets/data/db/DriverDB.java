/*
 * Stores a local list of drivers and finds them either all at once or by a keyword matched against
 * mobile, name and pinyin. saveDriverList appends rows in one transaction and clearTable empties
 * the table. Both lookups use parser to turn rows into DriverInfo objects, and both return null
 * rather than an empty list when nothing is found.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.tickets.entity.DriverInfo;

import java.util.ArrayList;
import java.util.List;

public class DriverDB {

    private static final String TABLE_NAME = "driver";
    private static final String KEY_ID = "_id";
    private static final String KEY_DRVIER_ID = "driver_id";
    private static final String KEY_DRVIER_NAME = "driver_name";
    private static final String KEY_DRVIER_MOBILE = "driver_mobile";
    private static final String KEY_DRVIER_PINYIN = "driver_pinyin";

    /**
     * No column is unique, so saving the same driver twice leaves two rows. Replacing the list
     * takes clearTable before saveDriverList.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "driver_id  INTEGER," +
                    "driver_name  CHAR(30)," +
                    "driver_pinyin CHAR(60)," +
                    "driver_mobile  CHAR(15))";

    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void saveDriverList(List<DriverInfo> plist) {
        if (plist == null || plist.size() == 0) {
            return;
        }

        SQLiteDatabase database = DatabaseManager.open();
        // All inserts share one transaction, committed only when the loop finishes without an
        // exception. A failed insert returns -1 instead of throwing, so it does not roll back the
        // others.
        database.beginTransaction();
        try {
            for (DriverInfo info : plist) {
                ContentValues cv = toValues(info);
                database.insert(TABLE_NAME, null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public static long clearTable() {
        SQLiteDatabase database = DatabaseManager.open();
        return database.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns all stored drivers in query order, or null when the table is empty or the query
     * throws.
     */
    public static List<DriverInfo> getDriverList() {
        Cursor cursor = null;
        List<DriverInfo> arrayList = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            cursor = database.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    arrayList.add(parser(cursor));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Matches the keyword anywhere in mobile, name or pinyin, ignoring case for ASCII letters as
     * SQLite LIKE does by default. The keyword is not escaped, so % and _ in it act as wildcards.
     * An empty keyword gives "%%" and matches every row with at least one of these columns
     * non-null. A null keyword is joined in as the text "null".
     */
    public static List<DriverInfo> getDriverListByKeyword(String keyword) {
        Cursor cursor = null;
        List<DriverInfo> arrayList = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            cursor = database.query(
                    TABLE_NAME,
                    null,
                    KEY_DRVIER_MOBILE + " like ? OR "
                            + KEY_DRVIER_NAME + " like ? OR "
                            + KEY_DRVIER_PINYIN + " like ? ",
                    new String[]{"%" + keyword + "%", "%" + keyword + "%","%" + keyword + "%"},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    arrayList.add(parser(cursor));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Reads one driver from the cursor's current row by column name; _id is not read.
     */
    private static DriverInfo parser(Cursor cursor) {

        DriverInfo dInfo = new DriverInfo();

        dInfo.driverId = cursor.getInt(cursor.getColumnIndex(KEY_DRVIER_ID));
        dInfo.driverName = cursor.getString(cursor.getColumnIndex(KEY_DRVIER_NAME));
        dInfo.driverMobile = cursor.getString(cursor.getColumnIndex(KEY_DRVIER_MOBILE));
        dInfo.driverPinyin = cursor.getString(cursor.getColumnIndex(KEY_DRVIER_PINYIN));

        return dInfo;
    }

    /**
     * Puts the four driver fields under their column names; _id is filled by AUTOINCREMENT.
     */
    private static ContentValues toValues(DriverInfo info) {

        ContentValues values = new ContentValues();

        values.put(KEY_DRVIER_ID, info.driverId);
        values.put(KEY_DRVIER_NAME, info.driverName);
        values.put(KEY_DRVIER_MOBILE, info.driverMobile);
        values.put(KEY_DRVIER_PINYIN, info.driverPinyin);

        return values;
    }
}
