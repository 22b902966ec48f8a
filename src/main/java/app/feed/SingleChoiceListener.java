/*
 * Saves a tap in the single-choice select dialog as one "1" flag at the tapped position among "0"
 * flags, shows that option's text and closes the dialog.
 */
package app.feed;

import android.content.DialogInterface;

class SingleChoiceListener implements DialogInterface.OnClickListener {

    final SelectDialogClickListener listener;

    SingleChoiceListener(SelectDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String answer = "";
        // Example: tapping the second of three options gives the answer "0,1,0".
        for (int i = 0; i < listener.options.length; i++) {
            if (i == which) {
                answer += "1,";
            } else {
                answer += "0,";
            }
        }
        listener.info.setAnswer(answer.substring(0, answer.length() - 1));
        listener.holder.selectView.setText(listener.options[which]);
        dialog.dismiss();
    }
}
