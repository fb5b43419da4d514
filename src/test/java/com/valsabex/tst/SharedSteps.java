/*
 * Static helpers for Robolectric tests. until drives the main looper while background work runs.
 * value reads one field through AppDatabase. alertMessage, entries and rows read what the UI
 * shows, and png builds image bytes. All of them use RuntimeEnvironment or shadow classes, so they
 * only work inside a Robolectric test.
 */
package com.valsabex.tst;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valsabex.tst.database.AppDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps shared by the tests of all areas: waiting for the app's AsyncTasks and posted callbacks,
 * reads of its database, dialogs and lists, and images to store.
 */
public final class SharedSteps {

	private SharedSteps() {
	}

	/** Idles the main looper until done is true (AsyncTasks and threads run for real), for up to 2 minutes. */
	public static void until(String what, Callable<Boolean> done) throws Exception {
		// 120000 ms is the two minutes. Each round idles, checks and then sleeps 20 ms, so there
		// are at most about 6000 rounds.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			ShadowLooper.idleMainLooper();
			// The check runs before the deadline, so a condition that turns true in the last round
			// still passes; fail throws, which ends the loop.
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The first column of the first row of a query on the app's database, as text (null: no row). */
	public static String value(String sql, String... args) {
		// args bind to the ? marks in sql, in order, as text.
		Cursor c = AppDatabase.openDataBase(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
		try {
			// getString turns a numeric column into text, so a count of 3 comes back as "3".
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The message of the latest dialog, if it is an AlertDialog that is showing; else null. */
	public static String alertMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog may return null, and instanceof is false for null, so having no dialog
		// also gives null.
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			return null;
		}
		TextView msg = d.findViewById(android.R.id.message);
		return msg == null ? null : msg.getText().toString();
	}

	/** The entries of a list or spinner, as text. */
	public static List<String> entries(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// String.valueOf uses each item's toString and turns a null item into the text "null".
		for (int i = 0; i < list.getCount(); i++)
			out.add(String.valueOf(list.getItemAtPosition(i)));
		return out;
	}

	/** The texts that the rows of a list show in their view textId. */
	public static List<String> rows(AdapterView<?> list, int textId) {
		List<String> out = new ArrayList<String>();
		Adapter ad = list.getAdapter();
		// A list without an adapter gives an empty result; each row view is built fresh because
		// convertView is null.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(((TextView) ad.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	/** A blank PNG image of the given size, as a bitmap compresses it. */
	public static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored. A new ARGB_8888 bitmap is fully
		// transparent, and width and height must be positive or createBitmap throws.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
