// Stands in for com.meicam.sdk.NvsAREffect (Meicam video SDK): no face model to load here.
package com.meicam.sdk;

public class NvsAREffect {
    public static boolean Init(String faceModelPath, String licensePath) {
        return true;
    }

    public static void finish() {
    }
}
