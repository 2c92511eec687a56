/*
 * Robolectric tests of the time-attack screen, driving its countdown, scoring, dialogs and saved
 * state with the simulated clock. Each test gets fresh GamePreferences from Table.setUp() and
 * opens the screen through start(), which returns once the title shows text. Time is moved forward
 * with idle() in milliseconds, and dialogs are read from the latest one ShadowAlertDialog
 * recorded, so assertions hold only after the step that opens the dialog.
 */
package com.dorlerio.pairs.screens;

import static com.dorlerio.pairs.Table.deck;
import static com.dorlerio.pairs.Table.idle;
import static com.dorlerio.pairs.Table.idleUntil;
import static com.dorlerio.pairs.Table.partner;
import static com.dorlerio.pairs.Table.tap;
import static com.dorlerio.pairs.Table.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.dorlerio.pairs.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeAttackActivityTest {

    private GamePreferences prefs;

    @Before
    public void setUp() {
        prefs = Table.setUp();
    }

    /**
     * Waits until the title view exists and holds text, so later assertions read the countdown
     * rather than an empty title.
     */
    private ActivityController<TimeAttackActivity> start() {
        ActivityController<TimeAttackActivity> controller = Robolectric.buildActivity(TimeAttackActivity.class).setup();
        idleUntil(() -> controller.get().findViewById(R.id.textview_title) != null
                && !text(controller.get(), R.id.textview_title).isEmpty());
        return controller;
    }

    /**
     * Takes the most recently created dialog and fails if it is no longer showing, so a test
     * cannot pass on a dismissed one.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /**
     * Parses a "mm:ss" title into seconds, for example "04:50" gives 4 * 60 + 50 = 290; it expects
     * two-digit minutes with the colon at index 2.
     */
    private static int seconds(String title) {
        return Integer.parseInt(title.substring(0, 2)) * 60 + Integer.parseInt(title.substring(3));
    }

    @Test
    public void countdownShowsTheTimeLeftAndPausesWhileAway() {
        ActivityController<TimeAttackActivity> controller = start();
        TimeAttackActivity activity = controller.get();
        assertEquals("05:00", text(activity, R.id.textview_title));
        idle(10000);
        assertEquals("04:50", text(activity, R.id.textview_title));
        // 290 of 300 seconds is 96.67 percent, so the bar shows the time-left percentage with the
        // fraction dropped.
        assertEquals(96, ((ProgressBar) activity.findViewById(R.id.progressbar_time_left)).getProgress());

        idle(500);
        // The 30 seconds spent paused must not count down, so after resuming the title is still
        // near 04:50 and not near 04:20.
        controller.pause();
        idle(30000);
        controller.resume();
        idle(50);
        assertEquals("04:49", text(activity, R.id.textview_title));
        idle(1500);
        assertEquals("04:48", text(activity, R.id.textview_title));
    }

    @Test
    public void countdownIsTheSameInAZoneOffsetByHalfAnHour() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is offset by five and a half hours, so a countdown built from wall-clock fields
        // would show a wrong minute or second here.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("05:00", text(start().get(), R.id.textview_title));
        } finally {
            // Restored in finally so a failed assertion does not leave the zone changed for later
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeUpEndsTheRoundAndKeepsABetterHighScore() {
        prefs.saveTimeAttackHighScore(5);
        TimeAttackActivity activity = start().get();
        // 301 seconds is one more than the full five minutes, so the round has surely timed out.
        idle(301000);

        assertEquals(activity.getString(R.string.time_is_up), text(activity, R.id.textview_title));
        assertEquals("Your score is 0", message(dialog()));
        // A round that scores 0 must not replace the saved high score of 5.
        assertEquals(5, prefs.getTimeAttackHighScore());
    }

    @Test
    public void clearingTheBoardAddsTheSecondsLeftAndSavesTheHighScore() throws Exception {
        TimeAttackActivity activity = start().get();
        assertEquals(56, deck(activity).size());
        int coins = Table.clear(activity, false);
        // The final score is the coins earned plus the seconds still shown when the board is
        // cleared.
        int score = coins + seconds(text(activity, R.id.textview_title));

        assertEquals(String.valueOf(score), text(activity, R.id.button_coins));
        assertEquals("Your score is " + score, message(dialog()));
        assertEquals(score, prefs.getTimeAttackHighScore());
    }

    @Test
    public void recreationKeepsTheDeckScoreAndTimeLeft() throws Exception {
        ActivityController<TimeAttackActivity> controller = start();
        List<Card> deck = deck(controller.get());
        tap(controller.get(), 0);
        // Matching card 0 with its partner earns coins, so the score checked after recreation is
        // not 0.
        tap(controller.get(), partner(deck, 0, false, true));
        idle(20000);
        String score = text(controller.get(), R.id.button_coins);
        String timeLeft = text(controller.get(), R.id.textview_title);
        assertNotEquals("0", score);

        controller = Table.recreate(controller);
        // Comparing card names in order checks that the same shuffled deck comes back, not just
        // one of the same size.
        assertEquals(Table.names(deck), Table.names(deck(controller.get())));
        assertEquals(score, text(controller.get(), R.id.button_coins));
        assertEquals(timeLeft, text(controller.get(), R.id.textview_title));
    }

    @Test
    public void backAsksBeforeLeavingAndHelpLinksTheVideo() {
        TimeAttackActivity activity = start().get();
        activity.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The short idle lets the work posted by the click run before the finishing state is
        // checked.
        idle(16);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(16);
        assertTrue(activity.isFinishing());

        activity = start().get();
        // The activity from the first half is finishing, so a new one is started to test the help
        // menu.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(activity.getString(R.string.help_time_attack_text), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(16);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(activity.getString(R.string.video_link), video.getDataString());
    }

    @Test
    public void everyThirdStartAsksForARating() {
        start();
        start();
        // The start counter lives in the shared preferences, so it counts across separate activity
        // instances.
        assertEquals(2, prefs.getStartCounter());
        // The dialog is saved before the third start so the test can show that this start opened a
        // new dialog.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        TimeAttackActivity third = start().get();
        AlertDialog rate = dialog();
        assertNotEquals(before, rate);
        assertEquals(third.getString(R.string.rate_message), message(rate));

        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(16);
        assertEquals(third.getString(R.string.market_app_not_found_error), ShadowToast.getTextOfLatestToast());
        // With no market app to open, the rating stays marked as not shown.
        assertFalse(prefs.isRateShown());
    }
}
