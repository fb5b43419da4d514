/*
 * onMeasure keeps the width spec and swaps the height spec for a large AT_MOST bound, so
 * GridView's height is the sum of all its rows.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all of its rows, so it never scrolls by itself.
 */
public class NonScrollableGridView extends GridView {

	public NonScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest allowed size makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shifted value, 536870911, stays within MeasureSpec's 30 size bits, so the mode bits
		// are not overwritten.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
