package com.britevia.amazer.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AmazerAuthManager;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.network.AmazerLiveClient;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiClient2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Steps the job tests share: waiting on the server, following started screens, signing in, tapping rows and dialogs. */
final class JobSteps {
    private JobSteps() {}

    /**
     * A new process for each test, as on a device: the app's singletons that keep the first Context they were given
     * (and so the first test's saved login) are dropped.
     */
    static void newProcess() {
        for (Class<?> type : new Class<?>[]{ApiClient.class, ApiClient2.class, AmazerDbManager.class, AmazerLiveClient.class,
                MissionManager.class, AmazerAuthManager.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    try {
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The end of a case: the screens' answers still on their way arrive and run until the main looper stays quiet (at
     * most two seconds, as a screen may poll), so that none of them reaches the next case before its application is set up.
     */
    static void settle() {
        for (int quiet = 0, round = 0; quiet < 4 && round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(100_000_000L);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The next activity of that class started for a result; others started for results on the way are passed over. */
    static Intent startedForResult(Activity from, Class<?> type) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (type.getName().equals(i.intent.getComponent().getClassName())) return i.intent;
        }
        return null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity opened as the program does, with the saved login of that seeded user restored by the intro. */
    static MainActivity signedIn(String userIdx) {
        return signedIn(userIdx, new Intent(app(), MainActivity.class));
    }

    /** The same, with MainActivity launched by that intent (a deep link or a push notification). */
    static MainActivity signedIn(String userIdx, Intent launch) {
        AppPrefs.setLoginIdx(app(), userIdx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        Intent introIntent = startedForResult(main, IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        waitFor(intro::isFinishing);
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        return main;
    }

    /** Signed in as in a new process: the singletons an earlier sign-in kept are dropped first. */
    static MainActivity signIn(String userIdx) {
        return signIn(userIdx, new Intent(app(), MainActivity.class));
    }

    static MainActivity signIn(String userIdx, Intent launch) {
        newProcess();
        return signedIn(userIdx, launch);
    }

    /** A new account on the replacement server (its own wallet and tickets, none), by the app's own sign-up call; its idx. */
    static String newUser(String email) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("type", "email");
        body.put("email", email);
        body.put("passwd", "secret77");
        return ApiClient.getInstance(app()).getApi().registerUser(body).execute().body().getData().getIdx();
    }

    /** 100 diamonds for the signed-in user: the seeded WELCOME100 coupon, redeemed through the app's own call. */
    static void welcomeDiamonds() throws IOException {
        Map<String, Object> code = new HashMap<>();
        code.put("code", "WELCOME100");
        assertTrue(ApiClient.getInstance(app()).getApi().redeemVoucher(code).execute().isSuccessful());
    }

    /** The seeded live show's ticket, given for joining its support project (1 coin, paid with a welcome diamond), by the app's own calls. */
    static void joinSupportProject() throws IOException {
        welcomeDiamonds();
        Map<String, Object> coins = new HashMap<>();
        coins.put("product_id", "cash_10");
        assertTrue(ApiClient.getInstance(app()).getApi().purchaseStoreProduct(coins).execute().isSuccessful());
        assertTrue(ApiClient.getInstance(app()).getApi().createArtistConnect("1", "1").execute().isSuccessful());
    }

    /** Taps a view as a finger does: it must be shown, have a size and lie inside the screen. */
    static void tap(View v) {
        assertTrue(v + " is not on screen", onScreen(v));
        v.performClick();
    }

    /** Shown, with a size, and inside the screen. */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect());
    }

    /** Taps OK on the dialog fragment shown under that tag. */
    static void confirm(FragmentManager fm, String tag) {
        waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        fm.findFragmentByTag(tag).getView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view once a user can see it to tap it: shown, with a size, and inside the screen. The screen is drawn
     * meanwhile, as a display does, so that what slides in while drawn (a drawer) comes into sight.
     */
    static <T extends View> T seen(T view) {
        View screen = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            screen.draw(canvas);
            return onScreen(view);
        });
        return view;
    }

    /** The row at that adapter position once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at that adapter position, scrolled on screen as a finger does (the list and what scrolls around it), at the screen's size. */
    static View shownRow(RecyclerView list, int position) {
        View[] row = new View[1];
        list.requestLayout();
        waitFor(() -> {
            RecyclerView.ViewHolder h = list.isLayoutRequested() ? null : list.findViewHolderForAdapterPosition(position);
            if (h == null) {
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > position) list.scrollToPosition(position);
                return false;
            }
            row[0] = h.itemView;
            row[0].requestRectangleOnScreen(new Rect(0, 0, row[0].getWidth(), row[0].getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            return row[0].isShown() && row[0].getGlobalVisibleRect(new Rect());
        });
        return row[0];
    }

    /** The number a wallet text shows once it is past that value (loaded) and its count-up animation has ended. */
    static long settled(TextView t, long past) {
        waitFor(() -> number(t) > past);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return number(t);
    }

    static long number(TextView t) {
        String digits = t.getText().toString().replace(",", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }
}
