/*
 * Shows one map location passed in the starting intent's longitude and latitude extras. onCreate
 * centres the camera on that point at zoom level 13 and drops one marker with an empty title and
 * snippet there. It keeps the my-location layer off.
 */
package com.valsabex.tst.mobile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valsabex.tst.R;

public class ShowMapActivity extends FragmentActivity {
    GoogleMap map;
    double Loc_longitude, Loc_latitude;
    int op = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes 0.
        Loc_longitude = getIntent().getExtras().getDouble("longitude");
        Loc_latitude = getIntent().getExtras().getDouble("latitude");
        map=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
        LatLng theLocation = new LatLng(Loc_latitude,Loc_longitude);
        map.setMyLocationEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(theLocation, 13));
        map.addMarker(new MarkerOptions().title("").snippet("").position(theLocation));
    }
}
