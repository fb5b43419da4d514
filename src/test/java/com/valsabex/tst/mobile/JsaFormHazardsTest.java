/*
 * Robolectric tests of a job step's hazards, consequences and controls, and of a hazard's photo.
 * They reuse JsaFormBase: a step is picked first, since each add dialog refuses to open without
 * one. The dialogs list items in an expandable list grouped by area; item finds a child row by its
 * text, and link ticks rows and closes a dialog, which stores them on the step. Media is
 * registered as the media-store provider, so the camera and gallery picks resolve to files the
 * test writes itself, checked through HazardsDao.
 */
package com.valsabex.tst.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JobStepDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hazards, consequences and controls of a job step (DialogAddHazards), and a hazard's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaFormHazardsTest extends JsaFormBase {

	/**
	 * The device's media store: gives the gallery's pick its file path, and answers the scan that
	 * starting the camera asks for with the file's own Uri, so the camera writes to that file.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Set by the test before a gallery pick; every query answers with this one path.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			// Turns the path the caller passes into a file Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			// A one-row cursor with only the DATA column, which is where the screen reads the
			// picked image's path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The child row of the hazard dialog that shows name. */
	static View item(Dialog d, String name) {
		ExpandableListView ex = d.findViewById(R.id.ex_hazards);
		ExpandableListAdapter ad = ex.getExpandableListAdapter();
		// Walks every child of every group, building each row fresh from the adapter, and matches
		// the row's tv_list_hazards text exactly.
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View v = ad.getChildView(g, c, false, null, ex);
				if (name.equals(((TextView) v.findViewById(R.id.tv_list_hazards)).getText().toString()))
					return v;
			}
		throw new AssertionError(name + " not listed");
	}

	static void check(Dialog d, String name) {
		((CheckBox) item(d, name).findViewById(R.id.ch_hazards)).setChecked(true);
	}

	static List<String> groups(Dialog d) {
		// Returns the group headers in adapter order.
		ExpandableListView ex = d.findViewById(R.id.ex_hazards);
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ex.getExpandableListAdapter().getGroupCount(); g++)
			out.add(((TextView) ex.getExpandableListAdapter().getGroupView(g, true, null, ex)
					.findViewById(R.id.tv_list_hazards_area)).getText().toString());
		return out;
	}

	/** Opens the add dialog of buttonId, ticks the items and closes it. */
	void link(int buttonId, String... names) {
		Dialog d = open(a.findViewById(buttonId));
		for (String n : names)
			check(d, n);
		// btn_close_job_step closes the dialog; the tests show that the ticked items are then
		// stored on the step.
		click(d.findViewById(R.id.btn_close_job_step));
	}

	/** Job 5: picked by group, added and renamed; an emptied name is refused with the right word. */
	@Test
	public void hazardsConsequencesAndControlsOfTheStep() {
		start();
		click(a.findViewById(R.id.hazzardsAdd));
		// Adding a hazard before any job step exists is refused.
		assertEquals("Please Select A Job Step", alertMessage());
		pickSteps("Load");
		Dialog d = open(a.findViewById(R.id.hazzardsAdd));
		List<String> groups = groups(d);
		assertEquals(Arrays.asList("Biological hazards", "Work environment"), groups.subList(0, 2));
		// The first two groups come in this order and "Others" is always last; the rest are not
		// checked.
		assertEquals("Others", groups.get(groups.size() - 1));
		check(d, "Viruses");
		check(d, "Slopes");
		((EditText) d.findViewById(R.id.edt_new_job_steps)).setText("Loose cable");
		click(d.findViewById(R.id.btn_add_new_job_step));
		// Rename works on the child row's EditText and saves when focus is lost.
		rename((EditText) item(d, "Slopes").findViewById(R.id.tv_list_hazards), "Steep slopes");
		rename((EditText) item(d, "Viruses").findViewById(R.id.tv_list_hazards), "");
		// An empty name is refused with a hazard-specific message, so "Viruses" keeps its name in
		// the list below.
		assertEquals("Please enter Hazard name", alertMessage());
		click(d.findViewById(R.id.btn_close_job_step));
		// Shows the ticked hazards, the renamed one and the added one last.
		assertEquals(Arrays.asList("Viruses", "Steep slopes", "Loose cable"), shown(R.id.step3HazardsList));

		link(R.id.consequenceAdd, "Amputation");
		link(R.id.controlAdd, "Goggles", "Hard hat");
		assertEquals(Arrays.asList("Amputation"), shown(R.id.step3ConsList));
		assertEquals(Arrays.asList("Goggles", "Hard hat"), shown(R.id.step3ControlList));
	}

	/** Mend: a saved hazard unticked before an add came back ticked, and Close saved it. */
	@Test
	public void untickedSavedHazardStaysOffAfterAnAdd() {
		start();
		pickSteps("Load");
		link(R.id.hazzardsAdd, "Viruses", "Slopes");
		Dialog d = open(a.findViewById(R.id.hazzardsAdd));
		((CheckBox) item(d, "Viruses").findViewById(R.id.ch_hazards)).setChecked(false);
		((EditText) d.findViewById(R.id.edt_new_job_steps)).setText("Loose cable");
		click(d.findViewById(R.id.btn_add_new_job_step));
		click(d.findViewById(R.id.btn_close_job_step));
		assertEquals(Arrays.asList("Slopes", "Loose cable"), shown(R.id.step3HazardsList));
	}

	static void writePng(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 PNG is enough for the screen to decode and store as a photo.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the camera icon of the hazard row and returns the photo-source menu. */
	AlertDialog photoMenu(String hazard) {
		click(row((AdapterView<?>) a.findViewById(R.id.step3HazardsList), R.id.button1, hazard)
				.findViewById(R.id.cameraIcon));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an entry of the photo menu and returns the screen it starts. */
	ShadowActivity.IntentForResult pick(AlertDialog menu, int item) {
		shadowOf(menu).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Job 6: the camera's photo is read from its output file, kept when the hazard dialog closes, removed on request; a gallery pick is stored. */
	@Test
	public void hazardPhotoFromCameraAndGallery() throws Exception {
		// Registers Media under MediaStore.AUTHORITY, so media-store calls from the screen reach
		// it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		start();
		pickSteps("Load");
		link(R.id.hazzardsAdd, "Viruses");
		HazardsDao hazards = new HazardsDao(a);
		// The first temporary step and its first hazard; the photo checks below use these two ids.
		int step = new JobStepDao(a).getTempData(0).get(0).getId();
		int hazard = hazards.getTempData(step).get(0).getId();

		AlertDialog menu = photoMenu("Viruses");
		// Before any photo exists, the menu offers only two entries.
		assertEquals(2, shadowOf(menu).getItems().length);
		ShadowActivity.IntentForResult camera = pick(menu, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Acts as the camera by writing the image to the file named in EXTRA_OUTPUT; the empty
		// result intent shows that the screen reads that file, not the result.
		writePng(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(hazards.checkImageExists(hazard, step));

		// Reopening and closing the hazard dialog must not drop the stored photo.
		click(open(a.findViewById(R.id.hazzardsAdd)).findViewById(R.id.btn_close_job_step));
		assertTrue(hazards.checkImageExists(hazard, step));

		menu = photoMenu("Viruses");
		// Once a photo exists, a third entry is added to remove it.
		assertEquals("Remove image", shadowOf(menu).getItems()[2].toString());
		pick(menu, 2);
		assertFalse(hazards.checkImageExists(hazard, step));

		File picked = new File(a.getFilesDir(), "picked.png");
		writePng(picked);
		// The picked Uri below can be any media Uri, since Media answers every query with this
		// path.
		Media.path = picked.getPath();
		ShadowActivity.IntentForResult gallery = pick(photoMenu("Viruses"), 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
		assertTrue(hazards.checkImageExists(hazard, step));
	}
}
