/*
 * Robolectric tests of the gesture lock. They drive the launcher, the set-up screen and the lock
 * screen through touch events on the drawing grid, then check the tips, the results and whether
 * each screen finishes. Each test builds its activities afresh, and it stores any password it
 * needs before the lock screen is built.
 */
package com.dornemex.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.neighbour.gesture.com.wujay.fund.GestureEditActivity;
import com.dornemex.neighbour.gesture.com.wujay.fund.GestureVerifyActivity;
import com.dornemex.neighbour.utils.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/** Draws the pattern with one finger on the activity's grid, from point to point. */
	private static void draw(Activity activity, String pattern) {
		ViewGroup container = activity.findViewById(R.id.gesture_container);
		// Reaches two levels into the container for the view that receives the touches.
		View grid = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		float cell = grid.getWidth() / 3f;
		// The finger goes down on the first point, moves through the rest and lifts on the last.
		// For "1235" that is DOWN on 1, MOVE on 2, 3 and 5, then UP on 5. The pattern must not be
		// empty.
		for (int i = 0; i <= pattern.length(); i++) {
			int point = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pattern.length() ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP;
			// Each touch lands at a point's centre. For example, point 5 is index 4, column 1 and
			// row 1, so its touch lands at (1.5 cell, 1.5 cell).
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (point % 3 + 0.5f) * cell,
					(point / 3 + 0.5f) * cell, 0));
		}
		// Runs the main looper's pending tasks, so that whatever the activity posts in response is
		// done before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tip(Activity activity) {
		return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
	}

	private static Activity verifyScreen(boolean canNotBack) {
		// Stored before the activity is built, so the screen is created with this password in
		// place.
		AppSettings.setGesturePassword(RuntimeEnvironment.getApplication(), "14789");
		Intent intent = new Intent().putExtra("CAN_NOT_BACK", canNotBack);
		return Robolectric.buildActivity(GestureVerifyActivity.class, intent).setup().get();
	}

	@Test
	public void launcherAsksForAPatternThenStoresItAndLocks() {
		// A fresh app has no stored password, so the launcher must ask for one with
		// startActivityForResult.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity.IntentForResult setUp = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GestureEditActivity.class.getName(), setUp.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(setUp.intent, Activity.RESULT_OK,
				new Intent().putExtra("GESTURE_PASSWORD", "1235"));

		// A second launch now finds the stored pattern and opens the lock screen instead.
		Intent lock = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity();
		assertEquals(GestureVerifyActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("CAN_NOT_BACK", false));
		assertEquals("1235", AppSettings.getGesturePassword(main));
	}

	@Test
	public void samePatternTwiceSetsIt() {
		GestureEditActivity edit = Robolectric.setupActivity(GestureEditActivity.class);
		// A single drawing only records the first entry, and the screen must stay open until the
		// pattern is repeated.
		draw(edit, "1235");
		assertFalse(edit.isFinishing());
		draw(edit, "1235");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("1235", shadowOf(edit).getResultIntent().getStringExtra("GESTURE_PASSWORD"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void setUpRejectsShortAndMismatchedPatternsAndStartsOverOnReset() {
		GestureEditActivity edit = Robolectric.setupActivity(GestureEditActivity.class);
		// Three points are expected to be too few, bringing back the first tip.
		draw(edit, "123");
		assertEquals(edit.getString(R.string.setup_gesture_tip_1), tip(edit));

		draw(edit, "1235");
		// Two different patterns are expected to give the mismatch tip and to leave the screen
		// open.
		draw(edit, "1478");
		assertEquals(edit.getString(R.string.setup_gesture_tip_2), tip(edit));
		assertFalse(edit.isFinishing());

		TextView reset = edit.findViewById(R.id.text_reset);
		assertEquals(edit.getString(R.string.reset_gesture_code), reset.getText().toString());
		// After the reset, the next two drawings count as a fresh first and second entry.
		reset.performClick();
		draw(edit, "1478");
		draw(edit, "1478");
		assertEquals("1478", shadowOf(edit).getResultIntent().getStringExtra("GESTURE_PASSWORD"));
	}

	@Test
	public void storedPatternVerifies() {
		Activity verify = verifyScreen(false);
		draw(verify, "14789");
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertTrue(verify.isFinishing());
	}

	@Test
	public void wrongPatternFailsThenTheRightOneVerifies() {
		Activity verify = verifyScreen(false);
		draw(verify, "1478");
		assertEquals(verify.getString(R.string.verify_gesture_code_failed), tip(verify));
		assertFalse(verify.isFinishing());

		// Advancing the clock 1.3 s runs any delayed task that the failure posted, before the next
		// drawing starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(verify, "14789");
		assertTrue(verify.isFinishing());
	}

	@Test
	public void lockCanNotBeLeftByGoingBack() {
		Activity verify = verifyScreen(true);
		// Both the on-screen back button and the back key are tried; with CAN_NOT_BACK set,
		// neither may finish the lock screen.
		verify.findViewById(R.id.btn_back).performClick();
		verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(verify.isFinishing());
	}
}
