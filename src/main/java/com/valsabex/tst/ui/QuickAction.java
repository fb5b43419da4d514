/*
 * The constructor inflates quick_action_popup and wraps it in a PopupWindow. addActionItem appends
 * one white TextView per ActionItem to itemsLayout, and show sets the width and opens the popup
 * under the anchor. Items go straight into the inflated layout, so they can be added before show
 * or while the popup is open. An item's click only dismisses the popup, and actionId is never
 * read.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsabex.tst.R;

/**
 * A small popup shown below (or above) an anchor view, listing the titles of its action items.
 * Used for the help texts behind the question icons. A tap on an item or outside closes it.
 */
public class QuickAction {

	Context mContext;
	PopupWindow popup;
	LinearLayout itemsLayout;

	/**
	 * orientation 1 lists the items under each other; any other value puts them in a row.
	 */
	public QuickAction(Context context, int orientation) {
		this.mContext = context;

		View root = LayoutInflater.from(context).inflate(R.layout.quick_action_popup, null);
		itemsLayout = (LinearLayout) root.findViewById(R.id.quick_action_items);
		itemsLayout.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		// Both sides start as WRAP_CONTENT; show later replaces the width.
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches to dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		// A focusable popup takes key events, so the back key dismisses it.
		popup.setFocusable(true);
	}

	public void addActionItem(ActionItem action) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// 8 dp in pixels, truncated by the cast: density 1.5 gives 12 and 2.75 gives 22.
		int pad = (int) (8 * density);

		TextView tv = new TextView(mContext);
		tv.setText(action.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pad, pad, pad, pad);
		if (action.getIcon() != null) {
			// Intrinsic bounds keep the drawable at its own size, placed left of the text.
			tv.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
			tv.setCompoundDrawablePadding(pad);
		}
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		itemsLayout.addView(tv);
	}

	public void show(View anchor) {
		// The titles are long paragraphs, so the popup takes most of the screen width and the
		// text wraps.
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// The width is recomputed on each call from the current screen, so a 1080-pixel-wide
		// screen gives a popup 864 pixels wide.
		popup.setWidth(screenWidth * 4 / 5);
		popup.showAsDropDown(anchor);
	}
}
