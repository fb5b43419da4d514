/*
 * Robolectric tests of building a JSA on the create screen, one job of the form per test, through
 * JsaFormBase's helpers. They cover the company round trip through ComapnyActivity and the date
 * picker, adding and ticking team members and how this feeds the "written by" spinner, picking,
 * adding and renaming job steps, and key tasks kept per step. Steps must be picked before key
 * tasks can be added; later tests rely on the seeded members, steps and key tasks.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static com.valsabex.tst.SharedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.SharedSteps;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.TeamMemberDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Creating a JSA: the form, the team, the job steps and their key tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaFormTest extends JsaFormBase {

	/** Job 1: ADD goes to ComapnyActivity and back; the new company is offered and the choice kept. The date comes from the picker. */
	@Test
	public void formAddsCompanyAndPicksDate() {
		start();
		Spinner company = a.findViewById(R.id.spn_company);
		// Position 1 is ABC Company; this choice must survive the list being refilled after the
		// return.
		company.setSelection(1);
		click(a.findViewById(R.id.addCompanyWorkSite));
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ComapnyActivity.class.getName(), sent.intent.getComponent().getClassName());
		ComapnyActivity c = Robolectric.buildActivity(ComapnyActivity.class, sent.intent).setup().get();
		((EditText) c.findViewById(R.id.edt_selected_name)).setText("Acme Works");
		click(c.findViewById(R.id.btn_save_company_info));
		// The back arrow finishes ComapnyActivity with RESULT_OK, and its result intent is passed
		// back to the form.
		click(c.findViewById(R.id.backArrow));
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The placeholder stays first and the new company is added after the existing one.
		assertEquals(Arrays.asList("Select Company", "ABC Company", "Acme Works"), entries(company));
		assertEquals("ABC Company", company.getSelectedItem().toString());

		DatePickerDialog picker = (DatePickerDialog) open(a.findViewById(R.id.calendarDateSelect));
		// DatePicker months count from zero, so month index 2 is the third month.
		picker.updateDate(2024, 2, 5);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("05 Mar 24", ((TextView) a.findViewById(R.id.edt_select_date)).getText().toString());

		// MainActivity shows the same form views.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.spn_company));
		assertNotNull(main.findViewById(R.id.step3HazardsList));
	}

	/** Job 2: a member needs a role and a new name; ticked members are offered as "written by", which stays chosen. */
	@Test
	public void teamAddTickAndWrittenBy() {
		start();
		Dialog add = open(a.findViewById(R.id.addTeamMembers));
		((EditText) add.findViewById(R.id.edt_selected_name)).setText("Ann Lee");
		click(add.findViewById(R.id.btn_add_member));
		// A member without a job role is refused; role position 2 is then picked and the add
		// succeeds.
		assertEquals("Please select a Job Role", alertMessage());
		((Spinner) add.findViewById(R.id.spn_roles)).setSelection(2);
		click(add.findViewById(R.id.btn_add_member));
		((EditText) add.findViewById(R.id.edt_selected_name)).setText("person a");
		click(add.findViewById(R.id.btn_add_member));
		assertTrue(alertMessage().startsWith("You already have that name"));
		AdapterView<?> team = a.findViewById(R.id.lv_team_members);
		// The seeded members come first and the new member is added last.
		assertEquals(Arrays.asList("Person A", "Person B", "Person C", "Person D", "Ann Lee"),
				rows(team, R.id.team_member_name));

		click(row(team, R.id.team_member_name, "Ann Lee").findViewById(R.id.ch_team_member));
		Spinner writer = a.findViewById(R.id.spn_jsa_written);
		// Position 1 is the only ticked member. Ticking Person B then gives [JSA Written By,
		// Person B, new member]: the list follows team order, not tick order, and the choice
		// follows the name, moving to position 2.
		writer.setSelection(1);
		ShadowLooper.idleMainLooper();
		click(row(team, R.id.team_member_name, "Person B").findViewById(R.id.ch_team_member));
		assertEquals(Arrays.asList("JSA Written By", "Person B", "Ann Lee"), entries(writer));
		assertEquals("Ann Lee", writer.getSelectedItem().toString());
		// Only the two ticked members are stored as temporary team rows.
		assertEquals(2, new TeamMemberDao(a).getTempData(0).size());

		click(row(team, R.id.team_member_name, "Ann Lee").findViewById(R.id.ch_team_member));
		assertEquals(Arrays.asList("JSA Written By", "Person B"), entries(writer));
		// Unticking the chosen writer removes it, and the selection falls back to the placeholder
		// at 0.
		assertEquals(0, writer.getSelectedItemPosition());
	}

	/** Job 3: steps are ticked, added (a used name refused) and renamed; Done lists them and makes the first one current. */
	@Test
	public void jobStepsPickAddAndRename() {
		start();
		Dialog d = open(a.findViewById(R.id.jobStepAdd));
		tick(d, true, "Load");
		addNew(d, "Dig trench");
		addNew(d, "Load");
		// Adding a name that is already listed, here "Load", is refused.
		assertTrue(alertMessage().startsWith("You already have that Job Step name"));
		AdapterView<?> lv = d.findViewById(R.id.lv_team_members_details);
		rename((EditText) row(lv, R.id.team_member_name, "Dig trench").findViewById(R.id.team_member_name), "Dig a trench");
		click(d.findViewById(R.id.btn_cancel));
		assertEquals(Arrays.asList("Load", "Dig a trench"), shown(R.id.step1List));
		// After Done, the first listed step becomes the current one.
		assertEquals(a.selectedJobStep, a.selectedJobSteps.get(0).getId());
	}

	/** Job 4 (and job 3's choosing): key tasks need a chosen step, and each step shows its own. */
	@Test
	public void keyTasksBelongToTheChosenStep() {
		start();
		click(a.findViewById(R.id.addKeyTasks));
		// Key tasks need a current job step first.
		assertEquals("Please Select A Job Step", alertMessage());
		pickSteps("Load", "Unload");
		choose("Unload");
		Dialog d = open(a.findViewById(R.id.addKeyTasks));
		tick(d, true, "Not Applicable");
		addNew(d, "Check tools");
		click(d.findViewById(R.id.btn_cancel));
		assertEquals(Arrays.asList("Not Applicable", "Check tools"), shown(R.id.step2List));

		choose("Load");
		// Each step shows only its own key tasks: Load has none, and Unload's come back when it is
		// chosen again.
		assertEquals(Arrays.asList(), shown(R.id.step2List));
		choose("Unload");
		assertEquals(Arrays.asList("Not Applicable", "Check tools"), shown(R.id.step2List));

		// Unticking a step takes it out of the JSA with its key tasks.
		int unload = a.selectedJobStep;
		d = open(a.findViewById(R.id.jobStepAdd));
		tick(d, false, "Unload");
		click(d.findViewById(R.id.btn_cancel));
		assertEquals(Arrays.asList("Load"), shown(R.id.step1List));
		// Removing the step also removes its temporary key tasks.
		assertEquals(0, new KeyTasksDao(a).getTempData(unload).size());
	}

	/** Mend: with every step unticked, the removed step stayed current and took key tasks. */
	@Test
	public void noStepLeftAsksForAStepAgain() {
		start();
		pickSteps("Load");
		Dialog d = open(a.findViewById(R.id.jobStepAdd));
		tick(d, false, "Load");
		click(d.findViewById(R.id.btn_cancel));
		// With no step left, none is current, so adding key tasks is refused again.
		click(a.findViewById(R.id.addKeyTasks));
		assertEquals("Please Select A Job Step", SharedSteps.alertMessage());
	}
}
