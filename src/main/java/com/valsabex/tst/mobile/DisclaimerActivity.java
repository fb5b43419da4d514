/*
 * Shows a disclaimer once and, while it is on screen, copies records from an older SQLite file
 * into the app's current database. Agreeing stores a "DisclaimerAgreed" flag in shared
 * preferences, so later launches skip straight to HomeActivity. The background import runs in two
 * stages. First it fills the lookup tables: companies, work areas, sites, controls, consequences,
 * hazards, job steps, key tasks, roles and team members. Then it copies each JSA with its team,
 * job steps, and each step's tasks, hazards, consequences and controls. Old ids become new ids by
 * reading the name from the old database and looking up that name in the new one, so the lookup
 * tables must be filled before the JSAs.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.CommonBean;
import com.valsabex.tst.beans.CompanyBean;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JobRoleBean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.AppDatabase;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.WorkAreaDao;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry screen that either forwards to the home screen or shows the disclaimer and starts the
 * one-time import.
 */
public class DisclaimerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agreed flag is checked before any layout is set, so returning users never see this
		// screen; finish() removes it from the back stack, so Back from home does not return here.
		if (AppSharedPreference.getBoolean(getApplicationContext(),
				"DisclaimerAgreed", false)) {
			startActivity(new Intent(DisclaimerActivity.this, HomeActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_disclaimer);
			Button btnDisagree = (Button) findViewById(R.id.btnDisagree);
			Button btnAgree = (Button) findViewById(R.id.btnAgree);

			// Disagreeing only shows an error dialog; the screen stays open, and agreeing is the
			// only way forward.
			btnDisagree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.openErrorDialog(DisclaimerActivity.this,
							"You must agree to the terms to use the app");

				}
			});

			btnAgree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is written before leaving so the next onCreate takes the early
					// branch.
					AppSharedPreference.putBoolean(getApplicationContext(),
							"DisclaimerAgreed", true);
					startActivity(new Intent(DisclaimerActivity.this, HomeActivity.class));
					finish();

				}
			});
			WebView webView = (WebView) findViewById(R.id.webView1);
			// The disclaimer text is an HTML raw resource, loaded through the android_res file
			// URL.
			webView.loadUrl("file:///android_res/raw/disclaimer.html");

			// The import is started only on the disclaimer branch, so it runs only while the
			// disclaimer has not yet been agreed; onPostExecute sets "dataMigrated".
			boolean dataMigrated = AppSharedPreference.getBoolean(
					getApplicationContext(), "dataMigrated", false);

			if (!dataMigrated) {
				new DoLongTask().execute();
			}

		}
	}

	/**
	 * Runs the import off the UI thread in three steps. onPreExecute shows a blocking dialog,
	 * doInBackground does the import, and onPostExecute dismisses the dialog and records the
	 * outcome.
	 */
	public class DoLongTask extends AsyncTask<Integer, Void, Void> {

		ProgressDialog pd;
		/**
		 * error starts at 1 and is cleared only when doInBackground finishes without an exception.
		 * The "dataMigrated" flag is stored only when error is 0 and status is true.
		 */
		int error = 1;
		boolean status = false;
		CompanyDao cDao;
		SitesDao sDao;
		WorkAreaDao wDao;
		JobRoleDao rolesDao;
		TeamMemberDao teamDao;
		JobStepDao jobStepDao;
		KeyTasksDao keyTasksDao;
		HazardsDao hazardsDao;
		ConsequencesDao consequencesDao;
		ControlsDao controlsDao;
		JSADao jsaDao;
		CommonDao commonDao;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss the dialog while the
			// import runs.
			pd = ProgressDialog.show(DisclaimerActivity.this,
					"Initializing Application", "Please wait...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// The DAOs are built on the worker thread from the application context. They are
				// held in fields because importData, insertJSARecord and insertJobStep all share
				// them.
				cDao = new CompanyDao(getApplicationContext());
				sDao = new SitesDao(getApplicationContext());
				wDao = new WorkAreaDao(getApplicationContext());
				rolesDao = new JobRoleDao(getApplicationContext());
				teamDao = new TeamMemberDao(getApplicationContext());
				jobStepDao = new JobStepDao(getApplicationContext());
				keyTasksDao = new KeyTasksDao(getApplicationContext());
				hazardsDao = new HazardsDao(getApplicationContext());
				consequencesDao = new ConsequencesDao(getApplicationContext());
				controlsDao = new ControlsDao(getApplicationContext());
				jsaDao = new JSADao(getApplicationContext());
				commonDao = new CommonDao(getApplicationContext());

				// The old database is expected under this fixed file name in the app's internal
				// files directory.
				String DB_PATH = getFilesDir().toString()
						+ "/JsaDatabase.sqlite";

				File dbPath = new File(DB_PATH);
				// When the file is absent there is nothing to import, but status is still set to
				// true, so the migration is marked done and is not tried again.
				if (dbPath.exists()) {
					System.out.println("YESSSSSSSS");
					importData(DB_PATH);
					status = true;
				} else {
					System.out.println("NOOOOOO");
					status = true;
				}

				error = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first so the error dialog is not hidden behind it.
			pd.dismiss();
			if (error == 1 || !status) {
				Utils.openErrorDialogWithTitle(DisclaimerActivity.this, "",
						"Please try again later!");

			} else {
				AppSharedPreference.putBoolean(getApplicationContext(),
						"dataMigrated", true);
			}
			super.onPostExecute(result);
		}

		/**
		 * Returns null when the file cannot be opened; getDbData then returns a null cursor for
		 * every query.
		 */
		private SQLiteDatabase getOldDatabase(String DB_PATH) {
			SQLiteDatabase oldDatabase = null;

			try {
				oldDatabase = SQLiteDatabase.openDatabase(DB_PATH, null,
						SQLiteDatabase.OPEN_READWRITE);

			} catch (SQLiteException e) {

				// database does't exist yet.

			}

			return oldDatabase;
		}

		// Doubles single quotes so a name can be placed inside a quoted SQL literal.
		private String escapeQuotes(String value) {
			// Null passes through unchanged. For example, Main St's yard becomes Main St''s yard,
			// which stays a single SQL literal.
			if (value == null) {
				return null;
			}
			return value.replace("'", "''");
		}

		/**
		 * The order of the blocks matters: every lookup table is imported before the JSA loop,
		 * because the JSA and child inserts resolve new ids by name with getIdByName.
		 */
		private void importData(String DB_PATH) {
			SQLiteDatabase oldDatabase = getOldDatabase(DB_PATH);
			// The empty-string literals fill the select list out to the column layout that
			// CompanyDao.cursorToBean reads by position; each table pads to its own reader's
			// layout.
			Cursor dataCursor = getDbData(
					"select CompanyID, CompanyName, CompanyImage, '','','','','' from tbl_Company",
					oldDatabase);
			ArrayList<CompanyBean> cmp = CompanyDao.cursorToBean(dataCursor);
			for (CompanyBean cBean : cmp) {
				// A name is skipped when an active row (status 'A') with that name already exists.
				// New rows get a fixed placeholder timestamp and "-1" values.
				if (!commonDao.alreadyExists(CompanyDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					cDao.insertData(null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select WorkAreaID, WorkAreaName, WorkAreaImage, '','','','','' from tbl_WorkArea",
					oldDatabase);
			// Work areas and sites are read into CompanyBean objects by their own DAO readers and
			// are deduplicated by name in the same way.
			cmp = WorkAreaDao.cursorToBean(dataCursor);
			for (CompanyBean cBean : cmp) {
				if (!commonDao.alreadyExists(WorkAreaDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					wDao.insertData(null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select SiteID, SiteName, SiteImage, '','','','','' from tbl_Site",
					oldDatabase);
			cmp = SitesDao.cursorToBean(dataCursor);
			for (CompanyBean cBean : cmp) {
				if (!commonDao.alreadyExists(SitesDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					sDao.insertData(null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select ControlID, ControlName, HazardAreaID,'','Y',IsActive from tbl_Control",
					oldDatabase);
			ArrayList<Step3Bean> step3Bean = ControlsDao
					.cursorToBean(dataCursor);
			for (Step3Bean cBean : step3Bean) {
				if (!commonDao.alreadyExists(ControlsDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					// Every imported control goes into the DAO's GROUP_ID_OTHERS group; the old
					// HazardAreaID column is read but not used for the group. Consequences and
					// hazards below do the same.
					controlsDao.insertData(null, cBean.getName(),
							ControlsDao.GROUP_ID_OTHERS,
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select ConsequenceID, ConsequenceName, HazardAreaID,'','Y',IsActive from tbl_Consequences",
					oldDatabase);
			step3Bean = ConsequencesDao.cursorToBean(dataCursor);
			for (Step3Bean cBean : step3Bean) {
				if (!commonDao.alreadyExists(ConsequencesDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					consequencesDao.insertData(null, cBean.getName(),
							ConsequencesDao.GROUP_ID_OTHERS,
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select HazardID, HazardName, HazardAreaID,'','Y',IsActive from tbl_Hazards",
					oldDatabase);
			step3Bean = HazardsDao.cursorToBean(dataCursor);
			for (Step3Bean cBean : step3Bean) {
				if (!commonDao.alreadyExists(HazardsDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					hazardsDao.insertData(null, cBean.getName(),
							HazardsDao.GROUP_ID_OTHERS,
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select KeyJobStepID, KeyJobStepName, '','Y',IsActive from tbl_KeyJobStep",
					oldDatabase);
			ArrayList<JobStepsBean> jobSteps = JobStepDao
					.cursorToBean(dataCursor);
			for (JobStepsBean cBean : jobSteps) {
				if (!commonDao.alreadyExists(JobStepDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					jobStepDao.insertData( null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select KeyTaskID, KeyTaskName, '','Y',IsActive from tbl_KeyTasks",
					oldDatabase);
			ArrayList<KeyTasksBean> keyListBean = KeyTasksDao
					.cursorToBean(dataCursor);
			for (KeyTasksBean cBean : keyListBean) {
				if (!commonDao.alreadyExists(KeyTasksDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					keyTasksDao.insertData(null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select RoleID, RoleName, '','Y',IsActive from tbl_Role",
					oldDatabase);
			ArrayList<JobRoleBean> roleBean = JobRoleDao
					.cursorToBean(dataCursor);
			for (JobRoleBean cBean : roleBean) {
				if (!commonDao.alreadyExists(JobRoleDao.TABLE_NAME, "name='"
						+ escapeQuotes(cBean.getName()) + "' AND status='A' ")) {
					rolesDao.insertData(null, cBean.getName(),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select TeamMemberID, TeamMemberName, RoleID,'','Y','Y' from tbl_TeamMembers",
					oldDatabase);
			ArrayList<TeamMemberBean> teamBean = TeamMemberDao
					.cursorToBean(dataCursor);
			for (TeamMemberBean cBean : teamBean) {
				// Members whose old role id is "0" are skipped. Unlike the other tables, this name
				// check ignores status. The role is resolved from the old RoleID to the old
				// RoleName, then to the new role id, so roles must be imported first.
				if (!"0".equals(cBean.getRole_id())
						&& !commonDao.alreadyExists(TeamMemberDao.TABLE_NAME,
								"name='" + escapeQuotes(cBean.getName()) + "' ")) {
					teamDao.insertData(null, cBean.getName(),
							rolesDao.getIdByName(AppDatabase.getColumnValue("tbl_Role",
								"RoleName", "RoleID=" + cBean.getRole_id(), oldDatabase)),
							"2010-01-01T00:00:00.000Z", "No", "-1", "-1",
							"-1");
				}
			}

			dataCursor = getDbData(
					"select JSAID, JSAFileName, CompanyID,'',SiteID,'',WorkAreaID,'','',ActivityName,WorkPermitNumber,JSADate,PersonInControlID,'',JSAStatus,'','N','A' from tbl_JSA",
					oldDatabase);
			ArrayList<JSABean> jsaList = JSADao.cursorToBean(dataCursor);
			for (JSABean jBean : jsaList) {
				// The old JSAID is kept because the child tables in the old database are keyed by
				// it, while the new child rows use the new jsaId.
				long oldJSAID = jBean.getId();
				long jsaId = insertJSARecord(jBean, oldDatabase);
				// Children are copied only when the insert returned a positive row id.
				if (jsaId > 0) {

					dataCursor = getDbData(
							"select TeamMemberID, '', '',Signature_Image,Signature_Date,'','N','A' from tbl_SelectedTeam WHERE JSAID="
									+ oldJSAID, oldDatabase);
					ArrayList<TeamMemberBean> teamList = TeamMemberDao
							.cursorToTempBean(dataCursor);
					for (TeamMemberBean sTeamBean : teamList) {
						// Each selected member is resolved from the old id to a name, the new id,
						// its role id and then the role name, and is stored with its signature
						// image and date.
						String respName = AppDatabase.getColumnValue(
								"tbl_TeamMembers", "TeamMemberName",
								"TeamMemberID=" + sTeamBean.getId(),
								oldDatabase);
						String respId = teamDao.getIdByName(respName);
						String roleId = commonDao.getColumnValue(
								TeamMemberDao.TABLE_NAME, "role_id", "id="
										+ respId);
						String roleName = rolesDao.getNameById(roleId);
						teamDao.insertDataMigrated(respId, jsaId, respName,
								roleId, roleName, sTeamBean.getSignatureImage(),
								sTeamBean.getSignatureDate());

					}

					dataCursor = getDbData(
							"select JSAKeyJobStepID, '', KeyJobStepID,ResponsibilityID,Risk,priority,'','','','','','','','','' from tbl_SelectedKeyJobSteps WHERE JSAID="
									+ oldJSAID, oldDatabase);
					ArrayList<CommonBean> jobStepList = CommonDao
							.cursorToCommonBean(dataCursor);
					for (CommonBean stepBean : jobStepList) {
						// field1 is the first selected column, the old JSAKeyJobStepID. It links
						// this step to its tasks, hazards, consequences and controls.
						String oldJobStepId = stepBean.getField1();
						long newStepId = insertJobStep(stepBean, jsaId,
								oldDatabase);

						// The per-step children are copied only when the new step row was created.
						if (newStepId > 0) {
							// insertJobTasks
							dataCursor = getDbData(
									"select JSAKeyTaskID, KeyTaskID,priority,'','','','','','','','','','','','' from tbl_SelectedKeyTasks WHERE JSAKeyJobStepID="
											+ oldJobStepId, oldDatabase);
							ArrayList<CommonBean> keyTasksList = CommonDao
									.cursorToCommonBean(dataCursor);
							for (CommonBean keyBean : keyTasksList) {
								// field2 is the second selected column, the old KeyTaskID, which
								// is turned into a name and then a new id.
								String keyName = AppDatabase.getColumnValue(
										"tbl_KeyTasks", "KeyTaskName",
										"KeyTaskID=" + keyBean.getField2(),
										oldDatabase);
								String keyId = keyTasksDao.getIdByName(keyName);
								keyTasksDao.insertDataMigrated(keyId,
										newStepId, keyName);
							}

							// insertHazards
							dataCursor = getDbData(
									"select HazardID,'','','','','','','','','','','','','','',HazardImage from tbl_SelectedHazards WHERE JSAKeyJobStepID="
											+ oldJobStepId, oldDatabase);
							ArrayList<CommonBean> hazardsList = CommonDao
									.cursorToCommonBeanBlob(dataCursor);
							for (CommonBean hBean : hazardsList) {
								String hName = AppDatabase.getColumnValue(
										"tbl_Hazards", "HazardName",
										"HazardID=" + hBean.getField1(),
										oldDatabase);
								String hId = hazardsDao.getIdByName(hName);
								// The group is read from the new hazards table, keyed by the new
								// id.
								String hGroup = hazardsDao.getGroupById(hId);
								hazardsDao.insertDataMigrated(hId,
										newStepId, hBean.getImage(), hName,
										hGroup);
							}

							// insertConsequences
							dataCursor = getDbData(
									"select JSAConsequenceID,ConsequenceID,'','','','','','','','','','','','','' from tbl_SelectedConsequences WHERE JSAKeyJobStepID="
											+ oldJobStepId, oldDatabase);
							ArrayList<CommonBean> consList = CommonDao
									.cursorToCommonBean(dataCursor);
							for (CommonBean consBean : consList) {
								String consName = AppDatabase.getColumnValue(
										"tbl_Consequences", "ConsequenceName",
										"ConsequenceID=" + consBean.getField2(),
										oldDatabase);
								String consId = consequencesDao.getIdByName(consName);
								// Consequences always get group "1", whereas hazards and controls
								// take their group from the new table.
								String consGroup = "1";
								consequencesDao.insertDataMigrated(consId,
										newStepId, consName, consGroup);
							}

							// insertControls
							dataCursor = getDbData(
									"select JSAControlID,ControlID,'','','','','','','','','','','','','' from tbl_SelectedControls WHERE JSAKeyJobStepID="
											+ oldJobStepId, oldDatabase);
							ArrayList<CommonBean> ctrlList = CommonDao
									.cursorToCommonBean(dataCursor);
							for (CommonBean ctrlBean : ctrlList) {
								String ctrlName = AppDatabase.getColumnValue(
										"tbl_Control", "ControlName",
										"ControlID=" + ctrlBean.getField2(),
										oldDatabase);
								String ctrlId = controlsDao.getIdByName(ctrlName);
								// As with hazards, the group comes from the new controls row found
								// by name.
								String ctrlGroup = controlsDao.getGroupById(ctrlId);
								controlsDao.insertDataMigrated(ctrlId, newStepId,
										ctrlName, ctrlGroup);
							}
						}
					}

				}

			}
			// The old database is read only here.
			if (oldDatabase != null)
				oldDatabase.close();
		}

		/**
		 * Maps each old foreign key to a new id by going through its name. When getInteger cannot
		 * parse the id string, it passes 0 instead. Status "Complete", in any case, becomes "S"
		 * and every other value becomes "I". Returns the new row id.
		 */
		private long insertJSARecord(JSABean jBean, SQLiteDatabase oldDatabase) {
			String companyName = AppDatabase.getColumnValue("tbl_Company",
					"CompanyName", "CompanyID=" + jBean.getCompanyId(),
					oldDatabase);
			String companyIdNew = cDao.getIdByName(companyName);
			String siteName = AppDatabase.getColumnValue("tbl_Site", "SiteName",
					"SiteID=" + jBean.getSiteId(), oldDatabase);
			String siteIdNew = sDao.getIdByName(siteName);
			String workAreaName = AppDatabase.getColumnValue("tbl_WorkArea",
					"WorkAreaName", "WorkAreaID=" + jBean.getWorkAreaId(),
					oldDatabase);
			String workAreaIdNew = wDao.getIdByName(workAreaName);
			// The address is read from the old work area row, not from the new work area table.
			String address = AppDatabase.getColumnValue("tbl_WorkArea",
					"Address", "WorkAreaID=" + jBean.getWorkAreaId(),
					oldDatabase);
			String writtenByName = AppDatabase.getColumnValue(
					"tbl_TeamMembers", "TeamMemberName",
					"TeamMemberID=" + jBean.getWrittenBy(), oldDatabase);
			String writtenByIdNew = teamDao.getIdByName(writtenByName);
			String jsaStatus = "I";
			if ("Complete".equalsIgnoreCase(jBean.getJsaStatus())) {
				jsaStatus = "S";
			}
			
			
			System.out.println("Data Load Completed");
			// Converts a yyMMdd date to yyyy-MM-dd; if the result is null, the original string is
			// stored unchanged.
			String jsaDate = AppProperties.changeDateFormat(jBean.getJsaDate(), "yyMMdd",
					"yyyy-MM-dd");
			if (AppProperties.isNull(jsaDate)) {
				jsaDate = jBean.getJsaDate();
			}

			return jsaDao
					.insertData(jBean.getFileName(),
							AppProperties.getInteger(companyIdNew, 0),
							companyName,
							AppProperties.getInteger(siteIdNew, 0), siteName,
							AppProperties.getInteger(workAreaIdNew, 0),
							workAreaName, address, jBean.getActivityName(),
							jBean.getWorkPermitNum(), jsaDate,
							AppProperties.getInteger(writtenByIdNew, 0),
							writtenByName, jsaStatus, "-1");

		}

		/**
		 * field3 holds the old KeyJobStepID, field4 the old ResponsibilityID and field5 the risk
		 * label, matching the order of the select in importData.
		 */
		private long insertJobStep(CommonBean stepBean, long jsaId,
				SQLiteDatabase oldDatabase) {
			String stepName = AppDatabase.getColumnValue("tbl_KeyJobStep",
					"KeyJobStepName", "KeyJobStepID=" + stepBean.getField3(),
					oldDatabase);
			String selfId = jobStepDao.getIdByName(stepName);
			String respName = AppDatabase.getColumnValue("tbl_TeamMembers",
					"TeamMemberName",
					"TeamMemberID=" + stepBean.getField4(), oldDatabase);
			String respId = "-1";
			// A responsible person named "All" (any case) maps to "-1" instead of a team member
			// lookup.
			if ("All".equalsIgnoreCase(respName)) {
				respId = "-1";
			} else {
				respId = teamDao.getIdByName(respName);
			}

			// Risk labels map case-insensitively: Low 1, Medium 2, High 3, Extreme 4. Any other
			// label, including an empty one, stays 0; for example, "high risk" gives 3.
			String riskName = stepBean.getField5();
			int riskLevel = 0;
			if (!AppProperties.isNull(riskName)) {
				if ("Low Risk".equalsIgnoreCase(riskName)) {
					riskLevel = 1;
				} else if ("Medium Risk".equalsIgnoreCase(riskName)) {
					riskLevel = 2;
				} else if ("High Risk".equalsIgnoreCase(riskName)) {
					riskLevel = 3;
				} else if ("Extreme Risk".equalsIgnoreCase(riskName)) {
					riskLevel = 4;
				} 
			}


			// Ids that cannot be parsed fall back to 0; the "-1" used for "All" is passed on.
			return jobStepDao.insertDataFinal(AppProperties.getInteger(selfId,
					0), jsaId, riskLevel, AppProperties.getInteger(respId, 0),
					respName, stepName);
		}

		/**
		 * Returns null when the database is null or the query throws; callers pass the cursor
		 * straight to the DAO readers without checking it.
		 */
		public Cursor getDbData(String query_str, SQLiteDatabase _database) {
			Cursor cursor = null;
			if (_database != null) {
				try {
					cursor = _database.rawQuery(query_str, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return cursor;
		}
	}
}
