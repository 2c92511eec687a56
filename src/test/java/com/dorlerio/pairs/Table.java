package com.dorlerio.pairs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorlerio.pairs.instances.Card;
import com.dorlerio.pairs.instances.CardDeck;
import com.dorlerio.pairs.instances.CardWeight;
import com.dorlerio.pairs.preferences.GamePreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: looks at and taps the game table that a game activity shows. */
public class Table {

    /**
     * Frames follow the looper's clock, so a flip can be watched as it runs, and sounds get a
     * player; returns the game's preferences.
     */
    public static GamePreferences setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return GamePreferences.getInstance();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock run, a frame at a time, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle(16);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets card i's flip, or its fade, run to its end. */
    public static void settle(FragmentActivity activity, int i) {
        idleUntil(() -> {
            Animation animation = flipper(activity, i).getCurrentView().getAnimation();
            return animation == null || animation.hasEnded();
        });
    }

    /** Rebuilds the activity from its saved state, as on rotation. */
    public static <T extends Activity> ActivityController<T> recreate(ActivityController<T> controller) {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) controller.get().getClass();
        ActivityController<T> recreated = Robolectric.buildActivity(type, controller.getIntent()).setup(state);
        idle(50);
        return recreated;
    }

    public static ViewAnimator flipper(FragmentActivity activity, int i) {
        int id = activity.getResources().getIdentifier("card_layout_" + i, "id", activity.getPackageName());
        return (ViewAnimator) activity.findViewById(id).findViewById(R.id.viewflipper);
    }

    public static boolean isFaceUp(FragmentActivity activity, int i) {
        return flipper(activity, i).getDisplayedChild() == 1;
    }

    /** Taps the face that card i shows, and lets its flip end. */
    public static void tap(FragmentActivity activity, int i) {
        boolean faceUp = isFaceUp(activity, i);
        flipper(activity, i).getCurrentView().performClick();
        idleUntil(() -> isFaceUp(activity, i) != faceUp);
        settle(activity, i);
    }

    public static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The deck the game fragment plays, in table order. */
    public static List<Card> deck(FragmentActivity activity) throws Exception {
        Fragment fragment = fragment(activity);
        Field field = fragment.getClass().getDeclaredField("mCardDeck");
        field.setAccessible(true);
        return ((CardDeck) field.get(fragment)).getCards();
    }

    public static List<String> names(List<Card> cards) {
        List<String> names = new ArrayList<String>();
        for (Card card : cards) {
            names.add(card.getCardSuit() + " " + card.getCardWeight());
        }
        return names;
    }

    /** Whether the game pairs the two cards: jokers always, else equal weight, and same colour when asked. */
    public static boolean isPair(Card a, Card b, boolean sameColor) {
        if (a.getCardWeight() == CardWeight.JOKER && b.getCardWeight() == CardWeight.JOKER) {
            return true;
        }
        return a.getCardWeight() == b.getCardWeight() && (!sameColor || a.getCardSuit().isSameColor(b.getCardSuit()));
    }

    /** The first card not yet done that pairs with card i (or, with pair false, that does not), or -1. */
    public static int partner(List<Card> deck, int i, boolean sameColor, boolean pair) {
        for (int j = 0; j < deck.size(); j++) {
            if (j != i && !deck.get(j).isDone() && isPair(deck.get(i), deck.get(j), sameColor) == pair) {
                return j;
            }
        }
        return -1;
    }

    /** Matches every pair on the table; returns the coins the pairs earn. */
    public static int clear(FragmentActivity activity, boolean sameColor) throws Exception {
        List<Card> deck = deck(activity);
        int coins = 0;
        for (int i = 0; i < deck.size(); i++) {
            if (!deck.get(i).isDone()) {
                coins += deck.get(i).getCardWeight().getCoins();
                int j = partner(deck, i, sameColor, true);
                tap(activity, i);
                tap(activity, j);
            }
        }
        return coins;
    }
}
