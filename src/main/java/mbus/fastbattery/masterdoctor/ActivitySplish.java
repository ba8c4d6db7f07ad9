/*
 * Shows a splash screen that fades in an icon, a name image and a content text one after another,
 * then hands over to ActivityQC, possibly through an interstitial ad. onCreate reads a stored
 * launch counter and asks PurchaseManager whether to load Facebook and AdMob interstitials, then
 * starts the animation chain, where each fade's end starts the next. The last fade schedules a
 * check after splashDelay. That check shows the Facebook ad if it has loaded, else the AdMob ad,
 * else navigates at once; a shown ad's close callback does the navigation instead. The
 * PreferenceStore lives from onCreate until onDestroy.
 */
package mbus.fastbattery.masterdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class ActivitySplish extends Activity {
    //widget
    private ImageView iconImage;
    private ImageView appNameView;
    private TextView contentText;
    //animation
    private Animation iconAnimation;
    private Animation nameAnimation;
    private Animation contentAnimation;
    //ads
    private InterstitialAd adMobInterstitial;
    /**
     * Both ad fields stay null unless onCreate loaded ads; the delayed check tests them to decide
     * whether any ad can be shown.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    //ui manager
    private LinearLayout rootLayout;

    /**
     * Milliseconds between the end of the content fade and the ad check; it is 0 unless onCreate
     * loads ads, which sets it to 2000.
     */
    private long splashDelay = 0;

    /**
     * Opened in onCreate, then closed and nulled in onDestroy; the delayed check returns when the
     * activity is destroyed, before it would touch this field.
     */
    private PreferenceStore prefs;


    /**
     * Each view gets its own 300 ms fade-in instance; only the icon starts here, and the name and
     * content fades are started by the previous fade's end listener.
     */
    private void startAnimations() {
        iconAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        iconAnimation.setDuration(300);
        nameAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        nameAnimation.setDuration(300);
        contentAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        contentAnimation.setDuration(300);
        iconImage.startAnimation(iconAnimation);
    }

    /**
     * load quảng cáo admob
     */
    public void loadAdMobInterstitial() {
        // The request carries the test device id from resources. Loading starts before
        // setAdListener, but the delayed check polls isLoaded() rather than relying on onAdLoaded.
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id)).build();
        adMobInterstitial.loadAd(adRequest);
        // Only onAdClosed acts: once the shown ad is closed it opens ActivityQC with a fade and
        // finishes, because the delayed check leaves navigation to this callback after show().
        adMobInterstitial.setAdListener(new InterstitialAdListener(getApplicationContext()) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent i = new Intent(ActivitySplish.this, ActivityQC.class);
                ActivitySplish.this.startActivity(i);
                ActivitySplish.this.overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                ActivitySplish.this.finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * load quảng cáo facebook
     */
    public void loadFacebookInterstitial() {
        // This listener's onInterstitialDismissed callback also opens ActivityQC. Errors are only
        // logged, and the timed check then falls back to AdMob or to direct navigation.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this.getApplication(), getString(R.string.facebook_ads_interstitial));
        facebookInterstitial.loadAd();
        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                Log.i("dev.log", "onError = " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                Intent i = new Intent(ActivitySplish.this, ActivityQC.class);
                ActivitySplish.this.startActivity(i);
                ActivitySplish.this.overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                ActivitySplish.this.finish();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
    }

    /**
     * hàm xử lý sư kiện sau khi icon cousre animation kết thúc
     */
    public void setAnimationListeners() {
        // Chains the fades: the icon's end reveals the icon and starts the name, and the name's
        // end reveals it and starts the content text.
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconImage.setVisibility(View.VISIBLE);
                appNameView.startAnimation(nameAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        nameAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appNameView.setVisibility(ImageView.VISIBLE);
                contentText.startAnimation(contentAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        contentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentText.setVisibility(View.VISIBLE);
                // Handler() binds to the looper of the calling thread, which is the main thread
                // for animation callbacks, so run() executes there after splashDelay ms (0 or
                // 2000).
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A splash destroyed during the delay (rotated, closed) leaves the
                        // hand-over to the one that replaced it.
                        if (isDestroyed()) {
                            return;
                        }
                        // Both fields are null on launches where onCreate did not load ads, which
                        // sends this check straight to ActivityQC.
                        if (adMobInterstitial != null || facebookInterstitial != null) {
                            // PurchaseManager is asked again here; if it now returns false, any
                            // loaded ad is left unshown and the screen navigates.
                            if (PurchaseManager.isInAppShown(getApplicationContext())) {
                                // Facebook wins when both ads have loaded. Showing either ad
                                // writes "3" to the counter and leaves navigation to that ad's
                                // dismiss or close callback.
                                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                    facebookInterstitial.show();
                                    prefs.setValue("NEW_VALUE_8","3");
                                } else {
                                    if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                                        adMobInterstitial.show();
                                        prefs.setValue("NEW_VALUE_8","3");
                                    } else {
                                        // Neither ad loaded within the delay, so navigate now; the
                                        // counter stays "1", so the next launch loads ads again.
                                        Intent i = new Intent(ActivitySplish.this, ActivityQC.class);
                                        ActivitySplish.this.startActivity(i);
                                        ActivitySplish.this.overridePendingTransition(R.anim.fade_in,
                                                R.anim.fade_out);
                                        ActivitySplish.this.finish();
                                    }
                                }
                            } else {
                                Intent i = new Intent(ActivitySplish.this, ActivityQC.class);
                                ActivitySplish.this.startActivity(i);
                                ActivitySplish.this.overridePendingTransition(R.anim.fade_in,
                                        R.anim.fade_out);
                                ActivitySplish.this.finish();
                            }
                        } else {
                            Intent i = new Intent(ActivitySplish.this, ActivityQC.class);
                            ActivitySplish.this.startActivity(i);
                            ActivitySplish.this.overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);
                            ActivitySplish.this.finish();
                        }
                    }
                }, splashDelay);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The empty body makes Back do nothing, so the splash leaves only through its navigation
     * paths, each of which calls finish after startActivity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);
        iconImage = (ImageView) findViewById(R.id.icon_app);
        appNameView = (ImageView) findViewById(R.id.app_name);
        contentText = (TextView) findViewById(R.id.tv_app_content);
        rootLayout = (LinearLayout) findViewById(R.id.view_splish);
        prefs = new PreferenceStore(this.getApplicationContext());
        // Ads load only when PurchaseManager.isInAppShown returns true and the counter reads "1";
        // this reads the value before the update below changes it.
        if (PurchaseManager.isInAppShown(this.getApplicationContext())) {
            if (prefs.getValue("NEW_VALUE_8").equalsIgnoreCase("1")) {
                splashDelay = 2000;
                loadFacebookInterstitial();
                loadAdMobInterstitial();
            }
        }
        // launch countdown: ads load when it is "1", it is reset to "3" once an ad is shown
        if (prefs.getValue("NEW_VALUE_8").equalsIgnoreCase("NULL") || prefs.getValue("NEW_VALUE_8").equalsIgnoreCase("1")) {
            // "NULL" is treated like "1", and "1" is written back unchanged, so the counter holds
            // at "1" until an ad is shown.
            prefs.setValue("NEW_VALUE_8", "1");
        } else {
            // Any other value must parse as an int or parseInt throws. After an ad shows, "3"
            // becomes "2" on the next launch, then "1", and the launch after that reads "1" and
            // loads ads.
            prefs.setValue("NEW_VALUE_8", "" + (Integer.parseInt(prefs.getValue("NEW_VALUE_8")) - 1));
        }
        // setAnimationListeners dereferences the Animation objects created in startAnimations, so
        // this order is needed; both run in the same main-thread pass, before the icon's fade is
        // drawn.
        startAnimations();
        setAnimationListeners();
        // The loaded theme colour is applied only to the root layout's background.
        ThemeColors.load(this);
        rootLayout.setBackgroundColor(ThemeColors.backgroundColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling after close pairs with the isDestroyed guard in the delayed check, which keeps
        // setValue from being called on this field afterwards.
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
    }
}
