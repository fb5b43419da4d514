/*
 * Reads and writes group rows in the SQLite table tblGroups. The constructor opens one shared
 * database handle, which inserts, updates, soft deletes and column lookups all use; the other
 * reads go through AppDatabase.get with the Context. Rows are never removed: deleting sets status
 * to 'D' and marks the row unsynced. getGroupsData splits all group names into a "#" bucket and A
 * to Z buckets and returns only the buckets that have entries.
 */
package com.valsabex.tst.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsabex.tst.beans.GroupsDataBean;
import com.valsabex.tst.beans.IdNameBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.LabelValueSelectBean;
import com.valsabex.tst.common.AppProperties;

import java.util.ArrayList;

public class GroupsDao {
	public static String TABLE_NAME="tblGroups";
	/**
	 * cursorToBean reads columns by position, so a SELECT * result depends on this column order:
	 * id, name, modified_on, isSynced, status, serverId, ownerKey, creatorId, groupId.
	 */
	public static  final  String QUERY_TABLE_CREATE=
	"create table "+GroupsDao.TABLE_NAME+" (id integer " +
	"primary key autoincrement," +
	" name text, " +
	"modified_on text, " +
	"isSynced text, " +
	"status text, " +
	"serverId text, " +
	"ownerKey text, " +
	"creatorId text, " +
	"groupId text);";
	/**
	 * Only active rows ('A') are returned here, while QUERY_GET_MODIFIED also returns soft-deleted
	 * rows, because deleting sets isSynced to 'No'.
	 */
	public static  final String QUERY_GET_ALL="SELECT * from "+GroupsDao.TABLE_NAME+" WHERE status='A'";
	/**
	 * serverId is column 0 and name is column 1; cursorToLabelValueBean depends on that order.
	 */
	public static  final String QUERY_GET_ALL_LABEL_VALUE="SELECT serverId,name from "+GroupsDao.TABLE_NAME+" WHERE status='A'";
	public static  final String QUERY_GET_MODIFIED="SELECT * from "+GroupsDao.TABLE_NAME+" WHERE isSynced='No'";
	public static String COLUMN_ID="id";
	public static String COLUMN_NAME="name";
	public static String COLUMN_MODIFIED_ON="modified_on";
	public static String COLUMN_IS_SYNCED="isSynced";
	public static String COLUMN_STATUS="status";	
	 Context mContext;
	 SQLiteDatabase _database;
	/**
	 * The database opened here stays in _database for the life of this object.
	 */
	public GroupsDao(Context ctx){
		mContext=ctx;
		_database=AppDatabase.openDataBase(ctx);
	}
			

		/**
		 * Every new row starts active. The four key fields go through AppProperties.NVL with "-1"
		 * as the fallback. The result is the value SQLiteDatabase.insert returns, or 0 if it
		 * threw.
		 */
		public long insertData(String serverId,String name,String recordTime,String isSynced,String ownerKey,String creatorId,String groupId)
		{
			ContentValues values = new ContentValues();
		    values.put(COLUMN_NAME, name);
		    values.put(COLUMN_STATUS,"A");
		    values.put(COLUMN_MODIFIED_ON,recordTime);	
		    values.put(COLUMN_IS_SYNCED,isSynced);
		    values.put("ownerKey",AppProperties.NVL(ownerKey, "-1"));
		    values.put("serverId",AppProperties.NVL(serverId, "-1"));			    
		    values.put("creatorId",AppProperties.NVL(creatorId, "-1"));
		    values.put("groupId",AppProperties.NVL(groupId, "-1"));
	
		    long res=0;
		    try{res=_database.insert(TABLE_NAME, null, values);}
		    catch(Exception e){Log.e("Error in while inserting", e.toString());}
		    return res;
		
		}
		/**
		 * A non-null local id selects the row by id; otherwise serverId selects it. Either way the
		 * row is set back to status 'A'. The result is the number of updated rows, or 0 if the
		 * update threw.
		 */
		public long updateData(String id,String groupName,String dateModified,String isSynced,String serverId)
		{
			ContentValues values = new ContentValues();
		    values.put(COLUMN_NAME, groupName);
		    values.put(COLUMN_STATUS,"A");
		    values.put(COLUMN_MODIFIED_ON,dateModified);
		    values.put(COLUMN_IS_SYNCED,isSynced);
		    long res=0;
		    try{
		    	if(!AppProperties.isNull(id))
		    		res=_database.update(TABLE_NAME,values,COLUMN_ID+"=?",new String[]{id});
		    	else
		    		res=_database.update(TABLE_NAME,values,"serverId=?",new String[]{serverId});
		    }
		    catch(Exception e){Log.e("Error in while inserting", e.toString());}
		    return res;
		
		}
		
		/**
		 * The query must return the table's columns in schema order for cursorToBean. A failed
		 * conversion gives an empty list rather than null.
		 */
		public ArrayList<IdNameBean> getData(String query){ 								
			 ArrayList<IdNameBean> arList=null;
				Cursor c=AppDatabase.get(query,mContext);		
				try{
					arList=cursorToBean(c);
				} catch (Exception e) {				
					Log.i("Error in getting data ",e.toString());
				}			
				c.close();
				if(arList==null)
					arList=new ArrayList<IdNameBean>();
				return arList;
		 }
		
		
		/**
		 * A null id returns "" without querying; a missing row also ends as
		 * AppProperties.NVL(null).
		 */
		public String getNameById(String id){
		if(AppProperties.isNull(id))return "";
		String result=null;
			 // The id is inserted as a quoted literal, for example 5 becomes '5'. SQLite's integer
			 // affinity on id still matches it against the number.
			 Cursor c=AppDatabase.get("SELECT "+COLUMN_NAME+" FROM "+TABLE_NAME+" WHERE "+COLUMN_ID+"="+quoteLiteral(id),mContext);
				try{
					if(c.moveToFirst()){result=c.getString(0);}
				} catch (Exception e) {				
					Log.i("Error in getting data ",e.toString());
				}finally{
					try{if(c!=null){c.close();}
					// This closes the shared database after the lookup, as getIdByName and
					// getDataLVB also do.
					AppDatabase.closedatabase();
					}
					catch(Exception e){};
				}
				return AppProperties.NVL(result);
		}
		public String getIdByName(String name){
			 String id=null;
			 // quotes are doubled so the name stays inside the SQL literal
			 String safeName=name==null?null:name.replace("'","''");
			 Cursor c=AppDatabase.get("SELECT "+COLUMN_ID+" FROM "+TABLE_NAME+" WHERE "+COLUMN_NAME+"='"+safeName+"' ",mContext);
				try{
					if(c.moveToFirst()){id=c.getString(0);}
				} catch (Exception e) {				
					Log.i("Error in getting data ",e.toString());
				}finally{
					try{if(c!=null){c.close();}
					AppDatabase.closedatabase();
					}
					catch(Exception e){};
				}
				return AppProperties.NVL(id);
		}
		
		/**
		 * The row stays in the table: status 'D' hides it from QUERY_GET_ALL and
		 * QUERY_GET_LABEL_VALUE, and isSynced 'No' puts it in QUERY_GET_MODIFIED.
		 */
		public long deleteRecord(String id){
			ContentValues values = new ContentValues();
			values.put(COLUMN_STATUS, "D");
			values.put(COLUMN_IS_SYNCED, "No");
			return _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
		}
		/**
		 * The given column is set to NULL on the row with this id, and the row is marked unsynced.
		 */
		public long deleteColumnValue(String column,String id){
			ContentValues values = new ContentValues();
			values.putNull(column);
			values.put(COLUMN_IS_SYNCED, "No");
			return _database.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{id});
		}
		
		
		
		//get label value Object
		public ArrayList<LabelValueBean> getDataLVB(String query){ 								
			 ArrayList<LabelValueBean> arList=null;
				Cursor c=AppDatabase.get(query,mContext);		
				try{
					arList=cursorToLabelValueBean(c);
				} catch (Exception e) {				
					Log.i("Error in getting data ",e.toString());
				}			
				c.close();
				AppDatabase.closedatabase();
				if(arList==null)
					arList=new ArrayList<LabelValueBean>();
				return arList;
		 }
		
						
		/**
		 * A null cursor gives null, and a cursor with no rows gives an empty list. This method
		 * closes the cursor itself, so callers that close it again only repeat the close.
		 */
		public static ArrayList<IdNameBean> cursorToBean(Cursor cursor) {
			ArrayList<IdNameBean> sl;
			
					if(cursor==null)sl=null; 
					else{
						sl= new ArrayList<IdNameBean>();
						if (cursor.moveToFirst()) {
						    do {
						    	IdNameBean f=new IdNameBean();
						    	f.setId(cursor.getInt(0));
								f.setName(cursor.getString(1));
								f.setModified_on(cursor.getString(2));
								f.setIsSynced(cursor.getString(3));
								f.setStatus(cursor.getString(4));
								// Columns 5 to 8 are read inside their own try, so a query that
								// selects only the first five columns still yields beans. Those
								// four fields are then left unset.
								try{
									f.setServerId(cursor.getString(5));
									f.setOwnerKey(cursor.getString(6));
									f.setCreatorId(cursor.getString(7));
									f.setGroupId(cursor.getString(8));
								}catch(Exception e){}
								sl.add(f);
						    } while (cursor.moveToNext());
						}
						
						if (cursor != null && !cursor.isClosed()) {
					        cursor.close();
					    }
					}
			return sl;
		}
		
		
		//for label Value Object
		  private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
			  ArrayList<LabelValueBean> sl;
			  LabelValueBean lvl;
			  if (cursor == null)
				  sl = null;
			  else {
				  sl = new ArrayList<LabelValueBean>();
				  if (cursor.moveToFirst()) {
					  do {
						  // Column 1 (name) is passed first and column 0 (serverId) second, which
						  // matches the order of QUERY_GET_ALL_LABEL_VALUE and getGroupItems.
						  lvl = new LabelValueBean(cursor.getString(1),cursor.getString(0));
						  sl.add(lvl);
					  } while (cursor.moveToNext());
				  }
			 	  if (cursor != null && !cursor.isClosed()) {
					  cursor.close();
				  }
			 }
			 return sl;
		 }
						    		  
		  //for label Value Select Object
		  private ArrayList<LabelValueSelectBean> cursorToLabelValueSelectBean(Cursor cursor) {
			  ArrayList<LabelValueSelectBean> sl;
			  LabelValueSelectBean lvl;
			  if (cursor == null)
				  sl = null;
			  else {
				  sl = new ArrayList<LabelValueSelectBean>();
				  if (cursor.moveToFirst()) {
					  do {
						  // Uses the same column order as cursorToLabelValueBean: column 1, then
						  // column 0.
						  lvl = new LabelValueSelectBean(cursor.getString(1),cursor.getString(0));
						  sl.add(lvl);
					  } while (cursor.moveToNext());
				  }
			 	  if (cursor != null && !cursor.isClosed()) {
					  cursor.close();
				  }
			 }
			 return sl;
		 }
			
		
		
	  public String getServerIdByName(String name){
		  // A null name returns "0" instead of querying. Quotes are doubled, so O'Neil is matched
		  // as 'O''Neil'.
		  return AppProperties.isNull(name)?"0":AppDatabase.getColumnValue(TABLE_NAME, "serverId", "name='"+name.replace("'","''")+"'", _database); 
	  }
	  public String getServerIdById(String id){
		  // A null id returns "" before quoteLiteral is reached.
		  return AppProperties.isNull(id)?"":AppDatabase.getColumnValue(TABLE_NAME, "serverId", "id="+quoteLiteral(id), _database); 
	  }

	  /**
	   * Doubles each single quote and wraps the result, so a'b becomes 'a''b'. value must not be
	   * null.
	   */
	  private static String quoteLiteral(String value){
		  return "'"+value.replace("'","''")+"'";
	  }
	  
	 public String getDefaultGroupId(Context ctx){
		 // Matches the exact name 'Default' regardless of status; ctx is not read.
		 return  AppDatabase.getColumnValue(TABLE_NAME, "serverId", "name='Default'", _database);
	 }
	  
	 /**
	  * The query does not filter on status, so soft-deleted groups also appear in the buckets.
	  */
	 public  ArrayList<LabelValueSelectBean> getGroupItems(String grp){     
	    	String safeGrp=grp==null?null:grp.replace("'","''");
	    	// Prefix match: "A" builds name like'A%'. SQLite LIKE ignores ASCII case by default,
	    	// so lowercase names fall in the same bucket. "#" takes every name no letter takes.
	    	String query="SELECT serverId,name FROM "+GroupsDao.TABLE_NAME+" WHERE "+("#".equals(grp)?"upper(substr(name,1,1)) NOT BETWEEN 'A' AND 'Z'":"name like'"+safeGrp+"%'");
	    	ArrayList<LabelValueSelectBean> arList=null;
			Cursor c=AppDatabase.get(query,mContext);		
			try{
				arList=cursorToLabelValueSelectBean(c);
			} catch (Exception e) {				
				Log.i("Error in getting data ",e.toString());
			}			
			c.close();
			if(arList==null)
				arList=new ArrayList<LabelValueSelectBean>();
			return arList;
		}
	    	
	 /**
	  * getGroupItems runs one query per bucket, 27 in all. Buckets with no items are dropped, and
	  * the rest keep the order of getAlphabetList.
	  */
	 public ArrayList<GroupsDataBean> getGroupsData(){		
		    ArrayList<GroupsDataBean> arList=getAlphabetList();
			ArrayList<LabelValueSelectBean> dtTemp;	
			for(GroupsDataBean hBean:arList){ 
						dtTemp=getGroupItems(hBean.getName());
					if(dtTemp==null)dtTemp=new ArrayList<LabelValueSelectBean>();
						hBean.setItems(dtTemp);
			}
			ArrayList<GroupsDataBean> finalList=new ArrayList<GroupsDataBean>();
			for(GroupsDataBean tempBean : arList){
							if(tempBean.getItems()!=null  && tempBean.getItems().size()>0){
								finalList.add(tempBean);
							}
			}							
			return finalList;
		}
	
	/**
	 * Fixes the bucket order: "#" first, then A to Z. Each name is also the prefix that
	 * getGroupItems matches.
	 */
	private ArrayList<GroupsDataBean> getAlphabetList() {		
		ArrayList<GroupsDataBean> alpaList=new ArrayList<GroupsDataBean>();
		alpaList.add(new GroupsDataBean("#"));
		alpaList.add(new GroupsDataBean("A"));
		alpaList.add(new GroupsDataBean("B"));
		alpaList.add(new GroupsDataBean("C"));
		alpaList.add(new GroupsDataBean("D"));
		alpaList.add(new GroupsDataBean("E"));
		alpaList.add(new GroupsDataBean("F"));
		alpaList.add(new GroupsDataBean("G"));
		alpaList.add(new GroupsDataBean("H"));
		alpaList.add(new GroupsDataBean("I"));
		alpaList.add(new GroupsDataBean("J"));
		alpaList.add(new GroupsDataBean("K"));
		alpaList.add(new GroupsDataBean("L"));
		alpaList.add(new GroupsDataBean("M"));
		alpaList.add(new GroupsDataBean("N"));
		alpaList.add(new GroupsDataBean("O"));
		alpaList.add(new GroupsDataBean("P"));
		alpaList.add(new GroupsDataBean("Q"));
		alpaList.add(new GroupsDataBean("R"));
		alpaList.add(new GroupsDataBean("S"));
		alpaList.add(new GroupsDataBean("T"));
		alpaList.add(new GroupsDataBean("U"));
		alpaList.add(new GroupsDataBean("V"));
		alpaList.add(new GroupsDataBean("W"));
		alpaList.add(new GroupsDataBean("X"));
		alpaList.add(new GroupsDataBean("Y"));
		alpaList.add(new GroupsDataBean("Z")); 	    
		return alpaList;
	}

}
