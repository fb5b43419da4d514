/*
 * Keeps job roles in a SQLite table through the shared AppDatabase helper, and seeds six default
 * roles the first time no active role is found. Rows are never physically removed: deleting sets
 * status to 'D', and local edits mark isSynced as 'No' so QUERY_GET_MODIFIED can find them for
 * syncing. Reads run a caller-supplied query through getData or getDataLVB, which map the cursor
 * into beans, while single lookups by id or name go through their own queries.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.JobRoleBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class JobRoleDao {

	static public String TABLE_NAME = "tblJobRole";

	/**
	 * The column order here matters: cursorToBean reads SELECT * results by position, 0 for id
	 * through 8 for groupId.
	 */
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, name text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupId text);";

	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE status='A'";

	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
			+ TABLE_NAME + " WHERE status='A'";

	/**
	 * Rows get isSynced 'No' from updateDataLazy, deleteRecord, deleteColumnValue, or any insert
	 * or update whose caller passes "No".
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "
			+ TABLE_NAME + " WHERE isSynced='No'";

	static public String COLUMN_ID = "id";
	static public String COLUMN_NAME = "name";
	static public String COLUMN_MODIFIED_ON = "modified_on";
	static public String COLUMN_IS_SYNCED = "isSynced";
	static public String COLUMN_STATUS = "status";

	Context mContext;
	/**
	 * Opened once in the constructor and used by every write and by the serverId lookups; the
	 * other reads go through AppDatabase.get with mContext.
	 */
	SQLiteDatabase _database;

	public JobRoleDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);		
		// Seeding runs whenever no row matches status='A', so if every role has been soft-deleted,
		// the six defaults are inserted again. They count as already synced ("Yes"), and their
		// null serverId is stored as "-1".
		if(!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")){
			insertData(null, "Supervisor", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Leading Hand", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Labourer", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Trade Assistant", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Engineer", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Visitor", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}		
	}

	/**
	 * Status is always 'A'. Any null id argument is stored as "-1" through NVL. Returns the new
	 * row id, -1 if SQLite reports a failed insert, or 0 if an exception is caught.
	 */
	public long insertData(String serverId, String roleName,
			String recordTime, String isSynced, String ownerKey,
			String creatorId, String groupId) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME, roleName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupId", AppProperties.NVL(groupId, "-1"));

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}

		return res;
	}

	/**
	 * Matches the row by local id when one is given, otherwise by serverId. groupId is overwritten
	 * only when a value is passed. Status is forced back to 'A', so an update also revives a
	 * soft-deleted row. Returns the number of rows changed, or 0 on an exception.
	 */
	public long updateData(String id, String roleName, String dateModified,
			String isSynced, String serverId, String groupId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, roleName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put(COLUMN_IS_SYNCED, isSynced);

		if (!AppProperties.isNull(groupId)) {
			values.put("groupId", groupId);
		}

		long res = 0;
		try {
			if (!AppProperties.isNull(id)) {
				res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
						new String[] { id });
			} else {
				res = _database.update(TABLE_NAME, values, "serverId=?",
						new String[] { serverId });
			}

		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}

		return res;
	}

	/**
	 * Renames a row and flags it unsynced, leaving modified_on untouched.
	 */
	public long updateDataLazy(String id, String cName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, cName);
		values.put(COLUMN_IS_SYNCED, "No");

		long res = 0;
		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while update", e.toString());
		}

		return res;
	}

	/**
	 * The query must return columns in table order, because cursorToBean maps them by index. If
	 * mapping throws, an empty list is returned instead of null.
	 */
	public ArrayList<JobRoleBean> getData(String query) {
		ArrayList<JobRoleBean> arList = null;
		Cursor c = null;

		c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		if (arList == null) {
			return new ArrayList<JobRoleBean>();
		}

		return arList;

	}

	/**
	 * A blank id returns "" without a query. The cursor and the shared database are closed in
	 * finally, even when reading fails.
	 */
	public String getNameById(String id) {
		if (AppProperties.isNull(id)) {
			return "";
		}
		String name = null;
		// Escape single quotes for use inside the SQL string literal
		Cursor cType = AppDatabase.get("SELECT " + COLUMN_NAME + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_ID + "='"
				+ id.replace("'", "''") + "'", mContext);
		try {
			if (cType.moveToFirst()) {
				name = cType.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		} finally {
			try {
				if (cType != null)
					cType.close();
				AppDatabase.closedatabase();
			} catch (Exception e) {
			}
		}
		return AppProperties.NVL(name);

	}

	/**
	 * Returns the first matching row's id, including soft-deleted rows, since there is no status
	 * filter. A null name is concatenated as the text null, giving WHERE name='null'.
	 */
	public String getIdByName(String name) {
		// Escape single quotes for use inside the SQL string literal
		String safeName = name == null ? null : name.replace("'", "''");
		Cursor cType = AppDatabase.get("SELECT " + COLUMN_ID + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_NAME + "='" + safeName + "' ",
				mContext);
		String id = null;

		try {
			if (cType.moveToFirst()) {
				id = cType.getString(0);
			}

		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		} finally {
			try {
				if (cType != null)
					cType.close();
				AppDatabase.closedatabase();
			} catch (Exception e) {
			}
		}
		return AppProperties.NVL(id);
	}

	/**
	 * Soft delete: the row stays in the table with status 'D', which the status='A' queries
	 * exclude.
	 */
	public long deleteRecord(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * The column argument is used directly as the key, so that column is set to SQL NULL on the
	 * row with the given id.
	 */
	public long deleteColumnValue(String column, String id) {
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * Expects id in column 0 and name in column 1, as QUERY_GET_ALL_LABEL_VALUE returns them.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> arList = null;
		Cursor c = null;

		c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		AppDatabase.closedatabase();

		if (arList == null) {
			return new ArrayList<LabelValueBean>();
		}

		return arList;

	}

	/**
	 * Closes the cursor itself. Columns 0–4 are required. Reading 5–8 is wrapped so that a cursor
	 * with only five columns still maps, leaving serverId, ownerKey, creatorId and groupId unset
	 * on the bean.
	 */
	public static ArrayList<JobRoleBean> cursorToBean(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<JobRoleBean> list = new ArrayList<JobRoleBean>();
		if (cursor.moveToFirst()) {
			do {
				JobRoleBean f = new JobRoleBean();

				f.setId(cursor.getInt(0));
				f.setName(cursor.getString(1));
				f.setModified_on(cursor.getString(2));
				f.setIsSynced(cursor.getString(3));
				f.setStatus(cursor.getString(4));

				try {
					f.setServerId(cursor.getString(5));
					f.setOwnerKey(cursor.getString(6));
					f.setCreatorId(cursor.getString(7));
					f.setGroupId(cursor.getString(8));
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
		if (cursor == null) {
			return null;
		}
		ArrayList<LabelValueBean> list = new ArrayList<LabelValueBean>();
		if (cursor.moveToFirst()) {
			do {
				// The label comes from name (index 1) and the value from id (index 0). For
				// example, row (3, "Labourer") becomes label "Labourer" with value "3".
				LabelValueBean lvl = new LabelValueBean(cursor.getString(1),
						cursor.getString(0));

				list.add(lvl);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * A blank name returns "0", while getServerIdById returns "" for a blank id.
	 */
	public String getServerIdByName(String name) {
		if (AppProperties.isNull(name)) {
			return "0";
		}
		// Escape single quotes for use inside the SQL string literal
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "name='" + name.replace("'", "''") +"'", _database);
	}


	public String getServerIdById(String id) {
		if (AppProperties.isNull(id)) {
			return "";
		}
		// Escape single quotes for use inside the SQL string literal
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "id='" + id.replace("'", "''") + "'", _database);
	}

}
