/*
 * Launches MainActivity from the manifest's launcher intent and checks the title screen: the
 * application and its stored context, the theme, the full-screen window flags, the age-tip dialog,
 * the start button's pulse stopping on destroy, and Start opening GameActivity. The choreographer
 * is paused, so frames advances the main looper one frame delay per step and the pulse runs only
 * that far.
 */
package com.lanlevio.agp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.lanlevio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // The start button's pulse repeats forever, so frames are run only as far as a test asks.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry names another activity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // 150 frames run before each test.
        frames(150);
    }

    @Test
    public void launcherOpensTheTitleScreenFullScreen() {
        assertTrue(activity.getApplication() instanceof BaseApplication);
        // BaseApplication stores getApplicationContext() in onCreate, which for an app is the
        // Application object itself.
        assertSame(activity.getApplication(), BaseApplication.getAppContext());
        assertNull(activity.getActionBar());
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(0xFF0D1B2A, background.data);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masks to the three hiding flags only, so the layout flags WindowHelper also sets don't
        // affect the comparison.
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        assertEquals(1f, activity.findViewById(R.id.startButton).getAlpha(), 0f);
    }

    @Test
    public void ageIconOpensTheAgeTipAndItsButtonClosesIt() {
        activity.findViewById(R.id.ivAgeTip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("适龄提示", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One frame delay lets the dismissal take effect before the check.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheTitleScreenStopsThePulse() {
        // Closed while the first pulse waits, and another one mid-pulse.
        assertPulseStopsOnDestroy(controller);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        View button = second.get().findViewById(R.id.startButton);
        // Runs up to 400 frames until the button scales above 1, so the second screen is closed in
        // the middle of a pulse.
        for (int frame = 0; frame < 400 && button.getScaleX() == 1f; frame++) frames(1);
        assertTrue(button.getScaleX() > 1f);
        assertPulseStopsOnDestroy(second);
    }

    @Test
    public void startOpensTheGame() {
        activity.findViewById(R.id.startButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void assertPulseStopsOnDestroy(ActivityController<MainActivity> title) {
        View button = title.get().findViewById(R.id.startButton);
        float scale = button.getScaleX();
        // Takes the activity through pause, stop and destroy; after 300 more frames the scale must
        // be exactly what it was.
        title.pause().stop().destroy();
        frames(300);
        assertEquals(scale, button.getScaleX(), 0f);
    }

    private static void frames(int count) {
        for (int frame = 0; frame < count; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }
}
