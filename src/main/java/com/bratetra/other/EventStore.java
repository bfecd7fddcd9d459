/*
 * A static SQLite store for analytics sessions, pages, events and errors. The getters rebuild
 * upload objects and record the highest row id read from each table, and purge() then deletes rows
 * up to those ids. The connection and the id marks are shared static state with no locking, so
 * open() must be called before any other method.
 */
package com.bratetra.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 统计数据的本地存储 (SQLite)：会话、页面、事件、错误。只在 AgentThread 上使用。
 * 上传成功后 purge() 删除已发送的记录；未结束的会话和页面保留。
 */
public final class EventStore {
	private static SQLiteDatabase db;
	/**
	 * These marks only grow, and are set only by getSessions (pages and events) and getErrors. If
	 * purge runs before any read, it deletes nothing from those tables.
	 */
	private static long lastPageId, lastEventId, lastErrorId;

	public static void open(Context ctx) {
		// A second call is a no-op while the connection is open.
		if (db != null) {
			return;
		}
		db = ctx.openOrCreateDatabase("dianjin_agent.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS session (sid TEXT PRIMARY KEY, start INTEGER, since_last INTEGER,"
				+ " net INTEGER, duration INTEGER DEFAULT 0, ended INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS page (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, name TEXT,"
				+ " start INTEGER, duration INTEGER, refer TEXT, start_rt INTEGER, end_rt INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS event (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, id TEXT,"
				+ " label TEXT, ts INTEGER, params TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS error (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, stack TEXT)");
	}

	public static void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static void startSession(String sid, long start, long sinceLast, int net) {
		ContentValues v = new ContentValues();
		v.put("sid", sid);
		v.put("start", start);
		v.put("since_last", sinceLast);
		v.put("net", net);
		// Reusing a session id replaces the whole row, which resets duration to 0 and ended to 0.
		db.insertWithOnConflict("session", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void endSession(String sid, int duration) {
		ContentValues v = new ContentValues();
		v.put("duration", duration);
		v.put("ended", 1);
		// Updates nothing if the session id is unknown.
		db.update("session", v, "sid = ?", new String[] { sid });
	}

	public static long startPage(String sid, String name, long start, int duration, String refer, long realtime) {
		ContentValues v = new ContentValues();
		v.put("sid", sid);
		v.put("name", name);
		v.put("start", start);
		v.put("duration", duration);
		v.put("refer", refer);
		v.put("start_rt", realtime);
		// Returns the new row id for endPage, or -1 if the insert failed.
		return db.insert("page", null, v);
	}

	/** 页面结束：时长(秒) = 结束与开始的 elapsedRealtime 之差 */
	public static void endPage(long id, long realtime) {
		// Both times are in milliseconds. For example, with start_rt 5000 and realtime 12500,
		// duration is (12500 - 5000) / 1000 = 7, because SQLite divides integers without a
		// fraction.
		db.execSQL("UPDATE page SET end_rt = ?, duration = (? - start_rt) / 1000 WHERE _id = ?",
				new Object[] { realtime, realtime, id });
	}

	public static void addEvent(String sid, String id, String label, long ts, Map<String, Object> params) {
		ContentValues v = new ContentValues();
		v.put("sid", sid);
		v.put("id", id);
		v.put("label", label);
		v.put("ts", ts);
		// The map is stored as JSON text. On reading, values come back as the types the JSON
		// parser produces.
		v.put("params", params == null ? null : new JSONObject(params).toString());
		db.insert("event", null, v);
	}

	public static void addError(long time, String stack) {
		ContentValues v = new ContentValues();
		v.put("time", time);
		v.put("stack", stack);
		db.insert("error", null, v);
	}

	/** 所有会话，各带已结束的页面和事件 */
	public static List<UploadPackage.Session> getSessions() {
		List<UploadPackage.Session> list = new ArrayList<>();
		// Every session is returned, whether or not it has ended, with its current duration.
		Cursor c = db.rawQuery("SELECT sid, start, since_last, net, duration FROM session", null);
		try {
			while (c.moveToNext()) {
				UploadPackage.Session s = new UploadPackage.Session();
				s.id = c.getString(0);
				s.start = c.getLong(1);
				s.sinceLast = c.getLong(2);
				s.net = c.getInt(3);
				s.duration = c.getInt(4);
				s.pages = getPages(s.id);
				s.events = getEvents(s.id);
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static List<ActivityRecord> getPages(String sid) {
		List<ActivityRecord> list = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT _id, name, start, duration, refer FROM page"
				+ " WHERE sid = ? AND end_rt IS NOT NULL ORDER BY _id", new String[] { sid });
		try {
			while (c.moveToNext()) {
				lastPageId = Math.max(lastPageId, c.getLong(0));
				ActivityRecord r = new ActivityRecord();
				r.name = c.getString(1);
				r.start = c.getLong(2);
				r.duration = c.getInt(3);
				r.refer = c.getString(4);
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static List<AppEvent> getEvents(String sid) {
		List<AppEvent> list = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT _id, id, label, ts, params FROM event WHERE sid = ? ORDER BY _id",
				new String[] { sid });
		try {
			while (c.moveToNext()) {
				lastEventId = Math.max(lastEventId, c.getLong(0));
				AppEvent e = new AppEvent();
				e.id = c.getString(1);
				e.label = c.getString(2);
				// Each stored row stands for a single occurrence.
				e.count = 1;
				e.startTime = c.getLong(3);
				String params = c.getString(4);
				if (params != null) {
					try {
						JSONObject json = new JSONObject(params);
						// If the stored JSON cannot be parsed, parameters may be left partly
						// filled, and the event is still added.
						e.parameters = new HashMap<>();
						for (Iterator<String> it = json.keys(); it.hasNext();) {
							String key = it.next();
							e.parameters.put(key, json.get(key));
						}
					} catch (Exception ignored) {
					}
				}
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static List<UploadPackage.ErrorRecord> getErrors() {
		List<UploadPackage.ErrorRecord> list = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT _id, time, stack FROM error ORDER BY _id", null);
		try {
			while (c.moveToNext()) {
				lastErrorId = Math.max(lastErrorId, c.getLong(0));
				UploadPackage.ErrorRecord e = new UploadPackage.ErrorRecord();
				e.time = c.getLong(1);
				e.stack = c.getString(2);
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 删除已发送的记录（getSessions/getErrors 读到的）及已结束的会话 */
	public static void purge() {
		// Only rows at or below the ids already read are removed, so rows written after the read
		// survive until the next upload.
		db.delete("page", "_id <= ? AND end_rt IS NOT NULL", new String[] { String.valueOf(lastPageId) });
		db.delete("event", "_id <= ?", new String[] { String.valueOf(lastEventId) });
		db.delete("error", "_id <= ?", new String[] { String.valueOf(lastErrorId) });
		// Ended sessions are removed outright. An open session keeps its row, so it is sent again
		// with only its newer pages and events.
		db.delete("session", "ended = 1", null);
	}
}
