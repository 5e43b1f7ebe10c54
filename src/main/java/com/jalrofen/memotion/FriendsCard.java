/*
 * Shows a card under the friends header with one user's name and thumbnail. The constructor keeps
 * both values, and setupInnerViewElements writes them into the name and image views of the inner
 * layout.
 */
package com.jalrofen.memotion;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class FriendsCard extends Card {
	
	protected String 	userName;	
	protected Bitmap 	userThumb;
	protected Context 	context;	
		
	public FriendsCard(Context context, String userName, Bitmap userThumb) {
		
		super(context);
		
		this.userName 	= userName;
		this.userThumb = userThumb;
		this.context  	= context;		
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.friends)); 
		this.addCardHeader(header);
		 
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {    
		TextView titleView = (TextView) view.findViewById(R.id.tvUserName);
		titleView.setText(userName);
		// The bitmap is set exactly as passed; it is not scaled or copied here.
		ImageView thumbView = (ImageView) view.findViewById(R.id.ivUserThumb);
		thumbView.setImageBitmap(userThumb);							
	}

}
