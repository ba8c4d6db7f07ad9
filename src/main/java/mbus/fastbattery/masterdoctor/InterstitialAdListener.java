/*
 * Gives ActivitySplish an AdMob listener whose callbacks all do nothing, so a subclass overrides
 * only the events it handles and its super calls have no effect. Every error code passed to
 * onAdFailedToLoad, listed or default, ends with no action.
 */
package mbus.fastbattery.masterdoctor;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdListener extends AdListener {
    private Context context;

    public InterstitialAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        switch (i) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            default:
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }


    @Override
    public void onAdLeftApplication() {
    }
}
