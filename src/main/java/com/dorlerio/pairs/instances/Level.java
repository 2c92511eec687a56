/*
 * Describes one game level's settings and builds them from a level index. getInstance starts from
 * defaults, lets a switch over indices 0 to 54 overwrite some of them, and passes the result to
 * the constructor, after which the values are only read through getters. The table has two runs: 0
 * to 27 use two bonus coins and no same-color matching, while 28 to 54 restart the deck size at 4,
 * use four bonus coins and turn same-color matching on. Coins to finish grow by 4 per index
 * throughout, and only index 54 is marked last.
 */
package com.dorlerio.pairs.instances;

/**
 * Has no setters, so a level's values stay as they were when it was constructed.
 */
public class Level {
    /**
     * Stores the arguments as given, without checks. isLast comes before isFindSameColor, and
     * because the two booleans sit next to each other, a call that swaps them still compiles.
     */
    public Level(int levelID, int cardDeckSize, int bonusCoins, int coinsToFinishLevel, int rewardPercentage, boolean isLast, boolean isFindSameColor){
        this.mLevelID = levelID;
        this.mCardDeckSize = cardDeckSize;
        this.mBonusCoins = bonusCoins;
        this.mCoinsToFinishLevel = coinsToFinishLevel;
        this.mRewardPercentage = rewardPercentage;
        this.mIsLast = isLast;
        this.mIsFindSameColor = isFindSameColor;
    }

    /**
     * Field initializers run before the constructor body, so the sole constructor always replaces
     * these defaults with its arguments and none of them survive into an instance.
     */
    private int mLevelID = 0;
    private int mCardDeckSize = 4;
    private int mBonusCoins = 2;
    private int mCoinsToFinishLevel = 0;
    private int mRewardPercentage = 20;
    private boolean mIsFindSameColor = true;
    private boolean mIsLast = false;

    /**
     * Builds the settings for one level index by overwriting the defaults below in the matching
     * switch case. Indices outside 0 to 54 match no case and return the defaults unchanged.
     */
    public static Level getInstance(int level){
        // These are the values any index without a case receives: for example, getInstance(55) or
        // getInstance(-1) gives deck size 4, bonus 2, coins to finish 0, reward 20, and both flags
        // false.
        int cardDeckSize = 4;
        int bonusCoins = 2;
        int coinsToFinishLevel = 0;
        int rewardPercentage = 20;
        boolean isFindSameColor = false;
        boolean isLast = false;
        // The switch has no default branch, and each case assigns only the values that differ from
        // the defaults. Every case from 0 to 3 keeps rewardPercentage at 20, and every case before
        // 28 keeps isFindSameColor false.
        switch (level){
            // In the first run, the deck size is 4 + 2 * level up to index 16, and coins to finish
            // is 2 + 4 * level. For example, index 5 gives 14 and 22.
            case 0:
                cardDeckSize = 4;
                bonusCoins = 2;
                coinsToFinishLevel = 2;
                break;
            case 1:
                cardDeckSize = 6;
                bonusCoins = 2;
                coinsToFinishLevel = 6;
                break;
            case 2:
                cardDeckSize = 8;
                bonusCoins = 2;
                coinsToFinishLevel = 10;
                break;
            case 3:
                cardDeckSize = 10;
                bonusCoins = 2;
                coinsToFinishLevel = 14;
                break;
            // Reward percentage first rises here, from the default 20 to 30, and keeps 30 through
            // index 9.
            case 4:
                cardDeckSize = 12;
                bonusCoins = 2;
                coinsToFinishLevel = 18;
                rewardPercentage = 30;
                break;
            case 5:
                cardDeckSize = 14;
                bonusCoins = 2;
                coinsToFinishLevel = 22;
                rewardPercentage = 30;
                break;
            case 6:
                cardDeckSize = 16;
                bonusCoins = 2;
                coinsToFinishLevel = 26;
                rewardPercentage = 30;
                break;
            case 7:
                cardDeckSize = 18;
                bonusCoins = 2;
                coinsToFinishLevel = 30;
                rewardPercentage = 30;
                break;
            case 8:
                cardDeckSize = 20;
                bonusCoins = 2;
                coinsToFinishLevel = 34;
                rewardPercentage = 30;
                break;
            case 9:
                cardDeckSize = 22;
                bonusCoins = 2;
                coinsToFinishLevel = 38;
                rewardPercentage = 30;
                break;
            // Reward percentage steps to 40 at index 10 and stays there through index 19.
            case 10:
                cardDeckSize = 24;
                bonusCoins = 2;
                coinsToFinishLevel = 42;
                rewardPercentage = 40;
                break;
            case 11:
                cardDeckSize = 26;
                bonusCoins = 2;
                coinsToFinishLevel = 46;
                rewardPercentage = 40;
                break;
            case 12:
                cardDeckSize = 28;
                bonusCoins = 2;
                coinsToFinishLevel = 50;
                rewardPercentage = 40;
                break;
            case 13:
                cardDeckSize = 30;
                bonusCoins = 2;
                coinsToFinishLevel = 54;
                rewardPercentage = 40;
                break;
            case 14:
                cardDeckSize = 32;
                bonusCoins = 2;
                coinsToFinishLevel = 58;
                rewardPercentage = 40;
                break;
            case 15:
                cardDeckSize = 34;
                bonusCoins = 2;
                coinsToFinishLevel = 62;
                rewardPercentage = 40;
                break;
            // Indices 16 and 17 both use a deck of 36. From 17 on, the size follows 2 + 2 * level,
            // so index 18 gives 38 and index 27 gives 56, while coins to finish keep rising by 4.
            case 16:
                cardDeckSize = 36;
                bonusCoins = 2;
                coinsToFinishLevel = 66;
                rewardPercentage = 40;
                break;
            case 17:
                cardDeckSize = 36;
                bonusCoins = 2;
                coinsToFinishLevel = 70;
                rewardPercentage = 40;
                break;
            case 18:
                cardDeckSize = 38;
                bonusCoins = 2;
                coinsToFinishLevel = 74;
                rewardPercentage = 40;
                break;
            case 19:
                cardDeckSize = 40;
                bonusCoins = 2;
                coinsToFinishLevel = 78;
                rewardPercentage = 40;
                break;
            // Reward percentage steps to 50 at index 20 and keeps it through index 29, across the
            // switch into the second run.
            case 20:
                cardDeckSize = 42;
                bonusCoins = 2;
                coinsToFinishLevel = 82;
                rewardPercentage = 50;
                break;
            case 21:
                cardDeckSize = 44;
                bonusCoins = 2;
                coinsToFinishLevel = 86;
                rewardPercentage = 50;
                break;
            case 22:
                cardDeckSize = 46;
                bonusCoins = 2;
                coinsToFinishLevel = 90;
                rewardPercentage = 50;
                break;
            case 23:
                cardDeckSize = 48;
                bonusCoins = 2;
                coinsToFinishLevel = 94;
                rewardPercentage = 50;
                break;
            case 24:
                cardDeckSize = 50;
                bonusCoins = 2;
                coinsToFinishLevel = 98;
                rewardPercentage = 50;
                break;
            case 25:
                cardDeckSize = 52;
                bonusCoins = 2;
                coinsToFinishLevel = 102;
                rewardPercentage = 50;
                break;
            case 26:
                cardDeckSize = 54;
                bonusCoins = 2;
                coinsToFinishLevel = 106;
                rewardPercentage = 50;
                break;
            case 27:
                cardDeckSize = 56;
                bonusCoins = 2;
                coinsToFinishLevel = 110;
                rewardPercentage = 50;
                break;
            // The second run starts here. The deck size goes back to 4 and follows 4 + 2 * (level
            // - 28), bonus coins double to 4, and same-color matching is on. Coins to finish
            // continue as 2 + 4 * level, which gives 114 at index 28.
            case 28:
                cardDeckSize = 4;
                bonusCoins = 4;
                coinsToFinishLevel = 114;
                isFindSameColor = true;
                rewardPercentage = 50;
                break;
            case 29:
                cardDeckSize = 6;
                bonusCoins = 4;
                coinsToFinishLevel = 118;
                isFindSameColor = true;
                rewardPercentage = 50;
                break;
            // Reward percentage steps to 60 at index 30 and stays there through index 39.
            case 30:
                cardDeckSize = 8;
                bonusCoins = 4;
                coinsToFinishLevel = 122;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 31:
                cardDeckSize = 10;
                bonusCoins = 4;
                coinsToFinishLevel = 126;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 32:
                cardDeckSize = 12;
                bonusCoins = 4;
                coinsToFinishLevel = 130;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 33:
                cardDeckSize = 14;
                bonusCoins = 4;
                coinsToFinishLevel = 134;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 34:
                cardDeckSize = 16;
                bonusCoins = 4;
                coinsToFinishLevel = 138;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 35:
                cardDeckSize = 18;
                bonusCoins = 4;
                coinsToFinishLevel = 142;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 36:
                cardDeckSize = 20;
                bonusCoins = 4;
                coinsToFinishLevel = 146;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 37:
                cardDeckSize = 22;
                bonusCoins = 4;
                coinsToFinishLevel = 150;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 38:
                cardDeckSize = 24;
                bonusCoins = 4;
                coinsToFinishLevel = 154;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            case 39:
                cardDeckSize = 26;
                bonusCoins = 4;
                coinsToFinishLevel = 158;
                isFindSameColor = true;
                rewardPercentage = 60;
                break;
            // Reward percentage steps to 70 at index 40 and stays there through index 49.
            case 40:
                cardDeckSize = 28;
                bonusCoins = 4;
                coinsToFinishLevel = 162;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 41:
                cardDeckSize = 30;
                bonusCoins = 4;
                coinsToFinishLevel = 166;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 42:
                cardDeckSize = 32;
                bonusCoins = 4;
                coinsToFinishLevel = 170;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 43:
                cardDeckSize = 34;
                bonusCoins = 4;
                coinsToFinishLevel = 174;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 44:
                cardDeckSize = 36;
                bonusCoins = 4;
                coinsToFinishLevel = 178;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 45:
                cardDeckSize = 38;
                bonusCoins = 4;
                coinsToFinishLevel = 182;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 46:
                cardDeckSize = 40;
                bonusCoins = 4;
                coinsToFinishLevel = 186;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 47:
                cardDeckSize = 42;
                bonusCoins = 4;
                coinsToFinishLevel = 190;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 48:
                cardDeckSize = 44;
                bonusCoins = 4;
                coinsToFinishLevel = 194;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            case 49:
                cardDeckSize = 46;
                bonusCoins = 4;
                coinsToFinishLevel = 198;
                isFindSameColor = true;
                rewardPercentage = 70;
                break;
            // Reward percentage reaches its top value of 80 at index 50 and stays there through
            // the final index 54.
            case 50:
                cardDeckSize = 48;
                bonusCoins = 4;
                coinsToFinishLevel = 202;
                isFindSameColor = true;
                rewardPercentage = 80;
                break;
            case 51:
                cardDeckSize = 50;
                bonusCoins = 4;
                coinsToFinishLevel = 206;
                isFindSameColor = true;
                rewardPercentage = 80;
                break;
            case 52:
                cardDeckSize = 52;
                bonusCoins = 4;
                coinsToFinishLevel = 210;
                isFindSameColor = true;
                rewardPercentage = 80;
                break;
            case 53:
                cardDeckSize = 54;
                bonusCoins = 4;
                coinsToFinishLevel = 214;
                isFindSameColor = true;
                rewardPercentage = 80;
                break;
            // This is the only case that sets isLast. Its deck of 56 equals the largest deck of
            // the first run, and its coins to finish is 2 + 4 * 54 = 218.
            case 54:
                cardDeckSize = 56;
                bonusCoins = 4;
                coinsToFinishLevel = 218;
                isFindSameColor = true;
                rewardPercentage = 80;
                isLast = true;
                break;
        }
        // The requested index is passed through unchanged even when it matches no case, so
        // getLevelID returns the caller's value while the other settings come from the defaults.
        return new Level(level, cardDeckSize, bonusCoins, coinsToFinishLevel, rewardPercentage, isLast, isFindSameColor);
    }

    /**
     * From getInstance, this is always an even number from 4 to 56. The constructor itself accepts
     * any value.
     */
    public int getCardDeckSize() {
        return mCardDeckSize;
    }

    public int getBonusCoins() {
        return mBonusCoins;
    }

    /**
     * From getInstance, this runs from 2 to 218 in steps of 4. It is 0 only for an index that
     * matches no case.
     */
    public int getCoinsToFinishLevel() {
        return mCoinsToFinishLevel;
    }

    public int getLevelID() {
        return mLevelID;
    }

    /**
     * From getInstance, this is a multiple of 10 between 20 and 80 that never drops as the index
     * rises.
     */
    public int getRewardPercentage() {
        return mRewardPercentage;
    }

    /**
     * Among levels built by getInstance, this is true only for index 54.
     */
    public boolean isLast() {
        return mIsLast;
    }

    /**
     * Among levels built by getInstance, this is true exactly for indices 28 to 54.
     */
    public boolean isFindSameColor() {
        return mIsFindSameColor;
    }
}
