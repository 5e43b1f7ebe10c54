/*
 * Handles the disclaimer dialog's Uninstall button by sending an ACTION_DELETE intent with this
 * app's package URI, which asks the system to show its uninstall prompt.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DisclaimerUninstallListener implements DialogInterface.OnClickListener {
	DisclaimerUninstallListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("package:" + settingsFragment.mActivity.getPackageName()));
		// Exceptions from startActivity are ignored, so a failed launch leaves the app running.
		try {
			settingsFragment.mActivity.startActivity(intent);
		} catch (Exception e) {
			// ignore
		}
	}
}
