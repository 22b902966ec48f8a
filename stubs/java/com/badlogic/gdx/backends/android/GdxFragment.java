// Stands in for GdxFragment, the name the project gives libGDX's AndroidFragmentApplication (no release has it).
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Without a GL view, pausing and resuming the render loop only keeps the state; the handler is the main looper's, as
 * the backend's is.
 */
public class GdxFragment extends AndroidFragmentApplication {
    public Handler handler = new Handler(Looper.getMainLooper());
    private boolean removed;
    private boolean renderPaused;

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void onResume(boolean renderOnly) {
        renderPaused = false;
    }

    public void onPause(boolean renderOnly) {
        renderPaused = true;
    }
}
