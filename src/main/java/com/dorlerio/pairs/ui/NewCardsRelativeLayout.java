/*
 * Builds a single row of card slots with the same width formula as the game board, so the cards
 * line up with its columns. Only the first two cells get card layouts, with ids card_layout_0 and
 * card_layout_1, and the rest are empty layouts. The row height is stored and applied to the
 * layout parameters whenever they are read.
 */
package com.dorlerio.pairs.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlerio.pairs.R;

public class NewCardsRelativeLayout extends RelativeLayout {

    private int layoutHeight;

    public NewCardsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        populate(context);
    }

    public NewCardsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        populate(context);
    }

    public NewCardsRelativeLayout(Context context) {
        super(context);
        populate(context);
    }

    /**
     * Requires an Activity context for inflation. If cards_per_line is below 2, fewer than two
     * card views are created.
     */
    private void populate(Context context) {
        final int cardsPerLine = getResources().getInteger(R.integer.cards_per_line);
        final int cardWidth = (context.getResources().getDisplayMetrics().widthPixels -
                (int)(context.getResources().getDimension(R.dimen.card_padding) * 2)) / cardsPerLine;
        final int cardHeight = (int)(cardWidth * 1.4f);
        this.layoutHeight = cardHeight;
        for (int i = 0; i < cardsPerLine; i++) {
            View cardView;
            if (i <= 1) {
                cardView = ((Activity) context).getLayoutInflater().inflate(R.layout.card_layout, null);
            } else {
                cardView = ((Activity) context).getLayoutInflater().inflate(R.layout.empty_card_layout, null);
            }
            LayoutParams lp = new LayoutParams(cardWidth, cardHeight);
            switch (i) {
                case 0:
                    cardView.setId(R.id.card_layout_0);
                    break;
                case 1:
                    cardView.setId(R.id.card_layout_1);
                    break;
                default:
                    break;
            }
            // Only the left margin is set because every cell sits on the one row; cell i starts i
            // card widths from the left.
            lp.leftMargin = cardWidth * i;
            addView(cardView, lp);
        }
    }

    /**
     * Forces the parent to size this view to exactly one card height.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        final ViewGroup.LayoutParams lp = super.getLayoutParams();
        lp.height = layoutHeight;
        return lp;
    }
}
