package com.obvivio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the notifications shown from pushes, so that a screen can cancel its own.
 * COLUMN_TIME holds the notification id.
 */
public class DbAdapter extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "obvivio.db";
	private static final int DATABASE_VERSION = 1;
	private static DbAdapter instance;
	private Context appContext;

	private DbAdapter(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	// One instance per application context, i.e. per process on a device.
	public static synchronized DbAdapter getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new DbAdapter(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table TABLE_NOTIFICATION (COLUMN_TYPE text, COLUMN_SIDE text, COLUMN_TIME text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists TABLE_NOTIFICATION");
		onCreate(db);
	}

	public Cursor fetchQuery(String query) {
		return getReadableDatabase().rawQuery(query, null);
	}

	public long insertQuery(ContentValues values, String table) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
