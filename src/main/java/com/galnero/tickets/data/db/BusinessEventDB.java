/*
 * Defines the local "event" table schema and helpers to read rows in batches and delete them up to
 * a given id. saveEventInfo does not insert a row; it sends the event to the analytics agent and
 * returns 0. The pattern suggested by the helpers is to read a batch with getEventList, then
 * remove it with deleteListByLastId using the largest id seen. Rows are mapped back to
 * BusinessEventInfo by column name.
 */
package com.galnero.tickets.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.tickets.GApp;
import com.galnero.tickets.entity.BusinessEventInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 可扩展的业务监控事件数据库
 */
public class BusinessEventDB {


	private static String TABLE_NAME = "event";
	private static final String ID = "_id";
	private static final String VERSION = "version";//版本
	private static final String EVENT_NAME = "event_name";//事件名称
	private static final String START_TIME = "start_time";//开始时间
	private static final String END_TIME = "end_time";//结束时间
	private static final String DURATION_TIME = "duration_time";//持续时间
	private static final String TYPE = "type";//类型

	/**
	 * In SQLite the declared type LONG gives the column numeric affinity, so the times are stored
	 * as integers.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ VERSION + " TEXT,"
			+ EVENT_NAME + " TEXT,"
			+ START_TIME + " LONG,"
			+ END_TIME + " LONG,"
			+ DURATION_TIME + " LONG, "
			+ TYPE + " INTEGER);";


	/** 上报统计事件 */
	public static long saveEventInfo (BusinessEventInfo eventInfo) {
		// Stays 0 because no row is written.
		long id=0;
		// A null map sends only the event name; otherwise the map goes along as event attributes.
		if (eventInfo.getMap () == null) {
			MobclickAgent.onEvent (GApp.instance ().getApplicationContext (), eventInfo.getEventName ());
		} else {
			MobclickAgent.onEvent (GApp.instance ().getApplicationContext (), eventInfo.getEventName (), eventInfo.getMap ());
		}
		return id;
	}

	/** 获取事件列表 */
	public static ArrayList<BusinessEventInfo> getEventList () {
		ArrayList<BusinessEventInfo> mList = new ArrayList<BusinessEventInfo> ();
		SQLiteDatabase db = DatabaseManager.open ();
		Cursor cursor = null;
		try {
			// No where clause or orderBy, capped at 500 rows.
			cursor = db.query (TABLE_NAME, null, null, null, null, null, null,"500");
			while (cursor.moveToNext ()) {
				BusinessEventInfo eventInfo = parser (cursor);
				mList.add (eventInfo);
			}
		} catch (Exception e) {
			e.printStackTrace ();
		} finally {
			if (cursor != null) {
				cursor.close ();
			}
		}
		return mList;
	}

	public static boolean deleteListByLastId(long lastId){
		boolean delete = false;
		SQLiteDatabase db = DatabaseManager.open ();
		try{
			// Removes every row whose id is at most lastId: lastId 42 deletes ids 1 to 42.
			db.execSQL ("DELETE FROM " + TABLE_NAME + " where " + ID + "<= ?",
					new Object[] {lastId});
			// true means no exception, even if nothing matched.
			delete = true;
		}catch (Exception e){

		}
		return delete;
	}




	/**
	 * Looks up each column by name, so this does not depend on the column order in the schema.
	 */
	private static BusinessEventInfo parser (Cursor cursor) {
		String eventName = cursor.getString (cursor.getColumnIndex (EVENT_NAME));
		int type = cursor.getInt (cursor.getColumnIndex (TYPE));
		String version = cursor.getString (cursor.getColumnIndex (VERSION));
		BusinessEventInfo mInfo = new BusinessEventInfo (eventName, type, version);
		mInfo.id = cursor.getLong (cursor.getColumnIndex (ID));
		mInfo.startTime = cursor.getLong (cursor.getColumnIndex (START_TIME));
		mInfo.endTime = cursor.getLong (cursor.getColumnIndex (END_TIME));
		mInfo.durationTime = cursor.getLong (cursor.getColumnIndex (DURATION_TIME));
		return mInfo;
	}

	private static ContentValues ToValues (BusinessEventInfo info) {
		ContentValues cv = new ContentValues ();
		cv.put (VERSION, info.getVersion ());
		cv.put (EVENT_NAME, info.getEventName ());
		cv.put (START_TIME, info.startTime);
		cv.put (END_TIME, info.endTime);
		// Negative durations are stored as 0: -5 becomes 0, while 300 stays 300.
		long duration=info.durationTime>=0?info.durationTime:0;
		cv.put (DURATION_TIME, duration);
		cv.put (TYPE, info.getType ());
		return cv;
	}


}
