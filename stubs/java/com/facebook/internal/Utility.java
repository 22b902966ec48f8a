// Stands in for com.facebook.internal.Utility (facebook-core).
package com.facebook.internal;

import java.io.Closeable;
import java.io.IOException;

public final class Utility {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }
}
