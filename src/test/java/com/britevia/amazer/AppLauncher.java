/*
 * Starts the replacement server, boots whatever activity the manifest marks as the launcher, and
 * plays through an activity it starts for a result. It then runs the main looper for a set number
 * of seconds so the screen can load. After that it draws the decor view into a bitmap and saves it
 * as a PNG. Last, it walks the visible view tree and prints every non-empty text, so a run can be
 * checked from its output alone.
 */
package com.britevia.amazer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The start: runs the manifest's launcher activity under Robolectric, writes a PNG of the screen and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // With fresh set to false, TestServer keeps the data file in the build directory, so
        // server data carries over from one run to the next.
        TestServer.start(new File(System.getProperty("build.dir", "target"), "server-data.json"), false);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        ComponentName component = launch.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Any activity the launcher started for a result is played through first, so the launcher
        // receives its result before the idle loop begins.
        runStartedForResult(activity);
        // start.seconds defaults to 8, which gives a deadline 8000 ms from now.
        long until = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < until) {
            // idle runs every task queued on the main looper. The real-time sleep gives work on
            // other threads, such as calls to the server, time to post its results back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout. Bitmap.createBitmap throws if that
        // width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // The quality argument has no effect on PNG, and compress returns false if the image
            // could not be written.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screen of " + component.getClassName() + " written to " + out.getAbsolutePath());
        printTexts(root);
    }

    /** As the Android host would: runs the activity the launcher starts for a result (the intro) and hands the result back. */
    static void runStartedForResult(Activity activity) throws Exception {
        // Only the next start for a result is handled. If there is none, nothing happens.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) return;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        // The loop runs at most 100 rounds of 100 ms looper time plus 20 ms of real sleep, so
        // about 10 seconds of simulated time, and stops early once the child activity finishes.
        for (int i = 0; i < 100 && !child.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The child's result code and intent reach the parent's onActivityResult just as if the
        // child had returned normally.
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The walk is depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
