/*
 * Changes one hook of ScrollView. The delta it would scroll by to bring a focused or requested
 * child rectangle into view is always 0, while touch scrolling and flings work as before.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that does not jump to a child when the child takes focus (spinners, text fields,
 * nested lists). The user's scroll position is kept.
 */
public class NonFocusingScrollView extends ScrollView {

	public NonFocusingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// ScrollView scrolls by this delta when a child gets focus or asks to be shown.
		return 0;
	}
}
