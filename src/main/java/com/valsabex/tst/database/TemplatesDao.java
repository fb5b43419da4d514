/*
 * Stores template records in an SQLite table, keeping a few fields as plain columns and the whole
 * bean serialized by Gson in jsonData, and reads them back as bean lists or id/name pairs. The
 * constructor opens the database through AppDatabase. saveData inserts or updates depending on its
 * flag. getData and getDataLVB run a query supplied by the caller through AppDatabase.get and map
 * the cursor by column position, so that query must return its columns in the order the create
 * statement defines. Errors are logged and come back as 0 or an empty list.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.TemplatesBean;

import java.util.ArrayList;

public class TemplatesDao {
	
	public static String TABLE_NAME = "tblTemplates";
	
	/**
	 * cursorToBean reads columns 0 to 7 in exactly this order, so adding or reordering columns
	 * shifts those indexes.
	 */
	public static final String QUERY_TABLE_CREATE = "create table " + TABLE_NAME
			+ " (id text primary key, " +
					"name text," +
					"groupName text, " +
					"jsonData text, " +
					" modified_on text, " +
					"ownerKey text, " +
					"creatorId text, " +
					"groupId text);";	
	
	public static final String QUERY_GET_ALL = "SELECT * from "+TABLE_NAME;
	/**
	 * Selects id first and name second, which is the order cursorToLabelValueBean expects when it
	 * reads index 1 and then index 0.
	 */
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "+TABLE_NAME;
	
	Context mContext;
	SQLiteDatabase _database;
	
	public TemplatesDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);		
	}
	
	/**
	 * When isNew is true it returns the new row id from insert, where insert itself reports
	 * failure as -1; otherwise it returns the count of rows whose id matched. It returns 0 if an
	 * exception was caught.
	 */
	public long saveData(TemplatesBean tBean, boolean isNew) {
        
		ContentValues values = new ContentValues();
		values.put("name", tBean.getName());
		values.put("groupName", tBean.getGroup());
		values.put("modified_on", tBean.getModifiedOn());
		values.put("ownerKey", tBean.getOwnerKey());
		values.put("creatorId", tBean.getCreatorId());
		values.put("groupId", tBean.getGroupId());
		
		try {
			Gson gson = new Gson();
			// If serialization throws, jsonData is left out of values, so an insert stores null
			// there and an update keeps the old JSON.
			String json = gson.toJson(tBean);
			values.put("jsonData", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long res = 0;
		try {
	        if (isNew) {
	        	// The id is only written on insert; an update finds the row by this id and leaves
	        	// the id column unchanged.
	        	values.put("id", tBean.getId());
		        res = _database.insert(TABLE_NAME, null, values);
	        } else {
	        	res = _database.update(TABLE_NAME, values, "id=?", new String[]{tBean.getId()});
	        }
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}

        return res;
    }


	/** Get all data from database */
	public ArrayList<TemplatesBean> getData(String query) {
		// Stays null if cursorToBean throws or gets a null cursor; the check below turns that into
		// an empty list.
		ArrayList<TemplatesBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		
		//To avoid null pointer exception 
		if(arList == null)
			arList = new ArrayList<TemplatesBean>();
		
		return arList;
	}
	
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		
		//To avoid null pointer exception 
		if(arList == null)
			arList = new ArrayList<LabelValueBean>();
		
		return arList;
	}

	
	/** Convert cursor to ArrayList of beans */
	public static ArrayList<TemplatesBean> cursorToBean(Cursor cursor) {
		// A null cursor yields null rather than an empty list.
		ArrayList<TemplatesBean> list = null;
		if (cursor == null) {
		}else{
			list = new ArrayList<TemplatesBean>();
			// An empty result makes moveToFirst false, so the loop is skipped and an empty list is
			// returned.
			if (cursor.moveToFirst()) {

				do {
					
					TemplatesBean f = new TemplatesBean();
					
					//column id
					f.setId(cursor.getString(0));
					
					//column Name
					f.setName(cursor.getString(1));
					
					//column groupName
					f.setGroup(cursor.getString(2));
					
					//column jsonData
					f.setJsonData(cursor.getString(3));
					
					//modified_on
					f.setModifiedOn(cursor.getString(4));
					
					//ownerKey
					f.setOwnerKey(cursor.getString(5));
					
					//creatorId
					f.setCreatorId(cursor.getString(6));
					
					//groupId
					f.setGroupId(cursor.getString(7));
					
					list.add(f);
				} while (cursor.moveToNext());
			}
			//release
			if (cursor != null && !cursor.isClosed()) {
				// Closes the cursor it was given, so the caller cannot read from it afterwards.
				cursor.close();
			}
		}
		return list;
	}
	
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		ArrayList<LabelValueBean> list = null;
		if (cursor == null) {
		}else{
			
			list = new ArrayList<LabelValueBean>();
			if (cursor.moveToFirst()) {
				do {
					
					// The name from column 1 is passed as the first argument and the id from
					// column 0 as the second.
					LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
					list.add(lvl);
				} while (cursor.moveToNext());
			}
			//release
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
}
