/*
 * Fills a member spinner from TeamMemberDao and a role spinner from JobRoleDao. Each starts with a
 * placeholder whose value is empty, and there is an optional group spinner. Selecting a member
 * loads its stored role and group into the form. saveInfo validates the name, role and group,
 * checks the name against the loaded list for duplicates, then inserts or updates. deleteInfo
 * checks permission and asks for confirmation first. After each change, SyncService is started and
 * populateListItems rebuilds dataList and the adapter, which both the empty-value checks and
 * checkMemberName rely on.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.sync.SyncService;
import com.valsabex.tst.ui.ActionItem;
import com.valsabex.tst.ui.QuickAction;

import java.util.ArrayList;

/**
 * Edits the team members: add a member with a job role (and a group when sync is on), rename a
 * member, change the role, or delete. Each change starts SyncService, which sends the rows
 * marked unsynced.
 */
public class TeamMembersActivity extends Activity implements OnClickListener {

	Spinner spnTeamMembers;
	Spinner spnRoles;
	EditText edtSelectedName;
	TeamMemberDao teamDao;
	JobRoleDao rolesDao;

	Button btnSave, btnDelete;
	QuickAction qAction;

	/**
	 * Matches the member spinner's adapter index for index, so checkMemberName can skip the
	 * selected entry by its position. It is replaced on each populateListItems call.
	 */
	private ArrayList<LabelValueBean> dataList;
	/**
	 * Index 0 is the placeholder, which is why getRoleIndexById starts searching at 1.
	 */
	private ArrayList<LabelValueBean> rolesList;
	/**
	 * Its visibility also serves as the sync-required flag, read by the selection listener, by
	 * saveInfo's validation and when choosing the group id.
	 */
	Spinner spinnerGroups;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_members);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Used only to load the brand logo from its URL into tstLogo.
		imageLoader = new ImageLoader(this);

		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		AppProperties.setButtonStateList(getApplicationContext(), findViewById(R.id.btn_save_team_member));

		// Same logo rule as ComapnyActivity: brand logo URL, else nothing when branded, else the
		// built-in logo.
		String appLogo = AppProperties.brandLogo(this);
		ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
		if (!AppProperties.isNull(appLogo)) {
			imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
		} else {
			if (AppProperties.hasBrandig(getApplicationContext())) {
				tstLogo.setVisibility(View.GONE);
			} else {
				tstLogo.setImageResource(R.drawable.tstlogofull);
			}
		}

		TextView navText = (TextView) findViewById(R.id.navText);
		navText.setText(AppProperties.brandNavText(this));
		navText.setTextColor(AppProperties.brandNavTextColor(this));

		spinnerGroups = (Spinner) findViewById(R.id.spinnerGroups);

		teamDao = new TeamMemberDao(getApplicationContext());
		rolesDao = new JobRoleDao(getApplicationContext());

		spnTeamMembers = (Spinner) findViewById(R.id.spn_team_members);
		spnRoles = (Spinner) findViewById(R.id.spn_roles);
		edtSelectedName = (EditText) findViewById(R.id.edt_selected_name);
		// No editor action listener is set, so Done only closes the keyboard; saving still needs
		// the Save button.
		edtSelectedName.setImeOptions(EditorInfo.IME_ACTION_DONE);

		btnSave = (Button) findViewById(R.id.btn_save_team_member);
		btnDelete = (Button) findViewById(R.id.btn_delete_team_member);

		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// Groups are only offered when sync is required. Otherwise the spinner is hidden, and new
		// members get groupId "-1". Set before the member list, whose selection listener reads it.
		if (AppProperties.isSyncRequired(getApplicationContext())) {
			// This adapter comes from AppProperties, and AppProperties.getGroupIndexById and
			// getGroupSpinnerValue are later used against this spinner, so they rely on the same
			// item order.
			spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(TeamMembersActivity.this));
		} else {
			spinnerGroups.setVisibility(View.GONE);
		}

		// Roles are loaded first because setting the member adapter leads to onItemSelected for
		// the first entry, and its lookup path calls getRoleIndexById on rolesList.
		populateRoles();
		populateListItems();

		// The question icon opens a vertical popup holding one item with the usage text.
		qAction = new QuickAction(this, LinearLayout.VERTICAL);
		ActionItem teamInfo = new ActionItem(1,
				"Choose Add New Team Member to add a member, or choose a Team Member to change the name or Job Role, or to delete the member.", null);
		qAction.addActionItem(teamInfo);
		findViewById(R.id.questionIcon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qAction.show(v);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the Save and Delete buttons register this listener, so any other id does nothing.
		if (v.getId() == R.id.btn_save_team_member) {
			saveInfo();
		} else if (v.getId() == R.id.btn_delete_team_member) {
			deleteInfo();
		}
	}

	// Job roles with a "Please select" entry of value "" at position 0.
	void populateRoles() {
		rolesList = rolesDao.getDataLVB(JobRoleDao.QUERY_GET_ALL_LABEL_VALUE
				+ AppProperties.getSelectWhereClause(getApplicationContext()));
		// Its empty value is what saveInfo tests to reject a role that was never chosen.
		rolesList.add(0, new LabelValueBean("Job Role - Please select", ""));
		ArrayAdapter<Object> rolesAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, rolesList.toArray());
		rolesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnRoles.setAdapter(rolesAdapter);
	}

	// Read the local database and populate dataList
	void populateListItems() {

		// Position 0 is always an "Add New" entry with an empty value, which saveInfo treats as
		// "create a new member". Spinner positions match dataList indexes.
		dataList = teamDao.getDataLVB(TeamMemberDao.QUERY_GET_ALL_LABEL_VALUE
				+ AppProperties.getSelectWhereClause(getApplicationContext()));
		dataList.add(0, new LabelValueBean("Add New Team Member", ""));
		// The adapter gets an array copy of dataList, so the two stay in step only because both
		// are rebuilt together here.
		final ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, dataList.toArray());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnTeamMembers.setAdapter(spinnerArrayAdapter);
		spnTeamMembers.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
				final LabelValueBean selectedMember = (LabelValueBean) spnTeamMembers.getSelectedItem();
				// An empty value means Add New, so the form is cleared for a new name, and the
				// role and any visible group go back to their first entries.
				if (selectedMember.getValue().equals("")) {
					edtSelectedName.setText("");
					edtSelectedName.setHint("Enter Team Member Name");
					spnRoles.setSelection(0);

					if (spinnerGroups.getVisibility() == View.VISIBLE) {
						spinnerGroups.setSelection(0);
					}
				} else {
					edtSelectedName.setText(selectedMember.getLabel());

					// The member's value is its id, used to load the stored role and group. If no
					// member is found, only the name is filled in.
					TeamMemberBean member = teamDao.getDataById(AppProperties.getInteger(selectedMember.getValue(), 0));
					if (member != null) {
						// An unknown role gives position 0, the placeholder, so saving then needs
						// a role to be chosen again.
						spnRoles.setSelection(getRoleIndexById(member.getRole_id()));
						if (spinnerGroups.getVisibility() == View.VISIBLE) {
							spinnerGroups.setSelection(AppProperties.getGroupIndexById(member.getGroupId()));
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// Position of the role in rolesList, 0 (the "Please select" entry) when it is not there.
	int getRoleIndexById(String roleId) {
		// The match is exact string equality, so role_id must be in the same text form as the role
		// values in rolesList.
		for (int i = 1; i < rolesList.size(); i++) {
			if (rolesList.get(i).getValue().equals(roleId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Deleting needs a real member and delete permission for the member's creatorId. The member is
	 * marked deleted and SyncService sends the deletion.
	 */
	void deleteInfo() {
		final LabelValueBean selectedMember = (LabelValueBean) spnTeamMembers.getSelectedItem();
		// An empty value is the Add New placeholder, which has no row to delete.
		if (selectedMember.getValue().equalsIgnoreCase("")) {
			Utils.openErrorDialog(TeamMembersActivity.this, "Please select a Team Member to delete!");
		} else {

			TeamMemberBean member = teamDao.getDataById(AppProperties.getInteger(selectedMember.getValue(), 0));
			// When the row is missing, an empty owner id goes to the permission check, and
			// AppProperties decides the outcome.
			String itemOwnerId = member == null ? "" : member.getCreatorId();

			if (!AppProperties.isDeletePermission(TeamMembersActivity.this, itemOwnerId)) {
				Utils.openErrorDialogWithTitle(this, "Delete Failed", "You do not have permission to delete this item!");
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Are You sure want to delete?");
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the member that was selected when the dialog opened, captured in
						// selectedMember.
						teamDao.deleteTeamMember(AppProperties.getInteger(selectedMember.getValue(), 0));
						startService(new Intent(TeamMembersActivity.this, SyncService.class));

						// update spinner-list
						populateListItems();
						// Clears the name straight away; the rebuilt spinner starts again at Add
						// New.
						edtSelectedName.setText("");
						Utils.openErrorDialog(TeamMembersActivity.this, "Team Member Successfully deleted!");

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

	// 1= exist, 0 not exist
	int checkMemberName(String chName, int selectedPosition) {

		// Compares case-insensitively with every label except the one at selectedPosition.
		// Example: with Add New at 0 and "Ann Lee" at 1, renaming member 1 to "ann lee" passes
		// because index 1 is skipped, while adding "ANN LEE" with -1 returns 1. The placeholder
		// label is compared too, so a name equal to it is rejected.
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

	void saveInfo() {

		// Read before validation, so the null check also covers a role spinner that has no item.
		LabelValueBean selectedRole = (LabelValueBean) spnRoles.getSelectedItem();

		// getTextValue trims, so a name of only spaces fails this check.
		if (getTextValue(edtSelectedName).equals("")) {
			Utils.openErrorDialogWithTitle(this, "Validation Error", "Please enter Team Member Name");
		} else if (selectedRole == null || selectedRole.getValue().equals("")) {
			Utils.openErrorDialogWithTitle(this, "Validation Error", "Please select a Job Role");
		} else if (spinnerGroups.getVisibility() == View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))) {
			Utils.openErrorDialogWithTitle(this, "Validation Error", "Please choose a group");
		} else {

			final LabelValueBean selectedMember = (LabelValueBean) spnTeamMembers.getSelectedItem();
			// An empty value means the "Add New" entry is selected, so this inserts. Otherwise the
			// selected member is renamed and given the chosen role.
			if (selectedMember.getValue().equalsIgnoreCase("")) {
				// Position -1 matches no index, so a new name is compared against every loaded
				// label.
				int itemExist = checkMemberName(getTextValue(edtSelectedName), -1);
				if (itemExist == 1) {
					Utils.openErrorDialog(TeamMembersActivity.this, "You already have that name in the Database. Please add a middle initial to differentiate between the two Team Member Names");
				} else {
					String ownerKey = AppProperties.getUserOwnerKey(this);
					String userIdKc = AppProperties.getUserId(this);
					// "-1" is the group id stored when the group spinner is hidden.
					String groupId = "-1";

					if (spinnerGroups.getVisibility() == View.VISIBLE) {
						groupId = AppProperties.getGroupSpinnerValue(spinnerGroups);
					}

					// A local insert has no server id, the fixed timestamp and "No"; SyncService
					// sends it and stores the server's id.
					teamDao.insertData(null, getTextValue(edtSelectedName), selectedRole.getValue(),
							"2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc, groupId);
					// Started after the local write, so the service finds the new unsynced row.
					startService(new Intent(TeamMembersActivity.this, SyncService.class));
					// update spinner-list
					populateListItems();
					Utils.openErrorDialog(TeamMembersActivity.this, "Team Member Successfully Saved");
				}
			} else {
				// Passing the selected position leaves out the member's own label, so saving with
				// the name unchanged is not counted as a duplicate.
				int itemExist = checkMemberName(getTextValue(edtSelectedName), spnTeamMembers.getSelectedItemPosition());
				if (itemExist == 1) {
					Utils.openErrorDialog(TeamMembersActivity.this, "You already have that name in the Database. Please add a middle initial to differentiate between the two Team Member Names");
				} else {
					teamDao.updateData(selectedMember.getValue(), getTextValue(edtSelectedName), selectedRole.getValue());
					startService(new Intent(TeamMembersActivity.this, SyncService.class));

					// Rebuilding the adapter resets the selection, so the old position is
					// restored to keep the edited member selected.
					int i = spnTeamMembers.getSelectedItemPosition();
					populateListItems();

					spnTeamMembers.setSelection(i);
					Utils.openErrorDialog(TeamMembersActivity.this, "Team Member Successfully Saved");
				}
			}
		}
	}

	private String getTextValue(EditText et) {

		// A null view counts as empty, and surrounding whitespace is dropped.
		return et == null ? "" : et.getText().toString().trim();
	}

	@Override
	public void onBackPressed() {

		// As in ComapnyActivity: HomeActivity skips its next sync on return.
		AppSharedPreference.putBoolean(getApplicationContext(), "serverSync", false);
		super.onBackPressed();
	}
}
