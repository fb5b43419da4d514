/*
 * Each ACTION_DOWN starts a new Path and adds it to paths at once. ACTION_MOVE extends that path
 * with every historical point and the current one, and ACTION_UP closes it. onDraw repaints all
 * paths with the one shared paint. paths is the only record of the signature, so checkSign and
 * reSetSign both act on it.
 */
package com.valsabex.tst.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Signature pad: the finger draws one path per touch. Drawing is off until setDraw is called.
 */
public class NewSign extends View {

	private ArrayList<Path> paths = new ArrayList<Path>();
	private Path currentPath;
	private Paint paint;
	/**
	 * Starts false and only setDraw changes it; reSetSign leaves it as it is.
	 */
	private boolean canDraw = false;
	/**
	 * The point where the current stroke began, and whether any ACTION_MOVE left it; both are read
	 * only at ACTION_UP.
	 */
	private float lastX, lastY;
	private boolean moved;

	public NewSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Converts 4 dp to pixels; on a density 2.0 screen the stroke is 8 pixels wide.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		// A pad without a background from the layout is white, so the saved image is too.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Clears everything drawn so far.
	 */
	public void reSetSign() {
		paths.clear();
		currentPath = null;
		invalidate();
	}

	/**
	 * Lets touches draw on the pad.
	 */
	public void setDraw() {
		canDraw = true;
	}

	/**
	 * True while nothing has been drawn, i.e. the signature is empty.
	 */
	public boolean checkSign() {
		return paths.isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Path p : paths) {
			canvas.drawPath(p, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDraw) {
			// With drawing off, the View's default handling runs and nothing is recorded.
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a surrounding scroll view from taking the stroke.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			currentPath = new Path();
			currentPath.moveTo(x, y);
			// The path joins paths at ACTION_DOWN, so even a stroke later cancelled stays in the
			// list and makes checkSign false.
			paths.add(currentPath);
			lastX = x;
			lastY = y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentPath != null) {
				// Historical samples are the points batched into this event since the last one;
				// adding them keeps fast strokes curved rather than cut into straight jumps.
				for (int i = 0; i < event.getHistorySize(); i++) {
					currentPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				currentPath.lineTo(x, y);
				// The ACTION_MOVE point is compared with the ACTION_DOWN point only, and the OR
				// keeps moved true once set, so a stroke that comes back to its start still counts
				// as moved.
				moved = moved || x != lastX || y != lastY;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (currentPath != null) {
				// A tap without movement still leaves a dot.
				currentPath.lineTo(moved ? x : x + 1, y);
				// With currentPath cleared, ACTION_MOVE events arriving before the next
				// ACTION_DOWN are ignored.
				currentPath = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			currentPath = null;
			break;
		default:
			// Other actions, such as a second finger's, are not consumed and do not redraw.
			return false;
		}
		// Every handled event redraws, since onDraw is the only place paths reach the screen.
		invalidate();
		return true;
	}
}
