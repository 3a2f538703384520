/*
 * Stand-in for Google Cast (com.google.android.gms.cast, not served by any registry; a cast
 * receiver is a device): no receiver is ever found, so no session starts.
 */
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    public static class Builder {
        public Builder setMediaInfo(MediaInfo media) {
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            return this;
        }

        public Builder setCurrentTime(long position) {
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData();
        }
    }
}
