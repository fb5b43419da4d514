/*
 * Keeps workplace-hazard consequences in SQLite. There is a master list of named consequences, a
 * group table, a temp table that links picked consequences (self_id) to a job step (ref_id), and a
 * final table with per-job-step copies. Writes go through the _database handle opened in the
 * constructor. Reads send raw SQL to AppDatabase.get and map each row by column position into
 * Step3Bean, Step3GroupBean or LabelValueBean lists. In the usual flow, insertTempData records
 * picks, insertDataFinal copies them under a job step id, and getFinalData reads them back. Master
 * rows are soft-deleted with status 'D'. isSynced 'No' marks rows for QUERY_GET_MODIFIED.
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

public class ConsequencesDao {

	/**
	 * Used for every insert, update, delete and execSQL. Reads go through AppDatabase.get with
	 * mContext instead.
	 */
	SQLiteDatabase _database;
	/**
	 * Passed to AppDatabase.get for reads, and to AppProperties.getSelectWhereClause when
	 * getDataGroup builds its item filter.
	 */
	Context mContext;
	
	/**
	 * Seeding runs whenever no row has status 'A'. If every consequence has been soft-deleted, the
	 * defaults are inserted again, under the group row already there.
	 */
	public ConsequencesDao(Context ctx) {
		mContext = ctx;
		// Must be set before the seeding below, because insertData and insertDataHazardGroup write
		// through this handle.
		this._database = AppDatabase.openDataBase(ctx);
		// Seed the default consequences on first use
		if(!AppDatabase.alreadyExists(TABLE_NAME,"status='A'"))
		{
			// Every seeded consequence goes under group 1, so getDataGroup lists them all under
			// this one "CONSEQUENCES" group.
			this.insertDataHazardGroup(GROUP_ID_OTHERS,"CONSEQUENCES");
			// A null serverId and "-1" keys go through NVL with "-1" as fallback. isSynced "Yes"
			// keeps seeded rows out of QUERY_GET_MODIFIED until they are edited or deleted.
			this.insertData(null,"As for job step 1",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"As for job step 2",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"As for job step 3",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"As for job step 4",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Amputation",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Asphyxiation",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Back strain",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Bodily crush",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Bodily puncture",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Body crush under",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Broken bones",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Burns",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Carcinogenic exposure",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Concussion",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Cuts",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Deafened",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Death",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Dehydration",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Drowning",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Emotional trauma",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Eye strain",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Muscle strain",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Poisoning",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Radiation exposure",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Skin irritation",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Stabbing",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Suffocation",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
			this.insertData(null,"Sunburn",GROUP_ID_OTHERS,"2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
		}
	}
	// Table Name
	public static String TABLE_NAME="tblConsequences";
	public static String TABLE_NAME_GROUP="tblConsequencesGroup";
	public static String TABLE_NAME_TEMP="tblConsequencesTemp";
	/**
	 * One row per consequence attached to a job step. org_name and group_id are copied in when the
	 * row is written, so they can differ from later master edits.
	 */
	public static String TABLE_NAME_FINAL="tblConsequencesFinal";

	// Table columns
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	/**
	 * The same column name is used in the master table (text) and the group table (integer).
	 * String concatenation such as "group_id =1" works against both.
	 */
	public static String GROUP_ID = "group_id";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	/**
	 * Set to "No" by updateData, deleteRecord and deleteColumnValue, and to "Yes" by updateDataKC
	 * and the seeding.
	 */
	public static String COLUMN_IS_SYNCED = "isSynced";
	/**
	 * Holds 'A' for active rows written by insertData, and 'D' after deleteRecord.
	 */
	public static String COLUMN_STATUS = "status";
	/**
	 * Both the group row's group_id and each seeded consequence's group_id use this value.
	 */
	public static int GROUP_ID_OTHERS=1;

	// Database creation sql statement
	public static final String QUERY_TABLE_CREATE_FINAL = "create table "
			+ TABLE_NAME_FINAL
			+ " (id integer primary key autoincrement, "
			+ "consequence_type_id integer, "
			+ "job_step_id integer, "
			+ "org_name text,"
			+ "group_id text, "
			+ "modified_on TIMESTAMP, "
			+ "isSynced text, "
			+ "status text);";
	// Database creation sql statement
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, "
			+ "name text, "
			+ "group_id text, "
			+ "modified_on text, "
			+ "isSynced text, "
			+ "status text, "
			+ "serverId text, "
			+ "ownerKey text, "
			+ "creatorId text, "
			+ "groupKinvey text"
			+ ");";	
	// Database creation sql statement
	public static final String QUERY_TABLE_CREATE_GROUP = "create table "
			+ TABLE_NAME_GROUP
			+ " (id integer primary key autoincrement, group_id integer, name text);";
	// Database creation sql statement
	public static final String QUERY_TABLE_CREATE_TEMP = "create table "
			+ TABLE_NAME_TEMP
			+ " (id integer primary key autoincrement, self_id integer, ref_id integer);";

	// Get all
	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE "+COLUMN_STATUS+"='A'";

	// Get all groups
	public static final String QUERY_GET_DATA_FULL = "SELECT * from " + TABLE_NAME_GROUP+" WHERE 1=1 ";

	// Get data for combo box
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT "
			+ ConsequencesDao.COLUMN_ID + "," + ConsequencesDao.COLUMN_NAME
			+ " from " + ConsequencesDao.TABLE_NAME + " WHERE "
			+ ConsequencesDao.COLUMN_STATUS + "='A'";
	
	// Get modified records
	public static final String QUERY_GET_MODIFIED = "SELECT * from " + TABLE_NAME
			+ " WHERE "+COLUMN_IS_SYNCED+"='No'";

	/**
	 * Inserts an active master row. The result is the new row id, or -1 if SQLiteDatabase.insert
	 * reports a failure. If an exception is caught and only logged, the result stays at 0.
	 */
	public long insertData(String serverId,String name,int group_id,String modified_on,String isSynced,String ownerKey,String creatorId,String groupKinvey) {
		long id=0L;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(GROUP_ID, group_id);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON,modified_on);
		values.put(COLUMN_IS_SYNCED,isSynced);
		values.put("ownerKey",AppProperties.NVL(ownerKey,"-1"));
		values.put("serverId", AppProperties.NVL(serverId,"-1"));	
		values.put("creatorId", AppProperties.NVL(creatorId,"-1"));	
		values.put("groupKinvey", AppProperties.NVL(groupKinvey,"-1"));	
		try {
			id = this._database.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return id;
	}
	
	/**
	 * First maps the group rows returned by query. Then, for each group, it loads active
	 * consequences of that group into the group's item list. Both kinveyGroups and the select
	 * clause are appended to the SQL as they stand, so each must be empty or a complete fragment
	 * such as " AND ...".
	 */
	public ArrayList<Step3GroupBean> getDataGroup(String query, String kinveyGroups) {
		ArrayList<Step3GroupBean> arList = null;
		Cursor c = AppDatabase.get(query, this.mContext);

		try {
			arList = cursorToBeanHazardGroup(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		// arList is null only when the cursor was null or mapping threw. In that case an empty
		// list is returned and no items are loaded.
		if(null==arList){
			arList = new ArrayList<Step3GroupBean>();
		}else{
			for(Step3GroupBean hBean:arList){
				// For group 1 this begins "SELECT * from tblConsequences WHERE status='A' AND
				// group_id =1", then kinveyGroups, then the clause from AppProperties.
				ArrayList<Step3Bean> dtTemp = this.getData(QUERY_GET_ALL+
						" AND "+GROUP_ID+" ="+hBean.getGroupId()+
						kinveyGroups+
						AppProperties.getSelectWhereClause(mContext));

				if(null==dtTemp)
				{
					dtTemp= new ArrayList<Step3Bean>();
				}
				// getData never returns null. The null check above only guards the assignment, so
				// every group gets a list, possibly empty.
				hBean.setHazzardItems(dtTemp);	
			}
		}
		return arList;
	}
	/**
	 * Called only from the constructor. It returns 0 without writing when a row with this group_id
	 * already exists.
	 */
	private long insertDataHazardGroup(int group_id, String name) {
		long id=0L;
		// Seeding runs again once every consequence is soft-deleted; the group row is still there.
		if(AppDatabase.alreadyExists(TABLE_NAME_GROUP,"group_id="+group_id,_database))
			return id;
		ContentValues values = new ContentValues();
		values.put(GROUP_ID, group_id);
		values.put("name", name);
		try {
			id = this._database.insert(TABLE_NAME_GROUP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return id;
	}

	/**
	 * Looks the row up by local id. It changes the name, and changes the group only when
	 * AppProperties.isNull does not reject group_id. It marks the row unsynced and returns the
	 * number of rows changed, or 0 after a logged exception.
	 */
	public long updateData(String id,String name, String group_id) {
		long record = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);		
		if(!AppProperties.isNull(group_id))
		{
			values.put(GROUP_ID, group_id);
		}
		values.put(COLUMN_IS_SYNCED, "No");

		try {
			record = this._database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return record;
	}
	/**
	 * Applies server-side values to rows whose serverId matches id, not their local id, and marks
	 * them synced. Every local row with that serverId is updated.
	 */
	public long updateDataKC(String id,String name,String modified_on,String groupKinvey) {
		long record = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put("groupKinvey", groupKinvey);
		values.put(COLUMN_MODIFIED_ON, modified_on);
		values.put(COLUMN_IS_SYNCED, "Yes");

		try {
			record = this._database.update(TABLE_NAME, values, "serverId=?", new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return record;
	}
	/**
	 * Never returns null. The query's columns must follow the master table order (id, name,
	 * group_id, modified_on, isSynced, status, then serverId, ownerKey, creatorId, groupKinvey),
	 * because cursorToBean reads by position.
	 */
	public ArrayList<Step3Bean> getData(String query) {
		ArrayList<Step3Bean> arList = null;
		Cursor c = AppDatabase.get(query, this.mContext);

		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		if(null==arList){
			arList = new ArrayList<Step3Bean>();
		}
		return arList;
	}
	public String getIdByName(String name) {
		String id = null;
		// Escape quotes so the name is used as a literal in the query
		String safeName = name == null ? "null" : name.replace("'", "''");
		// No status filter, so soft-deleted rows match too. With duplicate names only the first
		// row the cursor returns is used. A null name becomes the literal text 'null'.
		Cursor c = AppDatabase.get("SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME + "='" + safeName + "' ", this.mContext);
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
	public String getNameById(String id) {
		String name = null;
		// id is put into the SQL without quotes or escaping, so it must be a numeric string.
		Cursor c = AppDatabase.get("SELECT " + COLUMN_NAME + " FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + id, this.mContext);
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
	 * Soft delete: the row stays, with status 'D' and isSynced 'No', so the deletion shows in
	 * QUERY_GET_MODIFIED. An exception from this update is not caught. The cleanup of temp links
	 * that follows ignores any failure.
	 */
	public long deleteRecord(String id) {
		long record = 0L;
		ContentValues values = new ContentValues();		
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		// updating the rows
		record = this._database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });			

		try
		{
			// Drops this consequence from every job step's current selection, whatever the ref_id.
			this._database.delete(TABLE_NAME_TEMP,"self_id=?", new String[] { id });
		}catch(Exception e){}
		
		return record;
	}
	/**
	 * column goes in as a ContentValues key and is set to NULL. The row is also marked unsynced.
	 * Exceptions reach the caller.
	 */
	public long deleteColumnValue(String column,String id) {
		ContentValues values = new ContentValues();		
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		// updating the rows
		return this._database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { id });			
	}
	/**
	 * The query must return id in column 0 and name in column 1, as QUERY_GET_ALL_LABEL_VALUE
	 * does. cursorToLabelValueBean passes them as name first, id second.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, this.mContext);

		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		if(null==arList){
			arList = new ArrayList<LabelValueBean>();
		}
		return arList;
	}
	/**
	 * Reads columns 0 to 5 by position. Columns 6 to 9 sit in their own try, so a narrower query
	 * still maps. For example, the "S" query in getFinalData returns six columns:
	 * consequence_type_id becomes id and org_name becomes name. The first failing read leaves it
	 * and every later one unset.
	 */
	public static ArrayList<Step3Bean> cursorToBean(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			ArrayList<Step3Bean> list = new ArrayList<Step3Bean>();
			if (cursor.moveToFirst()) {
				do {
					Step3Bean f = new Step3Bean();
					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setGroupId(cursor.getString(2));
					f.setModified_on(cursor.getString(3));
					f.setIsSynced(cursor.getString(4));
					f.setStatus(cursor.getString(5));
					try{
						f.setServerId(cursor.getString(6));
						f.setOwnerKey(cursor.getString(7));
						f.setCreatorId(cursor.getString(8));
						f.setGroupKinvey(cursor.getString(9));						
					}catch(Exception e){}
					list.add(f);
				} while (cursor.moveToNext());
			}
			// The mapper closes the cursor itself. The callers' close() that follows acts on a
			// cursor that is already closed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return list;
		}
	}
	/**
	 * Expects the group table column order: id, group_id, name.
	 */
	private ArrayList<Step3GroupBean> cursorToBeanHazardGroup(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			ArrayList<Step3GroupBean> list = new ArrayList<Step3GroupBean>();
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
			return list;
		}
	}
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			ArrayList<LabelValueBean> list = new ArrayList<LabelValueBean>();
			if (cursor.moveToFirst()) {
				do {
					LabelValueBean lvl = new LabelValueBean(
							cursor.getString(1), cursor.getString(0));
					list.add(lvl);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return list;
		}
	}
	
	//Insert Temp Data//	
	public long insertTempData(int self_id,int ref_id) {
		// Records that consequence self_id is picked for ref_id. Nothing stops a duplicate pair,
		// and insertDataFinal would copy both rows.
		long id=0L;
		ContentValues values = new ContentValues();
		values.put("self_id", self_id);
		values.put("ref_id", ref_id);

		try {
			id = this._database.insert(TABLE_NAME_TEMP, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return id;
	}
	/**
	 * Removes every pick made for one ref_id, leaving other job steps' picks alone.
	 */
	public long deleteTempRec(int ref_id) {
		// delete rows matching a condition
		return this._database.delete(TABLE_NAME_TEMP,"ref_id=?", new String[] { String.valueOf(ref_id) });
	}
	/**
	 * Empties the temp table for all ref_ids.
	 */
	public long clearTempTable() {
		// delete rows
		return this._database.delete(TABLE_NAME_TEMP,null,null);
	}
	/**
	 * Deletes final rows for every job step whose final row in JobStepDao's table has this jsa_id.
	 * runQuery catches its own errors, so the result is 1 whether or not the delete worked.
	 */
	public long clearDataFinal(long jsaId) {
		// delete rows
		try{
			String query = "DELETE FROM "
					+ TABLE_NAME_FINAL
					+ " "
					+ " WHERE "
					+ "job_step_id" + " IN(SELECT id from "+JobStepDao.TABLE_NAME_FINAL+" where jsa_id="+jsaId+")";
			this.runQuery(query);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}
	/**
	 * Returns the master rows picked for ref_id. There is no status filter, so a pick of a
	 * soft-deleted consequence still appears. IN collapses duplicate picks into one row.
	 */
	public ArrayList<Step3Bean> getTempData(int ref_id) {
		String QUERY_GET =  "SELECT * from " + TABLE_NAME
				+" WHERE "+COLUMN_ID+" in(SELECT self_id from "+TABLE_NAME_TEMP+" WHERE ref_id="+ref_id+")";
		return this.getData(QUERY_GET);
	}
	//Get Data from Final Table//	
	public ArrayList<Step3Bean> getFinalData(int ref_id,String jsaStatus) {
		// For jsaStatus "S", the frozen copies are read from the final table, with names as they
		// were stored. For any other status, the current master rows named in the final table are
		// read instead, so later renames show and duplicate links collapse.
		String QUERY_GET;
		if("S".equals(jsaStatus))
		{
			QUERY_GET =  "SELECT consequence_type_id, org_name,group_id, modified_on,isSynced,status from " + TABLE_NAME_FINAL+" WHERE job_step_id="+ref_id;			
		}else{
			QUERY_GET =  "SELECT * from " + TABLE_NAME
					+" WHERE "+COLUMN_ID+" in(SELECT consequence_type_id from "+TABLE_NAME_FINAL+" WHERE job_step_id="+ref_id+")";
		}
		return this.getData(QUERY_GET);
	}

	/**
	 * Copies each temp pick under oldJobStepId into the final table under jobStepId. Name and
	 * group_id are taken from the master row at that moment, and modified_on is SQLite's
	 * current_date, which holds no time. Temp rows are left in place, and the result is always 1.
	 */
	public long insertDataFinal(long oldJobStepId,long jobStepId ) {
		try{			
			String query = "INSERT INTO "
					+ TABLE_NAME_FINAL
					+ " (consequence_type_id, job_step_id,org_name,group_id, status,modified_on,isSynced) ";
			query += "SELECT self_id,"+jobStepId+",(select name from tblConsequences where id=ct.self_id) name,(select group_id from tblConsequences where id=ct.self_id) groupId,'A',current_date,'No' FROM "
					+ TABLE_NAME_TEMP + " ct WHERE ref_id="+ oldJobStepId;
			this.runQuery(query);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Runs one SQL statement and returns false instead of throwing. synchronized only orders calls
	 * on this DAO instance.
	 */
	public synchronized boolean runQuery(String query) {
		try {
			this._database.execSQL(query);	
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
	}
	
	/**
	 * Writes one final-table row directly from given values. modified_on is fixed, and the row is
	 * marked active and unsynced. The result is the row id, -1 on an insert failure, or 0 after a
	 * logged exception.
	 */
	public long insertDataMigrated(String consequence_type_id ,
									long job_step_id ,
									String org_name,
									String group_id) {
		ContentValues values = new ContentValues();
		values.put("consequence_type_id", consequence_type_id);
		values.put("job_step_id",job_step_id);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");
		values.put("modified_on","2010-01-01T00:00:00.000Z"); //modified_on TIMESTAMP
		values.put("isSynced","No");
		long id=0L;
		try {
			id = this._database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return id;
	}
	
	/**
	 * Writes exactly the same column values as insertDataMigrated and returns the same kind of id.
	 */
	public long insertDataKC(String consequence_type_id ,
			long job_step_id ,
			String org_name,
			String group_id) {
		ContentValues values = new ContentValues();

		values.put("consequence_type_id", consequence_type_id);
		values.put("job_step_id",job_step_id);
		values.put("org_name", org_name);
		values.put("group_id", group_id);
		values.put("status", "A");			
		values.put("modified_on","2010-01-01T00:00:00.000Z"); //modified_on TIMESTAMP
		values.put("isSynced","No");
		long id=0L;
		try {
			id = this._database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting",e.toString());
		}
		return id;
	}
	
}
