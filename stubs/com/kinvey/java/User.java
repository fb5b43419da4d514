/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.User): a plain sign-in against the
 * local store. Each user record is users/<_id>.json (the custom keys set with set/put travel with
 * it), the password is kept only as a SHA-256 hash in users/<_id>.pass, and the logged-in user's
 * id is in "active_user", so a later client starts with the same session.
 */
package com.kinvey.java;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * Sign-in, registration, retrieve and update all read and write files under the client's root
 * while holding AbstractClient.LOCK, where the Kinvey library sends each of these as a request to
 * its backend. No auth token is issued here; the session is only the user id written to
 * active_user, and the constructor reloads that user's record.
 */
public class User extends GenericJson {

	@Key("_id")
	private String id;

	@Key
	private String username;

	private final AbstractClient client;

	/** Starts with the session kept in the store, if any. */
	protected User(AbstractClient client) {
		this.client = client;
		synchronized (AbstractClient.LOCK) {
			try {
				java.io.File active = new java.io.File(client.root, "active_user");
				if (active.exists()) {
					java.io.File f = AbstractClient.entry(client.dir("users"), AbstractClient.readText(active).trim(), ".json");
					if (f.exists()) {
						load(AbstractClient.readJson(f));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public boolean isUserLoggedIn() {
		return id != null && !id.isEmpty();
	}

	/** Implicit login: creates and logs in an anonymous user. */
	public LoginRequest loginBlocking() {
		return new LoginRequest(null, null, true);
	}

	public LoginRequest loginBlocking(String username, String password) {
		return new LoginRequest(username, password, false);
	}

	/** Registers a user and logs it in. */
	public LoginRequest createBlocking(String username, String password) {
		return new LoginRequest(username, password, true);
	}

	public LogoutRequest logout() {
		return new LogoutRequest();
	}

	/** Re-reads the logged-in user's record into this user. */
	public Retrieve retrieveBlocking() {
		return new Retrieve();
	}

	/** Stores this user's record (with the keys set on it) in place of the stored one. */
	public Update updateBlocking() {
		return new Update();
	}

	public class LoginRequest {
		private final String name;
		private final String password;
		private final boolean create;

		LoginRequest(String name, String password, boolean create) {
			this.name = name;
			this.password = password;
			this.create = create;
		}

		public User execute() throws IOException {
			synchronized (AbstractClient.LOCK) {
				java.io.File dir = client.dir("users");
				GenericJson record = create ? newRecord(dir) : findRecord(dir);
				AbstractClient.writeText(new java.io.File(client.root, "active_user"), (String) record.get("_id"));
				load(record);
			}
			return User.this;
		}

		private GenericJson newRecord(java.io.File dir) throws IOException {
			String uname = name;
			if (uname == null) {
				uname = UUID.randomUUID().toString();
			} else if (uname.isEmpty() || password == null || password.isEmpty()) {
				throw new IOException("A username and a password are required");
			} else if (find(dir, uname) != null) {
				throw new IOException("This username is already taken. Please retry your request with a different username");
			}
			String newId = AbstractClient.newId();
			GenericJson record = new GenericJson();
			record.put("_id", newId);
			record.put("username", uname);
			AbstractClient.stamp(record, null, newId);
			AbstractClient.writeText(AbstractClient.entry(dir, newId, ".json"), AbstractClient.JSON.toString(record));
			if (password != null) {
				AbstractClient.writeText(AbstractClient.entry(dir, newId, ".pass"), hash(newId, password));
			}
			return record;
		}

		private GenericJson findRecord(java.io.File dir) throws IOException {
			GenericJson record = name == null ? null : find(dir, name);
			if (record != null && password != null) {
				String recordId = (String) record.get("_id");
				java.io.File pass = AbstractClient.entry(dir, recordId, ".pass");
				if (pass.exists() && AbstractClient.readText(pass).equals(hash(recordId, password))) {
					return record;
				}
			}
			throw new IOException("Invalid credentials. Please retry your request with correct credentials");
		}
	}

	public class LogoutRequest {
		public void execute() {
			synchronized (AbstractClient.LOCK) {
				new java.io.File(client.root, "active_user").delete();
				load(null);
			}
		}
	}

	public class Retrieve {
		public User execute() throws IOException {
			synchronized (AbstractClient.LOCK) {
				java.io.File f = AbstractClient.entry(client.dir("users"), client.requireUserId(), ".json");
				if (!f.exists()) {
					throw new IOException("This user does not exist for this app backend");
				}
				load(AbstractClient.readJson(f));
			}
			return User.this;
		}
	}

	public class Update {
		public User execute() throws IOException {
			synchronized (AbstractClient.LOCK) {
				java.io.File f = AbstractClient.entry(client.dir("users"), client.requireUserId(), ".json");
				if (!f.exists()) {
					throw new IOException("This user does not exist for this app backend");
				}
				GenericJson record = AbstractClient.toJson(User.this);
				AbstractClient.stamp(record, AbstractClient.readJson(f), id);
				AbstractClient.writeText(f, AbstractClient.JSON.toString(record));
				load(record);
			}
			return User.this;
		}
	}

	/** Replaces this user's content by a stored record, or empties it for null. */
	private void load(GenericJson record) {
		getUnknownKeys().clear();
		id = null;
		username = null;
		if (record != null) {
			putAll(record);
		}
	}

	private static GenericJson find(java.io.File dir, String name) throws IOException {
		java.io.File[] files = dir.listFiles();
		if (files != null) {
			for (java.io.File f : files) {
				if (f.getName().endsWith(".json")) {
					GenericJson record = AbstractClient.readJson(f);
					if (name.equals(record.get("username"))) {
						return record;
					}
				}
			}
		}
		return null;
	}

	private static String hash(String userId, String password) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
