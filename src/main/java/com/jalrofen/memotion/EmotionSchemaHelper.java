/*
 * A second open helper for the same userEmotions.db file at version 1, with the same user_emotions
 * schema as EmotionDatabase. Whichever helper opens the file first runs its own onCreate, so the
 * two create statements must stay identical or the other helper will find columns it does not
 * expect. onUpgrade discards all rows and recreates the table.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EmotionSchemaHelper extends SQLiteOpenHelper {

	EmotionSchemaHelper(Context context) {
		super(context, "userEmotions.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table user_emotions(_id integer primary key autoincrement, "
				+ "group_primary text not null, " + "group_secondary text not null, "
				+ "composit_primary text not null, " + "composit_secondary text not null, "
				+ "temper_value text not null, " + "temper_meter text not null, "
				+ "composure_meter text not null, " + "mood_date text not null" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS user_emotions");

		database.execSQL("create table user_emotions(_id integer primary key autoincrement, "
				+ "group_primary text not null, " + "group_secondary text not null, "
				+ "composit_primary text not null, " + "composit_secondary text not null, "
				+ "temper_value text not null, " + "temper_meter text not null, "
				+ "composure_meter text not null, " + "mood_date text not null" + ");");
	}
}
