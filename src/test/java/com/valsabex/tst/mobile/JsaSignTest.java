/*
 * Exercises JSANextActivity, where each team member of a completed JSA signs on a DialogSigned
 * pad. Strokes are made of synthetic MotionEvents, and saving stores the image through
 * TeamMemberDao. The row then shows a signing time that appears asynchronously, so sign and the
 * tests poll for it. Save and Email are gated on payment as on the preview screen, and Save and
 * Edit answer the caller through a result Intent whose action extra is "save" or "edit". The JSA
 * only moves from "C" to "S" once every member has signed, which the tests reach by reopening the
 * screen between signatures.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.mobile.JsaListFixture.ctx;
import static com.valsabex.tst.mobile.JsaListFixture.email;
import static com.valsabex.tst.mobile.JsaListFixture.pay;
import static com.valsabex.tst.mobile.JsaListFixture.row;
import static com.valsabex.tst.mobile.JsaListFixture.saveJsa;
import static com.valsabex.tst.mobile.JsaListFixture.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.signature.DialogSigned;
import com.valsabex.tst.signature.NewSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** JSANextActivity, the signature screen: DialogSigned's pad (NewSign, Screenshot), Save and Email. */
@RunWith(RobolectricTestRunner.class)
public class JsaSignTest {

	/**
	 * Opened as from the completed list, with the bean read back from JSADao.
	 */
	static JSANextActivity open(int jsaId) {
		Intent i = new Intent(ctx(), JSANextActivity.class).putExtra("isFromCompleted", true)
				.putExtra("jsaBean", new JSADao(ctx()).getById(jsaId));
		return Robolectric.buildActivity(JSANextActivity.class, i).setup().get();
	}

	/**
	 * Takes x,y pairs: the first pair is ACTION_DOWN, the last is ACTION_UP and any in between are
	 * ACTION_MOVE, each timed t + i ms. For example, 10,10,60,40,120,20 gives a down at (10,10), a
	 * move to (60,40) and an up at (120,20). A single pair sends only the down, because the first
	 * test wins.
	 */
	static void stroke(View pad, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
		}
	}

	/** Taps the member's signature, draws on the pad and saves; returns the dialog. */
	static Dialog sign(JSANextActivity a, int position) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.stepsList);
		// Tapping the member's signature image opens the pad, which is then the latest dialog
		// shown.
		row(list, position).findViewById(R.id.ivSignature).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		stroke(pad.findViewById(R.id.draw_sign), 10, 10, 60, 40, 120, 20);
		pad.findViewById(R.id.butt_signed_save).performClick();
		// The signing time appears asynchronously after Save, so this waits until the adapter
		// exists and the row's date is filled.
		until("the signature time", () -> list.getAdapter() != null && !dateOf(list, position).isEmpty());
		return pad;
	}

	static String dateOf(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.jsaSignDate)).getText().toString();
	}

	@Test
	public void padResetsDrawsAndStoresTheSignatureAndItsTime() throws Exception {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSANextActivity a = open(jsa);
		ListView list = (ListView) a.findViewById(R.id.stepsList);
		assertEquals(2, list.getAdapter().getCount());
		View ann = row(list, 0);
		assertEquals("1", ((TextView) ann.findViewById(R.id.srNo)).getText().toString());
		assertEquals("Ann Lee", ((TextView) ann.findViewById(R.id.personName)).getText().toString());
		// Unsigned rows start with an empty date.
		assertEquals("", dateOf(list, 0));

		ann.findViewById(R.id.ivSignature).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogSigned);
		NewSign pad = (NewSign) dialog.findViewById(R.id.draw_sign);
		assertEquals(View.VISIBLE, pad.getVisibility());
		stroke(pad, 10, 10, 60, 40);
		// checkSign reports false once a stroke is on the pad and true again after Reset.
		assertFalse(pad.checkSign());
		dialog.findViewById(R.id.butt_signed_reset).performClick();
		assertTrue(pad.checkSign());
		stroke(pad, 20, 20, 80, 50, 140, 30);
		dialog.findViewById(R.id.butt_signed_save).performClick();
		assertFalse(dialog.isShowing());

		TeamMemberDao team = new TeamMemberDao(ctx());
		TeamMemberBean stored = team.getFinalData(jsa, "C").get(0);
		assertTrue(team.checkSignature(stored, jsa));
		// The stored bytes must decode as a bitmap, not merely be present.
		assertNotNull(android.graphics.BitmapFactory.decodeByteArray(stored.getSignatureImage(), 0,
				stored.getSignatureImage().length));
		until("the signature time", () -> !dateOf(list, 0).isEmpty());
		// The time reads as a four-digit year, a capitalised three-letter month and a two-digit
		// day, then hours, minutes and seconds, joined by dashes and colons.
		assertTrue(dateOf(list, 0), dateOf(list, 0).matches("\\d{4}-[A-Z][a-z]{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}"));
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.ivSignature)).getDrawable());
		// Only the member who signed gets a time.
		assertEquals("", dateOf(list, 1));

		// a stored signature opens as its image; Reset then Save with an empty pad clears it
		row(list, 0).findViewById(R.id.ivSignature).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// A stored signature opens as an image, with the drawing pad hidden.
		assertEquals(View.VISIBLE, again.findViewById(R.id.imv_sign).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.draw_sign).getVisibility());
		again.findViewById(R.id.butt_signed_reset).performClick();
		again.findViewById(R.id.butt_signed_save).performClick();
		// Reset followed by Save on the empty pad removes the stored signature.
		assertFalse(team.checkSignature(team.getFinalData(jsa, "C").get(0), jsa));
	}

	/** A row reused for an unsigned member shows the tap-to-sign image, not the signature it showed before. */
	@Test
	public void reusedRowOfAnUnsignedMemberShowsNoSignature() throws Exception {
		JSANextActivity a = open(saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05"));
		ListView list = (ListView) a.findViewById(R.id.stepsList);
		sign(a, 0);
		View reused = row(list, 0);
		// Recycles row 0's view, which currently shows a signature, for position 1, the unsigned
		// member.
		list.getAdapter().getView(1, reused, list);
		ImageView signature = (ImageView) reused.findViewById(R.id.ivSignature);
		// The recycled view must show the platform ic_menu_edit icon rather than the old
		// signature.
		assertEquals(android.R.drawable.ic_menu_edit, Shadows.shadowOf(signature.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void saveMakesTheJsaSignedOnlyWhenAllMembersSigned() throws Exception {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSANextActivity a = open(jsa);
		sign(a, 0);
		a.findViewById(R.id.btnSave).performClick();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(buy).getMessage().toString().startsWith("Would you like to buy"));
		// With one signature of two and no payment, Save only offers the purchase and the screen
		// stays open.
		assertFalse(a.isFinishing());

		pay();
		a.findViewById(R.id.btnSave).performClick();
		// Paid, but with the second member unsigned, Save leaves the JSA "C" and answers the
		// caller with action "save".
		assertEquals("C", status(jsa));
		ShadowActivity shadow = Shadows.shadowOf(a);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("save", shadow.getResultIntent().getStringExtra("action"));

		// A fresh screen takes the second signature, and with everyone signed, Save moves the JSA
		// to "S" and finishes.
		JSANextActivity b = open(jsa);
		sign(b, 1);
		b.findViewById(R.id.btnSave).performClick();
		assertEquals("S", status(jsa));
		assertTrue(b.isFinishing());
	}

	@Test
	public void editAnswersEditAndEmailSendsThePdfOncePaid() throws Exception {
		int jsa = saveJsa("C", "Lift pipe", "Acme", "North", "Yard", "2024-03-05");
		JSANextActivity a = open(jsa);
		a.findViewById(R.id.btnEmail).performClick();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Would you like to buy"));
		// Unpaid, Email only asks the user to buy and starts nothing.
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());

		pay();
		a.findViewById(R.id.btnEmail).performClick();
		Intent mail = email(a);
		assertEquals("TST Job Safety Analysis PDF Attachment", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please find the TST Job Safety Analysis PDF"));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		// The PDF carries the same name the preview screen builds, yyMMdd-work area-activity, and
		// a JPEG comes second.
		assertTrue(files.get(0).getPath().endsWith("/JSA/240305-Yard-Lift pipe.pdf"));
		assertTrue(files.get(1).getPath().endsWith(".jpg"));
		assertTrue(new java.io.File(files.get(0).getPath()).length() > 0);

		JSANextActivity b = open(jsa);
		b.findViewById(R.id.btnEdit).performClick();
		// Edit hands "edit" back to the caller and closes the screen, instead of starting the
		// create screen itself.
		assertEquals("edit", Shadows.shadowOf(b).getResultIntent().getStringExtra("action"));
		assertTrue(b.isFinishing());
	}
}
