/*
 * SQLite helper kept as one process-wide instance that owns the local ads table. The framework
 * calls onCreate on first open and onUpgrade when DB_VERSION rises. saveAds replaces the table
 * contents inside one transaction, and selectData runs raw queries for readers.
 */
package com.jalmerex.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmerex.chatuidemo.bean.Ads;

import java.util.List;

/**
 * 本地数据库（chatuidemo.db），保存广告表 Ads.tablesName
 */
public class DBUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "chatuidemo.db";
	/**
	 * Raising this drops and recreates the ads table, so the stored ads are lost on upgrade.
	 */
	private static final int DB_VERSION = 1;
	private static DBUtil instance;

	private DBUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBUtil getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from keeping an activity alive.
			instance = new DBUtil(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + Ads.tablesName
				+ " (mtime INTEGER, title TEXT, id INTEGER, titleImag TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + Ads.tablesName);
		onCreate(db);
	}

	public Cursor selectData(String sql, String[] args) {
		// The caller gets the Cursor and must close it.
		return getReadableDatabase().rawQuery(sql, args);
	}

	/**
	 * 用list替换广告表中的全部数据
	 */
	public void saveAds(List<Ads> list) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and all inserts commit together: if anything throws, endTransaction runs
		// without setTransactionSuccessful, the work rolls back, and the old ads stay.
		db.beginTransaction();
		try {
			// An empty list therefore clears the table, while a null list throws before the commit
			// and leaves the old rows in place.
			db.delete(Ads.tablesName, null, null);
			for (Ads ad : list) {
				ContentValues values = new ContentValues();
				values.put("mtime", ad.getMtime());
				values.put("title", ad.getTitle());
				values.put("id", ad.getId());
				values.put("titleImag", ad.getTitleImag());
				values.put("content", ad.getContent());
				db.insert(Ads.tablesName, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
