/*
 * Runs when the privacy policy dialog is cancelled rather than closed by a button, and opens the
 * system uninstall prompt for this app's package; any exception from the launch is ignored.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PrivacyCancelListener implements DialogInterface.OnCancelListener {
	PrivacyCancelListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onCancel(DialogInterface dialog) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("package:" + settingsFragment.mActivity.getPackageName()));
		try {
			settingsFragment.mActivity.startActivity(intent);
		} catch (Exception e) {
			// ignore
		}
	}
}
