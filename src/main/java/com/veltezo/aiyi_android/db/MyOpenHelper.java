/*
 * Opens the SQLite database aiyi.db at version 1. When the file is first created, onCreate builds
 * the remind table.
 */
package com.veltezo.aiyi_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地提醒数据库
 */
public class MyOpenHelper extends SQLiteOpenHelper {

	public MyOpenHelper(Context context) {
		super(context, "aiyi.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from the autoincrement id, every column is text, so times and ids are stored and
		// compared as strings.
		db.execSQL("create table remind (id integer primary key autoincrement, remind_time text, remind_type text, "
				+ "remind_twoTime text, remind_id text, remind_name text, "
				+ "remind_remark text, remind_useless text, remind_labelName text,alertTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
