/*
 * Settings card that stores its male and female radio buttons on the SettingsFragment and checks
 * the one that matches the saved sex.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class GenderCard extends Card  {
	protected Context context;
	final SettingsFragment host;
	
	public GenderCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.set_your_gender));
		addCardHeader(header);
	}
	
	@Override
	public final void setupInnerViewElements(ViewGroup parent, View gender) {
		host.maleButton = (RadioButton) gender.findViewById(R.id.rbMale);
		host.femaleButton = (RadioButton) gender.findViewById(R.id.rbFemale);
		String gsex = AppPreferences.getUserSex(context);
	
		if (DebugLog.debugEnabled) {
			Log.d("memotion", "gender: " + gsex);
		}
		
		// String.matches must match the whole value, so only exactly "M" or "F" checks a button;
		// any other stored value leaves both buttons unchecked.
		if(gsex.matches("M")) {
			host.maleButton.setChecked(true);
		} else if(gsex.matches("F")) {
			host.femaleButton.setChecked(true);
		}
	}
}
