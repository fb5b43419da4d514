/*
 * Stores sites in one SQLite table reached through AppDatabase, and seeds a placeholder row when
 * no active row exists. Writes build ContentValues on the shared _database handle. Deletes only
 * set status to 'D', and the lazy edit, delete and column-clearing methods set isSynced to 'No' so
 * that QUERY_GET_MODIFIED picks the row up. Reads run caller SQL through AppDatabase.get and map
 * columns by position into CompanyBean or LabelValueBean. Single-value lookups go through
 * AppDatabase.getColumnValue.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.CompanyBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class SitesDao {
	public static String TABLE_NAME = "tblSites";
	// Database creation sql statement
	public static final String QUERY_TABLE_CREATE = "create table "
			+ SitesDao.TABLE_NAME
			+ " (id integer primary key autoincrement, name text,logo BLOB, activity_name text, work_area text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupId text);";
	/**
	 * SELECT * returns columns in the order of the create statement, which cursorToBean reads by
	 * position.
	 */
	public static final String QUERY_GET_ALL = "SELECT * from "
			+ TABLE_NAME + " WHERE status='A'";
	/**
	 * id must come first and name second, because cursorToLabelValueBean reads column 0 and column
	 * 1.
	 */
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
			+ TABLE_NAME + " WHERE status='A'";
	/**
	 * There is no status filter, so soft-deleted rows waiting to sync are returned here as well.
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "
			+ TABLE_NAME + " WHERE isSynced='No'";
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
	
	/**
	 * The database opens before the existence check. The seed row is stored with isSynced "Yes",
	 * so it never appears among the modified rows. Its null serverId is passed to
	 * AppProperties.NVL with the default "-1".
	 */
	public SitesDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
		if (!AppDatabase
				.alreadyExists(TABLE_NAME, "status='A'")) {
			insertData(null, "Example Site", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}
	}
	
	/**
	 * Each new row gets status 'A'. logo, activity_name and work_area are not set. The result is
	 * the new row id from SQLiteDatabase.insert, or 0 if an exception is caught here.
	 */
	public long insertData(String serverId, String siteName, String recordTime, String isSynced, String ownerKey, String creatorId, String groupId){

		ContentValues values = new ContentValues();
		values.put(SitesDao.COLUMN_NAME, siteName);
		values.put(SitesDao.COLUMN_STATUS, "A");
		values.put(SitesDao.COLUMN_MODIFIED_ON, recordTime);
		values.put(SitesDao.COLUMN_IS_SYNCED, isSynced);
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupId", AppProperties.NVL(groupId, "-1"));
		
		long res = 0;
		try {
			res = _database.insert(SitesDao.TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
	
	/**
	 * A non-empty id matches on the local key. Otherwise the row is matched on serverId: with id
	 * null and serverId "42", rows where serverId='42' are updated. status is forced to 'A', so a
	 * soft-deleted row becomes active again. Returns the number of rows changed.
	 */
	public long updateData(String id, String cName,
			String dateModified, String isSynced, String serverId, String groupId) {

		ContentValues values = new ContentValues();
		values.put(SitesDao.COLUMN_NAME, cName);
		values.put(SitesDao.COLUMN_STATUS, "A");
		values.put(SitesDao.COLUMN_MODIFIED_ON, dateModified);
		values.put(SitesDao.COLUMN_IS_SYNCED, isSynced);
		if(!AppProperties.isNull(groupId)){
			values.put("groupId", groupId);
		}
		
		long res = 0;
		try {
			if (!AppProperties.isNull(id)) {
				res = _database.update(SitesDao.TABLE_NAME,
						values, SitesDao.COLUMN_ID + "=?",
						new String[] { id });
			} else {
				res = _database.update(SitesDao.TABLE_NAME,
						values, "serverId=?",
						new String[] { serverId });
			}
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Changes only the name and, when given, the group. modified_on is left as it is, and the row
	 * is flagged for sync.
	 */
	public long updateDataLazy(String id, String cName, String groupId) {

		ContentValues values = new ContentValues();
		values.put(SitesDao.COLUMN_NAME, cName);
		// An empty groupId (no group offered) keeps the stored group.
		if(!AppProperties.isNull(groupId)){
			values.put("groupId", groupId);
		}
		values.put(SitesDao.COLUMN_IS_SYNCED, "No");
		
		long res = 0;
		try {
			res = _database.update(SitesDao.TABLE_NAME,
					values, SitesDao.COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while update", e.toString());
		}
		return res;
	}

	/**
	 * The row stays in the table so the deletion can sync, but QUERY_GET_ALL no longer returns it.
	 */
	public long deleteDataLazy(String id) {

		ContentValues values = new ContentValues();
		values.put(SitesDao.COLUMN_STATUS, "D");
		values.put(SitesDao.COLUMN_IS_SYNCED, "No");

		return _database.update(SitesDao.TABLE_NAME, values,
				SitesDao.COLUMN_ID + "=?", new String[] { id });
	}
	
	/**
	 * The query must return the table's full column order. The result is an empty list rather than
	 * null when mapping fails.
	 */
	public ArrayList<CompanyBean> getData(String query){
		ArrayList<CompanyBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = SitesDao.cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if(arList == null){
			arList = new ArrayList<CompanyBean>();
		}
		return arList;
	}
	
	/**
	 * Returns null when no row matches or when the row has no logo.
	 */
	public byte[] getImageById(String id){
		byte[] img = null;
		Cursor c = AppDatabase.get("SELECT " + COLUMN_LOGO + " FROM " +TABLE_NAME +" WHERE " + COLUMN_ID + "="+id, mContext);
		try {
			if (c.moveToFirst()) {
				img = c.getBlob(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return img;
	}

	/**
	 * Writes the same values as deleteDataLazy.
	 */
	public long deleteRecord(String id) {

		ContentValues values = new ContentValues();
		values.put(SitesDao.COLUMN_STATUS, "D");
		values.put(SitesDao.COLUMN_IS_SYNCED, "No");

		return _database.update(SitesDao.TABLE_NAME, values,
				SitesDao.COLUMN_ID + "=?", new String[] { id });
	}

	/**
	 * The column argument is used as a ContentValues key and set to SQL NULL, and the row is
	 * flagged for sync.
	 */
	public long deleteColumnValue(String column, String id) {

		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(SitesDao.COLUMN_IS_SYNCED, "No");
		return _database.update(SitesDao.TABLE_NAME, values,
				SitesDao.COLUMN_ID + "=?", new String[] { id });
	}
	
	/**
	 * The query must select id and then name, as QUERY_GET_ALL_LABEL_VALUE does.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query){
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if(arList == null){
			arList = new ArrayList<LabelValueBean>();
		}
		return arList;
	}

	/**
	 * A null cursor returns null, which getData turns into an empty list. Any other cursor is
	 * closed here once it has been read.
	 */
	public static ArrayList<CompanyBean> cursorToBean(final Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			final ArrayList<CompanyBean> list = new ArrayList<CompanyBean>();
			if (cursor.moveToFirst()) {
				do {
					final CompanyBean f = new CompanyBean();
					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setLogo(cursor.getBlob(2));
					f.setActivity_name(cursor.getString(3));
					f.setWork_area(cursor.getString(4));
					f.setModified_on(cursor.getString(5));
					f.setIsSynced(cursor.getString(6));
					f.setStatus(cursor.getString(7));
					// Older rows may lack the sync columns
					try {
						f.setServerId(cursor.getString(8));
						f.setOwnerKey(cursor.getString(9));
						f.setCreatorId(cursor.getString(10));
						f.setGroupId(cursor.getString(11));
					} catch (Exception e) {
					}
					list.add(f);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return list;
		}
	}
	private ArrayList<LabelValueBean> cursorToLabelValueBean(final Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			final ArrayList<LabelValueBean> list = new ArrayList<LabelValueBean>();
			if (cursor.moveToFirst()) {
				do {
					// Passes the name from column 1 first and the id from column 0 second.
					final LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
					list.add(lvl);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return list;
		}
	}
	
	/**
	 * Ids of 0 or below, such as the -1 default, return "" without running a query.
	 */
	public String getNameById(int id) {
		if (id<=0) 
			return "";
		else 
			return AppDatabase.getColumnValue(TABLE_NAME, COLUMN_NAME, COLUMN_ID+"="+id, _database);
	}
	
	/**
	 * sqlEscapeString quotes the name, so O'Brien becomes 'O''Brien'. There is no status filter,
	 * so deleted sites can match too.
	 */
	public String getIdByName(String name) {
		if (AppProperties.isNull(name))
			return "0";
		else
			return AppDatabase.getColumnValue(TABLE_NAME, COLUMN_ID, COLUMN_NAME+"="+DatabaseUtils.sqlEscapeString(name), _database);
	}
	
	public String getServerIdByName(String name) {
		if (AppProperties.isNull(name))
			return "0";
		else
			return AppDatabase.getColumnValue(TABLE_NAME, "serverId", COLUMN_NAME+"="+DatabaseUtils.sqlEscapeString(name), _database);
	}
	
	/**
	 * A null or empty id returns "" without running a query.
	 */
	public String getServerIdById(String id) {
		if (AppProperties.isNull(id))
			return  "";
		else
			return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "id="+id, _database);
	}
}
