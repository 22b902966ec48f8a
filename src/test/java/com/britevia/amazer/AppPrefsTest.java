/*
 * Checks that AppPrefs.resetPreferences empties the app's package-named preferences except the
 * database-copy flag. Four values are set, and after the reset only that flag is left, while the
 * login index and push key read back as empty strings.
 */
package com.britevia.amazer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.britevia.amazer.AppGlobals.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Test
    public void resetKeepsOnlyTheDatabaseCopyFlag() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setDbCopyComplete(context, true);
        AppPrefs.setLoginIdx(context, "7");
        AppPrefs.setPushKey(context, "push");
        AppPrefs.setGuestMode(context, true);

        AppPrefs.resetPreferences(context);

        assertTrue(AppPrefs.isDbCopyComplete(context));
        assertEquals("", AppPrefs.getLoginIdx(context));
        assertEquals("", AppPrefs.getPushKey(context));
        // Since only one entry remains in the file, the guest-mode value was removed along with
        // the login index and push key.
        assertEquals(1, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getAll().size());
    }
}
