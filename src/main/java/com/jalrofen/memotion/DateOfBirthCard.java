/*
 * Settings card that hands its date picker to the SettingsFragment and preloads the picker with
 * the saved date of birth.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class DateOfBirthCard extends Card  {
	protected Context context;
	final SettingsFragment host;
	
	public DateOfBirthCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.set_your_date_of_birth));
		addCardHeader(header);
	}
	
	@Override
	public final void setupInnerViewElements(ViewGroup parent, View dob) {
		host.datePicker = (CustomDatePicker) dob.findViewById(R.id.dpDOB);
		int YEAR = AppPreferences.getDobYear(context);
		
		// A saved year of 0 counts as no birth date stored, so the picker keeps its starting date;
		// month and day are read only when a year exists.
		if(YEAR != 0) {
			int MONTH = AppPreferences.getDobMonth(context);
			int DAY = AppPreferences.getDobDay(context);
			host.datePicker.updateDate(YEAR, MONTH, DAY);
		}
	}
}
