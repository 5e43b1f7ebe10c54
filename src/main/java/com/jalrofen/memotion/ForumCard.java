/*
 * A cardslib card for the help screen, with the title in a header and the description as body
 * text, whose clicks go to ForumCardClickListener. The owning HelpFragment supplies the activity
 * both for the header and for starting intents.
 */
package com.jalrofen.memotion;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class ForumCard extends Card
{
	/**
	 * The click listener reaches the activity through this field.
	 */
	final HelpFragment owner;
	
	protected String title;
	protected String description;
	
	//Constructor with a custom inner layout
	public ForumCard(HelpFragment context, Context activity, String title, String description)
	{
		super(activity, R.layout.list_card_inner_content);
		owner = context;
		this.title = title;
		this.description = description;
	
		// Must run after the fields are set, because the header reads title.
		init();
	}
	
	//Init
	private void init()
	{
		//Add Header
		CardHeader header = new CardHeader(owner.getActivity());
		header.setTitle(this.title);
		this.addCardHeader(header);
			
		//Set click listener
		this.setOnClickListener(new ForumCardClickListener(this));
		
		// Card.setTitle receives the description, so it becomes the card's main text under the
		// header.
		this.setTitle(this.description);
	}
}
