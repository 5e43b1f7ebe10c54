/*
 * Shows a card with a title header, a block of text and a source line chosen from the title. For
 * horoscope cards the constructor appends the stored star sign to the title, and
 * setupInnerViewElements later tests that rewritten title to pick the attribution.
 */
package com.jalrofen.memotion;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TextCard extends Card {	
	
	protected String 	title;
	protected String 	text;
	protected Context 	context;	
		
	public TextCard(Context context, String title, String text) {		
		super(context);		
		this.title 	= title;
		this.text  	= text;
		this.context  = context;		
		
		// Set the header:
		CardHeader header = new CardHeader(this.context);
		// matches reads the resource string as a regular expression that must cover the whole
		// title, so a plain title equal to that string passes.
		if (this.title.matches(getContext().getString(R.string.horoscope))) {
			// Append the star sign to the title:
			StringBuilder sb = new StringBuilder();
			sb.append(this.title).append(" - ").append(AppPreferences.getStarSign(this.context)); 
			this.title = sb.toString();
		}
		header.setTitle(this.title); 
		this.addCardHeader(header);		 
		
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {	    
		TextView textView = (TextView) view.findViewById(R.id.tvText);
		textView.setText(text);
		// Different attribution text, according to card content:
		TextView attrView = (TextView) view.findViewById(R.id.tvAttribution);
		// startsWith is used because the constructor turned a horoscope title T into "T - sign",
		// which matches would no longer accept. Titles that fit none of these branches leave the
		// attribution view with its layout text.
		if (this.title.startsWith(getContext().getString(R.string.horoscope))) {
			attrView.setText("Source: www.findyourfate.com");
		} else if (this.title.matches(getContext().getString(R.string.world_news))) {
			attrView.setText("Source: BBC News");
		} else if (this.title.matches(getContext().getString(R.string.today_in_history))) {
			attrView.setText("Source: Wikipedia");
		}		
	}

}
