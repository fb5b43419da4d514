/*
 * Builds the app's Kinvey client on the Robolectric application and readies one user for sync, in
 * the order each step needs: create the user, put the owner key, send the update, save the user
 * data, then turn can_sync on.
 */
package com.valsabex.tst.sync;

import android.app.Application;

import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;

import org.robolectric.RuntimeEnvironment;

/** Shared setup of the upload-sync tests: a logged-in user with sync on. */
public class SyncTestSupport {

	/** Registers and logs in a user with an owner key through the Kinvey stand-in and turns "can_sync" on. */
	public static Client loginWithSync(String name, String ownerKey) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Client client = AppProperties.getKinveyClient(app);
		// The blocking create registers and logs in, so the put and update below act on the
		// logged-in user.
		User user = client.user().createBlocking(name, "secret").execute();
		user.put("owner_key", ownerKey);
		client.user().updateBlocking().execute();
		AppProperties.saveUserData(app, client.user());
		AppSharedPreference.putBoolean(app, "can_sync", true);
		return client;
	}
}
