/*
 * Shows the create_jsa layout and does nothing else.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.valsabex.tst.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_jsa);
	}
}
