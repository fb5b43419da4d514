/*
 * Lets the user add, rename and delete Company, Site and Work Area records held in the local
 * database, picking the record type with three image buttons. The field selectedTab (1 work area,
 * 2 site, 3 company) decides which DAO and table every read, insert, update and delete uses.
 * updateTAbInfo changes that tab and rebuilds the name spinner through populateListItems. The
 * spinner's first entry is a placeholder with an empty value, and saveInfo inserts when it is
 * chosen and updates otherwise. getSyncResponseRecieved writes server results back into the local
 * tables and reloads the spinner on the UI thread.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCIdNameBean;
import com.valsabex.tst.sync.SyncService;
import com.valsabex.tst.ui.ActionItem;
import com.valsabex.tst.ui.QuickAction;

import java.util.ArrayList;

public class ComapnyActivity extends Activity implements OnClickListener {

	/**
	 * Shows the records of the current tab, with the "Add New ..." placeholder at position 0
	 * followed by the rows from dataList.
	 */
	Spinner spnCompanyName;
	EditText edtSelectedName;
	ImageView imvCompanyPic;
	CompanyDao cDao;
	SitesDao sDao;
	WorkAreaDao wDao;
	CommonDao commonDao;

	Button btnSave, btnDelete;
	ImageView btnAddCompany, btnAddSite, btnAddWorkArea, btnCompInfo;
	QuickAction qAction;

	/**
	 * 1 = Work Area, 2 = Site, 3 = Company; starts at 3 to match the updateTAbInfo(3) call in
	 * onCreate.
	 */
	int selectedTab = 3;
	/**
	 * True only when the launching intent's extras carry "fromCreate" as true; it shows the back
	 * arrow and makes the back key return a result through goBack.
	 */
	boolean fromCreate = false;

	/**
	 * Backs the spinner, so index i here is spinner position i; checkNameExists scans it for
	 * duplicate names.
	 */
	private ArrayList<LabelValueBean> dataList;
	/**
	 * Group picker, shown only when sync is required; saveInfo and the selection listener test its
	 * visibility to decide whether a group applies.
	 */
	Spinner spinnerGroups;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		imageLoader = new ImageLoader(this);
		
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		AppProperties.setButtonStateList(getApplicationContext(), findViewById(R.id.btn_save_company_info));

		String appLogo = AppProperties.brandLogo(this);
		// Logo precedence: a brand logo loaded by ImageLoader if one is set; otherwise the logo is
		// hidden for branded builds, and the built-in full logo is shown for the rest.
		if (!AppProperties.isNull(appLogo)) {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
		} else {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			if (AppProperties.hasBrandig(getApplicationContext())) {
				tstLogo.setVisibility(View.GONE);
			} else {
				tstLogo.setImageResource(R.drawable.tstlogofull);
			}
		}

		TextView navText = (TextView) findViewById(R.id.navText);
		navText.setText(AppProperties.brandNavText(this));
		navText.setTextColor(AppProperties.brandNavTextColor(this));

		spinnerGroups= (Spinner) findViewById(R.id.spinnerGroups);

		// getExtras() returns null when the intent has no extras; the catch turns that
		// NullPointerException into fromCreate = false.
		try {
			fromCreate = getIntent().getExtras().getBoolean("fromCreate");
		} catch (Exception e) {
			fromCreate = false;
		}

		if (fromCreate) {
			findViewById(R.id.backArrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.backArrow).setVisibility(View.GONE);
		}

		// The DAOs must exist before updateTAbInfo(3) below, because populateListItems queries
		// through them.
		cDao = new CompanyDao(getApplicationContext());
		sDao = new SitesDao(getApplicationContext());
		wDao = new WorkAreaDao(getApplicationContext());
		commonDao = new CommonDao(getApplicationContext());

		spnCompanyName = (Spinner) findViewById(R.id.spn_comapny_name);
		edtSelectedName = (EditText) findViewById(R.id.edt_selected_name);
		imvCompanyPic = (ImageView) findViewById(R.id.imv_company_pic);
		btnAddCompany = (ImageView) findViewById(R.id.btnCompany);
		btnAddSite = (ImageView) findViewById(R.id.btnSites);
		btnAddWorkArea = (ImageView) findViewById(R.id.btnWorkArea);

		btnSave = (Button) findViewById(R.id.btn_save_company_info);
		btnDelete = (Button) findViewById(R.id.btn_delete_company_info);

		btnAddCompany.setOnClickListener(this);
		btnAddSite.setOnClickListener(this);
		btnAddWorkArea.setOnClickListener(this);
		imvCompanyPic.setOnClickListener(this);

		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// Selects the Company tab, setting its icons and default picture and loading the spinner
		// with company records.
		updateTAbInfo(3);
		populateListItems();

		// Help popup anchored to the question icon when that icon is tapped.
		qAction = new QuickAction(this, LinearLayout.VERTICAL);
		ActionItem compInfo = new ActionItem(1,
				"Click on one of the three buttons to start Adding or Editing details for your Company, Site or Work Area.", null);
		qAction.addActionItem(compInfo);
		findViewById(R.id.questionIcon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qAction.show(v);
			}
		});

		findViewById(R.id.backArrow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// With sync off, the group spinner is hidden, new records get group "-1", and the group
		// checks in saveInfo and the listener are skipped.
		if(AppProperties.isSyncRequired(getApplicationContext())){
			spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(ComapnyActivity.this));
		}
		else{
			spinnerGroups.setVisibility(View.GONE);
		}
	}

	/**
	 * Hands RESULT_OK with status "done" back to the calling activity, clears the "serverSync"
	 * preference flag, then finishes.
	 */
	protected void goBack() {
		Bundle conData = new Bundle();
		conData.putString("status", "done");
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		AppSharedPreference.putBoolean(getApplicationContext(), "serverSync", false);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each of the three type buttons switches the tab by number; the save and delete buttons
		// are matched by their resource ids.
		if (v.getId() == btnAddWorkArea.getId()) {
			updateTAbInfo(1);
		} else if (v.getId() == btnAddSite.getId()) {
			updateTAbInfo(2);
		} else if (v.getId() == btnAddCompany.getId()) {
			updateTAbInfo(3);
		} else if (v.getId() == R.id.btn_save_company_info) {
			saveInfo();
		} else if (v.getId() == R.id.btn_delete_company_info) {
			deleteInfo();
		}
	}

	/**
	 * Highlights the chosen icon and dims the other two, stores the tab and sets its default
	 * picture. An unknown number leaves every view and selectedTab unchanged but still reloads the
	 * list.
	 */
	void updateTAbInfo(int tab) {

		switch (tab) {
		case 1:
			btnAddWorkArea.setImageResource(R.drawable.workareaselected);
			btnAddSite.setImageResource(R.drawable.sitedeselected);
			btnAddCompany.setImageResource(R.drawable.companydeselected);
			selectedTab = 1;
			imvCompanyPic.setImageResource(R.drawable.work_default);
			break;
		case 2:
			btnAddWorkArea.setImageResource(R.drawable.workareadeselected);
			btnAddSite.setImageResource(R.drawable.siteselected);
			btnAddCompany.setImageResource(R.drawable.companydeselected);
			selectedTab = 2;
			imvCompanyPic.setImageResource(R.drawable.site_default);
			break;
		case 3:
			btnAddWorkArea.setImageResource(R.drawable.workareadeselected);
			btnAddSite.setImageResource(R.drawable.sitedeselected);
			btnAddCompany.setImageResource(R.drawable.companyselected);
			selectedTab = 3;
			imvCompanyPic.setImageResource(R.drawable.tst_thumbnail);
			break;

		default:
			break;
		}

		populateListItems();
	}

	// Read the local database and populate dataList
	void populateListItems() {

		// The query is the tab DAO's base query with AppProperties' where clause appended; if
		// selectedTab is outside 1..3, no query runs and the list holds only the placeholder.
		dataList = null;
		if (selectedTab == 1) {
			dataList = wDao.getDataLVB(WorkAreaDao.QUERY_GET_ALL_LABEL_VALUE +AppProperties.getSelectWhereClause(getApplicationContext()));
		} else if (selectedTab == 2) {
			dataList = sDao.getDataLVB(SitesDao.QUERY_GET_ALL_LABEL_VALUE +AppProperties.getSelectWhereClause(getApplicationContext()));
		} else if (selectedTab == 3) {
			dataList = cDao.getDataLVB(CompanyDao.QUERY_GET_ALL_LABEL_VALUE +AppProperties.getSelectWhereClause(getApplicationContext()));
		}
		// A null result becomes an empty list so that the placeholder can still be inserted at
		// index 0.
		if (dataList == null) {
			dataList = new ArrayList<LabelValueBean>();
		}

		// The empty value marks "new item" for the listener, deleteInfo and saveInfo. It shifts
		// every record up by one, so the second stored company sits at position 2.
		dataList.add(0, new LabelValueBean("Add New " + getTabName(selectedTab), ""));
		// The adapter holds an array copy of dataList; as with any ArrayAdapter, each entry's text
		// comes from the bean's toString.
		final ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, dataList.toArray());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnCompanyName.setAdapter(spinnerArrayAdapter);
		spnCompanyName.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
				final LabelValueBean temp = (LabelValueBean) spnCompanyName.getSelectedItem();
				// Placeholder chosen: clears the name field, shows an "Enter ... Name" hint and
				// resets the group spinner to its first entry.
				if (temp.getValue().equals("")) {
					edtSelectedName.setText("");
					edtSelectedName.setHint("Enter " + getTabName(selectedTab) + " Name");

					if(spinnerGroups.getVisibility() == View.VISIBLE){
						spinnerGroups.setSelection(0);
					}
				} else {
					// Existing record: fills in its name, reads its groupId from the current tab's
					// table by local id, and selects the matching group index.
					edtSelectedName.setText(temp.getLabel());
					
					if(spinnerGroups.getVisibility() == View.VISIBLE){
						if (selectedTab == 1) {
							spinnerGroups.setSelection(AppProperties.getGroupIndexById(commonDao.getColumnValue(WorkAreaDao.TABLE_NAME,
									"groupId", "id="+temp.getValue())));
						} else if (selectedTab == 2) {
							spinnerGroups.setSelection(AppProperties.getGroupIndexById(commonDao.getColumnValue(SitesDao.TABLE_NAME,
									"groupId", "id="+temp.getValue())));
						} else if (selectedTab == 3) {
							spinnerGroups.setSelection(AppProperties.getGroupIndexById(commonDao.getColumnValue(CompanyDao.TABLE_NAME,
									"groupId", "id="+temp.getValue())));
							
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	void deleteInfo() {
		final LabelValueBean temp = (LabelValueBean) spnCompanyName.getSelectedItem();
		// The placeholder has no row to delete, so only an error is shown.
		if (temp.getValue().equalsIgnoreCase("")) {
			Utils.openErrorDialog(ComapnyActivity.this, "Please select a " + getTabName(selectedTab) + " to delete!");
		} else {

			// Reads the row's creatorId from the current tab's table; it stays "" if selectedTab
			// is outside 1..3, and the permission check then receives "".
			String itemOwnerId="";
			if(selectedTab ==1){
				itemOwnerId = commonDao.getColumnValue(WorkAreaDao.TABLE_NAME, "creatorId", "id=" + temp.getValue());
			}
			if(selectedTab ==2){
				itemOwnerId = commonDao.getColumnValue(SitesDao.TABLE_NAME, "creatorId", "id=" + temp.getValue());
			}
			if(selectedTab ==3){
				itemOwnerId = commonDao.getColumnValue(CompanyDao.TABLE_NAME, "creatorId", "id=" + temp.getValue());
			}
			
			// Deletion proceeds only if AppProperties grants permission for this creator id;
			// otherwise a "Delete Failed" dialog is shown.
			if(!AppProperties.isDeletePermission(ComapnyActivity.this, itemOwnerId)){
				Utils.openErrorDialogWithTitle(this, "Delete Failed", "You do not have permission to delete this item!");
			}
			else{
			int linkedJSACount = 0;

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Are You sure want to delete?");
			
			if (linkedJSACount > 0) {
				alert.setMessage("" + linkedJSACount + " JSA associated with this " + getTabName(selectedTab)
						+ " will also be deleted.");
			}
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// With sync required, the tab's DAO does a lazy delete and SyncService is
					// started. Without sync, the row is removed outright by local id and the name
					// field is cleared. Both paths reload the spinner.
					if (AppProperties.isSyncRequired(ComapnyActivity.this)) {
						if(selectedTab ==1){
							wDao.deleteDataLazy(temp.getValue());
							startService(new Intent(ComapnyActivity.this, SyncService.class));
							
							populateListItems();
							
							Utils.openErrorDialog(ComapnyActivity.this,getTabName(selectedTab) + " Successfully deleted!");
						}
						if(selectedTab ==2){
							sDao.deleteDataLazy(temp.getValue());
							startService(new Intent(ComapnyActivity.this, SyncService.class));
							
							populateListItems();
							
							Utils.openErrorDialog(ComapnyActivity.this,getTabName(selectedTab) + " Successfully deleted!");
						}
						if(selectedTab ==3){
							cDao.deleteDataLazy(temp.getValue());
							startService(new Intent(ComapnyActivity.this, SyncService.class));
							
							populateListItems();
							
							Utils.openErrorDialog(ComapnyActivity.this,getTabName(selectedTab) + " Successfully deleted!");
						}
						
					} else {

						if (selectedTab == 1) {
							commonDao.deleteData(WorkAreaDao.TABLE_NAME, "id=" + temp.getValue());
						}
						if (selectedTab == 2) {
							commonDao.deleteData(SitesDao.TABLE_NAME, "id=" + temp.getValue());
						}
						if (selectedTab == 3) {
							commonDao.deleteData(CompanyDao.TABLE_NAME, "id=" + temp.getValue());
						}
						

						// update spinner-list
						populateListItems();
						edtSelectedName.setText("");
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Info has deleted successfully ");

						dialog.dismiss();
					}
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

	// 1= exist, 0 not exist
	int checkNameExists(String chName, int selectedPosition) {

		// Compares case-insensitively against every spinner entry except selectedPosition, and -1
		// compares them all, placeholder included. Example: with entries ["Add New Site", "North",
		// "South"], renaming position 1 to "north" skips index 1 and returns 0, while adding
		// "SOUTH" with -1 matches index 2 and returns 1.
		int item = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (i != selectedPosition) {
				LabelValueBean lb = dataList.get(i);
				if (chName.equalsIgnoreCase(lb.getLabel())) {
					item = 1;
					return item;
				}
			}
		}

		return item;
	}

	/**
	 * Checks run in order: a non-blank trimmed name, then a chosen group if the group spinner is
	 * visible, then a duplicate check before the insert or update.
	 */
	void saveInfo() {

		if (getTextValue(edtSelectedName).equals("")) {
			Utils.openErrorDialogWithTitle(this, "Validation Error", "Please enter " + getTabName(selectedTab) + " Name");
		} 
		else if(spinnerGroups.getVisibility() == View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))){
			Utils.openErrorDialogWithTitle(this, "Validation Error", "Please choose a group");
		}
		else {

			final LabelValueBean temp = (LabelValueBean) spnCompanyName.getSelectedItem();
			if (temp.getValue().equalsIgnoreCase("")) {
				// A new record has no position of its own, so -1 makes every existing name count
				// as a clash.
				int itemExist = checkNameExists(getTextValue(edtSelectedName), -1);
				if (itemExist == 1) {
					Utils.openErrorDialog(ComapnyActivity.this, "You already have that name in the Database. Please choose different name");
				}

				else {

					if(selectedTab ==1){
						String ownerKey=AppProperties.getUserOwnerKey(this);
						String userIdKc=AppProperties.getUserId(this);
						// "-1" is the group stored when the group spinner is hidden.
						String groupId="-1";
						
						if(spinnerGroups.getVisibility() == View.VISIBLE){
							groupId=AppProperties.getGroupSpinnerValue(spinnerGroups);						
						}
						
						// Inserts with a null id, a fixed baseline timestamp and "No";
						// getSyncResponseRecieved passes "Yes" in that same position when it
						// stores a server record.
						wDao.insertData(null, getTextValue(edtSelectedName), "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
						// SyncService is started after every insert, whether or not sync is
						// required.
						startService(new Intent(ComapnyActivity.this, SyncService.class));
						// update spinner-list
						populateListItems();
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
					
					if(selectedTab ==2){
						String ownerKey=AppProperties.getUserOwnerKey(this);
						String userIdKc=AppProperties.getUserId(this);
						String groupId="-1";
						
						if(spinnerGroups.getVisibility() == View.VISIBLE){
							groupId=AppProperties.getGroupSpinnerValue(spinnerGroups);						
						}
						
						sDao.insertData(null, getTextValue(edtSelectedName), "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
						startService(new Intent(ComapnyActivity.this, SyncService.class));
						// update spinner-list
						populateListItems();
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
					if(selectedTab ==3){
						String ownerKey=AppProperties.getUserOwnerKey(this);
						String userIdKc=AppProperties.getUserId(this);
						String groupId="-1";
						
						if(spinnerGroups.getVisibility() == View.VISIBLE){
							groupId=AppProperties.getGroupSpinnerValue(spinnerGroups);						
						}
						
						cDao.insertData(null, getTextValue(edtSelectedName), "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
						startService(new Intent(ComapnyActivity.this, SyncService.class));
						// update spinner-list
						populateListItems();
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
				}
			} else {
				// Excluding the record's own position lets a save that keeps the same name, or
				// changes only its case, pass the check.
				int itemExist = checkNameExists(getTextValue(edtSelectedName),spnCompanyName.getSelectedItemPosition());
				if (itemExist == 1) {
					Utils.openErrorDialog(ComapnyActivity.this, "You already have that name in the Database. Please choose different name");
				} else {
					if (selectedTab == 1) {
						wDao.updateDataLazy(temp.getValue(), getTextValue(edtSelectedName), AppProperties.getGroupSpinnerValue(spinnerGroups));
						
						// The position is read before the reload, because the reload sets a new
						// adapter, and it is restored after, so the spinner returns to the same
						// slot.
						int i = spnCompanyName.getSelectedItemPosition();
						populateListItems();
						
						spnCompanyName.setSelection(i);
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
					else if (selectedTab == 2) {
						sDao.updateDataLazy(temp.getValue(), getTextValue(edtSelectedName), AppProperties.getGroupSpinnerValue(spinnerGroups));
						// update spinner-list
						int i = spnCompanyName.getSelectedItemPosition();
						populateListItems();
						
						spnCompanyName.setSelection(i);
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
					else if (selectedTab == 3) {
						cDao.updateDataLazy(temp.getValue(), getTextValue(edtSelectedName), AppProperties.getGroupSpinnerValue(spinnerGroups));
						// update spinner-list
						int i = spnCompanyName.getSelectedItemPosition();
						populateListItems();
						
						spnCompanyName.setSelection(i);
						Utils.openErrorDialog(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
					}
				}
			}
		}
	}

	/**
	 * Returns "" for a null field and trims otherwise, so a name of only spaces fails the
	 * empty-name check in saveInfo.
	 */
	private String getTextValue(EditText et) {

		return et == null ? "" : et.getText().toString().trim();
	}

	/**
	 * Returns "" for any number other than 1, 2 or 3; the result appears in the placeholder label,
	 * the hints and the dialog messages.
	 */
	private String getTabName(int num) {
		String s;
		switch (num) {
		case 1:
			s = "Work Area";
			break;
		case 2:
			s = "Site";
			break;
		case 3:
			s = "Company";
			break;

		default:
			s = "";
			break;
		}

		return s;
	}

	/**
	 * The table is chosen by collectionName ("companies", "work-areas" or "sites") rather than by
	 * selectedTab, yet the messages use the tab's name. populateListItems touches views, so it
	 * runs through runOnUiThread. Any exception, including a failed cast to KCIdNameBean, ends in
	 * the generic failure dialog.
	 */
	public void getSyncResponseRecieved(Object response, String crudAction, String collectionName, Exception ex) {
		try {
			Log.e("JSA_TST", crudAction);
			Log.e("JSA_TST", collectionName);

			if (response != null && ex == null) {

				KCIdNameBean respObject = (KCIdNameBean) response;

				// Stores the server's id, name, last-modified time, creator, owner key and group,
				// marked "Yes".
				if ("Create".equals(crudAction)) {
					if("companies".equalsIgnoreCase(collectionName)){
						cDao.insertData(respObject.getId(), respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
					}
					else if("work-areas".equalsIgnoreCase(collectionName)){
						wDao.insertData(respObject.getId(), respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
					}
					else if("sites".equalsIgnoreCase(collectionName)){
						sDao.insertData(respObject.getId(), respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							populateListItems();
						}
					});

					Utils.openErrorDialogLooper(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Saved");
				} else if ("Update".equals(crudAction)) {

					if("companies".equalsIgnoreCase(collectionName)){
						// Rewrites the local row from the server's name, time and group, passing
						// the server id and "Yes".
						cDao.updateData(null, respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getId(), respObject.getGroupId());
					}
					else if("work-areas".equalsIgnoreCase(collectionName)){
						wDao.updateData(null, respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getId(), respObject.getGroupId());
					}
					else if("sites".equalsIgnoreCase(collectionName)){
						sDao.updateData(null, respObject.getName(), respObject.getMetadata().getLmt(), "Yes", respObject.getId(), respObject.getGroupId());
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// update spinner-list
							int i = spnCompanyName.getSelectedItemPosition();
							populateListItems();
							
							spnCompanyName.setSelection(i);
						}
					});

					Utils.openErrorDialogLooper(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Updated");
				} else if ("Delete".equals(crudAction)) {

					if("companies".equalsIgnoreCase(collectionName)){
						// Server deletes match the serverId column, with the id quoted by
						// DatabaseUtils.sqlEscapeString, unlike the local "id=" clauses.
						commonDao.deleteData(CompanyDao.TABLE_NAME, "serverId=" + DatabaseUtils.sqlEscapeString(String.valueOf(respObject.getId())));
					}
					else if("work-areas".equalsIgnoreCase(collectionName)){
						commonDao.deleteData(WorkAreaDao.TABLE_NAME, "serverId=" + DatabaseUtils.sqlEscapeString(String.valueOf(respObject.getId())));
					}
					else if("sites".equalsIgnoreCase(collectionName)){
						commonDao.deleteData(SitesDao.TABLE_NAME, "serverId=" + DatabaseUtils.sqlEscapeString(String.valueOf(respObject.getId())));
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// reload the list to fresh one
							populateListItems();
						}
					});

					Utils.openErrorDialogLooper(ComapnyActivity.this, getTabName(selectedTab) + " Successfully Deleted");
				}
			} else {
				// Reached when the response is null or an exception was passed in.
				Utils.openErrorDialogLooper(ComapnyActivity.this, "Failed to save " + getTabName(selectedTab) + ". Try again later.");
			}

		} catch (Exception e) {
			Utils.openErrorDialogLooper(ComapnyActivity.this, "Failed to save " + getTabName(selectedTab) + ". Try again later.");
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		
		// When opened from create, goBack sets the result first. The flag is then cleared again,
		// and the default back handling runs in every case.
		if (fromCreate) {
			goBack();
		}
		AppSharedPreference.putBoolean(getApplicationContext(), "serverSync", false);
		super.onBackPressed();
	}
}
