/*
 * Tests stamping a GPS address onto a JSA when a work area is picked, and showing the fix on a
 * map. The @Before grants location permission, enables GPS with a last known fix, and sets the
 * geocoder's answer through answer. found waits for the dialog offering that address. The tests
 * press its Yes, Map, Try again and No buttons, take the network away, and then check the address
 * column of tblJSA after saving.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.common.AddressParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Job 10: stamping the GPS address of the work area on the JSA, and showing it on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaLocationTest extends JsaSaveFixture {

	Application app;

	/** A GPS fix and the address the geocoder gives for it, from Robolectric's location stand-ins. */
	@Before
	public void gps() {
		app = RuntimeEnvironment.getApplication();
		// Permission, an enabled provider and a last known fix are all set, so the app can read a
		// location without waiting for updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.8688);
		fix.setLongitude(151.2093);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		answer("1 Quay St", "Sydney NSW");
	}

	/**
	 * Sets the address that the app's geocoder returns, one address line per argument. The dialog
	 * joins the lines with ", ", so "1 Quay St" and "Sydney NSW" show as "1 Quay St, Sydney NSW".
	 * A later call replaces the earlier answer.
	 */
	void answer(String... lines) {
		Address address = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++)
			address.setAddressLine(i, lines[i]);
		shadowOf(AddressParser.getGeocoder(app)).setFromLocation(Arrays.asList(address));
	}

	/** Waits for the "We found you at" dialog and returns it. */
	Dialog found(final String address) throws Exception {
		// Polls the latest dialog until it is showing and its message holds the address, then
		// checks the whole message text.
		until("the address", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.edt_msg) != null
						&& ((EditText) d.findViewById(R.id.edt_msg)).getText().toString().contains(address);
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("We found you at : \n" + address + "\n\nUse this Address?", ((EditText) d.findViewById(R.id.edt_msg)).getText().toString());
		return d;
	}

	/** Picking a work area offers the location; Yes looks the fix up, Map shows it, and the address accepted is saved with the JSA. */
	@Test
	public void workAreaAddressIsStampedAndShownOnTheMap() throws Exception {
		start();
		buyPlan();
		// Picking the work area after the company and site brings up the location prompt, and the
		// positive button agrees to the lookup.
		select(spinner(R.id.spn_company), "ABC Company");
		select(spinner(R.id.spn_sites), "Example Site");
		select(spinner(R.id.spn_work_area), "Example Work Area");
		assertEquals("JSA Would Like to Use Your Current Location", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Dialog d = found("1 Quay St, Sydney NSW");

		// The map button starts ShowMapActivity. Here the map fragment's view is a TextView that
		// describes the camera and markers, so both can be checked as text.
		click(d.findViewById(R.id.btn_map));
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
		ShowMapActivity m = Robolectric.buildActivity(ShowMapActivity.class, map).setup().get();
		assertEquals("Camera: -33.868800, 151.209300, zoom 13.0\nMy location: off\nMarker 1: -33.868800, 151.209300",
				((TextView) m.getSupportFragmentManager().findFragmentById(R.id.mapview).getView()).getText().toString());

		// Yes stamps the address, which the saved JSA then holds.
		click(d.findViewById(R.id.btn_yes));
		assertEquals("Your Location has now been stamped on this JSA and will appear on final PDF copy.", alertMessage());
		fillBasics("Lift", 2024, 2, 5);
		click(a.findViewById(R.id.btnSave));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 Quay St, Sydney NSW", value("SELECT address FROM tblJSA"));
	}

	/** Try again looks the place up anew; No leaves the JSA without an address; offline, the lookup is refused. */
	@Test
	public void tryAgainNoAndOffline() throws Exception {
		start();
		buyPlan();
		// Picking only a work area, with no company or site, still brings up the prompt.
		select(spinner(R.id.spn_work_area), "Example Work Area");
		press(DialogInterface.BUTTON_POSITIVE);
		Dialog d = found("1 Quay St, Sydney NSW");
		// Changing the geocoder's answer before Try again shows that the retry does a new lookup.
		answer("2 George St", "Sydney NSW");
		click(d.findViewById(R.id.btn_try_again));
		d = found("2 George St, Sydney NSW");
		click(d.findViewById(R.id.btn_no));

		// With no active network, the area is set back to the placeholder and picked again so that
		// the prompt appears once more; agreeing is then refused.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		select(spinner(R.id.spn_work_area), "Select Work Area");
		select(spinner(R.id.spn_work_area), "Example Work Area");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please Connect to Internet", alertMessage());

		fillBasics("Lift", 2024, 2, 5);
		click(a.findViewById(R.id.btnSave));
		press(DialogInterface.BUTTON_POSITIVE);
		// After No and the offline refusal, the saved address is an empty string.
		assertEquals("", value("SELECT address FROM tblJSA"));
	}
}
