/*
 * Local stand-in for the Kinvey client library (com.kinvey.android.AsyncUser): the callback forms
 * of the User requests. The work is done at once on the calling thread; the callback is then
 * posted to the main looper, as the Android library delivers it.
 */
package com.kinvey.android;

import android.os.Handler;
import android.os.Looper;

import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.android.callback.KinveyUserManagementCallback;
import com.kinvey.java.AbstractClient;
import com.kinvey.java.User;

import java.io.IOException;

public class AsyncUser<T extends User> extends User {

	AsyncUser(AbstractClient client) {
		super(client);
	}

	public void login(String username, String password, KinveyUserCallback callback) {
		try {
			deliver(callback, loginBlocking(username, password).execute(), null);
		} catch (Exception e) {
			deliver(callback, null, e);
		}
	}

	/** Registers the user and logs it in. */
	public void create(String username, String password, KinveyUserCallback callback) {
		try {
			deliver(callback, createBlocking(username, password).execute(), null);
		} catch (Exception e) {
			deliver(callback, null, e);
		}
	}

	/** Stores the keys set on this user in its record. */
	public void update(KinveyUserCallback callback) {
		try {
			deliver(callback, updateBlocking().execute(), null);
		} catch (Exception e) {
			deliver(callback, null, e);
		}
	}

	/** There is no mail here: nothing is sent, and it succeeds for a logged-in user. */
	public void sendEmailVerification(final KinveyUserManagementCallback callback) {
		final boolean loggedIn = isUserLoggedIn();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (loggedIn) {
					callback.onSuccess(null);
				} else {
					callback.onFailure(new IOException("No user is logged in"));
				}
			}
		});
	}

	private static void deliver(final KinveyUserCallback callback, final User result, final Throwable error) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error != null) {
					callback.onFailure(error);
				} else {
					callback.onSuccess(result);
				}
			}
		});
	}
}
