package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

/*
 * This represents the emotion analysis rating card
 */

public final class RatingCard extends Card implements RatingBar.OnRatingBarChangeListener {
	protected String title;
	protected String id;
	protected Context context;
	protected EditText etVote;

	/**
	 * A null id leaves the card able to disable its rating bar without ever uploading a rating.
	 */
	public RatingCard(Context context, String title, String id) {
		super(context);
		this.title = title;
		this.id = id;		
		this.context = context;
		
		// header
		CardHeader header = new CardHeader(this.context);
		header.setTitle(this.title);
		addCardHeader(header);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		etVote = (EditText) view.findViewById(R.id.etVote);
		
		// set rating text
		TextView tvVote = (TextView) view.findViewById(R.id.tvVote);
		tvVote.setText(R.string.please_rate_the_emotional_analysis_);
		
		View tmView = view.findViewById(R.id.rbVote);
		RatingBar rbVote = (RatingBar) tmView;
		rbVote.setEnabled(true);
		rbVote.setOnRatingBarChangeListener(this);
	}
	
	/*
	 * Handles rating submission
	 * @see android.widget.RatingBar.OnRatingBarChangeListener#onRatingChanged(android.widget.RatingBar, float, boolean)
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (fromUser) {
			String rbvValue, ratingText;
	
			// Without a shown separator a whole rating like 4.0 formats as "4", while 3.5 keeps
			// its fraction after a dot in every locale.
			DecimalFormat oneDigit = new DecimalFormat();
			oneDigit.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
			oneDigit.setDecimalSeparatorAlwaysShown(false); // decimal separator only when needed
			rbvValue = oneDigit.format(rating);
			ratingText = "Rating set to: " + rbvValue;
			if (DebugLog.debugEnabled) {
				Log.v("memotion", ratingText);
			}
	
			// send the rating with the user's comment
			if (id != null) {
				String commentValue = "";				
				if (etVote != null) {
					commentValue = etVote.getText().toString();
					if (TextUtils.isEmpty(commentValue)) {
						commentValue = "No user comments";
					}	
				} else {
					commentValue = "No user comments";					
				}
				
				// From API 11 the thread pool executor lets the upload run in parallel instead of
				// queueing behind other serial tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					MoodUploader moodUploader = new MoodUploader(null, id, rbvValue, commentValue);
					moodUploader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					MoodUploader moodUploader = new MoodUploader(null, id, rbvValue, commentValue);
					moodUploader.execute();
				}
				
				// etVote is only set in setupInnerViewElements, and a layout may leave it null.
				if (etVote != null) {
					etVote.setText("");
					etVote.setHint(R.string.thanks_for_rating_);
					etVote.setEnabled(false);
				}
			}
			
			// Disabling the bar after one user change allows one submission per card.
			ratingBar.setEnabled(false);
		}
	}	
}
