/*
 * Handles the ALL button of the multi-choice dialog by marking every option as chosen in the
 * shared flags, the row text and the item's answer.
 */
package app.feed;

import android.content.DialogInterface;
import android.text.TextUtils;

class SelectAllListener implements DialogInterface.OnClickListener {

    final SelectDialogClickListener listener;

    SelectAllListener(SelectDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectText = "";
        String answer = "";
        // With options A, B, C the text becomes "A,B,C" and the answer "1,1,1"; with no options
        // both stay empty thanks to the isEmpty checks.
        for (int i = 0; i < listener.options.length; i++) {
            selectText += listener.options[i] + ",";
            answer += "1,";
            listener.checked[i] = true;
        }
        listener.holder.selectView.setText(TextUtils.isEmpty(selectText) ? selectText : selectText.substring(0, selectText.length() - 1));
        if (!TextUtils.isEmpty(answer)) {
            answer = answer.substring(0, answer.length() - 1);
        }
        listener.info.setAnswer(answer);
    }
}
