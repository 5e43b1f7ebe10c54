/*
 * Long-pressing the disclaimer text opens the privacy policy dialog; returning true marks the long
 * press as consumed.
 */
package com.jalrofen.memotion;

import android.view.View;

final class PrivacyLongClickListener implements View.OnLongClickListener {
	PrivacyLongClickListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public boolean onLongClick(View v) {
		settingsFragment.showPrivacyPolicy();
		return true;
	}
}
