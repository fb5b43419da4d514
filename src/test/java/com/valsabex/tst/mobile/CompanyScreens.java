package com.valsabex.tst.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.database.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the Company, TeamMembers and PickList tests: screens started as the app starts
 * them, clicks, spinners, messages and reads of the app's database.
 */
abstract class CompanyScreens {

	/** Opens Home, clicks its tile (answering "No" to the upgrade offer) and starts the screen it asked for. */
	static <T extends Activity> T fromHome(int tile, Class<T> screen) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home.findViewById(tile));
		Dialog offer = ShadowDialog.getLatestDialog();
		if (offer instanceof AlertDialog && offer.isShowing())
			click(((AlertDialog) offer).getButton(AlertDialog.BUTTON_NEGATIVE));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	static void click(View v) {
		assertNotNull(v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the spinner entry shown as label, as a tap on it would. */
	static void choose(AdapterView<?> spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail(label + " not in " + entries(spinner));
	}

	static List<String> entries(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(String.valueOf(list.getItemAtPosition(i)));
		return out;
	}

	/** The texts that the rows of a list show in their view textId. */
	static List<String> rows(AdapterView<?> list, int textId) {
		List<String> out = new ArrayList<String>();
		Adapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(((TextView) ad.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.edt_selected_name)).setText(text);
	}

	/** Presses the positive button ("Yes") of the latest dialog. */
	static void confirm() {
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The message of the latest dialog, which must be a showing AlertDialog; it is closed with OK. */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing())
			fail("no message shown");
		String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
		d.dismiss();
		ShadowLooper.idleMainLooper();
		return text;
	}

	static String title() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/** The first column of the first row of a query on the app's database, as text (null: no row). */
	static String value(String sql, String... args) {
		Cursor c = AppDatabase.openDataBase(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Idles the main looper until done holds (the sync runs on its own thread), for up to 20 s. */
	static void until(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
