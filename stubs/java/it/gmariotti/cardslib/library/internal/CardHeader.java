/* Stand-in for cardslib's CardHeader: the card's title line. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardHeader {
    protected Context mContext;
    protected String mTitle;

    public CardHeader(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
