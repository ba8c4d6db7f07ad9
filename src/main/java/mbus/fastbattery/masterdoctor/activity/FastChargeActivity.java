/*
 * Runs a timed "boost" screen that stops other apps' background processes, switches off some
 * device settings according to stored preferences, and then shows a completion view, with Facebook
 * and AdMob ads mixed in. onCreate reads the launch extras, loads the whitelist and preferences,
 * starts the ad loads when PurchaseManager.isInAppShown allows them, builds the views and then
 * starts ScanTask on a thread pool. ScanTask's background work advances the ProgressWheel and the
 * status text up to a fixed count. Its onPostExecute plays a chain of fade animations and then
 * shows an interstitial or the done view directly. A closed interstitial also leads to
 * showDoneView, which picks which native ad, if any, to show.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import mbus.fastbattery.masterdoctor.InterstitialAdListener;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.DeviceSettings;
import mbus.fastbattery.masterdoctor.util.ProgressWheel;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Several fields below are shared between the UI thread and ScanTask's background thread:
 * doInBackground writes scanning and scanProgress and reads prefs and systemToggles, and
 * onBackPressed and onPostExecute read and reset scanning on the UI thread.
 */
public class FastChargeActivity extends Activity {


    private ProgressWheel progressWheel;
    private DeviceSettings systemToggles;
    private PreferenceStore prefs;

    private LinearLayout backButton;
    private LinearLayout doneButton;
    private FrameLayout boostButton;
    private ImageView chargeImage;
    private ImageView starImage;
    private ImageView optimizeImage;

    private ImageView doneImage;
    private TextView infoText;
    private TextView contentInfoText;
    private TextView boostDoneInfo;
    private TextView boostDoneInfo2;
    private FrameLayout boostView;
    private FrameLayout doneView;

    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private NativeAd fbNativeAd;

    private RelativeLayout nativeAdView;
    private LinearLayout nativeAdContainer;

    /**
     * Defaults to true, but onCreate overwrites it whenever the intent has extras;
     * Bundle.getBoolean returns false for a missing "KILL" key, so extras without that key turn
     * the process kill in onDestroy off.
     */
    private boolean killOnExit = true;

    private boolean adShown = false;
    /**
     * While true, onBackPressed does nothing, so neither the hardware back key nor the two buttons
     * routed through clickListener can leave the screen mid-scan.
     */
    private boolean scanning = false;
    /**
     * Counts scan steps; the shown percentage is scanProgress * 100 / 360 in integer math, and the
     * final filler loop stops once it reaches 361.
     */
    private int scanProgress = 0;
    /**
     * Taken from the "OPTIMIZE" extra; it selects the RAM animation and the optimize texts instead
     * of the charge and star animations.
     */
    private boolean optimizeMode = false;
    /**
     * Names that ScanTask compares exactly against process names to skip killing them; onCreate
     * replaces this list with the stored one, and onDestroy clears it.
     */
    public ArrayList<String> whitelist = new ArrayList<String>();
    /**
     * Sleep in milliseconds for each filler step at the end of the scan; onCreate raises it from 5
     * to 15 on API levels above 25, which stretches that phase about threefold.
     */
    private long stepDelay = 5;


    FrameLayout adNativeView;
    AdLoader adLoader;
    /**
     * Set only when an AdMob native ad loads while the Facebook native ad has not; showDoneView
     * reads it to decide whether to reveal the native ad area.
     */
    boolean nativeAdLoaded = false;

    /**
     * Registers each asset view with the AdMob app-install view first, because the getters used
     * below return the views registered here; it then fills them and binds the ad last.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView)adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView)adView.findViewById(R.id.appinstall_image);

        // A video ad uses the MediaView and hides the static image; otherwise the first image is
        // shown, and an empty image list leaves the image view as inflated.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(ImageView.GONE);
        } else{
            adView.setImageView(mainImageView);
            mediaView.setVisibility(MediaView.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // A missing price or star rating is made INVISIBLE so its space stays in the layout, while
        // a missing store name is made GONE and collapses.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called only after every asset view is registered and filled, so the ad is bound to the
        // complete view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern as populateAppInstallAd for the content format: register the asset views, fill
     * text, first image and logo, then bind the ad.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // With an empty image list the image view keeps whatever the layout gave it.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A null logo hides the logo view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Assigns fbNativeAd synchronously before the load starts, so the AdMob native listener and
     * showDoneView can query isAdLoaded later. Failures are only logged.
     */
    private void loadFbNativeAd(){
        fbNativeAd = new NativeAd(getApplicationContext(), getString(R.string.facebook_ads_optimize_native));
        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("dev.tag", "FastChargeActivity loadNativeAdFb onError = " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("dev.tag", "FastChargeActivity loadNativeAdFb onAdLoaded");

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflating with the container as parent but attachToRoot false gives the right
                // layout params, and the explicit addView attaches it exactly once.
                nativeAdView = (RelativeLayout)inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(fbNativeAd.getAdTitle());
                nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                nativeAdBody.setText(fbNativeAd.getAdBody());
                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(fbNativeAd);
                // The AdChoices container is looked up in the activity layout, not inside the
                // inflated ad view.
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), fbNativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as clickable, with
                // the whole container as the tracked view.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                fbNativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Hides the native container one second after a click, once the user has left for
                // the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeAdContainer != null){
                            nativeAdContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        fbNativeAd.loadAd();
    }

    /**
     * Asks AdMob for a native ad in either the app-install or the content format. A loaded ad
     * replaces the contents of adNativeView, and its visibility is left to the listener and
     * showDoneView.
     */
    private void loadAdMobNativeAds(){
        try{
            adNativeView = (FrameLayout)findViewById(R.id.adNativeView);
            MobileAds.initialize(this, getString(R.string.app_id));
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_advance_unit_id));

            // Whichever format arrives is inflated from its own layout, filled, and swapped in
            // after removeAllViews, so adNativeView holds at most one ad.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    populateAppInstallAd(nativeAppInstallAd, adView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(adView);
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAd(nativeContentAd, adView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(adView);
                }
            });

            // Video assets start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptions.build());

            adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("dev.tag", "FastChargeActivity loadAmNative onAdLoaded");
                    // The Facebook native ad takes precedence: if it is already loaded,
                    // adNativeView is not shown and nativeAdLoaded stays false. This check reads
                    // fbNativeAd, which onCreate assigns first through loadFbNativeAd.
                    if (adNativeView != null && !fbNativeAd.isAdLoaded()){
                        adNativeView.setVisibility(View.VISIBLE);
                        nativeAdLoaded = true;
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("dev.tag", "FastChargeActivity loadAmNative onAdFailedToLoad");
                }
                @Override
                public void onAdClosed() {
                    // Hides the AdMob native view one second after the ad is closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adNativeView != null){
                                adNativeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 1000);
                }
            }).build();

            // Any exception thrown while building or starting this request is swallowed, and then
            // no AdMob native ad appears.
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex){

        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and then the height is 0.
     */
    public int getStatusBarHeight(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Only on KitKat and later: makes the status bar translucent and sizes the placeholder view to
     * the bar's height so the color shows through behind it; on older versions the view is left
     * untouched.
     */
    public void tintStatusBar(View statusBar, int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarSize = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarSize;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Both the done button and the back icon go through onBackPressed, so both are ignored while
     * scanning is true.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_btn_done:
                    onBackPressed();
                    break;

                case R.id.icon_back_2:
                    onBackPressed();
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Finds and styles all views and starts the frame animations for the current mode. onCreate
     * must call it before initStatusBar and before progressWheel.start, because both use the
     * fields set here.
     */
    public void initViews() {

        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        boostView = (FrameLayout) findViewById(R.id.view_boost);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_fast_charge_boosting);
        // Clears the wheel's count so the increments made by ScanTask start from zero.
        progressWheel.resetCount();
        progressWheel.setPaddings(0, 0, 0, 0);
        doneImage = (ImageView) findViewById(R.id.img_fast_charge_done);
        chargeImage = (ImageView) findViewById(R.id.img_fast_charge);
        optimizeImage = (ImageView) findViewById(R.id.img_optimize);
        starImage = (ImageView) findViewById(R.id.img_star);

        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);
        boostButton = (FrameLayout) findViewById(R.id.button_fast_charge_boosting);
        infoText = (TextView) findViewById(R.id.tv_fast_charge_info);
        contentInfoText = (TextView) findViewById(R.id.tv_fast_charge_content_info);

        infoText.setTypeface(robotoLight);
        contentInfoText.setTypeface(robotoLight);

        TextView done = (TextView) findViewById(R.id.tv_done);
        done.setTypeface(robotoBold);
        doneButton.setOnClickListener(clickListener);

        if (optimizeMode) {
            infoText.setText(R.string.btn_optimize);
            chargeImage.setVisibility(ImageView.GONE);
            starImage.setVisibility(ImageView.GONE);

            optimizeImage.setBackgroundResource(R.drawable.animation_boost_ram);

            // The cast relies on the background resource set just above being an animation list;
            // the frames start at once.
            AnimationDrawable secondFrameAnimationdrawableBoost = (AnimationDrawable) optimizeImage.getBackground();
            secondFrameAnimationdrawableBoost.start();

        } else {
            optimizeImage.setVisibility(ImageView.GONE);

            chargeImage.setBackgroundResource(R.drawable.animation_fast_charge);

            AnimationDrawable secondFrameAnimationdrawableCharge = (AnimationDrawable) chargeImage.getBackground();
            secondFrameAnimationdrawableCharge.start();

            starImage.setBackgroundResource(R.drawable.animation_star);

            AnimationDrawable secondFrameAnimationdrawableBoost = (AnimationDrawable) starImage.getBackground();
            secondFrameAnimationdrawableBoost.start();
        }

        doneView = (FrameLayout) findViewById(R.id.view_done);
        boostDoneInfo = (TextView) findViewById(R.id.tv_boost_done_info);
        boostDoneInfo2 = (TextView) findViewById(R.id.tv_boost_done_info_2);

        TextView title2 = (TextView) findViewById(R.id.title_name_2);
        title2.setTypeface(robotoBold);

        // Same view as boostDoneInfo2, looked up again only to set its typeface.
        TextView done2 = (TextView) findViewById(R.id.tv_boost_done_info_2);
        done2.setTypeface(robotoBold);

        boostDoneInfo.setTypeface(robotoLight);
        backButton = (LinearLayout) findViewById(R.id.icon_back_2);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * Loads ThemeColors first so primaryColor is current, then tints the status bar and the boost
     * and done views with it.
     */
    public void initStatusBar() {
        ThemeColors.load(this);

        // API 21 and later color the status bar directly; older versions fall back to
        // tintStatusBar, which only acts from KitKat on.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            tintStatusBar(statusBar, ThemeColors.primaryColor);
        }

        boostView.setBackgroundColor(ThemeColors.primaryColor);
        doneView.setBackgroundColor(ThemeColors.primaryColor);
    }


    /**
     * Requests an AdMob interstitial with the test device id from resources. Closing the ad calls
     * showDoneView, which is how the done view appears after an AdMob interstitial.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id)).build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new InterstitialAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                Log.i("dev.tag", "FastChargeActivity LoadAmFull onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("dev.tag", "FastChargeActivity LoadAmFull onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showDoneView();
            }
        });

    }

    /**
     * Requests a Facebook interstitial; dismissing it calls showDoneView, and load errors are only
     * logged, so onPostExecute then falls back to another ad or to showDoneView.
     */
    public void loadFbInterstitial(){
        fbInterstitial = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));
        fbInterstitial.loadAd();
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("dev.tag", "FastChargeActivity LoadFbFull onError");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                showDoneView();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("dev.tag", "FastChargeActivity LoadFbFull onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Slides the done view in from the right and, when a native ad is ready, shows the native area
     * in place of the plain done text.
     */
    public void showDoneView(){
        Animation ani1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);

        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(ani1);

        // && binds tighter than ||, so this reads "(Facebook native loaded) or nativeAdLoaded".
        // For example, with no Facebook ad and an AdMob ad loaded, view_native appears, ll_done_2
        // is hidden, and adNativeView keeps the visibility set by its listener.
        if (fbNativeAd != null && fbNativeAd.isAdLoaded() || nativeAdLoaded){
            findViewById(R.id.view_native).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_done_2).setVisibility(View.GONE);

            // When the Facebook native ad is loaded it wins: its container is shown and the AdMob
            // native view is hidden.
            if (fbNativeAd != null && fbNativeAd.isAdLoaded()){
                findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                findViewById(R.id.adNativeView).setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {  //disable back button on button bar until scanning completed
        // When allowed, it returns RESULT_OK with RESULT_MODE 0 and sets
        // ThemeColors.returnedFromBoost before leaving. An IllegalStateException from the
        // superclass is swallowed so that the exit transition below is still applied.
        if (!scanning) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("RESULT_MODE", 0);
            setResult(RESULT_OK, resultIntent);
            ThemeColors.returnedFromBoost = true;
            try {
                super.onBackPressed();
            }
            catch (IllegalStateException e) {

            }
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }
    }

    /**
     * Order matters here: extras and the whitelist before ScanTask is built, the Facebook native
     * load before the AdMob one, initViews before initStatusBar, and the views ready before the
     * scan starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fast_charge);

        // Both extras come from the same bundle; with no extras the defaults stay (killOnExit
        // true, optimizeMode false).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnExit = extras.getBoolean("KILL");
        }

        Bundle extras2 = getIntent().getExtras();
        if (extras2 != null) {
            optimizeMode = extras2.getBoolean("OPTIMIZE");
        }

        // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to dismiss open system dialogs such as the
        // notification shade.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);

        prefs = new PreferenceStore(getApplicationContext());

        // ScanTask copies this list when it is constructed below, so later changes or the clearing
        // in onDestroy do not reach a running scan.
        whitelist = null;
        whitelist = prefs.getWhitelist();

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        // Ads are loaded only when this returns true. An exception from any loader is logged and
        // skips the loaders after it.
        if (PurchaseManager.isInAppShown(getApplicationContext())){

          try{
                loadAdMobInterstitial();
                loadFbInterstitial();
                loadFbNativeAd();
                loadAdMobNativeAds();
            }catch (Exception ex){
                Log.i("dev.tag", "Exception = " + ex.getMessage());
            }
        }

        // API levels 26 and up get the longer filler delay.
        if (Build.VERSION.SDK_INT > 25){
            stepDelay = 15;
        }

        initViews();
        initStatusBar();

        systemToggles = new DeviceSettings(getApplicationContext());

        scanProgress = 0;

        progressWheel.start();
        ScanTask scanTask = new ScanTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on the default serial
        // executor.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs the scan off the UI thread: it stops unlisted background processes, applies the
     * settings changes chosen in preferences, and advances the wheel and scanProgress to 361. It
     * posts text updates through publishProgress and finishes with the UI sequence in
     * onPostExecute.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void> {
        String progressPercent;
        String progressText;
        // The scan's own copy, which onDestroy cannot clear under it.
        private final ArrayList<String> whitelist = new ArrayList<String>(FastChargeActivity.this.whitelist);

        /**
         * Stores the strings that onProgressUpdate shows on the UI thread; each publishProgress
         * shows whatever text was stored last.
         */
        public void setProgress(String percent, String text) {
            progressPercent = percent;
            progressText = text;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Set here rather than in onPreExecute, so back presses are blocked from the moment
            // the background work starts.
            scanning = true;

            try {

                CharSequence appName = null;

                PackageManager appManager = getPackageManager();

                //Android 5.1 and above: running services grouped by package

                if (Build.VERSION.SDK_INT > 21) {

                    // Groups running services by package name; each package is handled once, using
                    // the process name of the first service recorded for it.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> ht = new Hashtable<>();
                    ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                    // Integer.MAX_VALUE asks for every running service without a cap.
                    for (ActivityManager.RunningServiceInfo appProcess : mgr.getRunningServices(Integer.MAX_VALUE)) { //construct Hashtable

                        String key = appProcess.service.getPackageName();

                        if (ht.get(key) == null) {
                            List<ActivityManager.RunningServiceInfo> serviceList = new ArrayList<ActivityManager.RunningServiceInfo>();
                            serviceList.add(appProcess);
                            ht.put(key, serviceList);
                        } else {
                            List<ActivityManager.RunningServiceInfo> serviceList = ht.get(key);
                            serviceList.add(appProcess);
                        }
                    }

                    for (String key : ht.keySet()) {

                        List<ActivityManager.RunningServiceInfo> serviceList = ht.get(key);
                        // Posts the text stored for the previous package, because this package's
                        // text is set only further down.
                        publishProgress();

                        // split(":")[0] drops a subprocess suffix, so "com.example.app:remote"
                        // becomes "com.example.app". Any name containing this app's own package
                        // name is skipped entirely and does not advance the progress.
                        if (!serviceList.get(0).process.split(":")[0].contains(getPackageName())) {

                            boolean whitelisted = false;
                            // Exact string match against the task's own whitelist copy; only names
                            // that are not listed are passed to killBackgroundProcesses.
                            for (int i = 0; i < whitelist.size(); i++) {
                                if (serviceList.get(0).process.split(":")[0].equals(whitelist.get(i))) {
                                    whitelisted = true;
                                    break;
                                }
                            }
                            if (!whitelisted) {
                                mgr.killBackgroundProcesses(serviceList.get(0).process.split(":")[0]);
                            }

                            // Shows the installed app's label, or the bare process name when no
                            // installed package matches it.
                            try {
                                appName = appManager.getApplicationLabel(appManager.getApplicationInfo(serviceList.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e1) {
                                //no installed app matches the process name
                                appName = serviceList.get(0).process.split(":")[0];
                            }

                            // Integer percentage: after 36 steps 36 * 100 / 360 gives "10%". Each
                            // handled package then advances the wheel by one and sleeps 50 ms.
                            setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + appName);
                            progressWheel.incrementProgress();
                            scanProgress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ht.clear();

                } else { //Android 5.0 and below: running app processes

                    // Unlike the service path, the full process name, including any ":" suffix, is
                    // used for the own-package check, the whitelist match, the kill and the label
                    // lookup.
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {

                        if (!processInfo.processName.contains(getPackageName())) {
                            publishProgress();
                            boolean whitelisted = false;
                            for (int i = 0; i < whitelist.size(); i++) {
                                if (processInfo.processName.equals(whitelist.get(i))) {
                                    whitelisted = true;
                                    break;
                                }
                            }
                            if (!whitelisted) {
                                activityManager.killBackgroundProcesses(processInfo.processName);
                            }
                            try {
                                // If no installed app matches the process name, the process name
                                // is shown.
                                appName = appManager.getApplicationLabel(appManager.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e) {
                                appName = processInfo.processName;
                            }
                            setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + appName);
                            progressWheel.incrementProgress();
                            scanProgress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Fixed setting steps follow, each advancing the wheel once and sleeping 100 ms.
                // Wi-Fi is switched off only when the stored "SKIP_WIFI_ON" value is exactly
                // "false".
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_wifi));
                publishProgress();
                if (prefs.getValue("SKIP_WIFI_ON").equals("false")) {
                    systemToggles.setWifiEnabled(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_auto_sync));
                publishProgress();
                // Auto-sync is turned off only when "MEMORY_REMINDER_LEVEL" is stored as "1".
                if (prefs.getValue("MEMORY_REMINDER_LEVEL").equals("1")) {
                    systemToggles.setAutoSyncEnabled(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // From here on publishProgress runs before setProgress, so each update shows the
                // previous step's text; for example, this one still shows the auto-sync line.
                publishProgress();
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_bluetooth));
                // Bluetooth is turned off only when "MEMORY_REMINDER" is stored as "1".
                if (prefs.getValue("MEMORY_REMINDER").equals("1")) {
                    systemToggles.setBluetoothEnabled(false);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_brightness));
                // Brightness mode 1 is applied only when "AUTO_BRIGHTESS_ON" is stored as "true".
                if (prefs.getValue("AUTO_BRIGHTESS_ON").equals("true")) {
                    systemToggles.setBrightnessMode(1);
                }
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // This and the next two steps only advance the display; they change no setting.
                publishProgress();
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_screen_time_ot));
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress();
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_haptic));
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress();
                setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
                progressWheel.incrementProgress();
                scanProgress++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Fills the rest of the count with short sleeps. For example, 20 handled packages
                // plus the 7 fixed steps leave scanProgress at 27, so this runs 334 more times,
                // about 1.7 s at 5 ms each, and ends at 361, shown as 361 * 100 / 360 = "100%".
                while (scanProgress < 361) {
                    progressWheel.incrementProgress();
                    scanProgress++;
                    publishProgress();
                    setProgress(scanProgress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
                    try {
                        Thread.sleep(stepDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e){
                //silently catch
            }
            // Any exception in the steps above ends the scan early and arrives here; onPostExecute
            // still runs the finishing sequence.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Only progressText reaches the screen; the percentage string is stored but not
            // displayed here.
            contentInfoText.setText(progressText);
        }

        /**
         * Hides the boost controls, then chains fades on infoText: fade out, show "done" and fade
         * in, fade out again, then set the result texts and show an interstitial or the done view.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // One fade-out animation object is shared by the button, the wheel and the content
            // text; the button is set GONE before its fade starts.
            boostButton.setVisibility(View.GONE);
            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            boostButton.startAnimation(animationFadeOut);
            progressWheel.startAnimation(animationFadeOut);
            contentInfoText.startAnimation(animationFadeOut);
            infoText.setVisibility(View.INVISIBLE);

            // infoText gets its own animation so that its end listener can start the next stage
            // without reacting to the other views' fades.
            final Animation ani1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

            infoText.startAnimation(ani1);

            ani1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    infoText.setText(getString(R.string.done));
                    infoText.setVisibility(View.VISIBLE);
                    final Animation ani2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    infoText.startAnimation(ani2);
                    ani2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            final Animation ani3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                            infoText.startAnimation(ani3);
                            ani3.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    scanning = false;

                                    // The titles and the result texts on the done screen follow
                                    // the mode; optimize mode uses the optimize strings, otherwise
                                    // the quick-charge ones.
                                    if (optimizeMode) {
                                        boostDoneInfo.setText(R.string.optimized);
                                        TextView tv_title_name_2 = (TextView)findViewById(R.id.title_name_2);
                                        tv_title_name_2.setText(R.string.btn_optimize);
                                        TextView tv_boost_done_info_2 = (TextView)findViewById(R.id.tv_boost_done_info_2);
                                        tv_boost_done_info_2.setText(R.string.optimized);
                                    } else{
                                        boostDoneInfo.setText(getString(R.string.fast_charge_boosted));
                                        TextView tv_title_name_2 = (TextView)findViewById(R.id.title_name_2);
                                        tv_title_name_2.setText(R.string.mode_name_quick_charger);
                                        TextView tv_boost_done_info_2 = (TextView)findViewById(R.id.tv_boost_done_info_2);
                                        tv_boost_done_info_2.setText(R.string.fast_charge_boosted);
                                    }

                                    // Goes straight to the done view when neither interstitial was
                                    // created or ads are not allowed. Otherwise a loaded AdMob
                                    // interstitial is shown first, then a loaded Facebook one, and
                                    // the done view appears when either closes; with neither
                                    // loaded, the done view is shown at once.
                                    if ( (adMobInterstitial == null && fbInterstitial == null) || !PurchaseManager.isInAppShown(getApplicationContext())) {
                                        showDoneView();
                                    } else {
                                        if (adMobInterstitial != null && adMobInterstitial.isLoaded()){
                                            adMobInterstitial.show();
                                        } else if (fbInterstitial != null && fbInterstitial.isAdLoaded()){
                                            fbInterstitial.show();
                                        } else{
                                            showDoneView();
                                        }
                                        adShown = true;
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            // Runs right after the animation chain starts, so back navigation is allowed again
            // during the fades, before the ad or the done view appears.
            scanning = false;
        }
    }

    /**
     * Releases references and closes the preference store; the running ScanTask keeps its own
     * whitelist copy, so clearing the list here does not affect it.
     */
    @Override
    public void onDestroy() {
        systemToggles = null;
        if (whitelist != null){
            whitelist.clear();
        }
        whitelist = null;
        adMobInterstitial = null;
        if (fbInterstitial != null){
            fbInterstitial.destroy();
        }

        if (prefs != null){
            prefs.close();
            prefs = null;
        }

        super.onDestroy();
        // Ends this app's whole process after normal destruction unless the launch extras turned
        // killOnExit off.
        if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
