/*
 * Same three tables as DBHelper, but kept in the app's default database location through
 * SQLiteOpenHelper at version 2; DBManager uses this copy when no SD card is present.
 */
package com.vellavik.usercentersdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperForNoSDcard extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "kz_userinfor.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when a stored database has a lower version than this; a
	 * fresh install gets onCreate only.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * SQLite does not enforce varchar lengths, so the 100 here, against 300 in DBHelper, does not
	 * limit stored paths.
	 */
	private static final String CREATE_FILEDOWNLOG = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, " +
                "downpath varchar(100), threadid INTEGER, downlength INTEGER,downstate varchar(4))";

	public DBHelperForNoSDcard(Context context){
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS user_history" );
		db.execSQL("CREATE TABLE IF NOT EXISTS user_history" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, " +
                "password TEXT, is_random_password INTEGER, last_login_time long, " +
                "status INTEGER" +
                ")");
		db.execSQL(CREATE_FILEDOWNLOG);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS customer_service(_id INTEGER PRIMARY KEY AUTOINCREMENT,questionname varchar(100)," +
				"questioncontent varchar(100),submittime long)");
	}

	/**
	 * 更新数据库版本时执行
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//我们在这里新增字段
		db.execSQL("ALTER TABLE user_history ADD COLUMN other STRING");
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		// Recreating filedownlog throws away all saved download progress, while user_history keeps
		// its rows and gains an other column.
		db.execSQL(CREATE_FILEDOWNLOG);
	}
}
