/*
 * Overrides only measurement: onMeasure swaps the height spec for a very large AT_MOST bound, so
 * ListView's height becomes the sum of its rows' heights.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed inside a ScrollView. It measures itself tall enough for all of its rows, so
 * the outer ScrollView does the scrolling and the list never scrolls by itself.
 */
public class NestedListView extends ListView {

	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest allowed size makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 bits a MeasureSpec keeps for
		// size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
