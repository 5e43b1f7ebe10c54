/*
 * Shows one card, headed with the emotion-analysis title, whose body fills nine text views from
 * nine strings given up front. The constructor only stores the values and adds the header.
 * setupInnerViewElements copies them into the inner layout once the card library has built it, so
 * that layout must contain every id looked up there.
 */
package com.jalrofen.memotion;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class EmotionsCard extends Card {
	
	/**
	 * Values are kept as given and shown as they are, with no parsing or formatting.
	 */
	protected String 	mgpValue;
	protected String 	mgsValue;
	protected String 	cmpValue;
	protected String 	cmsValue;
	protected String 	tvValue;
	protected String 	tmValue;
	protected String 	cmValue;
	protected String 	offsetValue;
	protected String 	durationValue;
	protected Context 	context;
			
	/**
	 * The nine values are all Strings, so swapping two still compiles and shows a value under the
	 * wrong label; the order must match the fields assigned below.
	 */
	public EmotionsCard(Context context, String mgp, String mgs, String cmp, 
			String cms, String tv, String tm, String cm, String offset, String duration) {
		
		super(context);
		
		this.mgpValue 		= mgp;
		this.mgsValue 		= mgs;
		this.cmpValue 		= cmp;
		this.cmsValue 		= cms;
		this.tvValue  		= tv;
		this.tmValue  		= tm;
		this.cmValue  		= cm;
		this.offsetValue	= offset;
		this.durationValue	= duration;
		this.context  		= context;				
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(getContext().getString(R.string.emotion_analysis)); 
		this.addCardHeader(header);		 
		
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {	    
		// Each value goes to the view with the matching id. If an id is missing from the inner
		// layout, findViewById returns null and the setText call throws.
		TextView mgpView = (TextView) view.findViewById(R.id.tvMGPEntry);
		mgpView.setText(mgpValue);
		TextView mgsView = (TextView) view.findViewById(R.id.tvMGSEntry);
		mgsView.setText(mgsValue);
		TextView cmpView = (TextView) view.findViewById(R.id.tvCMPEntry);
		cmpView.setText(cmpValue);
		TextView cmsView = (TextView) view.findViewById(R.id.tvCMSEntry);
		cmsView.setText(cmsValue);	
		TextView tmView = (TextView) view.findViewById(R.id.tvTMEntry);
		tmView.setText(tmValue);
		TextView cmView = (TextView) view.findViewById(R.id.tvCMEntry);
		cmView.setText(cmValue);
		TextView tvView = (TextView) view.findViewById(R.id.tvTVEntry);
		tvView.setText(tvValue);
		TextView offsetView = (TextView) view.findViewById(R.id.tvOffsetEntry);
		offsetView.setText(offsetValue);		
		TextView durationView = (TextView) view.findViewById(R.id.tvDurationEntry);
		durationView.setText(durationValue);		
	}

}
