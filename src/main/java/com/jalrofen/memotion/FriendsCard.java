package com.jalrofen.memotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Card showing a user name and thumbnail under a fixed Friends header.
 */
public final class FriendsCard extends it.gmariotti.cardslib.library.a.a_2 {
	
	protected String 	userName;	
	protected Bitmap 	userThumb;
	protected Context 	context;	
		
	public FriendsCard(Context context, String userName, Bitmap userThumb) {
		
		super(context);
		
		this.userName 	= userName;
		this.userThumb = userThumb;
		this.context  	= context;		
		
		it.gmariotti.cardslib.library.a.m header = new it.gmariotti.cardslib.library.a.m(this.context);
		header.a(k().getString(R.string.friends)); 
		this.a(header);
		 
	}

	@Override
	public void a(View view) {    
		TextView titleView = (TextView) view.findViewById(R.id.tvUserName);
		titleView.setText(userName);
		ImageView thumbView = (ImageView) view.findViewById(R.id.ivUserThumb);
		thumbView.setImageBitmap(userThumb);							
	}

}
