// Stand-in for the Facebook SDK's link to share: what the builder was given.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's, build returns the builder's own object, so later setters change the built
 * content.
 */
public class ShareLinkContent {
    private String title;
    private String description;
    private Uri contentUrl;
    private Uri imageUrl;

    @Override
    public String toString() {
        return "title=" + title + " description=" + description + " contentUrl=" + contentUrl + " imageUrl=" + imageUrl;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
