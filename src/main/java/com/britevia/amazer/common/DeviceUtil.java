package com.britevia.amazer.common;

import android.os.Build;

public class DeviceUtil {

    /**
     * Returns true if running on Gingerbread or later.
     */
    public static boolean isGingerbreadOrLater() {
        // SDK_INT is the API level of the running platform.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns true where the platform still ships the Apache HTTP client (it left the boot class
     * path in Android 9).
     */
    public static boolean isApacheHttpSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }
}
