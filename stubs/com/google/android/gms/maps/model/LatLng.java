// Stand-in for Google Play services Maps' com.google.android.gms.maps.model.LatLng (Maps is not
// served here): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * As in Maps, the latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}
}
