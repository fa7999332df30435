package com.quasarix.otoreport.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The app's database. Its login table holds the member stored at login: idmem and kunci.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "otoreport";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login (idmem TEXT PRIMARY KEY, kunci TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS login");
		onCreate(db);
	}

	/**
	 * The stored member's "idmem" and "kunci"; an empty map when no member is stored.
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT idmem, kunci FROM login", null);
		if (cursor.moveToFirst()) {
			user.put("idmem", cursor.getString(0));
			user.put("kunci", cursor.getString(1));
		}
		cursor.close();
		return user;
	}
}
