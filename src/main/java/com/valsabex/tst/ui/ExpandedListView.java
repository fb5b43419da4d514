/*
 * Sizes a ListView to fit all its rows, recomputing its height during onDraw whenever the item
 * count changes.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {

	private int old_count = 0;

	private ViewGroup.LayoutParams params;

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Grow the list's height to fit all rows whenever the item count changes
		if (getCount() != old_count) {

			old_count = getCount();
			params = getLayoutParams();
			// Takes every row as tall as the first child and adds 20%; for example, 5 rows of 40
			// px give 200, then 240.
			params.height = old_count
					* ((old_count > 0) ? (getChildAt(0).getHeight()) : (0));

			Double tempHeight = params.height * 1.2;
			params.height = tempHeight.intValue();
			setLayoutParams(params);
			
		}
		super.onDraw(canvas);
	}
}
