/*
 * Asks ServerClock for a value through a Firebase reference and checks that the listener reports
 * success with a time between the start of the call and now.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    @Test
    public void readsBackTheServerTimestampItWrote() {
        // got[0] stays 0 if the listener never runs, and becomes 1 on success or -1 on failure.
        final long[] got = {0, 0};
        long before = System.currentTimeMillis();
        new ServerClock(FirebaseDatabase.getInstance().getReference("clock")).fetchTimeOffset(new ServerClock.TimeOffsetListener() {
            @Override
            public void onTimeOffset(boolean success, long offsetMillis) {
                got[0] = success ? 1 : -1;
                got[1] = offsetMillis;
            }
        });
        // The listener is delivered through the main looper, so it has not run until the looper
        // idles.
        ShadowLooper.idleMainLooper();
        assertTrue(got[0] == 1);
        // The reported value has to lie within the local clock window of the call.
        assertTrue(got[1] >= before && got[1] <= System.currentTimeMillis());
    }
}
