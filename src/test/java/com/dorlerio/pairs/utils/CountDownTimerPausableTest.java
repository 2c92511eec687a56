/*
 * Checks that a CountDownTimerPausable ticks once per interval, ignores a second start while it
 * runs, and resumes from the time left after a pause.
 */
package com.dorlerio.pairs.utils;

import static com.dorlerio.pairs.Table.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerPausableTest {

    @Test
    public void startWhileRunningTicksOnceAndPauseKeepsTheTimeLeft() {
        final List<Long> ticks = new ArrayList<Long>();
        final List<String> finished = new ArrayList<String>();
        CountDownTimerPausable timer = new CountDownTimerPausable(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished.add("finished");
            }
        };
        timer.start();
        // The second start while running must add no ticks, so only 3000 and 2000 appear after 1.5
        // seconds.
        timer.start();
        idle(1500);
        assertEquals(Arrays.asList(3000L, 2000L), ticks);

        timer.pause();
        // While paused no ticks arrive; the next start resumes from the 1500 ms still left and not
        // from 3000.
        idle(5000);
        timer.start();
        idle(1600);
        assertEquals(Arrays.asList(3000L, 2000L, 1500L, 1000L), ticks);
        assertTrue(finished.size() == 1);
    }
}
