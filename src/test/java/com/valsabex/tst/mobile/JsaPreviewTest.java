/*
 * Drives JSAPreviewActivity under Robolectric against JSAs stored by JsaListFixture, opening each
 * the way the saved and completed lists do. open builds the launch Intent from the stored bean.
 * The tests then read the rendered header, team and step rows, press the buttons, and check both
 * the Intents started and the status column left in the database. Payment is switched on partway
 * through a test with pay(), so each gated button is pressed once unpaid and once paid on the same
 * open screen. signAll stores a signature for every member, which is what lets a paid Save sign
 * off the JSA.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.png;
import static com.valsabex.tst.mobile.JsaListFixture.ctx;
import static com.valsabex.tst.mobile.JsaListFixture.email;
import static com.valsabex.tst.mobile.JsaListFixture.pay;
import static com.valsabex.tst.mobile.JsaListFixture.row;
import static com.valsabex.tst.mobile.JsaListFixture.saveJsa;
import static com.valsabex.tst.mobile.JsaListFixture.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.TeamMemberDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** JSAPreviewActivity as the lists open it: the JSA's header, team and steps; Save, Edit, Next, Email and Back. */
@RunWith(RobolectricTestRunner.class)
public class JsaPreviewTest {

	/**
	 * Loads the bean from JSADao by id, so the screen sees exactly what the database holds.
	 * isPreviewOnly is false so the screen acts as opened from a list, and fromSaved becomes
	 * isFromCompleted. setup() runs create, start and resume, so the views are ready when the
	 * activity is returned.
	 */
	static JSAPreviewActivity open(int jsaId, boolean fromSaved) {
		Intent i = new Intent(ctx(), JSAPreviewActivity.class).putExtra("isPreviewOnly", false)
				.putExtra("isFromCompleted", fromSaved).putExtra("jsaBean", new JSADao(ctx()).getById(jsaId));
		return Robolectric.buildActivity(JSAPreviewActivity.class, i).setup().get();
	}

	/**
	 * Reads any TextView under parent by id, whether parent is the whole window or a list row
	 * built by row.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Gives each member of the JSA's final team, as read with status "C", a generated 382 by 225
	 * PNG signature, so that a later paid Save can move the JSA to "S".
	 */
	static void signAll(int jsaId) {
		TeamMemberDao team = new TeamMemberDao(ctx());
		for (com.valsabex.tst.beans.TeamMemberBean m : team.getFinalData(jsaId, "C"))
			team.saveSignatureImage(m.getId(), jsaId, png(382, 225));
	}

	@Test
	public void previewShowsHeaderTeamAndStepsTable() {
		JSAPreviewActivity a = open(saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05"), false);
		View screen = a.getWindow().getDecorView();
		assertEquals("Acme", text(screen, R.id.spn_company));
		assertEquals("North", text(screen, R.id.spn_sites));
		assertEquals("Yard", text(screen, R.id.spn_work_area));
		assertEquals("Lift pipe", text(screen, R.id.etActivity));
		// Permit and writer are not arguments of saveJsa; they come from the fixture's own data.
		assertEquals("WP-7", text(screen, R.id.etPermit));
		assertEquals("Ann Lee", text(screen, R.id.spn_jsa_written));
		// The stored date is re-rendered as day, short month and two-digit year, so the stored
		// 2024-03-05 reads as "05 Mar 24".
		assertEquals("05 Mar 24", text(screen, R.id.edt_select_date));
		ListView team = (ListView) a.findViewById(R.id.lv_team_members);
		assertEquals(2, team.getAdapter().getCount());
		View bob = row(team, 1);
		assertEquals("Bob Ray", text(bob, R.id.team_member_name));
		// The member's tick is shown but disabled, so the team cannot be changed from the preview.
		assertTrue(((CheckBox) bob.findViewById(R.id.ch_team_member)).isChecked());
		assertFalse(bob.findViewById(R.id.ch_team_member).isEnabled());

		ListView steps = (ListView) a.findViewById(R.id.stepsList);
		assertEquals(1, steps.getAdapter().getCount());
		View step = row(steps, 0);
		assertEquals("1", text(step, R.id.jsaSrNo));
		// The key step carries its sub-step on a new indented line after a dash, while the hazard,
		// consequence and control texts are each wrapped in newlines.
		assertEquals("Lift pipe\n\t   -Rig sling", text(step, R.id.jsaKeyStep));
		assertEquals("\nFalling load\n", text(step, R.id.jsaHazard));
		assertEquals("\nCrush injury\n", text(step, R.id.jsaConsequences));
		assertEquals("\nExclusion zone\n", text(step, R.id.jsaSafetyControl));
		assertEquals("Medium Risk", text(step, R.id.jsaResidual));
		assertEquals("Bob Ray", text(step, R.id.jsaResponsibility));
		// All four actions are visible when the screen is opened with isPreviewOnly false.
		for (int id : new int[] { R.id.btnSave, R.id.btnEdit, R.id.btnNext, R.id.btnEmail })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}

	@Test
	public void saveAsksToBuyUntilPaidThenSignsOffTheJsa() {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		// Every member is signed first, so once the user has paid, Save can finish the JSA as "S"
		// instead of leaving it "C".
		signAll(jsa);
		JSAPreviewActivity a = open(jsa, false);
		a.findViewById(R.id.btnSave).performClick();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(buy).getMessage().toString().startsWith("Would you like to buy"));
		// Unpaid, Save only shows the purchase question: the status stays "C" and the screen stays
		// open.
		assertEquals("C", status(jsa));
		assertFalse(a.isFinishing());
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run, which starts
		// UpgradeActivity for a result.
		ShadowLooper.idleMainLooper();
		assertEquals(UpgradeActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// pay flips the purchase state while the same screen is still open, so the second Save
		// takes the paid branch without reopening.
		pay();
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("S", status(jsa));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backKeepsASignedJsaSavedAndMovesAnUnsignedOneToIncomplete() {
		int signed = saveJsa("S", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSAPreviewActivity a = open(signed, true);
		// Opened as from the saved list, Back on a fully signed JSA keeps it "S" and returns to
		// JSASavedActivity.
		a.onBackPressed();
		assertEquals("S", status(signed));
		assertEquals(JSASavedActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		int unsigned = saveJsa("C", "Weld rail", "Acme", "North", "Yard", "2024-03-06");
		// The second JSA never goes through signAll, and Back on it moves it to "I".
		open(unsigned, true).onBackPressed();
		assertEquals("I", status(unsigned));
	}

	@Test
	public void editAndNextOpenTheirScreensAndNextsAnswerIsFollowed() {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSAPreviewActivity a = open(jsa, true);
		ShadowActivity shadow = Shadows.shadowOf(a);
		a.findViewById(R.id.btnNext).performClick();
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		assertEquals(JSANextActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(jsa, ((JSABean) next.intent.getSerializableExtra("jsaBean")).getId());
		assertTrue(next.intent.getBooleanExtra("isFromCompleted", false));

		// receiveResult hands the preview the answer JSANextActivity would send, and action "save"
		// makes the preview open JSASavedActivity.
		shadow.receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("action", "save"));
		assertEquals(JSASavedActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		JSAPreviewActivity b = open(jsa, false);
		// Edit hands the bean to JSACreateActivity under the key jBean, not jsaBean, with
		// isEditMode set, and closes the preview.
		b.findViewById(R.id.btnEdit).performClick();
		Intent edit = Shadows.shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(JSACreateActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isEditMode", false));
		assertEquals(jsa, ((JSABean) edit.getSerializableExtra("jBean")).getId());
		assertTrue(b.isFinishing());
	}

	@Test
	public void emailAsksToBuyUntilPaidThenSendsPdfAndHazardPhoto() throws Exception {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSAPreviewActivity a = open(jsa, false);
		a.findViewById(R.id.btnEmail).performClick();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Would you like to buy"));
		// Unpaid, Email shows the purchase question and starts nothing at all.
		assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());

		pay();
		a.findViewById(R.id.btnEmail).performClick();
		Intent mail = email(a);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("TST Job Safety Analysis PDF Attachment", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please find the TST Job Safety Analysis PDF Attachment.\n"
				+ "https://play.google.com/store/apps/details?id=com.valsabex.tst", mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		// The PDF is named from the two-digit year, month and day, then the work area and the
		// activity, joined by dashes (240305-Yard-Lift pipe.pdf), inside a JSA folder.
		assertTrue(files.get(0).getPath().endsWith("/JSA/240305-Yard-Lift pipe.pdf"));
		assertTrue(new File(files.get(0).getPath()).length() > 0);
		// The second stream is a JPEG, and both attached files must exist and be non-empty.
		assertTrue(files.get(1).getPath().endsWith(".jpg"));
		assertTrue(new File(files.get(1).getPath()).length() > 0);
	}
}
