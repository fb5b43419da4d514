/*
 * Lets the user pick a risk level on a 5-by-5 matrix with two seek bars, then hands that level
 * back to the calling activity. onCreate applies branding, fills the grid with 25 inactive cell
 * images and installs the listeners. Each seek bar listener stores its own progress in row or col,
 * reads the other field, and picks one of 25 bands. That band sets the level badge, the advice
 * text and the riskMatrixLevel string, and installs a fresh adapter whose array has that one cell
 * switched to its active image. The save button turns riskMatrixLevel into a number from 1 to 4
 * under the "riskLevel" extra, while cancel finishes without setting a result.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.model.RiskMatrixDataBean;
import com.valsabex.tst.ui.NonScrollableGridView;

/**
 * Screen state lives in plain fields of this instance: row, col and riskMatrixLevel change only
 * inside the seek bar listeners, and the save handler reads only riskMatrixLevel.
 */
public class V1RiskMatrixActivity extends Activity {

	/**
	 * The grid's adapter is never changed in place; every band change replaces it with a new
	 * ImageAd built from a full 25-element array.
	 */
	NonScrollableGridView grid;
	/**
	 * Shows the badge for the current level: one of low_risk, medium_risk, high_risk or
	 * extreme_risk, chosen together with the text and the level string in the same branch.
	 */
	ImageView imgResk;
	/**
	 * The branches expect progress from 0 to 100 and split it into five bands: 0–20 (21 values,
	 * because 0 is included), 21–40, 41–60, 61–80 and 81–100.
	 */
	SeekBar seekRow, seekCol;
	/**
	 * Holds the advice sentence for the current band, which is one of four fixed strings that pair
	 * with the four level names.
	 */
	TextView tvRiskLevel;
	/**
	 * Last progress reported by the row bar. It is shared so the column listener, which only
	 * receives its own bar's value, can still combine both.
	 */
	int row = 0;
	/**
	 * Last progress reported by the column bar. It stays 0 until that bar reports a change, so
	 * early row moves are judged as if the column were in its lowest band.
	 */
	int col = 0;
	int check = 0;
	/**
	 * Used here only to fetch the brand logo into the header image view.
	 */
	ImageLoader imageLoader;
	RiskMatrixDataBean riskDataBean;
	/**
	 * The only value the save handler reads. It starts as "Low Risk", so saving before either bar
	 * reports a change returns level 1. Every value stored here must match one of the four strings
	 * compared in the save handler, or the handler falls back to 1.
	 */
	String riskMatrixLevel = "Low Risk";
	int screenWidth, screenHeigth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call below, or those lookups return
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.risk_matrix);
		riskDataBean = AppProperties.getRiskMatrixDataBean(V1RiskMatrixActivity.this);
		// Built with the activity as context before the logo branch, which is its only use in this
		// class.
		imageLoader = new ImageLoader(this);
		View relativeLayout = findViewById(R.id.relativeLayout1);
		// Paints the header layout with the brand navigation colour, so the header follows the
		// branding configuration rather than a fixed colour.
		relativeLayout.setBackgroundColor(AppProperties.brandNavColor(this));
		// Gives the save button the state list from AppProperties, using the application context
		// rather than the activity.
		AppProperties.setButtonStateList(getApplicationContext(), findViewById(R.id.btnSave));
		// The logo value decides between three outcomes: a fetched image, a hidden view, or the
		// bundled default logo.
		String appLogo = AppProperties.brandLogo(this);
		// A logo counts as present when AppProperties.isNull rejects it. Only then is ImageLoader
		// asked to fetch it.
		if (!AppProperties.isNull(appLogo)) {
			ImageView TSTlogo = (ImageView) findViewById(R.id.tstLogo);
			// The view shows the clear_image resource as its placeholder until ImageLoader
			// finishes with the logo value.
			imageLoader.DisplayImage(appLogo, this, TSTlogo, R.drawable.clear_image);
		} else {
			ImageView TSTlogo = (ImageView) findViewById(R.id.tstLogo);
			// Without a logo value, branded installs hide the logo entirely. GONE also removes its
			// space from the layout. Unbranded installs show the bundled full logo.
			if (AppProperties.hasBrandig(getApplicationContext())) {
				TSTlogo.setVisibility(View.GONE);
			} else {
				TSTlogo.setImageResource(R.drawable.tstlogofull);
			}
		}
		// These view lookups must finish before setSeekbarListners runs the callbacks, because
		// every branch dereferences seekRow, seekCol, grid, imgResk and tvRiskLevel.
		seekRow = (SeekBar) findViewById(R.id.seek_row);
		seekCol = (SeekBar) findViewById(R.id.seek_column);
		grid = (NonScrollableGridView) findViewById(R.id.grid_img);
		imgResk = (ImageView) findViewById(R.id.imv_risk_level);
		tvRiskLevel = (TextView) findViewById(R.id.tv_risk_level);
		// The question icon gives the user background on the matrix without leaving the screen.
		View questionIcon = findViewById(R.id.questionIcon);
		questionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast is anchored to the tapped view v and carries a fixed explanatory
				// sentence.
				Utils.showCustomToast(V1RiskMatrixActivity.this, v,
						"Based off the international Enterprise Risk Management Standard AS/NZS ISO 31000:2009");
			}
		});
		// The starting grid has every cell inactive. Read as five rows of five, the array goes
		// from High High Extreme Extreme Extreme at the top to Low Low Medium High High at the
		// bottom. Every listener branch reuses this layout with exactly one element swapped for
		// its active drawable of the same level.
		grid.setAdapter(new ImageAd(this, 
				new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
		R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
		R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
		R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
		R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
		// The listeners are registered before the setProgress calls below, so any change those
		// calls cause already reaches them.
		setSeekbarListners();
		

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				
				
			}
		});
		// setProgress only fires onProgressChanged when the value actually changes. If the bar
		// already holds 0, nothing runs: the grid keeps the all-inactive array, the text keeps its
		// layout value, and riskMatrixLevel keeps its "Low Risk" default.
		seekRow.setProgress(0);
		// If this reset does fire, the column listener sees row 0 and col 0 and highlights element
		// 20, the first cell of the last array row, with Low Risk.
		seekCol.setProgress(0);


		View okbtn = findViewById(R.id.btnSave);
		// Save turns the current level string into a number and hands it back as this activity's
		// result.
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts at 1, so any string that matches none of the four names below also yields
				// 1.
				int riskLevel = 1;
				// The comparisons ignore case. For example, "Medium Risk" skips the first test,
				// matches the second and gives 2, and "Extreme Risk" runs through to the last test
				// and gives 4.
				if ("Low Risk".equalsIgnoreCase(riskMatrixLevel)) {
					riskLevel = 1;
				} else if ("Medium Risk".equalsIgnoreCase(riskMatrixLevel)) {
					riskLevel = 2;
				} else if ("High Risk".equalsIgnoreCase(riskMatrixLevel)) {
					riskLevel = 3;
				} else if ("Extreme Risk".equalsIgnoreCase(riskMatrixLevel)) {
					riskLevel = 4;
				}

				// The result carries a single int under the key "riskLevel". The caller reads it
				// from the intent handed back with the result.
				Bundle conData = new Bundle();
				conData.putInt("riskLevel", riskLevel);

				Intent intent = new Intent();
				intent.putExtras(conData);
				// RESULT_OK together with the data intent is what the caller receives once this
				// activity closes.
				setResult(RESULT_OK, intent);

				// Finishing right after setResult delivers the result to the activity that started
				// this one for a result.
				finish();
			}
		});
		View btnCancel = findViewById(R.id.btnCancel);
		// Cancel never calls setResult, so the caller gets RESULT_CANCELED and no "riskLevel"
		// extra.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * this method will set listners on seek bar
	 */
	private void setSeekbarListners() {

		// The row bar listener repeats the same 25-band table as the column listener. Only the
		// field it updates differs.
		seekRow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The touch start and stop callbacks are required by the interface but do nothing
			// here. All work happens in onProgressChanged.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// This runs for user drags and for programmatic setProgress alike. fromUser is
			// ignored, so both kinds of change update the display in the same way.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The new value is stored first, so the checks below use it together with whatever
				// col the column listener last stored.
				row = progress;
				// Every reported progress value is logged under the "seek bar row" tag.
				Log.i("seek bar row", "" + progress);
				if (row >= 0 && row <= 20 && col >= 0 && col <= 20) {
					// Row 0–20 and col 0–20. For example, row 10 and col 5 give band (0,0), and
					// the active cell is (4 − row band) × 5 + col band = 20, the first element of
					// the last array row. The level is Low Risk. This first band includes 0, while
					// every later band starts with a strict greater-than test.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					// This string has to stay spelled exactly as the save handler expects, since
					// the handler turns it into the returned number.
					riskMatrixLevel = "Low Risk";
					// A new ImageAd replaces the old one, so the grid rebinds all 25 cells from
					// the new array, in which only element 20 differs from the starting layout.
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this, 
							new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
							R.drawable.active_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 20 && col <= 40) {
					// Row 0–20 with col 21–40. For example, row 20 and col 21 light element 21
					// with Low Risk. Row 20 still counts as the first band because its bound is
					// "<= 20".
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 40 && col <= 60) {
					// Row 0–20 with col 41–60 lights element 22, the middle of the last array row.
					// The level rises to Medium Risk with the supervisor-approval text.
					imgResk.setImageResource(R.drawable.medium_risk);
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					riskMatrixLevel = "Medium Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 60 && col <= 80) {
					// Row 0–20 with col 61–80 lights element 23. The level is High Risk, shown
					// with the high_risk badge and the site-management text.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 80 && col <= 100) {
					// Row 0–20 with col 81–100 lights element 24, the last element of the array.
					// Even the top column band stays at High Risk while row is at most 20.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
							new int[] {R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
							R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
							R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_high }));
				} else if (row > 20 && row <= 40 && col >= 0 && col <= 20) {
					// Row 21–40 with col 0–20. Moving up one row band moves the active element up
					// one array row, here from 20 to 15, and the level stays Low Risk. The level
					// string is set before the text here, which makes no difference because both
					// run before the callback returns.
					imgResk.setImageResource(R.drawable.low_risk);
					riskMatrixLevel = "Low Risk";
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 20 && col <= 40) {
					// Row 21–40 with col 21–40. For example, row 35 and col 25 give (4 − 1) × 5 +
					// 1 = 16, with Low Risk.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 40 && col <= 60) {
					// Row 21–40 with col 41–60 lights element 17 and gives Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					riskMatrixLevel = "Medium Risk";
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 60 && col <= 80) {
					// Row 21–40 with col 61–80 lights element 18 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 80 && col <= 100) {
					// Row 21–40 with col 81–100 lights element 19. This is the first Extreme Risk
					// cell reachable while row is 40 or less, and it shows the extreme_risk badge
					// and the senior-management text.
					imgResk.setImageResource(R.drawable.extreme_risk);
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					riskMatrixLevel = "Extreme Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col >= 0 && col <= 20) {
					// Row 41–60 with col 0–20 lights element 10. With the column in its lowest
					// band, the level stays Low Risk until row passes 60.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 20 && col <= 40) {
					// Row 41–60 with col 21–40 lights element 11 and gives Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					riskMatrixLevel = "Medium Risk";
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 40 && col <= 60) {
					// Row 41–60 with col 41–60. For example, 50 and 50 light element 12, the
					// centre of the 25 cells, with High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 60 && col <= 80) {
					// Row 41–60 with col 61–80 lights element 13 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 80 && col <= 100) {
					// Row 41–60 with col 81–100 lights element 14 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col >= 0 && col <= 20) {
					// Row 61–80 with col 0–20 lights element 5, the first element of the second
					// array row. This is where the lowest column band first rises above Low, to
					// Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					riskMatrixLevel = "Medium Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 20 && col <= 40) {
					// Row 61–80 with col 21–40 lights element 6 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 40 && col <= 60) {
					// Row 61–80 with col 41–60 lights element 7 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 60 && col <= 80) {
					// Row 61–80 with col 61–80 lights element 8 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 80 && col <= 100) {
					// Row 61–80 with col 81–100 lights element 9 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col >= 0 && col <= 20) {
					// Row 81–100 with col 0–20 lights element 0, the first element of the array.
					// The level is High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.active_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 20 && col <= 40) {
					// Row 81–100 with col 21–40 lights element 1 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 40 && col <= 60) {
					// Row 81–100 with col 41–60 lights element 2 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 60 && col <= 80) {
					// Row 81–100 with col 61–80 lights element 3 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 80 && col <= 100) {
					// Row 81–100 with col 81–100. For example, both bars at 100 light element 4
					// with Extreme Risk. A progress above 100 on either bar matches none of the 25
					// branches, so the badge, text, grid and riskMatrixLevel all keep their
					// previous values.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				}
			}
		});
		// The column listener evaluates the same table against the row value last stored by the
		// row listener. The shown level therefore depends only on the pair of values, not on which
		// bar moved last.
		seekCol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The touch start and stop callbacks are left empty. The column bar updates the matrix
			// only through onProgressChanged.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// This fires for both user drags and programmatic changes of the column bar, including
			// the reset in onCreate when that reset changes the value.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The value is logged before it is stored. Only the assignment has to come before
				// the band checks.
				Log.i("seek bar col", "" + progress);
				col = progress;
				if (row >= 0 && row <= 20 && col >= 0 && col <= 20) {
					// Both bars are in their lowest band. For example, with row still 0 after the
					// reset and the column dragged to 12, element 20 lights up with Low Risk.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this, 
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.active_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 20 && col <= 40) {
					// Moving col from 20 to 21 while row is at most 20 shifts the highlight one
					// step right, from element 20 to 21. The level stays Low Risk, so only the
					// grid visibly changes.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 40 && col <= 60) {
					// Crossing col 40 to 41 with row at most 20 moves the highlight to element 22
					// and raises the level to Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					riskMatrixLevel = "Medium Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 60 && col <= 80) {
					// Col 61–80 with row at most 20 lights element 23 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_high }));
				} else if (row >= 0 && row <= 20 && col > 80 && col <= 100) {
					// Col 81–100 with row at most 20 lights element 24. The level stays High Risk,
					// so the badge and text do not change from the previous band.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_high }));
				} else if (row > 20 && row <= 40 && col >= 0 && col <= 20) {
					// Col 0–20 with row 21–40 lights element 15 and gives Low Risk.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 20 && col <= 40) {
					// Col 21–40 with row 21–40 lights element 16 and gives Low Risk.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this, 
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 40 && col <= 60) {
					// Col 41–60 with row 21–40 lights element 17 and gives Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					riskMatrixLevel = "Medium Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 60 && col <= 80) {
					// Col 61–80 with row 21–40 lights element 18 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 20 && row <= 40 && col > 80 && col <= 100) {
					// Col 81–100 with row 21–40 lights element 19. In this row band, the last
					// column step is the one that jumps from High Risk straight to Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					riskMatrixLevel = "Extreme Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col >= 0 && col <= 20) {
					// Col 0–20 with row 41–60 lights element 10 and gives Low Risk.
					imgResk.setImageResource(R.drawable.low_risk);
					tvRiskLevel
							.setText("OK to proceed - Put in place controls at the local level.");
					riskMatrixLevel = "Low Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 20 && col <= 40) {
					// Col 21–40 with row 41–60 lights element 11 and gives Medium Risk.
					imgResk.setImageResource(R.drawable.medium_risk);
					riskMatrixLevel = "Medium Risk";
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 40 && col <= 60) {
					// Col 41–60 with row 41–60 lights element 12 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					riskMatrixLevel = "High Risk";
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 60 && col <= 80) {
					// Col 61–80 with row 41–60 lights element 13 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 40 && row <= 60 && col > 80 && col <= 100) {
					// Col 81–100 with row 41–60 lights element 14 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col >= 0 && col <= 20) {
					// Col 0–20 with row 61–80 lights element 5 and gives Medium Risk. For example,
					// row 70 and col 0 land here.
					imgResk.setImageResource(R.drawable.medium_risk);
					tvRiskLevel
							.setText("OK to proceed ensure Team leader Supervisor  approval is gained and controls are in place.");
					riskMatrixLevel = "Medium Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.active_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 20 && col <= 40) {
					// Col 21–40 with row 61–80 lights element 6 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.active_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 40 && col <= 60) {
					// Col 41–60 with row 61–80 lights element 7 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 60 && col <= 80) {
					// Col 61–80 with row 61–80 lights element 8 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 60 && row <= 80 && col > 80 && col <= 100) {
					// Col 81–100 with row 61–80 lights element 9 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col >= 0 && col <= 20) {
					// Col 0–20 with row 81–100 lights element 0. Even the lowest column band gives
					// High Risk in the top row band.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.active_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 20 && col <= 40) {
					// Col 21–40 with row 81–100 lights element 1 and gives High Risk.
					imgResk.setImageResource(R.drawable.high_risk);
					tvRiskLevel
							.setText("Do not proceed without site management approval and approved controls in place.");
					riskMatrixLevel = "High Risk";
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.active_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 40 && col <= 60) {
					// Col 41–60 with row 81–100 lights element 2 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.active_extreme,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 60 && col <= 80) {
					// Col 61–80 with row 81–100 lights element 3 and gives Extreme Risk.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.active_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				} else if (row > 80 && row <= 100 && col > 80 && col <= 100) {
					// Col 81–100 with row 81–100 lights element 4 with Extreme Risk. As in the row
					// listener, a value above 100 falls through every branch and leaves the screen
					// unchanged.
					imgResk.setImageResource(R.drawable.extreme_risk);
					riskMatrixLevel = "Extreme Risk";
					tvRiskLevel
							.setText("Do not proceed - Urgent action required do not proceed without senior management approval.");
					grid.setAdapter(new ImageAd(
							V1RiskMatrixActivity.this,
					new int[] { R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,R.drawable.active_extreme,
					R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_extreme,
					R.drawable.inactive_low,R.drawable.inactive_low,R.drawable.inactive_medium,R.drawable.inactive_high,R.drawable.inactive_high }));
				}
			}
		});

	}

	/**
	 * Adapter over a fixed array of drawable ids: position i shows img[i]. As an inner class, each
	 * instance also keeps a reference to the enclosing activity.
	 */
	public class ImageAd extends BaseAdapter {
		/**
		 * Used only to construct new ImageViews when the grid has no view to recycle.
		 */
		private Context mContext;

		// references to our images
		private int[] img;

		public ImageAd(Context c, int[] images) {
			mContext = c;
			// The array reference is kept as passed in. Each caller in this class builds a new
			// array literal for every adapter.
			img = images;
		}

		public int getCount() {
			// The count is the array length, which is 25 for every array this class passes in.
			return img.length;
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		// create or reuse an ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// The grid passes null when it has no recycled view for this slot, so a new ImageView
			// is created.
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				// The cast holds because every view this adapter returns is an ImageView.
				imageView = (ImageView) convertView;
			}
			// The image is set on every call, since a recycled view may still show the drawable of
			// a different position.
			imageView.setImageResource(img[position]);
			return imageView;
		}
	}

}
