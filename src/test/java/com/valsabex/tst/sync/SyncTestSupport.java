package com.valsabex.tst.sync;

import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;

import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Shared setup of the upload-sync tests: a logged-in user with sync on, and waiting on background work. */
public class SyncTestSupport {

	/** Registers and logs in a user with an owner key through the Kinvey stand-in and turns "can_sync" on. */
	public static Client loginWithSync(String name, String ownerKey) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Client client = AppProperties.getKinveyClient(app);
		User user = client.user().createBlocking(name, "secret").execute();
		user.put("owner_key", ownerKey);
		client.user().updateBlocking().execute();
		AppProperties.saveUserData(app, client.user());
		AppSharedPreference.putBoolean(app, "can_sync", true);
		return client;
	}

	/** Idles the main looper until cond holds, for at most 60 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
