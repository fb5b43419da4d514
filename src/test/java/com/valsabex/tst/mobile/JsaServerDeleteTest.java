/*
 * Checks deleting a JSA that is already synced to the backend, from the saved list, the saved
 * screen or the incomplete screen. The delete must first mark the JSA as archived on the server
 * with the user's id, and only then drop the local row and the list entry. With no network, the
 * delete is refused and nothing changes. setUp signs in with sync on, and syncedJsa then stores
 * the same JSA on the server and locally under the server id, so each test starts with one
 * matching pair.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.sync.SyncTestSupport.loginWithSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.kinvey.android.Client;
import com.valsabex.tst.R;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCJSABean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Deleting a saved or incomplete JSA while sync is on archives it on the server first. */
@RunWith(RobolectricTestRunner.class)
public class JsaServerDeleteTest {

	private Application app;
	private Client client;
	private String serverId;
	/**
	 * The row id returned by saveDataKC, used to check whether the local row still exists.
	 */
	private long localId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// OK1 is also the owner key set on the server bean and on the local row.
		client = loginWithSync("ann", "OK1");
		// The DAOs are built only for the effect of their constructors, and the objects are
		// discarded.
		new CompanyDao(app);
		new SitesDao(app);
		new WorkAreaDao(app);
	}

	/** A JSA the user already synced: on the server, and locally under its server id. */
	private void syncedJsa(String jsaStatus) throws Exception {
		KCJSABean bean = new KCJSABean();
		bean.setActivity("Lift");
		bean.setOwnerKey("OK1");
		// The blocking save returns the stored entity with its server id and metadata. Its
		// last-modified time is kept with the local row.
		KCJSABean saved = client.appData("jsa", KCJSABean.class).saveBlocking(bean).execute();
		serverId = saved.getId();
		localId = new JSADao(app).saveDataKC(null, serverId, "240506-Example Work Area-Lift", 1, "ABC Company", 1,
				"Example Site", 1, "Example Work Area", "", "Lift", "", "2024-05-06", 1, "Person A", jsaStatus,
				saved.getMetadata().getLmt(), "OK1", client.user().getId());
	}

	private Object archivedBy() throws Exception {
		// Reads is_archived from the first entity the query returns, the only one each test
		// stores; null means the JSA is not archived.
		return client.appData("jsa", KCJSABean.class).getBlocking(client.query()).execute()[0].get("is_archived");
	}

	private boolean localRowExists() {
		return new CommonDao(app).checkRecExists(JSADao.TABLE_NAME, "id=" + localId);
	}

	/** Clicks the delete icon of the list's first row, and Delete in the question when asked. */
	private ListView deleteFirstRow(Activity activity, boolean confirm) {
		ListView list = activity.findViewById(R.id.lv_team_members_details);
		// The row view is built straight from the adapter for position 0, not taken from the
		// laid-out list, and its delete button is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		if (confirm)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return list;
	}

	private void assertArchivedAndGone(final ListView list) throws Exception {
		// Deletion finishes asynchronously, so the test polls until both the local row and the
		// list entry are gone before checking the server.
		until("the archive and the row's removal", () -> !localRowExists() && list.getAdapter().getCount() == 0);
		assertEquals(client.user().getId(), archivedBy());
		// The success message ends with a space and must match exactly.
		assertEquals("JSA deleted successfully ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void savedListDeleteArchivesTheJsaThenDropsTheRow() throws Exception {
		syncedJsa("C");
		Activity activity = Robolectric.buildActivity(JSASavedListActivity.class).setup().get();
		assertArchivedAndGone(deleteFirstRow(activity, true));
	}

	@Test
	public void savedScreenDeleteArchivesTheJsaThenDropsTheRow() throws Exception {
		syncedJsa("S");
		Activity activity = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		assertArchivedAndGone(deleteFirstRow(activity, true));
	}

	@Test
	public void incompleteDeleteArchivesTheJsaThenDropsTheRow() throws Exception {
		syncedJsa("I");
		Activity activity = Robolectric.buildActivity(JSAIncompleteActivity.class).setup().get();
		assertArchivedAndGone(deleteFirstRow(activity, true));
	}

	@Test
	public void offlineDeleteIsRefused() throws Exception {
		syncedJsa("C");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the active network as disconnected Wi-Fi, so the screens see no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Activity activity = Robolectric.buildActivity(JSASavedListActivity.class).setup().get();
		// The delete is not confirmed here. The latest dialog must be the No Connection one, with
		// the local row still present and nothing archived.
		deleteFirstRow(activity, false);

		assertEquals("No Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(localRowExists());
		assertNull(archivedBy());
	}
}
