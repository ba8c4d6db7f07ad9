/*
 * Runs the junk-cleaning screen. On creation it shows used and total storage and puts a
 * scan-progress fragment in layout_detail. It then either asks for usage access or starts a
 * CacheScanner, whose completion listener swaps in a JunkFileRegistry result fragment. Tapping the
 * boost button animates an overlay and then runs CacheCleanTask off the main thread; the task
 * frees app cache through reflection, removes per-app external cache folders on older releases,
 * deletes the paths given through setJunkPaths and drives a progress wheel to 360 steps. When the
 * task ends, a chain of text fades leads to a loaded interstitial ad or straight to showDoneView.
 * Ads from two SDKs load only when PurchaseManager.isInAppShown is true, and the progress counter,
 * junk paths and ad fields are shared by the click handlers, the background task and the ad
 * callbacks.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.FragmentTransaction;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.cache.CacheScanListener;
import mbus.fastbattery.masterdoctor.cache.CacheScanner;
import mbus.fastbattery.masterdoctor.cache.CacheViews;
import mbus.fastbattery.masterdoctor.cache.JunkFileRegistry;
import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.InterstitialAdListener;
import mbus.fastbattery.masterdoctor.util.ProgressWheel;
import mbus.fastbattery.masterdoctor.util.ThemeColors;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.UsageAccessChecker;

public class CleanJunkActivity extends android.support.v7.app.AppCompatActivity {
    private FrameLayout boostView, doneView, backButton;
    private LinearLayout doneButton, boostButton;
    private ProgressWheel progressWheel;
    private FrameLayout batteryInfoButton;
    private TextView ramCurrentText, ramTotalText, ramUnitText, ramScanFinishText, scanningText, doneInfoText, doneInfoText2, boostCompleteText;
    private ImageView boostIcon;
    /**
     * Preference store opened in onCreate and closed in onDestroy.
     */
    private PreferenceStore cacheManager;
    /**
     * Paths deleted by CacheCleanTask.deleteFiles; assigned only through setJunkPaths.
     */
    private ArrayList<String> junkPaths;
    /**
     * When true the clean task also asks the system to free app caches and wipes per-app external
     * cache folders; when false only junkPaths are deleted.
     */
    private boolean deleteCache = true;
    /**
     * Read from the KILL extra in onCreate; when true onDestroy ends the whole process after the
     * activity is torn down.
     */
    private boolean killAfterClean = true;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Size text shown after the cleaned string on the done screen; null or the text null is shown
     * as 0 MB.
     */
    private String junkSize;
    private NativeAd facebookNativeAd;
    private RelativeLayout facebookNativeAdView;
    private LinearLayout nativeAdContainer;
    /**
     * PackageManager.freeStorageAndNotify(long, IPackageDataObserver) looked up by reflection in
     * onCreate; it stays null when the lookup throws NoSuchMethodException.
     */
    private Method freeStorageMethod;
    private LinearLayout actionBarLayout;
    private RelativeLayout ramInfoLayout;
    private DialogManager permissionPrompt;
    /**
     * Progress fragment placed in layout_detail in onCreate and handed to every new CacheScanner.
     */
    CacheViews scanProgressFragment;
    /**
     * Null until a scan completes; each completed scan replaces it with a new JunkFileRegistry.
     */
    JunkFileRegistry junkResultFragment;
    CacheScanner junkScanner;
    FragmentTransaction fragmentTransaction;
    FrameLayout adNativeView;
    AdLoader amNativeAd;
    /**
     * Set by the AdMob native listener only when it made adNativeView visible, so showDoneView can
     * tell that native ad is on screen.
     */
    boolean adLoaded = false;
    private InterstitialAd facebookInterstitialAd;
    /**
     * True for any context, because checkPermission returns true without consulting the system.
     */
    public static boolean canClearAppCache(Context context) {
        return checkPermission(context, "android.permission.CLEAR_APP_CACHE");
    }

    /**
     * Ignores both arguments and returns true.
     */
    private static boolean checkPermission(Context context, String permission) {
        return true;
    }

    /**
     * Shared by both back buttons, the done button and the boost button; back and done return
     * RESULT_OK with RESULT_MODE 11, while the second back button leaves without setting a result
     * here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                case R.id.ll_btn_done:
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, returnIntent);
                    onBackPressed();
                    break;
                case R.id.btn_boost:
                    // Clearing clickable first keeps a second tap from starting another animation
                    // and another clean task.
                    boostButton.setClickable(false);
                    boostView.setVisibility(View.VISIBLE);
                    final Animation boostAnimation = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                    boostView.startAnimation(boostAnimation);
                    boostAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Resetting the shared counter here makes each run of the task start
                            // its 360-step progress from zero.
                            progress = 0;
                            progressWheel.resetCount();
                            CacheCleanTask allTask = new CacheCleanTask();
                            // The thread-pool executor lets this task run in parallel with other
                            // AsyncTasks instead of queuing behind them on the serial executor.
                            allTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            boostIcon.setBackgroundResource(R.drawable.animation_boost_ram);
                            final AnimationDrawable animDrawable = (AnimationDrawable) boostIcon.getBackground();
                            animDrawable.start();
                        }
                    });
                    break;
                case R.id.icon_back_2:
                    onBackPressed();
                    break;

            }
        }
    };
    private LinearLayout backButton2;

    /**
     * AsyncTask whose background work is cleanCache and whose result step is showResult; it
     * carries no result value, so showResult always receives null.
     */
    public class CacheCleanTask extends AsyncTask<Void, Void, Void> {

        /**
         * Guards against a null state string before comparing it with MEDIA_MOUNTED.
         */
        private boolean isExternalStorageMounted() {
            if (Environment.getExternalStorageState() == null)
                return false;
            else {
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            }
        }

        /**
         * Turns each non-null path into a File and calls delete on it, ignoring whether the
         * deletion worked; an empty list deletes nothing.
         */
        private void deleteFiles(ArrayList<String> filePaths) {
            File fileDelete = null;
            for (String filePath : filePaths) {
                if (filePath != null)
                    fileDelete = new File(filePath);
                if (fileDelete != null)
                    fileDelete.delete();
            }
        }

        /**
         * Deletes a tree depth first. With recursive true, a null, missing or plain-file path is
         * treated as done and left alone, while a directory has every child removed through
         * recursive-false calls (which do delete plain files) before the directory itself. It
         * returns false only when external storage is found unmounted, and that false propagates
         * up and stops the walk; a failed File.delete is not reported.
         */
        private boolean deleteRecursive(File cachePath, boolean recursive) {
            boolean bResult;
            bResult = false;
            if (isExternalStorageMounted()) {
                if (cachePath == null)
                    bResult = true;
                else if (!cachePath.exists()) {
                    bResult = true;
                } else if (recursive && !cachePath.isDirectory()) {
                    bResult = true;
                } else {
                    if (cachePath.isDirectory()) {
                        // listFiles can return null for an unreadable directory; the loop is then
                        // skipped and the directory delete below is still attempted.
                        File allFile[] = cachePath.listFiles();
                        if (allFile != null) {
                            for (File file : allFile) {
                                if (!deleteRecursive(file, false))
                                    return bResult;
                            }
                        }
                    }
                    cachePath.delete();
                    bResult = true;
                }
            }
            return bResult;
        }

        /**
         * Runs on the worker thread. The latch has a count of one and is awaited at the end of the
         * cache step, so below API level 23 the task blocks until the package manager's observer
         * reports completion; every other path counts it down at once.
         */
        protected Void cleanCache(Void... params) {
            try {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // Block count times block size of the data partition is its full size, passed
                // below as the amount of space to free; for example 7,812,500 blocks of 4,096
                // bytes give 32,000,000,000 bytes.
                final StatFs externalStorageStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                if (deleteCache)
                    try {
                        // On API level 23 and above the latch is released here at once, and the
                        // freeStorage lookup further down is used instead.
                        if (canClearAppCache(CleanJunkActivity.this) && Build.VERSION.SDK_INT < 23)
                            freeStorageMethod.invoke(getPackageManager(), ((long) externalStorageStatFs.getBlockCount() * externalStorageStatFs.getBlockSize()), new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(String packageName, boolean succeeded) {
                                    countDownLatch.countDown();
                                }
                            });
                        else {
                            countDownLatch.countDown();
                        }
                        if (Build.VERSION.SDK_INT < 23) {
                            if (isExternalStorageMounted()) {
                                final File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                                // Template filled with each folder name under Android/data, so a
                                // folder named com.example.app yields
                                // .../Android/data/com.example.app/cache.
                                final String cachePath = cache.getAbsolutePath() + "/%s/cache";

                                if (cache.isDirectory()) {
                                    File files[] = cache.listFiles();
                                    // One progress step and a 10 ms pause per app folder, so 40
                                    // folders advance the wheel by 40 and take at least 400 ms.
                                    for (File file : files) {
                                        // Passing recursive true leaves a cache entry that is a
                                        // plain file in place; a false result, which only comes
                                        // from unmounted storage, ends the task before junkPaths
                                        // are deleted.
                                        if (!deleteRecursive(new File(String.format(cachePath, file.getName())), true)) {
                                            return null;
                                        }
                                        progressWheel.incrementProgress();
                                        progress++;
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Scans the concrete PackageManager class for declared methods named
                            // freeStorage and calls the first two-parameter one with 0 bytes and a
                            // null callback.
                            final PackageManager pm = getPackageManager();
                            Method methods[] = pm.getClass().getDeclaredMethods();
                            for (Method method : methods) {
                                String str = method.getName();
                                if (str.equals("freeStorage")) {
                                    // A two-parameter match always breaks out, whether the call
                                    // succeeds or throws, so the progress step below only runs for
                                    // freeStorage overloads with another parameter count.
                                    if (method.getParameterTypes().length == 2)
                                        try {
                                            method.invoke(pm, 0L, null);
                                            break;
                                        } catch (Exception e) {
                                            break;
                                        }
                                    progressWheel.incrementProgress();
                                    progress++;
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Waits for the observer callback started above; on the other paths the
                        // count is already zero and this returns at once.
                        countDownLatch.await();
                    }catch (InvocationTargetException e) {
                        return null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                // Runs after the cache step, or directly when deleteCache is false.
                deleteFiles(junkPaths);
                // Pads the wheel to 360 steps at 10 ms each: if 40 steps were already used, the
                // loop runs 320 more times, about 3.2 s; with deleteCache false all 360 steps take
                // at least 3.6 s.
                while (progress < 360) {
                    if (progressWheel != null)
                        progressWheel.incrementProgress();
                    progress++;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            // Any exception above is swallowed by the empty catch, so onPostExecute still runs and
            // the result animation plays.
            return null;
        }

        /**
         * Runs on the main thread after cleanCache; any exception while starting the animations is
         * swallowed, leaving the screen as it was.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);
            try {
                batteryInfoButton.setVisibility(View.GONE);
                // fade out the progress wheel and the info text
                final Animation progressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                // The wheel fades out alongside the text; only the text animation has a listener,
                // so the end of that fade drives what follows.
                progressWheel.startAnimation(progressAnimation);
                boostCompleteText.setVisibility(View.INVISIBLE);
                final Animation textAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                boostCompleteText.startAnimation(textAnimation);
                textAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Second step: the text becomes the done string and fades in.
                        boostCompleteText.setText(getString(R.string.done));
                        boostCompleteText.setVisibility(View.VISIBLE);
                        final Animation removeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        boostCompleteText.startAnimation(removeAnimation);
                        removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Third step: the done text fades out, and the end of that fade
                                // fills in the cleaned size and picks the next screen.
                                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                boostCompleteText.startAnimation(fadeOut);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // A null size or the literal text null, in any letter
                                        // case, becomes 0 MB.
                                        if(junkSize==null||junkSize.toLowerCase().equalsIgnoreCase("null"))
                                            junkSize = "0 MB";
                                        doneInfoText.setText(getString(R.string.cleaned)+" " + junkSize);
                                        doneInfoText2.setText(getString(R.string.cleaned)+" " + junkSize);
                                        // Ads are only considered when
                                        // PurchaseManager.isInAppShown is true; the AdMob
                                        // interstitial is tried before the Facebook one, and each
                                        // one's close or dismiss callback calls showDoneView, so
                                        // the done screen appears either way.
                                        if ((interstitialAd != null||facebookInterstitialAd!=null)&&PurchaseManager.isInAppShown(getApplicationContext())) {
                                            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                                                interstitialAd.show();
                                            }
                                            else if(facebookInterstitialAd!=null&&facebookInterstitialAd.isAdLoaded()) {
                                                facebookInterstitialAd.show();
                                            }else{
                                                // Reached when an ad object exists but neither ad
                                                // has finished loading.
                                                showDoneView();
                                            }
                                        }
                                        else {
                                            showDoneView();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return cleanCache(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        protected void updateProgress(Void... progress) {

        }
    }

    /**
     * Steps counted by the clean task; reset on the main thread before each run and then advanced
     * on the worker thread, with 360 as the finishing value.
     */
    int progress = 0;
    /**
     * Cleared and set to null in onDestroy.
     */
    public ArrayList<AppInfo> junkItems = new ArrayList<>();
    public ArrayList<AppInfo> selectedItems = new ArrayList<>();

    /**
     * Set by updateStorageInfo from the data partition, plus external storage when it is not
     * emulated.
     */
    long availableBytes = 0;
    long totalBytes = 0;


    /**
     * Binds an AdMob app-install ad into its view. Each asset view is registered with the ad view,
     * text and icon are copied in, and either the video media view or the first image is shown. A
     * missing price or star rating becomes INVISIBLE, keeping its space, while a missing store
     * becomes GONE.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // The callback only calls the default onVideoEnd.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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

        // Exactly one of the media view and the image view stays visible.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            // An empty image list leaves the image view blank but visible.
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is set and filled, so the ad is attached to a fully
        // populated view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds an AdMob content ad: registers the headline, image, body, call-to-action, logo and
     * advertiser views, fills the texts, shows the first image if any, and makes the logo
     * INVISIBLE when the ad has none.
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

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Requests a Facebook native ad. When it arrives, the listener inflates native_ad_layout into
     * nativeAdContainer, fills the title, social context, body, call to action, icon and media,
     * adds an AdChoices view and registers only the title and call to action as clickable.
     */
    private void loadFbNativeAd() {
        facebookNativeAd = new NativeAd(getApplicationContext(), getString(R.string.facebook_ads_optimize_native));
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("tom.nv", "CleanJunkActivity loadNativeAdFb onAdLoaded");
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // attachToRoot false plus the explicit addView below adds the layout exactly once
                // while still using the container's layout parameters.
                facebookNativeAdView = (RelativeLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(facebookNativeAdView);
                ImageView adIcon = (ImageView) facebookNativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_title);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) facebookNativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) facebookNativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) facebookNativeAdView.findViewById(R.id.native_ad_call_to_action);
                adTitle.setText(facebookNativeAd.getAdTitle());
                adSocialContext.setText(facebookNativeAd.getAdSocialContext());
                adBody.setText(facebookNativeAd.getAdBody());
                adCallToAction.setText(facebookNativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), adIcon);
                nativeAdMedia.setNativeAd(facebookNativeAd);
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), facebookNativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                // The whole container is registered, but only the title and call-to-action views
                // in the list respond to clicks.
                facebookNativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

                // After a click the container is hidden one second later, keeping its space
                // (INVISIBLE).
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
            public void onError(Ad ad, AdError adError) {
                Log.i("tom.nv", "CleanJunkActivity loadNativeAdFb onError = " + adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookNativeAd.loadAd();
    }

    /**
     * Sets up an AdMob native loader that accepts either an app-install or a content ad; whichever
     * arrives replaces everything in adNativeView. Failures while building or requesting are
     * swallowed, so the screen then just has no AdMob native ad.
     */
    private void loadAmNativeAd(){
        try {
            adNativeView = (FrameLayout) findViewById(R.id.adNativeView);
            com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.app_id));
            AdLoader.Builder adLoader = new AdLoader.Builder(this, getString(R.string.ad_native_advance_unit_id));


            adLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                    populateInstallAd(nativeAppInstallAd, appInstallAdView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(appInstallAdView);
                }
            });

            adLoader.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
                    populateContentAd(nativeContentAd, contentAdView);
                    adNativeView.removeAllViews();
                    adNativeView.addView(contentAdView);
                }
            });

            // Video in the native ad starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions options2 = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions).build();
            adLoader.withNativeAdOptions(options2);

            amNativeAd = adLoader.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("tom.nv", "CleanJunkActivity loadAmNative onAdLoaded");
                    // The AdMob view is only made visible when no Facebook native ad has loaded
                    // yet, so a Facebook native ad that loaded first keeps precedence.
                    if (adNativeView != null&&!facebookNativeAd.isAdLoaded()) {
                        adNativeView.setVisibility(View.VISIBLE);
                        adLoaded = true;
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // Hides the AdMob native view one second after the ad is closed, keeping its
                    // space.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adNativeView != null) {
                                adNativeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("tom.nv", "CleanJunkActivity loadAmNative onAdFailedToLoad = " + errorCode);
                }

            }).build();
            amNativeAd.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){
        }
    }

    /**
     * Bytes come from block counts times block size of the data partition, with a non-emulated
     * external volume added in. Values under 1024 MB show as a truncated whole number of MB,
     * larger ones in GB with two decimals. For example, 32,000,000,000 total bytes are 30,517.58
     * MB, shown as 29.80 GB; 12,000,000,000 available leave 20,000,000,000 used, 19,073.49 MB,
     * shown as 18.63 GB.
     */
    private void updateStorageInfo() {
        StatFs internalStorageStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Block counts are multiplied as long values so large volumes do not overflow int
        // arithmetic.
        availableBytes = (long) internalStorageStatFs.getAvailableBlocks() * (long) internalStorageStatFs.getBlockSize();
        totalBytes = (long) internalStorageStatFs.getBlockCount() * (long) internalStorageStatFs.getBlockSize();

        // Emulated external storage is backed by the data partition, so only a separate volume is
        // added, avoiding counting the same space twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Environment.isExternalStorageEmulated()) {
            StatFs st_p = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            totalBytes = totalBytes + (long) st_p.getBlockCount() * (long) st_p.getBlockSize();
            availableBytes = availableBytes + st_p.getAvailableBlocks() * (long) st_p.getBlockSize();
        }

        // Total storage:
        double totalMb = totalBytes / 1048576.0;
        // Example: 500,000,000 bytes are 476.84 MB, shown as 476 followed by the MB string.
        if (totalMb < 1024) {
            ramTotalText.setText((int) totalMb + getString(R.string.mb));
        } else {
            totalMb = totalMb / 1024.0;
            ramTotalText.setText(String.format("%.2f", totalMb) + getString(R.string.gb));
        }
        // Used storage:
        double usedMb = (totalBytes - availableBytes) / 1048576.0;
        if (usedMb < 1024) {
            ramCurrentText.setText((int) usedMb + getString(R.string.mb));
        } else {
            usedMb = usedMb / 1024.0;
            ramCurrentText.setText(String.format("%.2f", usedMb) + getString(R.string.gb));
        }
    }

    /**
     * From API level 19 this makes the status bar translucent and sizes the given placeholder view
     * to the status bar height, tinted with color; below 19 it does nothing.
     */
    public void setStatusBarTint(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int mStatusHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = mStatusHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Stores what CacheCleanTask reads later: the paths to delete, whether to clear app caches
     * too, and the size text for the done screen. The task reads these fields only while it runs,
     * so values set after that are not used by that run.
     */
    public void setJunkPaths(ArrayList<String> junkPaths, boolean deleteCache, String junkSize) {
        this.junkSize = junkSize;
        this.junkPaths = junkPaths;
        this.deleteCache = deleteCache;
    }

    /**
     * After the normal finish, cancels the scanner's tasks and drops the reference.
     */
    @Override
    public void finish() {
        super.finish();
        if (junkScanner != null)
            junkScanner.cancelTasks(true);
        junkScanner = null;
    }

    /**
     * Called when the usage-access dialog is closed without opening settings. The scan still
     * runs; without access the app cache sizes stay 0.
     */
    public void onPermissionDialogDismissed() {
        startScan();
    }

    /**
     * Each call replaces junkScanner with a new scanner built around the progress fragment and the
     * current result fragment, which is null before the first completed scan. The listener builds
     * a JunkFileRegistry from the scan results and puts it in layout_detail in place of the
     * progress fragment.
     */
    public void startScan() {
        junkScanner = new CacheScanner(this, scanProgressFragment, junkResultFragment);

        junkScanner.setListener(new CacheScanListener() {
            @Override
            public void onScanComplete(HashMap<String, HashMap<String, ArrayList<String>>> result, HashMap<String, Double> categorySize, ArrayList<AppInfo> listAppInfo) {
                try {
                    junkResultFragment = new JunkFileRegistry(CleanJunkActivity.this, categorySize, result, listAppInfo);
                    if (junkResultFragment == null) {
                        finish();
                    }
                    // Committing after the activity state has been saved throws
                    // IllegalStateException; both catches swallow errors, so the result fragment
                    // is then simply not shown.
                    CleanJunkActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_detail, junkResultFragment).commit();
                }catch (IllegalStateException e){
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Looks up the platform dimension status_bar_height and returns 0 when the platform does not
     * define it.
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
     * Requests an AdMob interstitial, adding the test device from resources to the request; when
     * the ad is closed the listener calls showDoneView, which is how the done screen appears after
     * showResult shows this ad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id)).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(getApplicationContext()) {
                              @Override
                              public void onAdLoaded() {
                                  Log.i("tom.nv", "CleanJunkActivity LoadAmFull onAdLoaded");
                                  super.onAdLoaded();
                              }

                              @Override
                              public void onAdFailedToLoad(int i) {
                                  Log.i("tom.nv", "CleanJunkActivity LoadAmFull onAdFailedToLoad = " + i);
                                  super.onAdFailedToLoad(i);
                              }

                              @Override
                              public void onAdClosed() {
                                  super.onAdClosed();
                                  showDoneView();
                              }
                          }
        );
    }

    /**
     * Requests a Facebook interstitial; dismissing it calls showDoneView, and a load error is only
     * logged, so showResult then shows the done screen directly.
     */
    public void loadFbInterstitialAd(){
        facebookInterstitialAd = new InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));
        facebookInterstitialAd.loadAd();
        facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tom.nv", "CleanJunkActivity LoadFbFull onError");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                showDoneView();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("tom.nv", "CleanJunkActivity LoadFbFull onAdLoaded");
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
     * Loads the four Roboto fonts from assets, looks up every view the screen uses and wires the
     * click listener; it must run before applyTheme and updateStorageInfo, which use the views it
     * finds.
     */
    public void initViews() {
        //------------------------------------------------------------------------------------------------------------------------
        // TEXT - TYPEFACE
        //------------------------------------------------------------------------------------------------------------------------
        final Typeface typeFaceCondenseLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        final Typeface typeFaceCondenseBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        final Typeface typeFaceCondenseRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        final Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        // The wheel starts from zero with no padding.
        progressWheel.resetCount();
        progressWheel.setPaddings(0, 0, 0, 0);
        doneButton = (LinearLayout) findViewById(R.id.ll_btn_done);
        batteryInfoButton = (FrameLayout) findViewById(R.id.button_battery_info);

        //TEXT VIEWS

        ramScanFinishText = (TextView) findViewById(R.id.tv_ram_scan_finish);
        ramCurrentText = (TextView) findViewById(R.id.tv_ram_current);
        ramTotalText = (TextView) findViewById(R.id.tv_ram_total);
        ramUnitText = (TextView) findViewById(R.id.tv_ram_unit);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        boostCompleteText = (TextView) findViewById(R.id.tv_boost_complete_info);

        //------ SETTING FONT FOR TEXT VIEWS
        ramScanFinishText.setTypeface(typeFaceCondenseLight);
        ramCurrentText.setTypeface(typeFaceRegular, Typeface.BOLD);
        ramTotalText.setTypeface(typeFaceRegular);
        ramUnitText.setTypeface(typeFaceRegular);
        scanningText.setTypeface(typeFaceCondenseBold);
        boostCompleteText.setTypeface(typeFaceRegular);
        ((TextView) findViewById(R.id.title_name)).setTypeface(typeFaceCondenseBold);
        ((TextView) findViewById(R.id.tv_ram_freeable)).setTypeface(typeFaceRegular);
        ((TextView) findViewById(R.id.tv_done)).setTypeface(typeFaceCondenseBold);

        boostButton = (LinearLayout) findViewById(R.id.btn_boost);
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        boostIcon = (ImageView) findViewById(R.id.img_ram_boost);

        backButton.setOnClickListener(clickListener);
        boostButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        // The boost button starts out not clickable.
        boostButton.setClickable(false);
        actionBarLayout = (LinearLayout) findViewById(R.id.frameview_actionbar);

        ramInfoLayout = (RelativeLayout) findViewById(R.id.ll_view_ram_info);
        doneView = (FrameLayout) findViewById(R.id.view_done);
        doneInfoText = (TextView) findViewById(R.id.tv_boost_done_info);
        doneInfoText2 = (TextView) findViewById(R.id.tv_boost_done_info_2);
        ((TextView) findViewById(R.id.title_name_2)).setTypeface(typeFaceCondenseBold);
        ((TextView) findViewById(R.id.tv_boost_done_info_2)).setTypeface(typeFaceCondenseBold);
        doneInfoText.setTypeface(typeFaceRegular);
        backButton2 = (LinearLayout) findViewById(R.id.icon_back_2);
        backButton2.setOnClickListener(clickListener);
    }

    /**
     * Loads theme colors first, since they are read from ThemeColors' static fields afterwards; it
     * applies the primary color to the action bar, boost overlay and done screen and the accent
     * color to the scanning text.
     */
    public void applyTheme() {
        ThemeColors.load(this);
        actionBarLayout.setBackgroundColor(ThemeColors.primaryColor);
        boostView.setBackgroundColor(ThemeColors.primaryColor);
        scanningText.setTextColor(ThemeColors.accentColor);
        doneView.setBackgroundColor(ThemeColors.primaryColor);
    }


    //------------------------------------------------------------------------------------------------------------------------
    // Override
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, starts the scan.
        startScan();
    }

    @Override
    public void onBackPressed() {
        // Exceptions from back navigation are swallowed; the slide-out animation is set only when
        // navigation succeeds.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }catch (IllegalStateException e){
        }catch (Exception e){
        }
    }

    /**
     * Sets up in a fixed order: reads the KILL extra, starts ad loading when allowed, binds views,
     * applies the theme, tints the status bar and closes system dialogs. It then looks up
     * freeStorageAndNotify, shows the storage figures, shows the scan-progress fragment, and
     * either prompts for usage access or starts the scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_junk_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras, killAfterClean keeps its default of true; with extras but no KILL
            // key, getBoolean returns false.
            killAfterClean = bundle.getBoolean("KILL");
        }

        cacheManager = new PreferenceStore(getApplicationContext());
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        // Ads are only loaded when this returns true; otherwise the ad objects stay null and
        // showResult goes straight to showDoneView.
        if(PurchaseManager.isInAppShown(getApplicationContext())){
            try {
                loadInterstitialAd();
                loadFbInterstitialAd();
                loadFbNativeAd();
                loadAmNativeAd();
            }catch (Exception e){
                Log.i("tom.nv","Exception = "+e.getMessage());
            }
        }

        initViews();
        applyTheme();

        // STATUS BAR TINT
        if (Build.VERSION.SDK_INT >= 21) {
            // On API level 21 and above the status bar is colored directly; older releases use
            // setStatusBarTint in the else branch.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);

        // Asks the system to close open system dialogs, such as the notification shade, before the
        // screen shows.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        try {
            // getMethod searches public methods, inherited ones included, with exactly these
            // parameter types; on failure the field stays null.
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        updateStorageInfo();

        scanProgressFragment = new CacheViews();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_detail, scanProgressFragment);
        fragmentTransaction.commit();

        // Without usage-stats access only the dialog is shown here; the scan is left to
        // onPermissionDialogDismissed or onActivityResult.
        if (!(UsageAccessChecker.hasUsageStatsAccess(this))) {
            permissionPrompt = new DialogManager(CleanJunkActivity.this);
            permissionPrompt.showUsageAccessDialog();
        } else {
            startScan();
        }
    }

    /**
     * Releases ad and list references, destroys the Facebook interstitial and closes the
     * preference store before the normal teardown. When killAfterClean is set, the process is
     * killed right after super.onDestroy, ending every other component running in it too.
     */
    @Override
    public void onDestroy() {
        interstitialAd = null;
        if (junkItems != null) {
            junkItems.clear();
            junkItems = null;
        }
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        if (cacheManager != null) {
            cacheManager.close();
            cacheManager = null;
        }
        super.onDestroy();
        if (killAfterClean)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Slides the done view in from the right. If either native ad has loaded, view_native replaces
     * ll_done_2. A loaded Facebook native ad takes precedence and hides the AdMob view; otherwise
     * the AdMob view keeps the visibility its listener gave it.
     */
    public void showDoneView() {
        Animation doneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(doneAnimation);
        // The condition groups as (Facebook ad loaded) or adLoaded, because && binds tighter than
        // ||.
        if (facebookNativeAd!=null && facebookNativeAd.isAdLoaded() || adLoaded) {
            findViewById(R.id.view_native).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_done_2).setVisibility(View.GONE);
            if (facebookNativeAd!=null && facebookNativeAd.isAdLoaded()){
                findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                findViewById(R.id.adNativeView).setVisibility(View.GONE);
            }

        }
    }

}
