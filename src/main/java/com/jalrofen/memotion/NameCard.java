package com.jalrofen.memotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import it.gmariotti.cardslib.library.a.a_2;
import it.gmariotti.cardslib.library.a.m;

/**
 * Settings card that binds the name field into the host fragment, which reads it back later.
 */
public final class NameCard extends a_2 {
	protected Context context;
	final SettingsFragment host;
	
	public NameCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		m header = new m(this.context);
		header.a(k().getString(R.string.enter_your_name));
		a(header);
	}
	
	@Override
	public final void a(View name) {
		host.nameInput = (EditText) name.findViewById(R.id.etCompName);
		String gname = AppPreferences.getName(context);
        // An empty or null stored name leaves the field as inflated, so a blank name never
        // overwrites the layout's default text.
        if (!TextUtils.isEmpty(gname)) {
        	host.nameInput.setText(gname);
        }
	}
}
