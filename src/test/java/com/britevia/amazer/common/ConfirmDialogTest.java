/*
 * Opens a ConfirmDialog, presses back, and checks that the dialog closes and its cancel listener
 * runs exactly once.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void backCancelsTheDialogAndTellsItsListenerOnce() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int[] cancels = {0};
        // The last argument is the cancel listener, and it counts its calls in the array.
        ConfirmDialog dialog = new ConfirmDialog(screen, "Done", null, d -> cancels[0]++);
        dialog.show();
        dialog.onBackPressed();
        // Dialog passes its cancel callback through a main-looper message, so the looper must idle
        // before the count is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels[0]);
    }
}
