/*
 * Catches the paste and paste-as-plain-text context menu actions and, when a listener is set,
 * calls its onPaste instead of inserting the clipboard text. Every other action, and any paste
 * while no listener is set, goes to the normal EditText handling.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText whose paste from the context menu is handed to a listener instead of being inserted. */
public class CutCopyPasteEditText extends AppCompatEditText {

    public interface OnCutCopyPasteListener {
        void onPaste();
    }

    private OnCutCopyPasteListener listener;

    public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true marks the item as handled, so super never runs and nothing is pasted into
        // the text.
        if (listener != null && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            listener.onPaste();
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
