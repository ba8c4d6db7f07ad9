// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

/** The parameters of an ad request. */
public class AdRequest {
    /** The error code that the stand-ins report to {@link AdListener#onAdFailedToLoad(int)}: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
