/*
 * Opens the "ksh.db" SQLite file and hands out one shared helper from getInstance, so all callers
 * use the same connection. onCreate builds the searchhistory table when the file is first created;
 * onUpgrade has an empty body.
 */
package com.zenlara.aiyusan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    public static final String DATABASE_NAME = "ksh.db";//数据库名称 
    private static final int DATABASE_VERSION = 1;//数据库版本号  
    
    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static DatabaseHelper mInstance = null ;

    /**
     * Synchronized so two threads cannot both create a helper; the context from the first call is
     * the one kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context){  
        if (mInstance == null) {  
            mInstance = new DatabaseHelper(context);  
        }  
        return mInstance;  
    } 

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(CREATE_TABLE_SQL_SearchHistory);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }

    /**
     * id is an auto-increasing integer key; searchvalue is declared varchar(500), though SQLite
     * does not enforce that length.
     */
    private static final String CREATE_TABLE_SQL_SearchHistory = 
    		"create table "+
    				" searchhistory "+"( "+
    				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
    				"searchvalue  varchar(500)  "+
    				" ) ";
}
