/*
 * Drives the incomplete and saved JSA list screens against JSAs stored by JsaListFixture.saveJsa.
 * Each test stores JSAs with given statuses, builds a list activity, and works its rows through
 * fresh adapter views. It checks which JSAs appear, their labels and order, searching, sorting,
 * preview, edit and delete, and PDF saving and emailing. message and confirmDelete read and answer
 * the latest alert dialog, so a dialog from an earlier step can be read unless it has been
 * dismissed.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.mobile.JsaListFixture.click;
import static com.valsabex.tst.mobile.JsaListFixture.ctx;
import static com.valsabex.tst.mobile.JsaListFixture.email;
import static com.valsabex.tst.mobile.JsaListFixture.row;
import static com.valsabex.tst.mobile.JsaListFixture.saveJsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.database.JSADao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The incomplete and saved JSA lists (JSAIncompleteActivity, JSASavedActivity, JSASavedListActivity). */
@RunWith(RobolectricTestRunner.class)
public class JsaListTest {

	/**
	 * Reads a row's label from a newly bound view, so it always reflects the adapter's current
	 * data.
	 */
	private static String label(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tvName)).getText().toString();
	}

	/**
	 * Clicks the row's delete button, checks the confirmation text and confirms. Idling the main
	 * looper then lets any work posted to the main thread run before the caller checks the list.
	 */
	private static void confirmDelete(ListView list, int position) {
		row(list, position).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete?", Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void incompleteListSearchesOpensPreviewAndDeletes() {
		// Only the two "I" JSAs appear in the incomplete list; the "C" one is left out. Labels
		// there are the plain file name.
		int lift = saveJsa("I", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		int weld = saveJsa("I", "Weld rail", "Acme", "North", "Shop", "2024-03-06");
		saveJsa("C", "Paint hull", "Acme", "North", "Dock", "2024-03-07");
		JSAIncompleteActivity a = Robolectric.buildActivity(JSAIncompleteActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("240305-Yard-Lift pipe", label(list, 0));

		EditText search = (EditText) a.findViewById(R.id.editText1);
		// A search with an apostrophe finds nothing, and the list still answers the next search.
		search.setText("O'Weld");
		assertEquals(0, list.getAdapter().getCount());
		search.setText("Weld");
		assertEquals(1, list.getAdapter().getCount());
		// Opening a row starts the preview with that JSA's bean and isPreviewOnly set to false.
		click(list, 0);
		Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(JSAPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(weld, ((JSABean) preview.getSerializableExtra("jsaBean")).getId());
		assertFalse(preview.getBooleanExtra("isPreviewOnly", true));

		// The delete removes only the weld JSA from the database, and the list refreshes to the
		// one that is left.
		confirmDelete(list, 0);
		JSADao dao = new JSADao(ctx());
		assertNull(dao.getById(weld));
		assertNotNull(dao.getById(lift));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("240305-Yard-Lift pipe", label(list, 0));
	}

	@Test
	public void savedListSortsBySixTogglesAndSearches() {
		// The saved list shows the "S" and "C" JSAs but not the "I" one. By default a label is
		// "date - area - activity", and rows are in date order.
		saveJsa("S", "Weld rail", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		saveJsa("I", "Paint hull", "Acme", "North", "Dock", "2024-03-01");
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("240306 - Apron - Weld rail", label(list, 0));

		// Each toggle sorts on one field and moves that field to the front of the label. Activity
		// puts "Lift pipe" before "Weld rail", area puts "Apron" before "Yard", site puts "Alpha"
		// before "Zulu", and company puts "Acme" before "Zeta". Date and file name both start with
		// 240306. After every click only the clicked toggle is checked.
		int[] toggles = { R.id.tgActivityName, R.id.tgWorkArea, R.id.tgSite, R.id.tgCompany, R.id.tgDate, R.id.tgFileName };
		String[] first = { "Lift pipe - Yard - 240307", "Apron - Weld rail - 240306", "Alpha - Lift pipe - 240307",
				"Acme - Weld rail - 240306", "240306 - Apron - Weld rail", "240306 - Apron - Weld rail" };
		for (int i = 0; i < toggles.length; i++) {
			a.findViewById(toggles[i]).performClick();
			assertEquals(first[i], label(list, 0));
			for (int t : toggles)
				assertEquals(t == toggles[i], ((ToggleButton) a.findViewById(t)).isChecked());
		}
		((EditText) a.findViewById(R.id.editText1)).setText("Lift");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("240307 - Yard - Lift pipe", label(list, 0));
	}

	@Test
	public void savedListRowOpensPreviewEditsAndDeletes() {
		int weld = saveJsa("S", "Weld rail", "Acme", "Zulu", "Apron", "2024-03-06");
		int lift = saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		// Row 1 is the "C" JSA dated 240307, and its preview carries isFromCompleted.
		click(list, 1);
		Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(JSAPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(lift, ((JSABean) preview.getSerializableExtra("jsaBean")).getId());
		assertTrue(preview.getBooleanExtra("isFromCompleted", false));

		// The edit button opens the create form in edit mode with the row's JSA under "jBean".
		row(list, 0).findViewById(R.id.btnEdit).performClick();
		Intent edit = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(JSACreateActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isEditMode", false));
		assertEquals(weld, ((JSABean) edit.getSerializableExtra("jBean")).getId());

		confirmDelete(list, 0);
		assertNull(new JSADao(ctx()).getById(weld));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("240307 - Yard - Lift pipe", label(list, 0));
	}

	@Test
	public void savedListSavesAndEmailsTickedJsasWithHazardPhotos() throws Exception {
		saveJsa("S", "Weld rail", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		// The button with id btn_delete_team_members saves PDFs on this screen. With nothing
		// ticked it only asks the user to select a JSA.
		a.findViewById(R.id.btn_delete_team_members).performClick();
		assertEquals("Please select JSA first!", message());

		// Only the ticked row, the lift JSA, is written to the external "JSA" folder; the weld
		// JSA's PDF is not created.
		row(list, 1).findViewById(R.id.ch_team_member).performClick();
		a.findViewById(R.id.btn_delete_team_members).performClick();
		File folder = new File(Environment.getExternalStorageDirectory(), "JSA");
		until("the saved message", () -> message().startsWith("JSA(s) saved"));
		assertEquals("JSA(s) saved successfully on following location.\n" + folder.getAbsolutePath(), message());
		assertTrue(new File(folder, "240307-Yard-Lift pipe.pdf").length() > 0);
		assertFalse(new File(folder, "240306-Apron-Weld rail.pdf").exists());

		// With row 1 still ticked, this also ticks row 0, so both JSAs are emailed. The
		// attachments are the two PDFs in list order, then one hazard .jpg for each JSA.
		row(list, 0).findViewById(R.id.ch_team_member).performClick();
		a.findViewById(R.id.btn_edit_job_role).performClick();
		Intent mail = email(a);
		assertEquals("TST Job Safety Analysis PDF Attachment", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please find the TST Job Safety Analysis PDF"));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(4, files.size());
		assertEquals("240306-Apron-Weld rail.pdf", new File(files.get(0).getPath()).getName());
		assertEquals("240307-Yard-Lift pipe.pdf", new File(files.get(1).getPath()).getName());
		for (Uri photo : files.subList(2, 4)) {
			assertTrue(photo.getPath().endsWith(".jpg"));
			assertTrue(new File(photo.getPath()).length() > 0);
		}
		assertTrue(new File(files.get(0).getPath()).length() > 0);
	}

	/** Of two ticked JSAs, the first one's PDF cannot be made (a "/" in its name): both lists report the save as failed. */
	@Test
	public void savedListsReportAFailedPdfAmongTheTicked() throws Exception {
		// The "/" in the activity makes the PDF file name impossible to create, so the save fails
		// even though the second JSA is fine.
		saveJsa("C", "Weld/rail", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		for (Class<? extends Activity> screen : Arrays.asList(JSASavedActivity.class, JSASavedListActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
			row(list, 0).findViewById(R.id.ch_team_member).performClick();
			row(list, 1).findViewById(R.id.ch_team_member).performClick();
			a.findViewById(R.id.btn_delete_team_members).performClick();
			// Waiting for either outcome makes a wrong success message fail the assert instead of
			// timing out.
			until("the outcome", () -> message().startsWith("Could not") || message().startsWith("JSA(s)"));
			assertEquals(screen.getSimpleName(), "Could not complete your request.\n Please try again later!", message());
			// Dismissing the dialog makes message() return "" until the next screen shows its own
			// dialog, so the next loop cannot read this outcome.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	/** Mend: a reused row kept the tick of the JSA that it showed before. */
	@Test
	public void savedListReusedRowShowsItsOwnJsasTick() {
		saveJsa("S", "Weld rail", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		// Rebinding the same view to position 1 must clear its tick, and binding it back to 0 must
		// restore it. The tick therefore belongs to the JSA, not to the view.
		View reused = row(list, 0);
		CheckBox tick = (CheckBox) reused.findViewById(R.id.ch_team_member);
		tick.performClick();
		list.getAdapter().getView(1, reused, list);
		assertFalse(tick.isChecked());
		list.getAdapter().getView(0, reused, list);
		assertTrue(tick.isChecked());
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog exists or the latest one is hidden, so polling predicates can
		// call startsWith on it.
		return d == null || !d.isShowing() ? "" : Shadows.shadowOf(d).getMessage().toString();
	}

	@Test
	public void savedListActivityTakesTheCallersSortSearchAndTitle() {
		saveJsa("S", "Lift crate", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		saveJsa("C", "Weld rail", "Zeta", "Able", "Yard", "2024-03-08");
		// JSASavedListActivity takes its sort, search and title from the starting intent. Sort 4
		// gives site-first labels in site order, so "Alpha" comes before "Zulu". "Lift" drops the
		// weld JSA.
		Intent start = new Intent(ctx(), JSASavedListActivity.class).putExtra("currentSortOrder", 4)
				.putExtra("searchString", "Lift").putExtra("sortTitle", "Sorted by Site");
		Activity a = Robolectric.buildActivity(JSASavedListActivity.class, start).setup().get();
		assertEquals("Sorted by Site", ((TextView) a.findViewById(R.id.sortTitle)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alpha - Lift pipe - 240307", label(list, 0));
		assertEquals("Zulu - Lift crate - 240306", label(list, 1));
		click(list, 1);
		Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("Lift crate", ((JSABean) preview.getSerializableExtra("jsaBean")).getActivityName());
	}

	@Test
	public void listHelpPopUpOpensAndCloses() {
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		// The info button opens an InfoDialogs help pop-up, and its close image hides it.
		a.findViewById(R.id.infoBtn).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof InfoDialogs);
		assertTrue(help.isShowing());
		assertNotNull(help.findViewById(R.id.imv_close_pop_up));
		help.findViewById(R.id.imv_close_pop_up).performClick();
		assertFalse(help.isShowing());
	}
}
