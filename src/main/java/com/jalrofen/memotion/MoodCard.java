/*
 * A cardslib card for one glossary entry, using the list_card_inner_content layout. Its header
 * shows the title, and the card's own title text shows the description. The header is built from
 * the fragment's activity, not from the passed context.
 */
package com.jalrofen.memotion;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public final class MoodCard extends Card {
    final GlossaryFragment fragment;
    protected String description;
    protected String title;

    public MoodCard(GlossaryFragment fragment, Context context, String title, String description) {
        super(context, R.layout.list_card_inner_content);
        this.fragment = fragment;
        this.title = title;
        this.description = description;
        CardHeader header = new CardHeader(fragment.getActivity());
        header.setTitle(this.title);
        addCardHeader(header);
        setTitle(this.description);
    }
}
