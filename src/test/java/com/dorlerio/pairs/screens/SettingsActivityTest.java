/*
 * Tests the settings screen under Robolectric with known preferences: level 9, score 77 and both
 * high scores are saved before it is built. Each button is clicked and the dialog, toast or
 * started intent it leads to is checked. One test also pauses a game activity, changes every
 * choice, then resumes the game to see the choices applied there.
 */
package com.dorlerio.pairs.screens;

import static com.dorlerio.pairs.Table.flipper;
import static com.dorlerio.pairs.Table.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dorlerio.pairs.R;
import com.dorlerio.pairs.Table;
import com.dorlerio.pairs.preferences.GamePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private GamePreferences prefs;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        prefs = Table.setUp();
        prefs.saveCurrentLevel(9);
        prefs.saveCurrentScore(77);
        prefs.saveHighScore(120);
        prefs.saveTimeAttackHighScore(340);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(50);
    }

    /**
     * Clicks, lets one frame run, and returns the latest dialog, which must be showing.
     */
    private AlertDialog clickForDialog(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle(16);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void highScoresAboutAndHelpButtonsOpenTheirDialogs() {
        String highScores = message(clickForDialog(R.id.button_highscores));
        // The high scores dialog names both saved scores, classic and time attack.
        assertTrue(highScores.contains("120") && highScores.contains("340"));
        assertEquals("Pairs, version 1.0", message(clickForDialog(R.id.button_about_application)));
        assertEquals(activity.getString(R.string.help_text), message(clickForDialog(R.id.button_help)));
    }

    @Test
    public void restartAsksAndResetsTheGameOnlyWhenConfirmed() {
        // The negative button leaves level 9 and score 77 and starts nothing.
        clickForDialog(R.id.button_restart).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(16);
        assertEquals(9, prefs.getCurrentLevel());
        assertEquals(77, prefs.getCurrentScore());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The positive button resets level and score to 0 and restarts the game with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        clickForDialog(R.id.button_restart).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(16);
        assertEquals(0, prefs.getCurrentLevel());
        assertEquals(0, prefs.getCurrentScore());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void choicesAreSavedAndAppliedAndTheGameShowsThemOnResume() {
        // The game is built and paused first, so its later resume is where it must pick up the new
        // choices.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        idle(50);
        game.pause();

        activity.findViewById(R.id.radiogroup_card_back_purple).performClick();
        activity.findViewById(R.id.radiogroup_table_color_red).performClick();
        activity.findViewById(R.id.radiogroup_animation_speed_slow).performClick();
        activity.findViewById(R.id.radiogroup_orientation_landscape).performClick();
        SeekBar volume = (SeekBar) activity.findViewById(R.id.seekbar_volume);
        // The seek bar listener is called directly with 70 and fromUser true, as a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 70, true);
        idle(16);

        assertEquals(GamePreferences.CardBack.PURPLE, prefs.getCardBack());
        assertEquals(GamePreferences.TableBack.RED, prefs.getTableBack());
        assertEquals(GamePreferences.AnimationSpeed.SLOW, prefs.getAnimationSpeed());
        assertEquals(GamePreferences.Orientation.LANDSCAPE, prefs.getOrientation());
        assertEquals(70, prefs.getVolume());
        int red = activity.getResources().getColor(R.color.background_red);
        // The settings screen's first fragment takes the red table at once, and the screen itself
        // turns landscape.
        assertEquals(red, background(Table.fragment(activity).getView()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // On resume the game shows the red table, the purple card back and landscape.
        game.resume();
        idle(50);
        assertEquals(red, background(Table.fragment(game.get()).getView()));
        ImageButton back = (ImageButton) flipper(game.get(), 0).findViewById(R.id.imagebutton_card_back);
        // getCreatedFromResId tells which drawable resource the card back image came from.
        assertEquals(R.drawable._50_card_back_purple, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.get().getRequestedOrientation());
    }

    @Test
    public void rateWithoutAStoreShowsAToastAndFeedbackNeedsAMailApp() {
        // No store app resolves under Robolectric, so rating shows the not-found toast.
        activity.findViewById(R.id.button_rate).performClick();
        assertEquals(activity.getString(R.string.market_app_not_found_error), ShadowToast.getTextOfLatestToast());

        // Without a mail app nothing is started.
        activity.findViewById(R.id.button_send_feedback).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Once a SENDTO mailto intent resolves, feedback starts a chooser wrapping a SENDTO with
        // non-empty text.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        activity.findViewById(R.id.button_send_feedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
