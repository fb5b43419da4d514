/*
 * Keeps key tasks in three SQLite tables: a master list, a staging table of links, and a final
 * table of key steps per job step. Master rows are soft-deleted by setting status from 'A' to 'D'.
 * Local edits set isSynced to "No" so QUERY_GET_MODIFIED finds them, while updateDataKC sets it to
 * "Yes". Links staged with insertTempData under a ref_id are copied by insertDataFinal into the
 * final table under a job step id. Reads map cursor columns by position, so projections must
 * follow the column order of the create statements.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;
import java.util.Date;

public class KeyTasksDao {

    /**
     * org_name holds the name copied at insert time, so later renames in the master table do not
     * reach these rows.
     */
    public static String TABLE_NAME_FINAL = "tblKeyTasksFinal";

    public static String TABLE_NAME = "tblKeyTasks";

    /**
     * Each row pairs a master task id (self_id) with a ref_id; reads and copies select on ref_id,
     * and deleteRecord selects on self_id.
     */
    public static String TABLE_NAME_TEMP = "tblKeyTasksTemp";

    public static final String QUERY_TABLE_CREATE_FINAL = "create table "
            + TABLE_NAME_FINAL
            + " (" +
            "id integer primary key autoincrement, " +
            "key_step_id integer, " +
            "job_step_id integer, " +
            "org_name text, " +
            "modified_on TIMESTAMP, " +
            "isSynced text, " +
            "status text);";

    public static final String QUERY_TABLE_CREATE = "create table "
            + TABLE_NAME
            + " (" +
            "id integer primary key autoincrement, " +
            "name text, " +
            "modified_on text, " +
            "isSynced text, " +
            "status text, " +
            "serverId text, " +
            "ownerKey text, " +
            "creatorId text, " +
            "groupId text" +
            ");";

    public static final String QUERY_TABLE_CREATE_TEMP = "create table "
            + TABLE_NAME_TEMP
            + " (" +
            "id integer primary key autoincrement, " +
            "self_id integer, " +
            "ref_id integer" +
            ");";

    public static final String QUERY_GET_ALL = "SELECT * from "
            + TABLE_NAME + " WHERE status='A'";

    public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
            + TABLE_NAME + " WHERE status='A'";

    /**
     * updateData, deleteRecord and deleteColumnValue all set isSynced to "No", so this query also
     * returns soft-deleted rows.
     */
    public static final String QUERY_GET_MODIFIED = "SELECT * from "
            + TABLE_NAME + " WHERE isSynced='No'";

    public static String COLUMN_ID = "id";

    public static String COLUMN_NAME = "name";

    public static String COLUMN_MODIFIED_ON = "modified_on";

    public static String COLUMN_IS_SYNCED = "isSynced";

    public static String COLUMN_STATUS = "status";

    Context mContext;
    SQLiteDatabase _database;

    /**
     * Seeds five rows when no active row exists, marked synced with a fixed old timestamp so
     * QUERY_GET_MODIFIED skips them. The check looks only for status 'A', so soft-deleting every
     * row makes the next construction add the five again.
     */
    public KeyTasksDao(Context ctx) {
        this.mContext = ctx;
        _database = AppDatabase.openDataBase(ctx);
        if(!AppDatabase.alreadyExists(TABLE_NAME, COLUMN_STATUS + "='A'")){
            insertData(null, "Not Applicable", "2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
            insertData(null, "As for job step 1", "2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
            insertData(null, "As for job step 2", "2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
            insertData(null, "As for job step 3", "2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
            insertData(null, "As for job step 4", "2010-01-01T00:00:00.000Z","Yes","-1","-1","-1");
        }
    }

    /**
     * The four reference fields go through AppProperties.NVL with "-1" as the fallback. Returns
     * the new row id, -1 when SQLite rejects the row, or 0 when an exception is caught here.
     */
    public long insertData(String serverId, String name, String recordTime, String isSynced, String ownerKey, String creatorId, String groupId) {

        long res = 0;

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, name);
        values.put(COLUMN_STATUS, "A");
        values.put(COLUMN_MODIFIED_ON, recordTime);
        values.put(COLUMN_IS_SYNCED, isSynced);
        values.put("ownerKey", AppProperties.NVL(ownerKey,"-1"));
        values.put("serverId",AppProperties.NVL(serverId,"-1"));
        values.put("creatorId", AppProperties.NVL(creatorId,"-1"));
        values.put("groupId", AppProperties.NVL(groupId,"-1"));

        try {
            res = _database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

    /**
     * Local rename by id: stamps the current time and marks the row unsynced so QUERY_GET_MODIFIED
     * returns it. Returns the number of rows changed, which is 0 for an unknown id or a caught
     * exception.
     */
    public long updateData(String id, String name) {
        long res = 0;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_MODIFIED_ON, AppProperties.convertDateToString(new Date()));
        values.put(COLUMN_IS_SYNCED, "No");

        try {
            res = _database.update(TABLE_NAME, values, COLUMN_ID
                    + "=?", new String[] { id });
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

    /**
     * Matches on serverId, not the local id, keeps the given modified_on and marks the row synced.
     * Rows inserted without a serverId all hold "-1", so passing "-1" updates every one of them.
     */
    public long updateDataKC(String id, String name, String dateModified, String groupId) {
        long res = 0;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_MODIFIED_ON, dateModified);
        values.put("groupId", groupId);
        values.put(COLUMN_IS_SYNCED, "Yes");

        try {
            res = _database.update(TABLE_NAME, values, "serverId=?", new String[] { id });
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

    /**
     * A mapping exception is logged and, like an empty result, gives an empty list rather than
     * null.
     */
    public ArrayList<KeyTasksBean> getData(String query) {
        ArrayList<KeyTasksBean> arList = null;
        Cursor c = AppDatabase.get(query, mContext);
        try {
            arList = cursorToBean(c);
        } catch (Exception e) {
            Log.i("Error in getting data ", e.toString());
        }

        c.close();

        if (arList == null) {
            arList = new ArrayList<KeyTasksBean>();
        }

        return arList;
    }

    /**
     * The id is joined into the SQL unquoted, so it must be numeric text to match a row.
     */
    public String getNameById(String id) {
        String name = null;
        Cursor c = AppDatabase.get("SELECT " + COLUMN_NAME + " FROM "
                + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + id, mContext);
        try {
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception e) {
            Log.i("Error in getting data ", e.toString());
        }

        c.close();

        return AppProperties.NVL((name));
    }

    /**
     * Returns the id of the first matching row, whether active or not; a null name is searched as
     * the text "null" through String.valueOf.
     */
    public String getIdByName(String name) {
        String id = null;
        // Quotes in the name are doubled so they stay part of the SQL literal
        Cursor c = AppDatabase.get("SELECT " + COLUMN_ID + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_NAME + "='" + String.valueOf(name).replace("'", "''") + "' ", mContext);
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
     * Soft delete: the row leaves the active queries but stays for QUERY_GET_MODIFIED. Exceptions
     * from this update are not caught.
     */
    public long deleteRecord(String id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, "D");
        values.put(COLUMN_IS_SYNCED, "No");

        long res = _database.update(TABLE_NAME, values, COLUMN_ID
                + "=?", new String[]{id});
        // Removes staged links to the deleted task so insertDataFinal cannot copy it; a failure
        // here is ignored and leaves the returned count unchanged.
        try{_database.delete(TABLE_NAME_TEMP, "self_id=?", new String[]{id});}
        catch(Exception e){}
        return res;
    }

    /**
     * The column name is used as given, so it must be a column of tblKeyTasks.
     */
    public long deleteColumnValue(String column, String id) {
        ContentValues values = new ContentValues();
        values.putNull(column);
        values.put(COLUMN_MODIFIED_ON, AppProperties.convertDateToString(new Date()));
        values.put(COLUMN_IS_SYNCED, "No");

        return _database.update(TABLE_NAME, values, COLUMN_ID
                + "=?", new String[] { id });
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

        if (arList == null) {
            arList = new ArrayList<LabelValueBean>();
        }

        return arList;
    }

    /**
     * Positions 0 to 4 are id, name, modified_on, isSynced and status, and positions 5 to 8 are
     * serverId, ownerKey, creatorId and groupId, as in the create statement. Closes the cursor and
     * returns null only for a null cursor.
     */
    public static ArrayList<KeyTasksBean> cursorToBean(Cursor cursor) {
        ArrayList<KeyTasksBean> list;

        if (cursor == null) {
            list = null;
        } else {
            list = new ArrayList<KeyTasksBean>();
            if (cursor.moveToFirst()) {

                do {
                    KeyTasksBean f = new KeyTasksBean();
					f.setId(cursor.getInt(0));
                    f.setName(cursor.getString(1));
					f.setModified_on(cursor.getString(2));
                    f.setIsSynced(cursor.getString(3));
                    f.setStatus(cursor.getString(4));
                    // With a five-column projection, such as the one getFinalData uses for status
                    // "S", these reads can throw. The exception is swallowed, and the row is still
                    // added with its first five fields.
                    try {
                        f.setServerId(cursor.getString(5));
                        f.setOwnerKey(cursor.getString(6));
                        f.setCreatorId(cursor.getString(7));
                        f.setGroupId(cursor.getString(8));
                    }catch (Exception e){}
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
     * Column 1 is passed first and column 0 second, so QUERY_GET_ALL_LABEL_VALUE gives the name
     * before the id.
     */
    private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
        ArrayList<LabelValueBean> list = null;

        if (cursor == null) {
            list = null;
        } else {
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
        }
        return list;
    }

    /**
     * Duplicate pairs are not checked, and insertDataFinal turns each one into its own final row.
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

    public long deleteTempRec(int refId){
        return _database.delete(TABLE_NAME_TEMP, "ref_id=?",
                new String[]{String.valueOf(refId)});
    }

    public long clearTempTable(){
        return _database.delete(TABLE_NAME_TEMP, null, null);
    }

    /**
     * The IN subquery returns each linked master row once even if it is linked twice, and it does
     * not filter out soft-deleted rows.
     */
    public ArrayList<KeyTasksBean> getTempData(int ref_id) {
        String QUERY_GET = "SELECT * from "
                + TABLE_NAME + " WHERE id in(SELECT self_id from "
                + TABLE_NAME_TEMP + " WHERE ref_id="+ref_id+")";
        return getData(QUERY_GET);
    }

    /**
     * Status "S" reads the final table itself, with key_step_id becoming the id and the stored
     * org_name becoming the name. Any other status, null included, reads the referenced master
     * rows with their current names and all columns.
     */
    public ArrayList<KeyTasksBean> getFinalData(int jst_id, String jsaStatus) {
        String QUERY_GET;
        if("S".equals(jsaStatus)) {
            QUERY_GET = "SELECT key_step_id, org_name, modified_on,isSynced,status from "
                    + TABLE_NAME_FINAL + " WHERE job_step_id=" + jst_id;
        }
        else
            QUERY_GET = "SELECT * from "
                    + TABLE_NAME + " WHERE id in(SELECT key_step_id from "
                    + TABLE_NAME_FINAL + " WHERE job_step_id="+jst_id+")";
        return getData(QUERY_GET);
    }

    /**
     * Removes the final rows of every job step whose row in the JobStepDao final table has this
     * jsa_id. Always returns 1; runQuery already catches failures.
     */
    public long clearDataFinal(long jsaId) {
        try {
            String query = "DELETE FROM " +
                    TABLE_NAME_FINAL + "  WHERE job_step_id IN(SELECT id from "+JobStepDao.TABLE_NAME_FINAL+" where jsa_id="+jsaId+")";
            runQuery(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Copies the staged links of oldJobStepId into the final table under jobStepId in one INSERT
     * ... SELECT, leaving the links in place. For example, links (self 3, ref 7) and (self 5, ref
     * 7) with insertDataFinal(7, 42) add key steps 3 and 5 under job step 42. Returns 1 whatever
     * happens.
     */
    public long insertDataFinal(long oldJobStepId, long jobStepId) {
        try {
            String query = "INSERT INTO " +
                    TABLE_NAME_FINAL + " (key_step_id, job_step_id,org_name,status,modified_on,isSynced) ";
            // The name is read from tblKeyTasks at copy time. current_date gives SQLite's
            // YYYY-MM-DD date, not the ISO timestamp text used elsewhere.
            query += "SELECT self_id,"
                    + jobStepId+
                    ",(select name from tblKeyTasks where id=ct.self_id) name,'A',current_date,'No' FROM "
                    + TABLE_NAME_TEMP + " ct WHERE ref_id=" + oldJobStepId;
            runQuery(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns false instead of throwing when execSQL fails; synchronized serializes calls on this
     * instance only.
     */
    public synchronized boolean runQuery(String query) {
        boolean flag = false;
        try {
            _database.execSQL(query);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return flag;
    }

    /**
     * Writes a final row with a fixed old modified_on, marked unsynced; insertDataKC differs only
     * in marking it synced. Both return the row id, -1 from SQLite on failure, or 0 on a caught
     * exception.
     */
    public long insertDataMigrated(String key_step_id, long job_step_id, String org_name) {

        long res = 0;

        ContentValues values = new ContentValues();
        values.put("key_step_id", key_step_id);
        values.put("job_step_id", job_step_id);
        values.put("org_name", org_name);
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

    public long insertDataKC(String key_step_id, long job_step_id, String org_name) {

        long res = 0;

        ContentValues values = new ContentValues();
        values.put("key_step_id", key_step_id);
        values.put("job_step_id", job_step_id);
        values.put("org_name", org_name);
        values.put("status", "A");
        values.put("modified_on", "2010-01-01T00:00:00.000Z");
        values.put("isSynced", "Yes");

        try {
            res = _database.insert(TABLE_NAME_FINAL, null, values);
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

}
