/*
 * Cardslib card for a web link. The constructor keeps the title text and thumbnail bitmap, and
 * adds a header whose title comes from the Web_link string resource. setupInnerViewElements later
 * copies both values into the inner layout's views whenever the library binds that layout.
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

/**
 * Card showing an entry's web link and the picture chosen from that page.
 */
public final class WebLinkCard extends Card {
	protected String 	title;
	protected Bitmap 	thumb;
	protected Context 	context;

	public WebLinkCard(Context context, String title, Bitmap thumb) {
		super(context);
		this.title 	= title;
		this.thumb 	= thumb;
		this.context  	= context;
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.Web_link));
		this.addCardHeader(header);
	}

	/**
	 * Expects the inner layout to hold tvWebLink and ivWebThumb; a null thumb leaves the image
	 * view without a picture.
	 */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		TextView titleView = (TextView) view.findViewById(R.id.tvWebLink);
		titleView.setText(title);
		ImageView thumbView = (ImageView) view.findViewById(R.id.ivWebThumb);
		thumbView.setImageBitmap(thumb);
	}
}
