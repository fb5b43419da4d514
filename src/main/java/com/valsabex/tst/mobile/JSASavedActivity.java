/*
 * Lists saved and completed JSA records from the local database, filters them by file name and
 * sorts them by one of six columns. The user can delete a record, open it for preview or edit, or
 * export the checked records. reArrangeList rebuilds both dataList and the adapter from a SQL
 * query, so every path that changes what is shown calls it: resume, search, sort toggles, deletes
 * and returns from the edit or preview screens. Row checkboxes write into the JSAShowBean objects
 * in dataList, and DoLongTask and sendPdfEmail later read those flags to choose what to export.
 * When sync is required, deletes go through AppSyncTask and finish in getSyncResponseRecieved;
 * otherwise rows are deleted locally at once.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSAShowBean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.sync.AppSyncListener;
import com.valsabex.tst.sync.AppSyncTask;
import com.valsabex.tst.ui.ExpandedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener to handle the six sort toggles, and AppSyncListener to receive the
 * result of a server-side delete.
 */
public class JSASavedActivity extends Activity implements OnClickListener,AppSyncListener {

	EditText searchText;
	ExpandedListView listView;
	JSADao jsaDao;
	WorkAreaDao workAreaDao;
	JobStepDao jobStepDao;
	HazardsDao hazardsDao;
	/**
	 * Replaced on every reArrangeList call; the export buttons, DoLongTask and sendPdfEmail all
	 * read the checked flags from whichever list is current.
	 */
	ArrayList<JSAShowBean> dataList;
	MyListAdapter myItemsAdapter;
	
	Button savePdf,sendEmail;
	
	ToggleButton tgFileName,tgActivityName,tgWorkArea,tgSite,tgCompany,tgDate;

	ImageLoader imageLoader;

	CommonDao commonDao;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_jsa);
		commonDao=new CommonDao(getApplicationContext());
		imageLoader = new ImageLoader(this);
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		
		String appLogo=AppProperties.brandLogo(this);
		// A configured brand logo is loaded through ImageLoader, with clear_image as the
		// placeholder; otherwise the logo is hidden when branding is on, or the bundled full logo
		// is shown.
		if(!AppProperties.isNull(appLogo)){ 
			ImageView tstLogo = (ImageView)findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
		}else{
			ImageView tstLogo = (ImageView)findViewById(R.id.tstLogo);
			if(AppProperties.hasBrandig(getApplicationContext()))
				tstLogo.setVisibility(View.GONE);
			else
				tstLogo.setImageResource(R.drawable.tstlogofull);
		}
		TextView navText=(TextView)findViewById(R.id.navText);
		navText.setText(AppProperties.brandNavText(this));
		navText.setTextColor(AppProperties.brandNavTextColor(this));
		findViewById(R.id.infoBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoDialogs inf=new InfoDialogs(JSASavedActivity.this, "jsa");
					inf.show();
				}
			});
		searchText=(EditText)findViewById(R.id.editText1);
		listView=(ExpandedListView) findViewById(R.id.lv_team_members_details);
		savePdf=(Button)findViewById(R.id.btn_delete_team_members);
		sendEmail=(Button)findViewById(R.id.btn_edit_job_role);
		
		AppProperties.setButtonStateList(this, savePdf);
		AppProperties.setButtonStateList(this, sendEmail);
		
		tgFileName=(ToggleButton)findViewById(R.id.tgFileName);
		tgActivityName=(ToggleButton)findViewById(R.id.tgActivityName);
		tgWorkArea=(ToggleButton)findViewById(R.id.tgWorkArea);
		tgSite=(ToggleButton)findViewById(R.id.tgSite);
		tgCompany=(ToggleButton)findViewById(R.id.tgCompany);
		tgDate=(ToggleButton)findViewById(R.id.tgDate);

		tgFileName.setOnClickListener(this);
		tgActivityName.setOnClickListener(this);
		tgWorkArea.setOnClickListener(this);
		tgSite.setOnClickListener(this);
		tgCompany.setOnClickListener(this);
		tgDate.setOnClickListener(this);

		jsaDao=new JSADao(getApplicationContext());
		workAreaDao=new WorkAreaDao(getApplicationContext());
		jobStepDao=new JobStepDao(getApplicationContext());
		hazardsDao=new HazardsDao(getApplicationContext());
		dataList=new ArrayList<JSAShowBean>();
		myItemsAdapter = new MyListAdapter(this, R.layout.list_jsa_saved, dataList);
		listView.setAdapter(myItemsAdapter);

		listView.setEmptyView(findViewById(R.id.emptView));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The tag is the row's bean, set in getView. The full record is reloaded by id
				// from jsaDao so that the preview receives the complete bean rather than the
				// summary row.
				JSAShowBean item=(JSAShowBean)v.getTag();
				if(item!=null){
					Intent i= new Intent(JSASavedActivity.this,JSAPreviewActivity.class);
					Bundle b =new Bundle();
					b.putString("fromScreen", "saved");
					b.putBoolean("isPreviewOnly", false);
					b.putBoolean("isFromCompleted", true);
					b.putSerializable("jsaBean", jsaDao.getById(item.getId()));
					i.putExtras(b); 
					// An OK result from the preview comes back to onActivityResult under
					// ACTIVITY_PREVIEW and refreshes the list.
					startActivityForResult(i,ACTIVITY_PREVIEW);
				}
			}
		});
		findViewById(R.id.searchIcon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppProperties.hideSoftKeyboard(JSASavedActivity.this);
				reArrangeList(searchText.getText().toString().trim());
			}
		});
		savePdf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs at least one checked row. DoLongTask is then run with 1, which
				// onPostExecute treats as save only.
				boolean someSelected=false;
				for (JSAShowBean item : dataList) {
					if(item.isChecked()){
						someSelected=true;
					} 
				}
				if(!someSelected){
					Utils.openErrorDialog(JSASavedActivity.this, "Please select JSA first!");
					return;
				}
				new DoLongTask().execute(1);
			}
		});
		
		sendEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean someSelected=false;
				for (JSAShowBean item : dataList) {
					if(item.isChecked()){
						someSelected=true;
					} 
				}
				if(!someSelected){
					Utils.openErrorDialog(JSASavedActivity.this, "Please select JSA first!");
					return;
				} 
				// Code 3 makes DoLongTask generate the PDFs first and then call sendPdfEmail, so
				// the attachments exist before the email intent is built.
				new DoLongTask().execute(3);
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit with the untrimmed text, unlike the search icon, which trims.
				// Typing " a" therefore searches for the space as well.
				reArrangeList(searchText.getText().toString());
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate never queries, so this is also the first load. It resets the filter to empty,
		// even if the search box still shows text.
		reArrangeList("");
	}
	/**
	 * Holds the 1-based position of a column in reArrangeList's SELECT: 1 file_name, 2
	 * activity_name, 3 work area, 4 site, 5 company, 6 jsa_date. getView also uses it to choose
	 * the row label format.
	 */
	int currentSortOrder=1;

	@Override
	public void onClick(View v) {
		// Each branch checks only the clicked toggle and clears the other five, so the toggles
		// behave as a radio group. Clicking the active toggle leaves it on, because
		// setChecked(true) overrides the toggle's own flip.
		if(v==tgFileName){
			currentSortOrder=1;
			tgFileName.setChecked(true); 
			tgActivityName.setChecked(false);
			tgWorkArea.setChecked(false);
			tgSite.setChecked(false);
			tgCompany.setChecked(false);
			tgDate.setChecked(false);
		}
		else if(v==tgActivityName){
			currentSortOrder=2;
			tgFileName.setChecked(false); 
			tgActivityName.setChecked(true);
			tgWorkArea.setChecked(false);
			tgSite.setChecked(false);
			tgCompany.setChecked(false);
			tgDate.setChecked(false);
		}
		else if(v==tgWorkArea){
			currentSortOrder=3;
			tgFileName.setChecked(false); 
			tgActivityName.setChecked(false);
			tgWorkArea.setChecked(true);
			tgSite.setChecked(false);
			tgCompany.setChecked(false);
			tgDate.setChecked(false);
		}
		else if(v==tgSite){
			currentSortOrder=4;
			tgFileName.setChecked(false); 
			tgActivityName.setChecked(false);
			tgWorkArea.setChecked(false);
			tgSite.setChecked(true);
			tgCompany.setChecked(false);
			tgDate.setChecked(false);
		}
		else if(v==tgCompany){
			currentSortOrder=5;
			tgFileName.setChecked(false); 
			tgActivityName.setChecked(false);
			tgWorkArea.setChecked(false);
			tgSite.setChecked(false);
			tgCompany.setChecked(true);
			tgDate.setChecked(false);
		}
		else if(v==tgDate){
			currentSortOrder=6;
			tgFileName.setChecked(false); 
			tgActivityName.setChecked(false);
			tgWorkArea.setChecked(false);
			tgSite.setChecked(false);
			tgCompany.setChecked(false);
			tgDate.setChecked(true);
		}
		// Re-queries with the new order and the trimmed search text.
		reArrangeList(searchText.getText().toString().trim());
	} 
	/**
	 * Joins each JSA to its work area, site and company. It keeps only rows with status 'A' and
	 * jsa_status 'S' or 'C', filters with a substring LIKE on file_name, and sorts by column
	 * position. An empty search string gives '%%', which matches every non-null file name.
	 */
	private void reArrangeList(String searchStr) {
		String query="SELECT jsa.file_name,jsa.activity_name,wa.name,st.name,cmp.name,jsa.jsa_date,jsa.id from tblJSA jsa,tblWorkArea wa, tblSites st, tblCompany cmp ";
		query+="WHERE jsa.status='A' AND jsa.jsa_status IN('S','C') AND jsa.work_area_id=wa.id AND jsa.company_id=cmp.id AND jsa.site_id=st.id ";
		// quotes in the search text are escaped for the SQL literal
		query+="AND jsa.file_name like '%"+searchStr.replace("'", "''")+"%'";
		// ORDER BY with a number sorts by that result column. With 6, jsa_date is sorted as text,
		// which keeps yyyy-MM-dd values in date order.
		query+=" ORDER BY "+currentSortOrder+" COLLATE NOCASE asc ";
		dataList=jsaDao.getDataShow(query,"jsa.");
		// A new adapter is needed because dataList now refers to a new list, while the old adapter
		// still holds the previous one.
		myItemsAdapter = new MyListAdapter(this, R.layout.list_jsa_saved, dataList);
		listView.setAdapter(myItemsAdapter);
		myItemsAdapter.notifyDataSetChanged();
	}
	/**
	 * The checks run in a fixed order: connectivity, which only blocks when sync is required; then
	 * delete permission against the record's creatorId; and only then the confirmation dialog.
	 */
	private void deleteRecord(int jsaId) {
		
		if(!Utils.isOnline(this)&& AppProperties.isSyncRequired(this)){
			Utils.openErrorDialogWithTitle(this, "No Connection", "Please check your internt settings!");
			return;
		}
		
		String itemOwnerId=commonDao.getColumnValue(JSADao.TABLE_NAME, "creatorId", "id="+jsaId);
		if(!AppProperties.isDeletePermission(this,itemOwnerId)){
			Utils.openErrorDialogWithTitle(this, "Delete Failed", "You do not have permission to delete this item!");
			return;
		} 
		
		AlertDialog.Builder alert=new AlertDialog.Builder(this); 
		alert.setMessage("Are you sure you want to delete?");
		 
		alert.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// When syncing, only the server id is sent, and the local row is removed later
				// when the response arrives. Without sync, the row is deleted and the list
				// refreshed at once.
				if (AppProperties.isSyncRequired(JSASavedActivity.this)) {
					KCJSABean cmp = new KCJSABean();
					cmp.setId(jsaDao.getServerIdById(String.valueOf(jsaId)));

					AppSyncTask.init(JSASavedActivity.this,
							JSASavedActivity.this, "Delete", "jsa",jsaId);
					new AppSyncTask().execute(cmp);
				} 
				else { 
					jsaDao.deleteRecord(jsaId); 
					Utils.openErrorDialog(JSASavedActivity.this, "JSA deleted successfully ");
					reArrangeList(searchText.getText().toString().trim());
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{  
				dialog.dismiss();
			}
		});
		alert.show();
	}
  
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	final int ACTIVITY_EDIT=5436536;
	final int ACTIVITY_PREVIEW=3654633;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_EDIT: {
				reArrangeList(searchText.getText().toString().trim());
				// A successful edit refreshes the list and then closes this screen as well.
				finish();
			}break;
			case ACTIVITY_PREVIEW:{
				reArrangeList(searchText.getText().toString().trim());
			}break;
			
			default:
				break;
			}
		}
	}
	 
	/**
	 * Keeps its own reference to the list passed in, and getCount reads that reference.
	 */
	private class MyListAdapter extends ArrayAdapter<JSAShowBean> {
		private ArrayList<JSAShowBean> items;

		public MyListAdapter(Context context, int viewResourceId,
				ArrayList<JSAShowBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old views, so the checkbox state, the label and every
			// listener are set again for each position. This stops a row from showing the state of
			// a previous bean.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_jsa_saved, null);
			}
			final JSAShowBean eBean = items.get(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			ImageView delete = (ImageView) convertView.findViewById(R.id.btnDelete);
			ImageView edit = (ImageView) convertView.findViewById(R.id.btnEdit);
			final CheckBox chkSelect=(CheckBox) convertView.findViewById(R.id.ch_team_member);
			chkSelect.setChecked(eBean.isChecked());
			// A click listener is used rather than a change listener, so setChecked above does not
			// write back into the bean.
			chkSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					eBean.setChecked(chkSelect.isChecked());
				}
			});
			
			// Converts the stored yyyy-MM-dd date into a compact yyMMdd form for the label.
			String dateReverse=AppProperties.changeDateFormat(eBean.getJsaDate(),"yyyy-MM-dd","yyMMdd");
			// The label starts with the field being sorted on. Orders 1 and 6 share the same
			// date-first format. The default branch, which shows only the file name, is reached
			// only for values outside 1 to 6, and onClick never sets such a value.
			switch (currentSortOrder) {
			case 1:{
				tvName.setText(dateReverse+" - "+eBean.getWorkAreaName()+" - "+eBean.getActivityName());
			}
				break;
			case 6:{
				tvName.setText(dateReverse+" - "+eBean.getWorkAreaName()+" - "+eBean.getActivityName());
			}
				break;
			case 2:{
				tvName.setText(eBean.getActivityName()+" - "+eBean.getWorkAreaName()+" - "+dateReverse);
			}
				break;
			case 3:{
				tvName.setText(eBean.getWorkAreaName()+" - "+eBean.getActivityName()+" - "+dateReverse);
			}
				break;
			case 4:{
				tvName.setText(eBean.getSiteName()+" - "+eBean.getActivityName()+" - "+dateReverse);
			}
				break;
			case 5:{
				tvName.setText(eBean.getCompanyName()+" - "+eBean.getActivityName()+" - "+dateReverse);
			}
				break;

			default:
				tvName.setText(eBean.getFileName());
				break;
			}
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteRecord(eBean.getId());
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(JSASavedActivity.this,JSACreateActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isEditMode", true);
					b.putSerializable("jBean", jsaDao.getById(eBean.getId()));
					i.putExtras(b);
					startActivityForResult(i,ACTIVITY_EDIT);
				}
			});
			// Read back by the list's item click handler to find the record.
			convertView.setTag(eBean);
			return convertView;
		}
	}

	/**
	 * The parameter selects the action: 1 generates the PDFs only, 3 generates them and then
	 * emails them.
	 */
	public class DoLongTask extends AsyncTask<Integer, Void, Void> {

		ProgressDialog pd;
		/**
		 * error stays 1 unless the whole loop finishes without throwing. status is overwritten per
		 * checked item; the first PDF that fails ends the loop, so it is true only when all were
		 * made.
		 */
		int error = 1;
		boolean status = false;
		int saveType=0;
		
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot interact while the PDFs are
			// being built.
			pd = ProgressDialog.show(JSASavedActivity.this, "", "Please wait...", true, false);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Integer... params) {
			saveType=params[0];
			try {
				SaveJSAPdf pdf=new SaveJSAPdf(JSASavedActivity.this); 
				// Generates one PDF per checked id, in list order, on the background thread.
				for (JSAShowBean item : dataList) {
					if(item.isChecked()){
						status = pdf.generatePdf(item.getId());
						if (!status)
							break;
					} 
				}
				// Reached only when the loop ends without throwing, including after a break on a
				// failed PDF.
				error = 0;
			}catch (Exception e) {
				e.printStackTrace(); 
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Success needs both no exception and a true status. If no row was checked, status
			// stays false and the failure message is shown, which is why both buttons check for a
			// selection first.
			if (error != 1&&status) {
				if(saveType==3){
					sendPdfEmail();
				}else if(saveType==1){
					// Reports the JSA folder on external storage, the same folder that
					// sendPdfEmail reads from.
					File path = new File(Environment.getExternalStorageDirectory(),"JSA");
					
					Utils.openErrorDialogWithTitle(JSASavedActivity.this, "", "JSA(s) saved successfully on following location.\n"+path.getAbsolutePath());
				}
			}else{
				Utils.openErrorDialogWithTitle(JSASavedActivity.this, "", "Could not complete your request.\n Please try again later!");
			}
			super.onPostExecute(result); 
		}
	}
	

/**
 * Builds a multi-attachment send intent holding each checked JSA's PDF and a JPEG of every hazard
 * image in its steps, then opens a chooser. The chooser uses request code 123, which
 * onActivityResult handles only through its default case.
 */
private void sendPdfEmail() {
	try {
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		
		File path = new File(Environment.getExternalStorageDirectory(),"JSA");
		 
    	String subject ="TST Job Safety Analysis PDF Attachment";  
    	String filePath="";
    	 
       String emailtext = "Please find the TST Job Safety Analysis PDF Attachment.\n";
       emailtext+="https://play.google.com/store/apps/details?id=com.valsabex.tst";
       emailIntent.setType("plain/text");
       emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
       
       ArrayList<Uri> uris = new ArrayList<Uri>();
       for (JSAShowBean jsaBean : dataList) {
			if(jsaBean.isChecked()){
				// Expects the file DoLongTask just produced. A file name of Site1, for example, is
				// attached as JSA/Site1.pdf under external storage.
				filePath=path.getAbsolutePath()+"/"+jsaBean.getFileName()+".pdf";
				uris.add(Uri.parse("file://"+filePath));
			} 
		}
		for (JSAShowBean jsaBean : dataList) {
			if(jsaBean.isChecked()){
				ArrayList<JobStepsBean> tempJobStep=jobStepDao.getFinalData(jsaBean.getId(),"S");
				for (JobStepsBean stepBean : tempJobStep) {
					ArrayList<Step3Bean> tempHazards=hazardsDao.getFinalData(stepBean.getId(), "S");
					for (Step3Bean step3Bean : tempHazards) { 
						
						
						// Hazard images are written into the same JSA folder, next to the PDFs.
						Bitmap bmp = hazardsDao.getHazardImage(step3Bean.getId(), stepBean.getId());
						if (bmp != null) {
							
							// Image file name is stepId_hazardId_stepId.jpg, for step 12 and
							// hazard 7 "12_7_12.jpg", written as JPEG at quality 90.
							File file = new File(path,""+stepBean.getId()+"_"+step3Bean.getId()+"_"+stepBean.getId()+".jpg");
							FileOutputStream stream = null;
							try {
								stream = new FileOutputStream(file);
								// A photo that could not be written is not attached.
								if (!bmp.compress(CompressFormat.JPEG, 90, stream))
									continue;
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							} finally {
								try {
									stream.close();
								} catch (Throwable ignore) {
								}
							}
							// Reached only after the JPEG was written, so each attached image has
							// a file behind it.
							uris.add(Uri.fromFile(file));
						}  
					}
				} 
			} 
		}
   	 // The PDFs come first in the list, followed by the hazard images.
   	 emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
   	 emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);
       
       
       
       startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."),123);
    }catch (Exception e) {
		e.printStackTrace();
		Utils.openErrorDialogWithTitle(JSASavedActivity.this, "", "Could not send email.\n Please try again later!");
	}
}

/**
 * May be called off the UI thread, which is why the success path goes through runOnUiThread. A
 * null response or any exception shows the failure message instead.
 */
@Override
public void getSyncResponseRecieved(Object response, String crudAction,
		String collectionName, Exception ex) {
	try {
		
		Log.e("JSA_TST", crudAction);
		Log.e("JSA_TST", collectionName);
		
		if (response != null && ex==null) {
			KCJSABean respObject = (KCJSABean) response;
	
			if ("Delete".equals(crudAction)) {
				if ("jsa".equalsIgnoreCase(collectionName)) {
					// Deletes by the serverId returned from the server, not by the local id that
					// was passed to AppSyncTask.
					commonDao.deleteData(JSADao.TABLE_NAME, "serverId='"+ respObject.getId() + "'");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.openErrorDialog(JSASavedActivity.this, "JSA deleted successfully ");
						reArrangeList(searchText.getText().toString().trim());
					}
				});
			} 
		} else {
			Utils.openErrorDialogLooper(JSASavedActivity.this,"Failed to complete action. Try again later.");
		}
	} catch (Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.openErrorDialogLooper(JSASavedActivity.this,"Failed to complete action. Try again later.");
			}
		});
		e.printStackTrace();
	}
}
/**
 * Looks through up to ten running tasks for one whose top activity is HomeActivity. If none is
 * found, HomeActivity is started so that leaving this screen does not exit the app. In every case
 * the serverSync flag is cleared before the screen finishes.
 */
public void onBackPressed() {
	
	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	List < ActivityManager.RunningTaskInfo > taskList = am.getRunningTasks(10);
	boolean alreadyExists=false;
	for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList){
		if (runningTaskInfo.numActivities > 0 && runningTaskInfo.topActivity.getClassName().equals(HomeActivity.class.getName())){
			alreadyExists=true;
			break;
		}
	}
	Log.i("IBLOG", "This is last activity in the stack");
	if(!alreadyExists){
		Intent homeIntent = new Intent(JSASavedActivity.this, HomeActivity.class);  
		startActivity(homeIntent);
	} 	
	AppSharedPreference.putBoolean(getApplicationContext(), "serverSync", false);
	finish();
	super.onBackPressed();
}
}
