/*
 * Helpers that act as a second Kinvey client on the same application, so records and sessions they
 * create are what HomeActivity later reads. user, set, save, json, list and file take alternating
 * key/value varargs to build users, entities and files on the server side. syncEnded and
 * imagesDone poll through SharedSteps.until for the end of a sync. blob and count read the app's
 * SQLite database directly once the sync has finished.
 */
package com.valsabex.tst.home;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.R;
import com.valsabex.tst.database.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The server side of the Home tests: another device's client of the Kinvey stand-in (same local
 * store), which registers the user and puts data on the "server"; plus waits and local reads.
 */
final class Backend {

	private Backend() {
	}

	/**
	 * A user registered from another device, with these record fields (key, value, ...). The
	 * stand-in keeps the session in the shared store, so Home then starts logged in as this user.
	 */
	static Client user(String name, Object... fields) throws Exception {
		// The client is built on the test's Application, so it shares the files and store of the
		// activity under test.
		Client device = new Client.Builder("key", "secret", RuntimeEnvironment.getApplication()).build();
		// The user must exist before set() can update its record, so the fields are written only
		// after this call.
		device.user().createBlocking(name, "secret").execute();
		set(device, fields);
		return device;
	}

	/** Changes fields of the device's user record on the server. */
	static void set(Client device, Object... fields) throws Exception {
		User u = device.user();
		// Fields are read in pairs: the even index is the key, cast to String, and the next index
		// is its value. For example, ("is_active", true) puts one field. A non-String key throws
		// ClassCastException, and an odd count throws on the last key.
		for (int i = 0; i < fields.length; i += 2) {
			u.put((String) fields[i], fields[i + 1]);
		}
		// All the fields are sent in one update, after every pair has been put locally.
		device.user().updateBlocking().execute();
	}

	/** Saves an entity (key, value, ...) to a collection; returns its _id. */
	static String save(Client device, String collection, Object... kv) throws Exception {
		GenericJson saved = device.appData(collection, GenericJson.class).saveBlocking(json(kv)).execute();
		// The server assigns the _id during the save. Callers pass it on as the reference other
		// entities use, such as a user's plan_id or groups.
		return (String) saved.get("_id");
	}

	/** A nested object (key, value, ...). */
	static GenericJson json(Object... kv) {
		GenericJson e = new GenericJson();
		for (int i = 0; i < kv.length; i += 2) {
			e.put((String) kv[i], kv[i + 1]);
		}
		return e;
	}

	static ArrayList<Object> list(Object... items) {
		// The items are copied into an ArrayList because the list from Arrays.asList has a fixed
		// size, and jsa() adds to the lists it gets.
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** Stores bytes in the file store under the id; returns the id. */
	static String file(Client device, String id, byte[] bytes) throws Exception {
		FileMetaData meta = new FileMetaData();
		meta.setId(id);
		meta.setMimetype("image/png");
		device.file().upload(meta, new ByteArrayInputStream(bytes), null);
		return id;
	}

	/** Waits until the sync's loading overlay (Utils.showLoadingDialog) is gone. */
	static void syncEnded(final Activity home) throws Exception {
		until("the end of the sync", new Callable<Boolean>() {
			public Boolean call() {
				// The overlay fragment is found by its tag, and null means it is gone. This also
				// holds before it is ever added, so a call made before a sync starts returns at
				// once.
				return home.getFragmentManager().findFragmentByTag("SW_LOADING_DIALOG") == null;
			}
		});
	}

	/** Waits for the end of a sync that passed: its images task reports completion on the banner. */
	static void imagesDone(final Activity home) throws Exception {
		// The data sync must finish first, because the banner is only read after it.
		syncEnded(home);
		final TextView banner = home.findViewById(R.id.tvSyncImage);
		until("the images", new Callable<Boolean>() {
			public Boolean call() {
				// The banner text is compared exactly, so any other text, such as a progress or
				// failure message, keeps the wait going.
				return "JSA data sync complete".equals(banner.getText().toString());
			}
		});
	}

	static byte[] blob(String sql, String... args) {
		Cursor c = AppDatabase.openDataBase(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
		try {
			// Only the first column of the first row is returned, or null when no row matches. The
			// cursor is closed in either case.
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	static int count(String sql, String... args) {
		// The text value() gives for the query is parsed, so the SQL must select a single integer
		// such as COUNT(*).
		return Integer.parseInt(value(sql, args));
	}
}
