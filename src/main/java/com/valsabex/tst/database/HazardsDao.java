/*
 * Stores and reads hazard data in the app's SQLite database: a catalogue of hazard types
 * (tblHazards), their numbered groups, a temp table that links hazards and optional images to the
 * job step being edited, and a final table of hazards saved against job steps. The constructor
 * opens the database through AppDatabase and seeds the groups and hazards whenever no active
 * hazard row is found. Hazards a user picks go into the temp table with insertTempData, which keys
 * each row by hazard id (self_id) and step id (ref_id). Images are attached to those rows
 * afterwards, and insertDataFinal copies them into the final table under the saved step's id.
 * Edits and deletes on tblHazards set isSynced to 'No' so QUERY_GET_MODIFIED finds them, while
 * updateDataKC writes server changes back with isSynced 'Yes'. Every method shares the one
 * _database handle opened in the constructor.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.Step3GroupBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance keeps the context for AppDatabase.get queries and its own handle for direct
 * rawQuery, insert, update and delete calls.
 */
public class HazardsDao {

	public static String TABLE_NAME = "tblHazards";
	public static String TABLE_NAME_GROUP = "tblHazardsGroup";
	public static String TABLE_NAME_TEMP = "tblHazardsTemp";
	public static String TABLE_NAME_FINAL = "tblHazardsFinal";
	/**
	 * hazard_type_id holds a tblHazards id and job_step_id holds a job step row id. org_name and
	 * group_id are copies of the hazard's name and group taken when the row is written, so they do
	 * not follow later edits.
	 */
	public static final String QUERY_TABLE_CREATE_FINAL = "create table "
			+ TABLE_NAME_FINAL
			+ " (id integer primary key autoincrement, hazard_type_id integer, job_step_id integer,hazardImage BLOB, org_name text, group_id text, modified_on TIMESTAMP, isSynced text, status text);";
	// isSynced = 'No / Yes', status= 'A/D'
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, name text, group_id text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupKinvey text);";
	/**
	 * group_id is the fixed group number that hazards refer to, separate from the autoincrement
	 * id.
	 */
	public static final String QUERY_TABLE_CREATE_GROUP = "create table "
			+ TABLE_NAME_GROUP
			+ " (id integer primary key autoincrement, group_id integer, name text);";
	/**
	 * self_id is a tblHazards id and ref_id is the id of the job step the hazard was picked for;
	 * one row per pick, with an optional image.
	 */
	public static final String QUERY_TABLE_CREATE_TEMP = "create table "
			+ TABLE_NAME_TEMP
			+ " (id integer primary key autoincrement, self_id integer, ref_id integer,hazardImage BLOB);";

	/**
	 * Ends inside a WHERE clause, so callers such as getDataGroup can append further " AND ..."
	 * conditions.
	 */
	public final static String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE status='A'";
	/**
	 * "1=1" lets a caller append " AND ..." filters without checking whether a condition already
	 * exists. The columns come back as id, group_id, name, which is the order
	 * cursorToBeanHazardGroup reads.
	 */
	public final static String QUERY_GET_DATA_FULL = "SELECT * from "
			+ TABLE_NAME_GROUP + " WHERE 1=1 ";
	/**
	 * Columns are id then name, the positions cursorToLabelValueBean reads.
	 */
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
			+ TABLE_NAME + " WHERE status='A'";
	/**
	 * Finds rows changed locally by updateData, deleteRecord or deleteColumnValue, which all set
	 * isSynced to 'No'.
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "
			+ TABLE_NAME + " WHERE isSynced='No'";

	// Columns
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String GROUP_ID = "group_id";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";
	/**
	 * Kept far above the sequential numbers 1 to 15 that the constructor gives the other groups,
	 * so the Others group is not hit by that counter.
	 */
	public static int GROUP_ID_OTHERS = 9999;

	Context mContext;
	SQLiteDatabase _database;

	/**
	 * Opening the database and seeding happen on every construction. The seed runs only when no
	 * tblHazards row has status 'A', so it also runs again after every hazard has been
	 * soft-deleted.
	 */
	public HazardsDao(Context context) {
		mContext = context;
		_database = AppDatabase.openDataBase(context);
		// Check alreadyExtists
		if (!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")) {
			// Groups get numbers 1 to 15 in the order of these calls, and Others gets
			// GROUP_ID_OTHERS; i is 16 after the last numbered group.
			int i = 1; // Biological hazards
			insertDataHazardGroup(i++, "Biological hazards");
			insertDataHazardGroup(i++, "Work environment");
			insertDataHazardGroup(i++, "Weather");
			insertDataHazardGroup(i++, "Confined space");
			insertDataHazardGroup(i++, "Electrical");
			insertDataHazardGroup(i++, "Excavation");
			insertDataHazardGroup(i++, "Personal");
			insertDataHazardGroup(i++, "Manual handling");
			insertDataHazardGroup(i++, "Hand and power tools");
			insertDataHazardGroup(i++, "Heavy equipment (3rd party)");
			insertDataHazardGroup(i++, "Vehicle operations");
			insertDataHazardGroup(i++, "Working at heights");
			insertDataHazardGroup(i++, "Gravity");
			insertDataHazardGroup(i++, "Heat and Cold");
			insertDataHazardGroup(i++, "Bullying and harassment");
			insertDataHazardGroup(GROUP_ID_OTHERS, "Others");

			// The counter restarts so the hazard blocks below line up with the groups. Each later
			// i++ must stay in the same order as the group inserts, e.g. the seventh block
			// (Personal) gets group 7.
			i = 1; // Biological hazards
			// Seed rows are marked isSynced 'Yes' with "-1" for serverId, ownerKey, creatorId and
			// groupKinvey, so QUERY_GET_MODIFIED does not pick them up. They all get the same
			// fixed modified_on text.
			insertData(null, "Viruses", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Fungi", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Moulds", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Communicable diseases", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Bites", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Sharps", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Chemicals", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Waste products", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");

			i++; // Work environment
			insertData(null, "Slopes", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Congestion", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Stairs and stairwells", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Lighting", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Housekeeping", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Kerbs", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Walking surfaces", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");

			i++; // Weather
			insertData(null, "Heat", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Cold", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Ice", i, "2010-01-01T00:00:00.000Z", "Yes", "-1",
					"-1", "-1");
			insertData(null, "Wind", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Rain", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Confined space
			insertData(null, "Pressure", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Fire", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Air Quality", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Noise", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Electrical
			insertData(null, "Direct Contact", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Indirect contact", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Short circuit", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Overload", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Stored charge", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Electrostatic", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Ignition source", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");

			i++;// Excavation
			insertData(null, "Underground utilities", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Falling in to excavation", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Wall failure", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Shoring failure", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");

			i++; // Personal
			insertData(null, "Security", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Stress", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++; // Manual handling
			insertData(null, "Lifting", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Carrying", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Pushing", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Pulling", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Pinch points", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Repetitive actions", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Repetitive motion", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Static posture", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Twisting", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Hand and power tools
			insertData(null, "Equipment state", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Grinding", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Cutting", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Drilling", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Pneumatic operations", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Hydraulic operations", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Noise", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Heavy equipment
			insertData(null, "Vehicle failure", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Vehicle movement", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "3rd party vehicle movement", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Mechanical failure", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Noise", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Rotating equipment", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Vibration", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Vehicle operations
			insertData(null, "4WD Operations", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Drowsiness ", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Long distance driving ", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Mechanical failure", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Noise ", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Working at heights
			insertData(null, "Rigging", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");
			insertData(null, "Scaffolding", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");

			i++;// Gravity
			insertData(null, "Materials dropped from height", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Slim and trip at same level", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Overturning", i, "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");

			i++;// Heat and Cold
			insertData(null, "Hot surfaces, liquids and gases", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Excessively hot area and atmosphere", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Cold area", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			i++;// Bullying and harassment
			insertData(null, "Personal verbal assault ", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Physical assault", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Intimidatory behaviour", i,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "Robbery", i, "2010-01-01T00:00:00.000Z", "Yes",
					"-1", "-1", "-1");

			// Others
			insertData(null, "As for job step 1", GROUP_ID_OTHERS,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "As for job step 2", GROUP_ID_OTHERS,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "As for job step 3", GROUP_ID_OTHERS,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
			insertData(null, "As for job step 4", GROUP_ID_OTHERS,
					"2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");

		}
	}

	/**
	 * To Insert hazard record
	 * 
	 * @return row id, or 0 on error
	 */
	public long insertData(String serverId, String name, int groupId,
			String recordTime, String isSynced, String ownerKey,
			String creatorId, String groupKinvey) {

		// Every new row starts active ('A'); modified_on and isSynced are taken as given by the
		// caller.
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME, name);
		values.put(GROUP_ID, groupId);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);

		// The four remote-link columns go through AppProperties.NVL with "-1" as the fallback
		// argument, the same value the seed passes.
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupKinvey", AppProperties.NVL(groupKinvey, "-1"));

		// 0 is returned only when insert throws. SQLiteDatabase.insert reports its own failures by
		// returning -1, so a caller can see either value on failure.
		long res = 0;
		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * To fetch hazard groups with their hazards
	 * 
	 * @param query
	 *            group query
	 * @param kinveyGroups
	 *            extra filter appended to the hazard query
	 */
	public ArrayList<Step3GroupBean> getDataGroup(String query,
			String kinveyGroups) {
		// The group query must return id, group_id and name in that order, because
		// cursorToBeanHazardGroup reads by position; QUERY_GET_DATA_FULL fits this.
		Cursor c = AppDatabase.get(query, mContext);
		ArrayList<Step3GroupBean> arList = null;
		try {
			arList = cursorToBeanHazardGroup(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		// arList is null only when the cursor was null or the conversion threw; an empty list is
		// then returned without looking up any hazards.
		if (arList == null) {
			arList = new ArrayList<Step3GroupBean>();
		} else {
			// Looping all the groups and getting child elements
			for (Step3GroupBean hBean : arList) {
				// Runs one query per group. kinveyGroups is appended as raw SQL, so it must be
				// empty or start with " AND". For group 3 with "" the query becomes "SELECT * from
				// tblHazards WHERE status='A' AND group_id =3".
				ArrayList<Step3Bean> dtTemp = getData(QUERY_GET_ALL + " AND "
						+ GROUP_ID + " =" + hBean.getGroupId() + kinveyGroups);
				if (dtTemp == null) {
					dtTemp = new ArrayList<Step3Bean>();
				}
				hBean.setHazzardItems(dtTemp);
			}
		}
		return arList;
	}

	/**
	 * To Insert hazard group
	 * 
	 * @return row id, or 0 on error or when the group is already there
	 */
	private long insertDataHazardGroup(int group_id, String name) {
		// Seeding runs again once every hazard is soft-deleted; the group rows are still there.
		if (AppDatabase.alreadyExists(TABLE_NAME_GROUP, "group_id=" + group_id, _database))
			return 0;

		// Only reached for a group number with no row yet, so reseeding adds just the missing
		// groups.
		ContentValues values = new ContentValues();

		values.put("group_id", group_id);
		values.put("name", name);

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME_GROUP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Renames a hazard found by local id. The group changes only when groupId is not null by
	 * AppProperties.isNull, and modified_on is left alone. isSynced 'No' queues the row for
	 * upload. Returns the number of rows changed, which is 0 when the id matches nothing or the
	 * update throws.
	 */
	public long updateData(String id, String name, String groupId) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);

		if (!AppProperties.isNull(groupId))
			values.put(GROUP_ID, groupId);

		values.put(COLUMN_IS_SYNCED, "No");

		long res = 0;
		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Applies a change received from the server. Rows are matched on serverId rather than the
	 * local id, and isSynced is set to 'Yes' so QUERY_GET_MODIFIED will not send the row back.
	 * Returns the number of rows changed.
	 */
	public long updateDataKC(String id, String name, String dateModified,
			String groupKinvey) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put("groupKinvey", groupKinvey);
		values.put(COLUMN_IS_SYNCED, "Yes");

		long res = 0;
		try {
			// Need to get the record using serverId = id given
			res = _database.update(TABLE_NAME, values, "serverId=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
	
	
	/**
	 * To fetch data based on query
	 * 
	 * @param query
	 *            Dynamic Query
	 */
	public ArrayList<Step3Bean> getData(String query) {
		// cursorToBean reads columns by position, so the query must return tblHazards columns in
		// table order (id, name, group_id, modified_on, isSynced, status, ...) or an equivalent
		// shape.
		Cursor c = AppDatabase.get(query, mContext);
		ArrayList<Step3Bean> arList = null;
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		// Callers always get a list, empty when the cursor was null or conversion failed.
		if (arList == null) {
			arList = new ArrayList<Step3Bean>();
		}
		return arList;
	}

	/**
	 * To fetch hazard name by id
	 */
	public String getNameById(String id) {
		// The id is bound as a parameter. A null id becomes the text "null" through String.valueOf
		// and matches no row.
		Cursor c = _database.rawQuery("SELECT " + COLUMN_NAME + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_ID + "=?",
				new String[] { String.valueOf(id) });
		String name = null;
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

	/**
	 * To fetch hazard group id by hazard id
	 */
	public String getGroupById(String id) {
		// group_id is a text column in tblHazards, so the value comes back as a string such as
		// "3".
		Cursor c = _database.rawQuery("SELECT group_id FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_ID + "=?",
				new String[] { String.valueOf(id) });
		String groupId = null;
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

	/**
	 * Soft delete: the row stays, with status 'D' and isSynced 'No', so the deletion can be synced
	 * and QUERY_GET_ALL stops listing it. Returns the number of rows changed.
	 */
	public long deleteRecord(String id) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		long res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });

		// Removes the hazard from every step's temp selections. A failure here is ignored, and the
		// status change above stays.
		try {
			// Delete from temp table
			_database.delete(TABLE_NAME_TEMP, "self_id=?", new String[] { id });
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Sets the named column to NULL for one hazard and queues the row for sync. The column name is
	 * used as given, so it must be a real tblHazards column.
	 */
	public long deleteColumnValue(String column, String id) {

		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * The query must return id then name, as QUERY_GET_ALL_LABEL_VALUE does.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		Cursor c = AppDatabase.get(query, mContext);
		ArrayList<LabelValueBean> arList = null;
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
	 * To get list beans from cursor
	 * 
	 * @param cursor
	 *            hazard rows
	 */
	public static ArrayList<Step3Bean> cursorToBean(Cursor cursor) {
		// Static so other classes can use it with any cursor shaped like tblHazards. Returns null
		// for a null cursor and an empty list for no rows.
		ArrayList<Step3Bean> list = null;
		if (cursor == null) {
			list = null;
		} else {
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
					// These four fields are read in their own try, and a failure is ignored. A
					// six-column row, as from getFinalData's "S" query, still gives a bean with
					// the first six fields set.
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

			// The converter closes the cursor itself, so the caller's later close meets an already
			// closed cursor.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * To get list group beans from cursor
	 * 
	 * @param cursor
	 *            hazard group rows
	 */
	private ArrayList<Step3GroupBean> cursorToBeanHazardGroup(Cursor cursor) {
		// Maps positions 0, 1 and 2 to id, group_id and name. Returns null for a null cursor, and
		// closes the cursor like cursorToBean does.
		ArrayList<Step3GroupBean> list = null;
		if (cursor == null) {
			list = null;
		} else {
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

	/**
	 * To get list label value beans from cursor
	 * 
	 * @param cursor
	 *            rows of id and name
	 */
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		ArrayList<LabelValueBean> list = null;
		if (cursor == null) {
			list = null;
		} else {
			list = new ArrayList<LabelValueBean>();
			if (cursor.moveToFirst()) {
				do {
					// Column 1 (name) is passed first and column 0 (id) second.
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

	/**
	 * Records that hazard selfId was picked for step refId, with no image yet. Nothing checks for
	 * an existing pair, so picking twice adds two rows, and insertDataFinal would copy both.
	 */
	public long insertTempData(int selfId, int refId) {

		ContentValues values = new ContentValues();

		values.put("self_id", selfId);
		values.put("ref_id", refId);

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME_TEMP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Drops every hazard picked for one step, images included.
	 */
	public long deleteTempRec(int refId) {
		// Delete from temp table
		return _database.delete(TABLE_NAME_TEMP, "ref_id=?", new String[] { String
						.valueOf(refId) });
	}

	/**
	 * Empties the temp table for all steps.
	 */
	public long clearTempTable() {
		// Delete from temp table
		return _database.delete(TABLE_NAME_TEMP, null, null);
	}

	/**
	 * Returns full hazard rows for the step's picks. IN collapses duplicate picks into one row
	 * each, and no status filter is applied.
	 */
	public ArrayList<Step3Bean> getTempData(int ref_id) {
		String QUERY_GET = "SELECT * from " + TABLE_NAME + " WHERE id in"
				+ "(SELECT self_id from " + TABLE_NAME_TEMP + " WHERE ref_id="
				+ ref_id + ")";
		return getData(QUERY_GET);
	}

	/**
	 * For status "S" the hazards come from the final table's own copies, so a later rename or
	 * delete in tblHazards does not change them. The six columns map by position to id
	 * (hazard_type_id), name (org_name), group, modified_on, isSynced and status. Any other status
	 * joins to the live tblHazards rows for that step.
	 */
	public ArrayList<Step3Bean> getFinalData(int jst_id, String jsaStatus) {
		String QUERY_GET = "";

		if ("S".equals(jsaStatus)) {
			QUERY_GET = "SELECT hazard_type_id, org_name, group_id, modified_on, isSynced, status from "
					+ TABLE_NAME_FINAL + " WHERE job_step_id=" + jst_id;
		} else {
			QUERY_GET = "SELECT * from " + TABLE_NAME + " WHERE id in"
					+ "(SELECT hazard_type_id from " + TABLE_NAME_FINAL
					+ " WHERE job_step_id=" + jst_id + ")";
		}
		return getData(QUERY_GET);
	}

	/**
	 * To check record exists or not
	 * 
	 * @param tableName
	 *            table name
	 * @param whereClause
	 *            filter condition
	 * @return boolean
	 */
	public synchronized boolean checkAlreadyExists(String tableName,
			String whereClause) {
		// whereClause is appended as raw SQL. count stays -1 when no row comes back, which gives
		// false, and any exception also returns false.
		Cursor cursor = null;
		int count = -1;
		boolean exists = false;
		try {
			String query = "SELECT COUNT(*) AS num_rows FROM " + tableName
					+ " WHERE " + whereClause;
			cursor = _database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				count = (cursor.getInt(0));
			}
			exists = count > 0;

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return exists;
	}

	/**
	 * True only when the first matching temp row holds a non-empty image. A missing row, a NULL
	 * blob or a query error all give false.
	 */
	public boolean checkImageExists(int self_id, int ref_id) {
		Cursor cursor = null;
		byte[] recValue = null;
		boolean exists = false;
		try {
			cursor = _database.rawQuery("SELECT hazardImage FROM "
					+ TABLE_NAME_TEMP + " WHERE self_id=" + self_id
					+ " AND ref_id=" + ref_id, null);
			if (cursor.moveToFirst()) {
				recValue = cursor.getBlob(0);
			}
			if (recValue != null && recValue.length > 0) {
				exists = true;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Reads the image of the first final row for this hazard and step. Returns null when there is
	 * no row, the blob is NULL, or BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getHazardImage(int hazardTypeId, int jobStepId) {
		Cursor cursor = null;
		Bitmap bMap = null;
		byte[] recValue = null;
		try {
			cursor = _database.rawQuery("SELECT hazardImage FROM "
					+ TABLE_NAME_FINAL + " WHERE hazard_type_id=" + hazardTypeId
					+ " AND job_step_id=" + jobStepId, null);
			if (cursor.moveToFirst()) {
				recValue = cursor.getBlob(0);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (recValue != null) {
				bMap = BitmapFactory.decodeByteArray(recValue, 0,
						recValue.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bMap;
	}

	/**
	 * Clears only the image, so the hazard stays picked for the step.
	 */
	public long deleteTempImage(int self_id, int ref_id) {
		ContentValues values = new ContentValues();
		values.putNull("hazardImage");
		return _database.update(TABLE_NAME_TEMP, values,
				"self_id=? AND ref_id=?", new String[] {
						String.valueOf(self_id), String.valueOf(ref_id) });
	}

	/**
	 * The images on the temp rows of step refId, by hazard id; rows without one are left out.
	 */
	public HashMap<Integer, byte[]> getTempImages(int refId) {
		HashMap<Integer, byte[]> images = new HashMap<Integer, byte[]>();
		Cursor cursor = _database.rawQuery("SELECT self_id, hazardImage FROM " + TABLE_NAME_TEMP
				+ " WHERE ref_id=? AND hazardImage IS NOT NULL", new String[] { String.valueOf(refId) });
		// moveToNext starts from before the first row, so every row is visited. If a hazard was
		// picked twice for the step, the later row's image replaces the earlier one in the map.
		while (cursor.moveToNext())
			images.put(cursor.getInt(0), cursor.getBlob(1));
		cursor.close();
		return images;
	}

	/**
	 * This is an update, not an insert, so the pick must already exist from insertTempData.
	 * Otherwise no row matches and 0 is returned.
	 */
	public long saveTempImage(int selfId, int refId, byte[] sImage) {
		ContentValues values = new ContentValues();

		values.put("hazardImage", sImage);
		long res = 0;
		try {
			res = _database.update(TABLE_NAME_TEMP, values,
					"self_id=? AND ref_id=?", new String[] {
							String.valueOf(selfId), String.valueOf(refId) });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Returns 1 whether or not the delete succeeds. Final hazards hold the id of their
	 * JobStepDao.TABLE_NAME_FINAL row, so they are picked by the ids of that jsa's step rows.
	 */
	public long clearDataFinal(long jsaId) {
		try {
			// Delete final hazards of the job steps of the given jsa id
			String query = "DELETE FROM " + TABLE_NAME_FINAL
					+ "  WHERE job_step_id IN" + "(SELECT id"
					+ " from " + JobStepDao.TABLE_NAME_FINAL + " where jsa_id="
					+ jsaId + ")";
			runQuery(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Always returns 1; a failed statement shows up only as a printed stack trace from runQuery.
	 */
	public long insertDataFinal(long oldJobStepId, long jobStepId) {
		try {
			// Copy temp hazards of the old job step into the final table
			String query = "INSERT INTO "
					+ TABLE_NAME_FINAL
					+ " (hazard_type_id, job_step_id,hazardImage,org_name,group_id,status,modified_on,isSynced) ";
			// Each temp row of step oldJobStepId becomes a final row for jobStepId. self_id
			// becomes hazard_type_id and the image is copied, while the name and group_id are
			// looked up from tblHazards at copy time. Status is 'A', modified_on is SQLite's
			// current_date (YYYY-MM-DD) and isSynced is 'No'. For example, two picks under ref_id
			// 7 become two final rows with job_step_id 42.
			query += "SELECT self_id,"
					+ jobStepId
					+ ",hazardImage,(select name from tblHazards where id=ct.self_id) name,(select group_id from tblHazards where id=ct.self_id) groupId,'A',current_date,'No' FROM "
					+ "" + TABLE_NAME_TEMP + " ct WHERE ref_id="
					+ oldJobStepId;

			runQuery(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Synchronized on this DAO instance. Returns false instead of throwing when execSQL fails.
	 */
	public synchronized boolean runQuery(String query) {
		boolean opStatus = false;
		try {
			_database.execSQL(query);
			opStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			opStatus = false;
		}
		return opStatus;
	}

	/**
	 * To fetch hazard id by name
	 */
	public String getIdByName(String name) {
		// Returns the first match. Names are not unique: "Noise" is seeded in three groups, plus
		// "Noise " with a trailing space in a fourth. Without ORDER BY, which row comes first is
		// left to SQLite.
		Cursor c = _database.rawQuery("SELECT " + COLUMN_ID + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_NAME + "=? ",
				new String[] { String.valueOf(name) });
		String id = null;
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

	/**
	 * To Insert final hazard record, used for migration
	 * 
	 * @return row id, or 0 on error
	 */
	public long insertDataMigrated(String hazard_type_id, long job_step_id,
			byte[] hazardImage, String org_name, String group_id) {

		// Writes one final hazard row with a fixed modified_on and isSynced 'No'. hazard_type_id
		// arrives as text, and SQLite's integer affinity stores numeric text as an integer.
		ContentValues values = new ContentValues();

		values.put("hazard_type_id", hazard_type_id);
		values.put("job_step_id", job_step_id);
		values.put("hazardImage", hazardImage);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");
		values.put("modified_on", "2010-01-01T00:00:00.000Z");
		values.put("isSynced", "No");

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * To Insert final hazard record
	 * 
	 * @return row id, or 0 on error
	 */
	public long insertDataKC(String hazard_type_id, long job_step_id,
			byte[] hazardImage, String org_name, String group_id) {

		// Writes a final row exactly as insertDataMigrated does: active, fixed modified_on,
		// isSynced 'No'. Returns the new row id, or 0 only if insert throws.
		ContentValues values = new ContentValues();

		values.put("hazard_type_id", hazard_type_id);
		values.put("job_step_id", job_step_id);
		values.put("hazardImage", hazardImage);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");
		values.put("modified_on", "2010-01-01T00:00:00.000Z");
		values.put("isSynced", "No");

		long res = 0;
		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

}
