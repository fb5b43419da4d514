/*
 * Robolectric tests of the download sync that HomeActivity runs. Each test seeds the server
 * through Backend as another device, starts HomeActivity or resumes it, waits with
 * Backend.syncEnded or imagesDone, and then checks local SQLite tables, shared preferences, views,
 * dialogs and the SYNC_PROGRESS broadcasts. A pause().resume() on the same ActivityController
 * starts another sync, which the later tests use to check what a second run keeps or replaces.
 * Helpers build JSA entities, read progress broadcasts, find the loading overlay, make PNGs and
 * serve a logo over a local HTTP server that stopWeb stops after each test.
 */
package com.valsabex.tst.home;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static com.valsabex.tst.home.Backend.blob;
import static com.valsabex.tst.home.Backend.count;
import static com.valsabex.tst.home.Backend.json;
import static com.valsabex.tst.home.Backend.list;
import static com.valsabex.tst.home.Backend.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kinvey.android.Client;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valsabex.tst.R;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.mobile.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Job 5: the download sync HomeActivity runs for a logged-in user (DownloadDataTask, DownloadImagesTask). */
@RunWith(RobolectricTestRunner.class)
public class DownloadSyncTest {

	/**
	 * This owner key is shared by the user and every seeded record, so the sync files them all
	 * under one owner.
	 */
	static final String OWN = "owner-1";
	/**
	 * Only serve() sets this field, and it stays null in tests that serve nothing, which stopWeb
	 * allows for.
	 */
	HttpServer web;

	@After
	public void stopWeb() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		if (web != null)
			web.stop(0);
	}

	@Test
	public void homeDownloadsTheServerData() throws Exception {
		// The logo is 7 by 3 pixels, so the screen check can recognise it by its width of 7.
		byte[] logo = png(7, 3);
		String logoUrl = serve(logo);
		// The user is an active admin, and the record fields are passed to Backend.user as
		// key/value pairs.
		Client dev = Backend.user("ann", "owner_key", OWN, "is_active", true, "is_admin", true);
		String plan = save(dev, "plans", "name", "Pro", "status", "active", "android_identifier", "pro_monthly");
		String group = save(dev, "groups", "name", "Crew", "owner_key", OWN);
		// The user record points at the plan and the group by their server ids, which is how the
		// sync finds them.
		Backend.set(dev, "plan_id", plan, "groups", list(group));
		save(dev, "branding", "owner_key", OWN, "nav_color", "#112233", "nav_txt_color", "#FFEEDD",
				"nav_txt", "Acme Safety", "logo_app", logoUrl);
		save(dev, "risk-matrix", "owner_key", OWN, "states", list(json("title", "Green", "color", "#00FF00")));
		// Each row holds the server collection, the local table, the entity name and the local
		// column that holds the group. The first six use groupId and the last three use
		// groupKinvey.
		String[][] lookups = { { "companies", "tblCompany", "Acme Co", "groupId" },
				{ "sites", "tblSites", "North Yard", "groupId" }, { "work-areas", "tblWorkArea", "Bay 3", "groupId" },
				{ "roles", "tblJobRole", "Rigger", "groupId" }, { "job-steps", "tblJobSteps", "Lift", "groupId" },
				{ "key-tasks", "tblKeyTasks", "Sling load", "groupId" },
				{ "hazards", "tblHazards", "Falling load", "groupKinvey" },
				{ "consequences", "tblConsequences", "Crush", "groupKinvey" },
				{ "safety-controls", "tblControls", "Exclusion zone", "groupKinvey" } };
		// ids keeps the order of lookups, so the checks below pair each row with the _id saved for
		// it.
		List<String> ids = new ArrayList<String>();
		for (String[] l : lookups)
			ids.add(save(dev, l[0], "name", l[2], "owner_key", OWN, "group_id", group));
		String ann = save(dev, "team-members", "name", "Ann", "role", "Rigger", "owner_key", OWN, "group_id", group);
		save(dev, "templates", "name", "Lift plan", "owner_key", OWN, "group_id", group,
				"steps", json("Lift", json("key-tasks", list("Sling load"))));
		byte[] hazardImage = png(2, 2), sign = png(3, 1);
		// The JSA names its company, site, member and items by name rather than id. The hazard and
		// signature images are stored as files and referenced by their file ids. "Green" is the
		// title of the only risk-matrix state.
		String jsa = save(dev, "jsa", "owner_key", OWN, "company", "Acme Co", "site", "North Yard", "work_area", "Bay 3",
				"written_by", "Ann", "activity", "Lifting", "date", "2024-05-06T00:00:00.000Z", "is_complete", true,
				"team_members", list("Ann"), "steps", list("Lift"),
				"key_tasks", list(json("step", "Lift", "task", list("Sling load"))),
				"hazards", list(json("step", "Lift", "hazard", list(json("name", "Falling load",
						"path", Backend.file(dev, "hazard-img", hazardImage))))),
				"consequences", list(json("step", "Lift", "consequence", list("Crush"))),
				"safety_controls", list(json("step", "Lift", "control", list("Exclusion zone"))),
				"responsiblity", list(json("step", "Lift", "responsiblity", "Ann")),
				"risk_calculation", list(json("step", "Lift", "risk", "Green")));
		save(dev, "signatures", "owner_key", OWN, "jsa_file", jsa, "member", "Ann",
				"image", Backend.file(dev, "sign-img", sign), "date", "2024-05-06T08:00:00.000Z");

		// setup() starts the sync, and imagesDone waits through both the data task and the images
		// task.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.imagesDone(home);

		// plans and the plan check, groups with the Default group (also added to the user on the server)
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, count("SELECT COUNT(*) FROM tblPlans WHERE id=? AND android_identifier='pro_monthly'", plan));
		assertTrue(AppSharedPreference.getBoolean(app, "can_sync", false));
		assertEquals(1, count("SELECT COUNT(*) FROM tblGroups WHERE serverId=? AND name='Crew'", group));
		// No group named Default was seeded, so the sync created it for this owner. The next line
		// finds its server id in the user's record read back from the server.
		String def = value("SELECT serverId FROM tblGroups WHERE name='Default' AND ownerKey=?", OWN);
		assertTrue(dev.user().retrieveBlocking().execute().get("groups").toString().contains(def));
		// lookups, filed under their group; the team member with its role's local id
		for (int i = 0; i < lookups.length; i++)
			assertEquals(lookups[i][0], 1, count("SELECT COUNT(*) FROM " + lookups[i][1] + " WHERE name=? AND serverId=? AND "
					+ lookups[i][3] + "=?", lookups[i][2], ids.get(i), group));
		// The member's role_id must equal the local id of the Rigger role, so the role name was
		// resolved to a local id.
		assertEquals(value("SELECT id FROM tblJobRole WHERE name='Rigger'"),
				value("SELECT role_id FROM tblTeamMember WHERE serverId=? AND groupId=?", ann, group));
		assertTrue(value("SELECT jsonData FROM tblTemplates WHERE name='Lift plan'").contains("Sling load"));
		// the JSA, its team, its step (risk named by the synced matrix) and the step's items
		String jsaId = value("SELECT id FROM tblJSA WHERE serverId=? AND jsa_status='C' AND jsa_date='2024-05-06' AND company_id="
				+ "(SELECT id FROM tblCompany WHERE name='Acme Co')", jsa);
		assertNotNull(jsaId);
		// The step row must carry risk_level 1 for the "Green" state and the responsible member's
		// name, and its id then anchors the item checks.
		String step = value("SELECT id FROM tblJobStepsFinal WHERE jsa_id=? AND org_name='Lift' AND risk_level=1 AND responsible_name='Ann'", jsaId);
		assertNotNull(step);
		assertEquals(1, count("SELECT COUNT(*) FROM tblKeyTasksFinal WHERE job_step_id=? AND org_name='Sling load'", step));
		assertEquals(1, count("SELECT COUNT(*) FROM tblConsequencesFinal WHERE job_step_id=? AND org_name='Crush'", step));
		assertEquals(1, count("SELECT COUNT(*) FROM tblControlsFinal WHERE job_step_id=? AND org_name='Exclusion zone'", step));
		// The images are compared byte for byte, so the downloaded files must be stored unchanged.
		assertArrayEquals(hazardImage, blob("SELECT hazardImage FROM tblHazardsFinal WHERE job_step_id=? AND org_name='Falling load'", step));
		assertArrayEquals(sign, blob("SELECT sign_image FROM tblTeamMemberFinal WHERE jsa_id=? AND org_name='Ann' AND role_name='Rigger'"
				+ " AND sign_time='2024-05-06T08:00:00.000Z'", jsaId));

		// the screen: branding with the logo through ImageLoader, banner, upgrade button of an active user
		assertEquals("Acme Safety", ((TextView) home.findViewById(R.id.navText)).getText().toString());
		// Color.parseColor turns the hex strings into the ARGB ints the views report.
		assertEquals(Color.parseColor("#FFEEDD"), ((TextView) home.findViewById(R.id.navText)).getCurrentTextColor());
		assertEquals(Color.parseColor("#112233"), ((ColorDrawable) home.findViewById(R.id.relativeLayout1).getBackground()).getColor());
		final ImageView logoView = home.findViewById(R.id.imageView1);
		// The logo loads asynchronously, so the test polls until the drawable is a bitmap 7 pixels
		// wide, the size of the served image.
		until("the logo", new Callable<Boolean>() {
			public Boolean call() {
				return logoView.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) logoView.getDrawable()).getBitmap().getWidth() == 7;
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.syncImagesWrapper).getVisibility());
		// An active user gets no upgrade button.
		assertEquals(View.GONE, home.findViewById(R.id.btnUpgrade).getVisibility());
		// the loading overlay counted every step of the sync from 0, and is closed
		Dialog overlay = overlay();
		assertFalse(overlay.isShowing());
		// Progress counts from 0, so the bar ends at the broadcast count minus one. For example,
		// 12 broadcasts end at 11.
		assertEquals(progress(0).size() - 1, ((ProgressBar) overlay.findViewById(R.id.progressBar2)).getProgress());
	}

	@Test
	public void userNeitherActiveArchivedNorOnTrialGetsNoData() throws Exception {
		// The user is neither active nor on a trial, and plan_id matches no saved plan.
		Client dev = Backend.user("bob", "owner_key", OWN, "is_active", false, "free_trial", false,
				"plan_id", "111111111111111111111111");
		String group = save(dev, "groups", "name", "Crew", "owner_key", OWN);
		Backend.set(dev, "groups", list(group));
		save(dev, "companies", "name", "Acme Co", "owner_key", OWN, "group_id", group);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.syncEnded(home);
		assertFalse(AppSharedPreference.getBoolean(home, "can_sync", false));
		// A sum of zero shows that neither the company nor any group was stored.
		assertEquals(0, count("SELECT COUNT(*) FROM tblCompany WHERE name='Acme Co'") + count("SELECT COUNT(*) FROM tblGroups"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnUpgrade).getVisibility());
		// an error ends it: no images task, and no message but the upgrade button
		assertEquals(View.GONE, home.findViewById(R.id.syncImagesWrapper).getVisibility());
		// Null means that no AlertDialog was shown at any point in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userDeactivatedSinceTheLastSyncIsToldToBuyAgain() throws Exception {
		Client dev = Backend.user("cy", "owner_key", OWN, "is_active", true, "plan_id", "111111111111111111111111");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.imagesDone(home.get());
		assertEquals(View.GONE, home.get().findViewById(R.id.btnUpgrade).getVisibility());

		// The server record changes only after the first sync. pause().resume() then runs a second
		// sync, which reads the new is_active value.
		Backend.set(dev, "is_active", false);
		home.pause().resume();
		Backend.syncEnded(home.get());
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(expired.isShowing());
		// The message text is compared exactly, as shadowOf reports it.
		assertEquals("Plan has been expired. You need to buy it again!", shadowOf(expired).getMessage().toString());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.btnUpgrade).getVisibility());
	}

	/** Mend: syncStatus was never reset, so a second sync's progress began where the first ended. */
	@Test
	public void eachSyncCountsItsProgressFromZero() throws Exception {
		// A trial user with no plan still gets a full sync with images, which gives two complete
		// runs to compare.
		Backend.user("dee", "owner_key", OWN, "free_trial", true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.imagesDone(home.get());
		// first is the number of broadcasts the first sync sent, and so also the index where the
		// second sync's values begin.
		int first = progress(0).size();
		home.pause().resume();
		Backend.imagesDone(home.get());
		List<Integer> second = progress(first);
		assertFalse(second.isEmpty());
		// Each value must equal its position (0, 1, 2, ...), so the second run restarts at 0.
		for (int i = 0; i < second.size(); i++)
			assertEquals(i, (int) second.get(i));
	}

	/**
	 * Mend: a sync stopped by the plan check (the plan is gone) still runs the images task; it
	 * must not queue the previous sync's files again, which added the JSA's hazards twice.
	 */
	@Test
	public void syncStoppedByThePlanCheckDownloadsNoOldFiles() throws Exception {
		Client dev = Backend.user("eve", "owner_key", OWN, "is_active", true);
		// The plan is saved and linked, so the first sync passes the plan check and downloads the
		// JSA with its hazard image.
		Backend.set(dev, "plan_id", save(dev, "plans", "name", "Pro", "status", "active"));
		save(dev, "jsa", "owner_key", OWN, "company", "Acme Co", "is_complete", true, "steps", list("Lift"), "hazards",
				list(json("step", "Lift", "hazard", list(json("name", "Falling load", "path", Backend.file(dev, "h1", png(2, 2)))))));
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.imagesDone(home.get());
		assertEquals(1, count("SELECT COUNT(*) FROM tblHazardsFinal WHERE org_name='Falling load'"));

		// The plan id now matches no saved plan, so the second sync's plan check fails.
		Backend.set(dev, "plan_id", "a-plan-that-is-gone");
		home.pause().resume();
		Backend.imagesDone(home.get());
		// The default passed here is true, so reading false proves the sync wrote the flag as
		// false.
		assertFalse(AppSharedPreference.getBoolean(home.get(), "can_sync", true));
		// There is still one row, so the second run added no hazard.
		assertEquals(1, count("SELECT COUNT(*) FROM tblHazardsFinal WHERE org_name='Falling load'"));
	}

	/**
	 * Mend: a changed JSA's old items were deleted by job_step_id = its JSA id, which removed
	 * another JSA's items and left its own. Now the items of its old steps go with the steps.
	 */
	@Test
	public void changedJsaReplacesOnlyItsOwnItems() throws Exception {
		Client dev = Backend.user("fred", "owner_key", OWN, "is_active", true, "is_admin", true,
				"plan_id", "999999999999999999999999");
		// There are two JSAs: the first has steps Lift and Land, the second has Rig. A null _id
		// lets the server assign one.
		save(dev, "jsa", jsa(null, "Lift", "Land"));
		String b = save(dev, "jsa", jsa(null, "Rig"));
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.imagesDone(home.get());

		// Saving again with b's _id stores JSA b again on the server, so the next sync treats it
		// as a changed JSA.
		save(dev, "jsa", jsa(b, "Rig"));
		home.pause().resume();
		Backend.imagesDone(home.get());
		for (String t : new String[] { "tblKeyTasksFinal", "tblHazardsFinal", "tblConsequencesFinal", "tblControlsFinal" }) {
			// Each item is named after its step plus " item", so the join counts only items
			// attached to their own step: 3 for Lift, Land and Rig. The plain count of 3 then
			// shows that no stray or duplicate rows remain.
			assertEquals(t, 3, count("SELECT COUNT(*) FROM " + t + " i JOIN tblJobStepsFinal s ON s.id=i.job_step_id"
					+ " WHERE i.org_name = s.org_name || ' item'"));
			assertEquals(t, 3, count("SELECT COUNT(*) FROM " + t));
		}
	}

	/** The server fails while the user record is refreshed: the sync ends with that error, and the user stays logged in. */
	@Test
	public void userRecordThatCannotBeReadKeepsTheUserLoggedIn() throws Exception {
		Client dev = Backend.user("gus", "owner_key", OWN, "is_active", true, "plan_id", "999999999999999999999999");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.imagesDone(home.get());
		// The user record is a JSON file under kinvey/users in the app's files directory.
		// Overwriting it with "{" makes it unreadable, so refreshing the record during the next
		// sync fails.
		Path record = new File(home.get().getFilesDir(), "kinvey/users/" + dev.user().getId() + ".json").toPath();
		// The original bytes are kept so the record can be put back after the error.
		byte[] stored = Files.readAllBytes(record);
		Files.write(record, "{".getBytes());
		home.pause().resume();
		until("the error", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "Loading Data Failed".equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		// The record is restored before the login check, so the check reads a valid file.
		Files.write(record, stored);
		assertTrue(AppProperties.getKinveyClient(home.get()).user().isUserLoggedIn());
		// The Default group from the first sync is still there, and only once.
		assertEquals(1, count("SELECT COUNT(*) FROM tblGroups WHERE name='Default'"));
	}

	/** A JSA (with this _id, or new for null) whose steps each have one item of every kind. */
	static Object[] jsa(String id, String... steps) {
		// list() with no items gives empty mutable lists for the loop to fill.
		ArrayList<Object> tasks = list(), hazards = list(), consequences = list(), controls = list();
		for (String s : steps) {
			tasks.add(json("step", s, "task", list(s + " item")));
			// An empty path gives a hazard with no image file.
			hazards.add(json("step", s, "hazard", list(json("name", s + " item", "path", ""))));
			consequences.add(json("step", s, "consequence", list(s + " item")));
			controls.add(json("step", s, "control", list(s + " item")));
		}
		// The pairs go to Backend.save as varargs. The cast passes the steps array itself to
		// list(), so each step becomes its own item.
		return new Object[] { "_id", id, "owner_key", OWN, "activity", "Lifting", "is_complete", false, "steps", list((Object[]) steps),
				"key_tasks", tasks, "hazards", hazards, "consequences", consequences, "safety_controls", controls };
	}

	/** The "progress" extras of the sync broadcasts, from the index-th on. */
	static List<Integer> progress(int from) {
		List<Integer> values = new ArrayList<Integer>();
		// Every broadcast the application sent during this test is read, and only SYNC_PROGRESS
		// ones are kept. A broadcast without the extra reads as -1.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.SYNC_PROGRESS".equals(i.getAction()))
				values.add(i.getIntExtra("progress", -1));
		}
		// subList is a view starting at the index. A from equal to the size gives an empty list,
		// and a larger from throws.
		return values.subList(from, values.size());
	}

	/** The last loading overlay shown (the dialog of SWLoadingDialogFragment). */
	static Dialog overlay() {
		// Later matches overwrite found, so the last shown dialog that contains progressBar2 wins.
		// The result is null if there is none.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.progressBar2) != null)
				found = d;
		}
		return found;
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image has all pixels zero. Its PNG encoding gives distinct byte
		// arrays for different sizes, which the tests compare.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Serves bytes on a local web address, as a brand logo is served. */
	String serve(final byte[] bytes) throws Exception {
		// Port 0 lets the system pick a free port, and the actual port is read back from
		// getAddress for the URL.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/logo.png", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The content length is sent as the byte count before the body is written.
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		web.start();
		return "http://127.0.0.1:" + web.getAddress().getPort() + "/logo.png";
	}
}
