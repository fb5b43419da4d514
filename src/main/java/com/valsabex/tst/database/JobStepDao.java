/*
 * Manages job-step data in three SQLite tables: tblJobSteps lists named step types,
 * tblJobStepsTemp links a step (self_id) to a reference (ref_id) with a risk level and a
 * responsible member, and tblJobStepsFinal stores the step rows saved for a JSA. The constructor
 * opens the database once, and the direct calls use that handle; the list readers instead run
 * queries through AppDatabase.get with the context. Each list reader passes its cursor to a
 * positional converter that builds JobStepsBean or LabelValueBean objects, and it returns an empty
 * list rather than null when nothing could be read. Local edits set isSynced to 'No', while
 * updateDataKC applies server values and sets it to 'Yes'. Step types are deleted softly by moving
 * status from 'A' to 'D'.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class JobStepDao {

	public static String TABLE_NAME_FINAL = "tblJobStepsFinal";
	/**
	 * Besides the JSA link and owner fields, each saved row keeps responsible_name and org_name as
	 * text, so it can be shown later without joining other tables.
	 */
	public static final String QUERY_TABLE_CREATE_FINAL = "create table "+ TABLE_NAME_FINAL+ " (id integer primary key autoincrement, "
			+ "job_step_type_id integer, jsa_id integer, risk_level integer, responsible_id integer,responsible_name text, org_name text, "
			+"modified_on TIMESTAMP, isSynced text, status text);";

	
	public static String TABLE_NAME = "tblJobSteps";
	public static String TABLE_NAME_TEMP = "tblJobStepsTemp";
	/**
	 * The column order here matters: cursorToBean reads SELECT * results by position, 0 through 8,
	 * from id to groupId.
	 */
	public static final String QUERY_TABLE_CREATE = "create table " + TABLE_NAME + " (id integer primary key autoincrement, name text, "
													+"modified_on text, isSynced text, status text " +
													", serverId text, ownerKey text, creatorId text, groupId text);";

	
	/**
	 * A pair (self_id, ref_id) is meant to appear once, because insertTempData checks for it
	 * before inserting; responsible_id stays null until updateColumnValueTemp sets it.
	 */
	public static final String QUERY_TABLE_CREATE_TEMP = "create table " + TABLE_NAME_TEMP + " (id integer primary key autoincrement, self_id integer, " +
			"ref_id integer, risk_level integer, responsible_id integer);";
	
	/**
	 * 'A' marks active rows; deleteRecord switches a row to 'D', so it drops out of this query but
	 * stays in the table.
	 */
	public final static String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME + " WHERE status='A'";
	/**
	 * The query selects id first and name second, which is the order cursorToLabelValueBean
	 * expects.
	 */
	public final static String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from " + TABLE_NAME + " WHERE status='A'";
	/**
	 * updateData, deleteRecord and deleteColumnValue each set isSynced to 'No', so their rows
	 * appear here.
	 */
	public final static String QUERY_GET_MODIFIED = "SELECT * from " + TABLE_NAME + " WHERE isSynced='No'";

	/* columns start */
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";
	
	
	Context mContext;
	SQLiteDatabase _database;

	public JobStepDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
		
		// Seeding runs only when no active step type exists. Seed rows are marked synced and take
		// "-1" for the server and owner ids, which keeps them out of QUERY_GET_MODIFIED.
		if(!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")){
			insertData(null, "Assemble", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Demolish", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Dismantle", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Load", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Move to job area", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Prepare work permit", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Re-assemble", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Remove", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Set up", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Set up equipment", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Start up", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Unload", "2010-01-01T00:00:00.000Z","Yes", "-1", "-1", "-1");
			insertData(null, "Unpack","2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or 0 if an exception is thrown. The four id
	 * columns are passed through AppProperties.NVL with "-1" as the fallback.
	 */
	public long insertData(String serverId, String name, String recordTime, String isSynced,String ownerKey,String creatorId,String groupId){

		
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, recordTime);
		values.put(COLUMN_IS_SYNCED, isSynced);
		values.put("ownerKey", AppProperties.NVL(ownerKey, "-1"));
		values.put("serverId", AppProperties.NVL(serverId, "-1"));
		values.put("creatorId", AppProperties.NVL(creatorId, "-1"));
		values.put("groupId", AppProperties.NVL(groupId, "-1"));

		long res = 0;
		try{
			res = _database.insert(TABLE_NAME, null, values);
		}
		catch(Exception ex){
			Log.e("Error in while inserting", ex.toString());
		}
		return res;
	}
	
	/**
	 * Matches the row on its local id and returns the number of rows updated, or 0 on an
	 * exception.
	 */
	public long updateData(String id, String name){

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_IS_SYNCED, "No");

		long res = 0;
		try{
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{id});
		}
		catch(Exception ex){
			Log.e("Error in while inserting", ex.toString());
		}
		return res;
	}

	/**
	 * Matches on serverId rather than the local id, so it only affects rows that were first stored
	 * with that server id.
	 */
	public long updateDataKC(String id, String name, String dateModified, String groupId){

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put("groupId", groupId);
		values.put(COLUMN_IS_SYNCED, "Yes");

		long res = 0;
		try{
			res = _database.update(TABLE_NAME, values, "serverId=?", new String[]{id});
		}
		catch(Exception ex){
			Log.e("Error in while inserting", ex.toString());
		}
		return res;
	}
	
	/**
	 * The query must return the tblJobSteps columns in table order, because cursorToBean reads
	 * them by position.
	 */
	public ArrayList<JobStepsBean> getData(String query){
		ArrayList<JobStepsBean> arList = null;
		
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();

		if(arList == null)
			arList = new ArrayList<JobStepsBean>();
		
		return arList;
	}
	

	/**
	 * The status column is not checked, so a soft-deleted step still resolves to its name.
	 */
	public String getNameById(String id) {
		String name = null;

		Cursor c = _database.rawQuery("SELECT "+COLUMN_NAME+" FROM "+TABLE_NAME+" WHERE "+COLUMN_ID+"=?", new String[]{String.valueOf(id)});
		try {
			if (c.moveToFirst()) {
				name=c.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return AppProperties.NVL(name);
	}

	/**
	 * String.valueOf turns a null name into the text "null", so that text is what gets searched.
	 * Deleted rows can match, and only the first row returned is used.
	 */
	public String getIdByName(String name) {
		String id = null;

		// quotes in the name are doubled so the literal stays intact
		String escapedName = String.valueOf(name).replace("'", "''");
		Cursor c = AppDatabase.get("SELECT "+COLUMN_ID+" FROM "+TABLE_NAME+" WHERE "+COLUMN_NAME+"='"+escapedName+"' ", mContext);
		try {
			if (c.moveToFirst()) {
				id=c.getString(0);
			}
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		return AppProperties.NVL(id);
	}
	
	/**
	 * Removes the step's temp links where it appears as self_id. A failure in that delete is
	 * ignored, and the result is the count from the status update.
	 */
	public long deleteRecord(String id){
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		
		long res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{id});
		
		try{
			_database.delete(TABLE_NAME_TEMP, "self_id=?", new String[]{id});
		}catch(Exception ex){}
		return res;
	}
	
	/**
	 * The column name is used as given and set to SQL NULL. The row is also marked unsynced so
	 * that the cleared value is picked up as a change.
	 */
	public long deleteColumnValue(String column, String id){
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{id});
	}
	
	/**
	 * Intended for queries shaped like QUERY_GET_ALL_LABEL_VALUE, with id in column 0 and name in
	 * column 1.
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

		if(arList == null)
			arList = new ArrayList<LabelValueBean>();
		
		return arList;
	}

	
	/**
	 * The first five columns are read by position. Reads of columns 5 to 8 sit in their own try
	 * block, so a failure there is ignored and the bean is still added with whatever fields were
	 * already set. The cursor is closed here, and the method returns null only when the cursor is
	 * null.
	 */
	public static ArrayList<JobStepsBean> cursorToBean(Cursor cursor) {
		ArrayList<JobStepsBean> list = null;
		if (cursor != null) {
			list = new ArrayList<JobStepsBean>();

			if (cursor.moveToFirst()) {
				do {
					 JobStepsBean f = new  JobStepsBean();

					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setModified_on(cursor.getString(2));
					f.setIsSynced(cursor.getString(3));
					f.setStatus(cursor.getString(4));
					try{
						f.setServerId(cursor.getString(5));
						f.setOwnerKey(cursor.getString(6));
						f.setCreatorId(cursor.getString(7));
						f.setGroupId(cursor.getString(8));
					}catch(Exception ex){}
					list.add(f);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}
	
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		ArrayList<LabelValueBean> list = null;
		if (cursor != null) {
			list = new ArrayList<LabelValueBean>();

			if (cursor.moveToFirst()) {
				do {
					// Name (column 1) is passed first and id (column 0) second.
					LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
					list.add(lvl);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}
	
	/**
	 * The table name and where clause are pasted into the SQL as they are. The count starts at -1,
	 * so an empty result or any exception yields false.
	 */
	public synchronized boolean alreadyExists(String TABLE_NAME, String whereClause)
	{
		boolean exists=false;
		Cursor cursor=null;
		int count=-1;

		try{
			cursor=_database.rawQuery("SELECT COUNT(*) AS num_rows FROM "+TABLE_NAME+" WHERE "+whereClause, null);		

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			if(count>0)
				exists=true;
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}			
		}catch(Exception ex){}		

		return exists;
	}

	/**
	 * For selfId 3 and refId 7 the check is "self_id=3 AND ref_id=7". If that pair exists, the
	 * method returns 1 without inserting, so a duplicate looks like a success to callers. A new
	 * row starts with risk_level -1.
	 */
	public long insertTempData(int selfId, int refId){
		long res = 0;
		
		String alreadyExistsWhere = "self_id=" + selfId + " AND ref_id=" + refId;
		if(alreadyExists(TABLE_NAME_TEMP, alreadyExistsWhere))
			res = 1;
		else
		{
			ContentValues values = new ContentValues();
			values.put("self_id", selfId);
			values.put("ref_id", refId);
			values.put("risk_level", -1);
	
			try{
				res = _database.insert(TABLE_NAME_TEMP, null, values);
			}
			catch(Exception e){
				Log.e("Error in while inserting", e.toString());
			}
		}
		
		return res;
	}
	
	/**
	 * Updates a single column of one (selfId, refId) pair, with the value bound as text.
	 */
	public long updateColumnValueTemp(int selfId, int refId, String column, String value){
		ContentValues values = new ContentValues();
		values.put(column, value);
		
		return _database.update(TABLE_NAME_TEMP, values, "self_id=? AND ref_id=?", 
				new String[] {String.valueOf(selfId), String.valueOf(refId) });
	}
	
	public long deleteTempData(int selfId){
		return _database.delete(TABLE_NAME_TEMP, "self_id=?", new String[]{String.valueOf(selfId)});
	}
	
	/**
	 * Removes every link that points at this reference, whichever step it belongs to.
	 */
	public long deleteTempRec(int refId){
		return _database.delete(TABLE_NAME_TEMP, "ref_id=?", new String[]{String.valueOf(refId)});
	}
	
	public long clearTempTable(){
		return _database.delete(TABLE_NAME_TEMP, null, null);
	}
	
	/**
	 * Joins temp links to step names. member_name comes from a subquery on tblTeamMember. Columns
	 * are ordered for cursorToBeanTemp, so the bean id is the step type id (self_id).
	 */
	public ArrayList<JobStepsBean> getTempData(int ref_id){
		String QUERY_GET = "SELECT tmp.self_id, js.name, tmp.responsible_id, (select name from tblTeamMember where id=tmp.responsible_id) member_name," +
				" tmp.risk_level  from " + TABLE_NAME + " js," + TABLE_NAME_TEMP + " tmp WHERE js.id=tmp.self_id and tmp.ref_id=" + ref_id;
		return getDataTemp(QUERY_GET);
	}
	
	
	/**
	 * Unlike getData, this checks the cursor for null before converting it and closing it.
	 */
	public ArrayList<JobStepsBean> getDataTemp(String query){
		ArrayList<JobStepsBean> arList = null;
		
		Cursor c = AppDatabase.get(query, mContext);
		if(c != null){
			try {
				arList = cursorToBeanTemp(c);
			} catch (Exception e) {
				Log.i("Error in getting data ", e.toString());
			}
			c.close();
		}
		if(arList == null)
			arList = new ArrayList<JobStepsBean>();
		
		return arList;
	}
	
	/**
	 * The five positional columns map to id, name, team member id, team member name and risk
	 * value; getFinalData and getTempData both select them in this order.
	 */
	public static ArrayList<JobStepsBean> cursorToBeanTemp(Cursor cursor) {
		ArrayList<JobStepsBean> list = null;
		if (cursor != null) {
			list = new ArrayList<JobStepsBean>();

			if (cursor.moveToFirst()) {
				do {
					 JobStepsBean f = new  JobStepsBean();

					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setTeamMemberId(cursor.getInt(2));
					f.setTeamMemberName(cursor.getString(3));
					f.setRiskMatrixValue(cursor.getInt(4));
					list.add(f);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}
	

	/**
	 * For status "S", names come from the text stored in the final rows. Any other status joins to
	 * the current step names and team member names. In both branches the bean id is the final
	 * row's id.
	 */
	public  ArrayList<JobStepsBean> getFinalData(int jsaId, String jsaStatus){
		String QUERY_GET;
		if("S".equals(jsaStatus)){
			QUERY_GET = "SELECT id, org_name, responsible_id,responsible_name, risk_level  from " + TABLE_NAME_FINAL + " WHERE jsa_id="+ jsaId;
		}else{
			QUERY_GET = "SELECT tmp.id, js.name, tmp.responsible_id,(select name from tblTeamMember where id=tmp.responsible_id) member_name, tmp.risk_level  from " + TABLE_NAME
					+ " js," + TABLE_NAME_FINAL + " tmp WHERE js.id=tmp.job_step_type_id and tmp.jsa_id=" + jsaId;
		}
		
		return getDataTemp(QUERY_GET);
	}
	/**
	 * Deletes all final rows of the JSA through runQuery and returns 1 whether or not the delete
	 * succeeded; the outcome is only printed.
	 */
	public long clearDataFinal(long jsaId){
		try{
			String query = "DELETE FROM "+ TABLE_NAME_FINAL +" WHERE jsa_id=" + jsaId;
			System.out.println("clearDataFinal: " + runQuery(query));
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * Stores memName and orgName as text in the row, which is what getFinalData reads for status
	 * "S". New rows are marked unsynced.
	 */
	public long insertDataFinal(int job_step_type_id, long jsa_id, int risk_level, int responsible_id, String memName, String orgName){

		ContentValues values = new ContentValues();
		values.put("job_step_type_id", job_step_type_id);
		values.put("jsa_id", jsa_id);
		values.put("risk_level", risk_level);
		values.put("responsible_id", responsible_id);
		values.put("responsible_name", memName);
		values.put("org_name", orgName);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_IS_SYNCED, "No");
		long res = 0;
		try{
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		}
		catch(Exception e){
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}
	
	
	/**
	 * Runs raw SQL that returns no rows and reports false if execSQL throws.
	 */
	public synchronized boolean runQuery(String query){
		boolean status=true;
		try{
			_database.execSQL(query);
		}catch(Exception ex){
			ex.printStackTrace();
			status=false;
		}
		
		return status;
	}
}
