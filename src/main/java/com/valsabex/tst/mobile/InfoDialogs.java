/*
 * Shows a full-width, title-less pop-up with one of two info layouts chosen by a type string, on a
 * transparent background with the soft keyboard hidden, closed by its close image.
 */
package com.valsabex.tst.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valsabex.tst.R;

public class InfoDialogs extends Dialog implements android.view.View.OnClickListener {

	Context mcontext;
	ImageView imvClose;
	
	String dialogType;
	
	public InfoDialogs(Context context,String type) {
		super(context);
		
		// The title feature must be requested before setContentView for the window to accept it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mcontext = context;
		this.dialogType = type;
		// Taps outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
		// The type is compared ignoring case, so "JSA" and "jsa" both pick the JSA layout.
		if(dialogType.equalsIgnoreCase("home")){
			setContentView(R.layout.info_home);
		}else if(dialogType.equalsIgnoreCase("jsa")){
			setContentView(R.layout.info_jsa);
		}
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		imvClose = (ImageView)findViewById(R.id.imv_close_pop_up);
		imvClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == imvClose){
			dismiss();
		}
	}
}
