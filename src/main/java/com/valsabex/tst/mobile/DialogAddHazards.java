/*
 * Shows a dialog where the user picks items for one job step from a grouped checklist, and can add
 * new items or rename listed ones. screenType 1, 2 and 3 choose hazards, consequences or safety
 * controls. The constructor loads the step's saved temp selection, then builds the list from the
 * matching DAO, pre-checking each item whose id is in that selection. Check boxes keep the beans'
 * flags and selectedDataList in step. Close writes the checked beans back to the temp table for
 * jobStepId, while Cancel dismisses without saving. Adds and renames go straight to the database
 * and start SyncService when sync is required.
 */
package com.valsabex.tst.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.Step3GroupBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.sync.SyncService;
import com.valsabex.tst.ui.ActionItem;
import com.valsabex.tst.ui.QuickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogAddHazards extends Dialog implements
		OnClickListener {

	/**
	 * Id given to the single info ActionItem that the info button shows.
	 */
	private static int ID_ACTION = 1;
	
	ImageButton btnAddNew;
	Button btnClose;
	ImageView btnCancel, btnInfo;
	EditText edtNewHazards;
	ExpandableListView exListView;
	TextView tvTitle;

	/**
	 * Shown by addNewRec when checkAlreadyExists finds the name, ignoring case.
	 */
	String MSG = "You already have that name in the Database.";
	/**
	 * Groups with their items, backing MyListAdapter; each item's check flag is the on-screen
	 * selection, and getDataFromDatabase replaces the list.
	 */
	ArrayList<Step3GroupBean> dataListAll;
	MyListAdapter listViewAdapter;
	/**
	 * 1 selects hazards, 2 consequences, 3 safety controls; it picks the DAO, title and help text
	 * in every branch below, and any other value loads no data.
	 */
	int screenType = 1;
	HazardsDao hazardsDao;
	ControlsDao controlsDao;
	ConsequencesDao consequencesDao;
	QuickAction qAction;
	ActionItem infoItem;
	
	LayoutInflater inflater;
	int jobStepId;
	int HId, HAreaId;
	Context mcontext;
	/**
	 * Saved temp rows for the step plus items checked in this dialog; it holds objects other than
	 * the listed beans, so they are matched by id.
	 */
	ArrayList<Step3Bean> selectedDataList;
	/**
	 * Comma-separated group keys; when not empty it limits the list to those groups and decides
	 * whether a newly added item starts checked.
	 */
	String selectedGroups;
	Spinner spinnerGroups;
	public DialogAddHazards(Context context, int jStepId, int scType, String groups) {
		super(context);
		jobStepId = jStepId;
		mcontext = context;
		screenType = scType;
		selectedGroups = groups;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.step_3);
		this.setCanceledOnTouchOutside(false);
		// Full width lets the dialog span the screen, and the transparent background lets the
		// layout draw its own frame.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hazardsDao = new HazardsDao(mcontext);
		consequencesDao = new ConsequencesDao(mcontext);
		controlsDao = new ControlsDao(mcontext);
		if(screenType==1){
			selectedDataList =hazardsDao.getTempData(jobStepId);
		}else if(screenType==2){
			selectedDataList =consequencesDao.getTempData(jobStepId);
		}
		else if(screenType==3){
			selectedDataList =controlsDao.getTempData(jobStepId);
		}
		// Order matters here: setUpUI creates infoItem for the current screenType, so the
		// QuickAction must be built after it. getDataFromDatabase also needs selectedDataList
		// loaded above so that it can pre-check saved rows.
		setUpUI();
		getDataFromDatabase();
		qAction = new QuickAction(mcontext, LinearLayout.VERTICAL);
		qAction.addActionItem(infoItem);
	}
	
	private void setUpUI() {
		
		tvTitle = (TextView) findViewById(R.id.tv_title_job_step);
		
		exListView = (ExpandableListView) findViewById(R.id.ex_hazards);
		edtNewHazards = (EditText) findViewById(R.id.edt_new_job_steps);
		edtNewHazards.setImeOptions(EditorInfo.IME_ACTION_DONE);
		btnAddNew = (ImageButton) findViewById(R.id.btn_add_new_job_step);
		btnClose = (Button) findViewById(R.id.btn_close_job_step);	
		btnInfo = (ImageView) findViewById(R.id.btn_qjob_step);
		btnCancel = (ImageView) findViewById(R.id.imv_close_pop_up);
		AppProperties.setButtonStateList(mcontext, btnAddNew);
		AppProperties.setButtonStateList(mcontext, btnClose, AppProperties.brandHeadingColor(mcontext));
		
		// Moving focus onto Close, for example with a keyboard or D-pad, performs a click, so it
		// saves and dismisses just as a tap would.
		btnClose.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.performClick();
				}
			}
		});
		
		spinnerGroups = (Spinner) findViewById(R.id.spinnerGroups);
		
		// Consume group clicks so the always-expanded groups cannot collapse
		exListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				
				 // Returning true marks the click as handled, so the list does not toggle the
				 // group.
				 return true;
			}
		});
		// Sets the title and the help text for the info popup.
		switch (screenType) {
		case 1:
			tvTitle.setText("Select Hazards");
			infoItem = new ActionItem(ID_ACTION, "A Hazard is something that has potential to cause harm to you, your equipment. This section allows you to select Hazards from a pre-determined checklist." +
			"If you cannot identify the Hazard from the list, write down your own.",null);
			break;
		case 2:
			tvTitle.setText("Select Consequences");
			infoItem = new ActionItem(ID_ACTION, "A Consequence is something that has potential happen to you, your equipment or the environment, resulting from the Hazard. This section allows you to select Consequences from a pre-determined checklist." +
					"If you cannot identify the Consequences from the list, write down your own.",null);
			break;
		case 3:
			tvTitle.setText("Select Safety Controls");
			infoItem = new ActionItem(ID_ACTION, "A Safety Control is something that to protect you, your equipment or the environment, from the Hazards at hand. This section allows you to select Safety Control from a pre-determined checklist." +
					"If you cannot identify the Safety Control from the list, write down your own.",null);
			break;
		default:
			break;
		}
		
		// A chunk of typed or pasted text is dropped whole if any character in it is not a letter,
		// digit or space character: returning "" inserts nothing and null keeps the text. Pasting
		// "Gas-leak" inserts nothing, while typing "Gas" and then "-" drops only the "-".
		InputFilter filter=new InputFilter() {
			 public CharSequence filter(CharSequence source, int start, int end, 
					 Spanned dest, int dstart, int dend) { 
			  for (int i = start; i < end; i++) { 
			   if ( (!Character.isLetter(source.charAt(i))) && (!Character.isDigit(source.charAt(i))) &&
					   (!Character.isSpaceChar(source.charAt(i)))) { 
			    return ""; 
			   } 
			  } 
			  return null; 
			 } 

			};
		edtNewHazards.setFilters(new InputFilter[]{filter});
		btnAddNew.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The spinner shows only when sync is required, and addNewRec reads a group id from it
		// only while it is visible.
		if(AppProperties.isSyncRequired(mcontext)){
			spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(mcontext));
		}else{
			spinnerGroups.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the WHERE suffix from an optional group filter, groupKinvey IN(...) over the
	 * getQueryString result, followed by AppProperties' select clause. It then loads groups for
	 * the current screenType.
	 */
	void getDataFromDatabase(){
		String groupQueryPart = "";
	    if(!AppProperties.isNull(selectedGroups))
	    {
	    String temp = AppProperties.getQueryString(selectedGroups);	
	    	groupQueryPart = " AND groupKinvey IN("+temp+") ";
	    }
	if(screenType==1) {
			dataListAll = hazardsDao.getDataGroup(HazardsDao.QUERY_GET_DATA_FULL, groupQueryPart+AppProperties.getSelectWhereClause(mcontext));
		}
		else if(screenType==2)
		{
			dataListAll = consequencesDao.getDataGroup(ConsequencesDao.QUERY_GET_DATA_FULL, groupQueryPart+AppProperties.getSelectWhereClause(mcontext));
		}
		else if(screenType==3)
		{
			dataListAll = controlsDao.getDataGroup(ControlsDao.QUERY_GET_DATA_FULL, groupQueryPart+AppProperties.getSelectWhereClause(mcontext));
		}
		if (dataListAll != null && dataListAll.size() > 0) {
            
			// Each listed item whose id appears in selectedDataList is checked; this pass only
			// sets flags to true and never clears them.
			if (selectedDataList != null) {
				for (Step3GroupBean grp : dataListAll) {
					
					List<Step3Bean> temp = grp.getHazzardItems();
					for (Step3Bean hazardsBean:temp) {
				for (int i = 0; i < selectedDataList.size(); i++) {
					
					if (selectedDataList.get(i).getId() == hazardsBean.getId())
						hazardsBean.setCheck(true);
				}
			}
			}
			}
			
			// A fresh adapter is set on every successful load, so a reload after an add shows the
			// new row; an empty result leaves the previous adapter in place.
			listViewAdapter = new MyListAdapter();
			exListView.setAdapter(listViewAdapter);
		}
	}

	/**
	 * Returns 1 at the first name that matches chName ignoring case, across all rows under the
	 * select clause, else 0. An empty table also gives 0, and nothing is trimmed, so "Gas " does
	 * not match "gas".
	 */
	int checkAlreadyExists(String chName)
	{
		 ArrayList<Step3Bean> tempList = null;
			if(screenType==1) {
				tempList = hazardsDao.getData(HazardsDao.QUERY_GET_ALL+ 
						AppProperties.getSelectWhereClause(mcontext));
			}
			else if(screenType==2)
			{
				tempList = consequencesDao.getData(ConsequencesDao.QUERY_GET_ALL+ 
						AppProperties.getSelectWhereClause(mcontext));
			}
			else if(screenType==3)
			{
				tempList = controlsDao.getData(ControlsDao.QUERY_GET_ALL+ 
						AppProperties.getSelectWhereClause(mcontext));
			}
		int item = 0;
		for(int i=0;i<tempList.size();i++)
		{
			if (chName.equalsIgnoreCase(tempList.get(i).getName()))
			{
				item=1;
				break;
			}
			else{
				item=0;
			}
		}
		return item;
	}
	
	/**
	 * Returns -1 for a blank name, a duplicate name or a missing group. Otherwise it inserts the
	 * row, shows a success message, marks the item selected, reloads the list and clears the
	 * input, then returns the new row id.
	 */
	long addNewRec(String hazardName) {
		String ownerKey = AppProperties.getUserOwnerKey(mcontext);
		String userIdKc = AppProperties.getUserId(mcontext);
		// "-1" is stored as the group when the spinner is hidden.
		String groupId = "-1";
		if(spinnerGroups.getVisibility()==View.VISIBLE)
		{
			groupId = AppProperties.getGroupSpinnerValue(spinnerGroups);
		}
		// Stays -1 when the duplicate branch is taken, so the success block below is skipped.
		Long insertResult = -1l;
		// The blank check trims, but the name is stored and compared as typed.
		if (hazardName.trim().length() <= 0) {
			Utils.openErrorDialog(mcontext,
					"Please enter new in the box provided above.");
			return -1;
		}
		int res = checkAlreadyExists(hazardName);
		if(res!=0)
		{
			Utils.openErrorDialog(mcontext, MSG);
		}else{
			if(spinnerGroups.getVisibility()==View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))){
				Utils.openErrorDialogWithTitle(mcontext, "Validation Error", "Please choose a group");
				return -1L;
			}
			if(screenType==1) {
				insertResult = hazardsDao.insertData(null, hazardName, 9999, "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
			}
			else if(screenType==2)
			{
				insertResult = consequencesDao.insertData(null, hazardName, 1, "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
			}
			else if(screenType==3)
			{
				insertResult = controlsDao.insertData(null, hazardName, 9999, "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
			}
			// Starts the sync service after a local insert when sync is required.
			if(AppProperties.isSyncRequired(mcontext)){
				mcontext.startService(new Intent(mcontext, SyncService.class));
			}
		}
		if (insertResult !=-1) {
			Utils.openErrorDialog(mcontext, "Added successfully ");
			Step3Bean jbNew = new Step3Bean();
			jbNew.setCreatorId(userIdKc);
			jbNew.setGroupId(groupId);
			jbNew.setId(insertResult.intValue());
			jbNew.setName(hazardName);
			jbNew.setOwnerKey(ownerKey);
			// The new bean starts checked only when no group filter is set or its group is in the
			// filter.
			if(AppProperties.isNull(selectedGroups) || AppProperties.getArrayListFromCSV(selectedGroups).contains(jbNew.getGroupId())){
				jbNew.setCheck(true);
			}
			// The new item joins selectedDataList regardless of its flag, so the reload below
			// pre-checks it by id whenever it is listed.
			selectedDataList.add(jbNew);
			getDataFromDatabase();
			edtNewHazards.setText("");
		}
		return insertResult;
	}

	@Override
	public void onClick(View v) {

		// Add keeps the dialog open, Cancel closes without saving, Close saves and then closes,
		// and the info button opens the help popup.
		if (v == btnAddNew) {

			addNewRec(edtNewHazards.getText().toString());

		} else if(v==btnCancel){
			dismiss();
		}
		else if (v == btnClose) {
			addDataToTempTable();
			dismiss();
		} else if(v == btnInfo){
			qAction.show(v);
		}

	}

	/**
	 * The selection is replaced, not merged: all temp rows for jobStepId are cleared, then one row
	 * is inserted per checked item. A hazard that stays checked gets its photo back.
	 */
	private void addDataToTempTable() {
		// Read before the temp rows are deleted so that a hazard that stays checked can have its
		// photo written back; images are keyed by hazard id.
		HashMap<Integer, byte[]> images = hazardsDao.getTempImages(jobStepId);
		if(screenType==1) {
			hazardsDao.deleteTempRec(jobStepId);
		}
		else if(screenType==2) {
			consequencesDao.deleteTempRec(jobStepId);
		}
		else if(screenType==3) {
			controlsDao.deleteTempRec(jobStepId);
		}
				// Walks every listed item; only checked ones are written, one temp row each.
				for (Step3GroupBean grp : dataListAll) {
					
					List<Step3Bean> temp = grp.getHazzardItems();
					for (Step3Bean hazardsBean:temp){
				
				if (hazardsBean.isCheck()) {

					if(screenType==1) {
						hazardsDao.insertTempData(hazardsBean.getId(), jobStepId);
						hazardsDao.saveTempImage(hazardsBean.getId(), jobStepId, images.get(hazardsBean.getId()));
					}
					else if(screenType==2) {
						consequencesDao.insertTempData(hazardsBean.getId(), jobStepId);
					}
					else if(screenType==3) {
						controlsDao.insertTempData(hazardsBean.getId(), jobStepId);
					}
					// Clears the flag once saved, so the beans no longer show as selected.
					hazardsBean.setCheck(false);
				}
			}
		}

	}
	
	/**
	 * Reads dataListAll directly by position. getChild and getGroup return null and ids are 0, so
	 * the views never rely on them.
	 */
	private class MyListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so the listeners below are
			// bound to this row's group and child positions.
			inflater = getLayoutInflater();
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.list_items, null);
			LinearLayout llSubList = (LinearLayout) view.findViewById(R.id.ll_sublist);
			TextView tvHazardsArea = (TextView) view.findViewById(R.id.tv_list_hazards_area);
			final EditText edtName = (EditText) view.findViewById(R.id.tv_list_hazards);
			CheckBox chHazards = (CheckBox) view.findViewById(R.id.ch_hazards);
			chHazards.setTag(childPosition);
			tvHazardsArea.setVisibility(View.GONE);
			llSubList.setVisibility(View.VISIBLE);
			edtName.setText(dataListAll.get(groupPosition).getHazzardItems().get(childPosition).getName());
			// Names are read-only while offline when sync is required, so renames happen only when
			// they can be synced.
			if(!Utils.isOnline(mcontext) && AppProperties.isSyncRequired(mcontext)){
				edtName.setEnabled(false);
			}
			// The state is restored before the listener is attached, so setting it does not fire
			// onCheckedChanged on this new view.
			chHazards.setChecked(dataListAll.get(groupPosition).getHazzardItems().get(childPosition).isCheck());
			chHazards.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					dataListAll.get(groupPosition).getHazzardItems().get(childPosition).setCheck(isChecked);
					if (isChecked) {
						// Adds the listed bean itself; unchecking later removes by id, which also
						// catches the separate objects loaded from the temp table.
						selectedDataList.add(dataListAll.get(groupPosition).getHazzardItems().get(childPosition));
					}else{
						// The saved selection holds other objects than the listed ones, so the
						// entries are matched by id.
						int id = dataListAll.get(groupPosition).getHazzardItems().get(childPosition).getId();
						// Iterating backwards keeps indices valid while removing, and every entry
						// with that id is removed, including duplicates.
						for (int i = selectedDataList.size() - 1; i >= 0; i--) {
							if (selectedDataList.get(i).getId() == id)
								selectedDataList.remove(i);
						}
					}

				}
			});
			
			// Rename happens on focus loss. An empty name shows an error and leaves the database
			// and bean unchanged; otherwise the trimmed name goes to the DAO and to the bean.
			edtName.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						if(AppProperties.isNull(edtName.getText().toString())){
							Utils.openErrorDialog(mcontext, "Please enter " + (screenType == 1 ? "Hazard" : screenType == 2 ? "Consequence" : "Safety Control") + " name");
						}else{
						if(screenType==1) {
							hazardsDao.updateData(String.valueOf(dataListAll.get(groupPosition).getHazzardItems().get(childPosition).getId()), edtName.getText().toString().trim(), null);
						}
						else if(screenType==2) {
							consequencesDao.updateData(String.valueOf(dataListAll.get(groupPosition).getHazzardItems().get(childPosition).getId()), edtName.getText().toString().trim(), null);
						}
						else if(screenType==3) {
							controlsDao.updateData(String.valueOf(dataListAll.get(groupPosition).getHazzardItems().get(childPosition).getId()), edtName.getText().toString().trim(), null);
						}
						// Keeps the bean in step with the database so later redraws show the new
						// name.
						dataListAll.get(groupPosition).getHazzardItems().get(childPosition).setName(edtName.getText().toString().trim());
						if(AppProperties.isSyncRequired(mcontext)){
							mcontext.startService(new Intent(mcontext, SyncService.class));
						}
					}
				}
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return dataListAll.get(groupPosition).getHazzardItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			
			return dataListAll.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Each group is expanded when drawn, and with group clicks consumed, all children stay
			// visible.
			exListView.expandGroup(groupPosition);
			inflater = getLayoutInflater();
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.list_items, null);
			LinearLayout llSubList = (LinearLayout) view.findViewById(R.id.ll_sublist);
			TextView tvHazardsArea = (TextView) view.findViewById(R.id.tv_list_hazards_area);
			tvHazardsArea.setVisibility(View.VISIBLE);
			llSubList.setVisibility(View.GONE);
			// Group rows reuse the item layout, showing only the area text with the group's name.
			tvHazardsArea.setText(dataListAll.get(groupPosition).getName());
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}

}
