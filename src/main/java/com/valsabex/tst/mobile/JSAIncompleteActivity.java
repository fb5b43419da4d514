/*
 * Lists incomplete JSA records from the local database, filtered by a file-name search, and lets
 * the user open one in the preview screen or delete it. refreshData runs the incomplete-records
 * query with a LIKE clause and AppProperties' select clause, then sets a new adapter over the
 * result; onResume calls it with an empty search so the list reloads whenever the screen returns.
 * Deleting checks the connection, the creator's permission and a confirmation; when sync is
 * required the delete goes through AppSyncTask and the local row is removed only in
 * getSyncResponseRecieved, otherwise it is removed at once. Back opens HomeActivity if no task has
 * it on top.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.sync.AppSyncListener;
import com.valsabex.tst.sync.AppSyncTask;

import java.util.ArrayList;
import java.util.List;

public class JSAIncompleteActivity extends Activity implements View.OnClickListener, AppSyncListener {

	JSADao jsaDao;
	WorkAreaDao workAreaDao;
	CommonDao commonDao;
	EditText searchText;
	
	ArrayList<JSABean> dataList;		
	MyListAdapter myItemsAdapter;    
	ListView listView;
	ImageLoader imageLoader;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_incomplete_jsa);

		imageLoader = new ImageLoader(this);		
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		String appLogo = AppProperties.brandLogo(this);
		// A branded logo URL is loaded through ImageLoader with clear_image shown meanwhile;
		// without one, the logo is hidden when branding exists, else the default logo is shown.
		if(!AppProperties.isNull(appLogo))
			{
			ImageView tstLogo = (ImageView)findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, this, tstLogo,R.drawable.clear_image);
			}
			else
			{
			ImageView tstLogo = (ImageView)findViewById(R.id.tstLogo);
			if(AppProperties.hasBrandig(getApplicationContext()))
				{
				tstLogo.setVisibility(View.GONE);
				}
				else
				{
				tstLogo.setImageResource(R.drawable.tstlogofull);
				}
			}
		TextView navText = (TextView)findViewById(R.id.navText);
		navText.setText(AppProperties.brandNavText(this));
		navText.setTextColor(AppProperties.brandNavTextColor(this));
		listView = (ListView)findViewById(R.id.lv_team_members_details);
		searchText = (EditText)findViewById(R.id.editText1);
		jsaDao = new JSADao(getApplicationContext());
		workAreaDao = new WorkAreaDao(getApplicationContext());
		commonDao = new CommonDao(getApplicationContext());
		dataList = new ArrayList<JSABean>();
		myItemsAdapter = new MyListAdapter(this, R.layout.list_item_incomplete,dataList);
		listView.setAdapter(myItemsAdapter);	
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// The row view's tag is the bean set in getView, so the clicked record is read
				// from the view rather than by position.
				JSABean item = (JSABean)v.getTag();
				if(item!=null){
					Intent i = new Intent(JSAIncompleteActivity.this,JSAPreviewActivity.class);
					Bundle b = new Bundle();
					// The preview screen gets an editable (not preview-only) record, the source
					// screen "incomplete" and the serialized bean.
					b.putBoolean("isPreviewOnly", false);
					b.putString("fromScreen", "incomplete");
					b.putSerializable("jsaBean", item);  
					i.putExtras(b);
					startActivity(i);
				}
			}
		});  
		
		findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppProperties.hideSoftKeyboard(JSAIncompleteActivity.this);
				// The search icon hides the keyboard and searches with trimmed text, while the
				// text watcher below reloads on every edit without trimming.
				refreshData(searchText.getText().toString().trim());
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				refreshData(searchText.getText().toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {	}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData("");
	}
	
	private void refreshData(String searchStr){
		// quotes are doubled so the search text stays inside the SQL string literal
		String searchClause  = " AND file_name like '%"+searchStr.replace("'", "''")+"%'";
		dataList = jsaDao.getData(JSADao.QUERY_GET_ALL_INCOMPLETE+searchClause+AppProperties.getSelectWhereClause(getApplicationContext()),"");
		// A new adapter over the new list replaces the old one, so the ListView drops rows bound
		// to the previous list.
		myItemsAdapter = new MyListAdapter(this, R.layout.list_item_incomplete,dataList);
		listView.setAdapter(myItemsAdapter);
		myItemsAdapter.notifyDataSetChanged();
	}
	
	private class MyListAdapter extends ArrayAdapter<JSABean> {

		private ArrayList<JSABean> items;

		public MyListAdapter(Context context, int viewResourceId,ArrayList<JSABean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		@Override
		public int getCount() {
			return items.size();
		}    	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused, so text, delete listener and tag are all reset here for
			// the row now shown.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_incomplete, null);
			}
			final JSABean eBean = items.get(position);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			ImageView delete = (ImageView)v.findViewById(R.id.btnDelete);
						
			// The row text reads yyMMdd-<work area name>-<activity name>, with the work area name
			// looked up in the database each time a row is bound.
			String textStr = AppProperties.changeDateFormat(eBean.getJsaDate(), "yyyy-MM-dd", "yyMMdd");
			textStr = textStr +"-"+workAreaDao.getNameById(eBean.getWorkAreaId());
			textStr = textStr+"-"+eBean.getActivityName(); 
			tvName.setText(textStr);	
			delete.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The delete listener captures this row's bean, so it deletes by that bean's
					// local id even after the row is recycled.
					deleteRecord(eBean.getId());
				}
			});

			v.setTag(eBean);
			return v; 
		}

		InputFilter filter =  new InputFilter() {
			public CharSequence filter(CharSequence source, int start,int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetter(source.charAt(i)) && !Character.isDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};	
	}

	public void onClick(View v) {
		
	}

	private Context getDialogContext() {
		Context context;
		if (getParent() != null) context = getParent();
		else  context = this;
		return context;
	}
	
	private void deleteRecord(final int jsaId){
		// Deleting is blocked only when the device is offline and sync is required; with sync off,
		// an offline delete goes ahead locally.
		if(!Utils.isOnline(this)&&AppProperties.isSyncRequired(this)){
			Utils.openErrorDialogWithTitle(this, "No Connection", "Please check your internt settings!");
		}else{
			// The record's creatorId is read from the JSA table and passed to isDeletePermission
			// to decide whether this user may delete it.
			String itemOwnerId = commonDao.getColumnValue(JSADao.TABLE_NAME, "creatorId", "id="+jsaId);
	   	   	if(!AppProperties.isDeletePermission(this, itemOwnerId)){
	   	  		Utils.openErrorDialogWithTitle(this, "Delete Failed", "You do not have permission to delete this item!");
	   		}else{
	   			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   			alert.setMessage("Are you sure you want to delete?");
	   			alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	   				public void onClick(DialogInterface dialog, int which) {
	   					// With sync on, the request carries the server id looked up from the local
	   					// id, and this activity is registered as the listener; the local row stays
	   					// until the response comes back.
	   					if(AppProperties.isSyncRequired(JSAIncompleteActivity.this)){
	   						KCJSABean cmp = new KCJSABean();  
	   						cmp.setId(jsaDao.getServerIdById(String.valueOf(jsaId)));
	   						AppSyncTask.init(JSAIncompleteActivity.this, JSAIncompleteActivity.this, "Delete", "jsa",jsaId);
	   						new AppSyncTask().execute(cmp);
	   					}else{
	   						jsaDao.deleteRecord(jsaId);
	   						Utils.openErrorDialog(JSAIncompleteActivity.this, "JSA deleted successfully ");
	   						// After a local delete the list reloads without the search clause, so
	   						// every incomplete record shows whatever is in the search box.
	   						dataList = jsaDao.getData(JSADao.QUERY_GET_ALL_INCOMPLETE+ AppProperties.getSelectWhereClause(getApplicationContext()),"");
	   						myItemsAdapter = new MyListAdapter(JSAIncompleteActivity.this, R.layout.list_item_incomplete,dataList);
	   						listView.setAdapter(myItemsAdapter);	
	   						myItemsAdapter.notifyDataSetChanged();
	   					}
	   					dialog.dismiss();
	   				}
	   			});
	   			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   				public void onClick(DialogInterface dialog, int which) {	dialog.dismiss(); }
	   			});
	   			alert.show();  
	   		}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
		boolean alreadyExists = false;
		for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList) {
			// A task counts only if HomeActivity is its top activity; otherwise a new HomeActivity
			// is started before this one closes.
			if (runningTaskInfo.numActivities > 0
					&& runningTaskInfo.topActivity.getClassName().equals(HomeActivity.class.getName())) {
				alreadyExists = true;
				break;
			}
		}

		Log.i("IBLOG", "This is last activity in the stack");
		if (!alreadyExists) {
			Intent homeIntent = new Intent(JSAIncompleteActivity.this, HomeActivity.class);
			startActivity(homeIntent);
		}
		// Leaving this screen always clears the "serverSync" preference.
		AppSharedPreference.putBoolean(getApplicationContext(), "serverSync",false);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void getSyncResponseRecieved(Object response, final String crudAction,final String collectionName, final java.lang.Exception ex)  {

		try
		{
			Log.e("JSA_TST", crudAction);
			Log.e("JSA_TST", collectionName);
			if(response != null && ex == null){
				// A response that is not a KCJSABean throws here and is caught below, showing the
				// failure message.
				KCJSABean respObject = (KCJSABean)response;
				if("Delete".equals(crudAction))	
					{
					if("jsa".equalsIgnoreCase(collectionName))
						{
						// The local row is matched by the server id in the response, with quotes
						// doubled to keep it inside the SQL literal.
						commonDao.deleteData(JSADao.TABLE_NAME, "serverId='"+String.valueOf(respObject.getId()).replace("'", "''")+"'");
						}
					
					runOnUiThread(new Runnable() {
					public void run() {
						Utils.openErrorDialog(JSAIncompleteActivity.this, "JSA deleted successfully ");
						dataList = jsaDao.getData(JSADao.QUERY_GET_ALL_INCOMPLETE+ AppProperties.getSelectWhereClause(getApplicationContext()),"");
						myItemsAdapter = new MyListAdapter(JSAIncompleteActivity.this, R.layout.list_item_incomplete,dataList);
						listView.setAdapter(myItemsAdapter);	
						myItemsAdapter.notifyDataSetChanged();  
						// The final refresh reapplies the current search text, so the list ends up
						// filtered as the user left it.
						refreshData(searchText.getText().toString().trim());
						}
					});
					}	
			}
			else{
				// A null response or a reported exception leaves the local row in place and only
				// shows the failure message.
				Utils.openErrorDialogLooper(this, "Failed to complete action. Try again later.");
			}
		    }catch(Exception e)
			{
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.openErrorDialogLooper(JSAIncompleteActivity.this, "Failed to complete action. Try again later.");
				}
			});
			e.printStackTrace();
			}
	}
}
