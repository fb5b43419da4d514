/*
 * Checks on JSACreateActivity, through JsaSaveFixture, that a step's responsible member and risk
 * level can only be set once a step is chosen. Each step keeps its own pair when the selection
 * moves between steps. The file also checks that RiskMatrixActivity maps its two sliders to a
 * single uncovered tile and its level. rate runs the matrix as a separate activity and feeds its
 * result back, so the level checked on screen is the one that came back through the activity
 * result.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsabex.tst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 7: the responsibility of a step and its risk level from the risk matrix.
 */
@RunWith(RobolectricTestRunner.class)
public class JsaRiskTest extends JsaSaveFixture {

	/** Both need a chosen step; each step keeps its own member and the level its matrix tile gave. */
	@Test
	public void responsibilityAndRiskBelongToTheChosenStep() {
		start();
		// With no step chosen, both the risk tap and a responsibility choice only raise the
		// select-a-step alert.
		click(a.findViewById(R.id.riskFactor));
		assertEquals("Please Select A Job Step", alertMessage());
		select(spinner(R.id.spn_responsibility), "All");
		assertEquals("Please Select A Job Step", alertMessage());

		tickMember("Person B");
		pickSteps("Load", "Unload");
		select(spinner(R.id.spn_responsibility), "Person B");
		assertEquals(4, rate(90, 90));
		assertEquals("Extreme Risk", text(R.id.riskFactor));

		choose("Unload");
		// Switching to the second step shows it unrated, with the responsibility spinner back at
		// its first entry.
		assertEquals("Not Rated", text(R.id.riskFactor));
		assertEquals(0, spinner(R.id.spn_responsibility).getSelectedItemPosition());
		assertEquals(2, rate(50, 30)); // likelihood "Possible", consequence "Minor"
		assertEquals("Medium Risk", text(R.id.riskFactor));

		choose("Load");
		assertEquals("Extreme Risk", text(R.id.riskFactor));
		assertEquals("Person B", spinner(R.id.spn_responsibility).getSelectedItem().toString());
		// Going back to the first step restores its own level and member, and its temp row holds
		// level 4 and the member's id joined by a bar.
		String personB = value("SELECT id FROM tblTeamMember WHERE name='Person B'");
		assertEquals("4|" + personB, value("SELECT t.risk_level||'|'||t.responsible_id FROM tblJobStepsTemp t, tblJobSteps s"
				+ " WHERE s.id=t.self_id AND s.name='Load'"));
	}

	/** The sliders uncover one tile and name its level; Cancel sends nothing back. */
	@Test
	public void slidersPickOneTileAndCancelKeepsTheLevel() {
		start();
		pickSteps("Load");
		click(a.findViewById(R.id.riskFactor));
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		// A step that was never rated is sent to the matrix with riskValue -1, which the matrix
		// shows as Low Risk until a slider moves.
		assertEquals(-1, sent.intent.getIntExtra("riskValue", 0));
		RiskMatrixActivity m = Robolectric.buildActivity(RiskMatrixActivity.class, sent.intent).setup().get();
		assertEquals("Low Risk", ((TextView) m.findViewById(R.id.imv_risk_level)).getText().toString());
		((SeekBar) m.findViewById(R.id.seek_row)).setProgress(70);
		((SeekBar) m.findViewById(R.id.seek_column)).setProgress(30);
		// Likelihood 70 with consequence 30 lands on the High Risk tile.
		assertEquals("High Risk", ((TextView) m.findViewById(R.id.imv_risk_level)).getText().toString());
		// Each cover view riskHide<r><c> that is GONE adds 10·r + c to the sum, so a single
		// uncovered tile at row 1, column 1 sums to 11.
		int shown = 0;
		for (int r = 0; r <= 4; r++)
			for (int c = 0; c <= 4; c++) {
				int id = m.getResources().getIdentifier("riskHide" + r + c, "id", m.getPackageName());
				if (m.findViewById(id).getVisibility() == View.GONE)
					shown += 10 * r + c;
			}
		assertEquals(11, shown); // only tile (1,1) is uncovered
		click(m.findViewById(R.id.btnCancel));
		// Cancel sets no result Intent, so the create screen still shows the step as Not Rated.
		assertNull(shadowOf(m).getResultIntent());
		assertEquals("Not Rated", text(R.id.riskFactor));
	}
}
