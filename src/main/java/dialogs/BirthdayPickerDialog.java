/*
 * Wraps the platform DatePickerDialog in a DialogFragment. The caller seeds it through withDate,
 * which returns the fragment for chaining, and hears about a pick or a cancel through one
 * listener. The date has to be set before the dialog is created; if it is not set, all three
 * fields stay 0.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Date picker for a birthday. Months are 0-based, as in Calendar, both in and out.
 */
public class BirthdayPickerDialog extends DialogFragment {

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);

        void onCancel();
    }

    private int year;
    private int month;
    private int day;
    /**
     * Optional; with no listener, both the chosen date and a cancel are dropped.
     */
    private DateSetListener listener;

    public BirthdayPickerDialog withDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return this;
    }

    public void setOnDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (listener != null) {
                    listener.onDateSet(year, month, day);
                }
            }
        }, year, month, day);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The fragment's own cancel handling runs first, then the listener is told.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
