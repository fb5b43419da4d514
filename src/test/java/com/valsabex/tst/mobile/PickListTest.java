/*
 * Exercises the edit dialogs the JSA form opens to rename or delete a pick-list entry. Each test
 * gets a new JSACreateActivity from openForm and fills the form through the picker dialogs (pick,
 * addFirst). It then opens the matching edit dialog with edit, which picks an entry in spn_roles
 * and presses update or delete. Results are checked in three places: the form's lists, the picker
 * dialogs and the database rows read with value. Every dialog is taken as ShadowDialog's latest,
 * so each helper reads it right after the click that opens it.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static com.valsabex.tst.SharedSteps.rows;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsabex.tst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** DialogUpdateSteps, opened from the JSA form's edit buttons: rename or delete a pick-list entry. */
@RunWith(RobolectricTestRunner.class)
public class PickListTest extends CompanyScreens {
	JSACreateActivity form;

	@Before
	public void openForm() {
		form = Robolectric.buildActivity(JSACreateActivity.class).setup().get();
	}

	/**
	 * Returns whichever dialog opened last, so a button that opens nothing yields an earlier
	 * dialog or null rather than failing here.
	 */
	private Dialog open(int button) {
		click(form.findViewById(button));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Each row's name is read from its button1 view, the same view that is clicked to make a step
	 * current.
	 */
	private List<String> shown(int list) {
		return rows((AdapterView<?>) form.findViewById(list), R.id.button1);
	}

	/** Ticks the named rows in the job-step or key-task picker and presses its Done button. */
	private void pick(int button, String... names) {
		Dialog d = open(button);
		ListView lv = d.findViewById(R.id.lv_team_members_details);
		// Row views are built from the adapter one by one; only rows whose name is among names are
		// ticked, and a name that is not offered is passed over without error.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.team_member_name)).getText().toString()))
				((CheckBox) row.findViewById(R.id.ch_team_member)).setChecked(true);
		}
		// btn_cancel is the button that applies the ticks; closing with the cross, as picker does,
		// leaves the form unchanged.
		click(d.findViewById(R.id.btn_cancel));
	}

	/** The names in the job-step or key-task picker; it is closed again with its cross. */
	private List<String> picker(int button) {
		Dialog d = open(button);
		List<String> names = rows((ListView) d.findViewById(R.id.lv_team_members_details), R.id.team_member_name);
		click(d.findViewById(R.id.imv_close_pop_up));
		return names;
	}

	/** Ticks the first entry of the hazard, consequence or control dialog, closes it and returns the entry's name. */
	private String addFirst(int button) {
		Dialog d = open(button);
		ExpandableListView ex = d.findViewById(R.id.ex_hazards);
		ExpandableListAdapter ad = ex.getExpandableListAdapter();
		// Uses the first child of the first group, so a dialog with no entries fails here.
		View child = ad.getChildView(0, 0, false, null, ex);
		((CheckBox) child.findViewById(R.id.ch_hazards)).setChecked(true);
		click(d.findViewById(R.id.btn_close_job_step));
		// The name is read from the same child view after the dialog has closed.
		return ((EditText) child.findViewById(R.id.tv_list_hazards)).getText().toString();
	}

	/** Opens DialogUpdateSteps with the edit button, chooses entry and presses action (btnUpdate or btnDelete). */
	private Dialog edit(int button, String entry, String newName, int action) {
		Dialog d = open(button);
		// With newName null the name loaded from the spinner stays as it is, which is how the
		// delete calls use this helper.
		choose((Spinner) d.findViewById(R.id.spn_roles), entry);
		if (newName != null)
			((EditText) d.findViewById(R.id.edt_selected_name)).setText(newName);
		click(d.findViewById(action));
		return d;
	}

	@Test
	public void jobStepAndKeyTaskRenamedAndDeleted() {
		pick(R.id.jobStepAdd, "Assemble", "Load");
		AdapterView<?> steps = form.findViewById(R.id.step1List);
		// Row 1 is the second ticked entry; clicking it makes it the current step, so the key task
		// picked next attaches to it.
		click(steps.getAdapter().getView(1, null, steps).findViewById(R.id.button1)); // Load becomes the current step
		pick(R.id.addKeyTasks, "Not Applicable");
		assertEquals(Collections.singletonList("Not Applicable"), shown(R.id.step2List));

		Dialog d = edit(R.id.keyTasksEdit, "Not Applicable", "No key task", R.id.btnUpdate);
		// The trailing space is part of the message the dialog shows.
		assertEquals("Updated successfully ", message());
		click(d.findViewById(R.id.btnClose));
		assertEquals(Collections.singletonList("No key task"), shown(R.id.step2List));
		// The rename reaches the key-task picker as well as the form's list.
		assertTrue(picker(R.id.addKeyTasks).contains("No key task"));

		d = edit(R.id.jobStepEdit, "Load", null, R.id.btnDelete);
		assertEquals("Deleted successfully ", message());
		// The deleted entry leaves the dialog's own spinner while the dialog is still open.
		assertFalse(entries((Spinner) d.findViewById(R.id.spn_roles)).contains("Load"));
		click(d.findViewById(R.id.imv_close_pop_up));
		// After the delete, the remaining step is current, so the key-task list below shows that
		// step's empty set.
		assertEquals(Collections.singletonList("Assemble"), shown(R.id.step1List));
		// Assemble is now the current step, and it has no key tasks.
		assertEquals(Collections.emptyList(), shown(R.id.step2List));
		assertFalse(picker(R.id.jobStepAdd).contains("Load"));
	}

	@Test
	public void hazardConsequenceAndControlRenamedOrDeleted() {
		pick(R.id.jobStepAdd, "Assemble");
		String hazard = addFirst(R.id.hazzardsAdd);
		String consequence = addFirst(R.id.consequenceAdd);
		String control = addFirst(R.id.controlAdd);
		assertEquals(Collections.singletonList(hazard), shown(R.id.step3HazardsList));

		click(edit(R.id.hazzardsEdit, hazard, "Germs", R.id.btnUpdate).findViewById(R.id.btnClose));
		assertEquals("Updated successfully ", message());
		assertEquals(Collections.singletonList("Germs"), shown(R.id.step3HazardsList));

		click(edit(R.id.consEdit, consequence, null, R.id.btnDelete).findViewById(R.id.btnClose));
		assertEquals("Deleted successfully ", message());
		assertEquals(Collections.emptyList(), shown(R.id.step3ConsList));
		// Deleting sets the row's status to 'D' and keeps the row.
		assertEquals("D", value("SELECT status FROM tblConsequences WHERE name=?", consequence));

		click(edit(R.id.controlEdit, control, "Gloves on", R.id.btnUpdate).findViewById(R.id.btnClose));
		message();
		assertEquals(Collections.singletonList("Gloves on"), shown(R.id.step3ControlList));
	}

	/** A stored name with a hyphen or comma, which cannot be typed, is shown for editing and renamed. */
	@Test
	public void storedNameWithPunctuationIsShownAndRenamed() {
		// No step is picked first: the edit spinner offers stored entries whether or not the form
		// lists them.
		Dialog d = open(R.id.jobStepEdit);
		choose((Spinner) d.findViewById(R.id.spn_roles), "Re-assemble");
		assertEquals("Re-assemble", ((EditText) d.findViewById(R.id.edt_selected_name)).getText().toString());
		click(d.findViewById(R.id.imv_close_pop_up));
		d = open(R.id.hazzardsEdit);
		choose((Spinner) d.findViewById(R.id.spn_roles), "Hot surfaces, liquids and gases");
		((EditText) d.findViewById(R.id.edt_selected_name)).append(" spills");
		click(d.findViewById(R.id.btnUpdate));
		assertEquals("Updated successfully ", message());
		// The renamed row keeps status 'A' under its new name.
		assertEquals("A", value("SELECT status FROM tblHazards WHERE name='Hot surfaces, liquids and gases spills'"));
	}

	@Test
	public void emptyNameAndNoChoiceRefused() {
		Dialog d = open(R.id.hazzardsEdit);
		// With no entry chosen, both update and delete are refused with the same message.
		click(d.findViewById(R.id.btnUpdate));
		assertEquals("Please select Hazard", message());
		click(d.findViewById(R.id.btnDelete));
		assertEquals("Please select Hazard", message());
		choose((Spinner) d.findViewById(R.id.spn_roles), "Fungi");
		((EditText) d.findViewById(R.id.edt_selected_name)).setText("   ");
		click(d.findViewById(R.id.btnUpdate));
		assertEquals("Please enter Hazard name", message());
		// The refused rename leaves the stored row active under its old name.
		assertEquals("A", value("SELECT status FROM tblHazards WHERE name='Fungi'"));
	}
}
