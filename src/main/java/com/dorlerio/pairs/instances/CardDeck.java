/*
 * Builds a shuffled list of paired cards for a level: the level's deck size decides how many pairs
 * are added, and its same-color setting decides which cards come first. Each pair is two cards of
 * one weight in two suits of one color, heart with diamond or cross with peak. In the other mode
 * the constructor also leaves copies of the most recently added pair in a second list, while
 * same-color mode leaves that list empty. Only the main list is written to and read from a Parcel,
 * and setEnabled passes the state to each card in it.
 */
package com.dorlerio.pairs.instances;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardDeck implements Parcelable{

	/**
	 * Wrapped by Collections.synchronizedList, so each single call such as add or get locks the
	 * list's own monitor.
	 */
	private List<Card> mCards = Collections.synchronizedList(new ArrayList<Card>());
	/**
	 * Holds the last pair added in the non-same-color mode, as new Card objects equal in suit and
	 * weight to the ones in mCards but not the same instances.
	 */
	private List<Card> mNewCards = Collections.synchronizedList(new ArrayList<Card>());
	/**
	 * Equals the highest threshold the constructor checks; deck sizes above it still yield 56
	 * cards.
	 */
	public static final int MAX_CARD_COUNT = 56;

	/**
	 * Restores only mCards, as a count followed by that many parceled cards, matching
	 * writeToParcel; mNewCards keeps the empty list from its initializer.
	 */
	private CardDeck(Parcel in){

		int count = in.readInt();
		mCards = Collections.synchronizedList(new ArrayList<Card>());
		for (int i = 0; i < count; i++){

			Card card = in.readParcelable(Card.class.getClassLoader());
			mCards.add(card);
		}
	}

	/**
	 * Compares the deck size against even thresholds from 4 to 56, and each threshold passed adds
	 * its cards on top of the earlier ones before the final shuffle. Sizes below 4 leave an empty
	 * deck, and an odd size is rounded down: 7 passes 4 and 6 and gives 6 cards.
	 */
	public CardDeck(Level level){

		int cardDeckSize = level.getCardDeckSize();
		// Same-color mode fills weights in order, all four suits of one weight before the next;
		// size 10 gives the twos of every suit, the threes of every suit and the heart and diamond
		// fours.
		if (level.isFindSameColor()){

			// No new cards are tracked in this mode, so getNewCards returns an empty list.
			mNewCards.clear();
			// The first step adds two pairs at once, which is why the thresholds start at 4 and
			// then rise by 2.
			if (cardDeckSize >= 4){

				mCards.add(new Card(CardSuit.HEART, CardWeight.TWO));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.TWO));
				mCards.add(new Card(CardSuit.CROSS, CardWeight.TWO));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.TWO));
			}
			// Size 6 stops here: the four twos plus the heart and diamond threes.
			if (cardDeckSize >= 6){

				mCards.add(new Card(CardSuit.HEART, CardWeight.THREE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.THREE));
			}
			if (cardDeckSize >= 8){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.THREE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.THREE));
			}
			if (cardDeckSize >= 10){

				mCards.add(new Card(CardSuit.HEART, CardWeight.FOUR));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.FOUR));
			}
			if (cardDeckSize >= 12){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.FOUR));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.FOUR));
			}
			if (cardDeckSize >= 14){

				mCards.add(new Card(CardSuit.HEART, CardWeight.FIVE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.FIVE));
			}
			if (cardDeckSize >= 16){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.FIVE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.FIVE));
			}
			if (cardDeckSize >= 18){

				mCards.add(new Card(CardSuit.HEART, CardWeight.SIX));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.SIX));
			}
			if (cardDeckSize >= 20){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.SIX));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.SIX));
			}
			if (cardDeckSize >= 22){

				mCards.add(new Card(CardSuit.HEART, CardWeight.SEVEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.SEVEN));
			}
			if (cardDeckSize >= 24){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.SEVEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.SEVEN));
			}
			if (cardDeckSize >= 26){

				mCards.add(new Card(CardSuit.HEART, CardWeight.EIGHT));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.EIGHT));
			}
			if (cardDeckSize >= 28){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.EIGHT));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.EIGHT));
			}
			if (cardDeckSize >= 30){

				mCards.add(new Card(CardSuit.HEART, CardWeight.NINE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.NINE));
			}
			if (cardDeckSize >= 32){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.NINE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.NINE));
			}
			if (cardDeckSize >= 34){

				mCards.add(new Card(CardSuit.HEART, CardWeight.TEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.TEN));
			}
			if (cardDeckSize >= 36){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.TEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.TEN));
			}
			if (cardDeckSize >= 38){

				mCards.add(new Card(CardSuit.HEART, CardWeight.JACK));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.JACK));
			}
			if (cardDeckSize >= 40){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.JACK));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.JACK));
			}
			if (cardDeckSize >= 42){

				mCards.add(new Card(CardSuit.HEART, CardWeight.QUEEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.QUEEN));
			}
			if (cardDeckSize >= 44){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.QUEEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.QUEEN));
			}
			if (cardDeckSize >= 46){

				mCards.add(new Card(CardSuit.HEART, CardWeight.KING));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.KING));
			}
			if (cardDeckSize >= 48){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.KING));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.KING));
			}
			if (cardDeckSize >= 50){

				mCards.add(new Card(CardSuit.HEART, CardWeight.ACE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.ACE));
			}
			if (cardDeckSize >= 52){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.ACE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.ACE));
			}
			if (cardDeckSize >= 54){

				mCards.add(new Card(CardSuit.HEART, CardWeight.JOKER));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.JOKER));
			}
			// The last step reaches 56, the MAX_CARD_COUNT value, with the cross and peak jokers.
			if (cardDeckSize >= 56){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.JOKER));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.JOKER));
			}
		} else{

			// This mode walks the weights through the red suits first, from twos to jokers, and
			// only from size 30 on adds black pairs, starting again at two; for size 10 the deck
			// is the heart and diamond twos through sixes.
			if (cardDeckSize >= 4){

				mCards.add(new Card(CardSuit.HEART, CardWeight.TWO));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.TWO));
				mCards.add(new Card(CardSuit.HEART, CardWeight.THREE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.THREE));
			}
			if (cardDeckSize >= 6){

				mCards.add(new Card(CardSuit.HEART, CardWeight.FOUR));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.FOUR));
				// Each step after the first clears mNewCards and refills it with copies of the
				// pair it just added, so after the constructor it holds the pair of the highest
				// threshold reached: size 10 leaves the heart and diamond sixes there, and size 4
				// leaves it empty because the first step never fills it.
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.FOUR));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.FOUR));
			}
			if (cardDeckSize >= 8){

				mCards.add(new Card(CardSuit.HEART, CardWeight.FIVE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.FIVE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.FIVE));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.FIVE));
			}
			if (cardDeckSize >= 10){

				mCards.add(new Card(CardSuit.HEART, CardWeight.SIX));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.SIX));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.SIX));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.SIX));
			}
			if (cardDeckSize >= 12){

				mCards.add(new Card(CardSuit.HEART, CardWeight.SEVEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.SEVEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.SEVEN));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.SEVEN));
			}
			if (cardDeckSize >= 14){

				mCards.add(new Card(CardSuit.HEART, CardWeight.EIGHT));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.EIGHT));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.EIGHT));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.EIGHT));
			}
			if (cardDeckSize >= 16){

				mCards.add(new Card(CardSuit.HEART, CardWeight.NINE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.NINE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.NINE));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.NINE));
			}
			if (cardDeckSize >= 18){

				mCards.add(new Card(CardSuit.HEART, CardWeight.TEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.TEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.TEN));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.TEN));
			}
			if (cardDeckSize >= 20){

				mCards.add(new Card(CardSuit.HEART, CardWeight.JACK));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.JACK));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.JACK));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.JACK));
			}
			if (cardDeckSize >= 22){

				mCards.add(new Card(CardSuit.HEART, CardWeight.QUEEN));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.QUEEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.QUEEN));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.QUEEN));
			}
			if (cardDeckSize >= 24){

				mCards.add(new Card(CardSuit.HEART, CardWeight.KING));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.KING));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.KING));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.KING));
			}
			if (cardDeckSize >= 26){

				mCards.add(new Card(CardSuit.HEART, CardWeight.ACE));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.ACE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.ACE));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.ACE));
			}
			// Red jokers join at size 28 in this mode, against 54 in same-color mode.
			if (cardDeckSize >= 28){

				mCards.add(new Card(CardSuit.HEART, CardWeight.JOKER));
				mCards.add(new Card(CardSuit.DIAMOND, CardWeight.JOKER));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.HEART, CardWeight.JOKER));
				mNewCards.add(new Card(CardSuit.DIAMOND, CardWeight.JOKER));
			}
			// From here the cross and peak suits start over at two, so both colors can hold the
			// same weight in one deck.
			if (cardDeckSize >= 30){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.TWO));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.TWO));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.TWO));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.TWO));
			}
			if (cardDeckSize >= 32){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.THREE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.THREE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.THREE));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.THREE));
			}
			if (cardDeckSize >= 34){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.FOUR));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.FOUR));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.FOUR));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.FOUR));
			}
			if (cardDeckSize >= 36){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.FIVE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.FIVE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.FIVE));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.FIVE));
			}
			if (cardDeckSize >= 38){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.SIX));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.SIX));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.SIX));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.SIX));
			}
			if (cardDeckSize >= 40){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.SEVEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.SEVEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.SEVEN));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.SEVEN));
			}
			if (cardDeckSize >= 42){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.EIGHT));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.EIGHT));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.EIGHT));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.EIGHT));
			}
			if (cardDeckSize >= 44){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.NINE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.NINE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.NINE));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.NINE));
			}
			if (cardDeckSize >= 46){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.TEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.TEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.TEN));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.TEN));
			}
			if (cardDeckSize >= 48){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.JACK));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.JACK));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.JACK));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.JACK));
			}
			if (cardDeckSize >= 50){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.QUEEN));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.QUEEN));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.QUEEN));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.QUEEN));
			}
			if (cardDeckSize >= 52){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.KING));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.KING));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.KING));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.KING));
			}
			if (cardDeckSize >= 54){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.ACE));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.ACE));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.ACE));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.ACE));
			}
			// Size 56 or more ends with the black jokers, giving all 14 weights, two through ace
			// plus joker, in both colors.
			if (cardDeckSize >= 56){

				mCards.add(new Card(CardSuit.CROSS, CardWeight.JOKER));
				mCards.add(new Card(CardSuit.PEAK, CardWeight.JOKER));
				mNewCards.clear();
				mNewCards.add(new Card(CardSuit.CROSS, CardWeight.JOKER));
				mNewCards.add(new Card(CardSuit.PEAK, CardWeight.JOKER));
			}
		}
		// Only mCards is shuffled; mNewCards keeps its pair in insertion order, heart before
		// diamond or cross before peak.
		Collections.shuffle(mCards);
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change the deck.
	 */
	public List<Card> getCards(){

		return mCards;
	}

	/**
	 * Also the live list; it is empty in same-color mode and on a deck rebuilt from a parcel.
	 */
	public List<Card> getNewCards(){

		return mNewCards;
	}

	/**
	 * Locks on the deck object while looping; done cards stay disabled because Card.setEnabled
	 * overrides the argument for them.
	 */
	public synchronized void setEnabled(boolean isEnabled){

		for (Card card : mCards){

			card.setEnabled(isEnabled);
		}
	}

	@Override
	public int describeContents(){

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){

		// Writes the size first so the parcel constructor knows how many cards to read; each
		// card's suit, weight and done flag are written by its own writeToParcel.
		dest.writeInt(mCards.size());
		for (int i = 0; i < mCards.size(); i++){

			dest.writeParcelable(mCards.get(i), flags);
		}
	}

	public static final Parcelable.Creator<CardDeck> CREATOR = new Parcelable.Creator<CardDeck>(){

		public CardDeck createFromParcel(Parcel in){

			return new CardDeck(in);
		}

		public CardDeck[] newArray(int size){

			return new CardDeck[size];
		}
	};
}
