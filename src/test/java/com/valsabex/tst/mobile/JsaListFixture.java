/*
 * Builds stored JSAs and small screen helpers for the JSA list, PDF and signing tests. saveJsa
 * creates the lookup rows and fills the Temp tables as the form's pickers would. It then copies
 * those tables into tblJSA and the Final tables, and for status "S" it adds both signatures before
 * setting the status. pay stores an active plan and buys it through UpgradeActivity. row, click
 * and email let the tests bind list rows, click them and wait for the email chooser.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.png;
import static com.valsabex.tst.SharedSteps.until;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.billing.StoreBilling;
import com.valsabex.tst.R;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCMetaDataBean;
import com.valsabex.tst.model.KCPlansBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Shared setup of the JSA list, preview, signature and PDF tests: JSAs stored as JSACreateActivity
 * stores them (its pickers fill the Temp tables, saveNewRecord copies them into tblJSA and the
 * Final tables), the paid path through UpgradeActivity, and small screen helpers.
 */
final class JsaListFixture {

	/**
	 * One fixed timestamp for every row the fixture stores.
	 */
	static final String T = "2010-01-01T00:00:00.000Z";

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A JSA with team Ann Lee (writer) and Bob Ray, and the step "Lift pipe" (key task "Rig sling",
	 * hazard "Falling load" with a photo, consequence "Crush injury", control "Exclusion zone",
	 * risk 2, Bob responsible). Status "S" is reached as the app reaches it: saved "C", both
	 * members sign, then JSANextActivity's update to "S".
	 */
	static int saveJsa(String status, String activity, String company, String site, String area, String date) {
		Context c = ctx();
		TeamMemberDao team = new TeamMemberDao(c);
		JobStepDao steps = new JobStepDao(c);
		KeyTasksDao keys = new KeyTasksDao(c);
		HazardsDao hazards = new HazardsDao(c);
		ConsequencesDao cons = new ConsequencesDao(c);
		ControlsDao controls = new ControlsDao(c);
		CompanyDao cDao = new CompanyDao(c);
		SitesDao sDao = new SitesDao(c);
		WorkAreaDao wDao = new WorkAreaDao(c);
		JSADao jsaDao = new JSADao(c);
		// Each insert returns the new row id as a long; it is cast to int for the id-taking calls
		// below.
		int companyId = (int) cDao.insertData(null, company, T, "No", null, null, null);
		int siteId = (int) sDao.insertData(null, site, T, "No", null, null, null);
		int areaId = (int) wDao.insertData(null, area, T, "No", null, null, null);
		int ann = (int) team.insertData(null, "Ann Lee", "1", T, "No", null, null, null);
		int bob = (int) team.insertData(null, "Bob Ray", "2", T, "No", null, null, null);
		int step = (int) steps.insertData(null, "Lift pipe", T, "No", null, null, null);
		int key = (int) keys.insertData(null, "Rig sling", T, "No", null, null, null);
		int hazard = (int) hazards.insertData(null, "Falling load", 1, T, "No", null, null, null);
		int con = (int) cons.insertData(null, "Crush injury", 1, T, "No", null, null, null);
		int ctl = (int) controls.insertData(null, "Exclusion zone", 1, T, "No", null, null, null);

		// the form's picks (JSACreateActivity clears the Temp tables when it opens)
		team.clearTempTable();
		steps.clearTempTable();
		// The 0 here is the same key that getTempData(0) and insertDataFinal(0, jsaId) use below
		// to read the picks back.
		team.insertTempData(ann, 0);
		team.insertTempData(bob, 0);
		steps.insertTempData(step, 0);
		steps.updateColumnValueTemp(step, 0, "risk_level", "2");
		steps.updateColumnValueTemp(step, 0, "responsible_id", String.valueOf(bob));
		keys.insertTempData(key, step);
		hazards.insertTempData(hazard, step);
		// This hazard photo is the one later emailed as a .jpg beside each PDF.
		hazards.saveTempImage(hazard, step, png(8, 6));
		cons.insertTempData(con, step);
		controls.insertTempData(ctl, step);

		// saveNewRecord
		String fileName = com.valsabex.tst.common.AppProperties.changeDateFormat(date, "yyyy-MM-dd", "yyMMdd")
				+ "-" + wDao.getNameById(areaId) + "-" + activity;
		// An "S" JSA is stored as "C" at first and only moves to "S" after signing below; every
		// other status is stored as given. The address and permit number are the same for every
		// JSA.
		long jsaId = jsaDao.insertData(fileName, companyId, cDao.getNameById(companyId), siteId,
				sDao.getNameById(siteId), areaId, wDao.getNameById(areaId), "1 Dock Road, Perth", activity,
				"WP-7", date, ann, team.getNameById(ann), "S".equals(status) ? "C" : status, "-1");
		team.insertDataFinal(0, jsaId);
		// insertDataFinal returns each step's new Final id. The step's key tasks, hazards,
		// consequences and controls are then copied from Temp rows keyed by the old step id
		// b.getId() to that new id.
		for (com.valsabex.tst.beans.JobStepsBean b : steps.getTempData(0)) {
			long newStepId = steps.insertDataFinal(b.getId(), jsaId, b.getRiskMatrixValue(), b.getTeamMemberId(),
					team.getNameById(b.getTeamMemberId()), b.getName());
			hazards.insertDataFinal(b.getId(), newStepId);
			keys.insertDataFinal(b.getId(), newStepId);
			cons.insertDataFinal(b.getId(), newStepId);
			controls.insertDataFinal(b.getId(), newStepId);
		}
		// Only "S" JSAs get both signature images, and only after the images are saved does the
		// status become "S".
		if ("S".equals(status)) {
			team.saveSignatureImage(ann, (int) jsaId, png(382, 225));
			team.saveSignatureImage(bob, (int) jsaId, png(382, 225));
			jsaDao.updateTableField("jsa_status", "S", (int) jsaId);
		}
		return (int) jsaId;
	}

	static String status(int jsaId) {
		return new JSADao(ctx()).getById(jsaId).getJsaStatus();
	}

	/** The paid path: an active plan from the last sync, bought in UpgradeActivity. */
	static void pay() {
		// Stores an active plan as a sync would, so that UpgradeActivity has a row to show.
		KCPlansBean plan = new KCPlansBean();
		plan.setId("plan1");
		plan.setName("Pro");
		plan.setStatus("active");
		plan.setAndroidIdentifier("tst_pro");
		plan.setMetadata(new KCMetaDataBean());
		new PlansDao(ctx()).insertData(plan);
		// The finally block turns StoreBilling's test flag off again even if building or clicking
		// fails, so later tests start unpaid.
		StoreBilling.setPaidForTest(true);
		try {
			UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
			ListView plans = (ListView) up.findViewById(R.id.lv_plans);
			// Clicks the first plan row, which is the purchase step of the paid path.
			plans.performItemClick(row(plans, 0), 0, 0);
		} finally {
			StoreBilling.setPaidForTest(false);
		}
	}

	/** The row view the list's adapter binds for position (listeners and tag set as on screen). */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate and bind a new row each time.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		// The position is passed as both the position and the row id.
		list.performItemClick(row(list, position), position, position);
	}

	/** The email Intent inside the chooser the activity started, once the PDF task has run. */
	static Intent email(Activity activity) throws Exception {
		final org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
		final Intent[] found = new Intent[1];
		// Polls until the activity has started something. The one-slot array lets the lambda hand
		// that intent out.
		until("the email chooser", () -> (found[0] = shadow.getNextStartedActivity()) != null);
		Intent chooser = found[0];
		// Returns null when the started intent is not a chooser; otherwise it returns the intent
		// wrapped inside the chooser.
		return !Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? null
				: (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
