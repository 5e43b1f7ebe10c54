/*
 * Handles the Accept button of the disclaimer dialog by setting first_install_settings to false in
 * the private memotionPref preferences of the fragment's activity.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DisclaimerAcceptListener implements DialogInterface.OnClickListener {
	DisclaimerAcceptListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// edit preferences
		Context ctx = settingsFragment.getActivity();
		SharedPreferences prefs = ctx.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first_install_settings", false);
		// commit writes synchronously on the click thread, and its boolean result is ignored.
		editor.commit();
	}
}
