/*
 * getAddressFromLocation runs the blocking Geocoder call on a thread of its own and reports the
 * result through the caller's Handler, so the text arrives on that handler's thread. getGeocoder
 * keeps one Geocoder per application context under the class lock, so several lookups started
 * together share it.
 */
package com.valsabex.tst.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Turns a position into a postal address without blocking the UI thread.
 */
public class AddressParser {

	/**
	 * Both fields are read and written only inside the synchronized getGeocoder.
	 */
	private static Geocoder geocoder;
	private static Context geocoderContext;

	/**
	 * The one Geocoder of the app (default locale), made on first use for its application.
	 */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context appContext = context.getApplicationContext();
		// Rebuilt only when the application context changes, so the locale in use is the one that
		// was current when the Geocoder was built.
		if (geocoder == null || geocoderContext != appContext) {
			geocoder = new Geocoder(appContext, Locale.getDefault());
			geocoderContext = appContext;
		}
		return geocoder;
	}

	/**
	 * Looks the address up with Geocoder on a new thread, then sends handler a message with what
	 * 1 and the address under "address" in its data Bundle. The address lines are joined with
	 * ", "; it is "" (never null) when nothing is found or the lookup fails.
	 */
	public static void getAddressFromLocation(final double latitude,
			final double longitude, final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String result = "";
				try {
					// Asks for a single result, and only that first address is used.
					List<Address> addressList = getGeocoder(context).getFromLocation(latitude, longitude, 1);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						StringBuilder sb = new StringBuilder();
						// Lines run from 0 to getMaxAddressLineIndex inclusive, which is -1 when
						// there are none, giving "". For example, the lines "A ", " " and "B" give
						// "A, B".
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							String line = address.getAddressLine(i);
							if (AppProperties.isNull(line))
								continue;
							if (sb.length() > 0)
								sb.append(", ");
							sb.append(line.trim());
						}
						result = sb.toString();
					}
				} catch (Exception e) {
					Log.e("AddressParser", "Unable to get the address: " + e.toString());
				} finally {
					// Sent from finally, so the handler always hears back once per lookup, with ""
					// after any failure.
					Message message = Message.obtain(handler, 1);
					Bundle bundle = new Bundle();
					bundle.putString("address", result);
					message.setData(bundle);
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}
}
