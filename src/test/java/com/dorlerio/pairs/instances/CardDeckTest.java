package com.dorlerio.pairs.instances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlerio.pairs.Table;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CardDeckTest {

    /** Levels 0 to 54 are the classic game's, 27 is also time attack's. */
    @Test
    public void everyCardOfEveryLevelHasAPartnerAsTheGameJudgesPairs() {
        for (int id = 0; id <= 54; id++) {
            Level level = Level.getInstance(id);
            List<Card> left = new ArrayList<Card>(new CardDeck(level).getCards());
            assertEquals(level.getCardDeckSize(), left.size());
            // Restoring a game finds cards by suit and weight, so no two may be alike.
            assertEquals(left.size(), new HashSet<String>(Table.names(left)).size());
            while (!left.isEmpty()) {
                Card card = left.remove(0);
                int partner = 0;
                while (partner < left.size() && !Table.isPair(card, left.get(partner), level.isFindSameColor())) {
                    partner++;
                }
                assertTrue("level " + id + ": " + card.getCardSuit() + " " + card.getCardWeight(), partner < left.size());
                left.remove(partner);
            }
        }
    }
}
