/*
 * Robolectric tests of ComapnyActivity, where one spinner holds the company, site or work-area
 * list, and the tab buttons switch which list it shows. The screen helpers such as fromHome, type,
 * click, message, confirm and choose come from CompanyScreens. The first test drives add,
 * duplicate refusal, rename and delete on one work area in order, each step relying on the row the
 * step before left. The other tests cover a refused delete, the help popup, the result the screen
 * returns to the JSA form, and saving with a sync group through SyncService to the backend and
 * back into the local table.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.valsabex.tst.R;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.GroupsDao;
import com.valsabex.tst.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** ComapnyActivity: the Work Area, Site and Company lists. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends CompanyScreens {

	@Test
	public void tabsAddRenameDeleteFromHomeTile() {
		// Reached through the home screen's buttonFour tile rather than built directly, so the
		// screen runs as it does when opened from home.
		ComapnyActivity c = fromHome(R.id.buttonFour, ComapnyActivity.class);
		Spinner list = c.findViewById(R.id.spn_comapny_name);
		// Entry 0 is always the "Add New ..." row, so the seeded database holds exactly one
		// company and, below, one site.
		assertEquals(Arrays.asList("Add New Company", "ABC Company"), entries(list));
		// Hidden here; the last test shows the same spinner visible once syncing is allowed and
		// groups exist.
		assertEquals(View.GONE, c.findViewById(R.id.spinnerGroups).getVisibility());
		// The tabs refill the same spinner, so the one list reference stays valid across all three
		// lists.
		click(c.findViewById(R.id.btnSites));
		assertEquals(Arrays.asList("Add New Site", "Example Site"), entries(list));
		click(c.findViewById(R.id.btnWorkArea));
		assertEquals("Add New Work Area", entries(list).get(0));

		// The surrounding spaces are dropped on save: the entry and the stored row are both plain
		// "North Yard".
		type(c, " North Yard ");
		click(c.findViewById(R.id.btn_save_company_info));
		assertEquals("Work Area Successfully Saved", message());
		assertTrue(entries(list).contains("North Yard"));
		// A new row starts unsynced ("No"), which is what a later sync looks for.
		assertEquals("No", value("SELECT isSynced FROM tblWorkArea WHERE name='North Yard'"));

		// The duplicate check ignores case: "north yard" clashes with the stored "North Yard".
		type(c, "north yard");
		click(c.findViewById(R.id.btn_save_company_info));
		assertEquals("You already have that name in the Database. Please choose different name", message());

		// Choosing an existing entry loads its name into the edit box, so the next save renames
		// that row instead of adding one, and the selection follows the new name.
		choose(list, "North Yard");
		assertEquals("North Yard", ((EditText) c.findViewById(R.id.edt_selected_name)).getText().toString());
		type(c, "South Yard");
		click(c.findViewById(R.id.btn_save_company_info));
		assertEquals("Work Area Successfully Saved", message());
		assertEquals("South Yard", String.valueOf(list.getSelectedItem()));

		click(c.findViewById(R.id.btn_delete_company_info));
		// Deletion asks first; confirm() accepts. The expected message keeps its trailing space
		// because the match is exact.
		confirm();
		assertEquals("Work Area Info has deleted successfully ", message());
		assertFalse(entries(list).contains("South Yard"));
		// Logged out, the row goes at once: nothing is left for a sync.
		assertNull(value("SELECT id FROM tblWorkArea WHERE name='South Yard'"));
	}

	@Test
	public void deleteRefusedWithoutPermission() {
		Application app = RuntimeEnvironment.getApplication();
		// Inserted straight through CompanyDao, with values the screen did not make, so this test
		// needs no backend user.
		new CompanyDao(app).insertData("srv1", "Their Co", "2020-01-01T00:00:00.000Z", "Yes", "-1", "someone-else", "-1");
		ComapnyActivity c = Robolectric.buildActivity(ComapnyActivity.class).setup().get();
		choose((Spinner) c.findViewById(R.id.spn_comapny_name), "Their Co");
		click(c.findViewById(R.id.btn_delete_company_info));
		assertEquals("Delete Failed", title());
		assertEquals("You do not have permission to delete this item!", message());
		// The refused delete leaves the row's status at "A".
		assertEquals("A", value("SELECT status FROM tblCompany WHERE name='Their Co'"));
	}

	@Test
	public void helpPopupOnQuestionIcon() {
		ComapnyActivity c = fromHome(R.id.buttonFour, ComapnyActivity.class);
		click(c.findViewById(R.id.questionIcon));
		// The help is a PopupWindow, so it is found through the application shadow rather than
		// among the dialogs.
		PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(help.isShowing());
		// The first child of quick_action_items holds the help text.
		TextView item = (TextView) ((ViewGroup) help.getContentView().findViewById(R.id.quick_action_items)).getChildAt(0);
		assertTrue(item.getText().toString().startsWith("Click on one of the three buttons"));
	}

	@Test
	public void backToJsaFormReturnsDoneAndFormReloads() {
		JSACreateActivity form = Robolectric.buildActivity(JSACreateActivity.class).setup().get();
		click(form.findViewById(R.id.addCompanyWorkSite));
		// Built from the exact intent the form sent, so the screen knows it was opened for a
		// result and shows the back arrow.
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		ComapnyActivity c = Robolectric.buildActivity(ComapnyActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, c.findViewById(R.id.backArrow).getVisibility());
		type(c, "Delta Co");
		click(c.findViewById(R.id.btn_save_company_info));
		// The save message is fetched without checking its text.
		message();
		c.onBackPressed();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		assertEquals("done", result.getStringExtra("status"));
		// A default of true is passed, so reading false proves false was stored.
		assertFalse(AppSharedPreference.getBoolean(c, "serverSync", true));

		// Hands the result to the form; idling the looper lets the form reload its company spinner
		// before the check.
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
		ShadowLooper.idleMainLooper();
		assertTrue(entries((Spinner) form.findViewById(R.id.spn_company)).contains("Delta Co"));
	}

	@Test
	public void withSyncGroupIsAskedAndCompanyReachesServer() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Client client = AppProperties.getKinveyClient(app);
		// Creates and stores a backend user with an owner_key, and turns can_sync on, which
		// together make the group spinner appear.
		User user = client.user().createBlocking("ann", "secret").execute();
		user.put("owner_key", "own1");
		client.user().updateBlocking().execute();
		AppProperties.saveUserData(app, client.user());
		AppSharedPreference.putBoolean(app, "can_sync", true);
		GenericJson group = new GenericJson();
		group.put("name", "Crew A");
		group.put("owner_key", "own1");
		// Crew A is saved on the backend to get a real _id; Crew B exists only locally, with a
		// made-up id.
		String groupId = (String) client.appData("groups", GenericJson.class).saveBlocking(group).execute().get("_id");
		new GroupsDao(app).insertData(groupId, "Crew A", "2020-01-01T00:00:00.000Z", "Yes", "own1", user.getId(), "-1");
		new GroupsDao(app).insertData("crew-b", "Crew B", "2020-01-01T00:00:00.000Z", "Yes", "own1", user.getId(), "-1");

		ComapnyActivity c = Robolectric.buildActivity(ComapnyActivity.class).setup().get();
		Spinner groups = c.findViewById(R.id.spinnerGroups);
		assertEquals(View.VISIBLE, groups.getVisibility());
		type(c, "Echo Co");
		click(c.findViewById(R.id.btn_save_company_info));
		// While the group spinner is shown, a company without a group is refused.
		assertEquals("Please choose a group", message());
		choose(groups, "Crew A");
		click(c.findViewById(R.id.btn_save_company_info));
		assertEquals("Company Successfully Saved", message());

		// The save starts SyncService; the test builds the service from that same intent and polls
		// until the row reads "Yes".
		Intent sync = shadowOf(c).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, sync).create();
		until("the company on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "Yes".equals(value("SELECT isSynced FROM tblCompany WHERE name='Echo Co'"));
			}
		});
		String serverId = value("SELECT serverId FROM tblCompany WHERE name='Echo Co'");
		// Looks the company up on the server by the serverId the sync wrote back, then checks that
		// its group and owner_key were carried over.
		GenericJson[] onServer = client.appData("companies", GenericJson.class).getBlocking(client.query().equals("_id", serverId)).execute();
		assertEquals("Echo Co", onServer[0].get("name"));
		assertEquals(groupId, onServer[0].get("group_id"));
		assertEquals("own1", onServer[0].get("owner_key"));

		// Choosing the company again shows its group; its creator may delete it, which waits for the sync.
		choose((Spinner) c.findViewById(R.id.spn_comapny_name), "Echo Co");
		assertEquals("Crew A", String.valueOf(groups.getSelectedItem()));
		// Another group for it is stored and sent with the next sync.
		choose(groups, "Crew B");
		click(c.findViewById(R.id.btn_save_company_info));
		assertEquals("Company Successfully Saved", message());
		// One concatenated query checks both columns: the regrouped row holds the local Crew B id
		// and is unsynced again.
		assertEquals("crew-b|No", value("SELECT groupId||'|'||isSynced FROM tblCompany WHERE name='Echo Co'"));
		click(c.findViewById(R.id.btn_delete_company_info));
		confirm();
		assertEquals("Company Successfully deleted!", message());
		// Unlike the logged-out delete in the first test, the synced row stays with status "D"
		// instead of being removed.
		assertEquals("D", value("SELECT status FROM tblCompany WHERE name='Echo Co'"));
	}
}
