/*
 * Card that shows the today-in-history text under the given title, credited to Wikipedia after the
 * localized source label. TodayFragment builds a new one for each update and swaps it into the
 * card view.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class TodayInHistoryCard extends Card {
	protected String title;
	protected String body;
	protected Context context;

	/**
	 * The title goes into the header at construction, while the body is kept until the inner view
	 * is set up.
	 */
	public TodayInHistoryCard(Context context, String title, String body) {
		super(context);
		this.title = title;
		this.body = body;
		this.context = context;

		CardHeader header = new CardHeader(this.context);
		header.setTitle(title);
		addCardHeader(header);
	}

	@Override
	public final void setupInnerViewElements(ViewGroup parent, View convertView) {
		((TextView) convertView.findViewById(R.id.tvText)).setText(body);
		((TextView) convertView.findViewById(R.id.tvAttribution))
				.setText(context.getString(R.string.source_) + "Wikipedia");
	}
}
