/* Stand-in for cardslib's CardArrayAdapter: one stand-in CardView a card. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view is built in code here, where cardslib's adapter inflates a row layout.
        CardView view = convertView instanceof CardView ? (CardView) convertView : new CardView(getContext());
        view.replaceCard(getItem(position));
        return view;
    }
}
