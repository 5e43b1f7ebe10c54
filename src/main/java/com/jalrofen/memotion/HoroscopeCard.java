/*
 * Card that shows a horoscope text with the saved star sign in its title, credited to
 * findyourfate.com after the localized source label.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class HoroscopeCard extends Card {
	protected String title;
	protected String body;
	protected Context context;

	public HoroscopeCard(Context context, String title, String body) {
		super(context);
		this.title = title;
		this.body = body;
		this.context = context;

		CardHeader header = new CardHeader(this.context);
		// The star sign is appended to the given title, so a title "X" with sign "Y" shows as "X -
		// Y"; the sign is read once, when the card is built.
		this.title += " - " + AppPreferences.getStarSign(this.context);
		header.setTitle(this.title);
		addCardHeader(header);
	}

	@Override
	public final void setupInnerViewElements(ViewGroup parent, View convertView) {
		((TextView) convertView.findViewById(R.id.tvText)).setText(body);
		((TextView) convertView.findViewById(R.id.tvAttribution))
				.setText(context.getString(R.string.source_) + "www.findyourfate.com");
	}
}
