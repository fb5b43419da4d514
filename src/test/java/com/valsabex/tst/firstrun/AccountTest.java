/*
 * Exercises HomeActivity's Login tile end to end under Robolectric: the chooser alert,
 * RegisterActivity, the login dialog and the logout confirmation. The Kinvey client from
 * AppProperties talks to a backend that a second Client built in the test can also reach. The app
 * does its work off the main thread, so each test acts through views and dialog buttons and then
 * waits with SharedSteps.until for the text, toast or alert that marks the end. Results are
 * checked in the app's client, preferences and tables, and through otherDevice in the record the
 * backend stored.
 */
package com.valsabex.tst.firstrun;

import static com.valsabex.tst.SharedSteps.alertMessage;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.valsabex.tst.R;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.mobile.HomeActivity;
import com.valsabex.tst.mobile.RegisterActivity;
import com.valsabex.tst.model.KCPlansBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home's Login tile: register, log in and log out against the Kinvey stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The Robolectric application, used for preferences, the app's Kinvey client and the database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerCreatesTheUserWithItsRecordAndLogsIn() throws Exception {
		RegisterActivity reg = openRegister(Robolectric.buildActivity(HomeActivity.class).setup().get());
		// The user name is typed with spaces around it. The later login with the bare name shows
		// the spaces are trimmed before sign-up.
		fill(reg, R.id.etUserName, " alice ");
		fill(reg, R.id.etPassword, "pw1");
		fill(reg, R.id.etPasswordConfirm, "pw1");
		fill(reg, R.id.etEmail, "alice@example.com");
		fill(reg, R.id.etFullName, "Alice Jones");
		fill(reg, R.id.etCompany, "Acme");
		fill(reg, R.id.etMobile, "0400");
		reg.findViewById(R.id.submit).performClick();
		// The sign-up runs in the background, so the test waits for the success alert's title.
		until("the sign-up", () -> "Registered Successfully".equals(latestAlertTitle()));

		User user = AppProperties.getKinveyClient(app).user();
		assertTrue(user.isUserLoggedIn());
		// The record as the backend stores it, read by another device.
		User stored = otherDevice().user().loginBlocking("alice", "pw1").execute();
		assertEquals(user.getId(), stored.getId());
		// The record holds the entered contact fields plus a fixed user type, is_active false,
		// free_trial true and is_admin false.
		assertEquals("alice@example.com|Alice Jones|Acme|0400|Master Admin|false|true|false",
				stored.get("email") + "|" + stored.get("fullname") + "|" + stored.get("company_name") + "|"
						+ stored.get("mobile") + "|" + stored.get("user_type") + "|" + stored.get("is_active")
						+ "|" + stored.get("free_trial") + "|" + stored.get("is_admin"));
		// owner_key is only required to exist, because its value is not fixed by the test.
		assertNotNull(stored.get("owner_key"));

		// Pressing OK on the success alert finishes RegisterActivity and leaves the serverSync
		// preference on.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		assertTrue(AppSharedPreference.getBoolean(app, "serverSync", false));
	}

	@Test
	public void registerListsEveryFieldToCorrectAndCreatesNoUser() throws Exception {
		RegisterActivity reg = openRegister(Robolectric.buildActivity(HomeActivity.class).setup().get());
		// The confirmation does not match, the email has no domain and the full name is empty.
		// Company and mobile are left empty too but are not listed, so they are optional. The
		// message lists the faults in field order.
		fill(reg, R.id.etUserName, "alice");
		fill(reg, R.id.etPassword, "pw1");
		fill(reg, R.id.etPasswordConfirm, "pw2");
		fill(reg, R.id.etEmail, "alice@");
		reg.findViewById(R.id.submit).performClick();

		assertEquals("Validation Errors", latestAlertTitle());
		assertEquals("Please correctly fill in:\n\n - Wrong Confirm Password\n - Invalid Email Address\n - Full Name"
				+ "\n\nPlease re-enter and submit again!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(AppProperties.getKinveyClient(app).user().isUserLoggedIn());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginThenLogoutClearsTheServerCopiesAndPreferences() throws Exception {
		// Another device registers bob (a record that is not active, so the sync after login stops
		// at the plan check) and publishes a plan.
		Client other = otherDevice();
		// createBlocking logs the other client in as bob, so the plan is saved under that session
		// before logout.
		String bobId = other.user().createBlocking("bob", "secret").execute().getId();
		KCPlansBean plan = new KCPlansBean();
		plan.setName("Pro");
		other.appData("plans", KCPlansBean.class).saveBlocking(plan).execute();
		other.user().logout().execute();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login(home, "bob", "secret");
		// Done only when the tile reads Logout and the overlay tagged SW_LOADING_DIALOG is gone,
		// which covers the sync that follows the login.
		until("the login and its sync", () -> "Logout".equals(loginText(home))
				&& home.getFragmentManager().findFragmentByTag("SW_LOADING_DIALOG") == null);
		// The toast text includes its trailing space.
		assertEquals("Successfully Logged In ", ShadowToast.getTextOfLatestToast());
		assertEquals(bobId, AppProperties.getKinveyClient(app).user().getId());
		assertEquals(bobId, AppProperties.getUserId(app));
		// The plan published from the other client was pulled into tblPlans by the post-login
		// sync.
		assertEquals("1", value("SELECT COUNT(*) FROM tblPlans"));

		// A JSA copied from the server, with a step and a key task, and one made on this device.
		JSADao jsaDao = new JSADao(app);
		// One JSA arrives through saveDataKC as a server copy and one is made through insertData
		// on this device, so logout can be seen to keep one and drop the other.
		long serverJsa = jsaDao.saveDataKC(null, "srv1", "f1", 0, "C", 0, "S", 0, "W", "", "a", "p",
				"2020-01-01", 0, "B", "S", "2020-01-01T00:00:00.000Z", "ok", bobId);
		// The step and its key task belong to the server copy, so their removal can be checked on
		// logout.
		long step = new JobStepDao(app).insertDataFinal(1, serverJsa, 1, 0, "B", "Step");
		new KeyTasksDao(app).insertDataKC("1", step, "Task");
		long localJsa = jsaDao.insertData("f2", 0, "C", 0, "S", 0, "W", "", "a", "p", "2020-01-01", 0, "B",
				"I", "-1");
		// Set before logout to show that logout keeps it.
		AppSharedPreference.putBoolean(app, "isPremiumUser", true);

		// With a user logged in, the tile asks for confirmation instead of opening the chooser.
		home.findViewById(R.id.buttonSix).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		until("the logout", () -> "Logged Out".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Login", loginText(home));
		assertFalse(AppProperties.getKinveyClient(app).user().isUserLoggedIn());
		// Only the locally made JSA survives. The server copy's steps and key tasks and the plans
		// are gone.
		assertEquals(String.valueOf(localJsa), value("SELECT group_concat(id) FROM tblJSA"));
		assertEquals("0|0|0", value("SELECT (SELECT COUNT(*) FROM tblJobStepsFinal)||'|'||"
				+ "(SELECT COUNT(*) FROM tblKeyTasksFinal)||'|'||(SELECT COUNT(*) FROM tblPlans)"));
		// The user id and isLoggedIn are cleared, while isPremiumUser, DisclaimerAgreed and
		// showPopover are true after logout.
		assertNull(AppProperties.getUserId(app));
		assertFalse(AppSharedPreference.getBoolean(app, "isLoggedIn", false));
		assertTrue(AppSharedPreference.getBoolean(app, "isPremiumUser", false));
		assertTrue(AppSharedPreference.getBoolean(app, "DisclaimerAgreed", false));
		assertTrue(AppSharedPreference.getBoolean(app, "showPopover", false));
	}

	@Test
	public void loginWithAWrongPasswordShowsTheErrorAndStaysLoggedOut() throws Exception {
		Client other = otherDevice();
		// bob exists on the backend, and the app then tries a wrong password.
		other.user().createBlocking("bob", "secret").execute();
		other.user().logout().execute();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login(home, "bob", "wrong");
		// Any alert message ends the wait, and the next assert checks which one it is.
		until("the login error", () -> alertMessage() != null);
		assertEquals("Invalid credentials. Please retry your request with correct credentials",
				alertMessage());
		assertEquals("Login", loginText(home));
		assertFalse(AppProperties.getKinveyClient(app).user().isUserLoggedIn());
	}

	/** Login tile, then Login in the chooser, then the login_dialog's fields and button. */
	private void login(HomeActivity home, String name, String password) {
		home.findViewById(R.id.buttonSix).performClick();
		// The chooser's positive button is Login, and the dialog it opens becomes getLatestDialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_username)).setText(name);
		((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		// The click returns at once, so callers wait with until for the outcome.
		dialog.findViewById(R.id.btn_login).performClick();
	}

	/** Login tile, then Register in the chooser: Home starts RegisterActivity for a result. */
	private RegisterActivity openRegister(HomeActivity home) {
		home.findViewById(R.id.buttonSix).performClick();
		// The chooser's negative button is Register. Robolectric only records the started intent,
		// so the test checks its request code and class and then builds RegisterActivity from it
		// by hand.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.ACTIVITY_REGISTER, started.requestCode);
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
	}

	/** A dialog button's click is handed on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Until the looper is idled, the dialog's click listener has not run, so the caller would
		// check too early.
		ShadowLooper.idleMainLooper();
	}

	private Client otherDevice() {
		// A separate Client on the same application that shares the backend with the app's client.
		return new Client.Builder("key", "secret", app).build();
	}

	private static void fill(RegisterActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private static String loginText(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.textLogin)).getText().toString();
	}

	private static String latestAlertTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one is no longer showing, so
		// until keeps waiting instead of matching an old title.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
	}
}
