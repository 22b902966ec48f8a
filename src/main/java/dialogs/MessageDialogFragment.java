/*
 * Narrows InfoDialog to an OK-only message. setContents goes through create, and
 * setOnConfirmListener wraps a one-method listener as a ConfirmCallback whose cancel does nothing.
 */
package dialogs;

/**
 * Info dialog (title, message, OK) whose OK runs one confirm listener.
 */
public class MessageDialogFragment extends InfoDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public MessageDialogFragment setContents(String title, String message) {
        create(title, message);
        return this;
    }

    public void setOnConfirmListener(final OnConfirmListener listener) {
        setConfirmCallback(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The listener is called without a null check, so it must not be null.
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
