// Stands in for com.badlogic.gdx.backends.android.AndroidApplicationConfiguration (gdx-backend-android).
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public int r = 5, g = 6, b = 5, a = 0;
    public int depth = 16, stencil = 0;
}
