/*
 * Finds the launcher by resolving a MAIN/LAUNCHER intent limited to this package, loads that class
 * by name and drives it through create, start and resume. Taps then let the main looper run so
 * flips proceed, and the drawn decor view is what lands in the PNG.
 */
package com.dorlerio.pairs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the manifest's launcher activity under Robolectric, taps the
 * first -Dtaps cards (0 by default) and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Gives every sound a 200 ms media info so the game's players can load under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        int taps = Integer.getInteger("taps", 0);
        for (int i = 0; i < taps; i++) {
            // Cards are found by the id name card_layout_i, so the tap count must not exceed the
            // card layouts on screen.
            activity.findViewById(context.getResources().getIdentifier("card_layout_" + i, "id", context.getPackageName()))
                    .findViewById(R.id.imagebutton_card_back).performClick();
            // 300 ms of looper time per tap lets each flip run before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // Runs whatever is still posted so the drawing shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher + "; its screen is in target/screen.png");
    }
}
