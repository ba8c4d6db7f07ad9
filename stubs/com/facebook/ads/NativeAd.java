// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad whose assets the app lays out itself. Loading always fails: the listener's error
 * callback is posted. The asset getters return null, as no ad is ever loaded.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Posts the error callback. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError("No fill"));
                }
            }
        });
    }

    /** Always false: no ad loads here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** The icon. */
    public Image getAdIcon() {
        return null;
    }

    /** The title. */
    public String getAdTitle() {
        return null;
    }

    /** The body. */
    public String getAdBody() {
        return null;
    }

    /** The call to action. */
    public String getAdCallToAction() {
        return null;
    }

    /** The social context. */
    public String getAdSocialContext() {
        return null;
    }

    /**
     * Leaves the ImageView unchanged, unlike the SDK, which loads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** An image asset of a native ad. */
    public static class Image {
    }
}
