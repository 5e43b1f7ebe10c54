/*
 * Settings card that stores its name field on the SettingsFragment and prefills the field with the
 * saved author name.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class NameCard extends Card {
	protected Context context;
	final SettingsFragment host;
	
	public NameCard(SettingsFragment host, Context context) {
		super(context);
		this.host = host;
		this.context = context;
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.enter_your_name));
		addCardHeader(header);
	}
	
	@Override
	public final void setupInnerViewElements(ViewGroup parent, View name) {
		host.nameInput = (EditText) name.findViewById(R.id.etCompName);
		String gname = AppPreferences.getAuthorName(context);
        // TextUtils.isEmpty is true for null or zero length, so a missing name leaves the field
        // with its layout text.
        if (!TextUtils.isEmpty(gname)) {
        	host.nameInput.setText(gname);
        }
	}
}
