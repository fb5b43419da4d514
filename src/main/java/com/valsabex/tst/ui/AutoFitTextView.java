/*
 * Shrinks a TextView's font until its wrapped text fits the view's current height.
 */
package com.valsabex.tst.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

	public AutoFitTextView(Context context) {
		super(context);
	}

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts at 50 px and steps down by one until the estimated height fits, so it must run after
	 * layout, when getHeight and getWidth are set. The size found is divided by scaledDensity
	 * times 1.2 and applied as sp; for example, 30 px at density 2 gives 12.5.
	 */
	public void ResizeFontSize() {
		int textSize = 50;
		int maxHeight = this.getHeight();
		while (GetHeightOfMultiLineText(this.getText().toString(), textSize,
				this.getWidth()) > maxHeight) {
			textSize--;
		}
		float scaleFactorFloat =  (getContext().getResources()
				.getDisplayMetrics().scaledDensity)*1.2f;
		this.setTextSize(textSize/scaleFactorFloat);
	}

	/**
	 * Counts lines with repeated breakText at the view width, then uses the height of "Yy" per
	 * line plus a quarter of that height per extra line; 3 lines of 20 px give 60 + 10 = 70.
	 */
	private int GetHeightOfMultiLineText(String aLongString, int textSize,
			int viewWidth) {
		TextPaint paint = new TextPaint();
		paint.setTextSize(textSize);
		int end;
		int start = 0;
		int number = 0;

		while (start < aLongString.length()) {
			end = paint.breakText(aLongString, start, aLongString.length(),
					true, viewWidth, null);
			// At least one character per line, so a width too narrow for any ends the count.
			start += Math.max(end, 1);
			number++;
		}

		Rect bounds = new Rect();
		paint.getTextBounds("Yy", 0, 2, bounds);
		double spaceHeight = 0.25 * bounds.height() * Math.max(0, number - 1);

		return (int) Math.floor(bounds.height() * number + spaceHeight);
	}

}
