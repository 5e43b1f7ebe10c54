package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import it.gmariotti.cardslib.library.a.a_2;
import it.gmariotti.cardslib.library.a.m;

public final class GenderCard extends a_2  {
	protected Context context;
	final SettingsFragment host;
	
	public GenderCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		m header = new m(this.context);
		header.a(k().getString(R.string.set_your_gender));
		a(header);
	}
	
	@Override
	public final void a(View gender) {
		host.maleButton = (RadioButton) gender.findViewById(R.id.rbMale);
		host.femaleButton = (RadioButton) gender.findViewById(R.id.rbFemale);
		// Logged and matched below without a null check, so getGender must return a non-null
		// string.
		String gsex = AppPreferences.getGender(context);
	
		if (DebugLog.debugEnabled) {
			Log.d("memotion", "gender: " + gsex);
		}
		
		// matches() needs the whole string to equal "M" or "F"; any other stored value leaves both
		// buttons unchecked.
		if(gsex.matches("M")) {
			host.maleButton.setChecked(true);
		} else if(gsex.matches("F")) {
			host.femaleButton.setChecked(true);
		}
	}
}
