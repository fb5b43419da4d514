package com.valsabex.tst.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billing.StoreBilling;
import com.valsabex.tst.R;
import com.valsabex.tst.database.AppDatabase;
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.model.KCMetaDataBean;
import com.valsabex.tst.model.KCPlansBean;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Shared steps of the create/edit screen tests (JsaRisk, JsaTemplate, JsaGroups, JsaLocation,
 * JsaSave, JsaEdit): the screen, its dialogs and lists, the paid path and database reads.
 */
abstract class JsaSaveFixture {
	JSACreateActivity a;

	@After
	public void unpaid() {
		StoreBilling.setPaidForTest(false);
	}

	void start() {
		a = Robolectric.buildActivity(JSACreateActivity.class).setup().get();
	}

	void start(Intent i) {
		a = Robolectric.buildActivity(JSACreateActivity.class, i).setup().get();
	}

	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view and returns the dialog it opened. */
	static Dialog open(View v) {
		click(v);
		return ShadowDialog.getLatestDialog();
	}

	static String alertMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void press(int which) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
	}

	/** The row of the list whose text view textId shows name. */
	static View row(AdapterView<?> list, int textId, String name) {
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list);
			if (name.equals(((TextView) v.findViewById(textId)).getText().toString()))
				return v;
		}
		throw new AssertionError(name + " not listed");
	}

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
		if (prompt != null && prompt.isShowing())
			click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		((EditText) a.findViewById(R.id.etActivity)).setText(activity);
		DatePickerDialog picker = (DatePickerDialog) open(a.findViewById(R.id.calendarDateSelect));
		picker.updateDate(year, month0, day);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Ticks a team member in the team list. */
	void tickMember(String name) {
		click(row((AdapterView<?>) a.findViewById(R.id.lv_team_members), R.id.team_member_name, name)
				.findViewById(R.id.ch_team_member));
	}

	/** Picks job steps through the job-step dialog and its Done button. */
	void pickSteps(String... steps) {
		Dialog d = open(a.findViewById(R.id.jobStepAdd));
		ListView lv = d.findViewById(R.id.lv_team_members_details);
		for (String s : steps)
			((CheckBox) row(lv, R.id.team_member_name, s).findViewById(R.id.ch_team_member)).setChecked(true);
		click(d.findViewById(R.id.btn_cancel));
	}

	/** Chooses a step of the JSA by its button in the step list. */
	void choose(String step) {
		click(row((AdapterView<?>) a.findViewById(R.id.step1List), R.id.button1, step).findViewById(R.id.button1));
	}

	/** Adds a new hazard (addId hazzardsAdd), consequence or control to the chosen step and closes the dialog. */
	void addStep3(int addId, String name) {
		Dialog d = open(a.findViewById(addId));
		((EditText) d.findViewById(R.id.edt_new_job_steps)).setText(name);
		click(d.findViewById(R.id.btn_add_new_job_step));
		click(d.findViewById(R.id.btn_close_job_step));
	}

	/** Opens the risk matrix from the step, moves its two sliders and saves; returns the level sent back. */
	int rate(int likelihood, int consequence) {
		click(a.findViewById(R.id.riskFactor));
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		RiskMatrixActivity m = Robolectric.buildActivity(RiskMatrixActivity.class, sent.intent).setup().get();
		((SeekBar) m.findViewById(R.id.seek_row)).setProgress(likelihood);
		((SeekBar) m.findViewById(R.id.seek_column)).setProgress(consequence);
		click(m.findViewById(R.id.btnSave));
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		ShadowLooper.idleMainLooper();
		return shadowOf(m).getResultIntent().getIntExtra("riskLevel", -9);
	}

	/** A complete JSA on screen: basics, a member who wrote it and is responsible, one rated step with hazard, consequence and control. */
	void fillComplete(String activity) {
		fillBasics(activity, 2024, 2, 5);
		tickMember("Person B");
		select(spinner(R.id.spn_jsa_written), "Person B");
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
		StoreBilling.setPaidForTest(true);
		ListView plans = up.findViewById(R.id.lv_plans);
		plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
	}

	/** Idles the main looper until done is true (AsyncTasks and threads run for real), for up to 20 s. */
	static void until(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The first column of the first row of a query on the app's database, as text. */
	static String value(String sql, String... args) {
		Cursor c = AppDatabase.openDataBase(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
