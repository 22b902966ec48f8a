/*
 * Opens the option dialog when a select row is tapped. Type "select" gets a plain list handled by
 * SingleChoiceListener; any other type gets a multi-choice list whose ALL, OK and cancel buttons
 * are handled by SelectAllListener, MultiChoiceConfirmListener and the inline cancel handler. Its
 * fields are shared with those listeners, which write the result back into info, holder and
 * checked.
 */
package app.feed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FormInfo;

class SelectDialogClickListener implements View.OnClickListener {

    final FormAdapter adapter;
    final FormInfo info;
    final String[] options;
    final FormAdapter.SelectViewHolder holder;
    /**
     * The same array as the row's flags; the multi-choice dialog starts from it and the button
     * listeners update it.
     */
    final boolean[] checked;

    SelectDialogClickListener(FormAdapter adapter, FormInfo info, String[] options, FormAdapter.SelectViewHolder holder, boolean[] checked) {
        this.adapter = adapter;
        this.info = info;
        this.options = options;
        this.holder = holder;
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        if ("select".equals(info.getType())) {
            builder.setItems(options, new SingleChoiceListener(this));
        } else {
            // This copy, taken before the dialog opens, is what cancel restores, so toggles that
            // are cancelled do not stay in the shared flags.
            final boolean[] saved = checked.clone();
            // The toggle handler does nothing, so choices take effect only when OK or ALL is
            // pressed.
            builder.setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                }
            });
            builder.setNeutralButton("ALL", new SelectAllListener(this));
            builder.setPositiveButton(R.string.dialog_ok, new MultiChoiceConfirmListener(this));
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.arraycopy(saved, 0, checked, 0, checked.length);
                }
            });
        }
        builder.show();
    }
}
