package com.valsabex.tst.firstrun;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for the app's AsyncTasks and posted callbacks, and reads its dialogs. */
final class Waits {

	private Waits() {
	}

	/** Idles the main looper until done is true (AsyncTasks run on real threads), for up to 2 minutes. */
	static void until(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The message of the latest dialog, if it is an AlertDialog that is showing; else null. */
	static String alertMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			return null;
		}
		TextView msg = d.findViewById(android.R.id.message);
		return msg == null ? null : msg.getText().toString();
	}
}
