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

    /** setAdListener under its obfuscated name. */
    public void a(AdListener listener) {
        setAdListener(listener);
    }

    /** loadAd(): posts the error callback. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError("No fill"));
                }
            }
        });
    }

    /** isAdLoaded(): never. */
    public boolean d() {
        return false;
    }

    /** The icon (getAdIcon). */
    public Image e() {
        return null;
    }

    /** The title (getAdTitle). */
    public String g() {
        return null;
    }

    /** The body (getAdBody). */
    public String h() {
        return null;
    }

    /** The call to action (getAdCallToAction). */
    public String i() {
        return null;
    }

    /** The social context (getAdSocialContext). */
    public String j() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** downloadAndDisplayImage under its obfuscated name. */
    public static void a(Image image, ImageView imageView) {
        downloadAndDisplayImage(image, imageView);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** registerViewForInteraction under its obfuscated name. */
    public void a(View view, List<View> clickableViews) {
        registerViewForInteraction(view, clickableViews);
    }

    /** An image asset of a native ad. */
    public static class Image {
    }
}
