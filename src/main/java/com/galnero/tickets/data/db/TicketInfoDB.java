/*
 * Keeps a local SQLite cache of ride tickets, keyed by line id and start date, so tickets can be
 * listed, looked up and marked as checked. Batches come in through saveSameLineTicketList, which
 * prunes old rows, replaces that line's tickets for that date and inserts the new rows in one
 * transaction. Queries turn rows into TicketWithCodeInfo through parser, and writes use toValues,
 * so both must change with any column change. Every method opens the database through
 * DatabaseManager.open. Failures are printed and swallowed, so callers see null, an empty result
 * or a silent no-op rather than an exception.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TicketInfoDB {
    private static String TABLE_NAME = "tickets";
    private final static String KEY_ID = "_id";//自增ID
    private final static String KEY_LINE_ID = "line_id";//线路ID
    private final static String KEY_START_DATE = "start_date";//开始日期
    private final static String KEY_ON_SITE_ID = "on_site_id";//上车点ID
    private final static String KEY_ON_SITE_NAME = "on_site_name";//上车点NAME
    private final static String KEY_TICKET_CODE = "ticket_code";//票码
    private final static String KEY_USER_MOBILE = "user_mobile";//乘车人
    private final static String KEY_TICKET_IDENTIFIER = "ticket_identifier";//票唯一标识，映射后端table ID
    private final static String KEY_IS_CHECK = "is_check";//检票状态
    private final static String KEY_CHECK_TIME = "check_time";//检票时间


    /**
     * 创建票据表
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_LINE_ID + "  LONG," + KEY_START_DATE + "  CHAR(30)," + KEY_ON_SITE_ID + "  LONG," + KEY_ON_SITE_NAME + "  CHAR,"
            + KEY_TICKET_CODE + "  CHAR," + KEY_USER_MOBILE + "  CHAR(15)," + KEY_TICKET_IDENTIFIER + "  CHAR(30)," + KEY_CHECK_TIME
            + "  CHAR(30)," + KEY_IS_CHECK + "  INTEGER)";

    public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;



    public static long clearTable() {
        SQLiteDatabase db = DatabaseManager.open();
        // Removes every ticket, whatever its line or date.
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * 保存同一线路，同一天的票据信息
     */
    public static void saveSameLineTicketList(final ArrayList<TicketWithCodeInfo> list) {
        // Line and date come only from the first item, so the batch is expected to hold a single
        // line and day; rows with other values are still inserted but are not covered by the
        // replace step.
        if (list != null && list.size() > 0) {
            TicketWithCodeInfo info = list.get(0);
            long lineId = info.lineId;
            String startDate = info.startDate;
            // 保存前先清空数据库中开始日期在当前票据开始日期的前三天的所有票集合
            deleteTicketsWhereThreeDay(startDate);
            // 保存前先清空当前线路id与开始日期相同的票据
            deleteTickets(lineId, startDate);
            // The two deletes run outside the insert transaction, so a failed insert leaves that
            // line and day empty rather than restored.
            saveTicketList(list);
        }

    }

    private static void saveTicketList(ArrayList<TicketWithCodeInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        SQLiteDatabase db = DatabaseManager.open();
        // One transaction makes the batch commit together. SQLiteDatabase.insert reports a failed
        // row as -1 rather than throwing, so such a row is skipped while the rest commit; only a
        // thrown exception skips setTransactionSuccessful and rolls back all rows.
        db.beginTransaction();
        try {
            for (TicketWithCodeInfo info : list) {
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
     * 删除 同一线路，相同开始日期的票集合
     */
    public static void deleteTickets(long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        try {

            // Both values are passed as text bind arguments; a stored line_id such as 42 still
            // matches "42", because the column's numeric affinity converts the argument before the
            // comparison.
            db.delete(TABLE_NAME, KEY_LINE_ID + " = ? "
                    + " AND " + KEY_START_DATE + " = ? ", new String[]{"" + lineId, startDate});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * 删除 开始日期早于、等于或晚于指定日期的票集合
     */
    public static void deleteTickets(String startDate, int leval) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        try {
            // Only the sign of leval matters: -1 deletes dates before startDate, 0 deletes that
            // exact date and 5 deletes later dates.
            if (leval < 0) {
                db.delete(TABLE_NAME, KEY_START_DATE + " < ? ", new String[]{startDate});
            } else if (leval == 0) {
                db.delete(TABLE_NAME, KEY_START_DATE + " = ? ", new String[]{startDate});
            } else {
                db.delete(TABLE_NAME, KEY_START_DATE + " > ? ", new String[]{startDate});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * 删除 开始日期早于指定开始日期前三天的票集合
     */
    public static void deleteTicketsWhereThreeDay(String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        Calendar cal = Calendar.getInstance();
        try {
            // Any exception from parsing or date arithmetic happens before the delete, so the
            // table is left unchanged.
            Date date = TimeUtil.parseStringToDate(startDate);
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, -3);
            // The cutoff is three days before the start date, and the comparison is strict: for a
            // start on the 10th the cutoff is the 7th, so rows dated the 6th go and rows dated the
            // 7th stay. Because the comparison is textual, this orders by date only when stored
            // start dates use the same yyyy-MM-dd layout.
            String threeDayAgo = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            db.delete(TABLE_NAME, KEY_START_DATE + " < ? ", new String[]{threeDayAgo});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    public static ArrayList<TicketWithCodeInfo> getTicketListByLineId(long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<TicketWithCodeInfo> list = null;
        try {
            cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ? "
                    + " AND " + KEY_START_DATE + " = ? ", new String[]{"" + lineId, startDate}, null, null, null);

            // Returns null, not an empty list, when nothing matches or the query throws, so
            // callers must check for null.
            if (null != cs && cs.getCount() > 0) {
                list = new ArrayList<>();
                while (cs.moveToNext()) {
                    list.add(parser(cs));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return list;
    }

    /**
     * 获取某一id的票信息
     *
     * @param ticketIdentifier 唯一标识
     * @param lineId           线路Id
     * @param startDate        日期
     */
    public static TicketWithCodeInfo getTicketInfo(String ticketIdentifier, long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        TicketWithCodeInfo ticketInfo = null;
        try {
            cs = db.query(TABLE_NAME, null,
                    KEY_TICKET_IDENTIFIER + " = ?" + " AND " + KEY_LINE_ID + " = ?" + " AND " + KEY_START_DATE + " = ? ",
                    new String[]{ticketIdentifier, "" + lineId, startDate}, null, null, null);

            if (null != cs && cs.getCount() > 0) {
                // Takes the first matching row that has a non-empty ticket code; if no row has
                // one, the last row read is returned, and null when none match.
                while (cs.moveToNext()) {
                    ticketInfo = parser(cs);
                    if (null != ticketInfo && !TextUtils.isEmpty(ticketInfo.ticketCode)) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return ticketInfo;
    }

    public static ArrayList<TicketWithCodeInfo> getTicketInfoByMobileAndSiteId(String mobile, String siteId, long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<TicketWithCodeInfo> arrayList = null;
        try {
            // siteId is bound as text and compared with the numeric on_site_id column, which works
            // through the same affinity conversion.
            cs = db.query(TABLE_NAME, null,
                    KEY_USER_MOBILE + " = ?" + " AND " + KEY_LINE_ID + " = ?" + " AND " + KEY_START_DATE + " = ?" + " AND " + KEY_ON_SITE_ID + " = ? ",
                    new String[]{mobile, "" + lineId, startDate, siteId}, null, null, null);

            if (null != cs && cs.getCount() > 0) {
                arrayList = new ArrayList<TicketWithCodeInfo>();
                while (cs.moveToNext()) {
                    TicketWithCodeInfo ticketInfo = parser(cs);
                    arrayList.add(ticketInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return arrayList;
    }

    public static ArrayList<TicketWithCodeInfo> getIsCheckTicketListByLineId(long lineId, String startDate) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        ArrayList<TicketWithCodeInfo> list = null;
        try {
            // Only rows whose is_check is exactly 1 are returned, which is the value saveTicket
            // writes when a ticket is checked.
            cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ? "
                    + " AND " + KEY_START_DATE + " = ? " + " AND " + KEY_IS_CHECK + "= 1", new String[]{"" + lineId, startDate}, null, null, null);

            if (null != cs && cs.getCount() > 0) {
                list = new ArrayList<>();
                while (cs.moveToNext()) {
                    list.add(parser(cs));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return list;
    }

    /**
     * Marks a ticket as checked. An existing row matching line, site, date and code has its
     * is_check set to 1; otherwise a new row is created holding only those four values plus
     * is_check. check_time is not written on either path.
     */
    public static void saveTicket(long lineId, String siteId, String startDate, String ticketCode) {
        SQLiteDatabase db = DatabaseManager.open();

        Cursor cs = null;
        try {
            cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ?"
                    + " AND " + KEY_ON_SITE_ID + " = ?"
                    + " AND " + KEY_START_DATE + " = ?"
                    + " AND " + KEY_TICKET_CODE + " = ? ", new String[]{"" + lineId, siteId, startDate, ticketCode}, null, null, null);

            if (null != cs && cs.getCount() > 0) {
                // update
                if (cs.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_IS_CHECK, 1);

                    // The update reuses the query's where clause, so every duplicate row with the
                    // same four values is marked, not just the first one found.
                    db.update(TABLE_NAME, cv, KEY_LINE_ID + " = ?"
                            + " AND " + KEY_ON_SITE_ID + " = ?"
                            + " AND " + KEY_START_DATE + " = ?"
                            + " AND " + KEY_TICKET_CODE + " = ? ", new String[]{"" + lineId, siteId, startDate, ticketCode});
                }
            } else {
                // insert
                ContentValues cv = new ContentValues();
                cv.put(KEY_LINE_ID, lineId);
                cv.put(KEY_START_DATE, startDate);
                cv.put(KEY_TICKET_CODE, ticketCode);
                cv.put(KEY_IS_CHECK, 1);
                cv.put(KEY_ON_SITE_ID, siteId);

                // Columns not put here, such as mobile, identifier and site name, are stored as
                // null, and parser later reads them back as null strings or a 0 site id.
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    private static TicketWithCodeInfo parser(Cursor c) {
        TicketWithCodeInfo ticketInfo = new TicketWithCodeInfo();
        // Columns are looked up by name because the queries select all columns; a null numeric
        // column reads back as 0 and a null text column as null.
        ticketInfo.lineId = c.getLong(c.getColumnIndex(KEY_LINE_ID));
        ticketInfo.startDate = c.getString(c.getColumnIndex(KEY_START_DATE));
        ticketInfo.onSiteId = c.getLong(c.getColumnIndex(KEY_ON_SITE_ID));
        ticketInfo.onSiteName = c.getString(c.getColumnIndex(KEY_ON_SITE_NAME));
        ticketInfo.ticketCode = c.getString(c.getColumnIndex(KEY_TICKET_CODE));
        ticketInfo.userMobile = c.getString(c.getColumnIndex(KEY_USER_MOBILE));
        ticketInfo.ticketIdentifier = c.getString(c.getColumnIndex(KEY_TICKET_IDENTIFIER));
        ticketInfo.isCheck = c.getInt(c.getColumnIndex(KEY_IS_CHECK));
        ticketInfo.checkTime = c.getString(c.getColumnIndex(KEY_CHECK_TIME));

        return ticketInfo;
    }

    private static ContentValues toValues(TicketWithCodeInfo ticketInfo) {
        // The _id column is left out so that AUTOINCREMENT assigns it on each insert.
        ContentValues cv = new ContentValues();
        cv.put(KEY_LINE_ID, ticketInfo.lineId);
        cv.put(KEY_START_DATE, ticketInfo.startDate);
        cv.put(KEY_ON_SITE_ID, ticketInfo.onSiteId);
        cv.put(KEY_ON_SITE_NAME, ticketInfo.onSiteName);
        cv.put(KEY_TICKET_CODE, ticketInfo.ticketCode);
        cv.put(KEY_USER_MOBILE, ticketInfo.userMobile);
        cv.put(KEY_TICKET_IDENTIFIER, ticketInfo.ticketIdentifier);
        cv.put(KEY_IS_CHECK, ticketInfo.isCheck);
        cv.put(KEY_CHECK_TIME, ticketInfo.checkTime);
        return cv;
    }
}
