package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import it.gmariotti.cardslib.library.a.a_2;
import it.gmariotti.cardslib.library.a.m;

/**
 * Text card for the history entry, with a fixed Wikipedia attribution.
 */
public final class TodayInHistoryCard extends a_2 {
	protected String title;
	protected String body;
	protected Context context;

	public TodayInHistoryCard(Context context, String title, String body) {
		super(context);
		this.title = title;
		this.body = body;
		this.context = context;

		m header = new m(this.context);
		header.a(title);
		a(header);
	}

	@Override
	public final void a(View convertView) {
		((TextView) convertView.findViewById(R.id.tvText)).setText(body);
		((TextView) convertView.findViewById(R.id.tvAttribution))
				.setText(context.getString(R.string.source_) + "Wikipedia");
	}
}
