/*
 * Checks CommonUtils number formatting, UTC ISO date formatting and parsing, and the guest check
 * that opens GuestPopupActivity only when the stored guest flag is true.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void numbersGetSeparatorsOrAreShortened() {
        // Digits are grouped in threes, and text that is not a number comes back unchanged.
        assertEquals("1,234,567", CommonUtils.formatWithCommas("1234567"));
        assertEquals("n/a", CommonUtils.formatWithCommas("n/a"));
        assertEquals("999", CommonUtils.formatCompactCount("999"));
        // 1299 gives "1.2K", not "1.3K", so the shortened figure is cut down to one decimal and
        // not rounded. Likewise 2500000 gives "2.5M".
        assertEquals("1.2K", CommonUtils.formatCompactCount("1299"));
        assertEquals("2.5M", CommonUtils.formatCompactCount("2500000"));
    }

    @Test
    public void isoDatesRoundTripInUtc() {
        long t = 1600000000123L;
        // 1600000000123 ms is formatted in UTC with milliseconds, and parsing that string gives
        // the same long back.
        assertEquals("2020-09-13T12:26:40.123Z", CommonUtils.formatIsoDate(t));
        assertEquals(t, CommonUtils.parseIsoDate(CommonUtils.formatIsoDate(t)));
        // A timestamp with no fraction parses to the whole second, ending in 000.
        assertEquals(1600000000000L, CommonUtils.parseIsoDate("2020-09-13T12:26:40Z"));
    }

    @Test
    public void onlyGuestsAreStoppedAndShownThePopup() {
        Application app = RuntimeEnvironment.getApplication();
        // In a fresh application no guest flag is stored, so the call returns false and starts no
        // activity.
        assertFalse(CommonUtils.showGuestPopup(app));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // The flag goes under KEY_GUEST_MODE in the package-named preferences, which is where
        // showGuestPopup reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_MULTI_PROCESS).edit().putBoolean("KEY_GUEST_MODE", true).commit();
        assertTrue(CommonUtils.showGuestPopup(app));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.britevia.amazer.ui.GuestPopupActivity", started.getComponent().getClassName());
    }
}
