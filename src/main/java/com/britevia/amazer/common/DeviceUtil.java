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
}
