/*
 * Plays short game sound effects, each on a new thread with its own MediaPlayer built from the
 * application instance. Each public play method only picks a raw resource. playSound checks the
 * enabled flag, applies the stored volume, and releases the player when playback ends or fails, so
 * players do not pile up across repeated clicks.
 */
package com.dorlerio.pairs.utils;

import android.media.MediaPlayer;

import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.preferences.GamePreferences;

public class MusicManager {

    public static void playButtonClick() {
        playSound(R.raw.letter);
    }

    /**
     * Plays the same resource as playButtonClick.
     */
    public static void playClick() {
        playSound(R.raw.letter);
    }

    public static void playCardClick() {
        playSound(R.raw.card_flip);
    }

    public static void playPairFound() {
        playSound(R.raw.pair_found);
    }

    public static void playLevelEnd() {
        playSound(R.raw.level_end);
    }

    public static void playLevelLoose() {
        playSound(R.raw.loose);
    }

    public static void playLastLevelEnd() {
        playSound(R.raw.cheer);
    }

    public static void playWrongPair() {
        playSound(R.raw.wrong);
    }

    private static void playSound(final int id) {
        if (isMusicEnabled()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final MediaPlayer mediaPlayer = MediaPlayer.create(PairsApplication.getInstance(), id);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer arg0) {
                            mediaPlayer.release();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mediaPlayer.release();
                            return false;
                        }
                    });
                    // The preference is read as a 0 to 100 percentage and scaled to MediaPlayer's
                    // 0.0 to 1.0 range, so 50 becomes 0.5. The same value goes to both channels.
                    float volume = GamePreferences.getInstance().getVolume() / (float) 100;
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.start();
                }
            });
            thread.start();
        }
    }

    /**
     * Returns a constant true, so playSound never skips a sound.
     */
    public static boolean isMusicEnabled() {
        return true;
    }
}
