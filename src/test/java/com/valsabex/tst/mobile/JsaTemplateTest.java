/*
 * Drives the JSA form, held in a and run through JsaSaveFixture's start, click, choose, shown and
 * alert helpers, through loading a stored template and then clearing it with the blank template. A
 * template is saved through TemplatesDao before the form starts, so the template list offers it
 * after the blank entry. pickTemplate plays the list screen and passes its result back to the
 * form. Each load is awaited by polling for the "Data Populated" toast before any list is read.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.rows;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.ListView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.TemplateStepsBean;
import com.valsabex.tst.beans.TemplatesBean;
import com.valsabex.tst.database.TemplatesDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 8: loading a template into the JSA, and the blank template that clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaTemplateTest extends JsaSaveFixture {

	/**
	 * Gives the step exactly one key task, hazard, consequence and control, each in its own
	 * ArrayList rather than the fixed-size list Arrays.asList returns.
	 */
	static TemplateStepsBean step(String name, String keyTask, String hazard, String consequence, String control) {
		TemplateStepsBean s = new TemplateStepsBean();
		s.setName(name);
		s.setKeyTasks(new ArrayList<String>(Arrays.asList(keyTask)));
		s.setHazards(new ArrayList<String>(Arrays.asList(hazard)));
		s.setConsequences(new ArrayList<String>(Arrays.asList(consequence)));
		s.setSafetyControls(new ArrayList<String>(Arrays.asList(control)));
		return s;
	}

	/** Opens the template list, checks what it offers and picks the named one. */
	void pickTemplate(String name) {
		// The template button starts TemplatesActivity for a result, so this must run right after
		// that click, before anything else starts an activity.
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		TemplatesActivity t = Robolectric.buildActivity(TemplatesActivity.class, sent.intent).setup().get();
		ListView lv = t.findViewById(R.id.listViewExp);
		Adapter ad = lv.getAdapter();
		List<String> offered = rows(lv, android.R.id.text1);
		// Exactly two rows are expected, the blank entry first and the saved template second, so
		// any other stored template would fail here.
		assertEquals(Arrays.asList("Blank Template (Default)", "Crane lift"), offered);
		// The name must be one of the two rows checked above; its position is used both as the row
		// position and as its id in the click.
		int at = offered.indexOf(name);
		lv.performItemClick(ad.getView(at, null, lv), at, at);
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		// Hands the picked row's result intent back to the form, and only this makes the form load
		// the template.
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
	}

	/** A template fills the steps and their items (new names become pick-list rows); after a warning, the blank one clears them. */
	@Test
	public void templateFillsTheStepsAndBlankClearsThem() throws Exception {
		TemplatesBean crane = new TemplatesBean();
		crane.setId("t1");
		crane.setName("Crane lift");
		crane.setOwnerKey("-1");
		crane.setSteps(new ArrayList<TemplateStepsBean>(Arrays.asList(
				step("Load", "Check slings", "Fire", "Burns", "Extinguisher"),
				step("Rig beam", "Tag lines", "Rigging", "Dropped load", "Exclusion zone"))));
		// Saved before start() so that the list screen finds it in the same database.
		new TemplatesDao(RuntimeEnvironment.getApplication()).saveData(crane, true);

		start();
		click(a.findViewById(R.id.btnTemplate));
		pickTemplate("Crane lift");
		until("the template", new Callable<Boolean>() {
			public Boolean call() {
				return "Data Populated".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Arrays.asList("Load", "Rig beam"), shown(R.id.step1List));
		assertEquals(Arrays.asList("Check slings"), shown(R.id.step2List));
		// Makes the second step current, so the key-task and item lists below show its entries
		// instead of those of the first step.
		choose("Rig beam");
		assertEquals(Arrays.asList("Tag lines"), shown(R.id.step2List));
		assertEquals(Arrays.asList("Rigging"), shown(R.id.step3HazardsList));
		assertEquals(Arrays.asList("Dropped load"), shown(R.id.step3ConsList));
		assertEquals(Arrays.asList("Exclusion zone"), shown(R.id.step3ControlList));
		// A step name brought in by the template becomes a pick-list row in tblJobSteps with
		// status 'A'.
		assertEquals("1", value("SELECT count(*) FROM tblJobSteps WHERE name='Rig beam' AND status='A'"));

		// The second template button shows a warning first, and the list opens only after the
		// positive button.
		click(a.findViewById(R.id.btnTemplate2));
		assertEquals("Selecting a Template now will reset your JSA data", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Clears the recorded toasts, so the wait below cannot be satisfied by the toast from the
		// first load.
		ShadowToast.reset();
		pickTemplate("Blank Template (Default)");
		until("the blank template", new Callable<Boolean>() {
			public Boolean call() {
				return "Data Populated".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Arrays.asList(), shown(R.id.step1List));
		// The blank template also leaves tblHazardsTemp with no rows.
		assertEquals("0", value("SELECT count(*) FROM tblHazardsTemp"));
	}
}
