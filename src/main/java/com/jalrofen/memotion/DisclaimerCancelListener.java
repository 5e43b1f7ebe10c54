/*
 * Runs when the disclaimer dialog is cancelled, for example by Back, rather than closed by a
 * button. It then opens the system uninstall screen for this app's own package.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DisclaimerCancelListener implements DialogInterface.OnCancelListener {
	DisclaimerCancelListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onCancel(DialogInterface dialog) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("package:" + settingsFragment.mActivity.getPackageName()));
		// Any launch failure is swallowed, so the dialog is simply gone and the app keeps running.
		try {
			settingsFragment.mActivity.startActivity(intent);
		} catch (Exception e) {
			// ignore
		}
	}
}
