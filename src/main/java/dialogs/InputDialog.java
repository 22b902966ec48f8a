/*
 * Builds the view from texts set beforehand through create or createWithInitialText and setHint,
 * then wires OK and Cancel to the listener. createWithInitialText stores the prefill and delegates
 * the rest to create, so both paths set the title and labels the same way. The field's content is
 * read only when OK is tapped.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.britevia.amazer.R;

/**
 * One-line text input dialog. OK hands the typed text to the listener, Cancel calls onCancel; both
 * close the dialog first.
 */
public class InputDialog extends DialogFragment {

    public interface OnLinkInputListener {
        void onInput(String text);

        void onCancel();
    }

    private String title;
    private String cancelText;
    private String okText;
    /**
     * Set only by createWithInitialText; null leaves the field empty.
     */
    private String initialText;
    /**
     * Set on its own, not by either create method; null shows no hint.
     */
    private String hint;
    private OnLinkInputListener listener;

    public InputDialog create(String title, String cancelText, String okText) {
        this.title = title;
        this.cancelText = cancelText;
        this.okText = okText;
        return this;
    }

    public InputDialog createWithInitialText(String title, String cancelText, String okText, String initialText) {
        this.initialText = initialText;
        return create(title, cancelText, okText);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputListener(OnLinkInputListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        final EditText input = view.findViewById(R.id.et_input);
        input.setHint(hint);
        if (initialText != null) {
            input.setText(initialText);
            // Moves the cursor to the end of the prefilled text so typing continues it.
            input.setSelection(input.length());
        }
        TextView ok = view.findViewById(R.id.tv_ok);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        // Labels are applied as given; a null label shows an empty button text.
        ok.setText(okText);
        cancel.setText(cancelText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field reference captured above is read after dismiss, so whatever was typed,
                // possibly an empty string, is passed on.
                dismiss();
                if (listener != null) {
                    listener.onInput(input.getText().toString());
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }
}
