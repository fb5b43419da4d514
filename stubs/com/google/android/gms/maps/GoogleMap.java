// Stand-in for Google Play services Maps' com.google.android.gms.maps.GoogleMap (Maps is a renderer
// and is not served here). It keeps the camera and the markers and has its SupportMapFragment show
// them as text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public final class GoogleMap {

	private final SupportMapFragment fragment;
	private boolean myLocationEnabled;
	private LatLng cameraTarget;
	private float cameraZoom;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No location permission is checked here, unlike Maps, which throws SecurityException
		// without one.
		myLocationEnabled = enabled;
		fragment.showMap();
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		fragment.showMap();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		fragment.showMap();
		return marker;
	}

	/**
	 * One line for the camera (or "not set" before the first move), one for the location layer and
	 * one per marker, with its title and snippet when they are not empty.
	 */
	String describe() {
		StringBuilder text = new StringBuilder("Camera: ");
		if (cameraTarget == null) {
			text.append("not set");
		} else {
			text.append(format(cameraTarget)).append(String.format(Locale.US, ", zoom %.1f", cameraZoom));
		}
		text.append("\nMy location: ").append(myLocationEnabled ? "on" : "off");
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			text.append("\nMarker ").append(i + 1).append(": ")
					.append(marker.getPosition() == null ? "no position" : format(marker.getPosition()));
			if (marker.getTitle() != null && marker.getTitle().length() > 0) {
				text.append(" ").append(marker.getTitle());
			}
			if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
				text.append(" (").append(marker.getSnippet()).append(")");
			}
		}
		return text.toString();
	}

	private static String format(LatLng latLng) {
		return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
	}
}
