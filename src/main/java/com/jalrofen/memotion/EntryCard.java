/*
 * Shows one emotion analysis result as nine text values on a card. The constructor stores the
 * strings and attaches a header titled from a string resource. setupInnerViewElements then writes
 * each stored value into the TextView with the matching id in the view it is given.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

/*
 * This represents the emotion analysis result card
 */

public final class EntryCard extends Card {
	protected String offsetValue;
	protected String durationValue;
	protected String mgpValue;
	protected String mgsValue;
	protected String cmpValue;
	protected String cmsValue;
	protected String tmValue;
	protected String cmValue;
	protected String tvValue;
	/**
	 * Kept on this card and used to build the header.
	 */
	protected Context context;

	/**
	 * Parameter order differs from field order: tvValue comes before tmValue and cmValue, and
	 * offset and duration come last. Callers must pass arguments in exactly this order.
	 */
	public EntryCard(Context context, String mgpValue, String mgsValue, String cmpValue,
			String cmsValue, String tvValue, String tmValue, String cmValue,
			String offsetValue, String durationValue) {
		super(context);
		this.mgpValue = mgpValue;
		this.mgsValue = mgsValue;
		this.cmpValue = cmpValue;
		this.cmsValue = cmsValue;
		this.tvValue = tvValue;				
		this.tmValue = tmValue;
		this.cmValue = cmValue;
		this.offsetValue = offsetValue;
		this.durationValue = durationValue;
		this.context = context;
		
		// header
		CardHeader header = new CardHeader(this.context);
		// The header is created and attached in the constructor, so it exists before any inner
		// view is set up.
		header.setTitle(getContext().getString(R.string.emotion_analysis));
		addCardHeader(header);
	}
	
	/**
	 * Looks up all nine TextViews by id in the given view. The layout must contain every id,
	 * because a missing one makes findViewById return null and setText throw.
	 */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		TextView tvMGPEntry = (TextView) view.findViewById(R.id.tvMGPEntry);
		tvMGPEntry.setText(mgpValue);

		TextView tvMGSEntry = (TextView) view.findViewById(R.id.tvMGSEntry);
		tvMGSEntry.setText(mgsValue);

		TextView tvCMPEntry = (TextView) view.findViewById(R.id.tvCMPEntry);
		tvCMPEntry.setText(cmpValue);

		TextView tvCMSEntry = (TextView) view.findViewById(R.id.tvCMSEntry);
		tvCMSEntry.setText(cmsValue);

		TextView tvTMEntry = (TextView) view.findViewById(R.id.tvTMEntry);
		tvTMEntry.setText(tmValue);

		TextView tvCMEntry = (TextView) view.findViewById(R.id.tvCMEntry);
		tvCMEntry.setText(cmValue);
		
		TextView tvTVEntry = (TextView) view.findViewById(R.id.tvTVEntry);
		tvTVEntry.setText(tvValue);
		
		TextView tvOffsetEntry = (TextView) view.findViewById(R.id.tvOffsetEntry);
		tvOffsetEntry.setText(offsetValue);

		TextView tvDurationEntry = (TextView) view.findViewById(R.id.tvDurationEntry);
		tvDurationEntry.setText(durationValue);		
	}
}
