/*
 * Drives the JSA data layer through the DAO classes on the Robolectric application's database, in
 * the order the create screen calls them. A draft JSA lives in each DAO's temp table. Team members
 * and job steps are filed under 0, and each step's items are filed under the step type id. Saving
 * copies these rows to final tables keyed by the new JSA id and the new final step row id. Editing
 * copies the final rows back into the temp tables. The tests cover the seeded lists, this round
 * trip, re-saving next to another JSA, group buckets and the JSA label list.
 */
package com.valsabex.tst.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsabex.tst.beans.GroupsDataBean;
import com.valsabex.tst.beans.IdNameBean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.LabelValueSelectBean;
import com.valsabex.tst.beans.Step3GroupBean;
import com.valsabex.tst.common.AppProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data layer through the DAOs, called the way the screens call them: seeding on first open,
 * JSACreateActivity's save (saveNewRecord/updateRecord) and edit (populateScreenData) paths, and
 * the group buckets of the group filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Every test shares these. openDaos replaces all the DAOs, which is how a test imitates a
	 * fresh screen.
	 */
	private Context ctx;
	private JSADao jsaDao;
	private TeamMemberDao teamDao;
	private JobStepDao jobStepDao;
	private KeyTasksDao keyTasksDao;
	private HazardsDao hazardsDao;
	private ConsequencesDao consequencesDao;
	private ControlsDao controlsDao;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		openDaos();
	}

	/** As JSACreateActivity.onCreate: the DAOs (which seed), then the temp tables emptied. */
	private void openDaos() {
		// Every DAO is built before any temp table is cleared, in the same order the screen uses.
		teamDao = new TeamMemberDao(ctx);
		jobStepDao = new JobStepDao(ctx);
		keyTasksDao = new KeyTasksDao(ctx);
		hazardsDao = new HazardsDao(ctx);
		consequencesDao = new ConsequencesDao(ctx);
		controlsDao = new ControlsDao(ctx);
		jsaDao = new JSADao(ctx);
		// Only the temp tables are emptied. Final rows and seeded lists survive a reopen, which
		// the later tests rely on.
		teamDao.clearTempTable();
		jobStepDao.clearTempTable();
		keyTasksDao.clearTempTable();
		hazardsDao.clearTempTable();
		consequencesDao.clearTempTable();
		controlsDao.clearTempTable();
	}

	@Test
	public void firstOpenSeedsDefaultRowsOnce() {
		// The expected string fixes the seeded names and counts, so any change to the seed data
		// has to be made here as well.
		String seeded = seededLists();
		assertEquals("company=[ABC Company] site=[Example Site] area=[Example Work Area] roles=6 members=4"
				+ " steps=13 tasks=5 hazardGroups=16 [Biological hazards]:8"
				+ " consequences=[CONSEQUENCES]:28 controlGroups=7",
				seeded);

		// Opening again (a later start of the app) finds the rows and seeds nothing more.
		openDaos();
		// Comparing with the first result shows that a second open adds no duplicate seed rows.
		assertEquals(seeded, seededLists());
	}

	/** Reads every seeded list; the company, site, work area and role DAOs are opened here. */
	private String seededLists() {
		// Hazards, consequences and controls as DialogAddHazards reads them for a signed-out user.
		String mine = AppProperties.getSelectWhereClause(ctx);
		// mine is the where clause AppProperties builds for the current user. No user signs in
		// during these tests, so it selects the rows visible while signed out.
		ArrayList<Step3GroupBean> hazardGroups = hazardsDao.getDataGroup(HazardsDao.QUERY_GET_DATA_FULL, mine);
		ArrayList<Step3GroupBean> consequenceGroups = consequencesDao.getDataGroup(ConsequencesDao.QUERY_GET_DATA_FULL, mine);
		// Company, site and work area are checked by label, and the other lists only by size. For
		// hazards and consequences the name and item count of the first group returned are also
		// checked.
		return "company=" + labels(new CompanyDao(ctx).getDataLVB(CompanyDao.QUERY_GET_ALL_LABEL_VALUE))
				+ " site=" + labels(new SitesDao(ctx).getDataLVB(SitesDao.QUERY_GET_ALL_LABEL_VALUE))
				+ " area=" + labels(new WorkAreaDao(ctx).getDataLVB(WorkAreaDao.QUERY_GET_ALL_LABEL_VALUE))
				+ " roles=" + new JobRoleDao(ctx).getDataLVB(JobRoleDao.QUERY_GET_ALL_LABEL_VALUE).size()
				+ " members=" + teamDao.getDataLVB(TeamMemberDao.QUERY_GET_ALL_LABEL_VALUE).size()
				+ " steps=" + jobStepDao.getDataLVB(JobStepDao.QUERY_GET_ALL_LABEL_VALUE).size()
				+ " tasks=" + keyTasksDao.getDataLVB(KeyTasksDao.QUERY_GET_ALL_LABEL_VALUE).size()
				+ " hazardGroups=" + hazardGroups.size()
				+ " [" + hazardGroups.get(0).getName() + "]:" + hazardGroups.get(0).getHazzardItems().size()
				+ " consequences=[" + consequenceGroups.get(0).getName() + "]:"
				+ consequenceGroups.get(0).getHazzardItems().size()
				+ " controlGroups=" + controlsDao.getDataGroup(ControlsDao.QUERY_GET_DATA_FULL, mine).size();
	}

	@Test
	public void savedJsaGoesToFinalTablesAndBackToTempForEdit() {
		// Step type 5 ("Move to job area") becomes final step row 1: the two ids differ.
		enterStep(5, 2, 3, 4, 6, 7);
		long jsaId = saveNew();

		// Every getFinalData call below is passed the status read back from the stored row rather
		// than a constant.
		String status = jsaDao.getById(jsaId).getJsaStatus();
		assertEquals(Arrays.asList(2), ids(teamDao.getFinalData((int) jsaId, status)));
		ArrayList<JobStepsBean> steps = jobStepDao.getFinalData((int) jsaId, status);
		assertEquals(1, steps.size());
		JobStepsBean step = steps.get(0);
		// Responsible member 2 and risk 3 are the values enterStep wrote through
		// updateColumnValueTemp into the responsible_id and risk_level columns.
		assertEquals("Move to job area 2 3", step.getName() + " " + step.getTeamMemberId() + " " + step.getRiskMatrixValue());
		// The items are looked up by the final step row id, not by step type 5.
		assertEquals("[3] [4] [6] [7]", stepItems(step.getId(), status));

		// A later edit: a fresh screen empties the temp tables and fills them from the saved JSA.
		openDaos();
		// populateTempTablesForEdit refiles the items under the step type, so the temp step
		// reports id 5 again and its items are found under 5.
		jsaDao.populateTempTablesForEdit((int) jsaId);
		assertEquals(Arrays.asList(2), ids(teamDao.getTempData(0)));
		steps = jobStepDao.getTempData(0);
		assertEquals(1, steps.size());
		step = steps.get(0);
		assertEquals("5 Move to job area 2 3", step.getId() + " " + step.getName() + " "
				+ step.getTeamMemberId() + " " + step.getRiskMatrixValue());
		assertEquals("[3] [4] [6] [7]", ids(keyTasksDao.getTempData(5)) + " " + ids(hazardsDao.getTempData(5))
				+ " " + ids(consequencesDao.getTempData(5)) + " " + ids(controlsDao.getTempData(5)));
	}

	@Test
	public void reSavingJsaKeepsOtherJsasStepItemsAndDropsItsOwnOld() {
		// A is saved first so that its final step row gets an id. B then uses that id as its step
		// type, so one number appears in different columns for A and for B, and the three checks
		// at the end tell the two apart.
		enterStep(5, 1, 2, 2, 5, 2);
		long jsaA = saveNew();
		int stepA = jobStepDao.getFinalData((int) jsaA, "S").get(0).getId();

		// JSA B uses the step type whose id is A's final step row id.
		openDaos();
		enterStep(stepA, 2, 3, 3, 6, 3);
		long jsaB = saveNew();
		// This is B's final step row from its first save. update replaces it with a new row.
		int oldStepB = jobStepDao.getFinalData((int) jsaB, "S").get(0).getId();

		// B is opened for editing and saved again unchanged.
		openDaos();
		jsaDao.populateTempTablesForEdit((int) jsaB);
		// update clears all of B's final rows and copies the temp rows in again, as updateRecord
		// does.
		update((int) jsaB);
		int newStepB = jobStepDao.getFinalData((int) jsaB, "S").get(0).getId();

		// A's items are unchanged, B's old step row keeps no items, and B's new row has the same
		// items as before.
		assertEquals("[2] [2] [5] [2]", stepItems(stepA, "S"));
		assertEquals("[] [] [] []", stepItems(oldStepB, "S"));
		assertEquals("[3] [3] [6] [3]", stepItems(newStepB, "S"));
	}

	@Test
	public void groupsAreListedUnderTheirFirstLetterOrHash() {
		GroupsDao groupsDao = new GroupsDao(ctx);
		// The names start with a digit, a hash, a lower-case letter and an upper-case letter. The
		// other fields are the same for every row.
		for (String name : new String[] { "3rd shift", "#x", "alpha", "Bravo" }) {
			groupsDao.insertData("srv-" + name, name, "2020-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		}
		// A TreeMap sorts buckets by name, so the expected string does not depend on the order
		// getGroupsData returns them in.
		Map<String, List<String>> buckets = new TreeMap<String, List<String>>();
		for (GroupsDataBean bucket : groupsDao.getGroupsData()) {
			List<String> names = new ArrayList<String>();
			for (LabelValueSelectBean item : bucket.getItems()) {
				names.add(item.getLabel());
			}
			buckets.put(bucket.getName(), names);
		}
		// Lower case is folded to upper case, and any name not starting with a letter, the digit
		// included, goes under #.
		assertEquals("{#=[3rd shift, #x], A=[alpha], B=[Bravo]}", buckets.toString());
	}

	/** The label-value list of saved JSAs names each by its file name. */
	@Test
	public void savedJsasListByFileName() {
		long jsaId = saveNew();
		List<LabelValueBean> jsas = jsaDao.getDataLVB(JSADao.QUERY_GET_ALL_LABEL_VALUE, "");
		// The label is the file name given as insertData's first argument, and the value is the
		// row id as text.
		assertEquals(Arrays.asList("200101-Example Work Area-Lift"), labels(jsas));
		assertEquals(String.valueOf(jsaId), jsas.get(0).getValue());
	}

	/** A member deleted for good after the shared database was closed: the retry uses the reopened one. */
	@Test
	public void permanentMemberDeleteAfterTheDatabaseWasClosed() {
		teamDao.insertData("srv-m1", "Person X", "1", "2020-01-01T00:00:00.000Z", "Yes", "-1", "-1", "-1");
		AppDatabase.forceCloseDatabase();
		// The returned 1 shows the row was removed even though the delete came after the close.
		// getDataByName then finds no row for that name.
		assertEquals(1, teamDao.deleteRecordPerm("srv-m1"));
		assertEquals(null, teamDao.getDataByName("Person X"));
	}

	/** As the screen does: team member, job step with its risk and responsible member, and one item of each kind for the step. */
	private void enterStep(int step, int member, int keyTask, int hazard, int consequence, int control) {
		// The member and step are filed under 0, and the four items under the step type, which is
		// the key that copyTempToFinal and getTempData(step) use.
		teamDao.insertTempData(member, 0);
		jobStepDao.insertTempData(step, 0);
		jobStepDao.updateColumnValueTemp(step, 0, "responsible_id", String.valueOf(member));
		jobStepDao.updateColumnValueTemp(step, 0, "risk_level", "3");
		keyTasksDao.insertTempData(keyTask, step);
		hazardsDao.insertTempData(hazard, step);
		consequencesDao.insertTempData(consequence, step);
		controlsDao.insertTempData(control, step);
	}

	/** JSACreateActivity.saveNewRecord's database part. */
	private long saveNew() {
		// The JSA row goes in first so its id exists before any child row refers to it. A
		// non-positive id fails the test before the copy runs.
		long jsaId = jsaDao.insertData("200101-Example Work Area-Lift", 1, "ABC Company", 1, "Example Site", 1,
				"Example Work Area", "", "Lift", "", "2020-01-01", 1, "Person A", "C", "-1");
		assertTrue(jsaId > 0);
		copyTempToFinal(jsaId);
		return jsaId;
	}

	/** JSACreateActivity.updateRecord's database part. */
	private void update(int jsaId) {
		jsaDao.updateData(jsaId, 1, "ABC Company", 1, "Example Site", 1, "Example Work Area", "", "Lift", "",
				"2020-01-01", 1, "Person A", "C");
		// All of this JSA's final child rows are removed before the copy, so the copy writes the
		// only set. Job steps are cleared last, after the four item tables.
		teamDao.clearDataFinal(jsaId);
		hazardsDao.clearDataFinal(jsaId);
		keyTasksDao.clearDataFinal(jsaId);
		consequencesDao.clearDataFinal(jsaId);
		controlsDao.clearDataFinal(jsaId);
		jobStepDao.clearDataFinal(jsaId);
		copyTempToFinal(jsaId);
	}

	private void copyTempToFinal(long jsaId) {
		// Members are copied in one call from temp key 0. Each temp step becomes a new final row,
		// and its four item kinds are copied from the temp key s.getId(), the step type, to
		// newStepId, the final row id. A step whose insert returns 0 or less gets no items.
		teamDao.insertDataFinal(0, jsaId);
		for (JobStepsBean s : jobStepDao.getTempData(0)) {
			long newStepId = jobStepDao.insertDataFinal(s.getId(), jsaId, s.getRiskMatrixValue(), s.getTeamMemberId(),
					teamDao.getNameById(s.getTeamMemberId()), s.getName());
			if (newStepId > 0) {
				hazardsDao.insertDataFinal(s.getId(), newStepId);
				keyTasksDao.insertDataFinal(s.getId(), newStepId);
				consequencesDao.insertDataFinal(s.getId(), newStepId);
				controlsDao.insertDataFinal(s.getId(), newStepId);
			}
		}
	}

	/** Key task, hazard, consequence and control ids saved for one final step row. */
	private String stepItems(int finalStepId, String status) {
		// The four lists are printed in a fixed order, key tasks then hazards then consequences
		// then controls, so a step with none prints "[] [] [] []".
		return ids(keyTasksDao.getFinalData(finalStepId, status)) + " " + ids(hazardsDao.getFinalData(finalStepId, status))
				+ " " + ids(consequencesDao.getFinalData(finalStepId, status)) + " "
				+ ids(controlsDao.getFinalData(finalStepId, status));
	}

	/**
	 * Reduces beans to their ids, so lists compare with List.equals and print as, for example,
	 * [3].
	 */
	private static List<Integer> ids(List<? extends IdNameBean> beans) {
		List<Integer> ids = new ArrayList<Integer>();
		for (IdNameBean b : beans) {
			ids.add(b.getId());
		}
		return ids;
	}

	/**
	 * Reduces beans to their labels in list order, for comparing with an expected list.
	 */
	private static List<String> labels(List<LabelValueBean> beans) {
		List<String> labels = new ArrayList<String>();
		for (LabelValueBean b : beans) {
			labels.add(b.getLabel());
		}
		return labels;
	}
}
