// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

/** Video settings of a native ad request. */
public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
