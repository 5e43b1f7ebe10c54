/*
 * Stand-in for cardslib's Card (not served on any registry here): a header, an inner layout
 * and a title, shown by the stand-in CardView.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrofen.memotion.R;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    protected int mInnerLayout = R.layout.list_card_inner_content;
    protected CardHeader mCardHeader;
    protected String mTitle;
    protected String mId;
    protected OnCardClickListener mOnClickListener;
    protected boolean mIsClickable;

    public Card(Context context) {
        this(context, R.layout.list_card_inner_content);
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void setInnerLayout(int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void addCardHeader(CardHeader header) {
        mCardHeader = header;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
        mIsClickable = listener != null;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    /** Fills the inner layout; by default it shows the title in the simple inner layout. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView title = (TextView) view.findViewById(R.id.card_main_inner_simple_title);
        // A null title leaves the text as it was here, whereas cardslib's Card sets it regardless.
        if (title != null && mTitle != null) {
            title.setText(mTitle);
        }
    }
}
