/*
 * Checks that ticking groups in GroupFilterActivity narrows the JSA form's company and job step
 * lists to those groups' rows. The @Before seeds two groups, and each gets a company and a step
 * tied to it. Each test opens the form through the inherited fixture and clicks a groups button.
 * It then calls openFilter, which keeps the filter activity in f and the launching intent in sent.
 * listed, search and tick read and change f's rows, and done hands the filter's result back to the
 * form, so done must come after openFilter.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static com.valsabex.tst.SharedSteps.rows;
import static com.valsabex.tst.SharedSteps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.GroupsDao;
import com.valsabex.tst.database.JobStepDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Job 9: filtering the pick lists by group through GroupFilterActivity and its search box.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaGroupsTest extends JsaSaveFixture {

	/**
	 * The for-result intent the form started; done passes it back to receiveResult so that the
	 * form gets the filter's answer.
	 */
	ShadowActivity.IntentForResult sent;
	GroupFilterActivity f;

	/** Two groups as a sync stores them, each with a company and a job step of its own. */
	@Before
	public void groups() {
		Context c = RuntimeEnvironment.getApplication();
		// The last argument of each company and job step insert is the first argument of a group
		// insert, g1 or g2, which is how each row belongs to one group.
		new GroupsDao(c).insertData("g1", "Alpha", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		new GroupsDao(c).insertData("g2", "Beta", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		new CompanyDao(c).insertData(null, "Alpha Co", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "g1");
		new CompanyDao(c).insertData(null, "Beta Co", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "g2");
		new JobStepDao(c).insertData(null, "Alpha step", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "g1");
		new JobStepDao(c).insertData(null, "Beta step", "2010-01-01T00:00:00.000Z", "Yes", "-1", "-1", "g2");
	}

	void openFilter() {
		// Takes the next intent the form started for a result, so it must run after the click that
		// opens the filter; otherwise sent is null and building the activity fails.
		sent = shadowOf(a).getNextStartedActivityForResult();
		f = Robolectric.buildActivity(GroupFilterActivity.class, sent.intent).setup().get();
	}

	/** The groups listed now, each with its tick. */
	Map<String, Boolean> listed() {
		// Builds a new view for every child of every group, with a null convertView, and keys it
		// by its label text. LinkedHashMap keeps adapter order, so toString gives a fixed form
		// such as "{Alpha=true, Beta=true}", and a repeated label keeps only its last tick.
		ExpandableListView lv = f.findViewById(R.id.listViewExp);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		Map<String, Boolean> out = new LinkedHashMap<String, Boolean>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int i = 0; i < ad.getChildrenCount(g); i++) {
				View v = ad.getChildView(g, i, false, null, lv);
				out.put(((TextView) v.findViewById(R.id.tv_list_hazards)).getText().toString(),
						((CheckBox) v.findViewById(R.id.ch_hazards)).isChecked());
			}
		return out;
	}

	void search(String s, final String expected) throws Exception {
		((EditText) f.findViewById(R.id.editText1)).setText(s);
		// Sets the search text, then polls until the listed labels print as expected. For example,
		// typing "be" must leave exactly "[Beta]".
		until("the search " + s, new Callable<Boolean>() {
			public Boolean call() {
				return listed().keySet().toString().equals(expected);
			}
		});
	}

	void tick(String group, boolean on) {
		ExpandableListView lv = f.findViewById(R.id.listViewExp);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int i = 0; i < ad.getChildrenCount(g); i++) {
				View v = ad.getChildView(g, i, false, null, lv);
				// Ticks or unticks every child whose label matches. Each call builds new views, so
				// the later listed() check in the test shows that the change is kept in the
				// adapter and not only in this view.
				if (group.equals(((TextView) v.findViewById(R.id.tv_list_hazards)).getText().toString()))
					((CheckBox) v.findViewById(R.id.ch_hazards)).setChecked(on);
			}
	}

	String done() {
		// Done must end the filter with RESULT_OK. Its result intent is then fed to the form as
		// the answer to sent.intent. The returned "selectedGroups" extra is a comma-joined id list
		// such as "g1,g2".
		click(f.findViewById(R.id.tvDone));
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		return shadowOf(f).getResultIntent().getStringExtra("selectedGroups");
	}

	List<String> stepChoices() {
		ListView lv = open(a.findViewById(R.id.jobStepAdd)).findViewById(R.id.lv_team_members_details);
		return rows(lv, R.id.team_member_name);
	}

	/** All groups start ticked; unticking one found by search leaves only the other group's rows in the lists. */
	@Test
	public void filterKeepsOnlyTheTickedGroupsRows() throws Exception {
		start();
		// Before filtering, the company spinner lists the companies of both groups.
		assertEquals(Arrays.asList("Select Company", "ABC Company", "Alpha Co", "Beta Co"), entries(spinner(R.id.spn_company)));
		click(a.findViewById(R.id.btnGroups));
		openFilter();
		assertEquals("{Alpha=true, Beta=true}", listed().toString());
		// "be" hides Alpha, so unticking "Beta" reaches only Beta's row. Clearing the search then
		// shows Alpha still ticked, so only "g1" comes back.
		search("be", "[Beta]");
		tick("Beta", false);
		search("", "[Alpha, Beta]");
		assertEquals("{Alpha=true, Beta=false}", listed().toString());
		assertEquals("g1", done());

		// Once the result is received, only group g1's company and job step remain to pick from.
		assertEquals(Arrays.asList("Select Company", "Alpha Co"), entries(spinner(R.id.spn_company)));
		assertEquals(Arrays.asList("Alpha step"), stepChoices());
	}

	/** A tick hidden by the search still counts when Done is pressed. */
	@Test
	public void ticksHiddenBySearchAreKept() throws Exception {
		start();
		// A company is chosen first, so the second groups button warns of a reset before it opens
		// the filter, and the positive button goes on.
		select(spinner(R.id.spn_company), "Beta Co");
		click(a.findViewById(R.id.btnGroups2));
		assertEquals("Adding or removing groups now will reset your JSA data", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		openFilter();
		// The search hides Beta without unticking it, so Done still returns both ids, and the
		// chosen "Beta Co" stays selected.
		search("al", "[Alpha]");
		assertEquals("g1,g2", done());
		assertEquals(Arrays.asList("Select Company", "Alpha Co", "Beta Co"), entries(spinner(R.id.spn_company)));
		assertEquals("Beta Co", spinner(R.id.spn_company).getSelectedItem().toString());
	}
}
