/*
 * Shows a RAM-cleaning screen: it reads total and free memory, lists running apps or services with
 * their memory use, lets the user choose which to stop, then kills the chosen packages' background
 * processes and plays a boost animation before a summary screen, with interstitial and native ads
 * around it. onCreate wires the views and theme, then either starts a ProcessScanTask (API 25 and
 * below) or goes straight to startBoost (above 25). The scan fills allProcesses off the main
 * thread, and its onPostExecute hands that same sorted list to the adapter as selectedProcesses,
 * shows the freeable total and enables the boost button. Each entry's isSystem flag marks it for
 * killing; toggleSelection flips it, adjusts freedMemory and updates the persisted whitelist.
 * BoostAnimationTask drives the wheel, then its animation chain either shows a loaded
 * interstitial, whose close callback reaches showDoneView, or calls showDoneView directly.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import mbus.fastbattery.masterdoctor.InterstitialAdListener;
import mbus.fastbattery.masterdoctor.ProcessComparator;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.adapter.ProcessListAdapter;
import mbus.fastbattery.masterdoctor.circularprogress.CircularProgressView;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ProgressWheel;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Holds the scan results and the UI state shared by the two AsyncTask inner classes and the ad
 * callbacks; boostProgress, canGoBack and freedMemory are written inside doInBackground and read
 * on the main thread.
 */
public class CleanRAMActivity extends Activity {

    private FrameLayout doneView;
    /**
     * Package names the user has unmarked, filled from PreferenceStore in onCreate; a scanned
     * entry whose package name equals one of them starts with isSystem false, so it is neither
     * counted in freedMemory nor killed.
     */
    public ArrayList<String> whitelist = new ArrayList<String>();
    private RelativeLayout listContainer;
    private ProgressWheel progressWheel;
    /**
     * Step counter for BoostAnimationTask, running from 0 to 360; it is reset to 0 before each run
     * so the loop starts over.
     */
    private int boostProgress = 0;
    private TextView totalRamText;
    private TextView ramUnitText;
    private ListView listView;
    /**
     * Created in the scan's onPostExecute over selectedProcesses; toggleSelection notifies it
     * after each change.
     */
    public mbus.fastbattery.masterdoctor.adapter.ProcessListAdapter adapter;
    private PackageManager packageManager;
    /**
     * Scan results built by ProcessScanTask; after the scan, selectedProcesses refers to this same
     * list object because sortProcessList sorts in place and returns its argument.
     */
    public ArrayList<mbus.fastbattery.masterdoctor.adapter.AppInfo> allProcesses = new ArrayList<>();
    private ActivityManager activityManager;
    /**
     * Entries whose isSystem flag is true are the ones startBoost kills; until a scan finishes the
     * list is empty.
     */
    public ArrayList<mbus.fastbattery.masterdoctor.adapter.AppInfo> selectedProcesses = new ArrayList<>();
    private List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
    private ActivityManager processActivityManager;
    private PreferenceStore whitelistStore;
    private FrameLayout backIcon;
    private TextView currentRamText;
    private TextView scanningText;
    private TextView scanningPercentText;
    private TextView scanFinishText;
    /**
     * availableMemory and totalMemory hold megabytes; freedMemory holds kilobytes, since it sums
     * getTotalPss values, and is divided by 1024 once or twice for display.
     */
    private long availableMemory = 0;
    private long totalMemory = 0;
    private long freedMemory = 0;
    private LinearLayout boostButton;
    private FrameLayout boostView;
    private ImageView boostImage;
    /**
     * Defaults to true, but when the launching intent carries any extras it takes the KILL extra
     * instead; when true, onDestroy ends the whole app process.
     */
    private boolean killOnExit = true;
    private boolean adShown = false;
    private InterstitialAd interstitialAd;
    /**
     * Gates onBackPressed: false until the scan finishes or a boost run reaches onPostExecute, so
     * back presses during a scan are ignored.
     */
    private boolean canGoBack = false;
    private FrameLayout batteryInfoButton;
    private LinearLayout doneButton;
    /**
     * Milliseconds slept per boost step; 360 steps take about 360 × 7 = 2520 ms, or 360 × 15 =
     * 5400 ms with the value used above API 25.
     */
    private long sleepDelay = 7;
    private LinearLayout scanFinishLayout;
    private LinearLayout nativeAdContainer;
    private RelativeLayout nativeAdView;
    private NativeAd fbNativeAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private TextView boostDoneInfo;
    private TextView boostDoneInfo2;
    private RelativeLayout ramInfoLayout;
    private TextView boostCompleteText;
    private LinearLayout actionBarLayout;
    private LinearLayout backButton2;
    private CircularProgressView circularProgress;
    /**
     * Assigned in loadAdmobNativeAd, so both stay null when ads are not loaded.
     */
    FrameLayout adContainer;
    AdLoader adLoader;

    /**
     * Set only when the AdMob native ad loads while the Facebook native ad has not; showDoneView
     * reads it to choose the native-ad panel.
     */
    boolean nativeAdLoaded = false;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_ram);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An extras bundle without KILL turns killOnExit off, since getBoolean returns false
            // for a missing key.
            killOnExit = extras.getBoolean("KILL");
        }
        whitelistStore = new PreferenceStore(getApplicationContext());
        whitelist = whitelistStore.getWhitelist();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // The four ad requests start only when this returns true; an exception in one is logged
        // and skips the ones after it in this block.
        if (mbus.fastbattery.masterdoctor.util.PurchaseManager.isInAppShown(getApplicationContext())) {
            try {
                loadAdmobInterstitial();
                loadFacebookInterstitial();
                loadFacebookNativeAd();
                loadAdmobNativeAd();
            } catch (Exception ex) {
                Log.i("app.debug", "Exception = " +ex.getMessage());
            }
        }
        // initViews must run before applyTheme, updateMemoryInfo and startBoost, which all
        // dereference the view fields it assigns.
        initViews();
        // applyTheme loads ThemeColors, so primaryColor below is read only after it has been set.
        applyTheme();
        // From API 21 the window paints its own status bar colour; on older versions a placeholder
        // view is tinted instead through applyStatusBarTint.
        if (Build.VERSION.SDK_INT >= 21) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(mbus.fastbattery.masterdoctor.util.ThemeColors.primaryColor);
        } else
            applyStatusBarTint(findViewById(R.id.statusBarBackground), mbus.fastbattery.masterdoctor.util.ThemeColors.primaryColor);
        // Asks the system to dismiss open system dialogs, such as the notification shade, as this
        // screen starts.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        updateMemoryInfo();
        // Above API 25 the boost steps are slower and the scan is skipped: startBoost runs at once
        // with selectedProcesses still empty, so its kill loop has no entries and only the
        // animation plays.
        if (Build.VERSION.SDK_INT > 25) {
            sleepDelay = 15;
        }
        if (Build.VERSION.SDK_INT > 25) {
            startBoost();
        } else {
            // On API 25 and below the list is scanned first; the boost button stays unclickable
            // until the scan's onPostExecute.
            new ProcessScanTask().execute();
        }
        // Shows 0 until the scan's onPostExecute writes the real count.
        TextView appcountview = (TextView) findViewById(R.id.app_count);
        appcountview.setText(String.format("%d", 0));
    }

    /**
     * Binds an AdMob app-install ad to its inflated view: each asset view is registered with
     * adView and filled from the ad, optional assets are hidden when null, and setNativeAd is
     * called last, after every asset view has been registered.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // The callback only calls the default onVideoEnd, so video playback adds no behaviour
        // here.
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

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show the media view for video content, otherwise the first image.
        if (vc.hasVideoContent()) {
            // One of the two media views stays visible; an image ad with an empty image list
            // leaves the ImageView registered but blank.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // A missing price hides its view but keeps the space (INVISIBLE), a missing store
        // collapses its view (GONE), and a missing rating again keeps the space.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds an AdMob content ad the same way: register the asset views, fill the text and the
     * first image when one exists, hide the logo view while keeping its space when there is no
     * logo, then call setNativeAd.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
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
     * Makes the boost button unclickable so a second run cannot be started from it, kills the
     * background processes of each entry whose isSystem flag is true, then shows the boost view
     * and starts BoostAnimationTask together with the frame animation.
     */
    private void startBoost() {
        boostButton.setClickable(false);
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        if (selectedProcesses != null) {
            for (int i = 0; i < selectedProcesses.size(); i++) {
                // Null entries are skipped; killBackgroundProcesses takes a package name, so it
                // targets the background processes of that whole package.
                if (selectedProcesses.get(i) != null && selectedProcesses.get(i).isSystem()) {
                    if (am != null)
                        am.killBackgroundProcesses(selectedProcesses.get(i).getPackageName());
                }
            }
            // Above API 25 the list container is hidden and the task starts at once; below, the
            // task starts only when the boost view's slide-in animation ends.
            if (Build.VERSION.SDK_INT > 25) {
                boostView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                boostProgress = 0;
                progressWheel.resetCount();
                // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                new BoostAnimationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                boostImage.setBackgroundResource(R.drawable.animation_boost_ram);
                AnimationDrawable frameAnimation = (AnimationDrawable) boostImage.getBackground();
                frameAnimation.start();
            } else {
                boostView.setVisibility(View.VISIBLE);
                android.view.animation.Animation fadeinAnimation = android.view.animation.AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                boostView.startAnimation(fadeinAnimation);
                fadeinAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        // Resetting both the counter and the wheel lets the 360-step loop run from
                        // the start.
                        boostProgress = 0;
                        progressWheel.resetCount();
                        new BoostAnimationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        boostImage.setBackgroundResource(R.drawable.animation_boost_ram);
                        AnimationDrawable frameAnimation = (AnimationDrawable) boostImage.getBackground();
                        frameAnimation.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

        }
    }

    /**
     * Requests a Facebook native ad; when it loads, the ad layout is inflated into
     * nativeAdContainer and filled, while which native panel is shown is decided later in
     * showDoneView.
     */
    private void loadFacebookNativeAd() {
        fbNativeAd = new NativeAd(getApplicationContext(), getString(R.string.facebook_ads_optimize_native));
        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("app.debug", "CleanRAMActivity loadNativeAdFb onError = "+adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("app.debug", "CleanRAMActivity loadNativeAdFb onAdLoaded");
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflated with attachToRoot false so layout params come from the container, then
                // added explicitly.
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
                NativeAd.Image adIcon = fbNativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                nativeAdMedia.setNativeAd(fbNativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                // The AdChoices view goes into a holder found in the activity layout, not inside
                // nativeAdView.
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), fbNativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action are registered as clickable views,
                // although the whole container is passed for interaction.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                fbNativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // After a click the Facebook native container is hidden one second later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (nativeAdContainer != null)
                            nativeAdContainer.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Request an ad
        fbNativeAd.loadAd();
    }

    /**
     * Requests one AdMob native ad that may arrive as either an app-install or a content ad;
     * whichever format loads is inflated, populated and put into adContainer in place of any
     * earlier view. An exception while building or sending the request is swallowed, leaving the
     * container unused.
     */
    private void loadAdmobNativeAd() {
        try {
            adContainer = (FrameLayout) findViewById(R.id.adNativeView);
            // The SDK is initialised with the app id before the loader is built.
            MobileAds.initialize(this, getString(R.string.app_id));
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_advance_unit_id));
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAd) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                    populateInstallAd(nativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAd(nativeContentAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });

            // Video ads in this native request start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("app.debug", "CleanRAMActivity loadAmNative onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    Log.i("app.debug", "CleanRAMActivity loadAmNative onAdLoaded");

                    // The AdMob container is shown, and marked loaded, only while
                    // fbNativeAd.isAdLoaded() is false, so both native ads are never made visible
                    // this way.
                    if (adContainer != null && !fbNativeAd.isAdLoaded()) {
                        adContainer.setVisibility(View.VISIBLE);
                        nativeAdLoaded = true;
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // After the ad is closed, the AdMob container is hidden one second later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (adContainer != null)
                                adContainer.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {

        }
    }

    /**
     * Fills the total and used RAM labels: free memory comes from ActivityManager in bytes and is
     * turned into megabytes, total memory from readTotalMemory; values under 1024 MB print as
     * whole megabytes, larger ones as gigabytes with two decimals.
     */
    private void updateMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // 1048576 is 1024 × 1024, so bytes become whole megabytes, for example 1,572,864,000 bytes
        // gives 1500.
        availableMemory = mi.availMem / 1048576L;
        totalMemory = readTotalMemory();
        // With totalMemory 3820 this prints 3820 / 1024.0 = 3.73 followed by the gb string; a
        // failed read returns -1, which takes the megabyte branch.
        if ((double) totalMemory < 1024) {
            totalRamText.setText((int) (totalMemory) + getString(R.string.mb));
        } else {
            totalRamText.setText(String.format("%.2f" + getString(R.string.gb), (double) totalMemory / 1024.0));
        }
        // Used RAM is total minus free, for example 3820 - 1500 = 2320 MB, which prints as 2.27
        // with the gb string.
        if ((double) (totalMemory - availableMemory) < 1024) {
            currentRamText.setText((int) (totalMemory - availableMemory) + getString(R.string.mb));
        } else {
            currentRamText.setText(String.format("%.2f" + getString(R.string.gb), (double) (totalMemory - availableMemory) / 1024));
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when no such resource exists.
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
     * Flips the isSystem flag of the entry at pos, which marks it for killing, keeps freedMemory
     * equal to the sum of marked entries' memory, and persists the choice: unmarking adds the
     * package to the whitelist so later scans start it unmarked, marking removes it. pos must be a
     * valid index into selectedProcesses.
     */
    public void toggleSelection(int pos) {
        if (selectedProcesses.get(pos).isSystem()) {
            selectedProcesses.get(pos).setSystem(false);
            freedMemory = freedMemory - selectedProcesses.get(pos).getMemory();
            whitelistStore.addToWhitelist(selectedProcesses.get(pos).getPackageName());
        } else {
            selectedProcesses.get(pos).setSystem(true);
            freedMemory = freedMemory + selectedProcesses.get(pos).getMemory();
            whitelistStore.removeFromWhitelist(selectedProcesses.get(pos).getPackageName());
        }
        // The freeable label and the list rows are refreshed after every flip, so the shown total
        // follows the marks.
        updateFreedMemoryText();
        adapter.notifyDataSetChanged();
    }

    /**
     * Used below API 21: on API 19 and 20 it makes the status bar translucent, sets the given
     * placeholder view's height to the status bar height and paints it in color; below API 19 it
     * does nothing.
     */
    @SuppressLint("InlinedApi")
    public void applyStatusBarTint(View view, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Loads an AdMob interstitial, with the test device id from resources added to the request;
     * closing the ad calls showDoneView, so a shown interstitial delays the summary until it is
     * dismissed.
     */
    public void loadAdmobInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                Log.i("app.debug", "CleanRAMActivity LoadAmFull onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("app.debug", "CleanRAMActivity LoadAmFull onAdFailedToLoad");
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
     * Loads a Facebook interstitial with the application context; its dismissal, like the AdMob
     * close, leads to showDoneView, while its other callbacks only log or do nothing.
     */
    public void loadFacebookInterstitial() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));

        fbInterstitialAd.loadAd();
        fbInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("app.debug", "CleanRAMActivity LoadFbFull onError");
                // Interstitial ad failed to load
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                showDoneView();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("app.debug", "CleanRAMActivity LoadFbFull onAdLoaded");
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
     * Drives the boost progress: the background loop advances the wheel 360 times with sleepDelay
     * ms between steps, then onPostExecute starts a chain of fade animations on the main thread
     * that ends with the summary text and an interstitial or the done view.
     */
    public class BoostAnimationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Back presses are ignored while the loop runs; onPostExecute turns them back on.
            canGoBack = false;
            // The loop ends once boostProgress reaches 360; an interrupted sleep is only logged
            // and the loop carries on with the next step.
            while (boostProgress < 360) {
                progressWheel.incrementProgress();
                boostProgress++;
                publishProgress();
                try {
                    Thread.sleep(sleepDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The battery info button and the wheel fade out first, then the status text fades
            // out, is set to the done string, fades in and fades out again; each step starts from
            // the previous animation's onAnimationEnd.
            batteryInfoButton.setVisibility(View.GONE);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            batteryInfoButton.startAnimation(fadeOutAnimation);

            progressWheel.startAnimation(fadeOutAnimation);
            boostCompleteText.setVisibility(View.INVISIBLE);
            Animation fadeOutText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            boostCompleteText.startAnimation(fadeOutText);

            fadeOutText.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(final Animation animation) {
                    boostCompleteText.setText(getString(R.string.done));
                    boostCompleteText.setVisibility(View.VISIBLE);
                    Animation fadeInText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    boostCompleteText.startAnimation(fadeInText);
                    fadeInText.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation fadeOutText2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                            boostCompleteText.startAnimation(fadeOutText2);
                            fadeOutText2.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // freedMemory is in kilobytes and the long division truncates
                                    // before the value becomes a double: 1,536,000 KB gives 1500,
                                    // which is at least 1024 and prints as 1.46 with the gb
                                    // string, while 512,000 KB gives 500 and prints as 500 with
                                    // mb.
                                    double dvalue = freedMemory / 1024;

                                    // Above API 25 no scan measured memory, so a fixed message
                                    // takes the place of the amount.
                                    if (Build.VERSION.SDK_INT > 25) {
                                        boostDoneInfo.setText(getString(R.string.phone_boosted));
                                        boostDoneInfo2.setText(getString(R.string.phone_boosted));
                                    } else if (dvalue < 1024) {
                                        boostDoneInfo.setText(getString(R.string.boosted) + " " + ((int) dvalue + getString(R.string.mb)));
                                        boostDoneInfo2.setText(getString(R.string.boosted) + " " + ((int) dvalue + getString(R.string.mb)));
                                    } else {
                                        boostDoneInfo.setText(getString(R.string.boosted) + " " + String.format("%.2f", (dvalue / 1024)) + getString(R.string.gb));
                                        boostDoneInfo2.setText(getString(R.string.boosted) + " " + String.format("%.2f", (dvalue / 1024)) + getString(R.string.gb));
                                    }

                                    // The done view appears at once when no interstitial object
                                    // exists or ads are off; otherwise a loaded AdMob interstitial
                                    // is preferred over a loaded Facebook one, and the done view
                                    // then comes from their close callbacks; if neither has loaded
                                    // yet, the done view is shown directly.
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
            // Set right after the chain is started rather than when it ends, so back works during
            // the fade animations.
            canGoBack = true;
        }
    }

    /**
     * Finds the views kept in fields, applies the four Roboto typefaces loaded from assets, and
     * attaches clickListener to the boost, done and both back controls.
     */
    public void initViews() {
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typefaceCondenced = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface typefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        backIcon = (FrameLayout) findViewById(R.id.icon_back);
        circularProgress = (CircularProgressView) findViewById(R.id.progress_bar);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        progressWheel.resetCount();
        progressWheel.setPaddings(0, 0, 0, 0);
        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);
        batteryInfoButton = (FrameLayout) findViewById(R.id.button_battery_info);
        scanFinishLayout = (LinearLayout) findViewById(R.id.ll_view_ram_scan_finish);
        listView = (ListView) findViewById(R.id.list_view);
        listContainer = (RelativeLayout) findViewById(R.id.rl_view);
        scanningPercentText = (TextView) findViewById(R.id.tv_ram_scanning_info);
        scanFinishText = (TextView) findViewById(R.id.tv_ram_scan_finish);
        currentRamText = (TextView) findViewById(R.id.tv_ram_current);
        totalRamText = (TextView) findViewById(R.id.tv_ram_total);
        ramUnitText = (TextView) findViewById(R.id.tv_ram_unit);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        boostCompleteText = (TextView) findViewById(R.id.tv_boost_complete_info);

        scanningPercentText.setTypeface(typefaceLight);
        scanFinishText.setTypeface(typefaceLight);
        currentRamText.setTypeface(typefaceNormal, Typeface.BOLD);
        totalRamText.setTypeface(typefaceNormal);
        ramUnitText.setTypeface(typefaceNormal);
        scanningText.setTypeface(typefaceBold);
        boostCompleteText.setTypeface(typefaceNormal);

        TextView doneTextView = (TextView) findViewById(R.id.title_name);
        doneTextView.setTypeface(typefaceBold);
        TextView detailTextView = (TextView) findViewById(R.id.tv_ram_freeable);
        detailTextView.setTypeface(typefaceNormal);
        TextView summaryTextView = (TextView) findViewById(R.id.tv_done);
        summaryTextView.setTypeface(typefaceBold);
        TextView countTextView = (TextView) findViewById(R.id.app_count);
        countTextView.setTypeface(typefaceNormal);

        boostButton = (LinearLayout) findViewById(R.id.btn_boost);
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        boostImage = (ImageView) findViewById(R.id.img_ram_boost);

        backIcon.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        // Stays unclickable until ProcessScanTask's onPostExecute enables it.
        boostButton.setClickable(false);

        actionBarLayout = (LinearLayout) findViewById(R.id.frameview_actionbar);
        ramInfoLayout = (RelativeLayout) findViewById(R.id.ll_view_ram_info);
        doneView = (FrameLayout) findViewById(R.id.view_done);
        boostDoneInfo = (TextView) findViewById(R.id.tv_boost_done_info);
        boostDoneInfo2 = (TextView) findViewById(R.id.tv_boost_done_info_2);
        TextView doneTextView2 = (TextView) findViewById(R.id.title_name_2);
        doneTextView2.setTypeface(typefaceBold);
        // This is the same view as boostDoneInfo2, so that label gets the bold typeface.
        TextView summaryTextView2 = (TextView) findViewById(R.id.tv_boost_done_info_2);
        summaryTextView2.setTypeface(typefaceBold);
        boostDoneInfo.setTypeface(typefaceNormal);
        backButton2 = (LinearLayout) findViewById(R.id.icon_back_2);
        backButton2.setOnClickListener(clickListener);
    }

    /**
     * ThemeColors.load runs first so the static primary and accent colours are current before the
     * action bar, info panel, boost view, done view, scanning text and spinner are coloured.
     */
    public void applyTheme() {
        ThemeColors.load(this);
        actionBarLayout.setBackgroundColor(ThemeColors.primaryColor);
        ramInfoLayout.setBackgroundColor(ThemeColors.primaryColor);
        boostView.setBackgroundColor(ThemeColors.primaryColor);
        scanningText.setTextColor(ThemeColors.accentColor);
        circularProgress.setColor(ThemeColors.accentColor);
        doneView.setBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Reads the first line of /proc/meminfo, expected as MemTotal followed by a kilobyte count,
     * and returns that count in megabytes: "MemTotal: 3911920 kB" splits into three fields and
     * 3911920 / 1024 gives 3820. An IOException leaves the result at -1.
     */
    public long readTotalMemory() {
        long ret = -1;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8 * 1024);
            String line = br.readLine();
            String[] fields = line.split("\\s+");
            int totalMb = Integer.parseInt(fields[1]) / 1024;
            br.close();
            ret = totalMb;
        } catch (IOException ignored) {
        }

        return ret;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Dispatches clicks by view id: the boost button starts the boost, the first back icon and the
     * done button set RESULT_OK with RESULT_MODE 11 before going back, and the second back icon
     * goes back without setting a result; any exception is dropped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btn_boost:
                        startBoost();
                        break;
                    case R.id.icon_back:
                    case R.id.ll_btn_done:
                        // Going back still depends on canGoBack, so during a scan the result is
                        // set but the activity stays open.
                        Intent i = new Intent();
                        i.putExtra("RESULT_MODE", 11);
                        setResult(RESULT_OK, i);
                        onBackPressed();
                        break;
                    case R.id.icon_back_2:
                        onBackPressed();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Shows freedMemory in MB or GB: with 512,000 KB, dvalue is 500 and the labels show " 500"
     * padded to four characters with the mb unit; with 2,097,152 KB, dvalue is 2048 and they show
     * 2.00 with gb.
     */
    public void updateFreedMemoryText() {
        double dvalue = freedMemory / 1024;
        if (dvalue < 1024) {
            scanFinishText.setText(String.format("%4d", (int) dvalue));
            scanningText.setText(getString(R.string.boost) + ' ' + String.format("%4d", (int) dvalue) + getString(R.string.mb));
            ramUnitText.setText(getString(R.string.mb));
        } else {
            scanFinishText.setText(String.format("%.2f", (dvalue / 1024)));
            ramUnitText.setText(getString(R.string.gb));
            scanningText.setText(getString(R.string.boost) + ' ' + String.format("%.2f", (dvalue / 1024)) + getString(R.string.gb));
        }
    }

    /**
     * Builds allProcesses in the background in three progress phases of a third each, listing
     * entries, collecting their PIDs and reading each PID's memory, then on the main thread sorts
     * them, binds the adapter, shows the freeable total and enables boosting. Exceptions inside
     * the phases are swallowed, so onPostExecute still shows whatever entries were collected.
     */
    class ProcessScanTask extends AsyncTask<String, Void, String> {

        /**
         * Latest percentage text, written in doInBackground and read by onProgressUpdate on the
         * main thread.
         */
        String progressText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Clearing both lists lets a repeated scan start empty; after an earlier scan they
                // are the same list object.
                if (allProcesses != null) {
                    allProcesses.clear();
                }
                if (selectedProcesses != null) {
                    selectedProcesses.clear();
                }
                packageManager = getPackageManager();
                // API 22 to 25 take this branch, since onCreate skips the scan above 25; running
                // services are grouped by package and at most one entry is made per group.
                if (Build.VERSION.SDK_INT > 21) {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
                    Hashtable < String, List < ActivityManager.RunningServiceInfo >> processesMap = new Hashtable < String, List < ActivityManager.RunningServiceInfo >> ();
                    String packageName;
                    // Groups services by the package of their component; a package with three
                    // running services ends up as one key holding a three-element list.
                    for (ActivityManager.RunningServiceInfo service: serviceList) {
                        packageName = service.service.getPackageName();
                        if (processesMap.get(packageName) == null) {
                            List < ActivityManager.RunningServiceInfo > processes = new ArrayList< ActivityManager.RunningServiceInfo > ();
                            processes.add(service);
                            processesMap.put(packageName, processes);
                        } else {
                            processesMap.get(packageName).add(service);
                        }
                    }
                    int count = 0;
                    // Phase one covers 0 to 33%: with 10 groups, the sixth (count 5) gives round(5
                    // / 30 × 100) = 17. publishProgress comes before setProgressText, so
                    // onProgressUpdate shows whichever text is current when it runs on the main
                    // thread.
                    for (String key: processesMap.keySet()) {
                        publishProgress();
                        if (processesMap != null) {
                            setProgressText(String.valueOf(Math.round((float) (count) / (processesMap.size() * 3) * 100)));
                        } else {
                            return null;
                        }
                        List < ActivityManager.RunningServiceInfo > processes = processesMap.get(key);
                        AppInfo process = new AppInfo();
                        // Only the first service of a group supplies the PID and name; taking the
                        // part before ':' drops a process suffix, so "com.example:remote" becomes
                        // "com.example".
                        process.setPid(processes.get(0).pid);
                        process.setPackageName(processes.get(0).process.split(":")[0]);
                        // New entries start marked (isSystem true) unless the whitelist check
                        // below unmarks them.
                        process.setHidden(true);
                        process.setSystem(true);
                        CharSequence label = null;
                        try {
                            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(processes.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            process.setLabel(label);
                        } catch (PackageManager.NameNotFoundException ex) {

                        }

                        try {
                            process.setIcon(packageManager.getApplicationIcon(packageManager.getApplicationInfo(processes.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));
                        } catch (PackageManager.NameNotFoundException ex) {

                        }

                        // This app's own package and any package whose label lookup failed are
                        // left out of the list.
                        if (process.getPackageName().equalsIgnoreCase(getString(R.string.app_package)) || label == null) {
                            //Don't add the app itself into list
                        } else {
                            // processFound is true when no entry with the same package name exists
                            // yet, so two groups that resolve to the same process prefix yield one
                            // entry.
                            boolean processFound = true;
                            for (int i = 0; i < allProcesses.size(); i++) {
                                if (process.getPackageName().equalsIgnoreCase(allProcesses.get(i).getPackageName().toString())) {
                                    processFound = false;
                                    break;
                                }
                            }
                            if (processFound) {
                                for (int i = 0; i < whitelist.size(); i++) {
                                    if (process.getPackageName().equals(whitelist.get(i))) {
                                        process.setSystem(false);
                                        break;
                                    }
                                }
                                try {
                                    ApplicationInfo packageInfo = packageManager.getApplicationInfo(processes.get(0).process.split(":")[0], PackageManager.GET_META_DATA);
                                    // A clear FLAG_SYSTEM bit means a user-installed app; a failed
                                    // lookup leaves the summary unset.
                                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        process.setSummary(getString(R.string.user_app));
                                    } else {
                                        process.setSummary(getString(R.string.system_app));
                                    }
                                } catch (Exception ex) {

                                }
                                // allProcesses is set to null only in onDestroy; in that case the
                                // scan returns without adding more.
                                if (allProcesses != null) {
                                    allProcesses.add(process);
                                } else {
                                    return null;
                                }
                            }
                        }
                        try {
                            // Sleeps 10 ms per group, so this phase takes at least 10 × n ms for n
                            // groups.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                    processesMap.clear();
                    try {
                        processActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // Phase two, 33 to 67%: copies each entry's PID into an array in list
                        // order; with 10 entries, i = 5 gives round(15 / 30 × 100) = 50.
                        int[] mPIDs = new int[allProcesses.size()];
                        for (int i = 0; i < allProcesses.size(); i++) {
                            publishProgress();
                            if (allProcesses != null) {
                                setProgressText(String.valueOf(Math.round((float)(allProcesses.size() + i)
                                    / (allProcesses.size() * 3) * 100)));
                            } else {
                                return null;
                            }
                            mPIDs[i] = allProcesses.get(i).getPid();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // getProcessMemoryInfo returns one result per PID in the same order, so
                        // memoryInfo[i] belongs to allProcesses.get(i).
                        Debug.MemoryInfo[] memoryInfo = processActivityManager.getProcessMemoryInfo(mPIDs);
                        for (int i = 0; i < memoryInfo.length; i++) {
                            publishProgress();
                            if (allProcesses != null) {
                                // Phase three, 67 to 100%: with 10 entries, i = 9 gives round(29 /
                                // 30 × 100) = 97.
                                setProgressText(String.valueOf(Math.round((float)(allProcesses.size() * 2 + i)
                                    / (allProcesses.size() * 3) * 100)));
                            } else {
                                return null;
                            }
                            // getTotalPss is in kilobytes; only marked entries add to freedMemory.
                            allProcesses.get(i).setMemory(memoryInfo[i].getTotalPss());
                            if (allProcesses.get(i).isSystem()) {
                                freedMemory = freedMemory + memoryInfo[i].getTotalPss();
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable thr) {

                    }
                } else {
                    // API 21 and below: each running app process becomes a candidate entry, named
                    // by its process name.
                    activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    runningAppProcesses = activityManager.getRunningAppProcesses();
                    if (runningAppProcesses != null) {
                        for (int i = 0; i < runningAppProcesses.size(); i++) {
                            publishProgress();
                            if (runningAppProcesses != null) {
                                // Phase one divides by the full process count, including processes
                                // dropped further down.
                                setProgressText(String.valueOf(Math.round(((float)(i)/(runningAppProcesses.size() * 3)) * 100)));
                            } else {
                                return null;
                            }
                            ActivityManager.RunningAppProcessInfo process = runningAppProcesses.get(i);
                            AppInfo apps = new AppInfo();
                            apps.setPackageName(process.processName);
                            apps.setPid(process.pid);
                            apps.setRunning(true);
                            apps.setHidden(true);
                            apps.setSystem(true);
                            CharSequence label = null;
                            try {
                                label = packageManager.getApplicationLabel(
                                        packageManager.getApplicationInfo(runningAppProcesses.get(i).processName, PackageManager.GET_META_DATA));
                                apps.setLabel(label);
                            } catch (PackageManager.NameNotFoundException ex) {

                            }
                            try {
                                apps.setIcon(packageManager.getApplicationIcon(
                                        packageManager.getApplicationInfo(runningAppProcesses.get(i).processName, PackageManager.GET_META_DATA)));
                            } catch (PackageManager.NameNotFoundException ex) {

                            }
                            // A process name that is not an installed package name, such as one
                            // with a ':' suffix, fails the label lookup and is skipped, as is this
                            // app's own process.
                            if (process.processName.equalsIgnoreCase(getString(R.string.app_package)) || label == null) {
                                //Don't add the app itself into list
                            } else {
                                for (int j = 0; j < whitelist.size(); j++) {
                                    if (apps.getPackageName().equals(whitelist.get(j))) {
                                        apps.setSystem(false);
                                        break;
                                    }
                                }
                                try {
                                    ApplicationInfo packageInfo = packageManager.getApplicationInfo(apps.getPackageName(), PackageManager.GET_META_DATA);
                                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        apps.setSummary(getString(R.string.user_app));
                                    } else {
                                        apps.setSummary(getString(R.string.system_app));
                                    }
                                } catch (Exception ex) {

                                }
                                if (allProcesses != null) {
                                    allProcesses.add(apps);
                                } else {
                                    return null;
                                }
                            }
                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            processActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            int[] mPIDs = new int[allProcesses.size()];
                            for (int i = 0; i < allProcesses.size(); i++) {
                                publishProgress();
                                if (runningAppProcesses != null) {
                                    // Phase two also divides by the running process count: with 30
                                    // processes, i = 3 gives round(33 / 90 × 100) = 37.
                                    setProgressText(String.valueOf(Math.round(((float)(runningAppProcesses.size() + i)/(runningAppProcesses.size() * 3)) * 100)));
                                } else {
                                    return null;
                                }
                                mPIDs[i] = allProcesses.get(i).getPid();
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Debug.MemoryInfo[] memoryInfo = processActivityManager.getProcessMemoryInfo(mPIDs);
                            for (int i = 0; i < memoryInfo.length; i++) {
                                publishProgress();
                                if (runningAppProcesses != null) {
                                    setProgressText(String.valueOf(Math.round((float)(runningAppProcesses.size() * 2 + i)/ (runningAppProcesses.size() * 3) * 100)));
                                } else {
                                    return null;
                                }
                                allProcesses.get(i).setMemory(memoryInfo[i].getTotalPss());
                                if (allProcesses.get(i).isSystem()) {
                                    freedMemory = freedMemory + memoryInfo[i].getTotalPss();
                                }
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable thr) {

                        }
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Sorts the given list in place with ProcessComparator and returns that same object; null
         * passes through unchanged.
         */
        public ArrayList<AppInfo> sortProcessList(ArrayList<AppInfo> processList) {
            if (processList != null) {
                Collections.sort(processList, new ProcessComparator());
            }
            return processList;
        }

        public void setProgressText(String progressText) {
            this.progressText = progressText;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            try {
                if (scanningPercentText != null && progressText != null) {
                    // Pads the number to three characters, so "7" shows as "  7%"; text that is
                    // not an integer is ignored.
                    scanningPercentText.setText(String.format("%3d", Integer.parseInt(progressText)) + '%');
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Back is allowed again once the scan ends, even if a phase failed part way.
            canGoBack = true;
            circularProgress.setVisibility(View.GONE);
            // selectedProcesses becomes the same object as allProcesses, so marks changed through
            // the list are also seen through allProcesses.
            selectedProcesses = sortProcessList(allProcesses);
            if (selectedProcesses != null && getApplicationContext() != null) {
                TextView countTextView = (TextView) findViewById(R.id.app_count);
                countTextView.setText(String.format("%d", selectedProcesses.size()));
                adapter = new ProcessListAdapter(CleanRAMActivity.this, R.layout.clean_ram_item, selectedProcesses);
                listView.setAdapter(adapter);
                updateFreedMemoryText();
                // The percentage slides out, and when that animation ends the finish panel with
                // the freeable total slides in.
                scanningPercentText.setVisibility(View.INVISIBLE);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
                scanningPercentText.startAnimation(fadeOutAnimation);
                fadeOutAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(final Animation animation) {
                        scanFinishLayout.setVisibility(View.VISIBLE);
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
                        scanFinishLayout.startAnimation(fadeInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // From here on the boost button reacts to clicks.
                boostButton.setClickable(true);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Leaves only when canGoBack is true, with a slide-out transition; exceptions thrown while
     * leaving are swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (canGoBack) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
            }
        } catch (IllegalStateException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the ad and list references, destroys the Facebook interstitial and closes the
     * whitelist store before super.onDestroy; then, when killOnExit is set, ends the whole app
     * process rather than only this activity.
     */
    @Override
    public void onDestroy() {
        interstitialAd = null;
        if (allProcesses != null) {
            allProcesses.clear();
            allProcesses = null;
        }
        if (selectedProcesses != null) {
            selectedProcesses.clear();
            selectedProcesses = null;
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (whitelistStore != null) {
            whitelistStore.close();
            whitelistStore = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy so the activity's own teardown finishes before the process is
        // killed.
        if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Slides in the done view; reached either directly from the boost's end or from an
     * interstitial's close or dismiss callback.
     */
    public void showDoneView() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(slideInAnimation);
        // Shows the native-ad panel instead of the plain summary when either a Facebook or an
        // AdMob native ad loaded. When fbNativeAd.isAdLoaded() is true, the Facebook container is
        // used and the AdMob one is hidden.
        if((fbNativeAd != null && fbNativeAd.isAdLoaded()) || nativeAdLoaded) {
            findViewById(R.id.view_native).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_done_2).setVisibility(View.GONE);
            if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
                findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                findViewById(R.id.adNativeView).setVisibility(View.GONE);
            }
        }

    }
}
