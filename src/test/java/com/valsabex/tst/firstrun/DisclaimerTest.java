/*
 * Starts the manifest's launcher, DisclaimerActivity, under Robolectric to check the first run:
 * the disclaimer page, the Agree and Disagree buttons, and the one-time copy of an older app's
 * SQLite file into the app's tables. The activity starts an import task when it is created, and
 * that task sets dataMigrated only when it succeeds. startDisclaimer therefore waits for that flag
 * before a test acts. Later starts read the flags earlier ones left: an earlier Agree skips the
 * screen, and dataMigrated skips the import.
 */
package com.valsabex.tst.firstrun;

import static com.valsabex.tst.SharedSteps.alertMessage;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.mobile.DisclaimerActivity;
import com.valsabex.tst.mobile.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** First run: the launcher's disclaimer, Agree and Disagree, and the import of the older app's data. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent launchIntent() {
		// Looked up fresh on each call, so every start uses the launcher intent the package
		// manager gives.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the launcher activity and waits for its import task to end. */
	private DisclaimerActivity startDisclaimer() throws Exception {
		Intent launch = launchIntent();
		// Checking the component first ties these tests to the manifest, so a changed launcher
		// fails here instead of later.
		assertEquals(DisclaimerActivity.class.getName(), launch.getComponent().getClassName());
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class, launch).setup().get();
		// The import task sets this flag even when there is no older file, so every start can wait
		// on it.
		until("the import task", () -> AppSharedPreference.getBoolean(app, "dataMigrated", false));
		return d;
	}

	@Test
	public void launcherShowsDisclaimerAndAgreeOpensHomeForGood() throws Exception {
		DisclaimerActivity d = startDisclaimer();
		WebView web = d.findViewById(R.id.webView1);
		// The page is a raw resource loaded by file URL. getLastLoadedUrl records that URL without
		// rendering the page.
		assertEquals("file:///android_res/raw/disclaimer.html", shadowOf(web).getLastLoadedUrl());

		d.findViewById(R.id.btnAgree).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Agree starts HomeActivity and finishes the disclaimer, so Back does not return to it.
		assertTrue(d.isFinishing());
		// HomeActivity is built from the recorded intent, because Robolectric does not start it. A
		// new install shows the tile as Login.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("Login", ((TextView) home.findViewById(R.id.textLogin)).getText().toString());

		// A later start goes straight to the home screen.
		DisclaimerActivity again = Robolectric.buildActivity(DisclaimerActivity.class, launchIntent()).setup().get();
		// With the agreement stored, a new launch finishes at once without inflating its layout,
		// which is why there is no Agree button, and forwards to HomeActivity.
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.btnAgree));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disagreeShowsErrorAndStays() throws Exception {
		DisclaimerActivity d = startDisclaimer();
		d.findViewById(R.id.btnDisagree).performClick();
		// The refusal is shown as an alert, and nothing is started.
		assertEquals("You must agree to the terms to use the app", alertMessage());
		assertFalse(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
		// No agreement is stored, so the next start shows the disclaimer again.
		assertFalse(AppSharedPreference.getBoolean(app, "DisclaimerAgreed", false));
	}

	@Test
	public void importsOlderAppsDataOnce() throws Exception {
		// The older app's file must sit in the files directory under this name before the activity
		// starts, because the import runs on start.
		writeOldDatabase(new File(app.getFilesDir(), "JsaDatabase.sqlite"));
		startDisclaimer();

		// The member is joined to its role through the ids in the new tables.
		assertEquals("Welder", value("SELECT r.name FROM tblTeamMember m JOIN tblJobRole r ON r.id=m.role_id"
				+ " WHERE m.name='Jane Smith'"));
		// A member whose old RoleID is 0 names no role and is not imported.
		assertNull(value("SELECT id FROM tblTeamMember WHERE name='Zero Role'"));
		// The JSA row carries the names behind its old company, site, work area and
		// person-in-control ids, the work area's address, a reformatted date and a one-letter
		// status.
		assertEquals("Acme Mining|North Pit|Workshop|1 Main St|2015-03-12|S|Jane Smith",
				value("SELECT company_name||'|'||site_name||'|'||work_area_name||'|'||address||'|'||jsa_date"
						+ "||'|'||jsa_status||'|'||written_by_name FROM tblJSA"));
		// The selected team member is copied with both its name and its role's name.
		assertEquals("Jane Smith|Welder", value("SELECT org_name||'|'||role_name FROM tblTeamMemberFinal"));
		// One joined row shows the step with its risk, responsible name and one item of each kind,
		// all copied by name. The old risk 'High Risk' ends up as 3.
		assertEquals("Cut steel|3|Jane Smith|Mark cut line|Sparks|Burns|Fire blanket",
				value("SELECT s.org_name||'|'||s.risk_level||'|'||s.responsible_name||'|'||k.org_name||'|'||h.org_name"
						+ "||'|'||c.org_name||'|'||t.org_name FROM tblJobStepsFinal s"
						+ " JOIN tblKeyTasksFinal k ON k.job_step_id=s.id JOIN tblHazardsFinal h ON h.job_step_id=s.id"
						+ " JOIN tblConsequencesFinal c ON c.job_step_id=s.id JOIN tblControlsFinal t ON t.job_step_id=s.id"));

		// The next start, still before Agree, does not copy it again.
		Dialog importProgress = ShadowDialog.getLatestDialog();
		startDisclaimer();
		// assertSame shows the second start opened no new progress dialog, and the counts show
		// nothing was copied twice.
		assertSame(importProgress, ShadowDialog.getLatestDialog());
		assertEquals("1", value("SELECT COUNT(*) FROM tblJSA"));
		assertEquals("1", value("SELECT COUNT(*) FROM tblJobStepsFinal"));
	}

	@Test
	public void failedImportSaysSoAndLeavesTheFlagForARetry() throws Exception {
		// The older file has only the company table, so the import cannot read the other tables it
		// needs and fails.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), "JsaDatabase.sqlite"), null);
		old.execSQL("CREATE TABLE tbl_Company (CompanyID INTEGER, CompanyName TEXT, CompanyImage BLOB)");
		old.close();
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class, launchIntent()).setup().get();
		// The failure is reported through an alert with this text.
		until("the import error", () -> "Please try again later!".equals(alertMessage()));
		// The flag stays unset, so the next start tries the import again, and the screen stays
		// open.
		assertFalse(AppSharedPreference.getBoolean(app, "dataMigrated", false));
		assertFalse(d.isFinishing());
	}

	/** The older app's file, with the tables and columns that DoLongTask reads. */
	private static void writeOldDatabase(File file) {
		// Builds one company, site, work area and role, two members (one with role 0), one item of
		// each kind, and JSA 20 with its team, step 30 and that step's items. The Selected tables
		// are linked by JSAID and JSAKeyJobStepID.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String[] sql = {
				"CREATE TABLE tbl_Company (CompanyID INTEGER, CompanyName TEXT, CompanyImage BLOB)",
				"CREATE TABLE tbl_Site (SiteID INTEGER, SiteName TEXT, SiteImage BLOB)",
				"CREATE TABLE tbl_WorkArea (WorkAreaID INTEGER, WorkAreaName TEXT, WorkAreaImage BLOB, Address TEXT)",
				"CREATE TABLE tbl_Role (RoleID INTEGER, RoleName TEXT, IsActive TEXT)",
				"CREATE TABLE tbl_TeamMembers (TeamMemberID INTEGER, TeamMemberName TEXT, RoleID INTEGER)",
				"CREATE TABLE tbl_KeyJobStep (KeyJobStepID INTEGER, KeyJobStepName TEXT, IsActive TEXT)",
				"CREATE TABLE tbl_KeyTasks (KeyTaskID INTEGER, KeyTaskName TEXT, IsActive TEXT)",
				"CREATE TABLE tbl_Hazards (HazardID INTEGER, HazardName TEXT, HazardAreaID INTEGER, IsActive TEXT)",
				"CREATE TABLE tbl_Consequences (ConsequenceID INTEGER, ConsequenceName TEXT, HazardAreaID INTEGER, IsActive TEXT)",
				"CREATE TABLE tbl_Control (ControlID INTEGER, ControlName TEXT, HazardAreaID INTEGER, IsActive TEXT)",
				"CREATE TABLE tbl_JSA (JSAID INTEGER, JSAFileName TEXT, CompanyID INTEGER, SiteID INTEGER, WorkAreaID INTEGER,"
						+ " ActivityName TEXT, WorkPermitNumber TEXT, JSADate TEXT, PersonInControlID INTEGER, JSAStatus TEXT)",
				"CREATE TABLE tbl_SelectedTeam (JSAID INTEGER, TeamMemberID INTEGER, Signature_Image BLOB, Signature_Date TEXT)",
				"CREATE TABLE tbl_SelectedKeyJobSteps (JSAKeyJobStepID INTEGER, JSAID INTEGER, KeyJobStepID INTEGER,"
						+ " ResponsibilityID INTEGER, Risk TEXT, priority INTEGER)",
				"CREATE TABLE tbl_SelectedKeyTasks (JSAKeyTaskID INTEGER, JSAKeyJobStepID INTEGER, KeyTaskID INTEGER, priority INTEGER)",
				"CREATE TABLE tbl_SelectedHazards (JSAKeyJobStepID INTEGER, HazardID INTEGER, HazardImage BLOB)",
				"CREATE TABLE tbl_SelectedConsequences (JSAConsequenceID INTEGER, JSAKeyJobStepID INTEGER, ConsequenceID INTEGER)",
				"CREATE TABLE tbl_SelectedControls (JSAControlID INTEGER, JSAKeyJobStepID INTEGER, ControlID INTEGER)",
				"INSERT INTO tbl_Company VALUES (1, 'Acme Mining', NULL)",
				"INSERT INTO tbl_Site VALUES (1, 'North Pit', NULL)",
				"INSERT INTO tbl_WorkArea VALUES (1, 'Workshop', NULL, '1 Main St')",
				"INSERT INTO tbl_Role VALUES (7, 'Welder', 'Y')",
				"INSERT INTO tbl_TeamMembers VALUES (3, 'Jane Smith', 7)",
				"INSERT INTO tbl_TeamMembers VALUES (4, 'Zero Role', 0)",
				"INSERT INTO tbl_KeyJobStep VALUES (5, 'Cut steel', 'Y')",
				"INSERT INTO tbl_KeyTasks VALUES (6, 'Mark cut line', 'Y')",
				"INSERT INTO tbl_Hazards VALUES (8, 'Sparks', 1, 'Y')",
				"INSERT INTO tbl_Consequences VALUES (9, 'Burns', 1, 'Y')",
				"INSERT INTO tbl_Control VALUES (10, 'Fire blanket', 1, 'Y')",
				"INSERT INTO tbl_JSA VALUES (20, 'jsa1', 1, 1, 1, 'Cutting', 'WP-1', '150312', 3, 'Complete')",
				"INSERT INTO tbl_SelectedTeam VALUES (20, 3, NULL, '2015-03-12')",
				"INSERT INTO tbl_SelectedKeyJobSteps VALUES (30, 20, 5, 3, 'High Risk', 1)",
				"INSERT INTO tbl_SelectedKeyTasks VALUES (40, 30, 6, 1)",
				"INSERT INTO tbl_SelectedHazards VALUES (30, 8, NULL)",
				"INSERT INTO tbl_SelectedConsequences VALUES (50, 30, 9)",
				"INSERT INTO tbl_SelectedControls VALUES (60, 30, 10)" };
		for (String s : sql) {
			// The statements run in array order, so each table exists before its inserts.
			db.execSQL(s);
		}
		// The file is closed so the activity can open it itself.
		db.close();
	}
}
