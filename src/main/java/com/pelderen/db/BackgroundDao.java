/*
 * Reads, adds and removes rows of the background table. Each call opens the database with open()
 * and closes it in finally, and each is synchronized because all of them reassign the shared db
 * field.
 */
package com.pelderen.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundDao extends BaseDao {
	
	/**
	 * Maps columns 1 and 2 of select * to icon and title, so the result depends on the table's
	 * column order. An empty table gives an empty list.
	 */
	public synchronized List<Map<String, String>> getList(){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Cursor cursor = null;
		try {
			db = open();
			StringBuffer strSql = new StringBuffer();
			strSql.append("select * ");
			strSql.append("from background where 1=1 ");
			strSql.append("order by id asc");
			cursor=db.rawQuery(strSql.toString(), null);
			while (cursor.moveToNext()) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("icon", cursor.getString(1));
				map.put("title", cursor.getString(2));
				list.add(map);
			}
			return list;
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}

	public synchronized void save(Map<String, String> backgroundMap) {
		try {
			db = open();
			db.execSQL("insert into background(icon, title) values(?, ?);",
					new Object[]{backgroundMap.get("icon"), backgroundMap.get("title")});
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Deletes every row whose icon matches, so duplicate icons are removed together.
	 */
	public synchronized void delect(Map<String, String> backgroundMap) {
		try {
			db = open();
			db.delete("background", "icon = ?", new String[]{backgroundMap.get("icon")});
		} finally {
			if (db != null)
				db.close();
		}
	}
}
