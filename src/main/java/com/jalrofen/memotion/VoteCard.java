/*
 * Feedback card with a rating bar and a comment field, which VisualiseFragment controls through
 * its static fields. The view is published with the bar disabled, so the bar has to be enabled
 * from outside before anyone can rate. A user's rating is formatted, uploaded with the comment and
 * the analysis id, and then the card locks itself.
 */
package com.jalrofen.memotion;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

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

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class VoteCard extends Card implements RatingBar.OnRatingBarChangeListener {
	
	protected String 	title;	
	protected Context 	context;	
		
	public VoteCard(Context context, String title) {		
		super(context);		
		this.title 	  = title;
		this.context  = context;		
		
		CardHeader header = new CardHeader(this.context);
		header.setTitle(this.title); 
		this.addCardHeader(header);		 
		
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		// Stored statically so that VisualiseFragment's setters can reach views built inside this
		// card; each new view build replaces them.
		VisualiseFragment.commentField = (EditText) view.findViewById(R.id.etVote);
	    TextView tvField = (TextView) view.findViewById(R.id.tvVote);
	    tvField.setText(R.string.please_rate_the_emotional_analysis_);
	    VisualiseFragment.ratingBar = (RatingBar) view.findViewById(R.id.rbVote);
	    VisualiseFragment.ratingBar.setEnabled(false);
	    VisualiseFragment.ratingBar.setOnRatingBarChangeListener(this);
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
		boolean fromUser) {
		
		// Changes made in code, such as setRating, arrive with fromUser false and are ignored, so
		// only a user's touch leads to an upload.
		if (fromUser) {
			DecimalFormat df = new DecimalFormat();
			// Whole ratings format without a separator, so a rating of 4.0 gives "4" and 3.5 gives
			// "3.5", with a dot in every locale.
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
			df.setDecimalSeparatorAlwaysShown(false);				
			String ratingText = df.format(rating);
			if (DebugLog.debugEnabled) Log.v("memotion","Rating set to: " + ratingText);
			// Upload the rating:
			if (VisualiseFragment.analysisId != null) {
				// This is reached only when an analysis id is set. Without one nothing is
				// uploaded, but the bar is still disabled below.
				String comment = null;
				if (VisualiseFragment.commentField != null && 
						! TextUtils.isEmpty(VisualiseFragment.commentField.getText().toString())) {
					comment = VisualiseFragment.commentField.getText().toString();
				} else {
					// This placeholder is sent when the field is missing or empty.
					comment = "No user comments";
				}				
				// The FLAC recording is uploaded with the id, rating text and comment, using the
				// thread-pool executor from HONEYCOMB on instead of the serial default.
				File file = new File(ActivityVisualise.flacFilePath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new MoodUploader(file,VisualiseFragment.analysisId,ratingText,comment)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new MoodUploader(file,VisualiseFragment.analysisId,ratingText,comment).execute();
				}								
				// Clear the comment field:
				VisualiseFragment.commentField.setText("");
				// Replace the hint:
				VisualiseFragment.commentField.setHint(R.string.thanks_for_your_feedback_);
				// A field disabled this way stays disabled, because nothing in this card turns it
				// back on.
				VisualiseFragment.commentField.setEnabled(false);
			}			
			// Only one rating per card: the bar stays disabled until setVoteEnabled turns it back
			// on.
			ratingBar.setEnabled(false);		
		}
	}

}
