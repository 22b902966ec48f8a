// Stands in for com.facebook.share.model.ShareLinkContent (facebook-share).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    public static final class Builder {
        /**
         * The URL is dropped here, while the library's builder keeps it in the content.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
