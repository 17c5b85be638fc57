/*
 * Routes each launch by the stored gesture password. With none stored, it opens the set-up screen
 * for a result and stores the pattern that screen returns. With one stored, it opens the lock
 * screen, flagged so the user cannot go back out of it.
 */
package com.dornemex.neighbour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornemex.neighbour.gesture.com.wujay.fund.GestureEditActivity;
import com.dornemex.neighbour.gesture.com.wujay.fund.GestureVerifyActivity;
import com.dornemex.neighbour.utils.AppSettings;
import com.dornemex.neighbour.utils.TextHelper;

/** The launcher: sets up a gesture password when none is stored, else shows the lock. */
public class MainActivity extends Activity {
	private static final int REQUEST_SET_GESTURE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextHelper.isNull(AppSettings.getGesturePassword(this))) {
			startActivityForResult(new Intent(this, GestureEditActivity.class), REQUEST_SET_GESTURE);
		} else {
			startActivity(new Intent(this, GestureVerifyActivity.class).putExtra("CAN_NOT_BACK", true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled set-up stores nothing, so the next launch asks for a pattern again.
		if (requestCode == REQUEST_SET_GESTURE && resultCode == RESULT_OK) {
			AppSettings.setGesturePassword(this, data.getStringExtra("GESTURE_PASSWORD"));
		}
	}
}
