/*
 * Card that holds one weather snapshot: description, icon, high, low, sunrise, sunset and current
 * temperature. Each value is kept as given and written into the matching view of the inner layout
 * when that layout is set up. TodayFragment builds a new instance for every weather update rather
 * than changing an existing one.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class WeatherCard extends Card {
	/**
	 * All text values are strings that arrive already formatted and are shown unchanged; the card
	 * does no unit conversion or formatting of its own.
	 */
	protected String description;
	protected Bitmap icon;
	protected String maxTemperature;
	protected String minTemperature;
	protected String sunrise;
	protected String sunset;
	protected String currentTemperature;
	protected Context context;

	public WeatherCard(Context context,
			String description,
			Bitmap icon,
			String maxTemperature,
			String minTemperature,
			String sunrise,
			String sunset,
			String currentTemperature) {
		super(context);
		this.description = description;
		this.icon = icon;
		this.sunrise = sunrise;
		this.sunset = sunset;
		this.maxTemperature = maxTemperature;
		this.minTemperature = minTemperature;
		this.currentTemperature = currentTemperature;
		this.context = context;

		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.weather));
		addCardHeader(header);
	}

	@Override
	public final void setupInnerViewElements(ViewGroup parent, View convertView) {
		((TextView) convertView.findViewById(R.id.wDescription)).setText(description);
		((TextView) convertView.findViewById(R.id.wCurrent)).setText(currentTemperature);
		((TextView) convertView.findViewById(R.id.wTMax)).setText(maxTemperature);
		((TextView) convertView.findViewById(R.id.wTMin)).setText(minTemperature);
		((TextView) convertView.findViewById(R.id.wSunrise)).setText(sunrise);
		((TextView) convertView.findViewById(R.id.wSunset)).setText(sunset);

		ImageView weatherIcon = (ImageView) convertView.findViewById(R.id.weatherIcon);
		// A null icon leaves the ImageView showing whatever its layout or an earlier binding set.
		if (icon != null) {
			weatherIcon.setImageBitmap(icon);
		}
	}
}
