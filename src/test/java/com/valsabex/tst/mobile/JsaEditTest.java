/*
 * Tests of reopening a saved JSA in the create screen in edit mode, built on JsaSaveFixture's form
 * steps. completeJsa fills, rates and completes a JSA and keeps the preview intent it starts;
 * openEdit then goes through the Saved JSAs list's first edit button and starts the editor with
 * the intent that list sends. The tests check what the editor shows, that Back leaves the stored
 * row unchanged, that Save rewrites the same row, and that a signed JSA whose company, member and
 * role were deleted gets new rows linked only to itself.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.TeamMemberDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 12: editing a saved JSA (also a signed one, whose missing pick-list rows are made again) and
 * leaving the editor with Back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaEditTest extends JsaSaveFixture {

	/**
	 * Set by completeJsa; the signed-JSA test builds the preview screen from it.
	 */
	Intent preview;

	/** A complete JSA (Person B writes it and is responsible for its rated step "Load"), saved with Complete; returns its id. */
	int completeJsa() {
		fillComplete("Lift");
		// This rating is what makes the editor later show "Extreme Risk".
		rate(90, 90);
		click(a.findViewById(R.id.completeJSA));
		// Complete asks for confirmation; accepting it starts the preview, whose JSABean extra
		// carries the new row's id.
		press(DialogInterface.BUTTON_POSITIVE);
		preview = shadowOf(a).getNextStartedActivity();
		return ((JSABean) preview.getSerializableExtra("jsaBean")).getId();
	}

	/** Opens the JSA listed first in Saved JSAs with its edit button. */
	void openEdit() {
		JSASavedActivity saved = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView lv = saved.findViewById(R.id.lv_team_members_details);
		// Row 0 is built from the adapter and its edit button clicked; the intent that button
		// starts must carry isEditMode.
		click(lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnEdit));
		ShadowActivity.IntentForResult sent = shadowOf(saved).getNextStartedActivityForResult();
		assertTrue(sent.intent.getBooleanExtra("isEditMode", false));
		start(sent.intent);
	}

	boolean ticked(String member) {
		// Finds the member's row in the team list and reads its checkbox.
		return ((CheckBox) row((AdapterView<?>) a.findViewById(R.id.lv_team_members), R.id.team_member_name, member)
				.findViewById(R.id.ch_team_member)).isChecked();
	}

	/** The editor shows the saved JSA; Back warns, goes home and leaves the stored JSA as it was. */
	@Test
	public void editShowsTheSavedJsaAndBackDiscardsTheChanges() {
		start();
		buyPlan();
		completeJsa();
		openEdit();
		assertEquals("Edit JSA", text(R.id.textView1));
		// Five spinner choices joined with "|" so a single assert shows every mismatch together.
		assertEquals("ABC Company|Example Site|Example Work Area|Person B|Person B", spinner(R.id.spn_company).getSelectedItem() + "|"
				+ spinner(R.id.spn_sites).getSelectedItem() + "|" + spinner(R.id.spn_work_area).getSelectedItem() + "|"
				+ spinner(R.id.spn_jsa_written).getSelectedItem() + "|" + spinner(R.id.spn_responsibility).getSelectedItem());
		// The screen shows the date as day, short month and two-digit year, while the table stores
		// year-month-day (see the next test).
		assertEquals("Lift|05 Mar 24|Extreme Risk", text(R.id.etActivity) + "|" + text(R.id.edt_select_date) + "|" + text(R.id.riskFactor));
		assertTrue(ticked("Person B"));
		row((AdapterView<?>) a.findViewById(R.id.step1List), R.id.button1, "Load");
		row((AdapterView<?>) a.findViewById(R.id.step3HazardsList), R.id.button1, "Loose load");

		((EditText) a.findViewById(R.id.etActivity)).setText("Crane lift");
		a.onBackPressed();
		assertEquals("All the data will be lost.", alertMessage());
		// Accepting the "data will be lost" warning starts HomeActivity and finishes the editor
		// without saving: the row still holds the old name and status "C".
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("Lift|C", value("SELECT activity_name||'|'||jsa_status FROM tblJSA"));
	}

	/** Saving an edit rewrites the same JSA and keeps its date when no other date was picked. */
	@Test
	public void savingAnEditKeepsTheStoredDate() {
		start();
		buyPlan();
		int id = completeJsa();
		openEdit();
		((EditText) a.findViewById(R.id.etActivity)).setText("Crane lift");
		click(a.findViewById(R.id.btnSave));
		// Save asks twice and both dialogs are accepted; the editor then returns RESULT_OK with
		// status "changed".
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("changed", shadowOf(a).getResultIntent().getStringExtra("status"));
		// The same id with the new name shows that the row was rewritten, not added; it is now "I"
		// and keeps the stored date.
		assertEquals(id + "|Crane lift|2024-03-05|I", value("SELECT id||'|'||activity_name||'|'||jsa_date||'|'||jsa_status FROM tblJSA"));
	}

	/**
	 * A signed JSA whose company, member and job role were deleted since: editing makes them again
	 * and links this JSA's rows to them, and no other JSA's rows.
	 */
	@Test
	public void signedJsaGetsItsDeletedRowsMadeAgain() {
		start();
		buyPlan();
		// A second JSA ("Other") is saved first, so the check at the end can show that its team
		// rows are left alone.
		fillBasics("Other", 2024, 1, 1);
		tickMember("Person A");
		tickMember("Person C");
		click(a.findViewById(R.id.btnSave));
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		// Joins each team row of one JSA as org_name=person_id/role_id, so the whole set can be
		// compared as one string.
		String other = "SELECT group_concat(org_name||'='||person_id||'/'||role_id) FROM tblTeamMemberFinal WHERE jsa_id=?";
		String otherId = value("SELECT id FROM tblJSA WHERE activity_name='Other'");
		String otherBefore = value(other, otherId);

		// A fresh form for the JSA that will be signed.
		start();
		int id = completeJsa();
		JSAPreviewActivity p = Robolectric.buildActivity(JSAPreviewActivity.class, preview).setup().get();
		TeamMemberDao team = new TeamMemberDao(p);
		String personB = value("SELECT id FROM tblTeamMember WHERE name='Person B'");
		// Storing a signature for Person B and saving the preview is what moves the JSA to status
		// "S".
		team.saveSignatureImage(Integer.parseInt(personB), id, new byte[] { 1, 2, 3 });
		click(p.findViewById(R.id.btnSave));
		assertEquals("S", value("SELECT jsa_status FROM tblJSA WHERE id=?", "" + id));

		team.deleteRecord(personB);
		new JobRoleDao(p).deleteRecord(value("SELECT role_id FROM tblTeamMember WHERE id=?", personB));
		// Acme is added before ABC Company is deleted.
		new CompanyDao(p).insertData(null, "Acme", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		new CompanyDao(p).deleteRecord(value("SELECT id FROM tblCompany WHERE name='ABC Company'"));
		// The first row of Saved JSAs is opened; the assertions below show that it is the signed
		// JSA.
		openEdit();
		// Only the rows made again are still active ("A"), so these queries return the new ids,
		// not the deleted ones.
		String newB = value("SELECT id FROM tblTeamMember WHERE name='Person B' AND status='A'");
		String newRole = value("SELECT id FROM tblJobRole WHERE name='Leading Hand' AND status='A'");
		assertEquals("ABC Company", spinner(R.id.spn_company).getSelectedItem().toString());
		assertTrue(ticked("Person B"));
		assertEquals("Person B", spinner(R.id.spn_jsa_written).getSelectedItem().toString());
		// This JSA's team row now points at the new member and role ids.
		assertEquals("Person B=" + newB + "/" + newRole, value(other, "" + id));
		assertEquals(otherBefore, value(other, otherId));
	}
}
