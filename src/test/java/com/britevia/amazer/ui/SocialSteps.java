package com.britevia.amazer.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.common.AmazerAuthManager;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiClient2;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the artist, social and event job tests share: waiting on the server, following started screens, signing in. */
final class SocialSteps {
    private SocialSteps() {}

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next started activity of that class; intents of other screens started on the way are passed over. */
    static Intent startedFor(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Waits until the activity starts a screen of that class and gives its intent. */
    static Intent awaitStarted(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> found[0] != null || (found[0] = startedFor(from, type)) != null);
        return found[0];
    }

    /** Signs the user in as a saved session: MainActivity starts, plays the intro, and loads the user. */
    static MainActivity signIn(String userIdx) {
        return signIn(userIdx, new Intent(app(), MainActivity.class));
    }

    /** The same, with MainActivity launched by that intent (a deep link or a push notification). */
    static MainActivity signIn(String userIdx, Intent launch) {
        freshProcess();
        AppPrefs.setLoginIdx(app(), userIdx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        waitFor(intro::isFinishing);
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        return main;
    }

    /**
     * Robolectric keeps static fields from test to test while each test has a new Application: the
     * singletons that kept an earlier test's context (and read its saved login) are dropped, as in a
     * new process.
     */
    static void freshProcess() {
        for (Class<?> type : new Class<?>[] {ApiClient.class, ApiClient2.class, MissionManager.class, AmazerAuthManager.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lays the list out and gives the row at that adapter position once it is there. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
