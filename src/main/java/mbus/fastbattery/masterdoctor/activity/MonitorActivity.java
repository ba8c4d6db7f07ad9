/*
 * Hosts a set of tabbed, swipeable pages under a themed title bar, with a banner ad at the bottom.
 * onCreate finds the ad views and starts the Facebook banner when PurchaseManager.isInAppShown
 * allows it. It then builds the tabs and applies the theme colors, and the tab host and the pager
 * each drive the other. If the Facebook banner fails, loadAdmobBanner tries AdMob instead, and on
 * load either banner reveals the ad container only while isInAppShown is still true. The AdMob
 * view is resumed, paused and destroyed with the activity whether or not it was loaded.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import mbus.fastbattery.masterdoctor.InterstitialAdListener;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.materialtab.MaterialTabHost;
import mbus.fastbattery.masterdoctor.materialtab.TabPagerAdapter;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * ActionBar.TabListener is implemented with empty methods; tab switching is driven by the
 * MaterialTabHost listeners set in setupTabHost.
 */
public class MonitorActivity extends FragmentActivity implements ActionBar.TabListener {

	private FrameLayout iconBack;
	private Typeface titleTypeface;
	private MaterialTabHost tabHost;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	
	private AdView adView;
	private FrameLayout adContainer;
	
	private RelativeLayout fbAdContainer;
	private com.facebook.ads.AdView fbBannerAd;
	
	/**
	 * Reloads ThemeColors on every call, so a theme change made elsewhere shows when onResume
	 * runs. It uses tabHost, so setupTabHost must run first, as it does in onCreate.
	 */
	private void applyStatusBarStyle(){
		ThemeColors.load(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		} else {
			applyStatusBarColor(findViewById(R.id.statusBarBackground),
					ThemeColors.primaryColor);
		}
		
		findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
		tabHost.setBackgroundColor(ThemeColors.primaryColor);
	}
	
	public void applyStatusBarColor(View view, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusBarHeight = getStatusBarHeight();

			view.getLayoutParams().height = statusBarHeight;
			view.setBackgroundColor(color);
		}
	}
	
	/**
	 * Fallback banner, called from the Facebook listener's onError. The listener extends
	 * InterstitialAdListener and passes each event to it through super, and the request adds the
	 * test device id taken from the test_id string resource.
	 */
	public void loadAdmobBanner(){
		
		if(getApplicationContext() != null){
			
			adView.setAdListener(new InterstitialAdListener(getApplicationContext().getApplicationContext()){
				@Override
				public void onAdLoaded(){
					super.onAdLoaded();
					if(PurchaseManager.isInAppShown(MonitorActivity.this.getApplicationContext()))
						adContainer.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode){
					super.onAdFailedToLoad(errorCode);
				}
			});		
			
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_id))
					.build();
			
			adView.loadAd(adRequest);		
		}
	}
	
	public void loadFacebookBanner(){

		// Built with the placement id from the facebook_ads_banner string and attached to
		// fbAdContainer before its listener is set and loading starts.
		fbBannerAd = new com.facebook.ads.AdView(getApplicationContext(), getString(R.string.facebook_ads_banner) , com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		
	    // Add the ad view to your activity layout
		fbAdContainer.addView(fbBannerAd);

	    // Set the listener for the ad
		fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
	        @Override
	        public void onLoggingImpression(Ad ad) {

	        }

	        @Override
	        public void onAdClicked(Ad ad) {

	        }

	        @Override
	        public void onAdLoaded(Ad ad) {
	        	if(PurchaseManager.isInAppShown(getApplicationContext()))
	        		adContainer.setVisibility(View.VISIBLE);
	        }

	        // Any load error hands over to loadAdmobBanner; the Facebook view stays attached until
	        // onDestroy destroys it.
	        @Override
	        public void onError(Ad ad, com.facebook.ads.AdError adError) {
	            // Facebook ad failed to load, fall back to AdMob
	        	loadAdmobBanner();
	        }
	    });

	    fbBannerAd.loadAd();
	}
	
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	private void setupTabHost(){
		
		tabHost = (MaterialTabHost) findViewById(R.id.tab_host);
		
		tabHost.setup();
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		// One tab per adapter page, titled by getPageTitle, so tab index i and page i match.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			tabHost.addTab(pagerAdapter.getPageTitle(i));
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Two-way link: swipes notify the tab host, and the tab-change listener below moves the
		// pager when a tab is picked.
		viewPager.setOnPageChangeListener(tabHost);
		
		tabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(int position) {
				viewPager.setCurrentItem(position);
			}
		});		
		
		// Keeps up to two pages on each side of the current one alive, so they are not torn down
		// when the user swipes.
		viewPager.setOffscreenPageLimit(2);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				
			case R.id.icon_back:
				MonitorActivity.this.onBackPressed();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Forwards each result to every fragment held by the support fragment manager, so a
	    // fragment that started an activity gets the result whichever page is showing.
	    List<Fragment> frags = getSupportFragmentManager().getFragments();
	    for (Fragment f : frags) {
	        f.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		adView.resume();
		
		applyStatusBarStyle();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		adView.pause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// adView is found in onCreate and used here, in onResume and in onPause. fbBannerAd exists
		// only if loadFacebookBanner ran, hence the null check.
		adView.destroy();
		
		if(fbBannerAd != null)
			fbBannerAd.destroy();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Called after super.onBackPressed so the slide and fade animation applies to the
		// activity's exit transition.
		overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		
		adView = (AdView) findViewById(R.id.adView);
		adContainer = (FrameLayout) findViewById(R.id.view_ad);
		fbAdContainer = (RelativeLayout) findViewById(R.id.adFBView);
		
		if(PurchaseManager.isInAppShown(getApplicationContext()))
			loadFacebookBanner();
		
		titleTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		
		((TextView) findViewById(R.id.title_name)).setTypeface(titleTypeface);
		
		iconBack = (FrameLayout) findViewById(R.id.icon_back);
		iconBack.setOnClickListener(clickListener);
		
		setupTabHost();
		applyStatusBarStyle();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		
	}
}
