/*
 * Lists the four suits with the name each uses in card resource names, tells which two suits share
 * a color, and parcels a suit by that name.
 */
package com.dorlerio.pairs.instances;

import android.os.Parcel;
import android.os.Parcelable;

public enum CardSuit implements Parcelable{

	CROSS("cross"),
	DIAMOND("diamond"),
	HEART("heart"),
	PEAK("peak");

	private String mResourceName = null;

	CardSuit(String resourceName){

		mResourceName = resourceName;
	}

	public String getResourceName(){

		return mResourceName;
	}

	public boolean isSameColor(CardSuit cardSuit){

		// True only for the pairs cross-peak and heart-diamond, in either order; a suit compared
		// with itself returns false.
		return this == CROSS && cardSuit == PEAK || this == HEART && cardSuit == DIAMOND || this == PEAK && cardSuit == CROSS || this == DIAMOND && cardSuit == HEART;
	}

	@Override
	public int describeContents(){

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){

		dest.writeString(mResourceName);
	}

	public static final Parcelable.Creator<CardSuit> CREATOR = new Parcelable.Creator<CardSuit>(){

		public CardSuit createFromParcel(Parcel in){

			String resourceName = in.readString();
			for (CardSuit currentCardSuit : CardSuit.values()){

				if (currentCardSuit.getResourceName().equals(resourceName)){

					return currentCardSuit;
				}
			}
			// A name that matches no suit, null included, falls back to CROSS instead of failing.
			return CROSS;
		}

		public CardSuit[] newArray(int size){

			return new CardSuit[size];
		}
	};
}
