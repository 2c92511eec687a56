/*
 * Builds the game board as a grid of card views sized from the screen width. Every constructor
 * calls populate, which inflates one card layout per deck slot, gives each an id looked up by
 * name, and fills the rest of the last row with empty layouts. The grid height it computes is
 * stored and written into the layout parameters on each read.
 */
package com.dorlerio.pairs.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlerio.pairs.R;
import com.dorlerio.pairs.instances.CardDeck;

public class GameTableRelativeLayout extends RelativeLayout {

    private int layoutHeight;

    public GameTableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        populate(context);
    }

    public GameTableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        populate(context);
    }

    public GameTableRelativeLayout(Context context) {
        super(context);
        populate(context);
    }

    /**
     * The context must be an Activity, because inflation goes through its layout inflater. For
     * example, a 720 px screen with 8 px padding and 4 cards per line gives cards (720 - 16) / 4 =
     * 176 px wide and 246 px tall.
     */
    private void populate(Context context) {
        int cardsPerLine = getResources().getInteger(R.integer.cards_per_line);
        int cardWidth = (context.getResources().getDisplayMetrics().widthPixels -
                (int)(context.getResources().getDimension(R.dimen.card_padding) * 2)) / cardsPerLine;
        int cardHeight = (int)(cardWidth * 1.4f);
        // Rounds the row count up. If the deck held 18 cards at 4 per line, 18 / 4 gives 4 rows
        // holding 16, so a fifth row is added and its last two cells get empty layouts.
        int linesCount = CardDeck.MAX_CARD_COUNT / cardsPerLine;
        if (linesCount * cardsPerLine < CardDeck.MAX_CARD_COUNT)
            linesCount++;
        layoutHeight = cardHeight * linesCount;
        int num = 0;
        for (int i = 0; i < linesCount; i++) {
            for (int j = 0; j < cardsPerLine; j++) {
                LayoutParams lp = new LayoutParams(cardWidth, cardHeight);
                lp.leftMargin = cardWidth * j;
                lp.topMargin = cardHeight * i;
                View cardView;
                if (num < CardDeck.MAX_CARD_COUNT) {
                    cardView = ((Activity) context).getLayoutInflater().inflate(R.layout.card_layout, null);
                    // getIdentifier returns 0 when no id resource has that name, so an id named
                    // card_layout_N must exist for every slot below the deck size.
                    cardView.setId(getIdByName("card_layout_" + num, context));
                } else {
                    cardView = ((Activity) context).getLayoutInflater().inflate(R.layout.empty_card_layout, null);
                }
                addView(cardView, lp);
                num++;
            }
        }
    }

    private int getIdByName(String idValue, Context context) {
        return context.getResources().getIdentifier(idValue, "id", context.getPackageName());
    }

    /**
     * Overwrites the height on every read, so the parent lays this view out at the full grid
     * height computed in populate.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        final ViewGroup.LayoutParams lp = super.getLayoutParams();
        lp.height = layoutHeight;
        return lp;
    }
}
