/*
 * Keeps team members and their per-job assignments in SQLite using three tables. The main member
 * table soft-deletes rows through a status flag and tracks local changes with isSynced. A
 * temporary table links a member (self_id) to a reference id (ref_id), and a final table holds
 * person, role and signature per job id. Links are collected in the temp table, insertDataFinal
 * copies them into the final table under a job id, and signatures are then written to those final
 * rows. Reads go through AppDatabase.get and the cursor converters, while writes use the _database
 * handle opened by the constructor.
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
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TeamMemberDao {
	public static String TABLE_NAME = "tblTeamMember";
	/**
	 * Temp link rows pair a member id (self_id) with a reference id (ref_id). getTempData and
	 * insertDataFinal both select them by ref_id.
	 */
	public static String TABLE_NAME_TEMP = "tblTeamMemberTemp";
	/**
	 * insertDataFinal stores the member's name in org_name, and saveSignatureKC later matches rows
	 * by that column together with jsa_id.
	 */
	public static String TABLE_NAME_FINAL = "tblTeamMemberFinal";
	public static final String QUERY_TABLE_CREATE_FINAL = "create table "
			+ TABLE_NAME_FINAL
			+ " (id integer primary key autoincrement, person_id integer, jsa_id integer, sign_image BLOB, sign_time text,org_name text, role_id integer, role_name text, modified_on text, isSynced text, status text);";
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id integer primary key autoincrement, name text, role_id text, modified_on text, isSynced text, status text, serverId text, ownerKey text, creatorId text, groupId text);";
	public static final String QUERY_TABLE_CREATE_TEMP = "create table "
			+ TABLE_NAME_TEMP
			+ " (id integer primary key autoincrement, self_id integer, ref_id integer);";

	/**
	 * Status 'A' marks active rows. deleteRecord switches a row to 'D', so this query and the
	 * label query skip soft-deleted members.
	 */
	public static final String QUERY_GET_ALL = "SELECT * from " + TABLE_NAME
			+ " WHERE status='A'";
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
			+ TABLE_NAME + " WHERE status='A'";
	/**
	 * updateData, deleteRecord and deleteColumnValue set isSynced to 'No', so their rows show up
	 * here. insertData and updateDataKC store whatever flag the caller passes.
	 */
	public static final String QUERY_GET_MODIFIED = "SELECT * from "
			+ TABLE_NAME + " WHERE isSynced='No'";

	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_ROLE_ID = "role_id";

	public static String COLUMN_MODIFIED_ON = "modified_on";
	public static String COLUMN_IS_SYNCED = "isSynced";
	public static String COLUMN_STATUS = "status";

	Context mContext;
	SQLiteDatabase _database;

	/**
	 * Seeding happens only when no active member row exists. The four default members get role ids
	 * 1 to 4 and isSynced "Yes", so they never appear in QUERY_GET_MODIFIED.
	 */
	public TeamMemberDao(Context ctx) {
		this.mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
		if (!AppDatabase.alreadyExists(TABLE_NAME, "status='A'")) {
			insertData(null, "Person A", "1", "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Person B", "2", "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Person C", "3", "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
			insertData(null, "Person D", "4", "2010-01-01T00:00:00.000Z",
					"Yes", "-1", "-1", "-1");
		}
	}

	/**
	 * Status is always stored as 'A', and the four id columns fall back to "-1" through
	 * AppProperties.NVL. The result is the new row id, or 0 if insert threw.
	 */
	public long insertData(String serverId, String name, String role_id,
			String recordTime, String isSynced, String ownerKey,
			String creatorId, String groupId) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_ROLE_ID, role_id);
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
	 * The row is matched by local id when one is given, otherwise by serverId. Status is forced
	 * back to 'A', which also revives a soft-deleted row. groupId is kept unchanged when the
	 * argument is null, and the result is the number of rows updated.
	 */
	public long updateDataKC(String id, String name, String roleId,
			String dateModified, String isSynced, String serverId, String groupId) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_ROLE_ID, roleId);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, dateModified);
		values.put(COLUMN_IS_SYNCED, isSynced);
		if (AppProperties.isNull(groupId) == false) {
			values.put("groupId", groupId);
		}
		try {
			if (AppProperties.isNull(id) == false) {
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
	 * Only name and role change here. isSynced becomes 'No' so the edit is picked up by
	 * QUERY_GET_MODIFIED, while status and modified_on keep their stored values.
	 */
	public long updateData(String id, String name, String roleId) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_ROLE_ID, roleId);
		values.put(COLUMN_IS_SYNCED, "No");
		try {
			res = _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * The cursor is converted by cursorToBean, then closed, and AppDatabase.closedatabase is
	 * called. If conversion throws, arList stays null and the caller gets an empty list instead.
	 */
	public ArrayList<TeamMemberBean> getData(String query) {
		ArrayList<TeamMemberBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		AppDatabase.closedatabase();
		if (arList == null)
			arList = new ArrayList<TeamMemberBean>();
		return arList;
	}

	/**
	 * The id is pasted into the SQL text, and only the first matching active row is read. The
	 * result passes through AppProperties.NVL before returning.
	 */
	public String getNameById(String id) {
		String name = null;
		Cursor c = AppDatabase.get("SELECT " + COLUMN_NAME + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_ID + "=" + id
				+ " AND status='A'", mContext);
		try {
			if (c.moveToFirst())
				name = c.getString(0);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		AppDatabase.closedatabase();
		return AppProperties.NVL(name);
	}

	/**
	 * Soft-deletes through deleteRecord. Any exception is logged and the method returns 0.
	 */
	public long deleteTeamMember(int id) {
		long res = 0;
		try {
			// Deleting the reference of teamMember
			res = deleteRecord(String.valueOf(id));

		} catch (Exception e) {
			Log.e("Error in while deleting", e.toString());
		}
		return res;
	}

	/**
	 * This is a soft delete: the row stays in the table with status 'D' and isSynced 'No'. The
	 * result is the number of rows changed.
	 */
	public long deleteRecord(String id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, "D");
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * The column name is used exactly as given and set to SQL NULL. The row is also marked
	 * unsynced.
	 */
	public long deleteColumnValue(String column, String id) {
		ContentValues values = new ContentValues();
		values.putNull(column);
		values.put(COLUMN_IS_SYNCED, "No");
		return _database.update(TABLE_NAME, values, COLUMN_ID + "=?",
				new String[] { id });
	}

	/**
	 * The query must return id at column 0 and name at column 1, as QUERY_GET_ALL_LABEL_VALUE
	 * does.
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
		AppDatabase.closedatabase();
		if (arList == null)
			arList = new ArrayList<LabelValueBean>();
		return arList;
	}

	/**
	 * Columns are read by position in tblTeamMember order: id, name, role_id, modified_on,
	 * isSynced, status. The cursor is closed here as well.
	 */
	public static ArrayList<TeamMemberBean> cursorToBean(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			ArrayList<TeamMemberBean> list = new ArrayList<TeamMemberBean>();
			if (cursor.moveToFirst()) {
				do {
					TeamMemberBean f = new TeamMemberBean();
					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setRole_id(cursor.getString(2));
					f.setModified_on(cursor.getString(3));
					f.setIsSynced(cursor.getString(4));
					f.setStatus(cursor.getString(5));
					// Exceptions reading columns 6 to 9 are swallowed. This lets six-column
					// selects, such as those in getFinalData and getFinalDataToEdit, still produce
					// beans with the remaining fields left unset.
					try {
						f.setServerId(cursor.getString(6));
						f.setOwnerKey(cursor.getString(7));
						f.setCreatorId(cursor.getString(8));
						f.setGroupId(cursor.getString(9));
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

	/**
	 * Expects eight columns in order: id, name, role_id, signature blob, signature date,
	 * modified_on, isSynced, status.
	 */
	public static ArrayList<TeamMemberBean> cursorToTempBean(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			ArrayList<TeamMemberBean> list = new ArrayList<TeamMemberBean>();
			if (cursor.moveToFirst()) {
				do {
					TeamMemberBean f = new TeamMemberBean();
					f.setId(cursor.getInt(0));
					f.setName(cursor.getString(1));
					f.setRole_id(cursor.getString(2));
					f.setSignatureImage(cursor.getBlob(3));
					f.setSignatureDate(cursor.getString(4));
					f.setModified_on(cursor.getString(5));
					f.setIsSynced(cursor.getString(6));
					f.setStatus(cursor.getString(7));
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
					// The name from column 1 is passed as the first constructor argument and the
					// id from column 0 as the second.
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
	}

	/**
	 * There is no duplicate check, so inserting the same pair twice makes two rows. getTempData
	 * still returns each member once because it filters with IN.
	 */
	public long insertTempData(int selfId, int refId) {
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

	/**
	 * Removes every link for one reference id, whatever the member.
	 */
	public long deleteTempRec(int refId) {
		return _database.delete(TABLE_NAME_TEMP, "ref_id=?",
				new String[] { String.valueOf(refId) });
	}

	/**
	 * Removes one member's link to one reference id.
	 */
	public long deleteTempRec(int selfId, int refId) {
		return _database.delete(TABLE_NAME_TEMP, "self_id=? AND ref_id=?",
				new String[] { String.valueOf(selfId), String.valueOf(refId) });
	}

	/**
	 * Empties the whole temp table; passing a null where clause deletes all rows.
	 */
	public long clearTempTable() {
		return _database.delete(TABLE_NAME_TEMP, null, null);
	}

	/**
	 * Returns active members linked to ref_id, read through getData.
	 */
	public ArrayList<TeamMemberBean> getTempData(int ref_id) {
		String QUERY_GET = "SELECT * from " + TABLE_NAME
				+ " WHERE id in(SELECT self_id from "
				+ TeamMemberDao.TABLE_NAME_TEMP + " WHERE ref_id=" + ref_id
				+ ") AND status='A'";
		return getData(QUERY_GET);
	}

	/**
	 * An id of -1 gives "All", zero and other negatives give "", and positive ids are looked up
	 * among active rows only.
	 */
	public String getNameById(int id) {
		String name = "";
		if (id == -1) {
			name = "All";
		} else if(id <= 0) {
			name = "";
		}else {
			name = AppDatabase.getColumnValue(TABLE_NAME, COLUMN_NAME, COLUMN_ID
					+ "=" + id + " AND status='A'", _database);
		}
		return name;
	}

	/**
	 * Returns "0" when the name is null or blank, without touching the database.
	 */
	public String getIdByName(String name) {
		String id = "0";
		if (AppProperties.isNull(name) == false) {
			// quotes are doubled so the name stays a literal
			id = AppDatabase.getColumnValue(TABLE_NAME, COLUMN_ID,
					COLUMN_NAME + "='" + name.replace("'", "''") + "'", _database);
		}
		return id;
	}

	// Final Team Member Data

	public ArrayList<TeamMemberBean> getFinalData(int jsa_id, String jsaStatus) {
		// For status "S" the rows come straight from the final table. person_id, org_name and
		// role_id land in id, name and role_id, with 'A' as status. Any other status reloads the
		// current active member rows whose ids are linked to this job in the final table.
		String QUERY_GET;
		if ("S".equals(jsaStatus))
			QUERY_GET = "SELECT person_id, org_name, role_id,current_timestamp,'Y','A' from "
					+ TABLE_NAME_FINAL + " WHERE jsa_id=" + jsa_id;
		else
			QUERY_GET = "SELECT * from " + TABLE_NAME
					+ " WHERE id in(SELECT person_id from " + TABLE_NAME_FINAL
					+ " WHERE jsa_id=" + jsa_id + ") AND status='A'";
		return getData(QUERY_GET);
	}

	/**
	 * Mapped by cursorToBean's positions, so a final row (person_id 7, org_name "X", role_id 2,
	 * role_name "R") gives a bean with id 7, name "X", role_id 2, isSynced "Y" and status "R".
	 */
	public ArrayList<TeamMemberBean> getFinalDataToEdit(int jsa_id) {
		String QUERY_GET = "SELECT person_id, org_name, role_id,current_timestamp,'Y',role_name from "
				+ TABLE_NAME_FINAL + " WHERE jsa_id=" + jsa_id;
		return getData(QUERY_GET);
	}

	/**
	 * The result is always 1, even when runQuery reports failure or the delete throws.
	 */
	public long clearDataFinal(long jsaId) {
		try {
			String query = "DELETE FROM " + TABLE_NAME_FINAL
					+ " WHERE jsa_id=" + jsaId;

			boolean status = runQuery(query);
			System.out.println(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Copies the temp links for oldJsaId into the final table under jsaId. Example: temp row
	 * (self_id 7, ref_id 3) with insertDataFinal(3, 12) gives a final row with person_id 7, jsa_id
	 * 12 and member 7's name in org_name. The result is always 1.
	 */
	public long insertDataFinal(int oldJsaId, long jsaId) {
		try {
			String query = "INSERT INTO " + TABLE_NAME_FINAL
					+ " (person_id, jsa_id,org_name,role_id,role_name,status,modified_on,isSynced) ";
			query += "SELECT self_id," + jsaId
					+ ",(select name from tblTeamMember where id=ct.self_id) name";
			// Role id and role name both come from tblJobRole, keyed by the member's role_id. If
			// no job role matches, both columns end up NULL.
			query += " ,(SELECT id from tblJobRole where id = (SELECT role_id from tblTeamMember where id=ct.self_id)) ";
			query += " ,(SELECT name from tblJobRole where id = (SELECT role_id from tblTeamMember where id=ct.self_id)) ";
			query += " ,'A',current_date,'No' FROM " + TABLE_NAME_TEMP
					+ " ct WHERE ref_id=" + oldJsaId;
			boolean status = runQuery(query);
			System.out.println(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Signature data is stored along with the row. modified_on is set to a fixed constant
	 * timestamp, and isSynced is 'No'.
	 */
	public long insertDataMigrated(String person_id, long jsa_id,
			String org_name, String role_id, String role_name,
			byte[] sign_image, String sign_time) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("person_id", person_id);
		values.put("jsa_id", jsa_id);
		values.put("org_name", org_name);
		values.put("role_id", role_id);
		values.put("role_name", role_name);

		values.put("sign_image", sign_image);
		values.put("sign_time", sign_time);

		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_MODIFIED_ON, "2010-01-01T00:00:00.000Z");
		values.put(COLUMN_IS_SYNCED, "No");

		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Runs on the DAO's monitor so concurrent callers of this method are serialized. It returns
	 * false instead of throwing when execSQL fails.
	 */
	public synchronized boolean runQuery(String query) {
		boolean status = true;
		try {
			_database.execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	/**
	 * sign_time is the current UTC time. The quoted parts of the Joda pattern are literal text, so
	 * the stored value wraps the timestamp in ISODate("…") ending in Z. The update matches by
	 * person_id and jsa_id.
	 */
	public long saveSignatureImage(int teamMemberId, int jsaId, byte[] sImage) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("sign_image", sImage);
		values.put("sign_time", new DateTime(DateTimeZone.UTC)
				.toString("'ISODate(\"'yyyy-MM-dd'T'HH:mm:ss.SSS'Z\")'"));
		try {
			res = _database.update(TeamMemberDao.TABLE_NAME_FINAL, values,
					"person_id=? AND jsa_id=?", new String[] {
							String.valueOf(teamMemberId), String.valueOf(jsaId) });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Only the first matching row is read. The bean receives the image and date, and the method
	 * returns true, only when the blob is non-empty.
	 */
	public boolean checkSignature(TeamMemberBean eBean, int jsa_id) {
		byte[] reqImg = null;
		String reqDate = "";
		boolean exists = false;
		try {
			Cursor cursor = _database.rawQuery(
					"SELECT sign_image,sign_time FROM "
							+ TeamMemberDao.TABLE_NAME_FINAL + " WHERE person_id="
							+ eBean.getId() + " AND jsa_id=" + jsa_id, null);
			if (cursor.moveToFirst()) {
				reqImg = cursor.getBlob(0);
				reqDate = cursor.getString(1);
			}
			if (reqImg != null && reqImg.length > 0) {
				exists = true;
				eBean.setSignatureImage(reqImg);
				eBean.setSignatureDate(reqDate);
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
	 * Returns null when there is no row, the blob is null, or BitmapFactory cannot decode the
	 * bytes.
	 */
	public Bitmap getSignatureImage(int personId, int jsaId) {
		byte[] recValue = null;
		Bitmap bMap = null;
		try {
			Cursor cursor = _database.rawQuery("SELECT sign_image FROM "
					+ TABLE_NAME_FINAL + " WHERE person_id=" + personId
					+ " AND jsa_id=" + jsaId, null);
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
	 * Returns "0" for a null or blank name. Quotes in the name are doubled before it is placed in
	 * the SQL literal.
	 */
	public String getServerIdByName(String name) {
		String serverId = "0";
		if (AppProperties.isNull(name) == false) {
			serverId = AppDatabase.getColumnValue(TABLE_NAME, "serverId", COLUMN_NAME
					+ "='" + name.replace("'", "''") + "'", _database);
		}
		return serverId;
	}

	/**
	 * Returns "" for a null or blank id; otherwise the id is pasted into the where clause.
	 */
	public String getServerIdById(String id) {
		if (AppProperties.isNull(id))
			return "";
		return AppDatabase.getColumnValue(TABLE_NAME, "serverId", "id=" + id,
				_database);
	}

	/**
	 * There is no status filter, so soft-deleted rows are returned too. Unlike getData, this does
	 * not call closedatabase, and it returns the first row or null.
	 */
	public TeamMemberBean getDataById(int id) {
		ArrayList<TeamMemberBean> arList = null;
		Cursor c = AppDatabase.get("SELECT * from " + TABLE_NAME
				+ " WHERE id=" + id, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList != null && arList.size() >= 1)
			return arList.get(0);
		else
			return null;
	}

	/**
	 * String.valueOf turns a null name into the text "null", which is then searched for literally.
	 * There is no status filter, so the result may be a soft-deleted row.
	 */
	public TeamMemberBean getDataByName(String name) {
		ArrayList<TeamMemberBean> arList = null;
		Cursor c = AppDatabase.get("SELECT * from " + TABLE_NAME
				+ " WHERE name='" + String.valueOf(name).replace("'", "''") + "'", mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if (arList != null && arList.size() >= 1)
			return arList.get(0);
		else
			return null;
	}

	/**
	 * This is a hard delete keyed by serverId, not the local id. On IllegalStateException the
	 * database is closed, reopened and the delete retried once, and a failure in that retry
	 * reaches the caller.
	 */
	public long deleteRecordPerm(String id) {
		int res = 0;
		try {
			res = _database.delete(TeamMemberDao.TABLE_NAME, "serverId=?",
					new String[] { id });
		} catch (IllegalStateException e) {
			AppDatabase.closedatabase();
			_database = AppDatabase.openDataBase(mContext);
			res = _database.delete(TeamMemberDao.TABLE_NAME, "serverId=?",
					new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Writes a final-table row with no signature and no modified_on. isSynced is "Yes" and status
	 * is 'A'.
	 */
	public long insertDataKC(int person_id, long jsa_id, String org_name,
			String role_id, String role_name) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("person_id", person_id);
		values.put("jsa_id", jsa_id);
		values.put("org_name", org_name);
		values.put("role_id", role_id);
		values.put("role_name", role_name);
		values.put(COLUMN_STATUS, "A");
		values.put(COLUMN_IS_SYNCED, "Yes");
		try {
			res = _database.insert(TABLE_NAME_FINAL, null, values);
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

	/**
	 * Matches by org_name and jsaId, so every row in that job carrying the same name receives the
	 * image and date.
	 */
	public long saveSignatureKC(String teamMemberName, String jsaId,
			byte[] sImage, String signDate) {
		long res = 0;
		ContentValues values = new ContentValues();
		values.put("sign_image", sImage);
		values.put("sign_time", signDate);
		try {
			res = _database.update(TABLE_NAME_FINAL, values,
					"org_name=? AND jsa_id=?", new String[] { teamMemberName,
							jsaId });
		} catch (Exception e) {
			Log.e("Error in while inserting", e.toString());
		}
		return res;
	}

}
