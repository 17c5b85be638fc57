/*
 * Drives gesture setup through the GestureContentView callback. Each drawn code is first checked
 * for length. The first valid one is kept in firstGesture and shown on the LockIndicator, and the
 * next valid one is compared against it. The firstInput flag carries this state between callbacks,
 * and the reset link sets it back so the next gesture counts as a new first one.
 */
package com.dornemex.neighbour.gesture.com.wujay.fund;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.neighbour.R;
import com.dornemex.neighbour.gesture.com.wujay.fund.widget.GestureContentView;
import com.dornemex.neighbour.gesture.com.wujay.fund.widget.GestureDrawline;
import com.dornemex.neighbour.gesture.com.wujay.fund.widget.LockIndicator;

/**
 * Two-step gesture setup. The first valid gesture is stored, and a second identical one finishes
 * the activity with Activity.RESULT_OK and the gesture in the GESTURE_PASSWORD extra.
 */
public class GestureEditActivity extends Activity {

	private GestureContentView gestureContentView;
	private TextView resetText;
	private TextView tipText;
	private FrameLayout gestureContainer;
	private LockIndicator lockIndicator;
	/**
	 * While true, the next valid gesture is stored rather than compared. It turns false only at
	 * the end of the first-input branch and true again on reset.
	 */
	private boolean firstInput = true;
	/**
	 * Not cleared on reset; the next first gesture simply overwrites it.
	 */
	private String firstGesture = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		initTitleBar();
		initView();
	}

	/**
	 * initGesture must come first because it assigns resetText, which initResetListener then
	 * dereferences.
	 */
	private void initView() {
		initGesture();
		initResetListener();
	}

	private void initTitleBar() {
		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.lyt_title_bar_bg);
		mTitleBar.setBackgroundResource(R.color.green_add_gray);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setImageResource(R.drawable.btn_back_white);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.setup_gesture_code));
		titleTextView.setTextColor(Color.WHITE);
	}

	private void initGesture() {
		resetText = (TextView) findViewById(R.id.text_reset);
		// 初始不可点击，输入第一个手势后才可点击
		resetText.setClickable(false);
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// Only onGestureCodeInput does work here; checkedSuccess and checkedFail are left empty.
		gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				// Codes that are null, empty or shorter than 4 characters are rejected before
				// firstInput is read, so "123" leaves the stage unchanged.
				if (!isValidGesture(inputCode)) {
					tipText.setText(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.setup_gesture_tip_1)
							+ "</font>"));
					gestureContentView.clearDrawline(0);
					return;
				}

				if (firstInput) {
					firstGesture = inputCode;
					updateIndicator(inputCode);
					gestureContentView.clearDrawline(0);
					// The reset link becomes usable only after a first gesture exists.
					resetText.setClickable(true);
					tipText.setText("");
					resetText.setText(Html.fromHtml("<u>" + getString(R.string.reset_gesture_code) + "</u>"));
				} else {
					// On a mismatch the method returns before reaching the assignment below, so
					// the user stays in the confirm stage and can draw the confirmation again.
					if (inputCode.equals(firstGesture)) {
						Toast.makeText(GestureEditActivity.this, getString(R.string.setup_success), Toast.LENGTH_SHORT)
								.show();
						gestureContentView.clearDrawline(0);
						Intent intent = new Intent();
						intent.putExtra("GESTURE_PASSWORD", inputCode);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						tipText.setText(Html.fromHtml("<font color='#f57328'>"
								+ getString(R.string.setup_gesture_tip_2) + "</font>"));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this,
								R.anim.shake);
						tipText.startAnimation(shakeAnimation);
						gestureContentView.clearDrawline(1300);
						return;
					}
				}

				// Reached only from the first-input branch, because the match path finishes the
				// activity and the mismatch path returns early.
				firstInput = false;
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});

		gestureContentView.setParentView(gestureContainer);
		updateIndicator("");
	}

	/**
	 * Reset restores the first-input stage and clears the indicator, but leaves firstGesture and
	 * the link's clickable state as they were.
	 */
	private void initResetListener() {
		resetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstInput = true;
				updateIndicator("");
				tipText.setText(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.set_gesture_pattern)
						+ "</font>"));
			}
		});
	}

	/**
	 * An empty string clears the indicator, as used at setup and on reset.
	 */
	private void updateIndicator(String gesture) {
		lockIndicator.setPath(gesture);
	}

	private boolean isValidGesture(String gesture) {
		// TextUtils.isEmpty handles null, so the length call that follows never sees null.
		if (TextUtils.isEmpty(gesture) || gesture.length() < 4) {
			return false;
		} else {
			return true;
		}
	}
}
