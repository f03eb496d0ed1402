/*
 * Defines the SQLite schema for the SD-card copy of kz_userinfor.db at version 1, opened through
 * SDSQLiteOpenHelper in the folder that DBManager passes in. It holds login history, per-thread
 * download progress and submitted customer-service questions.
 */
package com.vellavik.usercentersdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper extends SDSQLiteOpenHelper{

	private static final String DATABASE_NAME = "kz_userinfor.db";
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context,String file) {
		super(context,file,DATABASE_NAME,null,DATABASE_VERSION);
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_history and filedownlog are dropped before they are created, so any existing rows
		// are lost; customer_service is created only if it is absent.
		db.execSQL("DROP TABLE IF EXISTS user_history");
		String sql = "CREATE TABLE IF NOT EXISTS user_history"+"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"username TEXT NOT NULL,password TEXT,is_random_password INTEGER,last_login_time long," +
				"status INTEGER"+")";
		db.execSQL(sql);
		//断点文件下载
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog(id integer primary key autoincrement,downpath varchar(300),threadid INTEGER," +
						"downlength INTEGER,downstate varchar(4))");
		
		//客服中心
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
		// Both tables gain an other column, while customer_service is left unchanged.
		db.execSQL("ALTER TABLE filedownlog ADD COLUMN other STRING");
	}

}
