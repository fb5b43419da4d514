/*
 * Adds helpers on top of the JsaForm steps that drive the JSACreateActivity held in the inherited
 * field a. They pick spinner entries by label, fill the basic fields and the date picker, tick
 * members, and add hazards, consequences and controls. They also rate a step through
 * RiskMatrixActivity and buy a plan through UpgradeActivity. fillComplete builds on the smaller
 * steps but leaves the step unrated, so each test decides whether to call rate. buyPlan sets the
 * store's paid flag, and unpaid clears it after every test so a purchase never carries into the
 * next one.
 */
package com.valsabex.tst.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billing.StoreBilling;
import com.valsabex.tst.R;
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.model.KCMetaDataBean;
import com.valsabex.tst.model.KCPlansBean;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the create/edit screen tests (JsaRisk, JsaTemplate, JsaGroups, JsaLocation,
 * JsaSave, JsaEdit), on top of the JsaForm steps: the screen started with an Intent, spinners,
 * a complete JSA and the paid path.
 */
abstract class JsaSaveFixture extends JsaFormBase {

	@After
	public void unpaid() {
		// Runs after every test, whether or not it bought a plan, because the paid flag is set
		// through a static call and outlives the activity.
		StoreBilling.setPaidForTest(false);
	}

	/**
	 * Builds the create screen from a given Intent, for launches other than the plain start, and
	 * replaces a.
	 */
	void start(Intent i) {
		a = Robolectric.buildActivity(JSACreateActivity.class, i).setup().get();
	}

	/**
	 * Presses a button, given as one of the DialogInterface.BUTTON_ constants, on the most recent
	 * AlertDialog, whichever screen opened it.
	 */
	static void press(int which) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
	}

	/**
	 * Compares the label with each item's toString and selects the first match. It then idles the
	 * main looper, so selection listeners and any dialogs they open have run before it returns. A
	 * label that is not offered fails the test instead of silently keeping the old selection.
	 */
	static void select(Spinner s, String label) {
		for (int i = 0; i < s.getCount(); i++) {
			if (label.equals(s.getItemAtPosition(i).toString())) {
				s.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(label + " not offered");
	}

	Spinner spinner(int id) {
		return (Spinner) a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Company, site, work area (the location prompt that follows is answered No), activity and date. */
	void fillBasics(String activity, int year, int month0, int day) {
		select(spinner(R.id.spn_company), "ABC Company");
		select(spinner(R.id.spn_sites), "Example Site");
		select(spinner(R.id.spn_work_area), "Example Work Area");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing a work area may raise a location question. It is answered No only if a dialog
		// is still showing, so an old dismissed dialog is not clicked.
		if (prompt != null && prompt.isShowing())
			click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		((EditText) a.findViewById(R.id.etActivity)).setText(activity);
		DatePickerDialog picker = (DatePickerDialog) open(a.findViewById(R.id.calendarDateSelect));
		// month0 is zero-based, as in DatePicker: 2 is March, so 2024, 2, 5 stores 2024-03-05.
		picker.updateDate(year, month0, day);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Ticks a team member in the team list. */
	void tickMember(String name) {
		// Finds the row whose name text equals name and clicks that row's checkbox, not the row
		// itself.
		click(row((AdapterView<?>) a.findViewById(R.id.lv_team_members), R.id.team_member_name, name)
				.findViewById(R.id.ch_team_member));
	}

	/** Adds a new hazard (addId hazzardsAdd), consequence or control to the chosen step and closes the dialog. */
	void addStep3(int addId, String name) {
		// open returns the dialog raised by the add button. The entry is added and the dialog
		// closed, so the next addStep3 starts with a fresh dialog.
		Dialog d = open(a.findViewById(addId));
		((EditText) d.findViewById(R.id.edt_new_job_steps)).setText(name);
		click(d.findViewById(R.id.btn_add_new_job_step));
		click(d.findViewById(R.id.btn_close_job_step));
	}

	/** Opens the risk matrix from the step, moves its two sliders and saves; returns the level sent back. */
	int rate(int likelihood, int consequence) {
		click(a.findViewById(R.id.riskFactor));
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		// Tapping the step's risk field starts RiskMatrixActivity for a result, and that Intent is
		// replayed into a separately built matrix activity.
		RiskMatrixActivity m = Robolectric.buildActivity(RiskMatrixActivity.class, sent.intent).setup().get();
		((SeekBar) m.findViewById(R.id.seek_row)).setProgress(likelihood);
		((SeekBar) m.findViewById(R.id.seek_column)).setProgress(consequence);
		click(m.findViewById(R.id.btnSave));
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// Hands the matrix's result back to the create screen as the system would, then idles so
		// the level is displayed.
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		ShadowLooper.idleMainLooper();
		// Returns -9 if the result lacks riskLevel, which keeps it distinct from the -1 of an
		// unrated step.
		return shadowOf(m).getResultIntent().getIntExtra("riskLevel", -9);
	}

	/** A complete JSA on screen: basics, a member who wrote it and is responsible, one rated step with hazard, consequence and control. */
	void fillComplete(String activity) {
		fillBasics(activity, 2024, 2, 5);
		tickMember("Person B");
		select(spinner(R.id.spn_jsa_written), "Person B");
		// Picks the "Load" step, so the responsibility and the three added entries apply to it.
		pickSteps("Load");
		select(spinner(R.id.spn_responsibility), "Person B");
		addStep3(R.id.hazzardsAdd, "Loose load");
		addStep3(R.id.consequenceAdd, "Crushed foot");
		addStep3(R.id.controlAdd, "Steel caps");
	}

	/**
	 * Buys a plan as the user would: an unpaid Save shows the purchase dialog, whose Yes opens
	 * UpgradeActivity; the store (its test setter) answers paid for the plan chosen there.
	 */
	void buyPlan() {
		// A minimal active plan is stored first, so UpgradeActivity has a row at position 0 to
		// click.
		KCPlansBean plan = new KCPlansBean();
		plan.setId("p1");
		plan.setName("Pro");
		plan.setStatus("active");
		plan.setAndroidIdentifier("tst.pro");
		plan.setMetadata(new KCMetaDataBean());
		new PlansDao(a).insertData(plan);
		click(a.findViewById(R.id.btnSave));
		assertEquals("Would you like to buy the ability to save and email the JSA, store them in the cloud or create your own custome templates?",
				alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class, sent.intent).setup().get();
		// The store is told to answer paid before the plan is clicked, so the purchase completes
		// and the screen returns RESULT_OK.
		StoreBilling.setPaidForTest(true);
		ListView plans = up.findViewById(R.id.lv_plans);
		plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
	}
}
