/*
 * Manages work-area records in SQLite with soft deletes and a sync flag. No method here removes a
 * row: deletes set status to 'D', and local edits set isSynced to 'No', so QUERY_GET_MODIFIED
 * finds pending changes while the other queries keep only active rows. The constructor opens the
 * database and seeds one example row whenever no active row exists. Rows are found by their local
 * autoincrement id or, in updateData, by serverId. Query helpers map cursors by column position to
 * CompanyBean or label/value pairs, and the lookup helpers go through AppDatabase.getColumnValue.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.CompanyBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class WorkAreaDao {

	public static String TABLE_NAME = "tblWorkArea";

	/**
	 * The order matters: cursorToBean reads by index, with the logo blob at 2 and serverId,
	 * ownerKey, creatorId and groupId at 8 to 11.
	 */
	public static final String QUERY_TABLE_CREATE = "create table " + TABLE_NAME
			+ " (id integer primary key autoincrement," +
					" name text," +
					"logo BLOB," +
					" activity_name text," +
					" work_area text,"+
					" modified_on text, "
					+ "isSynced text, " +
					"status text, " +
					"serverId text, " +
					"ownerKey text, " +
					"creatorId text, " +
					"groupId text);";

	/**
	 * 'A' marks active rows; deleteDataLazy and deleteRecord switch a row to 'D', which hides it
	 * from these queries.
	 */
	public static final String QUERY_GET_ALL = "SELECT * from "+TABLE_NAME+" WHERE status='A'";
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "+TABLE_NAME+" WHERE status='A'";
	/**
	 * This query has no status filter, so soft-deleted rows are returned too and their deletion
	 * can be sent on.
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "+TABLE_NAME+" WHERE isSynced='No'";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_LOGO = "logo";
	public static String COLUMN_ACTIVITY_NAME = "activity_name";
	public static String COLUMN_WORK_AREA = "work_area";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";

	Context mContext;
	SQLiteDatabase _database;

	public WorkAreaDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
		// The check only counts active rows, so if every row has been soft-deleted a new example
		// row is added the next time this DAO is built.
		if(!AppDatabase.alreadyExists(TABLE_NAME,"status='A'")){
			// The seed is marked as synced ("Yes"), so it does not show up in QUERY_GET_MODIFIED;
			// its null serverId is passed through NVL with "-1".
			insertData(null, "Example Work Area", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}
	}

	/**
	 * New rows always get status 'A', while logo, activity_name and work_area are left empty. It
	 * returns the row id from insert, or 0 if an exception was caught.
	 */
	public long insertData(String serverId, 
			String workAreaName, 
			String recordTime, 
			String isSynced, 
			String ownerKey, 
			String creatorId, 
			String groupId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, workAreaName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);

		// The four id columns go through AppProperties.NVL with "-1" as the fallback value.
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupId", AppProperties.NVL(groupId,"-1"));

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		
		return res;
	}

	/**
	 * The row is found by local id when one is given, otherwise by serverId. Status is forced to
	 * 'A', so this also brings back a soft-deleted row. It returns the number of rows changed, or
	 * 0 on an exception.
	 */
	public long updateData(String id, String cName, 
			String dateModified, 
			String isSynced,
			String serverId,
			String groupId) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_NAME, cName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put(COLUMN_IS_SYNCED, isSynced);
		
		// The group is only overwritten when a groupId is given; otherwise the stored one stays.
		if(!AppProperties.isNull(groupId)){
			values.put("groupId", groupId);
		}
		
		long res = 0;
		try {
			if(!AppProperties.isNull(id)){
				res = _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
			} else {
				res = _database.update(TABLE_NAME, values, "serverId=?", new String[]{serverId});
			}
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * A rename made locally: the sync flag is set to "No" so the change is picked up later by
	 * QUERY_GET_MODIFIED.
	 */
	public long updateDataLazy(String id, String cName, String groupId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, cName);
		// An empty groupId (no group offered) leaves the stored value untouched.
		if(!AppProperties.isNull(groupId)){
			values.put("groupId", groupId);
		}
		values.put(COLUMN_IS_SYNCED, "No");
		long res = 0;
		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
		} catch (Exception e) {
			Log.e("Error in while update", e.toString());
		}
		return res;
	}

	/**
	 * A soft delete, with the same effect as deleteRecord. Exceptions from update are not caught
	 * here, unlike in the insert and update methods.
	 */
	public long deleteDataLazy(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
	}

	/** Get data from database */
	public ArrayList<CompanyBean> getData(String query) {
		ArrayList<CompanyBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		//To avoid null pointer exception 
		if(arList == null)
			arList = new ArrayList<CompanyBean>();

		return arList;
	}

	/**
	 * Returns the logo of the row with this local id, or null when id is null or no row matches.
	 */
	public byte[] getImageById(String id) {
		byte[] img = null;
		if (id == null)
			return img;
		Cursor c = _database.rawQuery("SELECT "+COLUMN_LOGO+" FROM "+TABLE_NAME+" WHERE " + COLUMN_ID + "=?", new String[]{id});
		try {
			if(c.moveToFirst())
				img = c.getBlob(0);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		return img;
	}

	public long deleteRecord(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
	}

	/**
	 * column is used directly as the column name and set to NULL, for example
	 * deleteColumnValue(COLUMN_LOGO, id) clears the logo, and the row is marked unsynced.
	 */
	public long deleteColumnValue(String column, String id) {
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
	}


	/**
	 * 
	 * @param query
	 * @return Value and label by array list
	 */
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


	/**
	 * Needs the table's columns in create order, for example from QUERY_GET_ALL. A null cursor
	 * returns null and an empty one returns an empty list.
	 */
	public static ArrayList<CompanyBean> cursorToBean(Cursor cursor) {
		ArrayList<CompanyBean> list = null;
		if (cursor == null) {
		}else{
			list = new ArrayList<CompanyBean>();
			if (cursor.moveToFirst()) {
				do {
					CompanyBean f = new CompanyBean();

					//column id
					f.setId(cursor.getInt(0));

					//column Name
					f.setName(cursor.getString(1));

					//column logo
					f.setLogo(cursor.getBlob(2));

					//column activityName
					f.setActivity_name(cursor.getString(3));

					//column workArea
					f.setWork_area(cursor.getString(4));

					//column modifiedOn
					f.setModified_on(cursor.getString(5));

					//column isSynced
					f.setIsSynced(cursor.getString(6));

					//column status
					f.setStatus(cursor.getString(7));
					
					// Columns 8 to 11 are read inside their own try: if reading them throws, the
					// fields not yet set stay unset and the bean is still added.
					try {
						f.setServerId(cursor.getString(8));
						f.setOwnerKey(cursor.getString(9));
						f.setCreatorId(cursor.getString(10));
						f.setGroupId(cursor.getString(11));
					} catch (Exception e) {}
					
					list.add(f);
				} while (cursor.moveToNext());
			}
			//release
			if (cursor != null && !cursor.isClosed()) {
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

					// The name from column 1 is passed first and the id from column 0 second,
					// matching QUERY_GET_ALL_LABEL_VALUE.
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
	
	/**
	 * Ids of zero or below return an empty string without a query. The int is put straight into
	 * the condition, so no quoting is needed.
	 */
	public String getNameById(int id){
		if(id <= 0)
			return "";
		
		return AppDatabase.getColumnValue(TABLE_NAME, COLUMN_NAME, COLUMN_ID+"="+id, _database);
	}
	
	/**
	 * A blank name returns "0" without querying; otherwise it returns whatever getColumnValue
	 * gives for the first id stored under this name.
	 */
	public String getIdByName(String name){
		if(AppProperties.isNull(name))
			return "0";
		
		// quotes in the name are doubled so the SQL literal stays intact
		return AppDatabase.getColumnValue(TABLE_NAME, COLUMN_ID, COLUMN_NAME+"='"+name.replace("'", "''")+"'", _database);
	}
	
	public String getServerIdByName(String name){
		if(AppProperties.isNull(name))
			return "0";
		
		// quotes in the name are doubled so the SQL literal stays intact
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", COLUMN_NAME+"='"+name.replace("'", "''")+"'", _database);
	}
	
	/**
	 * A blank id returns an empty string, unlike the name lookups above, which return "0".
	 */
	public String getServerIdById(String id) {
		if(AppProperties.isNull(id))
			return "";
		
		// quotes in the id are doubled so the SQL literal stays intact
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", COLUMN_ID+"='"+id.replace("'", "''")+"'", _database);
	}
	
}
