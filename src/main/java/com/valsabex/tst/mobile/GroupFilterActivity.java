/*
 * Lets the user tick items listed under group headings, narrow the items by a label prefix search,
 * and return the ticked values as one comma-separated string. onCreate reads the preselected
 * values from the intent, builds the views, then loads the groups from GroupsDao, ticks matching
 * items and keeps a full copy in dataListAll beside the shown list dataList. Typing runs the
 * adapter's Filter, which builds new group beans from dataListAll holding the same item objects,
 * then swaps dataList and the adapter. Because item beans are shared, a tick made in a filtered
 * view also lands in dataListAll, which the Done handler reads before finishing with RESULT_OK.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.GroupsDataBean;
import com.valsabex.tst.beans.LabelValueSelectBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.database.GroupsDao;

import java.util.ArrayList;
import java.util.List;

public class GroupFilterActivity extends Activity implements View.OnClickListener {

	EditText  searchFilter;
	ExpandableListView  exListView;
	LayoutInflater inflater;
	MyListAdapter listViewAdapter;
	ArrayList<GroupsDataBean> dataList,dataListAll;
	List<String>  selectedDataList;
	int  HAreaId,HId;
	TextView tvDone;

	GroupsDao  groupsDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_filter);

		groupsDao  =  new GroupsDao(GroupFilterActivity.this);

		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(GroupFilterActivity.this));
		
		try {
			// Any exception here, such as when the intent has no extras, is swallowed and
			// selectedDataList stays null, so nothing is preselected.
			String selectedGroupsExt = getIntent().getExtras().getString("selectedGroups");
			if(!AppProperties.isNull(selectedGroupsExt)) {
				selectedDataList = AppProperties.getArrayListFromCSV(selectedGroupsExt);
			}
		}catch(Exception ex) {
		}
		setUpUI();
		getDataFromDatabase();
	}	

	private void setUpUI() {

		tvDone = (TextView)findViewById(R.id.tvDone);
		searchFilter   = (EditText)findViewById(R.id.editText1);
		exListView     = (ExpandableListView)findViewById(R.id.listViewExp);
		// Returning true consumes the header tap, so a group can't be collapsed; with expandGroup
		// in getGroupView every group stays open.
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent,View v, int groupPosition, long id) {
				return true;
			}
		});

		tvDone.setOnClickListener(this);

		searchFilter.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("Text ["+s+"]");
				// The adapter exists only once data has loaded, so typing before that, or with no
				// groups, filters nothing.
				if(listViewAdapter != null){
					listViewAdapter.getFilter().filter(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

	}	

	void getDataFromDatabase(){	
		dataList = groupsDao.getGroupsData();
		if(dataList!=null && dataList.size()>0){

			if(selectedDataList != null){
				for (GroupsDataBean grp : dataList) {
					List<LabelValueSelectBean> temp = grp.getItems();
					for(LabelValueSelectBean itemBean:temp){
						// Items are matched by their value string, so the CSV "3,7" ticks every
						// item whose value is "3" or "7", in any group.
						for(int i=0;i<selectedDataList.size();i++){
							if(selectedDataList.get(i).equals(itemBean.getValue())){
								itemBean.setSelected(true);
							}
						}
					}
				}
			}

			// The clone is shallow: a new list holding the same group beans, so ticks set through
			// dataList are seen through dataListAll too.
			dataListAll = (ArrayList<GroupsDataBean>) dataList.clone();
			listViewAdapter = new MyListAdapter();
			exListView.setAdapter(listViewAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==tvDone){ addDataToTempTable(); }		
	}

	private void addDataToTempTable()
	{
		String selectedGroups = "";
		
		// Reads the full list (dataList when no groups loaded), so items hidden by a search keep
		// their ticks.
		for (GroupsDataBean grp : dataListAll != null ? dataListAll : dataList) {
			List<LabelValueSelectBean> temp = grp.getItems();
			for(LabelValueSelectBean tBean:temp){
				if(tBean.isSelected()){
					// Each ticked value is followed by a comma, so ticks on "3" and "7" build
					// "3,7," before it goes to trimLastComma.
					selectedGroups = selectedGroups+tBean.getValue()+",";
				}
			}
		}

		Bundle  conData = new Bundle();
		conData.putString("status","done");
		conData.putString("selectedGroups",AppProperties.trimLastComma(selectedGroups));
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK,intent);

		finish();
	}

	/**
	 * Every callback reads the current dataList field by position, so swapping that field changes
	 * what the adapter shows; getChild, getGroup and the ids are not used to build rows.
	 */
	private class MyListAdapter extends BaseExpandableListAdapter implements Filterable {
		@Override
		public Object getChild(int groupPosition, int childPosition) {return null;	}
		@Override
		public long getChildId(int groupPosition, int childPosition) {return 0;	}

		@Override
		public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated on each call, so each checkbox gets its own listener bound to
			// its own group and child positions.
			inflater = getLayoutInflater();
			LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.groups_list_items, null);
			LinearLayout llSubList = (LinearLayout)itemView.findViewById(R.id.ll_sublist);
			TextView tvHazardsArea = (TextView)itemView.findViewById(R.id.tv_list_hazards_area);
			TextView edtName = (TextView)itemView.findViewById(R.id.tv_list_hazards);
			CheckBox chHazards = (CheckBox)itemView.findViewById(R.id.ch_hazards);
			chHazards.setTag(childPosition);
			tvHazardsArea.setVisibility(View.GONE);
			llSubList.setVisibility(View.VISIBLE);
			edtName.setText(dataList.get(groupPosition).getItems().get(childPosition).getLabel());

			chHazards.setChecked(dataList.get(groupPosition).getItems().get(childPosition).isSelected());
			// The listener is attached after setChecked, so showing the stored state does not fire
			// a write back into the bean.
			chHazards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// The write goes to the item bean shared with dataListAll, so the tick
					// survives later filtering.
					dataList.get(groupPosition).getItems().get(childPosition).setSelected(isChecked);
				}
			});
			return itemView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return dataList.get(groupPosition).getItems().size();
		}
		@Override
		public Object getGroup(int groupPosition) {	return null;}
		@Override
		public int getGroupCount() { return dataList.size(); }
		@Override	
		public long getGroupId(int groupPosition) { return 0; }@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			exListView.expandGroup(groupPosition);
			inflater = getLayoutInflater();			
			LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.groups_list_items, null);
			LinearLayout llSubList = (LinearLayout)itemView.findViewById(R.id.ll_sublist);
			TextView tvHazardsArea = (TextView)itemView.findViewById(R.id.tv_list_hazards_area);
			tvHazardsArea.setVisibility(View.VISIBLE);
			llSubList.setVisibility(View.GONE);
			// Headers and child rows share one layout; the header shows only the area text and
			// hides the sublist, and child rows do the reverse.
			tvHazardsArea.setText(dataList.get(groupPosition).getName());
			return itemView;
		}

		@Override	
		public boolean hasStableIds() {	return false; }@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A new adapter is set rather than notifying the old one; it reads the freshly
					// assigned dataList.
					dataList = (ArrayList<GroupsDataBean>) results.values;
					listViewAdapter = new MyListAdapter();
					exListView.setAdapter(listViewAdapter);

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<GroupsDataBean> filteredList = new ArrayList<GroupsDataBean>();

					if(dataListAll!=null && dataListAll.size()>0){
						// Matching is a case-insensitive prefix test on the label, so "sc" keeps
						// "Scaffold" but not "Mask scaffold"; an empty search keeps every item,
						// restoring all groups.
						CharSequence sequence = constraint.toString().toLowerCase();
						for (GroupsDataBean grp : dataListAll) {
							List<LabelValueSelectBean> temp = grp.getItems();	
							List<LabelValueSelectBean> newItems = new ArrayList<LabelValueSelectBean>();
							for(LabelValueSelectBean innerBean :temp) {
								if (innerBean.getLabel().toLowerCase().startsWith(sequence.toString())){
									newItems.add(innerBean);
								}
							}	
							// Groups with no matching items are dropped from the filtered result.
							if(newItems.size()>0) {								
								filteredList.add(new GroupsDataBean(grp.getName(), newItems));
							}
						}
					}

					results.count = filteredList.size();
					results.values = filteredList;
					Log.e("VALUES", results.values.toString());

					return results;
				}
			};

			return filter;
		}
	}
}
