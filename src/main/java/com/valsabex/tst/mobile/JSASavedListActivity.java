/*
 * Lists saved and completed job safety analyses from the local database, filtered by a search
 * string and ordered by a chosen column. From the list the user can open, edit or delete a row, or
 * tick rows for PDF export. onResume and every result or delete path call reArrangeList, which
 * rebuilds dataList and a fresh adapter. The adapter's checkbox listeners write the checked flag
 * straight into those beans, and the PDF task and the email step read the same list. A delete
 * either removes the row locally or goes through AppSyncTask, whose answer comes back through
 * getSyncResponseRecieved before the local row is dropped.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSAShowBean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.sync.AppSyncListener;
import com.valsabex.tst.sync.AppSyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class JSASavedListActivity extends Activity implements AppSyncListener {
	ListView listView;
	JSADao jsaDao;
	WorkAreaDao workAreaDao;
	JobStepDao jobStepDao;
	HazardsDao hazardsDao;  
	ArrayList<JSAShowBean> dataList;
	ImageLoader imageLoader;
	Button savePdf,sendEmail;
	/**
	 * 1-based position of a column in the query's SELECT list, used both in ORDER BY and to pick
	 * the row label layout in getView; 1 sorts by file_name, 3 by work_area_name, 6 by jsa_date.
	 */
	int currentSortOrder=1;
	
	MyListAdapter myItemsAdapter;
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a result from
	 * the edit screen from one from the preview screen.
	 */
	final int ACTIVITY_EDIT=5436536,ACTIVITY_PREVIEW=3654633;
	/**
	 * Text matched against file_name with LIKE; the empty string matches every row.
	 */
	String searchString="";
	CommonDao commonDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_jsa);
		
		imageLoader=new ImageLoader(this);
		commonDao=new CommonDao(getApplicationContext());
		
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		String appLogo=AppProperties.brandLogo(this);
		if(!AppProperties.isNull(appLogo)){
			ImageView tstLogo=(ImageView) findViewById(R.id.tstLogo);
      		imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
		}else{
			ImageView tstLogo=(ImageView) findViewById(R.id.tstLogo);
			if(AppProperties.hasBrandig(getApplicationContext())){
				tstLogo.setVisibility(View.GONE);
			}else{
				tstLogo.setImageResource(R.drawable.tstlogofull);	
			}
		}
		
		// When the launching intent carries no extras, b is null and the first getInt throws, so
		// the catch restores sort order 1 and an empty search.
		Bundle b=getIntent().getExtras();
		try{
			currentSortOrder=b.getInt("currentSortOrder");
			searchString=b.getString("searchString");
			String sortTitle=b.getString("sortTitle");
			TextView sTitle=(TextView) findViewById(R.id.sortTitle);
			sTitle.setText(sortTitle);
			
		}catch(Exception e){
			currentSortOrder=1;
			searchString="";
		}
		
		findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		InfoDialogs inf=new InfoDialogs(JSASavedListActivity.this,"jsa");
	    		inf.show();
	    	}
	    });
		
		listView=(ListView) findViewById(R.id.lv_team_members_details);
		savePdf=(Button) findViewById(R.id.btn_delete_team_members);
		sendEmail=(Button) findViewById(R.id.btn_edit_job_role);
		
		AppProperties.setButtonStateList(this, savePdf);
		AppProperties.setButtonStateList(this, sendEmail);
		
		jsaDao=new JSADao(getApplicationContext());
		workAreaDao=new WorkAreaDao(getApplicationContext());
		jobStepDao=new JobStepDao(getApplicationContext());
		hazardsDao=new HazardsDao(getApplicationContext());
		dataList=new ArrayList<JSAShowBean>();
		// Starts empty; onResume replaces this adapter with one built over the query result.
		myItemsAdapter=new MyListAdapter(JSASavedListActivity.this,R.layout.list_jsa_saved,dataList);
		listView.setAdapter(myItemsAdapter);
		listView.setEmptyView(findViewById(R.id.emptView));
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View v, final int position, long id) {
				// getView sets each row's tag to its bean; the record is re-read by id so the
				// preview gets the full stored JSA, not the reduced list bean.
				JSAShowBean item = (JSAShowBean)v.getTag();
				if (item != null) {
					Intent i=new Intent(JSASavedListActivity.this,JSAPreviewActivity.class);
					Bundle b=new Bundle();
					b.putBoolean("isPreviewOnly", false);
					b.putString("fromScreen", "saved");
					b.putBoolean("isFromCompleted", true);
					b.putSerializable("jsaBean", jsaDao.getById(item.getId()));
					i.putExtras(b);
					startActivityForResult(i,ACTIVITY_PREVIEW);
				}
			}
		});
		
		savePdf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one ticked row is required; the save button passes action code 1 to
				// DoLongTask, the email button passes 3.
				boolean someSelected=false;
				for(JSAShowBean item:JSASavedListActivity.this.dataList) {
					if(item.isChecked()){
						someSelected=true;
					}
				}
				if(!someSelected){
					Utils.openErrorDialog(JSASavedListActivity.this,"Please select JSA first!");
				}else{
					
					new DoLongTask().execute(new Integer[] { 1 });
				}
			}
		});
		sendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean someSelected=false;
				for(JSAShowBean item:JSASavedListActivity.this.dataList) {
					if(item.isChecked()){
						someSelected=true;
					}
				}
				if(!someSelected){
					Utils.openErrorDialog(JSASavedListActivity.this,"Please select JSA first!");
				}else{
					new DoLongTask().execute(new Integer[] { 3 });
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		// Runs on every return to this screen, so changes made elsewhere appear even without a
		// result code.
		reArrangeList(searchString);
		super.onResume();
	}
	
	private void reArrangeList(String searchStr){
		// Escape single quotes so the search text cannot break out of the SQL literal
		String safeSearch=searchStr==null ? null : searchStr.replace("'", "''");
		// Example: currentSortOrder 3 and search "ab" list rows with status A and jsa_status S or
		// C whose file_name contains "ab", ordered by the third selected column, work_area_name,
		// case-insensitively.
		String query="SELECT file_name,activity_name,work_area_name,site_name,company_name,jsa_date,id from tblJSA WHERE status='A' AND jsa_status IN('S','C') AND file_name like '%"+safeSearch+"%'  ORDER BY "+currentSortOrder+" COLLATE NOCASE asc ";
		// dataList is reassigned to a new list, so a new adapter is built over it; the previous
		// adapter still holds the old list, and notifying it would show nothing new.
		dataList=jsaDao.getDataShow(query,"");
		myItemsAdapter=new MyListAdapter(JSASavedListActivity.this,R.layout.list_jsa_saved,dataList);
		listView.setAdapter(myItemsAdapter);
		myItemsAdapter.notifyDataSetChanged();
	}
	
	private void deleteRecord(final int jsaId) {
		// The network is needed only when the app syncs with a server; without sync the row is
		// removed locally even offline.
		if(!Utils.isOnline(JSASavedListActivity.this) && AppProperties.isSyncRequired(JSASavedListActivity.this)){
    		Utils.openErrorDialogWithTitle(JSASavedListActivity.this,"No Connection","Please check your internt settings!");;
		}else{
			// The creatorId of the row decides whether the current user may delete it.
			String itemOwnerId=commonDao.getColumnValue(JSADao.TABLE_NAME,"creatorId", "id="+jsaId);
			if(!AppProperties.isDeletePermission(JSASavedListActivity.this,itemOwnerId)){
				Utils.openErrorDialogWithTitle(JSASavedListActivity.this,"Delete Failed","You do not have permission to delete this item!");
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(JSASavedListActivity.this);
			    alert.setMessage("Are you sure you want to delete?");
			    alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // With sync, the local row stays until the server confirms. The bean
			            // carries only the server id, and this activity is the listener, so
			            // getSyncResponseRecieved deletes the row by serverId and refreshes the
			            // list.
			            if(AppProperties.isSyncRequired(JSASavedListActivity.this)){
			    			KCJSABean cmp=new KCJSABean();
			    			cmp.setId(jsaDao.getServerIdById(String.valueOf(jsaId)));
			    			
			    			AppSyncTask.init(JSASavedListActivity.this, JSASavedListActivity.this, "Delete","jsa", jsaId);
			    			new AppSyncTask().execute(cmp);
			    			
			    		}else{
			    			jsaDao.deleteRecord(jsaId);
						    Utils.openErrorDialog(JSASavedListActivity.this,"JSA deleted successfully ");
						    reArrangeList(searchString);
												    
			    		}
			        	
			            dialog.dismiss();
			        }
			    });
			    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    });
	
			    alert.show();
		       }
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case ACTIVITY_EDIT:
				reArrangeList(searchString);
				// A successful edit refreshes the list and then closes this screen; a preview
				// result only refreshes.
				finish();
				break;
			case ACTIVITY_PREVIEW:
				reArrangeList(searchString);
				break;

			default:
				break;
			}
		}
	}
	/////////////////////////////////////////
	// Adapter Class 
	/////////////////////////////////////////
	private class MyListAdapter extends ArrayAdapter<JSAShowBean> {
		/**
		 * The same list object the activity passed in, so ticks made here land in the beans that
		 * DoLongTask and sendPdfEmail read.
		 */
		private ArrayList<JSAShowBean> items;

		public MyListAdapter(Context context, int viewResourceId,ArrayList<JSAShowBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_jsa_saved, null);
			}

			final JSAShowBean eBean = items.get(position);
			
			final TextView tvName=(TextView)v.findViewById(R.id.tvName);
			final ImageView delete=(ImageView)v.findViewById(R.id.btnDelete);
			final ImageView edit=(ImageView)v.findViewById(R.id.btnEdit);
			final CheckBox chkSelect=(CheckBox)v.findViewById(R.id.ch_team_member);
			// Row views are recycled, so the tick is reset from the bean each time and a new
			// listener is bound to the current bean; otherwise a reused view would show another
			// row's state.
			chkSelect.setChecked(eBean.isChecked());
			chkSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					eBean.setChecked(chkSelect.isChecked());
				}
			});
					
			// Turns the stored yyyy-MM-dd date into the shorter yyMMdd form used in labels.
			String dateReverse=AppProperties.changeDateFormat(eBean.getJsaDate(), "yyyy-MM-dd", "yyMMdd");
			// The label leads with the field being sorted on; orders 1 (file_name) and 6 (date)
			// both lead with the date, and any other value falls back to the file name.
			switch(currentSortOrder) {
			case 1:
				tvName.setText(dateReverse + " - "+eBean.getWorkAreaName()+" - "+eBean.getActivityName());
				break;
			case 2:
				tvName.setText(eBean.getActivityName() + " - "+eBean.getWorkAreaName()+" - "+dateReverse);
				break;
			case 3:
				tvName.setText(eBean.getWorkAreaName() + " - "+eBean.getActivityName()+" - "+dateReverse);
				break;
			case 4:
				tvName.setText(eBean.getSiteName() + " - "+eBean.getActivityName()+" - "+dateReverse);
				break;
			case 5:
				tvName.setText(eBean.getCompanyName() + " - "+eBean.getActivityName()+" - "+dateReverse);
				break;
			case 6:
				tvName.setText(dateReverse + " - "+eBean.getWorkAreaName()+" - "+eBean.getActivityName());
				break;
			default:
				tvName.setText(eBean.getFileName());
				break;
			}
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteRecord(eBean.getId());					
				}
			});
			edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(JSASavedListActivity.this,JSACreateActivity.class);
					Bundle b=new Bundle();
					b.putBoolean("isEditMode", true);
					b.putSerializable("jBean", jsaDao.getById(eBean.getId()));
					i.putExtras(b);
					startActivityForResult(i,ACTIVITY_EDIT);
				}
			});
			
			v.setTag(eBean);
			return v;
		}
		
	}
	////////////////////////////////////////////
	//  RAISE PDF
	////////////////////////////////////////////
	public class DoLongTask extends AsyncTask<Integer, Void, Void> {
		ProgressDialog pd;
		/**
		 * Stays 1 unless the loop finishes without throwing, so an exception always reports
		 * failure.
		 */
		int error=1;
		boolean status=false;
		/**
		 * Action code from execute: 3 emails the PDFs after they are made, 1 only reports where
		 * they were saved.
		 */
		int saveType=0;
		
		@Override                
		protected void onPreExecute() {
			// Shown on the UI thread before the background work, and not cancelable, so the user
			// waits for the result.
			pd = ProgressDialog.show(JSASavedListActivity.this, "", "Please wait...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			saveType=params[0];
			try {
			SaveJSAPdf pdf = new SaveJSAPdf(JSASavedListActivity.this);
		    // Reads the same dataList the adapter shows, so only the currently ticked rows are
		    // exported.
		    for(JSAShowBean item:JSASavedListActivity.this.dataList) {
		    	if(item.isChecked()){
		    		// Overwritten on each checked item; the first PDF that fails ends the loop, so
		    		// onPostExecute sees true only when all were made.
		    		status= pdf.generatePdf(item.getId());
		    		if(!status)
		    			break;
		    	}
		    }
			error=0;
			}catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Fails when an exception occurred or a PDF failed; success with code 3 opens the
			// email chooser, and with 1 shows the JSA folder on external storage.
			if(error==1 || !status) {
				Utils.openErrorDialogWithTitle(JSASavedListActivity.this,"","Could not complete your request.\n" +
				" Please try again later!");
			}else {
				if(saveType == 3){
					sendPdfEmail();
				}else if(saveType == 1){
					File path = new File(Environment.getExternalStorageDirectory(),"JSA");
					Utils.openErrorDialogWithTitle(JSASavedListActivity.this,"","JSA(s) saved successfully on following location.\n"+path.getAbsolutePath());
				}
			}
			super.onPostExecute(result);
		}		
	}
	
	@SuppressWarnings("resource")
	private void sendPdfEmail() {
		try {
			// More than one attachment needs ACTION_SEND_MULTIPLE with an ArrayList of Uris in
			// EXTRA_STREAM.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			File path = new File(Environment.getExternalStorageDirectory(),"JSA");
	    	String subject = "TST Job Safety Analysis PDF Attachment";
			String emailtext = "Please find the TST Job Safety Analysis PDF Attachment.\n";
			emailtext += "https://play.google.com/store/apps/details?id=com.valsabex.tst";
	        
			emailIntent.setType("plain/text");
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        ArrayList<Uri> uris = new ArrayList<Uri>();
	        for(JSAShowBean jsaBean : dataList){
	        	if(jsaBean.isChecked()){
	        		String filePath = path.getAbsolutePath() + "/" + jsaBean.getFileName() + ".pdf";
	        		uris.add(Uri.parse("file://" +filePath));
	        	}
	        }
	       
	        // For each ticked JSA, every step's hazards are checked for a stored photo. Each
	        // bitmap found is written as a JPEG at quality 90 into the same folder, named
	        // stepId_hazardId_stepId.jpg, and then attached.
	        for(JSAShowBean jsaBean : dataList){
	        	if(jsaBean.isChecked()){
	        		ArrayList<JobStepsBean> tempJobStep = jobStepDao.getFinalData(jsaBean.getId(),"S");
	        		for(JobStepsBean stepBean : tempJobStep){
	        			ArrayList<Step3Bean> tempHazards = hazardsDao.getFinalData(stepBean.getId(),"S");
	        			for(Step3Bean step3Bean : tempHazards){
	        				Bitmap bmp = hazardsDao.getHazardImage(step3Bean.getId(),stepBean.getId());
	        				 if(bmp!=null){
	        					 File file = new File(path,stepBean.getId()+"_"+step3Bean.getId()+"_"+stepBean.getId()+".jpg");
	        					 FileOutputStream out = null;
	        					 try{
	        						 out = new FileOutputStream(file);
	        						 // A photo that could not be written is not attached.
	        						 if(!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
	        						 	continue;
	        					 }catch(Exception e){
	        						 e.printStackTrace();
	        						 continue;
	        					 }finally{
	        						 try{
	        							 out.close();
	        						 }catch(Throwable ignore){}
	        					 }
	        					 uris.add(Uri.fromFile(file));
	        				 }
	        			}
	        		}
	        	}
	        }
	     
	        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
	        // No case in onActivityResult matches request code 123, so returning from the chooser
	        // leaves the list as it was.
	        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."),123);
		} catch (Exception e) {
		  e.printStackTrace();
		  Utils.openErrorDialogWithTitle(JSASavedListActivity.this,"","Could not send email.\n Please try again later!");
		}
	   }
	
	@Override
	public void getSyncResponseRecieved(Object response, String crudAction, String collectionName, Exception ex) {
		try{
		Log.e("JSA_TST",crudAction);
		Log.e("JSA_TST",collectionName);
			if(response!=null && ex==null){
				
				KCJSABean respObject=(KCJSABean) response;
				if ("Delete".equals(crudAction)) {
					
					if("jsa".equalsIgnoreCase(collectionName)){
						commonDao.deleteData(JSADao.TABLE_NAME, "serverId='" +respObject.getId() + "'");
					}	
							
					runOnUiThread(new Runnable() {
					    @Override
						public void run() {
				    		Utils.openErrorDialog(JSASavedListActivity.this,"JSA deleted successfully ");
				    		reArrangeList(searchString);
					    }
					});
					
				}
			}else{
				Utils.openErrorDialogLooper(this,"Failed to complete action. Try again later.");
			}
		}catch (Exception e) {
			runOnUiThread(new Runnable() {
			    @Override
				public void run() {
					Utils.openErrorDialogLooper(JSASavedListActivity.this,"Failed to complete action. Try again later.");
			    }
			});
			e.printStackTrace();
		}
	}
}
