/*
 * Settings card that hands its Celsius and Fahrenheit radio buttons to the SettingsFragment,
 * stores the saved temperature units in host.units and checks the matching button.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class UnitsCard extends Card {
	protected Context context;
	final SettingsFragment host;

	public UnitsCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.preferred_units));
		addCardHeader(header);
	}
	
	@Override
	public final void setupInnerViewElements(ViewGroup parent, View units) {
		host.celsiusButton = (RadioButton) units.findViewById(R.id.rbCelsius);
		host.fahrenheitButton = (RadioButton) units.findViewById(R.id.rbFahrenheit);
		
		host.units = AppPreferences.getTemperatureUnits(host.getActivity());
	
		if (DebugLog.debugEnabled) {
			Log.d("memotion", "units: " + host.units);
		}
		
		// Only the exact value "metric" checks Celsius; every other value checks Fahrenheit, so
		// one of the two buttons is always checked.
		if(host.units.matches("metric")) {
			host.celsiusButton.setChecked(true);
		} else {
			host.fahrenheitButton.setChecked(true);
		}
	}
}
