/*
 * Static helpers the screens share: message dialogs, the purchase offer, a connectivity check,
 * trimmed text reading, an anchored toast, a single loading overlay and an image upload to Kinvey
 * file storage. All message dialogs go through showMessageDialog, which skips null or finishing
 * activities, and openErrorDialogLooper first moves to the main thread. The overlay lives in one
 * static field, so showLoadingDialog and dismissLoadingDialog work as a pair and at most one
 * overlay is tracked. An upload runs from bitmap to JPEG bytes, then a metadata request that
 * yields an id and URL, then an HTTP PUT of the bytes.
 */
package com.valsabex.tst.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.util.ArrayMap;
import com.kinvey.android.Client;
import com.kinvey.java.File;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.mobile.HomeActivity;
import com.valsabex.tst.mobile.UpgradeActivity;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Static UI and network helpers: message dialogs, the loading overlay, the purchase offer, the
 * info toast and the Kinvey file upload.
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * The overlay shown by showLoadingDialog, until dismissLoadingDialog.
	 */
	private static SWLoadingDialogFragment loadingDialog = null;

	/**
	 * A message with an OK button. Must run on the UI thread; see openErrorDialogLooper.
	 */
	public static void openErrorDialog(Context context, String message) {
		showMessageDialog(context, null, message);
	}

	/**
	 * Same with a title; an empty title shows none.
	 */
	public static void openErrorDialogWithTitle(Context context, String title, String message) {
		showMessageDialog(context, title, message);
	}

	/**
	 * openErrorDialog for any thread: the dialog is posted to the main thread.
	 */
	public static void openErrorDialogLooper(final Context context, final String message) {
		// Comparing loopers tells whether the caller is already on the main thread; if so the
		// dialog is shown at once instead of being queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showMessageDialog(context, null, message);
		} else {
			// A Handler bound to the main looper queues the runnable, so the dialog appears once
			// the main thread finishes its current work.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showMessageDialog(context, null, message);
				}
			});
		}
	}

	/**
	 * Nothing is shown for an Activity that is finishing, since its window is going away.
	 */
	private static void showMessageDialog(Context context, String title, String message) {
		if (context == null)
			return;
		// The catch below logs any other failure to show, so callers never get an exception from a
		// message dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (!AppProperties.isNull(title))
				builder.setTitle(title);
			// Not cancelable, so back presses and outside taps leave it open; only OK closes it.
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			Log.e(TAG, "Dialog not shown: " + e.toString());
		}
	}

	/**
	 * True when a network connection is up.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null when there is no default network. Any exception, for
			// example from a null context, makes the result false.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The view's text, trimmed; "" when it has none.
	 */
	public static String getText(TextView textView) {
		// Null-safe: a null view or null text both give "", so callers can compare the result
		// directly.
		if (textView == null || textView.getText() == null)
			return "";
		return textView.getText().toString().trim();
	}

	/**
	 * A long toast with message, placed just below anchor (the tapped info icon).
	 */
	@SuppressWarnings("deprecation")
	public static void showCustomToast(Context context, View anchor, String message) {
		try {
			// Density turns dp into pixels: at density 2.0 the padding is 20 px and the corner
			// radius 12 px.
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (10 * density);
			TextView tv = new TextView(context);
			tv.setText(message);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(padding, padding, padding, padding);
			GradientDrawable bg = new GradientDrawable();
			// An alpha of 230 out of 255 makes the grey background nearly opaque.
			bg.setColor(Color.argb(230, 51, 51, 51));
			bg.setCornerRadius(6 * density);
			tv.setBackgroundDrawable(bg);

			Toast toast = new Toast(context.getApplicationContext());
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_LONG);
			if (anchor != null) {
				int[] location = new int[2];
				// The toast's left edge is shifted left by the padding so its text lines up with
				// the anchor, with x clamped at 0, and its top sits at the anchor's bottom. For an
				// anchor at (15, 300), 48 px high, with 20 px padding: x = max(0, -5) = 0 and y =
				// 348.
				anchor.getLocationOnScreen(location);
				toast.setGravity(Gravity.TOP | Gravity.LEFT, Math.max(0, location[0] - padding),
						location[1] + anchor.getHeight());
			}
			toast.show();
		} catch (Exception e) {
			Log.e(TAG, "showCustomToast: " + e.toString());
		}
	}

	/**
	 * Shows the loading overlay (SWLoadingDialogFragment) over activity. A second call first
	 * removes the overlay still shown.
	 */
	public static void showLoadingDialog(Activity activity) {
		// Dismissing first means the static field never loses track of an older overlay that is
		// still on screen.
		dismissLoadingDialog();
		try {
			SWLoadingDialogFragment dialog = new SWLoadingDialogFragment();
			dialog.setCancelable(false);
			FragmentManager fm = activity.getFragmentManager();
			dialog.show(fm, "SW_LOADING_DIALOG");
			// Running the pending transaction now attaches the fragment at once, so a
			// dismissLoadingDialog that follows soon after finds isAdded true.
			fm.executePendingTransactions();
			// The field is set only after show succeeds; if show throws, it stays null, since the
			// dismiss above cleared it.
			loadingDialog = dialog;
		} catch (Exception e) {
			Log.e(TAG, "showLoadingDialog: " + e.toString());
		}
	}

	/**
	 * Removes the overlay of showLoadingDialog, if any.
	 */
	public static void dismissLoadingDialog() {
		SWLoadingDialogFragment dialog = loadingDialog;
		// The field is cleared before dismissing, so a repeat call or a failed dismiss never
		// touches the same fragment twice.
		loadingDialog = null;
		if (dialog == null)
			return;
		try {
			// isAdded is false once the fragment has left its activity. dismissAllowingStateLoss
			// also works after the state is saved, where a plain dismiss would throw
			// IllegalStateException.
			if (dialog.isAdded())
				dialog.dismissAllowingStateLoss();
		} catch (Exception e) {
			Log.e(TAG, "dismissLoadingDialog: " + e.toString());
		}
	}

	/**
	 * The offer to buy saving and emailing. Yes opens UpgradeActivity, for a result under
	 * HomeActivity.ACTIVITY_UPGRADE when context is an Activity.
	 */
	public static void showPurchaseDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				"Would you like to buy the ability to save and email the JSA, store them in the cloud or create your own custome templates?")
				.setCancelable(false)
				.setTitle("Alert!")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(context, UpgradeActivity.class);
						// startActivityForResult needs an Activity. Any other context has to start
						// the screen in a new task and gets no result back.
						if (context instanceof Activity) {
							((Activity) context).startActivityForResult(i,
									HomeActivity.ACTIVITY_UPGRADE);
						} else {
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Uploads bitmap as a public JPEG and returns the id of the stored file. null for a null
	 * bitmap or any error; it never throws. Blocking, so call it off the UI thread.
	 */
	public static String uploadKinveyFile(Client kinveyClient, Bitmap bitmap, String fileName) {
		if (bitmap == null)
			return null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 90 is compressed into memory. The Throwable catch also covers errors
			// such as running out of memory on large bitmaps.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			return uploadKinveyFile(kinveyClient, new ByteArrayInputStream(stream.toByteArray()),
					fileName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Two-phase upload. It first stores the metadata to get an upload URL and the required
	 * headers, then PUTs the raw bytes to that URL. It returns the id assigned by the backend,
	 * or null for a null stream or any exception. A non-2xx PUT still returns the id. The mime
	 * type is always image/jpeg, and fileName is applied only when not null.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public static String uploadKinveyFile(Client kinveyClient, InputStream is, String fileName) {
		String fileId = null;
		if (is != null) {
			try {
				// The whole stream is read into memory because its size must go into the metadata
				// before the upload. This method closes the stream after reading it.
				byte[] bitmapdata = IOUtils.toByteArray(is);
				is.close();
				int size = bitmapdata.length;
				FileMetaData myFileMetaData = new FileMetaData();
				if (!AppProperties.isNull(fileName))
					myFileMetaData.setFileName(fileName);
				myFileMetaData.setPublic(true);
				myFileMetaData.setSize(size);
				myFileMetaData.setMimetype("image/jpeg");
				// Phase one blocks until the backend has stored the metadata and replied with the
				// file id and upload URL.
				File.UploadMetadata uploadRequest = kinveyClient.file().uploadMetaDataBlocking(myFileMetaData);
				FileMetaData uploadedMetadata = uploadRequest.execute();
				fileId = uploadedMetadata.getId();
				String uploadURL = uploadedMetadata.getUploadUrl();
				ArrayMap<String, String> headers = null;
				// A missing or differently typed header entry is tolerated, and the PUT then goes
				// out without extra headers.
				try {
					headers = (ArrayMap<String, String>) uploadedMetadata.getUnknownKeys().get("_requiredHeaders");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("IBLOG", "Entry Created: " + fileId);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpPut put = new HttpPut(uploadURL);
				HttpParams params = client.getParams();
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				// Both timeouts are 15000 ms, for socket reads and for connection setup.
				params.setParameter("http.socket.timeout", 15000);
				params.setParameter("http.connection.timeout", 15000);

				if (headers != null) {
					for (int i = 0; i < headers.size(); i++) {
						// Headers are copied by index. setHeader replaces any header of the same
						// name already on the request.
						put.setHeader(headers.getKey(i), headers.getValue(i));
					}
				}
				ByteArrayEntity requestEntity = new ByteArrayEntity(bitmapdata);
				put.setEntity(requestEntity);
				// The body goes out at once, without waiting for a 100-continue reply.
				put.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				Log.i("IBLOG", "execute");
				HttpResponse response = client.execute(put);
				StatusLine status = response.getStatusLine();
				Log.i("IBLOG", "complete: " + status);
				// A failed status is only logged, so fileId is still returned.
				if ((status.getStatusCode() < 200) || (status.getStatusCode() >= 300)) {
					Log.i("IBLOG", "Failed upload ");
				}
				// Shutting down the connection manager frees this client's connections, because a
				// new client is made for every upload.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
				// An exception in either phase discards the id, so callers get null even after the
				// metadata step has succeeded.
				fileId = null;
			}
		}
		return fileId;
	}
}
