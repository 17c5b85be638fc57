/*
 * Wraps one GestureDrawline, passing its mode, password and callback straight through, and
 * forwards delayed clears to it.
 */
package com.dornemex.neighbour.gesture.com.wujay.fund.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The square view, as wide as the screen, that holds the grid of GestureDrawline. */
public class GestureContentView extends FrameLayout {
	private GestureDrawline gestureDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	public void setParentView(ViewGroup parent) {
		// Sizing the view to the screen width in both directions keeps the grid square, so
		// GestureDrawline's cells, which are taken from its width alone, are square too.
		int width = getResources().getDisplayMetrics().widthPixels;
		parent.addView(this, new ViewGroup.LayoutParams(width, width));
	}

	public void clearDrawline(long delayMillis) {
		gestureDrawline.clearDrawline(delayMillis);
	}
}
