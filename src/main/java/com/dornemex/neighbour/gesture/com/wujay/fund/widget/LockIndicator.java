package com.dornemex.neighbour.gesture.com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A small 3x3 grid that shows a pattern: the points whose numbers are in the path are filled. */
public class LockIndicator extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPath(String path) {
		this.path = path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int i = 0; i < 9; i++) {
			boolean filled = path.indexOf(String.valueOf(i + 1)) >= 0;
			paint.setColor(filled ? GestureDrawline.TOUCHED_COLOR : GestureDrawline.IDLE_COLOR);
			canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell * 0.3f, paint);
		}
	}
}
