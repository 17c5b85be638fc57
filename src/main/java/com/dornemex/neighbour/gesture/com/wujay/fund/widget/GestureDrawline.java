/*
 * Turns touches into a pattern string and draws it. Moves append each point reached. Lifting the
 * finger either hands the pattern to the callback in set-up mode, or compares it with the stored
 * password and reports success or failure. A failed check draws in the failure colour until the
 * pattern is cleared, by clearDrawline or by the next touch.
 */
package com.dornemex.neighbour.gesture.com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3x3 grid that a pattern is drawn on. The points are numbered "1" to "9" row by row; the
 * pattern is their numbers in the order touched, each point at most once.
 */
public class GestureDrawline extends View {
	static final int IDLE_COLOR = 0xff9aa0a6;
	static final int TOUCHED_COLOR = 0xff3ddc84;
	static final int FAILED_COLOR = 0xfff44336;

	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private StringBuilder pattern = new StringBuilder();
	private boolean failed;
	private Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
	}

	/** Clears the pattern after the delay (0: at once); a new touch clears it sooner. */
	void clearDrawline(long delayMillis) {
		// Cancelling any pending clear first stops an earlier delayed clear from wiping a pattern
		// drawn after it.
		removeCallbacks(clearTask);
		if (delayMillis > 0) {
			postDelayed(clearTask, delayMillis);
		} else {
			clear();
		}
	}

	private void clear() {
		pattern.setLength(0);
		failed = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels any pending delayed clear and starts the new pattern at once.
			clearDrawline(0);
			// The point under the finger is taken as for a move.
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(event.getX(), event.getY());
			// Each point is a single digit, so indexOf finds a point that is already in the
			// pattern, and that point is skipped.
			if (point > 0 && pattern.indexOf(String.valueOf(point)) < 0) {
				pattern.append(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			// An empty pattern, from lifting the finger without reaching a point, is still passed
			// on or checked.
			if (!isVerify) {
				callBack.onGestureCodeInput(pattern.toString());
			} else if (pattern.toString().equals(passWord)) {
				callBack.checkedSuccess();
			} else {
				failed = true;
				callBack.checkedFail();
			}
			break;
		}
		invalidate();
		return true;
	}

	/** 0 between points. */
	private int pointAt(float x, float y) {
		float cell = getWidth() / 3f;
		int column = (int) (x / cell);
		int row = (int) (y / cell);
		// With width 300 the cell is 100. A touch at (160, 140) falls in column 1, row 1, 14 px
		// from the centre (150, 150), which is within the 35 px radius, so it gives point 5. A
		// touch at (100, 100) is in the same cell but 71 px away, so it gives 0.
		if (column < 0 || column > 2 || row < 0 || row > 2
				|| Math.hypot(x - centre(column), y - centre(row)) > cell * 0.35f) {
			return 0;
		}
		return row * 3 + column + 1;
	}

	private float centre(int index) {
		return (index + 0.5f) * getWidth() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 3f;
		paint.setColor(failed ? FAILED_COLOR : TOUCHED_COLOR);
		paint.setStrokeWidth(cell * 0.05f);
		for (int i = 1; i < pattern.length(); i++) {
			// Subtracting '1' turns the digit into an index from 0 to 8, whose column is index % 3
			// and whose row is index / 3.
			int from = pattern.charAt(i - 1) - '1';
			int to = pattern.charAt(i) - '1';
			canvas.drawLine(centre(from % 3), centre(from / 3), centre(to % 3), centre(to / 3), paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean touched = pattern.indexOf(String.valueOf(i + 1)) >= 0;
			paint.setColor(!touched ? IDLE_COLOR : failed ? FAILED_COLOR : TOUCHED_COLOR);
			canvas.drawCircle(centre(i % 3), centre(i / 3), cell * (touched ? 0.15f : 0.1f), paint);
		}
	}
}
