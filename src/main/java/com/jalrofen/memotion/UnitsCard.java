package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import it.gmariotti.cardslib.library.a.a_2;
import it.gmariotti.cardslib.library.a.m;

public final class UnitsCard extends a_2 {
	protected Context context;
	final SettingsFragment host;

	public UnitsCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		m header = new m(this.context);
		header.a(k().getString(R.string.preferred_units));
		a(header);
	}
	
	@Override
	public final void a(View units) {
		host.celsiusButton = (RadioButton) units.findViewById(R.id.rbCelsius);
		host.fahrenheitButton = (RadioButton) units.findViewById(R.id.rbFahrenheit);
		
		// Stored on the host as well as shown, so the host keeps the current unit choice after
		// binding.
		host.units = AppPreferences.getUnits(host.d());
	
		if (DebugLog.debugEnabled) {
			Log.d("memotion", "units: " + host.units);
		}
		
		// Anything other than exactly "metric", including an empty value, selects Fahrenheit.
		if(host.units.matches("metric")) {
			host.celsiusButton.setChecked(true);
		} else {
			host.fahrenheitButton.setChecked(true);
		}
	}
}
