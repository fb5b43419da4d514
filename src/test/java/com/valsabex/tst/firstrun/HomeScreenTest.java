/*
 * Robolectric tests of HomeActivity's help dialog and its first-launch overlay. Each test builds
 * the activity through its full lifecycle with setup() and then works directly on its views.
 */
package com.valsabex.tst.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsabex.tst.R;
import com.valsabex.tst.mobile.HomeActivity;
import com.valsabex.tst.mobile.InfoDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home's help pop-up and its first-launch upgrade overlay. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void helpButtonShowsTheHomeHelpUntilClosed() {
		// setup() runs create, start and resume, so the info button's click handler is in place
		// before the click.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.infoBtn).performClick();
		// ShadowDialog.getLatestDialog gives the last dialog shown in this test, and that must be
		// the one the click just opened.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof InfoDialogs);
		assertTrue(help.isShowing());

		// The test closes the help through the pop-up's own close image rather than dismiss(), so
		// the image's handler is what gets checked.
		help.findViewById(R.id.imv_close_pop_up).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void upgradeOverlayShowsOnTheFirstLaunchOnlyAndATouchHidesIt() {
		// The first activity built in this test sees a first launch. The second one, built at the
		// end, must hide both views with GONE, so whatever records the launch outlives the first
		// activity.
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View shadow = first.findViewById(R.id.shadowWindow);
		View message = first.findViewById(R.id.upgradeMessage);
		assertEquals(View.VISIBLE, shadow.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to hide the overlay. Both views then become
		// INVISIBLE, not GONE.
		shadow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, shadow.getVisibility());
		assertEquals(View.INVISIBLE, message.getVisibility());

		HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.shadowWindow).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.upgradeMessage).getVisibility());
	}
}
