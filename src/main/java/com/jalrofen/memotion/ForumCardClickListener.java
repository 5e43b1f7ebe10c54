/*
 * Opens one of two forum pages in a browser, depending on the clicked card's id: id 1 opens the
 * first page and id 2 the second. Any other id does nothing.
 */
package com.jalrofen.memotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;

final class ForumCardClickListener implements Card.OnCardClickListener
{
	final ForumCard card;

	ForumCardClickListener(ForumCard forumCard)
	{
		card = forumCard;
	}
	
	@Override
	public void onClick(Card card, View view)
	{
        // Card ids are strings, so they must be numeric to be parsed here.
        int intId=Integer.valueOf(card.getId());
		if (DebugLog.debugEnabled)
			Log.i("memotion","Card ID: " + intId);
        
        switch(intId)
        {
            case 1:
            	String urlNew = "https://forum.example/memotion";
            	if (DebugLog.debugEnabled)
            		Log.i("memotion","ExecuteIntent webSearch: " + urlNew);
            	Intent webNew = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNew));
            	// NEW_TASK lets the browser start as a separate task.
            	webNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        try
    	        {
    	        	// The parameter card shadows the field, so this.card is needed to reach the
    	        	// stored ForumCard and its owner.
    	        	this.card.owner.getActivity().startActivity(webNew);
    	        } catch (ActivityNotFoundException e)
    	        {
    	        	// Without a browser, only a stack trace is printed.
    	        	e.printStackTrace();
    	        }
                break;
            case 2:
            	String urlDiscussion = "https://forum.example/memotion/topic";
            	if (DebugLog.debugEnabled)
            		Log.i("memotion","ExecuteIntent webSearch: " + urlDiscussion);
            	Intent webDiscussion = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDiscussion));
            	webDiscussion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        try
    	        {
    	        	this.card.owner.getActivity().startActivity(webDiscussion);
    	        } catch (ActivityNotFoundException e)
    	        {
    	        	e.printStackTrace();
    	        }
                break; 
            default:
            	break;
        }			
	}
}
