/*
 * Keeps a local SQLite record of ticket checks per line and start date, each row holding a ticket
 * code, a comma-joined string of check times and an upload status. saveSameLineTicketList replaces
 * one trip's ticket list. updateTicketWithMobile and saveTicket record a check by appending a time
 * to a matching row or inserting a new one, and set status to 0 either way. getUnUploadTicketList
 * reads status-0 rows in batches, and the setUploadStatus methods then set status to 1. Every
 * method opens the database through DatabaseManager.open(), and most catch exceptions and only
 * print them or return null.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galnero.tickets.entity.CheckedTicketInfo;
import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.utils.TimeUtil;

import java.util.ArrayList;

public class CheckedTicketDB {

    private static String TABLE_NAME = "check_tickets";
    private static final String KEY_ID = "_id";
    private static final String KEY_LINE_ID = "line_id";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_TICKET_CODE = "ticket_code";
    private static final String KEY_IS_CHECK = "is_check";
    private static final String KEY_CHECK_TIMES = "check_times";
    private static final String KEY_ON_SITE_ID = "on_site_id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_USER_MOBILE = "user_mobile";

    /**
     * Column names here must match the KEY_ constants, since every read and write goes through
     * those names. check_times holds one or more numbers joined by commas, which
     * getCheckTicketInfo parses back with Long.valueOf. No column is unique, so several rows with
     * the same line, date and ticket code can coexist.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "line_id  LONG," +
                    "start_date  CHAR(30)," +
                    "ticket_code  CHAR," +
                    "check_times  CHAR," +
                    "on_site_id  CHAR," +
                    "status  INTEGER," +
                    "user_mobile  INTEGER," +
                    "is_check  INTEGER)";

    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Deletes every row with no filter; unlike most methods here it does not catch errors.
     */
    public static long clearTable() {
        SQLiteDatabase database = DatabaseManager.open();
        return database.delete(TABLE_NAME, null, null);
    }

    /**
     * Replaces one trip's stored tickets, taking the line and start date from the first element
     * only, so every element is expected to share them. Rows with an earlier start date on any
     * line are removed as well, then this line's rows for the date, then the list is inserted. The
     * two deletes run outside the insert transaction, so if the inserts roll back, the old rows
     * are already gone.
     */
    public static void saveSameLineTicketList(ArrayList<TicketWithCodeInfo> plist) {

        if (plist != null && plist.size() > 0) {
            //先删除旧数据
            TicketWithCodeInfo tempInfo = plist.get(0);
            long lineId = tempInfo.lineId;
            String startDate = tempInfo.startDate;

            //将所有线路在该日期之前的数据均删除
            deleteTickets(startDate, -1);
            //将此线路该日期的数据均删除
            deleteTickets(lineId, startDate);
            //再将保存的数据刷新
            saveTicketList(plist);
        }
    }

    /**
     * 存储一个班次的检票信息
     */
    private static void saveTicketList(ArrayList<TicketWithCodeInfo> plist) {

        if (plist == null || plist.size() == 0) {
            return;
        }

        SQLiteDatabase database = DatabaseManager.open();
        // One transaction covers the whole list. setTransactionSuccessful is reached only if every
        // toValues and insert call finishes, so an exception from any element makes endTransaction
        // roll back all inserts of this call.
        database.beginTransaction();
        try {
            for (TicketWithCodeInfo info : plist) {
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

    /**
     * Records one check of a ticket found by line, start date and ticket code, whatever its site
     * or mobile. A match appends the current server time to check_times; otherwise a new row is
     * inserted. Either way is_check becomes 1 and status 0, so the row is picked up for upload
     * again.
     */
    public static void updateTicketWithMobile(long line_id, String start_date, String ticket_code) {
        SQLiteDatabase database = DatabaseManager.open();
        try {

            String selection = " line_id = ? AND start_date = ? AND ticket_code = ? ";

            Cursor cursor = database.query(
                    TABLE_NAME,
                    null,
                    selection,
                    new String[]{line_id + "", start_date, ticket_code},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                //已经存在过一条数据，此时需要更新， 在原有的时间上面加上现在时间
                if (cursor.moveToNext()) {
                    // Only the first matching row's times are read, but the update below writes
                    // the joined string to every row that matches the same selection.
                    String checkTimes = cursor.getString(cursor.getColumnIndex(KEY_CHECK_TIMES));
                    // A row saved from the trip's list has no times yet.
                    if (!TextUtils.isEmpty(checkTimes)) {
                        // Example: a stored "1000" becomes "1000,T", where T is the value of
                        // TimeUtil.getServerTime().
                        checkTimes += "," + TimeUtil.getServerTime();
                    } else {
                        checkTimes = "" + TimeUtil.getServerTime();
                    }

                    ContentValues tempCv = new ContentValues();
                    tempCv.put(KEY_CHECK_TIMES, checkTimes);
                    tempCv.put(KEY_IS_CHECK, 1);
                    tempCv.put(KEY_STATUS, 0);
                    database.update(TABLE_NAME, tempCv, selection,
                            new String[]{line_id + "", start_date, ticket_code}
                    );
                }
            } else {
                //之前没有存储过，所以直接插入一条新的数据
                ContentValues tempCv = new ContentValues();
                tempCv.put(KEY_LINE_ID, line_id);
                tempCv.put(KEY_START_DATE, start_date);
                tempCv.put(KEY_TICKET_CODE, ticket_code);
                tempCv.put(KEY_IS_CHECK, 1);
                tempCv.put(KEY_STATUS, 0);
                // The first time of a new row comes from System.currentTimeMillis(), the device
                // clock, while the update branch uses TimeUtil.getServerTime(). This row has no
                // mobile or site id, so getCheckTicketInfoByMobileAndSiteId never matches it.
                tempCv.put(KEY_CHECK_TIMES, System.currentTimeMillis());

                database.insert(TABLE_NAME, null, tempCv);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every check time of the ticket across all matching rows, in stored order. It returns
     * null when no row matches or anything throws, and an empty list when rows match but hold no
     * times.
     */
    public static ArrayList<Long> getCheckTicketInfo(long line_id, String start_date, String ticket_code) {

        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            String selection = " line_id = ? AND start_date = ? AND ticket_code = ? ";

             cursor = database.query(
                    TABLE_NAME,
                    null,
                    selection,
                    new String[]{line_id+"", start_date, ticket_code},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<Long> list = new ArrayList<>();
                while (cursor.moveToNext()){
                    String checkTimes = cursor.getString(cursor.getColumnIndex(KEY_CHECK_TIMES));
                    if (checkTimes != null) {
                        // Example: "1000,2000" gives 1000 and 2000; empty pieces, as from ",1000",
                        // are skipped.
                        String[] dates = checkTimes.split(",");
                        for (String date : dates) {
                            if (!TextUtils.isEmpty(date)) {
                                // A piece that is not a whole number makes Long.valueOf throw, and
                                // the catch then makes the whole call return null.
                                list.add(Long.valueOf(date));
                            }
                        }
                    }
                }
                return list;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns full rows for one line, site, start date and mobile, or null when none match or the
     * query throws. Rows stored without a mobile or site never match, since a NULL column never
     * equals a bound value.
     */
    public static ArrayList<CheckedTicketInfo> getCheckTicketInfoByMobileAndSiteId(long line_id, String siteId, String start_date, String mobile) {

        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            String selection = " line_id = ? AND on_site_id = ? AND start_date = ? AND user_mobile = ? ";

            cursor = database.query(
                    TABLE_NAME,
                    null,
                    selection,
                    new String[]{line_id+"", siteId, start_date, mobile},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<CheckedTicketInfo> list = new ArrayList<>();
                while (cursor.moveToNext()){
                    list.add(parser(cursor));
                }
                return list;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds one CheckedTicketInfo from the cursor's current row by column name. check_times is
     * copied as the raw comma-joined string, and is_check and _id are not read.
     */
    @NonNull
    private static CheckedTicketInfo parser(Cursor cursor) {
        CheckedTicketInfo cInfo = new CheckedTicketInfo();
        cInfo.checkTime = cursor.getString(cursor.getColumnIndex(KEY_CHECK_TIMES));
        cInfo.lineId = cursor.getLong(cursor.getColumnIndex(KEY_LINE_ID));
        cInfo.startDate = cursor.getString(cursor.getColumnIndex(KEY_START_DATE));
        cInfo.ticketCode = cursor.getString(cursor.getColumnIndex(KEY_TICKET_CODE));
        cInfo.status = cursor.getInt(cursor.getColumnIndex(KEY_STATUS));
        cInfo.userMobile = cursor.getLong(cursor.getColumnIndex(KEY_USER_MOBILE));
        cInfo.onSiteId = cursor.getString(cursor.getColumnIndex(KEY_ON_SITE_ID));
        return cInfo;
    }

    /**
     * Returns at most 400 rows with status 0, or null when there are none or the query throws.
     */
    public static ArrayList<CheckedTicketInfo> getUnUploadTicketList() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            String selection = " status = 0 ";

            // The seven-argument query has no limit parameter, so LIMIT rides on the selection and
            // SQLite receives WHERE status = 0 Limit 400 Offset 0.
            cursor = database.query(
                    TABLE_NAME,
                    null,
                    selection + " Limit 400 Offset 0",
                    null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                ArrayList<CheckedTicketInfo> arrayList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    arrayList.add(parser(cursor));
                }
                return arrayList;
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets status to 1 on every row of the table, not only on those getUnUploadTicketList
     * returned, so status-0 rows beyond the first 400 are marked too. Exceptions are dropped
     * silently.
     */
    public static void setUploadStatus() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            ContentValues contentValues= new ContentValues();
            contentValues.put(KEY_STATUS, 1);
            database.update(TABLE_NAME, contentValues, null, null);

        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Sets status to 1 only on rows of one line and exact start date; exceptions are dropped
     * silently.
     */
    public static void setUploadStatusWithLineIdAndStartDate(long lineId, String startDate) {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {
            ContentValues contentValues= new ContentValues();
            contentValues.put(KEY_STATUS, 1);
            database.update(TABLE_NAME, contentValues, KEY_LINE_ID + " = ? AND " + KEY_START_DATE + " = ? " , new String[]{lineId + "", startDate});
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除此线路指定日期的数据
     * @param lineId 线路id
     * @param date 日期
     */
    public static void deleteTickets(long lineId,String date) {

        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {

            // Removes this line's rows for the exact start date, whatever their check or upload
            // status.
            String selection = KEY_LINE_ID + " = ?  AND "+ KEY_START_DATE + " = ? ";

            database.delete(TABLE_NAME, selection, new String[]{lineId+"", date});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 按日期删除数据
     * @param date 日期
     * @param status <0表示删除该日期之前的。 = 0表示删除该日期的。 >0 表示删除该日期之后的。
     */
    public static void deleteTickets(String date, int status) {

        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.open();
        try {

            String selection;
            // start_date is a CHAR column and the date is bound as a string, so these comparisons
            // order text. For example "9" sorts after "10". Before and after therefore hold only
            // when the stored strings sort the same way as the dates they name.
            if (status < 0) {
                selection = KEY_START_DATE + " < ? ";
            } else if (status == 0){
                selection = KEY_START_DATE + " = ? ";
            } else {
                selection = KEY_START_DATE + " > ? ";
            }

            database.delete(TABLE_NAME, selection, new String[]{date});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Works like updateTicketWithMobile but also matches on the site id, and a new row stores the
     * mobile and site id. The mobile arrives as a string and goes into an INTEGER-affinity column,
     * where SQLite stores it as a number when the text looks like one.
     */
    public static void saveTicket(long line_id, String start_date, String ticket_code, String mobile, String onSiteId) {
        SQLiteDatabase database = DatabaseManager.open();
        try {

            String selection = KEY_LINE_ID + " = ? AND "+ KEY_START_DATE + " = ? AND " + KEY_TICKET_CODE + " = ? AND " + KEY_ON_SITE_ID +" = ? ";

            Cursor cursor = database.query(
                    TABLE_NAME,
                    null,
                    selection,
                    new String[]{line_id+"", start_date, ticket_code, onSiteId},
                    null, null, null);

            // The first match supplies the old times, and the update writes the joined string to
            // every row matching all four columns.
            if (cursor != null && cursor.getCount() > 0) {
                //已经存在过一条数据，此时需要更新， 在原有的时间上面加上现在时间
                if (cursor.moveToNext()) {
                    String checkTimes = cursor.getString(cursor.getColumnIndex(KEY_CHECK_TIMES));
                    if (!TextUtils.isEmpty(checkTimes)) {
                        checkTimes += "," + TimeUtil.getServerTime();
                    } else {
                        checkTimes = "" + TimeUtil.getServerTime();
                    }

                    ContentValues tempCv = new ContentValues();
                    tempCv.put(KEY_CHECK_TIMES, checkTimes);
                    tempCv.put(KEY_IS_CHECK, 1);
                    tempCv.put(KEY_STATUS, 0);
                    database.update(TABLE_NAME, tempCv, selection,
                            new String[]{ line_id+"", start_date, ticket_code, onSiteId}
                    );
                }
            } else {
                //之前没有存储过，所以直接插入一条新的数据
                ContentValues tempCv = new ContentValues();
                tempCv.put(KEY_LINE_ID, line_id);
                tempCv.put(KEY_START_DATE, start_date);
                tempCv.put(KEY_TICKET_CODE, ticket_code);
                tempCv.put(KEY_IS_CHECK, 1);
                tempCv.put(KEY_STATUS, 0);
                tempCv.put(KEY_CHECK_TIMES, System.currentTimeMillis());
                tempCv.put(KEY_USER_MOBILE, mobile);
                tempCv.put(KEY_ON_SITE_ID, onSiteId);

                database.insert(TABLE_NAME, null, tempCv);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a list entry to column values for saveTicketList. check_times and status are left out
     * and stay NULL, so getUnUploadTicketList, which asks for status = 0, skips these rows until a
     * check sets status to 0.
     */
    private static ContentValues toValues(TicketWithCodeInfo info) {

        ContentValues values = new ContentValues();

        values.put(KEY_LINE_ID, info.lineId);
        values.put(KEY_START_DATE, info.startDate);
        values.put(KEY_TICKET_CODE, info.ticketCode);
        values.put(KEY_IS_CHECK, info.isCheck);
        values.put(KEY_USER_MOBILE, info.userMobile);
        // on_site_id must be numeric text. Long.valueOf throws NumberFormatException for anything
        // else, null included, and that aborts the whole batch in saveTicketList.
        values.put(KEY_ON_SITE_ID, Long.valueOf(info.onSiteId));

        return values;
    }
}
