package com.pelderen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelderen.bos.ApplicationEx;

/**
 * 数据库访问的基类：db由open()打开
 */
public class BaseDao {

	private static final String DB_NAME = "pelderen.db";
	private static final int DB_VERSION = 1;

	protected SQLiteDatabase db;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table background(id INTEGER PRIMARY KEY, icon TEXT, title TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	protected SQLiteDatabase open() {
		return new DbHelper(ApplicationEx.getInstance()).getWritableDatabase();
	}
}
