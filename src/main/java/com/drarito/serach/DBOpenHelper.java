/*
 * Opens the HJDDB SQLite database and, when it is first created, makes the Relation table, which
 * stores search words with an auto-increment id.
 */
package com.drarito.serach;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	 private String name = ""; 
     private int version = 1; 
	public DBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The database name and version are fixed here; the name and version arguments are only
		// kept in fields.
		super(context, "HJDDB", null, 1);
		this.name = name;
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//id为主键，自增，relationwords为搜索词
		db.execSQL("create table if not exists Relation(id integer primary key autoincrement,relationwords varchar(200))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
