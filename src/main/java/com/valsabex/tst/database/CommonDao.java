/*
 * Provides table-agnostic data operations on the app's shared SQLite database. Most methods pass a
 * table name and a raw where clause straight to static AppDatabase helpers, and a few run SQL on
 * the handle opened in the constructor. Most instance methods are synchronized on the DAO, and the
 * static cursor converters are synchronized on the class. The converters read rows by column
 * position into beans and close the cursor they were given. Sync bookkeeping uses the columns
 * modified_on, serverId, ownerKey, creatorId and groupId, plus an isSynced flag that is set to
 * "Yes" once a server copy is recorded.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.CommonBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class CommonDao {
	/**
	 * Handle returned by AppDatabase.openDataBase at construction; checkRecExists, runQuery, the
	 * column lookups and the update methods all run on it, and openDatabase does not reassign it.
	 */
	SQLiteDatabase _database = null;
	Context mContext = null;
	public CommonDao(Context context) {
		mContext = context;
		_database = AppDatabase.openDataBase(context);
	}
	
	/**
	 * Any exception thrown while closing is swallowed, so callers get no signal either way.
	 */
	public void forceCloseDatabase() {
		try {
			AppDatabase.forceCloseDatabase();
		} catch(Exception e) {
	
		}
	}
	
	/**
	 * The handle this call returns is not stored, so _database keeps the one obtained in the
	 * constructor; exceptions are swallowed.
	 */
	public void openDatabase(Context context) {
		try {
			AppDatabase.openDataBase(context);
		} catch(Exception e) {
	
		}
	}
	
	public synchronized void deleteData(String TABLE_NAME, String where) {
		AppDatabase.deletedData(TABLE_NAME, where);
	}
	
	public synchronized long deleteDataLazy(String TABLE_NAME, String where) {
		return AppDatabase.deleteDataLazy(TABLE_NAME, where);
	}
	
	public synchronized void truncateTable(String TABLE_NAME) {
		AppDatabase.truncateTable(TABLE_NAME);
	}
	
	public synchronized void truncateAll() {
		AppDatabase.truncateAll();
	}
	
	public synchronized boolean isSyncedTable(String TABLE_NAME) {
		return AppDatabase.isSyncedTable(TABLE_NAME);
	}
	
	public synchronized String getMaxId(String TABLE_NAME) {
		return AppDatabase.getMaxId(TABLE_NAME);
	}
	
	public synchronized String getLastSyncDate(String TABLE_NAME) {
		return AppDatabase.getLastSyncDate(TABLE_NAME);
	}
	
	public synchronized boolean alreadyExists(String TABLE_NAME, String where) {
		return AppDatabase.alreadyExists(TABLE_NAME, where);
	}
	
	public synchronized void updateTableField(String TABLE_NAME, String field, String value, String where) {
		AppDatabase.updateTableField(TABLE_NAME, field, value, where);
	}
	
	public synchronized void updateTableFieldNoSync(String TABLE_NAME, String field, String value, String where) {
		AppDatabase.updateTableFieldNoSync(TABLE_NAME, field, value, where);
	}
	
	public synchronized void updateTableFieldSync(String TABLE_NAME, String field, String value, String where) {
		AppDatabase.updateTableFieldSync(TABLE_NAME, field, value, where);
	}
	
	public synchronized long getLastInsertedId(String TABLE_NAME) {
		return AppDatabase.getLastInsertedId(TABLE_NAME);
	}
	
	/**
	 * Counts matching rows with COUNT(*), inserting WHERE_CLAUSE verbatim, so callers must quote
	 * and escape values themselves. rows starts at -1, so an empty result reports false, and any
	 * exception also yields false.
	 */
	public synchronized boolean checkRecExists(String TABLE_NAME, String WHERE_CLAUSE) {
		Cursor c = null;
		int rows = -1;
		boolean exists = false;
		try {
			String cQuery = "SELECT COUNT(*) AS num_rows FROM " + TABLE_NAME
					+ " WHERE " + WHERE_CLAUSE;
			c = _database.rawQuery(cQuery, null);
			  if (c.moveToFirst()) {
			     rows = c.getInt(0);
			  }
			  
			  if (rows > 0) {
				  exists = true;
			  }
			  
			  if (c != null && !c.isClosed()) {
			  		c.close();
			  }
		} catch (Exception e) {
			
		}
		return exists;
	}
	
	/**
	 * Returns false, after printing the stack trace, when execSQL throws, and true otherwise;
	 * execSQL returns no rows, so this is only for statements.
	 */
	public synchronized boolean runQuery(String query) {
		try {
			_database.execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public synchronized String getLastModifiedTimestamp(String TABLE_NAME) {
		// The "1=1" clause makes the MAX span every row. MAX compares text, which orders
		// fixed-width ISO stamps such as "2010-01-01T00:00:00.000Z" by time.
		return getColumnValue(TABLE_NAME, "MAX(modified_on)", "1=1");
	}
	
	public synchronized String getLMTByOwnerKey(String TABLE_NAME, String ownserKey) {
		// Single quotes are doubled, so a key a'b becomes 'a''b' inside the literal;
		// String.valueOf turns a null key into the text "null".
		return getColumnValue(TABLE_NAME, "MAX(modified_on)", "ownerKey='" + String.valueOf(ownserKey).replace("'", "''") + "'");
	}
	
	public synchronized String getLastModifiedTimestamp(String TABLE_NAME, String where) {
		return getColumnValue(TABLE_NAME, "MAX(modified_on)", where);
	}
	
	public synchronized String getColumnValue(String TABLE_NAME, String columnName, String whereClause) {
		return AppDatabase.getColumnValue(TABLE_NAME, columnName, whereClause, _database);
	}
	
	public synchronized int getColumnValueInt(String TABLE_NAME, String columnName, String whereClause) {
		// The text result goes through AppProperties.getInteger with 0 as the second argument.
		return AppProperties.getInteger(AppDatabase.getColumnValue(TABLE_NAME, columnName, whereClause, _database), 0);
	}
	
	/**
	 * Maps columns 0 to 14, by position, to field1 through field15 as strings, so the query must
	 * select at least 15 columns. A null cursor returns null and an empty one returns an empty
	 * list; the cursor is closed afterwards.
	 */
	public static synchronized ArrayList<CommonBean> cursorToCommonBean(Cursor cursor) {
		ArrayList<CommonBean> list = null;
		if (cursor == null) {
			return null;
		}
		
		list = new ArrayList<CommonBean>();
		if (cursor.moveToFirst()) {
			do {
				CommonBean f = new CommonBean();
				f.setField1(cursor.getString(0));
				f.setField2(cursor.getString(1));
				f.setField3(cursor.getString(2));
				f.setField4(cursor.getString(3));
				f.setField5(cursor.getString(4));
				f.setField6(cursor.getString(5));
				f.setField7(cursor.getString(6));
				f.setField8(cursor.getString(7));
				f.setField9(cursor.getString(8));
				f.setField10(cursor.getString(9));
				f.setField11(cursor.getString(10));
				f.setField12(cursor.getString(11));
				f.setField13(cursor.getString(12));
				f.setField14(cursor.getString(13));
				f.setField15(cursor.getString(14));
				list.add(f);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
  		cursor.close();
		}
		return list;
	}
	
	/**
	 * Same layout as cursorToCommonBean, plus column 15 read as a blob into the image, so the
	 * query needs 16 columns with the blob last.
	 */
	public static synchronized ArrayList<CommonBean> cursorToCommonBeanBlob(Cursor cursor) {
		ArrayList<CommonBean> list = null;
		if (cursor == null) {
			return null;
		}
		
		list = new ArrayList<CommonBean>();
		if (cursor.moveToFirst()) {
			do {
				CommonBean f = new CommonBean();
				f.setField1(cursor.getString(0));
				f.setField2(cursor.getString(1));
				f.setField3(cursor.getString(2));
				f.setField4(cursor.getString(3));
				f.setField5(cursor.getString(4));
				f.setField6(cursor.getString(5));
				f.setField7(cursor.getString(6));
				f.setField8(cursor.getString(7));
				f.setField9(cursor.getString(8));
				f.setField10(cursor.getString(9));
				f.setField11(cursor.getString(10));
				f.setField12(cursor.getString(11));
				f.setField13(cursor.getString(12));
				f.setField14(cursor.getString(13));
				f.setField15(cursor.getString(14));
				f.setImage(cursor.getBlob(15));
				list.add(f);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
  		cursor.close();
		}
		return list;
	}
	
	/**
	 * Only non-null arguments are written, so a null leaves that column as stored, while isSynced
	 * is always set to "Yes". Rows are matched by local id. Returns the updated row count, or 0
	 * when an exception is caught.
	 */
	public synchronized long updateKCValues(String TABLE_NAME, int ID, String DATE_MODIFIED, String SERVER_ID, String CREATOR_ID, String OWNER_KEY, String GROUP_ID) {
		long res = 0l;
		ContentValues values = new ContentValues();
		if (DATE_MODIFIED != null)
			values.put("modified_on", DATE_MODIFIED);
		
		if (SERVER_ID != null)
			values.put("serverId", SERVER_ID);
		
		if (CREATOR_ID != null)
			values.put("creatorId", CREATOR_ID);
		
		if (OWNER_KEY != null)
			values.put("ownerKey", OWNER_KEY);
		
		if (GROUP_ID != null)
			values.put("groupId", GROUP_ID);
		
	  values.put("isSynced", "Yes");
	  
		try {
			res = _database.update(TABLE_NAME, values, "id=?", new String[] {String.valueOf(ID)});
		} catch(Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		
		return res;
	}
	
	/**
	 * Unlike updateKCValues, every argument is written, so null values are stored as NULL, and the
	 * group goes into groupKinvey rather than groupId.
	 */
	public synchronized long updateKCValuesStep3(String TABLE_NAME, int ID, String DATE_MODIFIED, String SERVER_ID, String CREATOR_ID, String OWNER_KEY, String GROUP_KINVEY) {
		long res = 0l;
		ContentValues values = new ContentValues();
		values.put("modified_on", DATE_MODIFIED);
		values.put("serverId", SERVER_ID);
	  values.put("isSynced", "Yes");
	  values.put("creatorId", CREATOR_ID);
	  values.put("ownerKey", OWNER_KEY);		
	  values.put("serverId", SERVER_ID);
	  values.put("groupKinvey", GROUP_KINVEY);
		
		try {
			res = _database.update(TABLE_NAME, values, "id=?", new String[] {String.valueOf(ID)});
		} catch(Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		
		return res;
	}
	
	public ArrayList<LabelValueBean> getUserGroups(Context context, String kcOwnerKey) {
		// Keeps rows owned by "-1" or by the caller's key, with quotes doubled. The base query
		// must already contain a WHERE, because this clause starts with AND.
		String CREATOR_CLAUSE = " AND ownerKey IN('-1','" + String.valueOf(kcOwnerKey).replace("'", "''") + "') ";
		return getDataLVB(GroupsDao.QUERY_GET_ALL_LABEL_VALUE + CREATOR_CLAUSE);
	}
	
	/**
	 * Never returns null: a failed conversion or a null list becomes an empty list. The converter
	 * may already have closed the cursor before the close call here.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
		  arList = cursorToLabelValueBean(c);
		} catch(Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null)
			arList = new ArrayList<LabelValueBean>();
		return arList;
	}
  
  /**
   * The id,name query order puts column 1 (name) as the first constructor argument and column 0
   * (id) as the second.
   */
  private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		ArrayList<LabelValueBean> list = null;
		if (cursor == null) {
			return null;
		}
		
		list = new ArrayList<LabelValueBean>();
		if (cursor.moveToFirst()) {
			do {
				LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
				list.add(lvl);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
}
