/*
 * Caches plan records in one SQLite table keyed by a text id taken from the bean, with modified_on
 * filled from the lmt value of the bean's metadata. insertData and updateData write the same
 * columns: the first adds a row and the second matches on id. isPlanExists checks for a row so a
 * caller can pick between them. Reads run raw SQL through AppDatabase.get and rebuild beans by
 * column position, returning empty lists rather than null.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.model.KCMetaDataBean;
import com.valsabex.tst.model.KCPlansBean;

import java.util.ArrayList;

public class PlansDao {

    public static String TABLE_NAME = "tblPlans";

    public static final String QUERY_TABLE_CREATE = "create table "
            + TABLE_NAME
            + " (" +
            "id text primary key, " +
            "name text," +
            "jsa_number text, " +
            "users_number text, " +
            "logo_number text," +
            "status text," +
            "price real," +
            "currency text, " +
            "interval text, " +
            "interval_count text, " +
            "ios_identifier text, " +
            "android_identifier text, " +
            "modified_on text);";

    /**
     * Returns every plan whatever its status, while the label/value query keeps only status
     * 'active'.
     */
    public static final String QUERY_GET_ALL = "SELECT * from "
            + TABLE_NAME;

    public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "
            + TABLE_NAME + " WHERE status='active'";

    Context mContext;
    SQLiteDatabase _database;

    public PlansDao(Context ctx) {
        this.mContext = ctx;
        _database = AppDatabase.openDataBase(ctx);
    }

    /**
     * Because id is the primary key, inserting an id that already exists makes
     * SQLiteDatabase.insert return -1 instead of replacing the row. 0 comes back only when an
     * exception is caught here.
     */
    public long insertData(KCPlansBean pBean) {

        long res = 0;

        ContentValues values = new ContentValues();

        values.put("id", pBean.getId());
        values.put("name", pBean.getName());
        values.put("jsa_number", pBean.getJsaNumber());
        values.put("users_number", pBean.getUsersNumber());
        values.put("logo_number", pBean.getLogoNumber());
        values.put("status", pBean.getStatus());
        values.put("price", pBean.getPrice());
        values.put("currency", pBean.getCurrency());
        values.put("interval", pBean.getInterval());
        values.put("interval_count", pBean.getIntervalCount());
        values.put("ios_identifier", pBean.getIosIdentifier());
        values.put("android_identifier", pBean.getAndroidIdentifier());
        values.put("modified_on", pBean.getMetadata().getLmt());

        try {
            res = _database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

    /**
     * Overwrites every column except id on the row with the bean's id, including modified_on from
     * the metadata. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public long updateData(KCPlansBean pBean) {
        long res = 0;
        ContentValues values = new ContentValues();

        values.put("name", pBean.getName());
        values.put("jsa_number", pBean.getJsaNumber());
        values.put("users_number", pBean.getUsersNumber());
        values.put("logo_number", pBean.getLogoNumber());
        values.put("status", pBean.getStatus());
        values.put("price", pBean.getPrice());
        values.put("currency", pBean.getCurrency());
        values.put("interval", pBean.getInterval());
        values.put("interval_count", pBean.getIntervalCount());
        values.put("ios_identifier", pBean.getIosIdentifier());
        values.put("android_identifier", pBean.getAndroidIdentifier());
        values.put("modified_on", pBean.getMetadata().getLmt());

        try {
            res = _database.update(TABLE_NAME, values, "id=?", new String[] { pBean.getId() });
        } catch (Exception e) {
            Log.e("Error in while inserting", e.toString());
        }
        return res;
    }

    /**
     * Any SQL text is accepted; a mapping exception is logged and yields an empty list, as does an
     * empty result.
     */
    public ArrayList<KCPlansBean> getData(String query) {
        ArrayList<KCPlansBean> arList = null;
        Cursor c = AppDatabase.get(query, mContext);
        try {
            arList = cursorToBean(c);
        } catch (Exception e) {
            Log.i("Error in getting data ", e.toString());
        }

        c.close();

        if (arList == null) {
            arList = new ArrayList<KCPlansBean>();
        }

        return arList;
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
     * Positions 0 to 12 follow the column order of the create statement, so this works with SELECT
     * * or a projection in that order. price is read as a float from a real column, and
     * interval_count is read with getInt from a text column, leaving the conversion to SQLite. The
     * metadata bean is rebuilt holding only lmt.
     */
    public static ArrayList<KCPlansBean> cursorToBean(Cursor cursor) {
        ArrayList<KCPlansBean> list;

        if (cursor == null) {
            list = null;
        } else {
            list = new ArrayList<KCPlansBean>();
            if (cursor.moveToFirst()) {

                do {
                    KCPlansBean f = new KCPlansBean();
                    f.setId(cursor.getString(0));
                    f.setName(cursor.getString(1));
                    f.setJsaNumber(cursor.getString(2));
                    f.setUsersNumber(cursor.getString(3));
                    f.setLogoNumber(cursor.getString(4));
                    f.setStatus(cursor.getString(5));
                    f.setPrice(cursor.getFloat(6));
                    f.setCurrency(cursor.getString(7));
                    f.setInterval(cursor.getString(8));
                    f.setIntervalCount(cursor.getInt(9));
                    f.setIosIdentifier(cursor.getString(10));
                    f.setAndroidIdentifier(cursor.getString(11));
                    KCMetaDataBean mb = new KCMetaDataBean();
                    mb.setLmt(cursor.getString(12));
                    f.setMetadata(mb);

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
     * The second column, the name for QUERY_GET_ALL_LABEL_VALUE, is passed first and the id
     * second. The cursor is closed here as well as by getDataLVB.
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
     * Uses the AppDatabase.alreadyExists overload that takes this DAO's open database; a null id
     * is looked up as the text "null".
     */
    public boolean isPlanExists(String id){
        // Quotes in the id are doubled so they stay part of the SQL literal
        return AppDatabase.alreadyExists(TABLE_NAME, "id='"+String.valueOf(id).replace("'", "''")+"'", _database);
    }
}
