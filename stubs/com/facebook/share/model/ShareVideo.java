// Stand-in for the Facebook SDK's ShareVideo: the local video to share. Nothing is posted here,
// so the video is not kept.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    private ShareVideo() {
    }

    public static final class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
