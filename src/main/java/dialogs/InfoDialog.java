/*
 * Builder methods store texts and flags that are applied only when the view is inflated, so they
 * must be called before the dialog is shown. Every builder goes through setContent, which sets the
 * title, the message and whether Cancel is hidden. Two variants also set custom button labels. The
 * callback and dismiss listener are plain fields read at click and dismiss time, so they can be
 * set or replaced until then.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.britevia.amazer.R;

/**
 * Title and message dialog. An info dialog has only OK; a confirm dialog adds Cancel. OK and
 * Cancel close it and then call the ConfirmCallback; any way of closing calls the dismiss listener.
 */
public class InfoDialog extends DialogFragment {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    private String title;
    private String message;
    /**
     * Only info and setConfirmMessage set the labels; a null or empty label keeps the layout's
     * default text.
     */
    private String okText;
    private String cancelText;
    /**
     * True hides the Cancel button.
     */
    private boolean infoOnly;
    private ConfirmCallback callback;
    private OnDialogDismissListener dismissListener;

    /**
     * Does not reset okText or cancelText, so labels set by an earlier call on the same instance
     * remain.
     */
    public InfoDialog setContent(String title, String message, boolean infoOnly) {
        this.title = title;
        this.message = message;
        this.infoOnly = infoOnly;
        return this;
    }

    /**
     * Info dialog with OK only.
     */
    public InfoDialog create(String title, String message) {
        return setContent(title, message, true);
    }

    /**
     * Confirm dialog with OK and Cancel.
     */
    public InfoDialog setTitleAndDescription(String title, String message) {
        return setContent(title, message, false);
    }

    /**
     * Like create, but also sets the OK label and lets the caller choose whether Cancel is shown.
     */
    public InfoDialog info(String title, String message, String okText, boolean infoOnly) {
        this.okText = okText;
        return setContent(title, message, infoOnly);
    }

    public InfoDialog setConfirmMessage(String title, String message, String okText, String cancelText) {
        this.okText = okText;
        this.cancelText = cancelText;
        return setContent(title, message, false);
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(title);
        // A null or empty title hides the title view instead of leaving a blank gap.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(message);
        TextView ok = view.findViewById(R.id.tv_ok);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        cancel.setVisibility(infoOnly ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so anything the callback shows
                // appears once this dialog is already closing.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismiss handling; a null listener is skipped.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
