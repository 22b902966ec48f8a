package callback;

import android.view.View;

/** Stands in for the data binding compiler's generated OnClickListener: passes a click back with its source id. */
public final class BindingClickCallback implements View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public BindingClickCallback(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        mListener._internalCallbackOnClick(mSourceId, view);
    }

    public interface ClickCallback {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
