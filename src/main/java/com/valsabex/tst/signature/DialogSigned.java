/*
 * Shows a dialog that either displays a stored signature image or lets the user draw a new one,
 * and stores the result for one team member and JSA id. The constructor decodes the passed bytes
 * into the image view, or switches to the drawing view when there are none. The reset button also
 * switches to drawing. On save, the drawing is captured and written through TeamMemberDao only if
 * the drawing view was shown at some point; otherwise the dialog just closes and the stored
 * signature stays as it is.
 */
package com.valsabex.tst.signature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.valsabex.tst.R;
import com.valsabex.tst.database.TeamMemberDao;

import java.io.ByteArrayOutputStream;

public class DialogSigned extends Dialog implements View.OnClickListener
{
	Context mcontext;
	byte[] bytesSign;
	int selectedMemberId;
	int selectedJsaID;

	ImageView imgSign;

	Bitmap bmp;
	Button btnSave;
	Button btnReset;
	NewSign drawSign;
	/**
	 * reset records that the drawing view has been shown, and save writes to the database only
	 * while it is true.
	 */
	boolean signIMG = false, reset = false;

	public DialogSigned(Context context, int teamMemberId, byte[] sign,
			int jsaId)
	{
		super(context);
		this.mcontext = context;
		this.selectedMemberId = teamMemberId;
		this.bytesSign = sign;
		this.selectedJsaID = jsaId;

		this.setCanceledOnTouchOutside(false);
		getWindow().getAttributes().gravity = Gravity.NO_GRAVITY;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singed);

		drawSign = (NewSign) findViewById(R.id.draw_sign);
		imgSign = (ImageView) findViewById(R.id.imv_sign);
		btnSave = (Button) findViewById(R.id.butt_signed_save);
		btnReset = (Button) findViewById(R.id.butt_signed_reset);

		// A null array means there is no stored signature, so the drawing view opens instead of an
		// image.
		if (bytesSign != null)
		{
			signIMG = true;
			bmp = BitmapFactory.decodeByteArray(bytesSign, 0,
					bytesSign.length);
		}
		else
		{
			signIMG = false;
		}

		if (signIMG == true)
		{
			imgSign.setImageBitmap(bmp);
		}
		else
		{
			resetSign();
		}

		btnSave.setOnClickListener(this);
		btnReset.setOnClickListener(this);

	}

	/**
	 * Hides the stored image and shows a cleared drawing view, and sets reset so that a later save
	 * writes the drawing.
	 */
	private void resetSign()
	{
		reset = true;
		imgSign.setVisibility(View.GONE);
		drawSign.setVisibility(View.VISIBLE);
		drawSign.reSetSign();
		drawSign.setDraw();
	}

	private void saveSignToDatabase(boolean isSignedEmpty)
	{
		// An empty drawing stores null, which clears any earlier signature for this member and JSA
		// id.
		if (isSignedEmpty)
		{
			bytesSign = null;
		}
		else
		{
			Screenshot sc = new Screenshot(drawSign);
			// The captured view is scaled without filtering to a fixed 382 by 225 pixels before
			// PNG encoding; PNG is lossless, so the quality value of 100 has no effect.
			Bitmap b = Bitmap.createScaledBitmap(sc.snap(),
					382, 225, false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			bytesSign = byteArray;
			Log.i("Image Bytes  ", "" + byteArray.toString());
		}

		// Store the Signature to DB.
		TeamMemberDao teamDao = new TeamMemberDao(mcontext);

		teamDao.saveSignatureImage(selectedMemberId,
				selectedJsaID, bytesSign);

	}
	
	@Override
	public void onClick(View v)
	{
		if (v == btnSave)
		{
			// Without a reset, the displayed stored image is kept and nothing is written.
			if (reset == true)
			{
				// The result of checkSign is passed as the empty flag, so true stores null.
				saveSignToDatabase(drawSign.checkSign());

			}

			dismiss();

		}
		else if (v == btnReset)
		{
			resetSign();
		}
	}
}
