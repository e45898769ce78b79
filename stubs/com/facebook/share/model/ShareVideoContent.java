// Stand-in for the Facebook SDK's ShareVideoContent: what a share dialog is asked to post.
// Nothing is posted here, so the video is not kept.
package com.facebook.share.model;

public final class ShareVideoContent {
    private ShareVideoContent() {
    }

    public static final class Builder {
        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
