/*
 * Stores and reads JSA records in one SQLite table whose schema is defined here, using a database
 * handle that the constructor opens and keeps for writes. Local edits mark a row's isSynced as
 * "No", while saveDataKC writes rows received with a server id as "Yes", so the flag tells which
 * rows still differ from the server. Reads built from caller queries pass through getFinalQuery,
 * which adds the current user's creatorId (or, for admins, also ownerKey) condition, then a
 * converter maps cursor columns by position into beans. populateTempTablesForEdit copies one JSA's
 * saved child rows from the Final tables into the Temp tables.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JSAShowBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

// Data Access Object for JSA
public class JSADao {

	// Database fields
	SQLiteDatabase _database;

	/**
	 * Kept for AppDatabase.get reads and for the AppProperties user lookups in getFinalQuery.
	 */
	Context mContext;
	/**
	 * Not final, but the QUERY_ strings below copy its value once at class initialization, so a
	 * later reassignment would reach insert and update calls but not those queries.
	 */
	public static String TABLE_NAME = "tblJSA";

	// QUERIES
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, file_name text,company_id integer,company_name text,site_id integer,site_name text,work_area_id integer, work_area_name text, address text, activity_name text,work_permit text,jsa_date text,written_by integer, written_by_name text, jsa_status text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text);";
	/**
	 * Contains " WHERE ", so getFinalQuery puts the user condition in front of status='A' rather
	 * than appending a second WHERE.
	 */
	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE status='A'";
	/**
	 * Same as QUERY_GET_ALL with the extra jsa_status = 'I' filter, and it is scoped the same way
	 * when passed through getFinalQuery.
	 */
	public static final String QUERY_GET_ALL_INCOMPLETE = "SELECT * from "
			+ TABLE_NAME + " WHERE status='A' AND jsa_status = 'I' ";
	/**
	 * Selects id before file_name, because cursorToLabelValueBean reads column 0 as the value and
	 * column 1 as the label.
	 */
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,file_name from "
			+ TABLE_NAME + " WHERE status='A'";

	public static String COLUMN_ID = "id";
	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";

	public JSADao(Context ctx) {
		mContext = ctx;
		// Writes use this handle, while every read except getServerIdById goes through
		// AppDatabase.get with the context.
		_database = AppDatabase.openDataBase(ctx);
	}

	/**
	 * insert Data of JSA in tblJSA
	 * 
	 */
	public long insertData(String fileName, int company_id,
			String company_name, int site_id, String site_name,
			int work_area_id, String work_area_name, String address,
			String activity_name, String work_permit, String jsa_date,
			int written_by, String written_by_name, String jsaStatus,
			String creatorId) {
		// Holds the new row id from insert, or -1 if SQLiteDatabase.insert fails without throwing;
		// an exception is turned into 0.
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("company_id", company_id);
		values.put("company_name", company_name);
		values.put("site_id", site_id);
		values.put("site_name", site_name);
		values.put("work_area_id", work_area_id);
		values.put("work_area_name", work_area_name);
		values.put("address", address);
		values.put("activity_name", activity_name);
		values.put("work_permit", work_permit);
		values.put("jsa_date", jsa_date);
		values.put("written_by", written_by);
		values.put("written_by_name", written_by_name);
		values.put("jsa_status", jsaStatus);
		values.put("creatorId", creatorId);

		// Both start as "-1"; saveDataKC later overwrites them with the server id and owner key it
		// is given.
		values.put("serverId", "-1");
		values.put("ownerKey", "-1");

		values.put(JSADao.COLUMN_STATUS, "A");
		// Every local insert gets this same fixed modified_on, whereas saveDataKC stores the
		// modifiedOn passed by its caller.
		values.put(JSADao.COLUMN_MODIFIED_ON, "2010-01-01T00:00:00.000Z");
		values.put(JSADao.COLUMN_IS_SYNCED, "No");
		try {
			res = _database.insert(TABLE_NAME, null, values);
		} catch (Exception ex) {
			res = 0;
			Log.e("Error in while inserting", ex.toString());
		}
		return res;
	}

	/**
	 * insert or update synced Data of JSA in tblJSA
	 * 
	 */
	public long saveDataKC(String localId, String serverId, String fileName,
			int company_id, String company_name, int site_id,
			String site_name, int work_area_id, String work_area_name,
			String address, String activity_name, String work_permit,
			String jsa_date, int written_by, String written_by_name,
			String jsaStatus, String modifiedOn, String ownerKey,
			String creatorId) {
		long res = 0L;
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("company_id", company_id);
		values.put("company_name", company_name);
		values.put("site_id", site_id);
		values.put("site_name", site_name);
		values.put("work_area_id", work_area_id);
		values.put("work_area_name", work_area_name);
		values.put("address", address);
		values.put("activity_name", activity_name);
		values.put("work_permit", work_permit);
		values.put("jsa_date", jsa_date);
		values.put("written_by", written_by);
		values.put("written_by_name", written_by_name);
		values.put("jsa_status", jsaStatus);
		values.put("ownerKey", ownerKey);
		values.put("serverId", serverId);
		values.put("creatorId", creatorId);
		values.put(JSADao.COLUMN_STATUS, "A");
		values.put(JSADao.COLUMN_MODIFIED_ON, modifiedOn);
		// Marked "Yes" because these values come together with a server id, unlike the local
		// writes, which set "No".
		values.put(JSADao.COLUMN_IS_SYNCED, "Yes");
		try {
			// Inserting returns the new row id; updating returns the number of rows changed, so an
			// existing localId gives 1 and an unknown one gives 0 without inserting.
			if (AppProperties.isNull(localId)) {
				res = _database.insert(TABLE_NAME, null, values);
			} else {
				res = _database.update(TABLE_NAME, values,
						COLUMN_ID + "=?", new String[] { localId });
			}
		} catch (Exception ex) {
			res = 0;
			Log.e("Error in while inserting", ex.toString());
		}
		return res;
	}

	/**
	 * update Data of JSA in tblJSA
	 * 
	 */
	public long updateData(int jsaId, int company_id, String company_name,
			int site_id, String site_name, int work_area_id,
			String work_area_name, String address, String activity_name,
			String work_permit, String jsa_date, int written_by,
			String written_by_name, String jsaStatus) {

		long res = 0;
		ContentValues values = new ContentValues();
		values.put("company_id", company_id);
		values.put("company_name", company_name);
		values.put("site_id", site_id);
		values.put("site_name", site_name);
		values.put("work_area_id", work_area_id);
		values.put("work_area_name", work_area_name);
		values.put("activity_name", activity_name);
		values.put("address", address);
		values.put("work_permit", work_permit);
		values.put("jsa_date", jsa_date);
		values.put("written_by", written_by);
		values.put("written_by_name", written_by_name);
		values.put("jsa_status", jsaStatus);
		// Leaves file_name, creatorId, serverId, ownerKey, status and modified_on unchanged; the
		// result is the updated row count, 1 or 0 for a given id.
		values.put(JSADao.COLUMN_IS_SYNCED, "No");

		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
					new String[] { String.valueOf(jsaId) });
		} catch (Exception ex) {
			res = 0;
			Log.e("Error in while inserting", ex.toString());
		}
		return res;

	}

	/**
	 * get JSA from tblJSA
	 * 
	 */
	public ArrayList<JSABean> getData(String query, String alias) {
		// alias is placed directly before creatorId and ownerKey, so pass "" for an unaliased
		// table or, for example, "j." when the query names the table j.
		String finalQuery = getFinalQuery(query, alias);
		Cursor c = null;
		ArrayList<JSABean> arList = null;
		c = AppDatabase.get(finalQuery, mContext);

		try {
			arList = JSADao.cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null) {
			arList = new ArrayList<JSABean>();
		}
		return arList;
	}

	public JSABean getById(long id) {
		Cursor c = null;
		ArrayList<JSABean> arList = null;
		// Not passed through getFinalQuery, so any row with status 'A' and this id is returned
		// whoever created it; otherwise the result is null.
		String finalQuery = QUERY_GET_ALL + " AND id=" + id;
		c = AppDatabase.get(finalQuery, mContext);

		try {
			arList = JSADao.cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList != null && arList.size() > 0) {
			return arList.get(0);
		}
		return null;
	}

	/**
	 * get JSA record to show on front end from tblJSA
	 * 
	 */

	public ArrayList<JSAShowBean> getDataShow(String query, String alias) {
		// cursorToShowBean reads by position, so the query must select file_name, activity_name,
		// work_area_name, site_name, company_name, jsa_date and id in that order.
		String finalQuery = getFinalQuery(query, alias);
		Cursor c = null;
		ArrayList<JSAShowBean> arList = null;
		c = AppDatabase.get(finalQuery, mContext);

		try {
			arList = cursorToShowBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList == null) {
			arList = new ArrayList<JSAShowBean>();
		}
		return arList;
	}

	/**
	 * delete JSA from tblJSA
	 * 
	 */
	public long deleteRecord(int id) {
		// Returns 1 whether or not a row matched the id.
		String whereClause = "id=" + id;
		AppDatabase.deletedData(TABLE_NAME, whereClause);
		return 1;
	}

	/**
	 * used to null a columns value that is no needed.
	 * 
	 */
	public long deleteColumnValue(String column, String id) {
		// column is used as given as the column name; the row is also marked unsynced, and the
		// updated row count is returned.
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(JSADao.COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * get labelValue bean Data of JSA in tblJSA
	 * 
	 */

	public ArrayList<LabelValueBean> getDataLVB(String query, String alias) {
		String finalQuery = getFinalQuery(query, alias);
		Cursor c = null;
		ArrayList<LabelValueBean> arList = null;
		c = AppDatabase.get(finalQuery, mContext);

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
	 * Reads columns by index in the order of QUERY_TABLE_CREATE, so it needs SELECT * or the same
	 * column order. It returns null for a null cursor, an empty list when there are no rows, and
	 * it closes the cursor itself.
	 */
	public static ArrayList<JSABean> cursorToBean(Cursor cursor) {
		if (cursor == null)
			return null;
		ArrayList<JSABean> list = new ArrayList<JSABean>();
		if (cursor.moveToFirst()) {

			do {
				JSABean f = new JSABean();
				f.setId(cursor.getInt(0));
				f.setFileName(cursor.getString(1));
				f.setCompanyId(cursor.getInt(2));
				f.setCompanyName(cursor.getString(3));
				f.setSiteId(cursor.getInt(4));
				f.setSiteName(cursor.getString(5));
				f.setWorkAreaId(cursor.getInt(6));
				f.setWorkAreaName(cursor.getString(7));
				f.setAddress(cursor.getString(8));
				f.setActivityName(cursor.getString(9));
				f.setWorkPermitNum(cursor.getString(10));
				f.setJsaDate(cursor.getString(11));
				f.setWrittenBy(cursor.getInt(12));
				f.setWrittenByName(cursor.getString(13));
				f.setJsaStatus(cursor.getString(14));

				f.setModified_on(cursor.getString(15));
				f.setIsSynced(cursor.getString(16));
				f.setStatus(cursor.getString(17));

				// these columns may be missing in older tables
				try {
					// If one of these reads throws, the fields after it stay unset while the row
					// is still added.
					f.setServerId(cursor.getString(18));
					f.setOwnerKey(cursor.getString(19));
					f.setCreatorId(cursor.getString(20));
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

	private ArrayList<JSAShowBean> cursorToShowBean(Cursor cursor) {
		if (cursor == null)
			return null;
		ArrayList<JSAShowBean> list = new ArrayList<JSAShowBean>();
		if (cursor.moveToFirst()) {

			do {
				JSAShowBean f = new JSAShowBean();
				f.setFileName(cursor.getString(0));
				f.setActivityName(cursor.getString(1));
				f.setWorkAreaName(cursor.getString(2));
				f.setSiteName(cursor.getString(3));
				f.setCompanyName(cursor.getString(4));
				f.setJsaDate(cursor.getString(5));
				f.setId(cursor.getInt(6));
				list.add(f);

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		if (cursor == null)
			return null;
		ArrayList<LabelValueBean> list = new ArrayList<LabelValueBean>();
		if (cursor.moveToFirst()) {
			do {
				// file_name in column 1 becomes the label and id in column 0 becomes the value.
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
	 * Job steps and team members are copied with ref_id 0, while key tasks, hazards, consequences
	 * and controls are joined to their Final job step so that ref_id holds that step's
	 * job_step_type_id. A failed insert only makes runQuery return false, so the later copies
	 * still run.
	 */
	public void populateTempTablesForEdit(int jId) {
		try {
			

			String qJobStep = "insert into tblJobStepsTemp (self_id,ref_id,risk_level,responsible_id) select job_step_type_id,0,risk_level,responsible_id from tblJobStepsFinal where jsa_id="
					+ jId;
			runQuery(qJobStep);

			String qTeamMember = "insert into tblTeamMemberTemp (self_id,ref_id)  select person_id,0 from tblTeamMemberFinal where jsa_id="
					+ jId;
			runQuery(qTeamMember);

			String qKeyTasks = "insert into tblKeyTasksTemp (self_id,ref_id)  select fnl.key_step_id,steps.job_step_type_id from tblKeyTasksFinal fnl,tblJobStepsFinal steps where fnl.job_step_id  in (select id from tblJobStepsFinal where jsa_id="
					+ jId + ") AND fnl.job_step_id=steps.id ";
			runQuery(qKeyTasks);

			String qHazards = "insert into tblHazardsTemp (self_id,ref_id,hazardImage)  select fnl.hazard_type_id,steps.job_step_type_id ,hazardImage from tblHazardsFinal fnl,tblJobStepsFinal steps where fnl.job_step_id in (select id from tblJobStepsFinal where jsa_id="
					+ jId + ")  AND fnl.job_step_id=steps.id ";
			runQuery(qHazards);

			String qConsequences = "insert into tblConsequencesTemp (self_id,ref_id)  select fnl.consequence_type_id,steps.job_step_type_id from tblConsequencesFinal fnl,tblJobStepsFinal steps where fnl.job_step_id in (select id from tblJobStepsFinal where jsa_id="
					+ jId + ")  AND fnl.job_step_id=steps.id ";
			runQuery(qConsequences);

			String qSafetyControls = "insert into tblControlsTemp (self_id,ref_id)  select fnl.control_type_id,steps.job_step_type_id from tblControlsFinal fnl,tblJobStepsFinal steps where fnl.job_step_id in (select id from tblJobStepsFinal where jsa_id="
					+ jId + ")  AND fnl.job_step_id=steps.id ";
			boolean status = runQuery(qSafetyControls);
			// Only the result of the last copy is printed.
			System.out.println(status);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronized on this instance, so calls through one JSADao run one at a time; any exception
	 * is printed and reported as false.
	 */
	public synchronized boolean runQuery(String query) {
        boolean status = true;
        try {
            _database.execSQL(query);
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }
	
	/**
	 * field can be any column name and value is stored as given; the row is marked unsynced, and
	 * exceptions are logged instead of thrown.
	 */
	public void updateTableField(String field, String value,int id){
		try {
			ContentValues values = new ContentValues();
			values.put(field, value);
			values.put(JSADao.COLUMN_IS_SYNCED, "No");
			
			_database.update(TABLE_NAME, values, COLUMN_ID + "=?",
						new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e("DB Error",e.toString());
			e.printStackTrace();
		}
	}
	
	public String getServerIdById(String id) {
		// When AppProperties.isNull accepts the id, "" is returned without querying.
		if(AppProperties.isNull(id)) return "";
		return AppDatabase.getColumnValue(TABLE_NAME,"serverId","id="+id,_database);
	}
	
	// limits the query to the records visible to the current user
	private String getFinalQuery(String query, String alias) {
		// Example: a non-admin with user id 7 and alias "j." turns "SELECT * from tblJSA j WHERE
		// status='A'" into "SELECT * from tblJSA j WHERE  j.creatorId = '7'  AND status='A'". An
		// admin gets "(j.creatorId = '7' OR j.ownerKey = '...')". A missing user id or owner key
		// becomes "-1".
		boolean isAdmin = AppProperties.isUserAdmin(mContext);
		String creatorPortion;
		if(isAdmin) {
			creatorPortion = " (" +alias+"creatorId = '"+AppProperties.getUserId(mContext, "-1")+"' OR " +alias+ "ownerKey = '"+AppProperties.getUserOwnerKey(mContext, "-1")+"') ";
		} else {
			creatorPortion = " " +alias+"creatorId = '"+AppProperties.getUserId(mContext, "-1")+"' ";
		}
		// The test needs " where " with spaces on both sides. replaceFirst with (?i) changes only
		// the first match, so if a subquery's WHERE comes first, the condition goes into the
		// subquery.
		if(query.toLowerCase().contains(" where ")) {
			query = query.replaceFirst("(?i) where ", " WHERE " + creatorPortion + " AND ");
		} else {
			// With no WHERE the condition is appended at the very end, so it would follow any
			// ORDER BY or GROUP BY already in the query.
			query = query + " WHERE " + creatorPortion;
		}
		return query;
	}
}
