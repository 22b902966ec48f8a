/*
 * Lets subclasses run code that needs a Context whether or not the fragment is attached yet.
 * getAvailableActivity calls back at once with the current activity when there is one. Otherwise
 * it stores the listener, and the next onAttach delivers the attached context to it and then
 * clears it.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Activity가 아직 붙지 않았을 때 요청된 콜백을 보관했다가
 * attach 시점에 context로 전달.
 */
public class BaseAvailableFragment extends Fragment {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    protected Context mAvailableContext;

    /**
     * Holds at most one callback, so a second request made before attach replaces the first.
     */
    protected AvailableActivityListener pendingListener;

    public interface AvailableActivityListener {
        void onAvailable(Context context);
    }

    protected void getAvailableActivity(AvailableActivityListener listener) {
        if (getLifecycleActivity() == null) {
            pendingListener = listener;
        } else {
            listener.onAvailable(getLifecycleActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAvailableContext = activity;

        if (pendingListener != null) {
            pendingListener.onAvailable(mAvailableContext);
            // Cleared after firing so that a later attach does not run the same callback again.
            pendingListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAvailableContext = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAvailableContext = context;

        if (pendingListener != null) {
            pendingListener.onAvailable(mAvailableContext);
            pendingListener = null;
        }
    }

}
