/*
 * Local stand-in for the Kinvey client library
 * (com.kinvey.android.callback.KinveyUserManagementCallback).
 */
package com.kinvey.android.callback;

public interface KinveyUserManagementCallback {

	void onSuccess(Void result);

	void onFailure(Throwable error);
}
