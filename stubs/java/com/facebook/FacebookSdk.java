// Stands in for com.facebook.FacebookSdk (facebook-core).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Gives null before sdkInitialize; facebook-core throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
