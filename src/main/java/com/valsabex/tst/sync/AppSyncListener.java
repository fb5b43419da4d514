package com.valsabex.tst.sync;

/**
 * Receives the outcome of an AppSyncTask. It is called on the task's worker thread, so an
 * implementation must post any UI work to the main thread itself.
 */
public interface AppSyncListener {

	/**
	 * response is the saved server record (null on failure), crudAction the action given to
	 * AppSyncTask.init ("Create", "Update" or "Delete"), collectionName the Kinvey collection, and
	 * ex the error, or null on success.
	 */
	void getSyncResponseRecieved(Object response, String crudAction,
			String collectionName, Exception ex);
}
