/*
 * Asks the user to redraw the stored gesture and finishes with RESULT_OK when it matches. The
 * comparison happens inside GestureContentView, which reports through checkedSuccess or
 * checkedFail; onGestureCodeInput is left empty. A CAN_NOT_BACK intent extra, false when absent,
 * blocks both the title back button and key handling.
 */
package com.dornemex.neighbour.gesture.com.wujay.fund;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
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
import com.dornemex.neighbour.utils.AppSettings;

public class GestureVerifyActivity extends Activity {

	private GestureContentView gestureContentView;
	private TextView tipText;
	private FrameLayout gestureContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		// Get title layout.
		LinearLayout mTitleBar = (LinearLayout) findViewById(R.id.lyt_title_bar_bg);
		mTitleBar.setBackgroundResource(R.color.green_add_gray);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setImageResource(R.drawable.btn_back_white);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When CAN_NOT_BACK is true the click does nothing, so the activity can end only
				// through a successful check.
				if (!getIntent().getBooleanExtra("CAN_NOT_BACK", false)) {
					finish();
				}
			}
		});

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.verify_gesture_code));
		titleTextView.setTextColor(Color.WHITE);

	}

	private void initView() {
		initGesture();
	}

	private void initGesture() {
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// The stored password is read once here, so a change made while this screen is open is not
		// seen.
		gestureContentView = new GestureContentView(this, true, AppSettings.getGesturePassword(this),
				new GestureDrawline.GestureCallBack() {

					@Override
					public void checkedSuccess() {
						gestureContentView.clearDrawline(0);
						Toast.makeText(GestureVerifyActivity.this, getString(R.string.verify_gesture_code_success),
								Toast.LENGTH_SHORT).show();

						// Only the result code is returned, with no intent data, unlike the edit
						// screen.
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void checkedFail() {
						// A failure keeps the activity open for another try; no attempt count is
						// kept here.
						gestureContentView.clearDrawline(1300);
						tipText.setVisibility(View.VISIBLE);
						tipText.setText(Html.fromHtml("<font color='#f57328'>"
								+ getString(R.string.verify_gesture_code_failed) + "</font>"));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this,
								R.anim.shake);
						tipText.startAnimation(shakeAnimation);
					}

					@Override
					public void onGestureCodeInput(String inputCode) {
					}
				});
		gestureContentView.setParentView(gestureContainer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With CAN_NOT_BACK set, every key passed to onKeyDown is reported as unhandled, not just
		// the back key.
		if (getIntent().getBooleanExtra("CAN_NOT_BACK", false)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
