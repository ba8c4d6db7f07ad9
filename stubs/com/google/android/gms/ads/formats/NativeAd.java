// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A loaded native ad of any format; none is ever loaded here. */
public abstract class NativeAd {
    /** An image asset of a native ad. */
    public abstract static class Image {
        /** The image. */
        public abstract Drawable getDrawable();
    }
}
