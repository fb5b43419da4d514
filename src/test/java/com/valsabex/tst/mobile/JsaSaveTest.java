/*
 * Covers the purchase gate and the save paths of JSACreateActivity. Preview is free, while Save
 * and Complete ask the user to buy until buyPlan has run. Save refuses a draft until every basic
 * field is set, and Complete stores a whole JSA and hands it to JSAPreviewActivity. Results are
 * checked in the dialog messages and directly in the database through SQL on the tables the DAOs
 * write. Each test starts a fresh screen and buys first when it needs the paid path, because the
 * fixture clears the paid flag after every test.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: Preview, Save (incomplete) and Complete, the purchase gate and the basic checks.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaSaveTest extends JsaSaveFixture {

	/**
	 * Shown by Save while any of the five basic fields is still empty.
	 */
	static final String BASICS = "Please enter the basic information of Company / Site / Work Area / Activity Name & the Date to Save a Draft version of this JSA.";
	/**
	 * Asked before a JSA that lacks anything beyond the basics is stored as incomplete, "I".
	 */
	static final String INCOMPLETE = "The JSA is incomplete do you still want to save it?";
	/**
	 * Asked by Complete once the JSA is whole, before it is stored as "C".
	 */
	static final String CONFIRM_COMPLETE = "Do all team members understand work process? "
			+ "Your ticking of this box is confirmation that key operators on this task are competent and confident.";

	/** An unpaid user may preview an empty draft, but Save and Complete offer the purchase and store nothing. */
	@Test
	public void previewIsFreeSaveAndCompleteAreBought() {
		start();
		click(a.findViewById(R.id.btnPreview));
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(JSAPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("isPreviewOnly", false));
		// An empty draft still previews, with an empty date string in its bean.
		assertEquals("", ((JSABean) preview.getSerializableExtra("jsaBean")).getJsaDate());

		fillBasics("Lift", 2024, 2, 5);
		click(a.findViewById(R.id.completeJSA));
		assertTrue(alertMessage().startsWith("Would you like to buy"));
		click(a.findViewById(R.id.btnSave2));
		assertTrue(alertMessage().startsWith("Would you like to buy"));
		// Nothing is written while unpaid, even though the basics are filled.
		assertEquals("0", value("SELECT count(*) FROM tblJSA"));
	}

	/** Once bought, Save refuses a draft until company, site, work area, activity and date are all given, then stores it incomplete. */
	@Test
	public void saveNeedsTheBasicsAndStoresAnIncompleteJsa() {
		start();
		buyPlan();
		click(a.findViewById(R.id.btnSave));
		assertEquals(BASICS, alertMessage());
		select(spinner(R.id.spn_company), "ABC Company");
		select(spinner(R.id.spn_sites), "Example Site");
		click(a.findViewById(R.id.btnSave));
		// Each Save after adding one more basic field still shows BASICS; only the fifth field,
		// the date, lets Save through.
		assertEquals(BASICS, alertMessage());
		select(spinner(R.id.spn_work_area), "Example Work Area");
		// Choosing a work area asks about a location, and No keeps the JSA without one.
		press(DialogInterface.BUTTON_NEGATIVE); // no location
		click(a.findViewById(R.id.btnSave));
		assertEquals(BASICS, alertMessage());
		((EditText) a.findViewById(R.id.etActivity)).setText("Lift");
		click(a.findViewById(R.id.btnSave));
		assertEquals(BASICS, alertMessage());
		DatePickerDialog picker = (DatePickerDialog) open(a.findViewById(R.id.edt_select_date));
		picker.updateDate(2024, 2, 5);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

		click(a.findViewById(R.id.btnSave));
		// With only the basics filled, the JSA counts as incomplete, so Save asks before storing
		// it.
		assertEquals(INCOMPLETE, alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("This JSA has now been moved to the Incomplete JSAs Area, available from the Main Menu", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// The file name is yyMMdd, work area and activity joined by dashes, the status is "I", and
		// the permit that was never filled is stored as "Not Applicable".
		assertEquals("240305-Example Work Area-Lift|I|2024-03-05|Not Applicable|ABC Company",
				value("SELECT file_name||'|'||jsa_status||'|'||jsa_date||'|'||work_permit||'|'||company_name FROM tblJSA"));
	}

	/** A complete JSA: Save would still file it as incomplete; Complete stores it as "C" with its team and rated step, and opens its preview. */
	@Test
	public void completeStoresTheWholeJsaAndOpensItsPreview() {
		start();
		buyPlan();
		fillComplete("Lift");
		rate(90, 90);
		click(a.findViewById(R.id.btnSave));
		// For a complete JSA, Save points the user to the completion button instead, and answering
		// No stores nothing.
		assertTrue(alertMessage().startsWith("To move the JSA in Saved JSAs area press JSA Completed button"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", value("SELECT count(*) FROM tblJSA"));

		click(a.findViewById(R.id.completeJSA));
		assertEquals(CONFIRM_COMPLETE, alertMessage());
		// Confirming stores the JSA as "C", starts its preview with isPreviewOnly false and
		// finishes the create screen.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(JSAPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertFalse(preview.getBooleanExtra("isPreviewOnly", true));
		JSABean saved = (JSABean) preview.getSerializableExtra("jsaBean");
		assertEquals("C", saved.getJsaStatus());
		assertEquals("Person B", saved.getWrittenByName());
		assertTrue(a.isFinishing());
		// The member and the rated step, with its single hazard, consequence and control, are
		// copied into the Final tables under the new JSA id.
		assertEquals("Person B", value("SELECT org_name FROM tblTeamMemberFinal WHERE jsa_id=?", "" + saved.getId()));
		assertEquals("Load|4|Person B|Loose load|Crushed foot|Steel caps", value("SELECT s.org_name||'|'||s.risk_level||'|'||s.responsible_name"
				+ "||'|'||(SELECT org_name FROM tblHazardsFinal WHERE job_step_id=s.id)"
				+ "||'|'||(SELECT org_name FROM tblConsequencesFinal WHERE job_step_id=s.id)"
				+ "||'|'||(SELECT org_name FROM tblControlsFinal WHERE job_step_id=s.id)"
				+ " FROM tblJobStepsFinal s WHERE s.jsa_id=?", "" + saved.getId()));
	}

	/** A step never rated (its level is -1) leaves the JSA incomplete, so Complete only offers to save it as such. */
	@Test
	public void anUnratedStepKeepsTheJsaIncomplete() {
		start();
		buyPlan();
		fillComplete("Lift");
		// fillComplete never calls rate, so the step keeps -1 and shows Not Rated.
		assertEquals("Not Rated", text(R.id.riskFactor));
		click(a.findViewById(R.id.completeJSA));
		assertEquals(INCOMPLETE, alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The unrated step is stored with -1 and the JSA with "I".
		assertEquals("I|-1", value("SELECT j.jsa_status||'|'||s.risk_level FROM tblJSA j, tblJobStepsFinal s WHERE s.jsa_id=j.id"));
	}
}
