/*
 * Receives the result of one translation started by TranslateClickListener, and reaches the row,
 * item and adapter through that listener's fields. Either way, the loading dialog shown before the
 * request is dismissed. On success the item is flagged as translated and stores the text, the
 * button shows its on state, and the body is replaced and re-linked through applyTagLinks. On
 * error the button shows a not-working icon and a toast is picked from the error code.
 */
package app.feed;

import android.widget.Toast;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;

class TranslateCallback implements LanguageTranslator.TranslationCallback {
    final LoadingDialog2 dialog;
    final TranslateClickListener clickListener;

    TranslateCallback(TranslateClickListener translateClickListener, LoadingDialog2 loadingDialog) {
        this.clickListener = translateClickListener;
        this.dialog = loadingDialog;
    }

    /**
     * Error codes map to messages as follows: 0 to error1, 3 to error2, 4 to error5 and 5 to
     * error6. Any other code, such as 1 or 2, gets error4.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.dismiss();
        clickListener.holder.translateButton.setImageResource(R.drawable.icn_translator_default_not_working);
        if (errorCode == 0) {
            Toast.makeText(clickListener.feedAdapter.context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
        } else if (errorCode == 3) {
            Toast.makeText(clickListener.feedAdapter.context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
        } else if (errorCode == 4) {
            Toast.makeText(clickListener.feedAdapter.context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
        } else if (errorCode != 5) {
            Toast.makeText(clickListener.feedAdapter.context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(clickListener.feedAdapter.context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(String translatedText) {
        // The translation is stored on the item so a rebind shows it and the next click can revert
        // it.
        clickListener.data.setTranslate(true);
        clickListener.data.setTranslatedText(translatedText);
        clickListener.holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
        clickListener.holder.descriptionText.setTextWithoutTrim(translatedText);
        clickListener.feedAdapter.applyTagLinks(clickListener.holder.descriptionText, clickListener.data, clickListener.holder);
        dialog.dismiss();

    }
}
