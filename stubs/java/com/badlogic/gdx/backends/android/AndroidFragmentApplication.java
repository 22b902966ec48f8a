// Stands in for libGDX's Android backend fragment (gdx-backend-android AndroidFragmentApplication), on androidx
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;

/**
 * No GL or native libgdx here, so initializeForView gives a plain transparent view and the listener is not run.
 * Without a GL view, pausing and resuming the render loop only keeps the state; the handler is the main looper's, as
 * the backend's is.
 */
public class AndroidFragmentApplication extends Fragment {
    public Handler handler = new Handler(Looper.getMainLooper());
    private boolean removed;
    private boolean renderPaused;

    public interface Callbacks {
        void exit();
    }

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        return new View(requireContext());
    }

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
