/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.AbstractClient). No Kinvey backend
 * is used: users, collections and files are kept as JSON files under a folder of the app's own
 * files (see com.kinvey.android.Client), written and read with google-http-client's GsonFactory.
 */
package com.kinvey.java;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ArrayMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class AbstractClient {

	/** One lock for all clients of the process, held around every read and write of the store. */
	static final Object LOCK = new Object();
	static final JsonFactory JSON = GsonFactory.getDefaultInstance();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static long lastTime;

	/** Root folder of the local store. */
	final java.io.File root;

	protected AbstractClient(java.io.File root) {
		this.root = root;
	}

	public abstract User user();

	public Query query() {
		return new Query();
	}

	public <T> AppData<T> appData(String collectionName, Class<T> myClass) {
		return new AppData<T>(this, collectionName, myClass);
	}

	public File file() {
		return new File(this);
	}

	/** The logged-in user's id; the store refuses data and file requests without one. */
	String requireUserId() throws IOException {
		String id = user().getId();
		if (id == null || id.isEmpty()) {
			throw new IOException("No user is logged in");
		}
		return id;
	}

	/** A folder of the store ("users", "files", "appdata/<collection>"), created when missing. */
	java.io.File dir(String name) throws IOException {
		java.io.File d = new java.io.File(root, name);
		if (!d.isDirectory() && !d.mkdirs()) {
			throw new IOException("Cannot create " + d);
		}
		return d;
	}

	/** The file of one entity; ids that are not plain file names are refused. */
	static java.io.File entry(java.io.File dir, String id, String ext) throws IOException {
		if (id.isEmpty() || id.startsWith(".") || id.contains("/") || id.contains("\\")) {
			throw new IOException("Invalid _id: " + id);
		}
		return new java.io.File(dir, id + ext);
	}

	static String readText(java.io.File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void writeText(java.io.File f, String text) throws IOException {
		writeBytes(f, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Writes a temporary file first and moves it over the target, so readers see whole files. */
	static void writeBytes(java.io.File f, byte[] data) throws IOException {
		java.io.File tmp = new java.io.File(f.getPath() + ".tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static GenericJson readJson(java.io.File f) throws IOException {
		return JSON.fromString(readText(f), GenericJson.class);
	}

	/** Any bean (GenericJson with @Key fields) as a plain GenericJson, nested objects as maps. */
	static GenericJson toJson(Object bean) throws IOException {
		return JSON.fromString(JSON.toString(bean), GenericJson.class);
	}

	/** Current UTC time as the backend writes it (2026-01-02T03:04:05.678Z), rising on each call. */
	static synchronized String now() {
		long t = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = t;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	/** A new id of 24 hex digits: seconds since the epoch, then 8 random bytes. */
	static String newId() {
		byte[] b = new byte[8];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder(String.format(Locale.US, "%08x", System.currentTimeMillis() / 1000));
		for (byte x : b) {
			sb.append(String.format(Locale.US, "%02x", x & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Stamps an entity about to be stored: _kmd.lmt is set to now, _kmd.ect and _acl.creator are
	 * kept from the stored copy (old) or, for a new entity, set to now and to the user's id.
	 */
	static void stamp(GenericJson entity, GenericJson old, String userId) {
		String time = now();
		Map<String, Object> kmd = child(entity, "_kmd");
		Map<String, Object> acl = child(entity, "_acl");
		Object ect = old == null ? null : Query.value(old, "_kmd.ect");
		Object creator = old == null ? null : Query.value(old, "_acl.creator");
		kmd.put("ect", ect != null ? ect : time);
		kmd.put("lmt", time);
		acl.put("creator", creator != null ? creator : userId);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> child(Map<String, Object> map, String key) {
		Object v = map.get(key);
		if (!(v instanceof Map)) {
			v = new ArrayMap<String, Object>();
			map.put(key, v);
		}
		return (Map<String, Object>) v;
	}
}
