/*
 * Handles the Uninstall button of the privacy policy dialog by launching the system uninstall
 * prompt for this app's own package, ignoring any exception the launch throws.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PrivacyUninstallListener implements DialogInterface.OnClickListener {
	PrivacyUninstallListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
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
