/*
 * Tracks the device position in static latitude and longitude fields that every instance shares
 * and reads. The constructor seeds them from the last known GPS fix, or from the network provider
 * when GPS is disabled or has no fix. It then registers this object for updates from the best
 * fine-accuracy provider. Android calls the LocationListener methods on this object, which
 * overwrite the coordinates and move currentGPSState between the GPS_ constants.
 * stopLocationUpdates removes this object's registrations from gpsLocationManager.
 */
package com.valsabex.tst.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;

public class LocationUpdateManager implements LocationListener {
	public static final int GPS_WAITING = 0;
	public static final int GPS_ACCESS_DENIED = 1;
	public static final int GPS_AVAILABLE = 2;
	public static final int GPS_NO_PROVIDER = 3;

	/**
	 * These are static, so a position set by any instance or by the static setters is what every
	 * instance's getters return; 0,0 means no last known fix was found.
	 */
	private static double latitude;
	private static double longitude;
	private static String status = "";

	/**
	 * Starts at GPS_WAITING (0), the int default, and stays there when neither provider is enabled
	 * at construction.
	 */
	private int currentGPSState;
	private LocationManager gpsLocationManager;
	private Timer requestTimer;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public LocationUpdateManager(Context _mcontext) {
		if (gpsLocationManager == null) {
			gpsLocationManager = (LocationManager) _mcontext.getSystemService(Context.LOCATION_SERVICE);
		}

		// An exception from the provider checks is only printed, and construction still goes on to
		// startLocationUpdates.
		try {
			if (gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				gpsLocation(_mcontext);

			} else if (gpsLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

				networkLocation(_mcontext);

			} else {
				currentGPSState = GPS_WAITING;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new Geocoder(_mcontext);
		status = "Started";
		startLocationUpdates();
	}

	private void gpsLocation(Context mcontext) {
		try {

			currentGPSState = GPS_AVAILABLE;

			LocationManager lm = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Asks GPS for updates at most every 100 ms and every 1 metre of movement, delivered
			// to this object's onLocationChanged.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, this);

			// With no cached GPS fix, the coordinates are reset to 0,0 and the network provider is
			// tried, which may replace them with its own last fix.
			if (location == null) {

				setLatitude(0);
				setLongitude(0);
				networkLocation(mcontext);
			} else {

				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
			}
		} catch (Exception e) {
			System.out.print("location in exception : " + e);
		}
	}

	private void networkLocation(Context context) {
		try {

			currentGPSState = GPS_AVAILABLE;

			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, this);

			if (location == null) {

				setLatitude(0);
				setLongitude(0);
			} else {

				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
			}
		} catch (Exception e) {

			System.out.print("location in exception : " + e);
		}
	}

	private void updateWithNewLocation(Location location) {
		if (location != null) {
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
		}
	}

	public void stopLocationUpdates() {
		gpsLocationManager.removeUpdates(this);
	}

	public void startLocationUpdates() {

		System.out.println("Location Update Started");

		Criteria crit = new Criteria();

		crit.setAccuracy(Criteria.ACCURACY_FINE);

		// With enabledOnly false, getBestProvider may name a provider that is switched off; a
		// minimum time and distance of 0 ask for every update the provider produces.
		String best = gpsLocationManager.getBestProvider(crit, false);

		try {
			gpsLocationManager.requestLocationUpdates(best, 0, 0, this);
		} catch (SecurityException e) {
			// The location permission is not granted.
			currentGPSState = GPS_ACCESS_DENIED;
		}

	}

	public int getCurrentGPSState() {
		return this.currentGPSState;
	}

	public double getLatitude() {

		return latitude;
	}

	public double getLongitude() {

		return longitude;
	}

	/**
	 * @param locallatitude
	 *            the latitude to set
	 */
	public static void setLatitude(double locallatitude) {

		LocationUpdateManager.latitude = locallatitude;
	}

	/**
	 * @param locallongitude
	 *            the longitude to set
	 */
	public static void setLongitude(double locallongitude) {

		LocationUpdateManager.longitude = locallongitude;

	}

	@Override
	public void onLocationChanged(Location location) {

		// Each fix overwrites the shared coordinates and appends to status, so two fixes after
		// construction leave status as Started:Location Available:Location Available.
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		currentGPSState = GPS_AVAILABLE;

		status = status + ":Location Available";

	}

	@Override
	public void onProviderDisabled(String provider) {

		currentGPSState = GPS_NO_PROVIDER;
		status = status + ":No Provider";
		System.out.println("No Provider");
	}

	@Override
	public void onProviderEnabled(String provider) {

		currentGPSState = GPS_AVAILABLE;
		System.out.println("Provider Enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}


}
