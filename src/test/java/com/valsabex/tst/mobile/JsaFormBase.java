/*
 * Shared base for the create-screen tests: holds the JSACreateActivity under test and the steps
 * that drive it. start() must run before any helper that reads a. Every click idles the main
 * looper, so dialogs and list refreshes are in place before the next step. Rows are found by their
 * visible text, and dialogs are read from Robolectric's latest-dialog records, so each helper must
 * run right after the action it inspects.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.rows;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Shared steps of the JsaForm tests (and, through JsaSaveFixture, of the other create/edit screen tests):
 * the create screen, its dialogs and the rows of its lists.
 */
abstract class JsaFormBase {
	/**
	 * Null until start() runs; every instance helper reads it.
	 */
	JSACreateActivity a;

	void start() {
		a = Robolectric.buildActivity(JSACreateActivity.class).setup().get();
	}

	static void click(View v) {
		v.performClick();
		// Lets the work the click posted run, so its dialog or refreshed list can be checked at
		// once.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view and returns the dialog it opened. */
	static Dialog open(View v) {
		click(v);
		// Only the most recently shown dialog is returned, so this must follow the click directly.
		return ShadowDialog.getLatestDialog();
	}

	static String alertMessage() {
		// Reads the latest AlertDialog; String.valueOf turns a missing message into "null" rather
		// than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The row of the list whose text view textId shows name. */
	static View row(AdapterView<?> list, int textId, String name) {
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each row is built from the adapter without a recycled view, so rows not drawn on
			// screen are found too.
			View v = ad.getView(i, null, list);
			// The match is exact and case-sensitive.
			if (name.equals(((TextView) v.findViewById(textId)).getText().toString()))
				return v;
		}
		// An AssertionError fails the test with the missing name.
		throw new AssertionError(name + " not listed");
	}

	/** The rows of the create screen's step list (step1List, step2List, step3...List). */
	List<String> shown(int listId) {
		// Reads the button1 text of every row of the list, in adapter order.
		return rows((AdapterView<?>) a.findViewById(listId), R.id.button1);
	}

	/** Ticks (or unticks) the rows named in a select_job_steps dialog (steps or key tasks). */
	static void tick(Dialog d, boolean on, String... rows) {
		// select_job_steps dialogs reuse the lv_team_members_details and team_member_name ids.
		ListView lv = d.findViewById(R.id.lv_team_members_details);
		for (String r : rows)
			((CheckBox) row(lv, R.id.team_member_name, r).findViewById(R.id.ch_team_member)).setChecked(on);
	}

	/** Types a name into a select_job_steps dialog and presses its add button. */
	static void addNew(Dialog d, String name) {
		((EditText) d.findViewById(R.id.edt_selected_name)).setText(name);
		click(d.findViewById(R.id.btn_add_member));
	}

	/** Picks job steps for the JSA through the job-step dialog and its Done button. */
	void pickSteps(String... steps) {
		Dialog d = open(a.findViewById(R.id.jobStepAdd));
		tick(d, true, steps);
		// btn_cancel is the dialog's Done button; the tests show it keeps the ticks.
		click(d.findViewById(R.id.btn_cancel));
	}

	/** Chooses a step of the JSA by its button in the step list. */
	void choose(String step) {
		// Clicks the step's own button inside its row, which makes that step current.
		click(row((AdapterView<?>) a.findViewById(R.id.step1List), R.id.button1, step).findViewById(R.id.button1));
	}

	/** Edits a name box and lets it lose focus, as leaving the field does. */
	static void rename(EditText box, String name) {
		box.setText(name);
		// Fails loudly if the box has no focus listener; otherwise the rename would silently do
		// nothing.
		assertNotNull(box.getOnFocusChangeListener());
		// Calls the listener with hasFocus false, since setText alone does not save the name.
		box.getOnFocusChangeListener().onFocusChange(box, false);
		ShadowLooper.idleMainLooper();
	}
}
