/*
 * Static helpers shared by the Company, TeamMembers and PickList tests. Each action idles the main
 * looper afterwards, so posted work and dialogs have settled before the next check. fromHome
 * reaches a screen through a HomeActivity tile, and message and title read the latest dialog.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valsabex.tst.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the Company, TeamMembers and PickList tests: screens started as the app starts
 * them, clicks, spinners and messages.
 */
abstract class CompanyScreens {

	/** Opens Home, clicks its tile (answering "No" to the upgrade offer) and starts the screen it asked for. */
	static <T extends Activity> T fromHome(int tile, Class<T> screen) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home.findViewById(tile));
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer is declined only when the latest dialog is a showing AlertDialog. The
		// assertion below requires that "No" still opens the screen.
		if (offer instanceof AlertDialog && offer.isShowing())
			click(((AlertDialog) offer).getButton(AlertDialog.BUTTON_NEGATIVE));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen is built from the started intent so it receives Home's extras.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	static void click(View v) {
		// A missing view fails as an assertion rather than a NullPointerException on performClick.
		assertNotNull(v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the spinner entry shown as label, as a tap on it would. */
	static void choose(AdapterView<?> spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				// setSelection followed by idling lets the spinner's selection listener run, as it
				// would after a tap.
				spinner.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// The failure lists the spinner's entries, to show what was offered instead.
		fail(label + " not in " + entries(spinner));
	}

	/**
	 * The text always goes into edt_selected_name of the given activity.
	 */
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
		// fail throws, so the code below runs only on a showing AlertDialog.
		if (!(d instanceof AlertDialog) || !d.isShowing())
			fail("no message shown");
		String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
		// The dialog is dismissed so the next lookup of the latest dialog does not find it still
		// showing.
		d.dismiss();
		ShadowLooper.idleMainLooper();
		return text;
	}

	static String title() {
		// The cast fails if the latest dialog is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}
}
