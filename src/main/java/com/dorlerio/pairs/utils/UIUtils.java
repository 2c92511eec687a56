/*
 * Holds static helpers that turn game preferences and screen size into Android settings and
 * resources. The card-size helpers divide the full screen width by cards_per_line and sort the
 * result into five width buckets. They then either return a drawable-name prefix or pick a sized
 * card-back drawable for the chosen color. Both use the same thresholds, so prefixes and card
 * backs resolved on one device fall in the same bucket. The other helpers apply the stored
 * orientation to an Activity and resolve drawables by resource name.
 */
package com.dorlerio.pairs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.dorlerio.pairs.R;
import com.dorlerio.pairs.preferences.GamePreferences;

public class UIUtils {

    /**
     * AUTO maps to full sensor, which allows all four rotations. A value outside the three listed
     * cases leaves the Activity's requested orientation unchanged.
     */
    public static void setCurrentOrientation(Activity activity) {
        GamePreferences.Orientation orientation = GamePreferences.getInstance().getOrientation();
        switch (orientation) {
            case AUTO:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks the name up among this package's drawable resources. getIdentifier returns 0 for an
     * unknown name, and getDrawable then throws Resources.NotFoundException, so the name must
     * match an existing drawable exactly.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Unlike the layouts, this divides the full screen width without subtracting padding. By card
     * width, above 150 gives _200_, 101 to 150 gives _150_, 76 to 100 gives _100_, 51 to 75 gives
     * _75_, and 50 or less gives _50_. For example, 720 px over 4 per line is 180, giving _200_,
     * and 480 px over 4 is 120, giving _150_.
     */
    public static String getCardWidthPrefix(Context context) {
        int width = getScreenWidth(context);
        int cardsPerLine = context.getResources().getInteger(R.integer.cards_per_line);
        int cardWidth = width / cardsPerLine;
        final String widthPrefix;
        if (cardWidth > 150) {
            widthPrefix = "_200_";
        } else if (150 >= cardWidth && cardWidth > 100) {
            widthPrefix = "_150_";
        } else if (100 >= cardWidth && cardWidth > 75) {
            widthPrefix = "_100_";
        } else if (75 >= cardWidth && cardWidth > 50) {
            widthPrefix = "_75_";
        } else {
            widthPrefix = "_50_";
        }
        return widthPrefix;
    }

    /**
     * Picks the size bucket from the same width calculation and thresholds as getCardWidthPrefix,
     * then picks the color within that bucket. cardBack must not be null, since switching on a
     * null enum throws NullPointerException.
     */
    public static int getCardBackResourceId(GamePreferences.CardBack cardBack, Context context) {
        final int resId;
        int width = getScreenWidth(context);
        int cardsPerLine = context.getResources().getInteger(R.integer.cards_per_line);
        int cardWidth = width / cardsPerLine;
        // Card width above 150 px, the _200_ bucket; for example, 720 px over 4 per line gives
        // 180.
        if (cardWidth > 150) {
            switch (cardBack) {
                case RED:
                    resId = R.drawable._200_card_back_red;
                    break;
                case BLUE:
                    resId = R.drawable._200_card_back_blue;
                    break;
                case GREEN:
                    resId = R.drawable._200_card_back_green;
                    break;
                case PURPLE:
                    resId = R.drawable._200_card_back_purple;
                    break;
                case ORANGE:
                    resId = R.drawable._200_card_back_orange;
                    break;
                case BROWN:
                    resId = R.drawable._200_card_back_brown;
                    break;
                // Any color not listed falls back to the red back of this size, and every bucket
                // below does the same.
                default:
                    resId = R.drawable._200_card_back_red;
                    break;
            }
        } else if (150 >= cardWidth && cardWidth > 100) {
            switch (cardBack) {
                case RED:
                    resId = R.drawable._150_card_back_red;
                    break;
                case BLUE:
                    resId = R.drawable._150_card_back_blue;
                    break;
                case GREEN:
                    resId = R.drawable._150_card_back_green;
                    break;
                case PURPLE:
                    resId = R.drawable._150_card_back_purple;
                    break;
                case ORANGE:
                    resId = R.drawable._150_card_back_orange;
                    break;
                case BROWN:
                    resId = R.drawable._150_card_back_brown;
                    break;
                default:
                    resId = R.drawable._150_card_back_red;
                    break;
            }
        } else if (100 >= cardWidth && cardWidth > 75) {
            switch (cardBack) {
                case RED:
                    resId = R.drawable._100_card_back_red;
                    break;
                case BLUE:
                    resId = R.drawable._100_card_back_blue;
                    break;
                case GREEN:
                    resId = R.drawable._100_card_back_green;
                    break;
                case PURPLE:
                    resId = R.drawable._100_card_back_purple;
                    break;
                case ORANGE:
                    resId = R.drawable._100_card_back_orange;
                    break;
                case BROWN:
                    resId = R.drawable._100_card_back_brown;
                    break;
                default:
                    resId = R.drawable._100_card_back_red;
                    break;
            }
        } else if (75 >= cardWidth && cardWidth > 50) {
            switch (cardBack) {
                case RED:
                    resId = R.drawable._75_card_back_red;
                    break;
                case BLUE:
                    resId = R.drawable._75_card_back_blue;
                    break;
                case GREEN:
                    resId = R.drawable._75_card_back_green;
                    break;
                case PURPLE:
                    resId = R.drawable._75_card_back_purple;
                    break;
                case ORANGE:
                    resId = R.drawable._75_card_back_orange;
                    break;
                case BROWN:
                    resId = R.drawable._75_card_back_brown;
                    break;
                default:
                    resId = R.drawable._75_card_back_red;
                    break;
            }
        } else {
            switch (cardBack) {
                case RED:
                    resId = R.drawable._50_card_back_red;
                    break;
                case BLUE:
                    resId = R.drawable._50_card_back_blue;
                    break;
                case GREEN:
                    resId = R.drawable._50_card_back_green;
                    break;
                case PURPLE:
                    resId = R.drawable._50_card_back_purple;
                    break;
                case ORANGE:
                    resId = R.drawable._50_card_back_orange;
                    break;
                case BROWN:
                    resId = R.drawable._50_card_back_brown;
                    break;
                default:
                    resId = R.drawable._50_card_back_red;
                    break;
            }
        }
        // resId is assigned exactly once on every path, since each switch has a default branch.
        return resId;
    }
}
