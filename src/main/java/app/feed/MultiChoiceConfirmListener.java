/*
 * Handles the OK button of the multi-choice select dialog by reading which list rows are checked
 * and saving them. It updates the shared flags array, the row text and the item's answer in the
 * same pass, so all three agree.
 */
package app.feed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

class MultiChoiceConfirmListener implements DialogInterface.OnClickListener {

    final SelectDialogClickListener listener;

    MultiChoiceConfirmListener(SelectDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListView lw = ((AlertDialog) dialog).getListView();
        String selectText = "";
        String answer = "";
        // Example: options A, B, C with A and C checked give the text "A,C" and the answer
        // "1,0,1"; with none checked the text is blank and the answer "0,0,0".
        for (int i = 0; i < lw.getCount(); i++) {
            if (!lw.isItemChecked(i)) {
                answer += "0,";
                listener.checked[i] = false;
            } else {
                selectText += listener.options[i] + ",";
                answer += "1,";
                listener.checked[i] = true;
            }
        }
        if (!TextUtils.isEmpty(selectText)) {
            listener.holder.selectView.setText(selectText.substring(0, selectText.length() - 1));
        } else {
            listener.holder.selectView.setText("");
        }
        if (!TextUtils.isEmpty(answer)) {
            answer = answer.substring(0, answer.length() - 1);
        }
        listener.info.setAnswer(answer);
    }
}
