/*
 * Stores encrypted mood entries as rows of the user_emotions table in userEmotions.db through
 * Android's SQLiteOpenHelper. The helper creates the table on first open; on a version change it
 * drops the table and builds it again empty. insertRows opens the writable database into the
 * shared database field and writes one row per entry. It then closes that handle through the
 * overridden close, so each call reopens the database.
 */
package com.jalrofen.memotion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class EmotionDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	/**
	 * Index 0 is the autoincrement key and is never written; indices 1 to 8 map one to one onto
	 * the entry's eight fields in insertRows.
	 */
	private static final String[] columns = new String[]{"_id", "group_primary",
			"group_secondary", "composit_primary", "composit_secondary",
			"temper_value", "temper_meter", "composure_meter", "mood_date"};

	public EmotionDatabase(Context context) {
		super(context, "userEmotions.db", null, 1);
	}

	@Override
	public void close() {
		this.database.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "DBUE onCreate");
		}
		db.execSQL("create table user_emotions(_id integer primary key" + " autoincrement, "
				+ "group_primary text not null, " + "group_secondary text not null, "
				+ "composit_primary text not null, " + "composit_secondary text not null, "
				+ "temper_value text not null, " + "temper_meter text not null, "
				+ "composure_meter text not null, " + "mood_date text not null" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "DBUE onUpgrage");
			Log.w("memotion", "Upgrading database from version " + oldVersion + " to "
					+ newVersion + "," + " which will destroy all old data");
		}

		db.execSQL("DROP TABLE IF EXISTS user_emotions");
		onCreate(db);
	}

	/**
	 * Every element must be an EncryptedMoodEntry. Any other element, or any exception, ends the
	 * loop, and rows already inserted stay because no transaction wraps them.
	 */
	public void insertRows(ArrayList rows) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "DBUE insertRow");
		}

		try {
			this.database = this.getWritableDatabase();

			Iterator iterator = rows.iterator();
			while (iterator.hasNext()) {
				final EncryptedMoodEntry rowData = (EncryptedMoodEntry) iterator.next();

				ContentValues values = new ContentValues();
				values.put(columns[1], rowData.groupPrimary);
				values.put(columns[2], rowData.groupSecondary);
				values.put(columns[3], rowData.compositPrimary);
				values.put(columns[4], rowData.compositSecondary);
				values.put(columns[5], rowData.temperValue);
				values.put(columns[6], rowData.temperMeter);
				values.put(columns[7], rowData.composureMeter);
				values.put(columns[8], rowData.moodDate);

				// insert returns -1 instead of throwing when a row is rejected, for example when a
				// field is null and its column is declared not null.
				long newRow = this.database.insert("user_emotions", null, values);

				Cursor cursor = this.database.query("user_emotions", columns, "_id = " +
						newRow, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					cursor.close();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				this.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
