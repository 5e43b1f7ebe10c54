/*
 * Long-pressing the privacy policy text opens the external privacy web page in whatever app
 * handles ACTION_VIEW for that address, started in a new task.
 */
package com.jalrofen.memotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

final class PrivacyPolicyLinkListener implements View.OnLongClickListener {
	PrivacyPolicyLinkListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public boolean onLongClick(View v) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "ExecuteIntent " + "webSearch" + ": " + "http://www.beyondverbal.com/legal/privacy/");
		}
		final Uri uri = Uri.parse("http://www.beyondverbal.com/legal/privacy/");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			settingsFragment.mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can view the page, the stack trace is printed and the press still counts
			// as handled.
			e.printStackTrace();
		}
		return true;
	}
}
