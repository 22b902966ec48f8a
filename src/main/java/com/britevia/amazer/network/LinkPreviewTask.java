/*
 * Fetches a web page in the background and copies its Open Graph meta tags (title, image,
 * description, site name) into fields, then reports them to a callback on the UI thread.
 * doInBackground writes the four fields and onPostExecute reads them, relying on AsyncTask running
 * the second after the first finishes. A preview counts as loaded only when both title and
 * description are non-empty; otherwise onFail is called. Network or parse exceptions are caught
 * and printed, leaving the fields null, which also ends in onFail.
 */
package com.britevia.amazer.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class LinkPreviewTask extends AsyncTask<Void, Void, Void> {

    private PreviewCallback listener;
    private String url;
    private String title;
    private String imageUrl;
    private String siteName;
    private String description;


    public LinkPreviewTask(String url, PreviewCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            // jsoup's select returns Elements, a list subclass, so it fits ArrayList; the prefix
            // selector matches every meta tag whose property starts with "og:".
            ArrayList metaTags = org.jsoup.Jsoup.connect(url).get().select("meta[property^=og:]");

            if (metaTags.size() <= 0) {
                return null;
            }

            // If a property repeats, such as two og:image tags, the later tag overwrites the
            // earlier one; other og: properties are ignored.
            for ( int i = 0, n = metaTags.size(); i < n; i++ ) {
                Node metaTag = (Element) metaTags.get(i);

                String property = metaTag.attr("property");
                if ("og:title".equals(property)) {
                    title = metaTag.attr("content");
                } else if ("og:image".equals(property)) {
                    imageUrl = metaTag.attr("content");
                } else if ("og:description".equals(property)) {
                    description = metaTag.attr("content");
                } else if ("og:site_name".equals(property)) {
                    siteName = metaTag.attr("content");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void unused) {
        // TextUtils.isEmpty treats null and "" alike, so a page with og:title but no
        // og:description fails; siteName and imageUrl may still be null when passed on.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
            // With a null listener the result is dropped and nothing is reported.
            if (listener != null) {
                listener.onPreviewLoaded(url, siteName, title, description, imageUrl);
            }
        } else {
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    public interface PreviewCallback {
        void onPreviewLoaded(String url, String siteName, String title, String description, String imageUrl);
        void onFail();
    }
}
