/*
 * Shows a 5-by-5 risk matrix whose tiles are coloured and titled from a RiskMatrixDataBean and
 * covered by overlay views, with two seek bars choosing which single tile is uncovered. onCreate
 * loads the bean and branding, wires the bars and buttons, then setScreenControlValues paints
 * every tile, uncovers tile (4,0) and fills the axis labels. Each bar's listener stores its own
 * progress in the shared row or col field, reads the other field, turns both into a matrix cell,
 * looks up that cell's state through getRiskState and refreshes the title, description and
 * riskIndex. Save hands riskIndex back to the calling activity, while Cancel finishes without
 * calling setResult.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.model.RiskMatrixDataBean;
import com.valsabex.tst.model.RiskSliderBean;
import com.valsabex.tst.model.RiskStatesBean;

public class RiskMatrixActivity extends Activity {

	int screenWidth;
	int screenHeigth;
	
	SeekBar seekRow, seekCol;
	TextView riskTitle, tvRiskLevel;
	/**
	 * row and col hold the latest raw progress of the row and column bars. Each listener reads
	 * both, so a change on one bar is combined with the other bar's last value; both start at 0,
	 * which maps to tile (4,0).
	 */
	int row = 0, col = 0, check = 0;
	/**
	 * Keeps the title of the current state next to riskIndex; only riskIndex goes into the result
	 * intent.
	 */
	String riskMatrixLevel = "Low Risk";
	/**
	 * The value returned on Save; it always follows the state of the uncovered tile, starting with
	 * tile (4,0) in setScreenControlValues.
	 */
	Integer riskIndex=0;
	ImageLoader imageLoader;
	RiskMatrixDataBean riskDataBean;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.risk_matrix);

		// The bean must be loaded before setScreenControlValues and the bar listeners run, since
		// both read its states and sliders.
		riskDataBean = AppProperties.getRiskMatrixDataBean(this);
		imageLoader = new ImageLoader(this);

		findViewById(R.id.relativeLayout1).setBackgroundColor(
				AppProperties.brandNavColor(this));
		AppProperties.setButtonStateList(getApplicationContext(),
				findViewById(R.id.btnSave));
		String appLogo = AppProperties.brandLogo(RiskMatrixActivity.this);

		// A logo string from AppProperties is loaded through the ImageLoader with a clear
		// placeholder; without one, a branded app hides the logo view and an unbranded app shows
		// the bundled full logo.
		if (!AppProperties.isNull(appLogo)) {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, this, tstLogo,
					R.drawable.clear_image);
		} else {
			ImageView tstLogo = ((ImageView) findViewById(R.id.tstLogo));
			if (AppProperties.hasBrandig(getApplicationContext())) {
				tstLogo.setVisibility(View.GONE);
			} else {
				tstLogo.setImageResource(R.drawable.tstlogofull);
			}
		}

		seekRow = (SeekBar) findViewById(R.id.seek_row);
		seekCol = (SeekBar) findViewById(R.id.seek_column);
		riskTitle = (TextView) findViewById(R.id.imv_risk_level);
		tvRiskLevel = (TextView) findViewById(R.id.tv_risk_level);

		findViewById(R.id.questionIcon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.showCustomToast(RiskMatrixActivity.this, v, "Based off the international Enterprise Risk Management Standard AS/NZS ISO 31000:2009");
			}
		});
		// Listeners are attached before the progress reset, and setScreenControlValues then sets
		// the state for progress 0 on both bars (tile (4,0)) directly, so the first display does
		// not depend on whether setProgress(0) fires a callback.
		setSeekbarListners();

		seekRow.setProgress(0);

		seekCol.setProgress(0);

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// riskIndex is kept in step with the uncovered tile, so the caller receives that
				// tile's index as the int extra "riskLevel" with RESULT_OK.
				Bundle conData = new Bundle();
				conData.putInt("riskLevel", riskIndex);
				Intent intent = new Intent();
				intent.putExtras(conData);
				RiskMatrixActivity.this.setResult(RESULT_OK, intent);
				RiskMatrixActivity.this.finish();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		setScreenControlValues();
	}

	// method to get risk state
	private RiskStatesBean getRiskState(int row, int col) {
		if (row == 2 && col == 0 || row == 3 && col == 0 || row == 4 && col == 0
				|| row == 3 && col == 1 || row == 4 && col == 1) {
			return riskDataBean.getStateZero();
		} else if (row == 1 && col == 0 || row == 2 && col == 1
				|| row == 3 && col == 2 || row == 4 && col == 2) {
			return riskDataBean.getStateOne();
		} else if (row == 0 && col == 0 || row == 0 && col == 1
				|| row == 1 && col == 1 || row == 1 && col == 2
				|| row == 2 && col == 2 || row == 3 && col == 3 || row == 4
				&& col == 3 || row == 4 && col == 4) {
			return riskDataBean.getStateTwo();
		} else if(row == 0 && col == 2 || row == 0 && col == 3|| row == 0 && col == 4
				|| row == 1 && col == 3|| row == 1 && col == 4
				|| row == 2 && col == 3|| row == 2 && col == 4
				|| row == 3 && col == 4) {
			return riskDataBean.getStateThree();
		} else {
			return riskDataBean.getStateZero();
		}

	}

	// method to set screen controls values...
	private void setScreenControlValues() {

		// Each of the 25 cells is painted once with the same state getRiskState returns for it.
		// Every call passes isHide true, so all tiles start covered until showTile uncovers one.
		setRiskBox(2, 0, true, riskDataBean.getStateZero());
		setRiskBox(3, 0, true, riskDataBean.getStateZero());
		setRiskBox(4, 0, true, riskDataBean.getStateZero());
		setRiskBox(3, 1, true, riskDataBean.getStateZero());
		setRiskBox(4, 1, true, riskDataBean.getStateZero());

		setRiskBox(1, 0, true, riskDataBean.getStateOne());
		setRiskBox(2, 1, true, riskDataBean.getStateOne());
		setRiskBox(3, 2, true, riskDataBean.getStateOne());
		setRiskBox(4, 2, true, riskDataBean.getStateOne());

		setRiskBox(0, 0, true, riskDataBean.getStateTwo());
		setRiskBox(0, 1, true, riskDataBean.getStateTwo());
		setRiskBox(1, 1, true, riskDataBean.getStateTwo());
		setRiskBox(1, 2, true, riskDataBean.getStateTwo());
		setRiskBox(2, 2, true, riskDataBean.getStateTwo());
		setRiskBox(3, 3, true, riskDataBean.getStateTwo());
		setRiskBox(4, 3, true, riskDataBean.getStateTwo());
		setRiskBox(4, 4, true, riskDataBean.getStateTwo());
		
		setRiskBox(0, 2, true, riskDataBean.getStateThree());
		setRiskBox(0, 3, true, riskDataBean.getStateThree());
		setRiskBox(0, 4, true, riskDataBean.getStateThree());
		setRiskBox(1, 3, true, riskDataBean.getStateThree());
		setRiskBox(1, 4, true, riskDataBean.getStateThree());
		setRiskBox(2, 3, true, riskDataBean.getStateThree());
		setRiskBox(2, 4, true, riskDataBean.getStateThree());
		setRiskBox(3, 4, true, riskDataBean.getStateThree());

		// Tile (4,0) is the cell both listeners compute when the row and column bars are at
		// progress 0.
		showTile(4, 0);

		RiskStatesBean stateBean = getRiskState(4, 0);

		if (stateBean != null) {
			// Color.parseColor throws IllegalArgumentException for an unrecognised colour string;
			// the catch then only logs, leaving the description, riskMatrixLevel and riskIndex at
			// their previous values although the title text has already changed.
			try {
				riskTitle.setText(stateBean.getTitle());
				riskTitle.setBackgroundColor(Color.parseColor(stateBean.getColor()));
				
				tvRiskLevel.setText(stateBean.getDescription());
				riskMatrixLevel = stateBean.getTitle();
				riskIndex = stateBean.getRiskIndex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// set slider text...
		TextView tvLeftLegend = (TextView) findViewById(R.id.tvLeftLegend);
		TextView tv_likelihood = (TextView) findViewById(R.id.tv_likelihood);
		TextView tv_rare = (TextView) findViewById(R.id.tv_rare);
		TextView tv_unlikely = (TextView) findViewById(R.id.tv_unlikely);
		TextView tv_possible = (TextView) findViewById(R.id.tv_possible);
		TextView tv_likely = (TextView) findViewById(R.id.tv_likely);
		TextView tv_almost = (TextView) findViewById(R.id.tv_almost);

		TextView tvBottomLegend = (TextView) findViewById(R.id.tvBottomLegend);
		TextView tv_consequence = (TextView) findViewById(R.id.tv_consequence);
		TextView tv_insignificant = (TextView) findViewById(R.id.tv_insignificant);
		TextView tv_minor = (TextView) findViewById(R.id.tv_minor);
		TextView tv_moderate = (TextView) findViewById(R.id.tv_moderate);
		TextView tv_major = (TextView) findViewById(R.id.tv_major);
		TextView tv_extream = (TextView) findViewById(R.id.tv_extream);

		// sliderOne supplies the name and five entries for the left (likelihood) axis in order,
		// and sliderTwo does the same for the bottom (consequence) axis.
		RiskSliderBean likelyBean = riskDataBean.getSliderOne();
		
		tvLeftLegend.setText(likelyBean.getName());
		tv_likelihood.setText(likelyBean.getName());
		tv_rare.setText(likelyBean.getEntry1());
		tv_unlikely.setText(likelyBean.getEntry2());
		tv_possible.setText(likelyBean.getEntry3());
		tv_likely.setText(likelyBean.getEntry4());
		tv_almost.setText(likelyBean.getEntry5());

		 RiskSliderBean conseqBean = riskDataBean.getSliderTwo();
		 tvBottomLegend.setText(conseqBean.getName());
		 tv_consequence.setText(conseqBean.getName());
		 tv_insignificant.setText(conseqBean.getEntry1());
		 tv_minor.setText(conseqBean.getEntry2());
		 tv_moderate.setText(conseqBean.getEntry3());
		 tv_major.setText(conseqBean.getEntry4());
		 tv_extream.setText(conseqBean.getEntry5());
	}

	/**
	 * Resolves view ids by name from the cell position, so row 3, col 1 looks up "riskName31" and
	 * "riskHide31"; the layout must therefore define riskName00 to riskName44 and riskHide00 to
	 * riskHide44. isHide true shows the cover view over the tile, false removes it.
	 */
	private void setRiskBox(int row, int col, boolean isHide,
			RiskStatesBean riskState) {

		int riskNameId = getResources().getIdentifier(
				"riskName" + row + col, "id",
				RiskMatrixActivity.this.getPackageName());

		int riskHideId = getResources().getIdentifier(
				"riskHide" + row + col, "id",
				RiskMatrixActivity.this.getPackageName());

		TextView riskName = ((TextView) findViewById(riskNameId));
		TextView riskHide = ((TextView) findViewById(riskHideId));
		riskName.setBackgroundColor(Color.parseColor(riskState.getColor()));
		riskName.setText(riskState.getTitle());
		if (isHide)
			riskHide.setVisibility(View.VISIBLE);
		else
			riskHide.setVisibility(View.GONE);
	}

	// covers every tile, then uncovers only the selected one
	private void showTile(int row, int col) {

		// Covering all 25 tiles first clears whichever tile was uncovered before without having to
		// remember it, so exactly one tile is left visible afterwards.
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 4; j++) {
				int rId = getResources().getIdentifier("riskHide" + i + j,
						"id", RiskMatrixActivity.this.getPackageName());
				findViewById(rId).setVisibility(View.VISIBLE);
			}
		}

		int riskHideId = getResources().getIdentifier("riskHide" + row + col,
				"id", RiskMatrixActivity.this.getPackageName());

		findViewById(riskHideId).setVisibility(View.GONE);
	}

	private void setSeekbarListners() {
		// Use onProgressChanged() to do something
		// when the SeekBar’s progress value has been changed
		seekRow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seek, int prog, boolean fromUser) {
				// Only the row progress is updated here; col keeps the column bar's last value.
				row = prog;
				Log.i("seek bar row", "" + prog);

				// Row progress maps inverted in bands of 20 (0–20 to matrix row 4, 21–40 to row 3,
				// up to 81–100 to row 0), while column progress maps directly (0–20 to col 0 up to
				// 81–100 to col 4). A boundary such as 20 belongs to the lower band and 21 to the
				// next. Example: row 55 and col 85 match row > 40 && row <= 60 with col > 80,
				// giving cell (2,4), which getRiskState turns into stateThree. A progress outside
				// 0–100 matches no branch and leaves the default cell (4,0).
				int mRow = 4;
				int mCol = 0;
				if (row >= 0 && row <= 20 && col >= 0 && col <= 20) {

					mRow = 4;
					mCol = 0;

				} else if (row >= 0 && row <= 20 && col > 20 && col <= 40) {

					mRow = 4;
					mCol = 1;

				} else if (row >= 0 && row <= 20 && col > 40 && col <= 60) {

					mRow = 4;
					mCol = 2;

				} else if (row >= 0 && row <= 20 && col > 60 && col <= 80) {

					mRow = 4;
					mCol = 3;

				} else if (row >= 0 && row <= 20 && col > 80 && col <= 100) {

					mRow = 4;
					mCol = 4;

				}

				else if (row > 20 && row <= 40 && col >= 0 && col <= 20) {

					mRow = 3;
					mCol = 0;

				} else if (row > 20 && row <= 40 && col > 20 && col <= 40) {

					mRow = 3;
					mCol = 1;

				} else if (row > 20 && row <= 40 && col > 40 && col <= 60) {

					mRow = 3;
					mCol = 2;

				} else if (row > 20 && row <= 40 && col > 60 && col <= 80) {

					mRow = 3;
					mCol = 3;

				} else if (row > 20 && row <= 40 && col > 80 && col <= 100) {

					mRow = 3;
					mCol = 4;

				}

				else if (row > 40 && row <= 60 && col >= 0 && col <= 20) {

					mRow = 2;
					mCol = 0;

				} else if (row > 40 && row <= 60 && col > 20 && col <= 40) {

					mRow = 2;
					mCol = 1;

				} else if (row > 40 && row <= 60 && col > 40 && col <= 60) {

					mRow = 2;
					mCol = 2;

				} else if (row > 40 && row <= 60 && col > 60 && col <= 80) {

					mRow = 2;
					mCol = 3;

				} else if (row > 40 && row <= 60 && col > 80 && col <= 100) {

					mRow = 2;
					mCol = 4;

				}

				else if (row > 60 && row <= 80 && col >= 0 && col <= 20) {

					mRow = 1;
					mCol = 0;

				} else if (row > 60 && row <= 80 && col > 20 && col <= 40) {

					mRow = 1;
					mCol = 1;

				} else if (row > 60 && row <= 80 && col > 40 && col <= 60) {

					mRow = 1;
					mCol = 2;

				} else if (row > 60 && row <= 80 && col > 60 && col <= 80) {

					mRow = 1;
					mCol = 3;

				} else if (row > 60 && row <= 80 && col > 80 && col <= 100) {

					mRow = 1;
					mCol = 4;

				}

				else if (row > 80 && row <= 100 && col >= 0 && col <= 20) {

					mRow = 0;
					mCol = 0;

				} else if (row > 80 && row <= 100 && col > 20 && col <= 40) {

					mRow = 0;
					mCol = 1;

				} else if (row > 80 && row <= 100 && col > 40 && col <= 60) {

					mRow = 0;
					mCol = 2;

				} else if (row > 80 && row <= 100 && col > 60 && col <= 80) {

					mRow = 0;
					mCol = 3;

				} else if (row > 80 && row <= 100 && col > 80 && col <= 100) {

					mRow = 0;
					mCol = 4;
				}

				// Same refresh as in setScreenControlValues, so a bar move updates the title, its
				// colour, the description and the returned riskIndex together.
				RiskStatesBean stateBean = getRiskState(mRow, mCol);
				if (stateBean != null) {
					try {
						riskTitle.setText(stateBean.getTitle());
						riskTitle.setBackgroundColor(Color
								.parseColor(stateBean.getColor()));

						tvRiskLevel.setText(stateBean.getDescription());
						riskMatrixLevel = stateBean.getTitle();
						riskIndex = stateBean.getRiskIndex();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The tile is uncovered after the state update; a colour parse failure above does
				// not stop the selected tile from being shown.
				showTile(mRow, mCol);
			}

		});

		seekCol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
				Log.i("seek bar col", "" + prog);
				// Only the column progress is updated here; row keeps the row bar's last value.
				col = prog;

				// This band mapping repeats the row listener's mapping exactly. Both copies must
				// stay identical, or the same bar positions would select different cells depending
				// on which bar moved last.
				int mRow = 4;
				int mCol = 0;
				if (row >= 0 && row <= 20 && col >= 0 && col <= 20) {

					mRow = 4;
					mCol = 0;

				} else if (row >= 0 && row <= 20 && col > 20 && col <= 40) {

					mRow = 4;
					mCol = 1;

				} else if (row >= 0 && row <= 20 && col > 40 && col <= 60) {

					mRow = 4;
					mCol = 2;

				} else if (row >= 0 && row <= 20 && col > 60 && col <= 80) {

					mRow = 4;
					mCol = 3;

				} else if (row >= 0 && row <= 20 && col > 80 && col <= 100) {

					mRow = 4;
					mCol = 4;

				}

				else if (row > 20 && row <= 40 && col >= 0 && col <= 20) {

					mRow = 3;
					mCol = 0;

				} else if (row > 20 && row <= 40 && col > 20 && col <= 40) {

					mRow = 3;
					mCol = 1;

				} else if (row > 20 && row <= 40 && col > 40 && col <= 60) {

					mRow = 3;
					mCol = 2;

				} else if (row > 20 && row <= 40 && col > 60 && col <= 80) {

					mRow = 3;
					mCol = 3;

				} else if (row > 20 && row <= 40 && col > 80 && col <= 100) {

					mRow = 3;
					mCol = 4;

				}

				else if (row > 40 && row <= 60 && col >= 0 && col <= 20) {

					mRow = 2;
					mCol = 0;

				} else if (row > 40 && row <= 60 && col > 20 && col <= 40) {

					mRow = 2;
					mCol = 1;

				} else if (row > 40 && row <= 60 && col > 40 && col <= 60) {

					mRow = 2;
					mCol = 2;

				} else if (row > 40 && row <= 60 && col > 60 && col <= 80) {

					mRow = 2;
					mCol = 3;

				} else if (row > 40 && row <= 60 && col > 80 && col <= 100) {

					mRow = 2;
					mCol = 4;

				}

				else if (row > 60 && row <= 80 && col >= 0 && col <= 20) {

					mRow = 1;
					mCol = 0;

				} else if (row > 60 && row <= 80 && col > 20 && col <= 40) {

					mRow = 1;
					mCol = 1;

				} else if (row > 60 && row <= 80 && col > 40 && col <= 60) {

					mRow = 1;
					mCol = 2;

				} else if (row > 60 && row <= 80 && col > 60 && col <= 80) {

					mRow = 1;
					mCol = 3;

				} else if (row > 60 && row <= 80 && col > 80 && col <= 100) {

					mRow = 1;
					mCol = 4;

				}

				else if (row > 80 && row <= 100 && col >= 0 && col <= 20) {

					mRow = 0;
					mCol = 0;

				} else if (row > 80 && row <= 100 && col > 20 && col <= 40) {

					mRow = 0;
					mCol = 1;

				} else if (row > 80 && row <= 100 && col > 40 && col <= 60) {

					mRow = 0;
					mCol = 2;

				} else if (row > 80 && row <= 100 && col > 60 && col <= 80) {

					mRow = 0;
					mCol = 3;

				} else if (row > 80 && row <= 100 && col > 80 && col <= 100) {

					mRow = 0;
					mCol = 4;
				}

				// A colour parse failure is only logged here too, leaving the description,
				// riskMatrixLevel and riskIndex from the previous selection.
				RiskStatesBean stateBean = getRiskState(mRow, mCol);
				if (stateBean != null) {
					try {
						riskTitle.setText(stateBean.getTitle());
						riskTitle.setBackgroundColor(Color
								.parseColor(stateBean.getColor()));

						tvRiskLevel.setText(stateBean.getDescription());
						riskMatrixLevel = stateBean.getTitle();
						riskIndex = stateBean.getRiskIndex();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Uncovers the newly selected cell and covers the one shown before it.
				showTile(mRow, mCol);

			}
		});

	}

}
