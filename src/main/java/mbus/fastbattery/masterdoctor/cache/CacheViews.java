/*
 * Inflates the scan progress layout, looks up the size text, spinner and done icon of each of the
 * five categories once, and gives every spinner the theme's accent colour. The fields are filled
 * only in onCreateView, so the getters return null until the fragment's view exists and keep
 * returning the same views afterwards. The caller changes texts, spinners and icons through them
 * directly, which, as for any Android view, must happen on the main thread.
 */
package mbus.fastbattery.masterdoctor.cache;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.circularprogress.CircularProgressView;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Scan progress screen of the junk cleaner: one row per category with its size, a spinner while
 * the category is scanned and an icon once it is done. CacheScanner fetches the views through the
 * getters and updates them itself.
 */
public class CacheViews extends Fragment {

    /**
     * One field per category, in the same order in all three field lines: system cache, APK, ad
     * cache, downloads, large files.
     */
    private TextView systemCacheText, apkText, adCacheText, downloadText, largeFilesText;
    private CircularProgressView systemCacheProgress, apkProgress, adCacheProgress, downloadProgress, largeFilesProgress;
    private ImageView systemCacheIcon, apkIcon, adCacheIcon, downloadIcon, largeFilesIcon;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; nothing
     * is set up here.
     */
    public CacheViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_cache_views, container, false);

        systemCacheText = (TextView) rootView.findViewById(R.id.tv_system_cache_size);
        apkText = (TextView) rootView.findViewById(R.id.tv_apk_size);
        adCacheText = (TextView) rootView.findViewById(R.id.tv_ad_cache_size);
        downloadText = (TextView) rootView.findViewById(R.id.tv_download_size);
        largeFilesText = (TextView) rootView.findViewById(R.id.tv_large_files_size);

        // A missing id gives null here, and the first setColor call on that spinner below would
        // then throw.
        systemCacheProgress = (CircularProgressView) rootView.findViewById(R.id.progress_system_cache);
        apkProgress = (CircularProgressView) rootView.findViewById(R.id.progress_apk);
        adCacheProgress = (CircularProgressView) rootView.findViewById(R.id.progress_ad_cache);
        downloadProgress = (CircularProgressView) rootView.findViewById(R.id.progress_download);
        largeFilesProgress = (CircularProgressView) rootView.findViewById(R.id.progress_large_files);

        systemCacheIcon = (ImageView) rootView.findViewById(R.id.img_system_cache_done);
        apkIcon = (ImageView) rootView.findViewById(R.id.img_apk_done);
        adCacheIcon = (ImageView) rootView.findViewById(R.id.img_ad_cache_done);
        downloadIcon = (ImageView) rootView.findViewById(R.id.img_download_done);
        largeFilesIcon = (ImageView) rootView.findViewById(R.id.img_large_files_done);

        // The spinners take the theme's accent colour, as on the other scanning screens.
        systemCacheProgress.setColor(ThemeColors.accentColor);
        apkProgress.setColor(ThemeColors.accentColor);
        adCacheProgress.setColor(ThemeColors.accentColor);
        downloadProgress.setColor(ThemeColors.accentColor);
        largeFilesProgress.setColor(ThemeColors.accentColor);

        return rootView;
    }

    /**
     * Each getter hands out the view itself, so a setText or visibility change acts on the screen
     * directly.
     */
    public TextView getSystemCacheText() {
        return systemCacheText;
    }

    public TextView getApkText() {
        return apkText;
    }

    public TextView getAdCacheText() {
        return adCacheText;
    }

    public TextView getDownloadText() {
        return downloadText;
    }

    public TextView getLargeFilesText() {
        return largeFilesText;
    }

    /**
     * The spinners turn on their own while visible, and a hidden one stops redrawing.
     */
    public CircularProgressView getSystemCacheProgress() {
        return systemCacheProgress;
    }

    public CircularProgressView getApkProgress() {
        return apkProgress;
    }

    public CircularProgressView getAdCacheProgress() {
        return adCacheProgress;
    }

    public CircularProgressView getDownloadProgress() {
        return downloadProgress;
    }

    public CircularProgressView getLargeFilesProgress() {
        return largeFilesProgress;
    }

    /**
     * The done icons are only looked up here; their starting visibility comes from the layout.
     */
    public ImageView getSystemCacheIcon() {
        return systemCacheIcon;
    }

    public ImageView getApkIcon() {
        return apkIcon;
    }

    public ImageView getAdCacheIcon() {
        return adCacheIcon;
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }

    public ImageView getLargeFilesIcon() {
        return largeFilesIcon;
    }
}
