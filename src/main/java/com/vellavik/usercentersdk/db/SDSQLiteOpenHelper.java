/*
 * A base open helper that keeps its database file under a folder on external storage rather than
 * the app's private database folder; subclasses still supply the onCreate and onUpgrade work.
 */
package com.vellavik.usercentersdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * SQLiteOpenHelper whose database lives on the SD card, in folder dir.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String dir, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, path(dir, name), factory, version);
	}

	/**
	 * The path is the external storage root, then dir, then name. It runs before super because its
	 * result is super's argument, and it creates dir and any missing parents first.
	 */
	private static String path(String dir, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		return new File(folder, name).getPath();
	}
}
