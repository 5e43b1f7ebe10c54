/*
 * Serves one read-only query: the newest row of the user_emotions table. Only callers whose first
 * package for the calling uid matches one of two fixed names get a result; everyone else gets
 * null. The database helper is built in onCreate, and the database is opened on each query.
 * insert, delete and update change nothing and return null or 0, and getType returns null.
 */
package com.jalrofen.memotion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

public class EmotionProvider extends ContentProvider {
    private EmotionSchemaHelper dbHelper;
    /**
     * This is set on each query and closed in the same call, so it does not hold an open
     * connection between calls.
     */
    private SQLiteDatabase db;

    @Override
	public boolean onCreate() {
		this.dbHelper = new EmotionSchemaHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        final String LOGTAG = "memotion";

        Cursor c = null;

        // The caller is known by its uid, not by anything it passes in.
        String callingPackage = null;
        // One uid can own several packages, and only the first one returned is checked. A null or
        // empty result leaves callingPackage null, and the caller is rejected.
        String[] callingPackages = getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (callingPackages != null && callingPackages.length > 0) callingPackage = callingPackages[0];

        // String.matches tests the whole string as a regular expression, so each dot in these
        // names matches any character.
        if ( callingPackage != null && (callingPackage.matches("com.example.nutter") || callingPackage.matches("com.example.memotion")) ) {

			if (DebugLog.debugEnabled) Log.i(LOGTAG, "Calling package: " + callingPackage);

			// The uri, projection, selection, arguments and sort order are all ignored. LIMIT 1
			// with _id descending returns only the most recent row.
			String query = "SELECT * from user_emotions order by _id DESC LIMIT 1";

			if (DebugLog.debugEnabled) Log.i(LOGTAG, "rawQuery: " + query);

            try {
                db = dbHelper.getWritableDatabase();
                c = db.rawQuery(query, null);

                if ( c != null ) {
                    if (DebugLog.debugEnabled)
                        Log.i(LOGTAG, "cursor size: " + c.getCount());

                    // On an empty table, the cursor stays with a count of 0 and moveToFirst just
                    // returns false.
                    c.moveToFirst();
                } else {
                    if (DebugLog.debugEnabled)
                        Log.e(LOGTAG, "cursor null");
                }

            } catch(SQLException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (DebugLog.debugEnabled)
                Log.w(LOGTAG, "Calling package incorrect");
		}

		// The result is null when the caller was rejected or when an exception was thrown before
		// the query returned.
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// not used
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// not used
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// not used
		return 0;
	}

}
