/*
 * Keeps passenger ticket rows for each line and start date in a local SQLite table opened through
 * DatabaseManager.open(). The main write path is saveSameLineTicketList: it drops rows more than
 * three days older than the batch's start date, deletes that line and date, then inserts the batch
 * in one transaction, so a reload replaces rows rather than appending. Reads filter by line and
 * start date, and optionally by exact or partial mobile, with parser mapping each row back.
 * toValues, parser, CREATE_TABLE_SQL and DROP_TABLE all build on the same KEY_ column-name
 * constants.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PassengerDB {

    /**
     * Declared before CREATE_TABLE_SQL and DROP_TABLE, so it is already assigned when their static
     * initializers read it.
     */
    private static String TABLE_NAME = "passenger";

    private static final String KEY_ID = "_id";

    private static final String KEY_LINE_ID = "line_id";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_ON_SITE_ID = "on_site_id";
    private static final String KEY_ON_SITE_NAME = "on_site_name";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_BUY_COUNT = "user_buy_count";
    private static final String KEY_SITE_BUY_NUMBER = "site_buy_number";
    private static final String KEY_IS_CHECK = "is_check";

    /**
     * Passes no where clause, so every row is removed; the return value is whatever
     * SQLiteDatabase.delete reports.
     */
    public static long clearTable() {
        SQLiteDatabase db = DatabaseManager.open();
        return db.delete(TABLE_NAME, null, null);
    }


    /**
     * Only the first item's lineId and startDate are read, so every item in the batch must share
     * them; a null or empty list changes nothing, not even the pruning.
     */
    public static void saveSameLineTicketList(ArrayList<PassengerInfo> list) {
        if (list == null || list.size() <= 0)
            return;

        PassengerInfo ticketInfo = list.get(0);
        long lineId = ticketInfo.lineId;
        String startDate = ticketInfo.startDate;

        // Pruning runs first, and the line/date delete must run before saveTicketList, or
        // reloading the same line and day would duplicate its rows.
        deleteTicketsWhereThreeDay(startDate);

        deleteTickets(lineId, startDate);
        saveTicketList(list);

    }

    /**
     * The line id becomes a string by concatenation for the bind argument; any exception is
     * printed and swallowed, so the caller cannot tell whether rows were removed.
     */
    public static void deleteTickets(long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;

        try {
            db.delete(TABLE_NAME, "line_id = ? "
                            + " AND start_date = ? ",
                    new String[] {
                            "" + lineId,
                            startDate,
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
    }

    /**
     * The sign of section picks the comparison: negative deletes rows dated before startDate, zero
     * deletes that date, positive deletes after it. The comparison is on stored text, so it is
     * chronological only when all dates share a lexically sortable layout such as yyyy-MM-dd.
     */
    public static void deleteTickets(String startDate, int section) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;

        try {

            if (section < 0) {
                db.delete(TABLE_NAME, "start_date < ? ",
                        new String[] {
                                startDate,
                        });
            } else if (section == 0) {
                db.delete(TABLE_NAME, "start_date = ? ",
                        new String[] {
                                startDate,
                        });
            } else {
                db.delete(TABLE_NAME, "start_date > ? ",
                        new String[] {
                                startDate,
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
    }

    /**
     * Moves the given start date back three calendar days and deletes rows dated before that
     * cutoff. A start on the 10th gives a cutoff on the 7th, so rows on the 7th stay and the 6th
     * go. Calendar.add rolls across month and year ends.
     */
    public static void deleteTicketsWhereThreeDay(String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        Calendar cal = Calendar.getInstance();

        try {
            // If parsing throws, or yields null so setTime throws, the exception is caught and
            // printed and nothing is deleted.
            Date date = TimeUtil.parseStringToDate(startDate);
            cal.setTime(date);
            cal.add(Calendar.DATE, -3);
            // The cutoff is compared as text, so stored start dates must begin with the same
            // yyyy-MM-dd layout for rows to be pruned by real date.
            String threeDayAgo = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            db.delete(TABLE_NAME, "start_date < ? ",
                    new String[] {
                            threeDayAgo,
                    });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
    }

    /**
     * All inserts share one transaction: endTransaction commits only if setTransactionSuccessful
     * was reached, so an exception mid-loop rolls back the whole batch. SQLiteDatabase.insert
     * reports a failed row by returning -1 rather than throwing, and that does not undo the batch.
     */
    private static void saveTicketList(ArrayList<PassengerInfo> list) {
        if (list == null || list.size() == 0)
            return;
        SQLiteDatabase db = DatabaseManager.open();
        db.beginTransaction();
        try {
            for (PassengerInfo info : list) {
                db.insert(TABLE_NAME, null, toValues(info));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns null, not an empty list, when no row matches or the query throws, so callers must
     * null-check. No orderBy is given, so row order is whatever SQLite returns.
     */
    public static ArrayList<PassengerInfo> getTicketListByLineId(long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<PassengerInfo> list = null;
        try {
            cs = db.query(TABLE_NAME, null,
                    "line_id = ? " +
                            " AND start_date = ? ",
                    new String[] {"" + lineId, startDate},
                    null, null, null);

            if (cs != null && cs.getCount() > 0) {
                list = new ArrayList<PassengerInfo>();
                while (cs.moveToNext()) {
                    PassengerInfo item = parser(cs);
                    list.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
        return list;
    }

    /**
     * Same as getTicketListByLineId but also requires an exact user_mobile match; it likewise
     * returns null when nothing is found.
     */
    public static ArrayList<PassengerInfo> getTicketListByMobile(long lineId, String startDate, String mobile) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<PassengerInfo> list = null;
        try {
            cs = db.query(TABLE_NAME, null,
                    "line_id = ? " +
                            " AND start_date = ? " +
                            " AND user_mobile = ? ",
                    new String[] {"" + lineId, startDate, mobile},
                    null, null, null);

            if (cs != null && cs.getCount() > 0) {
                list = new ArrayList<PassengerInfo>();
                while (cs.moveToNext()) {
                    PassengerInfo item = parser(cs);
                    list.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
        return list;
    }


    /**
     * The mobile is wrapped in % so any stored number containing it matches: "1234" finds a number
     * with those digits at its start, middle or end. A % or _ inside mobile also acts as a
     * wildcard, and a null mobile becomes the text "%null%".
     */
    public static ArrayList<PassengerInfo> getTicketListByLikeMobile(long lineId, String startDate, String mobile) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<PassengerInfo> list = null;
        try {
            cs = db.query(TABLE_NAME, null,
                    "line_id = ? " +
                            " AND start_date = ? " +
                            " AND user_mobile like ? ",
                    new String[] {"" + lineId, startDate, '%' + mobile + '%'},
                    null, null, null);

            if (cs != null && cs.getCount() > 0) {
                list = new ArrayList<PassengerInfo>();
                while (cs.moveToNext()) {
                    PassengerInfo item = parser(cs);
                    list.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }
        return list;
    }

    /**
     * Writes is_check as 1 or 0 for rows matching line, date, mobile and boarding site. The query
     * only confirms that such a row exists before the update runs.
     */
    public static void updateTicketWithMobileAndSiteId(String userMobile, String siteId,
                                                      long lineId, String startDate,
                                                      boolean isCheck) {
        SQLiteDatabase db = DatabaseManager.open();
        try {
            Cursor cs = db.query(TABLE_NAME, null,
                    "line_id = ? AND start_date = ? " +
                            "AND user_mobile = ? AND on_site_id = ? ",
                    new String[] {"" + lineId, startDate,
                            userMobile, siteId},
                    null, null, null);

            if (cs != null && cs.getCount() > 0) {
                // Only one cursor step is taken, but the update reuses the full where clause, so
                // every matching row gets the flag, not just the first.
                if (cs.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_IS_CHECK, isCheck ? 1 : 0);
                    db.update(TABLE_NAME, cv, "line_id = ? AND start_date = ? " +
                            "AND user_mobile = ? AND on_site_id = ? ",
                            new String[] {"" + lineId, startDate, userMobile, siteId});
                }
            }
            if (cs != null)
                cs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads columns by name, so it does not depend on column order in the table; it expects a
     * cursor from a query that returned every column (null projection).
     */
    private static PassengerInfo parser(Cursor c) {
        PassengerInfo info = new PassengerInfo();
        info.lineId = c.getLong(c.getColumnIndex(KEY_LINE_ID));
        info.startDate = c.getString(c.getColumnIndex(KEY_START_DATE));
        info.onSiteId = c.getLong(c.getColumnIndex(KEY_ON_SITE_ID));
        info.onSiteName = c.getString(c.getColumnIndex(KEY_ON_SITE_NAME));
        info.userMobile = c.getString(c.getColumnIndex(KEY_USER_MOBILE));
        info.isCheck = c.getInt(c.getColumnIndex(KEY_IS_CHECK));
        info.siteBuyNumber = c.getInt(c.getColumnIndex(KEY_SITE_BUY_NUMBER));
        info.userBuyCount = c.getInt(c.getColumnIndex(KEY_USER_BUY_COUNT));
        return info;
    }

    /**
     * Mirrors parser field for field; _id is left out so SQLite assigns it, and isCheck is stored
     * as the int it holds.
     */
    private static ContentValues toValues(PassengerInfo info) {
        ContentValues values = new ContentValues();
        values.put(KEY_LINE_ID, info.lineId);
        values.put(KEY_START_DATE, info.startDate);
        values.put(KEY_ON_SITE_ID, info.onSiteId);
        values.put(KEY_ON_SITE_NAME, info.onSiteName);
        values.put(KEY_USER_MOBILE, info.userMobile);
        values.put(KEY_SITE_BUY_NUMBER, info.siteBuyNumber);
        values.put(KEY_IS_CHECK, info.isCheck);
        values.put(KEY_USER_BUY_COUNT, info.userBuyCount);
        return values;
    }

    //检票表
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + ","
            + KEY_LINE_ID + "  LONG" + ","
            + KEY_START_DATE + "  CHAR(30)" + ","
            + KEY_ON_SITE_ID + "  LONG" + ","
            + KEY_ON_SITE_NAME + "  CHAR" + ","
            + KEY_USER_MOBILE + "  CHAR(15)" + ","
            + KEY_USER_BUY_COUNT + "  INTEGER" + ","
            + KEY_SITE_BUY_NUMBER + "  INTEGER" + ","
            + KEY_IS_CHECK + "  INTEGER"
            +")";

    /**
     * Removes the table and all its rows; running CREATE_TABLE_SQL afterwards rebuilds it empty.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
