/*
 * Toggles a post body between its original and translated text. The original is captured when
 * bindPost creates the listener, so reverting does not need the translator. When the item is
 * already translated, the flag and stored text are cleared, the original is shown and tags are
 * re-linked. Otherwise the click is logged, a loading dialog is shown and the text is sent for
 * detection and translation, and TranslateCallback finishes the work.
 */
package app.feed;

import android.view.View;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.BaseData;

class TranslateClickListener implements View.OnClickListener {
    final BaseData data;
    final FeedAdapter.PostViewHolder holder;
    final String thankmsg;
    final FeedAdapter feedAdapter;

    TranslateClickListener(final FeedAdapter feedAdapter, final BaseData data, final FeedAdapter.PostViewHolder holder, final String thankmsg) {
        this.feedAdapter = feedAdapter;
        this.data = data;
        this.holder = holder;
        this.thankmsg = thankmsg;
    }

    @Override
    public void onClick(View v) {
        if(data.isTranslate()) {
            data.setTranslate(false);
            data.setTranslatedText("");
            holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            holder.descriptionText.setTextWithoutTrim(thankmsg);
            feedAdapter.applyTagLinks(holder.descriptionText, data, holder);
        } else {
            // feedType 11 logs the label feed_idol; any other value logs feed.
            AnalyticsHelper.getInstance(feedAdapter.context).logEventWithValue("translate_click", feedAdapter.feedType == 11 ? "feed_idol" : "feed");
            final LoadingDialog2 loadingDialog = new LoadingDialog2(feedAdapter.context);
            loadingDialog.show();
            LanguageTranslator.getInstance(feedAdapter.context).detectAndTranslate(thankmsg, new TranslateCallback(this, loadingDialog));
        }
    }
}
