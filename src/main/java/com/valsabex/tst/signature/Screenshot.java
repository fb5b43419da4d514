/*
 * Keeps one view and, on each snap, makes a new bitmap and draws the view into it with View.draw,
 * background and children included.
 */
package com.valsabex.tst.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures what a view currently shows as a bitmap.
 */
public class Screenshot {

	private final View view;

	public Screenshot(View view) {
		this.view = view;
	}

	/**
	 * A bitmap of the view's size with the view drawn into it. A view that has not been laid out
	 * yet uses its measured size, and at least one pixel, so a bitmap is always returned.
	 */
	public Bitmap snap() {
		int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
		int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		// ARGB_8888 uses four bytes per pixel, so a 400 by 200 view needs 320000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
