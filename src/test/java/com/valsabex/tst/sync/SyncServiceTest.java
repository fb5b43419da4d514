/*
 * Runs SyncService for a signed-in client and checks what reaches the server collections and what
 * the local tables record. setUp signs in through loginWithSync and keeps the client, its user id
 * and a CommonDao for reading single local columns. Each test seeds local rows through the DAOs,
 * calls runSync, then reads whole collections with server and compares them with the local
 * serverId, modified_on and isSynced values. Only rows whose creator is the signed-in user are
 * sent; others keep isSynced "No".
 */
package com.valsabex.tst.sync;

import static com.valsabex.tst.SharedSteps.png;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.sync.SyncTestSupport.loginWithSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kinvey.android.Client;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.model.KCIdNameBean;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.model.KCSignaturesBean;
import com.valsabex.tst.model.KCTeamMemberBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	private Application app;
	private Client client;
	private String userId;
	private CommonDao commonDao;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		client = loginWithSync("ann", "OK1");
		// Rows meant for upload are created with this id as their creator; another id makes the
		// sync skip them.
		userId = client.user().getId();
		commonDao = new CommonDao(app);
	}

	/** Starts the service as the app does and waits for its "done" broadcast. */
	private void runSync() throws Exception {
		// A one-element array lets the anonymous receiver store the status it gets.
		final String[] status = { null };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status[0] = intent.getStringExtra("status");
			}
		}, new IntentFilter(Intent.ACTION_MAIN));
		// The flag is set as the app sets it before a sync; the service must clear it, and the
		// check below reads it with default true so a missing key also fails.
		AppSharedPreference.putBoolean(app, "isSyncing", true);
		// Calls create and one start command, with start id 1, directly rather than through the
		// system.
		Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
		until("the sync's done broadcast", () -> "done".equals(status[0]));
		assertFalse(AppSharedPreference.getBoolean(app, "isSyncing", true));
	}

	private <T> T[] server(String collection, Class<T> type) throws Exception {
		// An empty query returns every record in the collection.
		return client.appData(collection, type).getBlocking(client.query()).execute();
	}

	private String local(String table, String column, long id) {
		// Reads one column of the local row with the given id.
		return commonDao.getColumnValue(table, column, "id=" + id);
	}

	@Test
	public void uploadsNewLookupRowsAndTheJsaWithItsPhotosAndSignatures() throws Exception {
		// A null server id and isSynced "No" make the company a new row waiting for upload.
		long companyId = new CompanyDao(app).insertData(null, "Acme", "2020-01-01T00:00:00.000Z", "No", "-1", userId, "-1");
		// A completed JSA as JSACreateActivity saves it: team, one step with a key task, a
		// hazard with a photo, a consequence and a control, and a signed member (Person A, id 1).
		TeamMemberDao team = new TeamMemberDao(app);
		HazardsDao hazards = new HazardsDao(app);
		KeyTasksDao tasks = new KeyTasksDao(app);
		ConsequencesDao consequences = new ConsequencesDao(app);
		ControlsDao controls = new ControlsDao(app);
		long jsaId = new JSADao(app).insertData("f", (int) companyId, "Acme", 1, "Example Site", 1, "Example Work Area",
				"1 Main St", "Lift", "WP7", "2024-05-06", 1, "Person A", "C", userId);
		// Each item is stored first as a temp row under 0 for the team or 4 for the step, then
		// copied by insertDataFinal onto the saved JSA or step id; the final call takes no item
		// ids, so the temp row must exist first.
		team.insertTempData(1, 0);
		team.insertDataFinal(0, jsaId);
		team.saveSignatureImage(1, (int) jsaId, png(4, 4));
		long stepId = new JobStepDao(app).insertDataFinal(4, jsaId, 3, 1, "Person A", "Load");
		hazards.insertTempData(1, 4);
		hazards.saveTempImage(1, 4, png(4, 4));
		hazards.insertDataFinal(4, stepId);
		tasks.insertTempData(1, 4);
		tasks.insertDataFinal(4, stepId);
		consequences.insertTempData(1, 4);
		consequences.insertDataFinal(4, stepId);
		controls.insertTempData(1, 4);
		controls.insertDataFinal(4, stepId);

		runSync();

		KCIdNameBean[] companies = server("companies", KCIdNameBean.class);
		assertEquals(1, companies.length);
		assertEquals("Acme", companies[0].getName());
		// The server record carries the owner key the client signed in with.
		assertEquals("OK1", companies[0].getOwnerKey());
		assertEquals(companies[0].getId(), local(CompanyDao.TABLE_NAME, "serverId", companyId));
		// The record's last-modified time from the server is copied into the local modified_on
		// column.
		assertEquals(companies[0].getMetadata().getLmt(), local(CompanyDao.TABLE_NAME, "modified_on", companyId));
		assertEquals("Yes", local(CompanyDao.TABLE_NAME, "isSynced", companyId));

		KCJSABean[] jsas = server("jsa", KCJSABean.class);
		assertEquals(1, jsas.length);
		KCJSABean jsa = jsas[0];
		assertEquals("Lift", jsa.getActivity());
		assertEquals(Boolean.TRUE, jsa.isComplete());
		assertEquals(Collections.singletonList("Person A"), jsa.getTeamMembers());
		assertEquals(Collections.singletonList("Load"), jsa.getSteps());
		assertEquals("Person A", jsa.getResponsiblity().get(0).getResponsiblity());
		assertEquals("High Risk", jsa.getRiskCalculation().get(0).getRisk());
		// The server JSA holds names looked up from the local tables by id 1, not the ids.
		assertEquals(Arrays.asList(tasks.getNameById("1")), jsa.getKeyTasks().get(0).getTask());
		assertEquals(Arrays.asList(consequences.getNameById("1")), jsa.getConsequences().get(0).getConsequence());
		assertEquals(Arrays.asList(controls.getNameById("1")), jsa.getSafetyControls().get(0).getControl());
		assertEquals(hazards.getNameById("1"), jsa.getHazards().get(0).getHazard().get(0).getName());
		// The hazard photo is sent as a file; the record's path is that file's id, and it
		// downloads with content.
		assertTrue(fileBytes(jsa.getHazards().get(0).getHazard().get(0).getPath()) > 0);
		assertEquals(jsa.getId(), local(JSADao.TABLE_NAME, "serverId", jsaId));
		assertEquals("Yes", local(JSADao.TABLE_NAME, "isSynced", jsaId));

		KCSignaturesBean[] signatures = server("signatures", KCSignaturesBean.class);
		assertEquals(1, signatures.length);
		// The signature record points at the JSA by its server id.
		assertEquals(jsa.getId(), signatures[0].getJsaFile());
		assertEquals("Person A", signatures[0].getMember());
		assertTrue(fileBytes(signatures[0].getImage()) > 0);
	}

	@Test
	public void rowsAndJsasMadeByAnotherUserStayLocal() throws Exception {
		// Created by another user, so neither this company nor the JSA below is sent.
		long companyId = new CompanyDao(app).insertData(null, "Theirs", "2020-01-01T00:00:00.000Z", "No", "-1", "someone-else", "-1");
		long jsaId = new JSADao(app).insertData("f", 1, "ABC Company", 1, "Example Site", 1, "Example Work Area",
				"", "Dig", "", "2024-05-06", 1, "Person A", "C", "someone-else");

		runSync();

		assertEquals(0, server("companies", KCIdNameBean.class).length);
		assertEquals(0, server("jsa", KCJSABean.class).length);
		// Skipped rows are not marked synced.
		assertEquals("No", local(CompanyDao.TABLE_NAME, "isSynced", companyId));
		assertEquals("No", local(JSADao.TABLE_NAME, "isSynced", jsaId));
	}

	@Test
	public void aRenamedRowUpdatesItsServerRecordAndADeletedOneIsArchivedThenRemoved() throws Exception {
		// Both sites are stored on the server first, so the local rows carry real server ids.
		String kept = storeSite("North"), gone = storeSite("South");
		SitesDao sites = new SitesDao(app);
		long keptId = sites.insertData(kept, "North", "2020-01-01T00:00:00.000Z", "Yes", "OK1", userId, "-1");
		long goneId = sites.insertData(gone, "South", "2020-01-01T00:00:00.000Z", "Yes", "OK1", userId, "-1");
		// These lazy calls change only the local rows; the server sees the rename and the delete
		// only when the sync runs.
		sites.updateDataLazy(String.valueOf(keptId), "North Gate", "");
		sites.deleteDataLazy(String.valueOf(goneId));

		runSync();

		KCIdNameBean[] onServer = server("sites", KCIdNameBean.class);
		assertEquals(2, onServer.length);
		for (KCIdNameBean site : onServer) {
			if (site.getId().equals(kept)) {
				assertEquals("North Gate", site.getName());
				// The renamed record is not archived.
				assertEquals(null, site.get("is_archived"));
			} else {
				assertEquals(gone, site.getId());
				// The deleted row's server record is kept, with is_archived set to the user's id.
				assertEquals(userId, site.get("is_archived"));
			}
		}
		assertEquals("Yes", local(SitesDao.TABLE_NAME, "isSynced", keptId));
		// Once archived on the server, the local row is removed entirely.
		assertFalse(commonDao.checkRecExists(SitesDao.TABLE_NAME, "id=" + goneId));
	}

	private String storeSite(String name) throws Exception {
		KCIdNameBean site = new KCIdNameBean();
		site.setName(name);
		site.setOwnerKey("OK1");
		// Returns the id the server gives the new record.
		return client.appData("sites", KCIdNameBean.class).saveBlocking(site).execute().getId();
	}

	@Test
	public void hazardsGoWithGroupOtherAndTeamMembersWithTheirRoleName() throws Exception {
		// A hazard in GROUP_ID_OTHERS is sent with group "Other".
		long hazardId = new HazardsDao(app).insertData(null, "Loose rocks", HazardsDao.GROUP_ID_OTHERS,
				"2020-01-01T00:00:00.000Z", "No", "-1", userId, "-1");
		// Role id "1" is sent as that role's name, as the last check shows.
		new TeamMemberDao(app).insertData(null, "Sam", "1", "2020-01-01T00:00:00.000Z", "No", "-1", userId, "-1");

		runSync();

		KCIdNameBean[] hazards = server("hazards", KCIdNameBean.class);
		assertEquals(1, hazards.length);
		assertEquals("Loose rocks", hazards[0].getName());
		assertEquals("Other", hazards[0].get("group"));
		assertEquals(hazards[0].getId(), local(HazardsDao.TABLE_NAME, "serverId", hazardId));
		assertEquals("Yes", local(HazardsDao.TABLE_NAME, "isSynced", hazardId));
		KCTeamMemberBean[] members = server("team-members", KCTeamMemberBean.class);
		assertEquals(1, members.length);
		assertEquals(new JobRoleDao(app).getNameById("1"), members[0].getRole());
	}

	@Test
	public void anIncompleteJsaWithoutPhotoOrSignatureIsStillSent() throws Exception {
		TeamMemberDao team = new TeamMemberDao(app);
		HazardsDao hazards = new HazardsDao(app);
		long jsaId = new JSADao(app).insertData("f", 1, "ABC Company", 1, "Example Site", 1, "Example Work Area",
				"", "Dig", "", "2024-05-06", 1, "Person A", "I", userId);
		team.insertTempData(1, 0);
		team.insertDataFinal(0, jsaId);
		long stepId = new JobStepDao(app).insertDataFinal(4, jsaId, 0, 1, "Person A", "Load");
		hazards.insertTempData(1, 4);
		hazards.insertDataFinal(4, stepId);

		runSync();

		KCJSABean[] jsas = server("jsa", KCJSABean.class);
		assertEquals(1, jsas.length);
		assertEquals(Boolean.FALSE, jsas[0].isComplete());
		// A hazard with no photo is sent with an empty path instead of a file id.
		assertEquals("", jsas[0].getHazards().get(0).getHazard().get(0).getPath());
		// With no signature image saved, no signature record is created.
		assertEquals(0, server("signatures", KCSignaturesBean.class).length);
	}

	private int fileBytes(String fileId) throws Exception {
		FileMetaData meta = new FileMetaData();
		meta.setId(fileId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.file().downloadBlocking(meta).executeAndDownloadTo(out);
		// The downloaded size is what the tests compare against zero.
		return out.size();
	}
}
