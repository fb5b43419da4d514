/*
 * Stores and reads safety control items for job steps in SQLite, using four tables. There is a
 * master list of controls, the groups they belong to, a temporary table linking controls to a job
 * step while it is edited, and a final table of the controls saved for each job step. The
 * constructor opens the database and seeds the groups and a default list of controls when
 * AppDatabase.alreadyExists reports no control row with status 'A'. Local edits set isSynced to
 * "No", and deletes are soft, setting status to "D". Controls are linked with insertTempData,
 * copied to the final table by insertDataFinal, and read back through getTempData or getFinalData,
 * which map rows by position in cursorToBean.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.Step3GroupBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class ControlsDao {
	/**
	 * These names are not final, but the query constants below are built from them once, when the
	 * class initialises, so reassigning a name later leaves those prebuilt strings unchanged.
	 */
	public static String TABLE_NAME = "tblControls",
			TABLE_NAME_GROUP = "tblControlsGroup",
			TABLE_NAME_TEMP = "tblControlsTemp",
			TABLE_NAME_FINAL = "tblControlsFinal";

	/**
	 * Each row holds a control id, the job step it belongs to, and copies of the control's name
	 * and group_id taken when the row is written.
	 */
	public static final String QUERY_TABLE_CREATE_FINAL = "create table "
			+ TABLE_NAME_FINAL
			+ " (id integer primary key autoincrement, control_type_id integer, job_step_id integer,org_name text,group_id text, modified_on TIMESTAMP, isSynced text, status text);";

	/**
	 * cursorToBean reads columns by index 0 to 9, so a SELECT * here depends on this exact column
	 * order.
	 */
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, name text, group_id text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupKinvey text);";

	/**
	 * group_id is the logical group number (1 to 6, or GROUP_ID_OTHERS), separate from the
	 * autoincrement id; controls refer to it through their text group_id column.
	 */
	public static final String QUERY_TABLE_CREATE_GROUP = "create table "
			+ TABLE_NAME_GROUP
			+ " (id integer primary key autoincrement, group_id integer, name text);";

	/**
	 * self_id holds a control id and ref_id a job step id; rows are working state removed by
	 * deleteTempRec, clearTempTable or deleteRecord.
	 */
	public static final String QUERY_TABLE_CREATE_TEMP = "create table "
			+ TABLE_NAME_TEMP
			+ " (id integer primary key autoincrement, self_id integer, ref_id integer);";

	/**
	 * getDataGroup appends " AND group_id =..." to this, so it must keep ending in a WHERE clause.
	 */
	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE status='A'";
	/**
	 * 1=1 is always true, so callers can append " AND ..." conditions without checking whether a
	 * WHERE exists.
	 */
	public static final String QUERY_GET_DATA_FULL = "SELECT * from "
			+ TABLE_NAME_GROUP + " WHERE 1=1 ";
	/**
	 * The column order matters: cursorToLabelValueBean reads id from index 0 and name from index
	 * 1.
	 */
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
			+ TABLE_NAME + " WHERE status='A'";
	/**
	 * Matches rows flagged by updateData, deleteRecord and deleteColumnValue.
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "
			+ TABLE_NAME + " WHERE isSynced='No'";

	/**
	 * Only these columns have constants; serverId, ownerKey, creatorId and groupKinvey are written
	 * with string literals.
	 */
	public static String COLUMN_ID = "id", COLUMN_NAME = "name",
			GROUP_ID = "group_id", COLUMN_MODIFIED_ON = "modified_on",
			COLUMN_IS_SYNCED = "isSynced", COLUMN_STATUS = "status";

	/**
	 * Group number for the "Others" group, seeded apart from the sequential groups 1 to 6.
	 */
	public static int GROUP_ID_OTHERS = 9999;

	/**
	 * Inserts, updates and lookups by id use this handle, while getData, getDataGroup and
	 * getDataLVB query through AppDatabase.get with mContext.
	 */
	SQLiteDatabase _database;
	Context mContext;

	// constructor
	public ControlsDao(Context ctx) {
		this.mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
		// Seeding runs only when this check finds no active control; insertDataHazardGroup then
		// skips any group number that already exists.
		if (!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")) {
			// Pre-increment numbers the groups 1 to 6 in the order listed, so for example
			// Administrative controls gets 2 and Eliminate gets 6.
			int counter = 0;
			insertDataHazardGroup(++counter, "Personal protective equipment controls");
			insertDataHazardGroup(++counter, "Administrative controls");
			insertDataHazardGroup(++counter, "Isolation controls");
			insertDataHazardGroup(++counter, "Engineering Controls");
			insertDataHazardGroup(++counter, "Substitute");
			insertDataHazardGroup(++counter, "Eliminate");
			insertDataHazardGroup(GROUP_ID_OTHERS, "Others");
			// Personal protective equipment controls
			counter = 1;
			// counter is reset to 1 here, and each counter++ below moves to the next group, so the
			// controls line up with group numbers 1 to 6. Seeded rows get isSynced "Yes", a fixed
			// 2010 timestamp, and "-1" for owner, creator and group key.
			insertData(null,"Safety Glasses", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Goggles", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Face shield", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Ear plugs", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Ear muffs", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Hard hat", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Respirator", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Administrative controls
			counter++;
			insertData(null,"Signage", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Observer in place", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Traffic management in place", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Correct licence(s)held.", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Rescue plan documented", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Planned egress access", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Sunscreen applied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Straight back bent knee lifting", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Group Communication agreed", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Workers trained in task.", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Atmospheric monitoring", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Isolation controls
			counter++;
			insertData(null,"Bunting in place", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Bollards used", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Tag out applied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Lock out applied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Electrical isolation applied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Tooling insulated", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Engineering Controls
			counter++;
			insertData(null,"Safety guard in place", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Adjustable workstation", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Benching shoring applied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Safety harness worn", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Fall arrestor in place", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Blocks chocks in place lifting device used", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Substitute
			counter++;
			insertData(null,"Remove work from height", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Use non toxic materials", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Eliminate
			counter++;
			insertData(null,"Work area tidied", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			insertData(null,"Hours of work controlled", counter, "2010-01-01T00:00:00.000Z", "Yes","-1", "-1", "-1");
			// Others
			insertData(null,"Warning signage", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			// The "Others" controls use GROUP_ID_OTHERS directly, because counter stops at 6.
			insertData(null,"Spotter", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			insertData(null,"Fire Extinguisher", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			insertData(null,"As for job step 1", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			insertData(null,"As for job step 2", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			insertData(null,"As for job step 3", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
			insertData(null,"As for job step 4", GROUP_ID_OTHERS, "2010-01-01T00:00:00.000Z",
					"Yes","-1", "-1", "-1");
		}
	}

	// Insertion Record
	public long insertData(String serverId, String name, int groupId, String recordTime,
			String isSynced, String ownerKey, String creatorId,
			String groupKinvey) {
		// Returns the row id from insert, or 0 if insert throws; SQLiteDatabase.insert itself
		// reports a failed insert as -1 without throwing. Status is always set to 'A'.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(GROUP_ID, groupId);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);
		// Each of these four columns is passed through NVL with "-1" as the fallback.
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupKinvey", AppProperties.NVL(groupKinvey, "-1"));
		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	public ArrayList<Step3GroupBean> getDataGroup(String query,
			String kinveyGroups) {
		// query should select from the group table, since cursorToBeanHazardGroup reads id,
		// group_id and name by position.
		ArrayList<Step3GroupBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBeanHazardGroup(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		// arList is null only when the cursor was null or mapping threw; in that case an empty
		// list is returned with no child controls.
		if (arList == null) {
			arList = new ArrayList<Step3GroupBean>();
		} else {
			// Add Sub records
			ArrayList<Step3Bean> dtTemp = null;
			for (Step3GroupBean hBean : arList) {
				// Runs one control query per group. The integer group number is compared with the
				// text group_id column, and SQLite gives it text affinity, so group 2 matches '2'.
				// kinveyGroups is appended as raw SQL after the group filter, so it must be empty
				// or a valid " AND ..." fragment.
				dtTemp = getData(QUERY_GET_ALL + " AND " + GROUP_ID + " ="
						+ hBean.getGroupId() + kinveyGroups);
				if (dtTemp == null) {
					dtTemp = new ArrayList<Step3Bean>();
				}
				hBean.setHazzardItems(dtTemp);
			}
		}
		return arList;
	}

	// Insertion Record
	private long insertDataHazardGroup(int group_id, String name) {
		// Returns 0 without inserting when the group number already exists.
		long res = 0;
		// Seeding runs again once every control is soft-deleted; the group rows are still there.
		if (AppDatabase.alreadyExists(TABLE_NAME_GROUP, "group_id=" + group_id, _database))
			return res;
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("name", name);
		try {
			res = _database.insert(TABLE_NAME_GROUP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	// Update Record
	public long updateData(String id, String name, String groupId) {
		// Writes the group only when groupId passes AppProperties.isNull, so otherwise the stored
		// group stays. isSynced "No" puts the row back into QUERY_GET_MODIFIED. Returns the number
		// of rows updated, or 0 on an exception.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		if (!AppProperties.isNull(groupId))
			values.put(GROUP_ID, groupId);
		values.put(COLUMN_IS_SYNCED, "No");
		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
	// Kinvey Update Record
	public long updateDataKC(String id, String name, String dateModified, String groupId) {
		// Matches on serverId rather than the local id. The group goes into groupKinvey, not
		// group_id, and isSynced "Yes" keeps the row out of QUERY_GET_MODIFIED.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put("groupKinvey", groupId);
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put(COLUMN_IS_SYNCED, "Yes");
		try {
			res = _database.update(TABLE_NAME, values, "serverId=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	public ArrayList<Step3Bean> getData(String query) {
		// Always returns a list, never null: empty when the query matches nothing, the cursor is
		// null or mapping throws.
		ArrayList<Step3Bean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null) {
			arList = new ArrayList<Step3Bean>();
		}
		return arList;
	}

	public String getNameById(String id) {
		// Takes the first matching row; when there is no row, NVL receives null.
		String name = null;
		Cursor c = _database.rawQuery("SELECT " + ControlsDao.COLUMN_NAME
				+ " FROM " + ControlsDao.TABLE_NAME + " WHERE "
				+ COLUMN_ID + "=?", new String[] { id });
		try {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return AppProperties.NVL(name);
	}

	// Delete Record
	public long deleteRecord(String id) {
		// Soft delete: the master row keeps existing with status "D". Its links in the temp table
		// are removed, so it drops out of getTempData for job steps being edited, while
		// final-table rows stay. A failure of the temp delete is ignored, and the result is the
		// count of master rows updated.
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		long res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
		try {
			_database.delete(TABLE_NAME_TEMP, "self_id=?", new String[] { id });
		} catch (Exception e) {
		}
		return res;
	}

	public long deleteColumnValue(String column, String id) {
		ContentValues values = new ContentValues();
		// column must name a real tblControls column; an unknown name makes update throw, and this
		// method does not catch it.
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	public ArrayList<LabelValueBean> getDataLVB(String query) {
		// Expects a query returning id first and name second, like QUERY_GET_ALL_LABEL_VALUE.
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null) {
			arList = new ArrayList<LabelValueBean>();
		}
		return arList;
	}

	/**
	 * Returns null for a null cursor and otherwise a list, empty when there are no rows; it closes
	 * the cursor itself.
	 */
	public static ArrayList<Step3Bean> cursorToBean(Cursor cursor) {
		ArrayList<Step3Bean> list = null;
		if (cursor != null) {
			list = new ArrayList<Step3Bean>();
			if (cursor.moveToFirst()) {
				do {
					Step3Bean f = new Step3Bean();
					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setGroupId(cursor.getString(2));
					f.setModified_on(cursor.getString(3));
					f.setIsSynced(cursor.getString(4));
					f.setStatus(cursor.getString(5));
					// Columns 6 to 9 may be missing, as in the six-column "S" query of
					// getFinalData. Reading a missing index throws, and the catch leaves those
					// fields unset while the bean is still added.
					try {
						f.setServerId(cursor.getString(6));
						f.setOwnerKey(cursor.getString(7));
						f.setCreatorId(cursor.getString(8));
						f.setGroupKinvey(cursor.getString(9));
					} catch (Exception e) {
					}
					list.add(f);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Maps id, group_id and name by position, matching the group table's column order.
	 */
	private ArrayList<Step3GroupBean> cursorToBeanHazardGroup(Cursor cursor) {
		ArrayList<Step3GroupBean> list = null;
		if (cursor != null) {
			list = new ArrayList<Step3GroupBean>();
			if (cursor.moveToFirst()) {
				do {
					Step3GroupBean f = new Step3GroupBean();
					f.setId(cursor.getInt(0));
					f.setGroupId(cursor.getInt(1));
					f.setName(cursor.getString(2));
					list.add(f);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		ArrayList<LabelValueBean> list = null;
		if (cursor != null) {
			list = new ArrayList<LabelValueBean>();
			if (cursor.moveToFirst()) {
				do {
					// Passes the name column first and the id column second to the constructor.
					LabelValueBean lvl = new LabelValueBean(
							cursor.getString(1), cursor.getString(0));
					list.add(lvl);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/* temp Table Methods */
	// Insertion Record
	public long insertTempData(int selfId, int refId) {
		// No duplicate check is made, so the same pair can be stored twice; getTempData still
		// returns each control once because it filters with IN.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("self_id", selfId);
		values.put("ref_id", refId);
		try {
			res = _database.insert(TABLE_NAME_TEMP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	public long deleteTempRec(int refId) {
		// Removes every link for one job step and returns how many rows were deleted.
		return _database.delete(TABLE_NAME_TEMP, "ref_id=?",
				new String[] { String.valueOf(refId) });
	}

	public long clearTempTable() {
		// A null where clause deletes all rows, for every job step.
		return _database.delete(TABLE_NAME_TEMP, null, null);
	}

	/* temp Table Methods */

	public ArrayList<Step3Bean> getTempData(int ref_id) {
		// There is no status filter, so controls soft-deleted after linking still appear unless
		// deleteRecord removed their links.
		String QUERY_GET = "SELECT * from " + TABLE_NAME + " WHERE id in(SELECT self_id from "
				+ TABLE_NAME_TEMP + " WHERE ref_id=" + ref_id + ")";
		return getData(QUERY_GET);
	}

	public ArrayList<Step3Bean> getFinalData(int ref_id, String jsaStatus) {
		String QUERY_GET;
		// For status "S", name and group come from the copies in the final table, so later renames
		// in the master table do not show. Any other status reads live master rows by
		// control_type_id. The six selected columns line up with positions 0 to 5 in cursorToBean.
		if ("S".equals(jsaStatus)) {
			QUERY_GET = "SELECT control_type_id, org_name,group_id, modified_on,isSynced,status from " + TABLE_NAME_FINAL
					+ " WHERE job_step_id=" + ref_id;
		} else {
			QUERY_GET = "SELECT * from " + TABLE_NAME + " WHERE id in(SELECT control_type_id from "
					+ TABLE_NAME_FINAL + " WHERE job_step_id=" + ref_id + ")";
		}
		return getData(QUERY_GET);
	}

	public long clearDataFinal(long jsaId) {
		try {
			// Deletes final rows for every job step whose row in JobStepDao.TABLE_NAME_FINAL has
			// this jsa_id. The method always returns 1, whatever happened.
			String query = "DELETE FROM " + ControlsDao.TABLE_NAME_FINAL
					+ "  WHERE job_step_id IN(SELECT id from "
					+ JobStepDao.TABLE_NAME_FINAL + " where jsa_id=" + jsaId + ")";
			runQuery(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public long insertDataFinal(long oldJobStepId, long jobStepId) {
		try {
			String query = "INSERT INTO " + TABLE_NAME_FINAL
					+ " (control_type_id, job_step_id,org_name,group_id,status,modified_on,isSynced) ";
			// Copies each temp link of oldJobStepId into the final table under jobStepId, looking
			// up the name and group at copy time. For example, temp rows (5,10) and (7,10) with
			// insertDataFinal(10, 42) give two final rows for job step 42, holding controls 5 and
			// 7. current_date stores 'YYYY-MM-DD'.
			query += "SELECT self_id," + jobStepId + ",(select name from tblControls where id=ct.self_id) name,(select group_id from tblControls where id=ct.self_id) groupId,'A',current_date,'No' FROM "
					+ TABLE_NAME_TEMP + " ct WHERE ref_id=" + oldJobStepId;
			runQuery(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Synchronized on this DAO instance only; returns false when execSQL throws. execSQL returns
	 * no rows, so it suits statements and not SELECT.
	 */
	public synchronized boolean runQuery(String query) {
		boolean bReturn;
		try {
			_database.execSQL(query);
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	public String getIdByName(String name) {
		String id = null;
		// name is not unique and status is not filtered, so this returns the id of the first
		// matching row, which may be a deleted control.
		Cursor c = _database.rawQuery("SELECT " + ControlsDao.COLUMN_ID + " FROM "
				+ ControlsDao.TABLE_NAME + " WHERE " + COLUMN_NAME + "=? ",
				new String[] { name });
		try {
			if (c.moveToFirst()) {
				id = c.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return AppProperties.NVL(id);
	}

	public String getGroupById(String id) {
		String groupId = null;
		// Reads the stored text group_id of one control and passes it through NVL.
		Cursor c = _database.rawQuery("SELECT group_id FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_ID + "=?", new String[] { id });
		try {
			if (c.moveToFirst()) {
				groupId = c.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return AppProperties.NVL(groupId);
	}
	      //Migration
	public long insertDataMigrated(String control_type_id, long job_step_id, String org_name,String group_id) {
		// Writes a final row directly, bypassing the temp table, with status 'A', isSynced "N" and
		// the fixed 2010 timestamp.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("control_type_id", control_type_id);
		values.put("job_step_id", job_step_id);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");
		values.put("modified_on", "2010-01-01T00:00:00.000Z");
		values.put("isSynced", "N");
		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
	
	//kinvey Sync
	public long insertDataKC(String control_type_id, long job_step_id, String org_name,String group_id) {
		// Same as insertDataMigrated, except that isSynced is "No".
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("control_type_id", control_type_id);
		values.put("job_step_id", job_step_id);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");
		values.put("modified_on", "2010-01-01T00:00:00.000Z");
		values.put("isSynced", "No");
		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
}
