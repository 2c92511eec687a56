/*
 * Drives GameActivity under Robolectric through whole levels: each test writes a level and score
 * into GamePreferences, builds the activity, plays cards with the Table helpers, then checks the
 * on-screen coins, the level end dialog, the saved preferences and the activity started next.
 * next() follows a start by rebuilding the started activity from its intent, so chains such as win
 * screen to new game are checked end to end.
 */
package com.dorlerio.pairs.screens;

import static com.dorlerio.pairs.Table.deck;
import static com.dorlerio.pairs.Table.flipper;
import static com.dorlerio.pairs.Table.idle;
import static com.dorlerio.pairs.Table.idleUntil;
import static com.dorlerio.pairs.Table.isFaceUp;
import static com.dorlerio.pairs.Table.partner;
import static com.dorlerio.pairs.Table.settle;
import static com.dorlerio.pairs.Table.tap;
import static com.dorlerio.pairs.Table.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.chartboost.sdk.Chartboost;
import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.chartboost.ChartboostConstants;
import com.dorlerio.pairs.Table;
import com.dorlerio.pairs.instances.Card;
import com.dorlerio.pairs.preferences.GamePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GamePreferences prefs;

    @Before
    public void setUp() {
        prefs = Table.setUp();
    }

    /**
     * Level and score must be saved before the activity is built, as the game reads them while it
     * is created; the 50 ms idle lets posted setup work run.
     */
    private GameActivity start(int level, int score) {
        prefs.saveCurrentLevel(level);
        prefs.saveCurrentScore(score);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(50);
        return activity;
    }

    /** The activity the given one started next, itself started. */
    private static <T extends android.app.Activity> T next(android.app.Activity activity, Class<T> type) {
        // Takes the next recorded start intent, so a second call sees the start after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        return started;
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Every level end dialog must be up and not cancelable.
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Index of the first card worth the given coins; the deck must hold one.
     */
    private static int coinsAt(List<Card> deck, int coins) {
        int i = 0;
        while (deck.get(i).getCardWeight().getCoins() != coins) {
            i++;
        }
        return i;
    }

    @Test
    public void startShowsTheSavedLevelFaceDownOnTheSavedTable() {
        prefs.saveTableBack(GamePreferences.TableBack.BLUE);
        GameActivity activity = start(3, 42);

        assertEquals("Level 3", text(activity, R.id.textview_title));
        assertEquals("42", text(activity, R.id.button_coins));
        // Level 3 lays out ten cards; slot 10 stays hidden.
        for (int i = 0; i < 10; i++) {
            assertEquals(View.VISIBLE, flipper(activity, i).getVisibility());
            assertFalse(isFaceUp(activity, i));
        }
        assertEquals(View.INVISIBLE, flipper(activity, 10).getVisibility());
        int blue = activity.getResources().getColor(R.color.background_blue);
        assertEquals(blue, ((ColorDrawable) Table.fragment(activity).getView().getBackground()).getColor());
    }

    @Test
    public void classicPlayScoresPairsAndCostsMisses() throws Exception {
        GameActivity activity = start(1, 10);
        List<Card> deck = deck(activity);
        int two = coinsAt(deck, 2);
        int four = coinsAt(deck, 4);

        // A miss costs the larger penalty (four's 2, not two's 1); both turn back after a pause.
        tap(activity, two);
        // From the starting 10 coins the miss leaves 8.
        tap(activity, four);
        assertTrue(isFaceUp(activity, two) && isFaceUp(activity, four));
        assertEquals("8", text(activity, R.id.button_coins));
        // Waits for both cards to turn face down, then for the last flip to end, so the next taps
        // are not ignored.
        idleUntil(() -> !isFaceUp(activity, two) && !isFaceUp(activity, four));
        settle(activity, four);

        // A tap while a flip runs is ignored.
        flipper(activity, two).getCurrentView().performClick();
        // Two's click starts its flip; four's click lands while that flip runs, so after a second
        // only two is face up.
        flipper(activity, four).getCurrentView().performClick();
        settle(activity, two);
        idle(1000);
        assertTrue(isFaceUp(activity, two));
        assertFalse(isFaceUp(activity, four));

        // Level 1 pairs by weight only, hence sameColor false.
        int partner = partner(deck, two, false, true);
        tap(activity, partner);
        // Back to 10: the pair of twos earns 2.
        assertEquals("10", text(activity, R.id.button_coins));
        assertTrue(deck.get(two).isDone() && deck.get(partner).isDone());
        // Matched cards are disabled so they can't be tapped again.
        assertFalse(flipper(activity, two).isEnabled() || flipper(activity, partner).isEnabled());
        assertEquals(33, ((ProgressBar) activity.findViewById(R.id.progressbar_time_left)).getProgress());
    }

    @Test
    public void passedLevelContinuesWithTheNextLevel() throws Exception {
        GameActivity activity = start(0, 0);
        int coins = Table.clear(activity, false);
        // The reward is 20 percent of the coins, rounded down by integer division; for example 14
        // coins give a reward of 2 and a score of 16 from a start of 0.
        int score = coins + coins * 20 / 100;

        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains("Reward: " + coins * 20 / 100));
        assertTrue(message(dialog).contains("Score: " + score));
        // Continue stores level 1 and the score, and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, prefs.getCurrentLevel());
        assertEquals(score, prefs.getCurrentScore());
        assertTrue(activity.isFinishing());

        GameActivity nextLevel = next(activity, GameActivity.class);
        assertEquals("Level 1", text(nextLevel, R.id.textview_title));
        // Level 1 shows six cards, slots 0 to 5.
        assertEquals(View.VISIBLE, flipper(nextLevel, 5).getVisibility());
        assertEquals(View.INVISIBLE, flipper(nextLevel, 6).getVisibility());
    }

    @Test
    public void failedLevelIsPlayedAgainFromItsStartingScore() throws Exception {
        // Starting at -20, clearing the table leaves the score short of the level's target, so the
        // failed dialog appears with the coins the level asks for.
        GameActivity activity = start(0, -20);
        int coins = Table.clear(activity, false);

        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains(String.valueOf(-20 + coins + coins * 20 / 100)));
        assertTrue(message(dialog).contains("2 coins"));
        // Retry leaves level 0 and the starting -20 in place, and the reopened activity shows
        // them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, prefs.getCurrentLevel());
        assertEquals(-20, prefs.getCurrentScore());

        GameActivity again = next(activity, GameActivity.class);
        assertEquals("Level 0", text(again, R.id.textview_title));
        assertEquals("-20", text(again, R.id.button_coins));
    }

    @Test
    public void lastLevelOpensTheWinScreenAndANewGame() throws Exception {
        prefs.saveHighScore(500);
        GameActivity activity = start(54, 1000);
        // Level 54 pairs also need the same colour, and its reward is 80 percent.
        int coins = Table.clear(activity, true);
        int score = 1000 + coins + coins * 80 / 100;

        // No dialog here: after the last level, level and score are back to 0, the high score has
        // risen above 500 and WinActivity is started.
        assertEquals(0, prefs.getCurrentLevel());
        assertEquals(0, prefs.getCurrentScore());
        assertEquals(score, prefs.getHighScore());
        WinActivity win = next(activity, WinActivity.class);
        assertEquals("Your score is " + score, text(win, R.id.textview_score));
        assertEquals(View.VISIBLE, win.findViewById(R.id.textview_high_score).getVisibility());

        win.findViewById(R.id.button_new_game).performClick();
        // New game from the win screen starts level 0 with 0 coins.
        GameActivity newGame = next(win, GameActivity.class);
        assertEquals("Level 0", text(newGame, R.id.textview_title));
        assertEquals("0", text(newGame, R.id.button_coins));
    }

    @Test
    public void recreationKeepsTheTableAndSettlesAnOpenPair() throws Exception {
        prefs.saveCurrentLevel(1);
        prefs.saveCurrentScore(0);
        // Built by hand rather than with start(), since recreate needs the controller.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle(50);
        List<Card> deck = deck(controller.get());
        int first = 0;
        int second = partner(deck, first, false, true);
        tap(controller.get(), first);
        tap(controller.get(), second);
        // A card that does not pair with card 0 is left face up alone.
        int open = partner(deck, first, false, false);
        tap(controller.get(), open);
        String score = text(controller.get(), R.id.button_coins);

        controller = Table.recreate(controller);
        List<Card> restored = deck(controller.get());
        // The restored deck keeps the same cards in the same order, with the matched pair still
        // done.
        assertEquals(Table.names(deck), Table.names(restored));
        assertTrue(restored.get(first).isDone() && restored.get(second).isDone());
        assertTrue(isFaceUp(controller.get(), open));
        assertEquals(score, text(controller.get(), R.id.button_coins));

        // A wrong pair still open when the screen is rebuilt comes back face down and playable.
        int miss = partner(restored, open, false, false);
        tap(controller.get(), miss);
        controller = Table.recreate(controller);
        assertFalse(isFaceUp(controller.get(), open) || isFaceUp(controller.get(), miss));
        tap(controller.get(), open);
        assertTrue(isFaceUp(controller.get(), open));
    }

    @Test
    public void interstitialClickAddsBonusCoinsToTheRunningScoreOnce() throws Exception {
        GameActivity activity = start(2, 7);
        PairsApplication application = PairsApplication.getInstance();
        // Calls the delegate registered in onCreate directly, as a click on an interstitial would.
        Chartboost.getDelegate().didClickInterstitial();
        assertEquals(ChartboostConstants.BONUS_COINS_COUNT, application.bonusCoins);

        // The application's timer broadcasts in real time, once a second.
        for (int i = 0; i < 100 && !text(activity, R.id.button_coins).equals("57"); i++) {
            Thread.sleep(100);
            idle(16);
        }
        // Another 1.5 seconds covers at least one more broadcast, so a second addition would show;
        // bonusCoins back at 0 shows the game took it.
        Thread.sleep(1500);
        idle(16);
        assertEquals("57", text(activity, R.id.button_coins));
        assertEquals(0, application.bonusCoins);
    }
}
