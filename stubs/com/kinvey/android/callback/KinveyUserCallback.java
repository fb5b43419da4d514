/*
 * Local stand-in for the Kinvey client library (com.kinvey.android.callback.KinveyUserCallback).
 */
package com.kinvey.android.callback;

import com.kinvey.java.User;

public interface KinveyUserCallback {

	void onSuccess(User result);

	void onFailure(Throwable error);
}
