package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.a_2;
import it.gmariotti.cardslib.library.a.m;

public final class DateOfBirthCard extends a_2  {
	protected Context context;
	final SettingsFragment host;
	
	public DateOfBirthCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		m header = new m(this.context);
		header.a(k().getString(R.string.set_your_date_of_birth));
		a(header);
	}
	
	@Override
	public final void a(View dob) {
		host.datePicker = (CustomDatePicker) dob.findViewById(R.id.dpDOB);
		int YEAR = AppPreferences.getBirthYear(context);
		
		// A stored year of 0 means no birth date was saved; the picker then keeps its own initial
		// date.
		if(YEAR != 0) {
			// Month is passed straight through to updateDate, so it must be stored in the picker's
			// own month numbering.
			int MONTH = AppPreferences.getBirthMonth(context);
			int DAY = AppPreferences.getBirthDay(context);
			host.datePicker.updateDate(YEAR, MONTH, DAY);
		}
	}
}
