/*
 * Accept handler for the privacy policy dialog; it stores nothing, so the click only closes the
 * dialog through the dialog's default dismissal.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;

final class PrivacyAcceptListener implements DialogInterface.OnClickListener {
	PrivacyAcceptListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// do nothing, just ignore
	}
}
