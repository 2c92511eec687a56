/*
 * Lists card ranks from two to joker, each with a resource name, a coin value from 2 to 15 and a
 * penalty from 1 to 7, and lets them travel in Android parcels. writeToParcel writes only the name
 * and coins, and the creator rebuilds the constant whose name and coins both match.
 */
package com.dorlerio.pairs.instances;

import android.os.Parcel;
import android.os.Parcelable;

public enum CardWeight implements Parcelable {
    TWO("02", 2, 1),
    THREE("03", 3, 1),
    FOUR("04", 4, 2),
    FIVE("05", 5, 2),
    SIX("06", 6, 3),
    SEVEN("07", 7, 3),
    EIGHT("08", 8, 4),
    NINE("09", 9, 4),
    TEN("10", 10, 5),
    JACK("11", 11, 5),
    QUEEN("12", 12, 6),
    KING("13", 13, 6),
    ACE("01", 14, 7),
    JOKER("joker", 15, 7);


    private String mResourceName;
    private int mCoins;
    private int mPenalty;

    CardWeight(String resourceName, int coins, int penalty) {
        this.mCoins = coins;
        this.mResourceName = resourceName;
        this.mPenalty = penalty;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public int getCoins() {
        return mCoins;
    }

    public int getPenalty() {
        return mPenalty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator reads these two values back in this same order, so any change to what is
        // written here, or to its order, must be mirrored there.
        dest.writeString(mResourceName);
        dest.writeInt(mCoins);
    }

    public static final Parcelable.Creator<CardWeight> CREATOR = new Parcelable.Creator<CardWeight>() {
        public CardWeight createFromParcel(Parcel in) {
            String resourceName = in.readString();
            int coins = in.readInt();
            // A match needs both fields equal: name "13" with coins 13 gives KING, while "13" with
            // 14 matches no constant and reaches the fallback below.
            for(CardWeight cardWeight : CardWeight.values()){
                if(cardWeight.mResourceName.equals(resourceName) && cardWeight.mCoins == coins){
                    return cardWeight;
                }
            }
            // Unknown parcel contents fall back to the lowest weight
            return CardWeight.TWO;
        }

        public CardWeight[] newArray(int size) {
            return new CardWeight[size];
        }
    };
}
