/*
 * Saves, lists and clears search-history rows in the "searchhistory" table through the shared
 * DatabaseHelper. Each method gets the helper singleton, opens a writable or readable database and
 * stores both in static fields, which the next call overwrites.
 */
package com.zenlara.aiyusan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlara.aiyusan.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具类
 */
public class DBUtil {
	/**
	 * Shared by all three methods and reassigned on every call, so they hold only whatever the
	 * most recent call opened.
	 */
	static DatabaseHelper mDbHelper ;
	static SQLiteDatabase mDb;
	private static String TAG = DBUtil.class.getSimpleName();
	
	private static final String SearchHistory	   = "searchhistory" ;//搜索历史
	
	/**
	 * 保存搜索历史
	 */
	public static void insertSearchHistory(Context ctx , SearchHistory searchHistory){
		mDbHelper = DatabaseHelper.getInstance(ctx);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values  = new ContentValues();
		values.put("searchvalue", searchHistory.getSearchvalue());
		
		// Only searchvalue is written; the id column is filled by SQLite's AUTOINCREMENT, so the
		// id on the passed object is ignored.
		mDb.insert(SearchHistory, null, values) ;
	}
	
	/**
	 * 查询搜索历史
	 */
	public static List<SearchHistory> getSearchHistory(Context ctx){
		mDbHelper = DatabaseHelper.getInstance(ctx);
		mDb = mDbHelper.getReadableDatabase();
		List<SearchHistory> historyList=new ArrayList<SearchHistory>();
		
		String[] columns = {"id","searchvalue"};  
		// No selection, grouping or ordering is given, so every row comes back in whatever order
		// SQLite returns them.
		Cursor cursor = mDb.query(SearchHistory, columns, 
				null, null, null, null, null);  
		
		while(cursor.moveToNext()){ 
			 int  id = cursor.getInt(cursor.getColumnIndex("id"));
			 String searchvalue = cursor.getString(cursor.getColumnIndex("searchvalue"));
			 // Each row becomes a SearchHistory carrying its database id; an empty table gives an
			 // empty list, not null.
			 SearchHistory searchHistory = new SearchHistory(id, searchvalue);
			 historyList.add(searchHistory);
		}
		cursor.close();
		return historyList;
	}
	
	/**
	 * 删除搜索历史表
	 */
	public static void deleteSearchHistory(Context ctx){
		mDbHelper = DatabaseHelper.getInstance(ctx);
		mDb = mDbHelper.getWritableDatabase();
		// A null where-clause deletes every row but keeps the table itself.
		mDb.delete(SearchHistory, null, null);
	}
}
