// Stand-in for the Facebook SDK's app invite: what the builder was given.
package com.facebook.share.model;

/**
 * Unlike the SDK's, build returns the builder's own object, not a copy.
 */
public class AppInviteContent {
    private String applinkUrl;
    private String previewImageUrl;

    @Override
    public String toString() {
        return "applinkUrl=" + applinkUrl + " previewImageUrl=" + previewImageUrl;
    }

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String url) {
            content.applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            content.previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return content;
        }
    }
}
