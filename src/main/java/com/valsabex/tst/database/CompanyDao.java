/*
 * Keeps companies in the tblCompany SQLite table and tracks which rows still need syncing. Rows
 * are never removed here: deletes set status to 'D', and the read queries keep only status 'A'.
 * Lazy edits and deletes mark isSynced 'No', which QUERY_GET_MODIFIED selects, while insertData
 * and updateData take the sync flag from the caller. Constructing the DAO opens the shared
 * database and seeds a default company when no active row exists. Name and id lookups go through
 * AppDatabase.getColumnValue on the stored handle.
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

public class CompanyDao {
	public static String TABLE_NAME = "tblCompany";
	/**
	 * This column order sets the positions cursorToBean reads (id 0, name 1, logo 2, through
	 * groupId 11). QUERY_GET_ALL selects *, so adding or reordering columns shifts every index.
	 */
	public static final String QUERY_TABLE_CREATE = "create table " + TABLE_NAME
			+ " (id integer primary key autoincrement, name text,logo BLOB, activity_name text, work_area text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupId text);";
	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME + " WHERE status='A'";
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from " + TABLE_NAME + " WHERE status='A'";
	public static final String QUERY_GET_MODIFIED = "SELECT * from " + TABLE_NAME + " WHERE isSynced='No'";

	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_LOGO = "logo";
	public static String COLUMN_ACTIVITY_NAME = "activity_name";
	public static String COLUMN_WORK_AREA = "work_area";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";

	SQLiteDatabase _database = null;
	Context mContext = null;

	public CompanyDao(Context context) {
		mContext = context;
		_database = AppDatabase.openDataBase(context);
		// Seed a default company when no active one exists
		if (!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")) {
			// Inserted with isSynced "Yes", so QUERY_GET_MODIFIED does not pick it up; the null
			// serverId is stored through NVL with "-1".
			insertData(null, "ABC Company", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}
	}

	/**
	 * Always inserts with status 'A'; logo, activity_name and work_area are not written and start
	 * as NULL. Returns the value of SQLiteDatabase.insert, or 0 when an exception is caught.
	 */
	public long insertData(String serverId, String companyName, String recordTime, String isSynced, String ownerKey, String creatorId, String groupId) {
		if ("-1".equals(groupId)) {
			Log.e("IBLOG:", "INSERT: " + companyName + " :: " + serverId);
		}

		long res = 0l;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, companyName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupId", AppProperties.NVL(groupId, "-1"));

		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}

		return res;
	}

	/**
	 * When id is non-empty the row is matched by local id, otherwise by serverId. Status is reset
	 * to 'A', so this also revives a soft-deleted row. Returns the number of rows changed.
	 */
	public long updateData(String id, String companyName, String dateModified, String isSynced, String serverId, String groupId) {
		if ("-1".equals(groupId)) {
			Log.e("IBLOG:", "UPDATE: " + companyName + " :: " + serverId);
		}
		long res = 0l;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, companyName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put(COLUMN_IS_SYNCED, isSynced);
		if (!AppProperties.isNull(groupId))
			values.put("groupId", groupId);

		try {
			if (!AppProperties.isNull(id))
				res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
			else
				res = _database.update(TABLE_NAME, values, "serverId=?", new String[] { serverId });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}

		return res;
	}

	public long updateDataLazy(String id, String cName, String groupId) {
		long res = 0l;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, cName);
		// An empty groupId (no group offered) keeps the stored group.
		if (!AppProperties.isNull(groupId))
			values.put("groupId", groupId);
		// Flags the local edit for the next sync; modified_on is left as stored.
		values.put(COLUMN_IS_SYNCED, "No");

		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while update", e.toString());
		}

		return res;
	}

	/**
	 * Soft delete: the row stays but drops out of the status='A' queries, and isSynced 'No' lets
	 * QUERY_GET_MODIFIED carry the deletion; deleteRecord does the same.
	 */
	public long deleteDataLazy(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");

		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
	}

	/**
	 * Never returns null; if conversion throws, an empty list is returned instead.
	 */
	public ArrayList<CompanyBean> getData(String query) {
		ArrayList<CompanyBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null)
			arList = new ArrayList<CompanyBean>();
		return arList;
	}

	public byte[] getImageById(String sId) {
		return null;
	}

	public long deleteRecord(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");

		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
	}

	/**
	 * The column name is used as given; for example "logo" clears the stored image and flags the
	 * row for sync.
	 */
	public long deleteColumnValue(String column, String id) {
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");

		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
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
		if (arList == null)
			arList = new ArrayList<LabelValueBean>();
		return arList;
	}

	/**
	 * Reads by the positions set in QUERY_TABLE_CREATE. An exception while reading columns 8 to 11
	 * is swallowed, and the bean is kept with whichever of those fields were already set.
	 */
	public static ArrayList<CompanyBean> cursorToBean(Cursor cursor) {
		ArrayList<CompanyBean> list = null;
		if (cursor == null) {
			return null;
		}

		list = new ArrayList<CompanyBean>();
		if (cursor.moveToFirst()) {
			do {
				CompanyBean f = new CompanyBean();
				f.setId(cursor.getInt(0));
				f.setName(cursor.getString(1));
				f.setLogo(cursor.getBlob(2));
				f.setActivity_name(cursor.getString(3));
				f.setWork_area(cursor.getString(4));
				f.setModified_on(cursor.getString(5));
				f.setIsSynced(cursor.getString(6));
				f.setStatus(cursor.getString(7));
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

	/**
	 * Ids of 0 or less return "" without querying; an int needs no quoting in the clause.
	 */
	public String getNameById(int id) {
		if (id <= 0) {
			return "";
		}
		return AppDatabase.getColumnValue(TABLE_NAME, "name", "id=" + id, _database);
	}

	/**
	 * An empty name, as judged by AppProperties.isNull, returns "0"; otherwise quotes are doubled
	 * before matching.
	 */
	public String getIdByName(String name) {
		if (AppProperties.isNull(name)) {
			return "0";
		}
		return AppDatabase.getColumnValue(TABLE_NAME, "id", "name='" + name.replace("'", "''") + "'", _database);
	}

	public String getServerIdByName(String name) {
		if (AppProperties.isNull(name)) {
			return "0";
		}
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "name='" + name.replace("'", "''") + "'", _database);
	}

	/**
	 * The id text is placed in the clause unquoted, so it has to be numeric; an empty id returns
	 * "".
	 */
	public String getServerIdById(String id) {
		if (AppProperties.isNull(id)) {
			return "";
		}
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "id=" + id, _database);
	}

}
