/*
 * Plays a device's part in one test: resolves the launcher intent, builds the activity it names,
 * runs 2.5 s of frames, saves a screenshot, taps Start and builds whatever activity Start asked
 * for, then runs 0.5 s and saves again. NATIVE graphics mode makes drawing the decor view yield
 * real pixels, and each PNG is written under target/ relative to the working directory, which must
 * exist or FileOutputStream throws.
 */
package com.lanlevio.agp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanlevio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;

/**
 * The start: plays the phone's part. Launches the manifest's launcher activity, taps Start,
 * starts the activity that Start asks for, and writes each screen to target/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity title = launch(launcher);
        runFrames(2500);
        screenshot(title, "title.png");

        title.findViewById(R.id.startButton).performClick();
        Activity game = launch(shadowOf(title).getNextStartedActivity());
        runFrames(500);
        screenshot(game, "game.png");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void runFrames(long millis) {
        // Runs millis divided by the frame delay frames, rounded up, as a 0 start is stepped by
        // the delay until it reaches millis.
        for (long t = 0; t < millis; t += ShadowChoreographer.getFrameDelay().toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
