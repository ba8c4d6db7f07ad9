/*
 * Runs a timed "cool down" scan that, on a background thread, lists other apps' running services
 * or processes, kills the background processes of those not in a stored whitelist, and advances a
 * progress wheel and status line for each one, then pads the wheel up to 361 steps. onCreate reads
 * the KILL extra and loads the whitelist. When PurchaseManager.isInAppShown returns true it starts
 * four ad loads; it then binds views, applies theme colors and launches ScanTask. When the scan
 * ends, a chain of fade animations leads either to an interstitial ad or to showDoneView, which
 * each interstitial's close callback also calls. The busy flag is raised by the scan and cleared
 * at the end of the animation chain, and it blocks back navigation in between.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mbus.fastbattery.masterdoctor.InterstitialAdListener;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ProgressWheel;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class CoolDownCPUActivity extends Activity {
    private ProgressWheel cpuProgressWheel;
    /**
     * Counts the wheel steps taken by ScanTask and drives the percent text as
     * scanProgress*100/360. So 90 steps read "25%", and the last step, 361, reads "100%" by
     * integer division (36100/360 = 100).
     */
    private int scanProgress = 0;

    private TextView titleText, contentText;

    /**
     * Defaults to true, but onCreate overwrites it with the KILL extra whenever the intent has any
     * extras. Extras without a KILL key therefore turn it false, because Bundle.getBoolean
     * defaults to false. When true, onDestroy ends the app's whole process.
     */
    private boolean killOnExit = true;
    /**
     * Set only in the interstitial branch at the end of the scan's animation chain. It is set
     * there even when neither interstitial had loaded and the done view was shown instead.
     */
    private boolean adShown = false;
    /**
     * True from the start of doInBackground until the last fade-out of the title ends. While it is
     * true, onBackPressed does nothing, so both the back icon and the done button are inert.
     */
    private boolean busy = false;

    /**
     * Package names that the scan must not kill. onCreate replaces it with the stored list, and
     * onDestroy clears and nulls it. ScanTask copies it when the task is constructed.
     */
    public ArrayList<String> whitelist = new ArrayList<>();

    private PreferenceStore appWhitelist;

    private RelativeLayout nativeAdView;

    private ImageView doneImage;
    private FrameLayout boostView;

    private LinearLayout doneButton;
    private TextView doneInfoText, doneInfoText2;
    private FrameLayout doneView;
    private LinearLayout backButton;
    private FrameLayout coolDownButton;

    private LinearLayout nativeAdContainer;

    /**
     * Read by the Google native loader's onAdLoaded and by showDoneView to decide which native ad
     * is shown. It stays null when onCreate skips the ad loads.
     */
    private NativeAd fbNativeAd;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private InterstitialAd fbInterstitialAd;

    AdLoader amNativeLoader;
    /**
     * Holder for whichever Google native ad format arrives; each load replaces its children.
     */
    FrameLayout adNativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cool_down_cpu);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            killOnExit = b.getBoolean("KILL");
        }
        //close system dialogs
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // The stored whitelist must be read before ScanTask is constructed at the end of onCreate,
        // because ScanTask copies this list in its field initializer.
        appWhitelist = new PreferenceStore(getApplicationContext());
        whitelist = null;
        whitelist = appWhitelist.getWhitelist();

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        // When this check fails, all four ad fields stay null and the end of the scan goes
        // straight to showDoneView. The order of the calls matters: loadFbNativeAd assigns
        // fbNativeAd before loadAmNativeAd installs a listener that reads it.
        if (PurchaseManager.isInAppShown(getApplicationContext())) {
            try {
                // Load the interstitial and native ads
                loadInterstitialAd();
                loadFbInterstitialAd();
                loadFbNativeAd();
                loadAmNativeAd();
            } catch (Exception e) {
                // The first load that throws aborts the remaining loads in the try block, but the
                // exception is only logged. The views are still bound and the scan still starts.
                Log.i("app.log", "Exception = " + e.getMessage());
            }
        }

        // bindViews must run first. applyTheme paints boostView and doneView, and
        // cpuProgressWheel.start and the scan use the bound views.
        bindViews();
        applyTheme();
        scanProgress = 0;
        cpuProgressWheel.start();
        // THREAD_POOL_EXECUTOR runs the scan on the shared pool rather than the serial default
        // executor. This keeps it from queuing behind other AsyncTasks that use the default.
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds a Google app-install ad to its view. Each asset view is registered with adView by id
     * and filled from the ad. Optional assets are then shown or hidden, and setNativeAd is called
     * last, once every asset is in place.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        VideoController vc = nativeAppInstallAd.getVideoController();
        // The callback only defers to the default onVideoEnd and adds no behavior of its own.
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


        // Find the Ad Type.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // A video ad uses the MediaView and hides the static image. Otherwise the first image, if
        // any, is shown and the MediaView is hidden. An ad with an empty image list leaves the
        // ImageView without a new drawable.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // A missing price hides the view with INVISIBLE, which keeps its space in the layout. A
        // missing store below uses GONE instead and collapses it.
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

        // A null rating hides the bar with INVISIBLE. Otherwise the Double rating is narrowed to
        // the float that RatingBar.setRating takes.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Binds a Google content ad the same way as populateInstallAd, but with no video handling.
     * Text assets are set, and the first image is shown only if the list is non-empty. The logo
     * view is hidden with INVISIBLE when the ad has no logo.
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

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing and is checked first.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Creates the com.facebook.ads native ad with the placement id from resources and starts
     * loading it. The listener builds the ad's layout only on success, so an error leaves
     * nativeAdContainer untouched.
     */
    private void loadFbNativeAd() {

        fbNativeAd = new NativeAd(getApplicationContext(), getString(R.string.facebook_ads_optimize_native));

        // Setting a listener to recieve native ad events.
        fbNativeAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            Log.i("app.log", "CoolDownCPUActivity loadNativeAdFb onError = " + adError);
                                            // Native ad failed to load
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            Log.i("app.log", "CoolDownCPUActivity loadNativeAdFb onAdLoaded");
                                            // Native ad is loaded and ready to be displayed
                                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                            // Inflating with the container as parent but
                                            // attachToRoot false gives the root the container's
                                            // layout params without attaching it. The next line
                                            // adds the view explicitly.
                                            nativeAdView = (RelativeLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                                            nativeAdContainer.addView(nativeAdView);

                                            // Create native UI using the ad metadata.
                                            ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                                            TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                                            com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                                            TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                                            TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                                            Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                                            // Set the Text.
                                            nativeAdTitle.setText(fbNativeAd.getAdTitle());
                                            nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                                            nativeAdBody.setText(fbNativeAd.getAdBody());
                                            nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                                            // Download and display the ad icon.
                                            NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), nativeAdIcon);

                                            // Download and display the cover image.
                                            nativeAdMedia.setNativeAd(fbNativeAd);

                                            // Add the AdChoices icon
                                            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                                            AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(),
                                                    fbNativeAd, true);
                                            adChoicesContainer.addView(adChoicesView);

                                            // Register the Title and CTA button to listen for clicks.
                                            List<View> clickableViews = new ArrayList<>();
                                            clickableViews.add(nativeAdTitle);
                                            clickableViews.add(nativeAdCallToAction);
                                            // The whole container is registered with the ad, but
                                            // only the title and the call-to-action button are
                                            // listed as clickable.
                                            fbNativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            // Hide the native ad container a second later
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (nativeAdContainer != null) {
                                                        nativeAdContainer.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            }, 1000);
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                        }
                                    }
        );

        // Request an ad
        fbNativeAd.loadAd();
    }

    /**
     * Requests a Google native ad that may arrive as either an app-install ad or a content ad.
     * Each format's listener inflates the matching layout, fills it and replaces any earlier child
     * of adNativeView. Only the AdListener's onAdLoaded decides visibility. Any exception while
     * building or requesting is swallowed, which leaves amNativeShown false.
     */
    private void loadAmNativeAd() {
        try {
            adNativeView = (FrameLayout) findViewById(R.id.adNativeView);
            // The Google Mobile Ads SDK is initialized with the app id from resources before the
            // loader is built.
            MobileAds.initialize(this, getString(R.string.app_id));
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_advance_unit_id));

            // OnAppInstallAdLoadedListener implementation.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    populateInstallAd(ad, adView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(adView);
                }
            });
            // For Content Ads
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAd(contentAd, adView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(adView);
                }
            });

            // Video assets in native ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            amNativeLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("app.log", "CoolDownCPUActivity loadAmNative onAdLoaded");
                    // The AdMob native view is made visible only when fbNativeAd.isAdLoaded() is
                    // false. amNativeShown records this for showDoneView.
                    if (adNativeView != null && !fbNativeAd.isAdLoaded()) {
                        adNativeView.setVisibility(View.VISIBLE);
                        amNativeShown = true;
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("app.log", "CoolDownCPUActivity loadAmNative onAdFailedToLoad");
                }

                @Override
                public void onAdClosed() {
                    // Hides the Google native view one second after the ad reports that it closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adNativeView != null) {
                                adNativeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 1000);
                }
            }).build();

            amNativeLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {

        }
    }

    boolean amNativeShown = false;

    /**
     * Looks up the platform dimension status_bar_height by name in the android package.
     * getIdentifier returns 0 when the resource is absent, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Makes the status bar translucent and tints the given view placed behind it.
     *
     * @param view    the view that sits behind the status bar
     * @param colorId color that you want
     */
    public void applyStatusBarTint(View view, int colorId) {
        // Below API 19 the method does nothing. colorId is passed to setBackgroundColor, so it is
        // a color value, not a resource id; applyTheme passes ThemeColors.primaryColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            // The height is written into the view's existing layout params, so the view must
            // already have them. The background view ends up exactly as tall as the status bar.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = statusBarHeight;
            view.setBackgroundColor(colorId);
        }
    }

    /**
     * Finds and styles the views used by the scan, the done screen and the click handling. It
     * loads the two Roboto typefaces from assets each time it is called.
     */
    public void bindViews() {

        Typeface typeFaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface typeFaceBoldCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        boostView = (FrameLayout) findViewById(R.id.view_boost);
        cpuProgressWheel = (ProgressWheel) findViewById(R.id.progress_cpu_cool_down);
        cpuProgressWheel.resetCount();
        cpuProgressWheel.setPaddings(0, 0, 0, 0);
        doneImage = (ImageView) findViewById(R.id.img_fast_charge_done);
        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);

        titleText = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
        contentText = (TextView) findViewById(R.id.tv_cpu_cool_down_content_info);

        contentText.setTypeface(typeFaceLight);
        titleText.setTypeface(typeFaceLight);
        TextView t = (TextView) findViewById(R.id.tv_done);
        t.setTypeface(typeFaceBoldCondensed);

        coolDownButton = (FrameLayout) findViewById(R.id.button_cpu_cool_down);

        doneButton.setOnClickListener(clickListener);
        doneView = (FrameLayout) findViewById(R.id.view_done);
        doneInfoText = (TextView) findViewById(R.id.tv_boost_done_info);
        doneInfoText2 = (TextView) findViewById(R.id.tv_boost_done_info_2);


        TextView boostDoneContentTitle = (TextView) findViewById(R.id.title_name_2);
        boostDoneContentTitle.setTypeface(typeFaceBoldCondensed);

        // tv and doneInfoText2 are the same view, found by the same id.
        TextView tv = (TextView) findViewById(R.id.tv_boost_done_info_2);
        tv.setTypeface(typeFaceBoldCondensed);
        doneInfoText.setTypeface(typeFaceLight);


        backButton = (LinearLayout) findViewById(R.id.icon_back_2);
        backButton.setOnClickListener(clickListener);
    }


    /**
     * On API 21 and up the window colors the status bar directly. Older versions tint the
     * statusBarBackground view instead, and applyStatusBarTint leaves that view unchanged below
     * API 19. The method paints boostView and doneView, so it must follow bindViews.
     */
    public void applyTheme() {

        ThemeColors.load(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            applyStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }

        boostView.setBackgroundColor(ThemeColors.primaryColor);
        doneView.setBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Assigned as a field initializer, so it exists before onCreate calls bindViews, which
     * attaches it to both buttons. Both cases go through onBackPressed, so neither one closes the
     * screen while busy is true.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_btn_done:
                    // If the caller started this activity for a result, it receives RESULT_OK with
                    // RESULT_MODE 11 when the activity finishes. The back icon closes without
                    // setting a result.
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, intent);

                    onBackPressed();
                    break;
                case R.id.icon_back_2:
                    onBackPressed();
                    break;
            }
        }
    };


    /**
     * Runs the kill-and-scan loop off the UI thread and then drives the closing animations.
     * progressText and statusLabel hold the latest status between publishStatus and
     * onProgressUpdate.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void> {
        String progressText, statusLabel;
        // The scan's own copy, which onDestroy cannot clear under it.
        private final ArrayList<String> whitelist = new ArrayList<>(CoolDownCPUActivity.this.whitelist);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Raised on the worker thread as the scan begins, not in onPreExecute. It stays true
            // until the animation chain started by onPostExecute finishes.
            busy = true;

            try {
                PackageManager packageManager = getPackageManager();

                // The test is strictly greater than LOLLIPOP. API 22 and later list running
                // services; API 21 and earlier list running app processes.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> runningServices;
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    runningServices = new Hashtable<>();
                    // Every running service is grouped by its component's package name. For
                    // example, a package com.example.app with services in processes
                    // com.example.app and com.example.app:sync becomes one key with a two-entry
                    // list.
                    List<ActivityManager.RunningServiceInfo> test = mActivityManager.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo i : test) {
                        String service = i.service.getPackageName();
                        if (runningServices.get(service) == null) {
                            List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
                            list.add(i);
                            runningServices.put(service, list);
                        } else {
                            runningServices.get(service).add(i);
                        }
                    }
                    int currentProgress = 0;

                    Set<String> key = runningServices.keySet();
                    // Each package is visited once. Hashtable key order is unspecified, so apps
                    // appear in no set order.
                    for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                        String appKey = it.next();
                        List<ActivityManager.RunningServiceInfo> list = runningServices.get(appKey);

                        // Only the first service's process name is used, with any ":" suffix
                        // removed, so com.example.app:sync becomes com.example.app. Names that
                        // contain this app's own package name are skipped entirely and take no
                        // wheel step.
                        if (!list.get(0).process.split(":")[0].contains(getPackageName())) {
                            boolean isWhiteListApp = false;
                            // A whitelist entry must equal the trimmed process name exactly; a
                            // partial match does not spare the app.
                            for (int i = 0; i < whitelist.size(); i++) {
                                if (list.get(0).process.split(":")[0].equals(whitelist.get(i))) {
                                    isWhiteListApp = true;
                                    break;
                                }
                            }
                            if (!isWhiteListApp) {
                                // The trimmed process name is passed as a package name.
                                // Whitelisted apps are still named in the status text and counted
                                // below; they are only spared from this call.
                                mActivityManager.killBackgroundProcesses(list.get(0).process.split(":")[0]);
                            }

                            ApplicationInfo ai = null;
                            CharSequence appName = null;
                            try {
                                // If the package cannot be resolved, the label shows the package
                                // name.
                                ai = packageManager.getApplicationInfo(list.get(0).process.split(":")[0], PackageManager.GET_META_DATA);
                                appName = packageManager.getApplicationLabel(ai);
                            } catch (PackageManager.NameNotFoundException e) {
                                appName = list.get(0).process.split(":")[0];
                            }

                            // The percent is computed before the increment below, so at step 180
                            // it reads 50%. publishStatus stores the text, and publishProgress
                            // schedules onProgressUpdate on the UI thread. That callback shows
                            // whatever statusLabel holds when it runs.
                            publishStatus(((scanProgress * 100) / 360) + "%", getText(R.string.scanning) + " " + appName);
                            publishProgress();

                            // Each app takes one wheel step and a 50 ms pause, so ten apps add
                            // about half a second.
                            cpuProgressWheel.incrementProgress();
                            scanProgress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        currentProgress++;
                    }
                    runningServices.clear();
                } else {
                    CharSequence appName = null;
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo i : procInfos) {
                        // Same filter as the services branch, but on full process names.
                        // com.example.app:remote is compared and killed untrimmed, its label
                        // lookup fails, and the process name is shown instead.
                        if (!i.processName.contains(getPackageName())) {
                            boolean isWhiteListApp = false;
                            for (int j = 0; j < whitelist.size(); j++) {
                                if (i.processName.equals(whitelist.get(j))) {
                                    isWhiteListApp = true;
                                    break;
                                }
                            }
                            if (!isWhiteListApp) {
                                am.killBackgroundProcesses(i.processName);
                            }

                            ApplicationInfo applicationInfo = null;
                            try {
                                // An unresolved name shows the process name.
                                applicationInfo = packageManager.getApplicationInfo(i.processName, PackageManager.GET_META_DATA);
                                appName = packageManager.getApplicationLabel(applicationInfo);
                            } catch (PackageManager.NameNotFoundException e) {
                                appName = i.processName;
                            }

                            publishStatus(((scanProgress * 100) / 360) + "%", getText(R.string.scanning) + " " + appName);
                            publishProgress();

                            cpuProgressWheel.incrementProgress();
                            scanProgress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Pads the wheel to 361 steps at 10 ms each. After 40 apps scanProgress is 40, so
                // this loop runs 321 times, about 3.2 s, and ends at 100%. If the app loop already
                // reached 361, this loop is skipped.
                while (scanProgress < 360 + 1) {
                    cpuProgressWheel.incrementProgress();
                    scanProgress++;
                    publishStatus(((scanProgress * 100) / 360) + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
                    publishProgress();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }

            return null;
        }

        /**
         * These fields carry text from the background loop to onProgressUpdate; publishProgress,
         * called after them, hands them on.
         */
        public void publishStatus(String progressText, String statusLabel) {
            this.progressText = progressText;
            this.statusLabel = statusLabel;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            coolDownButton.setVisibility(FrameLayout.GONE);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            coolDownButton.startAnimation(fadeOutAnimation);
            cpuProgressWheel.startAnimation(fadeOutAnimation);
            contentText.startAnimation(fadeOutAnimation);

            titleText.setVisibility(View.INVISIBLE);

            Animation ToTextFadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            titleText.startAnimation(ToTextFadeOutAnim);
            ToTextFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleText.setText(getString(R.string.done));
                    titleText.setVisibility(View.VISIBLE);

                    Animation ToTextFadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    titleText.startAnimation(ToTextFadeInAnim);

                    ToTextFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation ToTextFadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                            titleText.startAnimation(ToTextFadeOutAnim);
                            ToTextFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    busy = false;

                                    doneInfoText.setText(getString(R.string.device_cool));

                                    // The done view appears at once when neither interstitial
                                    // exists or PurchaseManager.isInAppShown now returns false.
                                    // Otherwise a loaded Google interstitial is preferred, then
                                    // the Facebook one, and their close callbacks call
                                    // showDoneView later. If neither has loaded yet, the done view
                                    // is shown now.
                                    if ((interstitialAd == null && fbInterstitialAd == null) || !PurchaseManager.isInAppShown(getApplicationContext())) {
                                        showDoneView();
                                    } else {
                                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                            fbInterstitialAd.show();
                                        } else {
                                            showDoneView();
                                        }
                                        adShown = true;
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            contentText.setText(statusLabel);
        }
    }

    /**
     * Creates the Google interstitial with the unit id from resources and requests it with a test
     * device id from resources. Each listener override also calls the InterstitialAdListener
     * superclass method. Closing the ad is what shows the done view after the scan.
     */
    public void loadInterstitialAd() {
        // Load the first interstitial.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id))
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                Log.i("app.log", "CoolDownCPUActivity LoadAmFull onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("app.log", "CoolDownCPUActivity LoadAmFull onAdFailedToLoad");
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showDoneView();
            }
        });
    }

    public void loadFbInterstitialAd() {

        // Built on the application context rather than the activity. Its dismissal callback shows
        // the done view, while errors are only logged.
        fbInterstitialAd = new InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));

        fbInterstitialAd.loadAd();
        // Set listeners for the Interstitial Ad
        fbInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("app.log", "CoolDownCPUActivity LoadFbFull onError");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                showDoneView();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("app.log", "CoolDownCPUActivity LoadFbFull onAdLoaded");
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
     * Slides in the done screen, then chooses what fills it. If either native ad is available,
     * view_native replaces ll_done_2, and a loaded Facebook native ad takes precedence and hides
     * adNativeView. Example: the Facebook ad failed and the Google one loaded, so amNativeShown is
     * true and view_native shows adNativeView, which its loader already made visible.
     */
    public void showDoneView() {
        Animation slideInRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(slideInRightAnimation);

        if (fbNativeAd != null && fbNativeAd.isAdLoaded() || amNativeShown) {
            findViewById(R.id.view_native).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_done_2).setVisibility(View.GONE);
            if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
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
    public void onBackPressed() {
        try {
            // While busy, back presses are dropped. Otherwise the activity finishes with a
            // slide-out-left and fade transition. IllegalArgumentException and any other exception
            // thrown here are swallowed.
            if (!busy) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {

        // The stored whitelist is cleared and dropped here. A scan still running afterwards keeps
        // its own copy.
        if (whitelist != null) {
            whitelist.clear();
        }
        whitelist = null;

        // The Google interstitial is only dereferenced, while the Facebook one is destroyed
        // through its SDK.
        interstitialAd = null;
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();

        if (appWhitelist != null) {
            appWhitelist.close();
            appWhitelist = null;
        }
        super.onDestroy();
        // When killOnExit is true, the app's own process is killed after super.onDestroy. This
        // ends everything else running in that process, including a scan still in progress.
        if (killOnExit)
            android.os.Process.killProcess(android.os.Process.myPid());
    }
}
