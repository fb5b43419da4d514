/*
 * Robolectric tests of the upgrade path. The upgrade button and the save/email offers start
 * UpgradeActivity, whose plan list runs a purchase through StoreBilling. setPaidForTest switches
 * StoreBilling's paid state, and unpaid resets it after each test. After a purchase, the test
 * hands UpgradeActivity's result back to Home, which runs another sync and then lets the user save
 * and email.
 */
package com.valsabex.tst.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billing.StoreBilling;
import com.kinvey.android.Client;
import com.valsabex.tst.R;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.mobile.HomeActivity;
import com.valsabex.tst.mobile.JSACreateActivity;
import com.valsabex.tst.mobile.JSANextActivity;
import com.valsabex.tst.mobile.UpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: upgrading through UpgradeActivity and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@After
	public void unpaid() {
		// The paid state is reset so it cannot carry into the next test.
		StoreBilling.setPaidForTest(false);
	}

	@Test
	public void buyingAPlanOpensSaveAndEmail() throws Exception {
		// a user as registered: on a free trial, not active; the plan comes with the sync
		Client dev = Backend.user("gil", "owner_key", "owner-2", "is_active", false, "free_trial", true);
		Backend.save(dev, "plans", "name", "Pro", "status", "active", "android_identifier", "pro_monthly");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.syncEnded(home);
		// A trial user who is not active cannot save and email yet.
		assertFalse(AppProperties.canSaveAndEmail(home));

		home.findViewById(R.id.btnUpgrade).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.ACTIVITY_UPGRADE, started.requestCode);
		// UpgradeActivity is built from the intent Home sent, so it receives Home's extras.
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started.intent).setup().get();
		ListView plans = upgrade.findViewById(R.id.lv_plans);
		assertEquals("Pro", plans.getItemAtPosition(0).toString());
		// With payment off, the click leaves the screen open and shows the failure message instead
		// of finishing.
		shadowOf(plans).performItemClick(0);
		TextView message = upgrade.findViewById(R.id.tv_upgrade_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("The payment for Pro was not completed. Your plan has not been upgraded.", message.getText().toString());
		assertFalse(upgrade.isFinishing());
		assertFalse(AppProperties.canSaveAndEmail(home));

		StoreBilling.setPaidForTest(true);
		// The same plan is chosen again with payment on, and this time the activity finishes and
		// the premium flag is set.
		shadowOf(plans).performItemClick(0);
		assertTrue(upgrade.isFinishing());
		assertTrue(AppSharedPreference.getBoolean(home, "isPremiumUser", false));
		// The broadcast count is taken before the result is delivered, so syncs is the index where
		// the next sync's values start.
		int syncs = DownloadSyncTest.progress(0).size();
		// The activities are built separately, so the result code and intent are passed to Home by
		// hand as onActivityResult would receive them.
		shadowOf(home).receiveResult(started.intent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
		Backend.syncEnded(home);
		// A non-empty list shows that Home started another sync after the result.
		assertFalse(DownloadSyncTest.progress(syncs).isEmpty());
		assertTrue(AppProperties.canSaveAndEmail(home));
		// After the purchase, buttonOne goes straight to JSACreateActivity without showing the
		// offer.
		home.findViewById(R.id.buttonOne).performClick();
		assertEquals(JSACreateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createJsaOfferAndPurchaseDialogLeadToUpgrade() {
		// No user is set up in this test, so the tile shows the purchase offer.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.buttonOne).performClick();
		assertUpgradeOffered(home);
		assertEquals(UpgradeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// JSANextActivity is started directly with the extra set to false, and its Save button
		// then shows the same offer.
		Intent sign = new Intent(RuntimeEnvironment.getApplication(), JSANextActivity.class).putExtra("isFromCompleted", false);
		JSANextActivity next = Robolectric.buildActivity(JSANextActivity.class, sign).setup().get();
		next.findViewById(R.id.btnSave).performClick();
		assertUpgradeOffered(next);
		IntentForResult started = shadowOf(next).getNextStartedActivityForResult();
		assertEquals(UpgradeActivity.class.getName(), started.intent.getComponent().getClassName());
		// Both screens start UpgradeActivity with Home's ACTIVITY_UPGRADE request code.
		assertEquals(HomeActivity.ACTIVITY_UPGRADE, started.requestCode);
	}

	/** The purchase offer is showing; answers Yes. */
	static void assertUpgradeOffered(Activity on) {
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// Only the start of the message is checked.
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("Would you like to buy the ability to save and email"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by Yes, so the started activity is recorded
		// before the caller checks it.
		ShadowLooper.idleMainLooper();
	}
}
