/*
 * Local stand-in for the Kinvey client library (com.kinvey.android.Client). The "backend" is a
 * local store in the folder "kinvey" of the app's own files (Context.getFilesDir()); app key and
 * secret name no server here and are not used.
 */
package com.kinvey.android;

import android.content.Context;

import com.kinvey.java.AbstractClient;
import com.kinvey.java.User;

public class Client extends AbstractClient {

	private final AsyncUser<User> currentUser;

	private Client(Context context) {
		super(new java.io.File(context.getFilesDir(), "kinvey"));
		currentUser = new AsyncUser<User>(this);
	}

	/** The user of this client, the same object on every call. */
	@Override
	public AsyncUser<User> user() {
		return currentUser;
	}

	public static class Builder {
		private final Context context;

		public Builder(String appKey, String appSecret, Context context) {
			this.context = context;
		}

		public Client build() {
			return new Client(context);
		}
	}
}
