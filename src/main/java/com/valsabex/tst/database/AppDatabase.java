/*
 * Keeps one process-wide SQLiteOpenHelper and its writable handle in static fields, and gives the
 * DAOs static helpers to count rows, read one value, delete, soft-delete, update and check sync
 * status. openDataBase is the only method that can create the helper, so it has to run once before
 * any helper that takes no Context. Until then getDatabase yields null, and the helpers return
 * false, null or 0, or log the exception and carry on. The methods that touch helper or _database
 * directly are synchronized on the class. The query helpers then work on whatever handle they got
 * back. Table names, columns and where clauses are pasted into the SQL exactly as callers pass
 * them.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's own database (DATABASE_NAME), shared by every DAO through static methods. It is not
 * the older app's JsaDatabase.sqlite, which DisclaimerActivity only reads once to import from.
 * The tables are the DAOs' own QUERY_TABLE_CREATE* statements, run when the file is first
 * created; the DAO constructors seed their default rows themselves. There is one SQLiteDatabase
 * for the whole process, and SQLiteDatabase serialises its own access, so DAOs on worker threads
 * may share it.
 */
public class AppDatabase {

	public static final String DATABASE_NAME = "TstJsa.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "AppDatabase";

	/**
	 * Belongs to helperContext. openDataBase replaces it when it is called with a different
	 * application context.
	 */
	private static DatabaseHelper helper = null;
	private static Context helperContext = null;
	/**
	 * Cached handle from helper. It is reset to null when the helper is replaced or force-closed,
	 * and reopened lazily when it is found closed.
	 */
	private static SQLiteDatabase _database = null;

	/**
	 * Run in this order on create. The three hazard, consequence and control groups are ordinary
	 * tables, and so are the Temp tables, which must outlive a restart of the app.
	 */
	private static String[] getCreateStatements() {
		return new String[] { CompanyDao.QUERY_TABLE_CREATE,
				SitesDao.QUERY_TABLE_CREATE, WorkAreaDao.QUERY_TABLE_CREATE,
				JobRoleDao.QUERY_TABLE_CREATE,
				TeamMemberDao.QUERY_TABLE_CREATE,
				TeamMemberDao.QUERY_TABLE_CREATE_TEMP,
				TeamMemberDao.QUERY_TABLE_CREATE_FINAL,
				JobStepDao.QUERY_TABLE_CREATE,
				JobStepDao.QUERY_TABLE_CREATE_TEMP,
				JobStepDao.QUERY_TABLE_CREATE_FINAL,
				KeyTasksDao.QUERY_TABLE_CREATE,
				KeyTasksDao.QUERY_TABLE_CREATE_TEMP,
				KeyTasksDao.QUERY_TABLE_CREATE_FINAL,
				HazardsDao.QUERY_TABLE_CREATE,
				HazardsDao.QUERY_TABLE_CREATE_GROUP,
				HazardsDao.QUERY_TABLE_CREATE_TEMP,
				HazardsDao.QUERY_TABLE_CREATE_FINAL,
				ConsequencesDao.QUERY_TABLE_CREATE,
				ConsequencesDao.QUERY_TABLE_CREATE_GROUP,
				ConsequencesDao.QUERY_TABLE_CREATE_TEMP,
				ConsequencesDao.QUERY_TABLE_CREATE_FINAL,
				ControlsDao.QUERY_TABLE_CREATE,
				ControlsDao.QUERY_TABLE_CREATE_GROUP,
				ControlsDao.QUERY_TABLE_CREATE_TEMP,
				ControlsDao.QUERY_TABLE_CREATE_FINAL,
				GroupsDao.QUERY_TABLE_CREATE, JSADao.QUERY_TABLE_CREATE,
				PlansDao.QUERY_TABLE_CREATE, TemplatesDao.QUERY_TABLE_CREATE };
	}

	/**
	 * Every table made by getCreateStatements, for truncateAll.
	 */
	private static String[] getTableNames() {
		return new String[] { CompanyDao.TABLE_NAME, SitesDao.TABLE_NAME,
				WorkAreaDao.TABLE_NAME, JobRoleDao.TABLE_NAME,
				TeamMemberDao.TABLE_NAME, TeamMemberDao.TABLE_NAME_TEMP,
				TeamMemberDao.TABLE_NAME_FINAL, JobStepDao.TABLE_NAME,
				JobStepDao.TABLE_NAME_TEMP, JobStepDao.TABLE_NAME_FINAL,
				KeyTasksDao.TABLE_NAME, KeyTasksDao.TABLE_NAME_TEMP,
				KeyTasksDao.TABLE_NAME_FINAL, HazardsDao.TABLE_NAME,
				HazardsDao.TABLE_NAME_GROUP, HazardsDao.TABLE_NAME_TEMP,
				HazardsDao.TABLE_NAME_FINAL, ConsequencesDao.TABLE_NAME,
				ConsequencesDao.TABLE_NAME_GROUP,
				ConsequencesDao.TABLE_NAME_TEMP,
				ConsequencesDao.TABLE_NAME_FINAL, ControlsDao.TABLE_NAME,
				ControlsDao.TABLE_NAME_GROUP, ControlsDao.TABLE_NAME_TEMP,
				ControlsDao.TABLE_NAME_FINAL, GroupsDao.TABLE_NAME,
				JSADao.TABLE_NAME, PlansDao.TABLE_NAME, TemplatesDao.TABLE_NAME };
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate inside its own transaction, so if any statement fails
			// no partial schema is kept and creation is tried again on the next open.
			for (String sql : getCreateStatements()) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema so far.
		}
	}

	/**
	 * Opens the shared database, creating the file and its tables on first use, and returns it.
	 * Later calls return the same handle. A new one is opened only after forceCloseDatabase, or
	 * when called with another application.
	 */
	public static synchronized SQLiteDatabase openDataBase(Context context) {
		// Keying on the application context lets every Activity of the app share one helper. The
		// fallback covers a context whose getApplicationContext returns null.
		Context appContext = context.getApplicationContext();
		if (appContext == null)
			appContext = context;
		// The contexts are compared by identity. A different context closes the old helper first,
		// ignoring errors from the close, so the replacement always goes ahead.
		if (helper == null || helperContext != appContext) {
			if (helper != null) {
				try {
					helper.close();
				} catch (Exception e) {
				}
			}
			helper = new DatabaseHelper(appContext);
			helperContext = appContext;
			// Cleared so a handle from the closed helper is never handed out.
			_database = null;
		}
		// A handle that some caller closed directly is reopened rather than returned.
		if (_database == null || !_database.isOpen()) {
			_database = helper.getWritableDatabase();
		}
		return _database;
	}

	/**
	 * The shared handle for the methods that get no Context. null when nothing has opened the
	 * database yet.
	 */
	private static synchronized SQLiteDatabase getDatabase() {
		// This only reopens; it never creates the helper, because it has no Context to give one.
		if ((_database == null || !_database.isOpen()) && helper != null) {
			_database = helper.getWritableDatabase();
		}
		return _database;
	}

	/**
	 * True when at least one row of TABLE_NAME matches where (a complete SQL condition). False
	 * when none does or the query fails.
	 */
	public static boolean alreadyExists(String TABLE_NAME, String where) {
		return alreadyExists(TABLE_NAME, where, getDatabase());
	}

	public static boolean alreadyExists(String TABLE_NAME, String where, SQLiteDatabase db) {
		boolean exists = false;
		if (db == null)
			return false;
		Cursor c = null;
		try {
			// For example, alreadyExists("t", "name='A'") runs SELECT COUNT(*) FROM t WHERE
			// name='A'. Text values must already be quoted by the caller.
			c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + where, null);
			// COUNT(*) always yields one row, so the result depends only on whether the count is
			// above zero.
			if (c.moveToFirst()) {
				exists = c.getInt(0) > 0;
			}
		} catch (Exception e) {
			Log.e(TAG, "alreadyExists: " + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return exists;
	}

	/**
	 * Runs query on the shared database. Never returns null: a failing query is logged and gives
	 * an empty cursor, so callers can close it as usual.
	 */
	public static Cursor get(String query, Context context) {
		try {
			// With a Context, the helper is created if needed. Without one, this relies on an
			// earlier openDataBase, and a null handle lands in the catch. The returned cursor is
			// open and belongs to the caller.
			SQLiteDatabase db = context != null ? openDataBase(context) : getDatabase();
			return db.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "get: " + e.toString() + " :: " + query);
			// A cursor with no columns and no rows, on which moveToFirst is false.
			return new MatrixCursor(new String[0]);
		}
	}

	/**
	 * Column 0 of the first row of "SELECT columnName FROM TABLE_NAME WHERE whereClause" as text.
	 * columnName may be an expression such as MAX(modified_on). Returns null for no row, a NULL
	 * value, a null db or any error.
	 */
	public static String getColumnValue(String TABLE_NAME, String columnName,
			String whereClause, SQLiteDatabase db) {
		String value = null;
		if (db == null)
			return null;
		Cursor c = null;
		try {
			String query = "SELECT " + columnName + " FROM " + TABLE_NAME;
			// A null whereClause drops the WHERE, so an aggregate such as MAX(id) covers the whole
			// table.
			if (whereClause != null)
				query += " WHERE " + whereClause;
			c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				// getString turns a numeric result into text, so MAX(id) of 42 gives "42". An
				// aggregate over an empty table is SQL NULL and gives null.
				value = c.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "getColumnValue: " + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return value;
	}

	/**
	 * Hard delete of the rows matching where.
	 */
	public static void deletedData(String TABLE_NAME, String where) {
		try {
			// A null where deletes every row, the same as truncateTable.
			getDatabase().delete(TABLE_NAME, where, null);
		} catch (Exception e) {
			Log.e(TAG, "deletedData: " + e.toString());
		}
	}

	/**
	 * Soft delete: status 'D' and isSynced 'No', so the next upload sends the deletion. Returns
	 * the number of rows changed, 0 on error.
	 */
	public static long deleteDataLazy(String TABLE_NAME, String where) {
		ContentValues values = new ContentValues();
		values.put("status", "D");
		values.put("isSynced", "No");
		try {
			// A null where soft-deletes every row. Because errors also return 0, a 0 can mean
			// either no match or a failure.
			return getDatabase().update(TABLE_NAME, values, where, null);
		} catch (Exception e) {
			Log.e(TAG, "deleteDataLazy: " + e.toString());
		}
		return 0;
	}

	public static void truncateTable(String TABLE_NAME) {
		try {
			// The rows go but the table stays. For an AUTOINCREMENT table, sqlite_sequence keeps
			// its value, so getLastInsertedId still reports the old last id.
			getDatabase().delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(TAG, "truncateTable: " + e.toString());
		}
	}

	/**
	 * Deletes the rows of every table; the tables themselves stay.
	 */
	public static void truncateAll() {
		// Each table is cleared on its own, with its own error handling, so one failing table is
		// logged and the rest are still emptied. The tables are not cleared as one transaction.
		for (String table : getTableNames()) {
			truncateTable(table);
		}
	}

	/**
	 * Sets field to value on the rows matching where.
	 */
	public static void updateTableField(String TABLE_NAME, String field, String value, String where) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		// Errors are logged inside update and not reported back, so a failed update looks the same
		// as one that matched no rows.
		update(TABLE_NAME, values, where);
	}

	/**
	 * Like updateTableField; isSynced is left as it is, so rows still waiting for upload stay
	 * marked 'No'.
	 */
	public static void updateTableFieldNoSync(String TABLE_NAME, String field, String value, String where) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		update(TABLE_NAME, values, where);
	}

	/**
	 * Like updateTableField, and marks the rows isSynced 'No' so the change is uploaded.
	 */
	public static void updateTableFieldSync(String TABLE_NAME, String field, String value, String where) {
		ContentValues values = new ContentValues();
		values.put(field, value);
		// The sync flag is written in the same statement as the field, so the two cannot get out
		// of step.
		values.put("isSynced", "No");
		update(TABLE_NAME, values, where);
	}

	private static void update(String TABLE_NAME, ContentValues values, String where) {
		try {
			getDatabase().update(TABLE_NAME, values, where, null);
		} catch (Exception e) {
			Log.e(TAG, "update: " + e.toString());
		}
	}

	/**
	 * True when no row of TABLE_NAME waits for upload (isSynced 'No'). False on error.
	 */
	public static boolean isSyncedTable(String TABLE_NAME) {
		SQLiteDatabase db = getDatabase();
		if (db == null)
			return false;
		Cursor c = null;
		try {
			// Only the exact text 'No' counts as pending. A row whose isSynced is NULL or any
			// other value is treated as synced.
			c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE isSynced=?",
					new String[] { "No" });
			// An empty table has a count of 0, so it reports true.
			return c.moveToFirst() && c.getInt(0) == 0;
		} catch (Exception e) {
			Log.e(TAG, "isSyncedTable: " + e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public static String getMaxId(String TABLE_NAME) {
		// MAX(id) on an empty table is NULL, so this returns null rather than "0".
		return getColumnValue(TABLE_NAME, "MAX(id)", null, getDatabase());
	}

	/**
	 * The newest modified_on of the table, the same value as CommonDao.getLastModifiedTimestamp.
	 */
	public static String getLastSyncDate(String TABLE_NAME) {
		return getColumnValue(TABLE_NAME, "MAX(modified_on)", null, getDatabase());
	}

	/**
	 * The last id handed out for TABLE_NAME (sqlite_sequence, so a deleted last row still
	 * counts), or the highest rowid for a table without AUTOINCREMENT. 0 when there is none.
	 */
	public static long getLastInsertedId(String TABLE_NAME) {
		SQLiteDatabase db = getDatabase();
		if (db == null)
			return 0;
		Cursor c = null;
		try {
			// Example: if rows 1 to 5 were inserted and row 5 was deleted, seq here is still 5,
			// while the MAX(rowid) fallback below would give 4.
			c = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name=?",
					new String[] { TABLE_NAME });
			if (c.moveToFirst())
				return c.getLong(0);
			// Closed before c is reused for the second query. The finally block checks isClosed so
			// it does not close this cursor twice.
			c.close();
			c = db.rawQuery("SELECT MAX(rowid) FROM " + TABLE_NAME, null);
			// MAX(rowid) of an empty table is NULL, which getLong reads as 0.
			if (c.moveToFirst())
				return c.getLong(0);
		} catch (Exception e) {
			Log.e(TAG, "getLastInsertedId: " + e.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return 0;
	}

	/**
	 * Does not close anything. The DAOs call it after a read but keep using the handle that
	 * openDataBase gave them, so the shared connection must stay open.
	 */
	public static void closedatabase() {
	}

	/**
	 * Really closes the shared database. Handles held by DAOs become unusable; the next
	 * openDataBase opens a new one.
	 */
	public static synchronized void forceCloseDatabase() {
		if (helper != null) {
			// Closing the helper closes the database it opened, so every handle returned by
			// openDataBase is closed with it. The helper itself is kept, so the next open reuses
			// it with the same context.
			helper.close();
		}
		// Clearing the cache makes the next openDataBase or getDatabase call getWritableDatabase
		// again.
		_database = null;
	}
}
