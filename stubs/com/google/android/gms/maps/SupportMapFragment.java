// Stand-in for Google Play services Maps' com.google.android.gms.maps.SupportMapFragment (Maps is a
// renderer and is not served here). Its view is a TextView that says, as plain text, where the
// camera is and where the markers are.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap(this);
	private TextView textView;

	public SupportMapFragment() {
	}

	public GoogleMap getMap() {
		// Never null here, unlike Maps, where it is null until the fragment's view is ready.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		textView = new TextView(inflater.getContext());
		showMap();
		return textView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		textView = null;
	}

	void showMap() {
		if (textView != null) {
			textView.setText(map.describe());
		}
	}
}
