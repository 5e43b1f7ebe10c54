/*
 * Stand-in for cardslib's CardView (not served here): a framed column with the header's title
 * over the card's inner layout, which the card fills in setupInnerViewElements.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Builds only the header title and the card's inner layout. Cardslib's own card view also handles
 * thumbnail, expand and swipe parts, which this stub never shows.
 */
public class CardView extends LinearLayout implements View.OnClickListener {
    private Card card;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(8, 8, 8, 8);
    }

    public void setCard(Card newCard) {
        card = newCard;
        removeAllViews();
        if (card.getCardHeader() != null) {
            TextView header = new TextView(getContext());
            header.setText(card.getCardHeader().getTitle());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextColor(Color.rgb(0x22, 0x22, 0x22));
            addView(header);
        }
        View inner = LayoutInflater.from(getContext()).inflate(card.getInnerLayout(), this, false);
        addView(inner);
        card.setupInnerViewElements(this, inner);
        setOnClickListener(card.isClickable() ? this : null);
        setClickable(card.isClickable());
    }

    public void replaceCard(Card newCard) {
        setCard(newCard);
    }

    @Override
    public void onClick(View v) {
        if (card != null && card.getOnClickListener() != null) {
            card.getOnClickListener().onClick(card, v);
        }
    }
}
