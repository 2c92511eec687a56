/*
 * Stores and reads the game's saved progress and settings in one private SharedPreferences file
 * named "GAME_PREFERENCES". Callers get an instance from getInstance, which wraps the application
 * context. Every getter reads one key with a fixed default, and every setter writes one value
 * through one of the two private save helpers. The four enum settings (card back, orientation,
 * table colour, animation speed) are stored as integer ids. Each enum's getById turns an id back
 * into a constant, and falls back to a fixed constant when no id matches.
 */
package com.dorlerio.pairs.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.utils.UIUtils;

public class GamePreferences {

    private static GamePreferences mGamePreferences;
    private SharedPreferences mSharedPreferences;

    /**
     * Each string is the key its value is saved under in the file; changing one makes values
     * already saved unreadable, and the getter then returns its default.
     */
    public String KEY_START_COUNTER = "KEY_START_COUNTER";
    public String KEY_SHOW_RATE = "KEY_SHOW_RATE";
    public String KEY_CURRENT_LEVEL = "KEY_CURRENT_LEVEL";
    public String KEY_LAST_LEVEL_SHOWN_ADS = "KEY_LAST_LEVEL_SHOWN_ADS";
    /**
     * The stored key is "KEY_CURRENT_COINS", not the field's name, so scores already saved live
     * under that string.
     */
    public String KEY_CURRENT_SCORE = "KEY_CURRENT_COINS";
    public String KEY_HIGH_SCORE = "KEY_HIGH_SCORE";
    public String KEY_TIME_ATTACK_HIGH_SCORE = "KEY_TIME_ATTACK_HIGH_SCORE";
    public String KEY_VOLUME = "KEY_VOLUME";
    public String KEY_CARD_BACK = "KEY_CARD_BACK";
    public String KEY_TABLE_BACK = "KEY_TABLE_BACK";
    public String KEY_ANIMATION_SPEED = "KEY_ANIMATION_SPEED";
    public String KEY_ORIENTATION = "KEY_ORIENTATION";

    /**
     * A new wrapper is built on every call and replaces the static field, but all of them open the
     * same named file, so a value written through one instance is read by the others.
     */
    public static synchronized GamePreferences getInstance() {
        mGamePreferences = new GamePreferences(PairsApplication.getInstance());
        return mGamePreferences;
    }

    private GamePreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; renaming the file would leave every getter
        // returning its default.
        mSharedPreferences = context.getSharedPreferences("GAME_PREFERENCES", Context.MODE_PRIVATE);
    }

    public void saveCurrentLevel(int level) {
        saveIntPreference(KEY_CURRENT_LEVEL, level);
    }

    /**
     * Returns 0 until a level has been saved, so a fresh install reads level 0.
     */
    public int getCurrentLevel() {
        return mSharedPreferences.getInt(KEY_CURRENT_LEVEL, 0);
    }

    public void saveLastLevelShownAds(int level) {
        saveIntPreference(KEY_LAST_LEVEL_SHOWN_ADS, level);
    }

    public int getLastLevelShownAds() {
        return mSharedPreferences.getInt(KEY_LAST_LEVEL_SHOWN_ADS, 0);
    }

    public void saveStartCounter(int startCounter) {
        saveIntPreference(KEY_START_COUNTER, startCounter);
    }

    public int getStartCounter() {
        return mSharedPreferences.getInt(KEY_START_COUNTER, 0);
    }

    public void setIsRateShown(boolean isShowRate) {
        saveBooleanPreference(KEY_SHOW_RATE, isShowRate);
    }

    /**
     * Reads false until setIsRateShown(true) has been written.
     */
    public boolean isRateShown() {
        return mSharedPreferences.getBoolean(KEY_SHOW_RATE, false);
    }

    public void saveCurrentScore(int coins) {
        saveIntPreference(KEY_CURRENT_SCORE, coins);
    }

    public int getCurrentScore() {
        return mSharedPreferences.getInt(KEY_CURRENT_SCORE, 0);
    }

    public void saveHighScore(int score) {
        saveIntPreference(KEY_HIGH_SCORE, score);
    }

    public int getHighScore() {
        return mSharedPreferences.getInt(KEY_HIGH_SCORE, 0);
    }

    public void saveTimeAttackHighScore(int score) {
        saveIntPreference(KEY_TIME_ATTACK_HIGH_SCORE, score);
    }

    public int  getTimeAttackHighScore() {
        return mSharedPreferences.getInt(KEY_TIME_ATTACK_HIGH_SCORE, 0);
    }
    public void saveVolume(int volume) {
        saveIntPreference(KEY_VOLUME, volume);
    }

    public int getVolume() {
        return mSharedPreferences.getInt(KEY_VOLUME, 0);
    }

    public void saveCardBack(CardBack cardBack) {
        saveIntPreference(KEY_CARD_BACK, cardBack.getId());
    }

    /**
     * A missing key reads as 0, which getById maps to RED.
     */
    public CardBack getCardBack() {
        return CardBack.getById(mSharedPreferences.getInt(KEY_CARD_BACK, 0));
    }

    public void saveOrientation(Orientation orientation) {
        saveIntPreference(KEY_ORIENTATION, orientation.getId());
    }

    /**
     * A missing key reads as 0, which maps to AUTO.
     */
    public Orientation getOrientation() {
        return Orientation.getById(mSharedPreferences.getInt(KEY_ORIENTATION, 0));
    }

    public void saveTableBack(TableBack tableBack) {
        saveIntPreference(KEY_TABLE_BACK, tableBack.getId());
    }

    /**
     * A missing key reads as 0, which is GREEN, while a stored id with no match (say 9) falls back
     * to RED, so the two defaults differ.
     */
    public TableBack getTableBack() {
        return TableBack.getById(mSharedPreferences.getInt(KEY_TABLE_BACK, 0));
    }

    public void saveAnimationSpeed(AnimationSpeed animationSpeed) {
        saveIntPreference(KEY_ANIMATION_SPEED, animationSpeed.getId());
    }

    /**
     * The default is FAST's id (0), so an unset speed reads as FAST, 100.
     */
    public AnimationSpeed getAnimationSpeed() {
        return AnimationSpeed.getById(mSharedPreferences.getInt(KEY_ANIMATION_SPEED, AnimationSpeed.FAST.getId()));
    }

    /**
     * Above API level 10, apply() updates the in-memory values at once and writes to disk in the
     * background; otherwise commit() writes synchronously. Its boolean result is not checked here.
     */
    private void saveIntPreference(String key, int value) {
        if (Build.VERSION.SDK_INT > 10) {
            mSharedPreferences.edit().putInt(key, value).apply();
        } else {
            mSharedPreferences.edit().putInt(key, value).commit();
        }
    }

    private void saveBooleanPreference(String key, boolean value) {
        if (Build.VERSION.SDK_INT > 10) {
            mSharedPreferences.edit().putBoolean(key, value).apply();
        } else {
            mSharedPreferences.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * The ids are what gets persisted, so changing one would remap choices players already saved.
     */
    public enum CardBack {
        RED(0), BLUE(1), GREEN(2), PURPLE(3), ORANGE(4), BROWN(5);
        private int mId;

        private CardBack(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        public int getResourceId(Context context) {
            return UIUtils.getCardBackResourceId(this, context);
        }

        /**
         * Linear scan of values(); an id with no constant, such as 7 or -1, returns RED.
         */
        public static CardBack getById(int id) {
            CardBack[] types = values();
            for (CardBack type : types) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return CardBack.RED;
        }
    }

    public enum Orientation {
        AUTO(0), PORTRAIT(1), LANDSCAPE(2);

        private int mId;

        Orientation(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        public static Orientation getById(int id) {
            Orientation[] types = values();
            for (Orientation type : types) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return Orientation.AUTO;
        }
    }

    /**
     * Each constant pairs the id that is stored with the colour resource returned by
     * getResourceId.
     */
    public enum TableBack {
        GREEN(0, R.color.background_green),
        BLUE(1, R.color.background_blue),
        PURPLE(2, R.color.background_purple),
        RED(3, R.color.background_red),
        ORANGE(4, R.color.background_orange),
        BROWN(5, R.color.background_brown);

        private int mId;
        private int mResourceId;

        private TableBack(int id, int resourceId) {
            this.mId = id;
            this.mResourceId = resourceId;
        }

        public int getId() {
            return mId;
        }

        public int getResourceId() {
            return mResourceId;
        }

        /**
         * An id with no match returns RED, not the first constant GREEN.
         */
        public static TableBack getById(int id) {
            TableBack[] types = values();
            for (TableBack type : types) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return TableBack.RED;
        }
    }

    public enum AnimationSpeed {
        /**
         * The first argument is the animation time and the second is the stored id, the reverse of
         * the other enums; for example NONE has time 0 and id 3.
         */
        FAST(100, 0), NORMAL(200, 1), SLOW(300, 2), NONE(0, 3);

        private int mAnimationTime;
        private int mId;

        private AnimationSpeed(int animationTime, int id) {
            this.mAnimationTime = animationTime;
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        public int getAnimationTime() {
            return mAnimationTime;
        }

        /**
         * An unmatched id returns FAST, the same constant getAnimationSpeed uses when nothing is
         * saved.
         */
        public static AnimationSpeed getById(int id) {
            AnimationSpeed[] types = values();
            for (AnimationSpeed type : types) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return AnimationSpeed.FAST;
        }
    }
}
