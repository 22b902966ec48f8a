// Stands in for libGDX's Android backend fragment (gdx-backend-android AndroidFragmentApplication), on androidx
package com.badlogic.gdx.backends.android;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;

/**
 * No GL or native libgdx here, so initializeForView gives a plain transparent view and the listener is not run.
 */
public class AndroidFragmentApplication extends Fragment {
    public interface Callbacks {
        void exit();
    }

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        return new View(requireContext());
    }
}
