/*
 * Lets the user pick the app's display language from a list of rows, stores the choice, and
 * applies it to the running resources. onCreate opens the preference store, marks the stored
 * choice, then colors the bars and wires every row to one click listener. A click maps the row id
 * to a code. setLanguage applies and stores that code only when it differs from the stored
 * LANGUAGE value, and updateLanguageIndicator then re-reads that value to move the marker. The
 * prefs field is shared by all of these and is closed and cleared in onDestroy.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class LanguageActivity extends Activity{

	/**
	 * Back button; it is the material widget library's FrameLayout, not the platform one, so the
	 * cast in initViews must match the type used in the layout.
	 */
	private FrameLayout btnBack;
	/**
	 * One row per selectable language. Each id is mapped to a code in clickListener and to a
	 * marker image in updateLanguageIndicator, so adding a language means touching initViews, both
	 * of those methods and the layout.
	 */
	private RelativeLayout btnDefault, btnEn, btnVi, btnJa, btnDe, btnZhCn, btnZhTw, btnFr, btnRu, btnEs, btnEsUs,
			btnHi, btnPt, btnIn, btnTh, btnKo, btnTr, btnAr;
	
	/**
	 * Created in onCreate before any method that reads it, then closed and set to null in
	 * onDestroy.
	 */
	private PreferenceStore prefs;
	
	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
	 * such resource exists, and in that case the height stays 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * On KitKat and later, makes the status bar translucent so content draws under it, then sizes
	 * the given placeholder view to the status bar height and paints it, which gives the look of a
	 * colored bar. On older versions it does nothing.
	 */
	public void applyStatusBarColor(View view, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	
			int statusBarHeight = getStatusBarHeight();
	
			view.getLayoutParams().height = statusBarHeight;
			view.setBackgroundColor(color);
		}
	}
	
	/**
	 * Shared by the back button and every language row. A code is a language, or a language and a
	 * country separated by one space, which applyLocale splits; "N/A" stands for the default
	 * choice. Each language case calls updateLanguageIndicator after setLanguage because the
	 * marker is drawn from the stored value, not from the clicked view.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				LanguageActivity.this.onBackPressed();
				break;
			case R.id.btn_default:
				setLanguage("N/A");
				updateLanguageIndicator();
				break;
			case R.id.btn_en:
				setLanguage("en");
				updateLanguageIndicator();
				break;
			case R.id.btn_de:
				setLanguage("de");
				updateLanguageIndicator();
				break;
			case R.id.btn_fr:
				setLanguage("fr");
				updateLanguageIndicator();
				break;	
			case R.id.btn_ru:
				setLanguage("ru");
				updateLanguageIndicator();
				break;
			case R.id.btn_es:
				setLanguage("es");
				updateLanguageIndicator();
				break;
			case R.id.btn_es_us:
				// The space separates language from country: applyLocale turns "es US" into new
				// Locale("es", "US").
				setLanguage("es US");
				updateLanguageIndicator();
				break;
			case R.id.btn_tr:
				setLanguage("tr");
				updateLanguageIndicator();
				break;
			case R.id.btn_pt:
				setLanguage("pt");
				updateLanguageIndicator();
				break;
			case R.id.btn_in:
				setLanguage("in");
				updateLanguageIndicator();
				break;
			case R.id.btn_ar:
				setLanguage("ar");
				updateLanguageIndicator();
				break;
			case R.id.btn_th:
				setLanguage("th");
				updateLanguageIndicator();
				break;	
			case R.id.btn_vi:
				setLanguage("vi");
				updateLanguageIndicator();
				break;
			case R.id.btn_ja:
				setLanguage("ja");
				updateLanguageIndicator();
				break;
			case R.id.btn_ko:
				setLanguage("ko");
				updateLanguageIndicator();
				break;
			case R.id.btn_hi:
				setLanguage("hi");
				updateLanguageIndicator();
				break;	
			case R.id.btn_zh_cn:
				setLanguage("zh CN");
				updateLanguageIndicator();
				break;
				
			case R.id.btn_zh_tw:
				setLanguage("zh TW");
				updateLanguageIndicator();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing when value equals the stored LANGUAGE value, so clicking the row that is
	 * already selected changes nothing. The locale is applied before the value is stored, and
	 * applyLocale reads NEW_VALUE_4 rather than LANGUAGE.
	 */
	public void setLanguage(String value){
		if(!value.equals(prefs.getValue("LANGUAGE"))){
			applyLocale(value);
			prefs.setValue("LANGUAGE", value);
		}
	}
	
	/**
	 * Must run after setContentView, since every lookup here is by id in the inflated layout. On
	 * Lollipop and later the window colors the status bar itself; before that, the
	 * statusBarBackground placeholder is colored through applyStatusBarColor.
	 */
	public void initViews(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		} else {
			applyStatusBarColor(findViewById(R.id.statusBarBackground),
					ThemeColors.primaryColor);
		}

		findViewById(R.id.layout_action_bar).setBackgroundColor(
				ThemeColors.primaryColor);
		
		btnBack = (FrameLayout) findViewById(R.id.btn_back);
		
		btnDefault = (RelativeLayout) findViewById(R.id.btn_default);
		btnEn = (RelativeLayout) findViewById(R.id.btn_en);
		btnVi = (RelativeLayout) findViewById(R.id.btn_vi);
		btnJa = (RelativeLayout) findViewById(R.id.btn_ja);
		btnDe = (RelativeLayout) findViewById(R.id.btn_de);
		btnZhCn = (RelativeLayout) findViewById(R.id.btn_zh_cn);
		btnZhTw = (RelativeLayout) findViewById(R.id.btn_zh_tw);
		btnFr = (RelativeLayout) findViewById(R.id.btn_fr);
		btnRu = (RelativeLayout) findViewById(R.id.btn_ru);
		btnEs = (RelativeLayout) findViewById(R.id.btn_es);
		btnEsUs = (RelativeLayout) findViewById(R.id.btn_es_us);
		btnHi = (RelativeLayout) findViewById(R.id.btn_hi);
		btnPt = (RelativeLayout) findViewById(R.id.btn_pt);
		btnIn = (RelativeLayout) findViewById(R.id.btn_in);
		btnTh = (RelativeLayout) findViewById(R.id.btn_th);
		btnKo = (RelativeLayout) findViewById(R.id.btn_ko);
		btnTr = (RelativeLayout) findViewById(R.id.btn_tr);
		btnAr = (RelativeLayout) findViewById(R.id.btn_ar);
		
		btnBack.setOnClickListener(clickListener);
		btnDefault.setOnClickListener(clickListener);
		btnEn.setOnClickListener(clickListener);
		btnVi.setOnClickListener(clickListener);
		btnJa.setOnClickListener(clickListener);
		btnDe.setOnClickListener(clickListener);
		btnZhCn.setOnClickListener(clickListener);
		btnZhTw.setOnClickListener(clickListener);
		btnFr.setOnClickListener(clickListener);
		btnRu.setOnClickListener(clickListener);
		btnEs.setOnClickListener(clickListener);
		btnEsUs.setOnClickListener(clickListener);
		btnHi.setOnClickListener(clickListener);
		btnPt.setOnClickListener(clickListener);
		btnIn.setOnClickListener(clickListener);
		btnTh.setOnClickListener(clickListener);
		btnKo.setOnClickListener(clickListener);
		btnTr.setOnClickListener(clickListener);
		btnAr.setOnClickListener(clickListener);
		
		// Both fonts are loaded from the app's assets; the bold one is set only on the title and
		// the regular one on every row label.
		Typeface fontMedium = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");
		Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		((TextView)findViewById(R.id.tv_title)).setTypeface(fontBold);
		((TextView)findViewById(R.id.tv_default)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_en)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_vi)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_ja)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_de)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_zh_cn)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_zh_tw)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_fr)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_ru)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_es)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_es_us)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_hi)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_pt)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_in)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_th)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_ko)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_tr)).setTypeface(fontMedium);
		((TextView)findViewById(R.id.tv_ar)).setTypeface(fontMedium);
	}
	
	/**
	 * Turns a code into a Locale and pushes it into the base context's resources, so later string
	 * lookups resolve in that language. For "N/A", the code is first replaced by the stored
	 * NEW_VALUE_4 value.
	 */
	public void applyLocale(String value){
		String[] parts;

		String savedValue = prefs.getValue("NEW_VALUE_4");
		
		// "N/A" means the default language, taken from the stored value
		if(value.equalsIgnoreCase("N/A")){
			value = savedValue;
		}
		
		// Example: "zh TW" splits into ["zh", "TW"] and gives new Locale("zh", "TW"); "ja" yields
		// one part and gives new Locale("ja").
		parts = value.split(" ");
		
		Locale locale;

		if (parts.length > 1)
			locale = new Locale(parts[0], parts[1]);
		else
			locale = new Locale(parts[0]);

		// Sets the JVM-wide default as well as the resource configuration, so code that formats
		// with Locale.getDefault follows the choice too.
		Locale.setDefault(locale);
		
		// A fresh Configuration carrying only the locale is passed to updateConfiguration together
		// with the current display metrics.
		Configuration config = new Configuration();
		config.locale = locale;
		// Views that already show text keep their old strings. Only the title and the default-row
		// label are set again below, so just those two switch language at once.
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.language);
		((TextView)findViewById(R.id.tv_default)).setText(R.string.language_content_1);
	}
	
	/**
	 * Redraws the marker from the stored LANGUAGE value, not from the last click. Every marker is
	 * tinted color_blue_3 and hidden, then the one whose code matches, ignoring case, is shown. A
	 * value that matches no code leaves all markers hidden.
	 */
	public void updateLanguageIndicator(){
		
		String value = prefs.getValue("LANGUAGE");
		
		((ImageView)findViewById(R.id.img_default)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_en)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_vi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_ja)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_de)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_zh_cn)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_zh_tw)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_fr)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_ru)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_es)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_es_us)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_hi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_pt)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_in)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_th)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_ko)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_ar)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		((ImageView)findViewById(R.id.img_tr)).setColorFilter(getResources().getColor(R.color.color_blue_3));
		
		// Hiding every marker first means at most one is visible after the if-else chain below.
		findViewById(R.id.img_default).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_en).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_vi).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_ja).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_de).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_zh_cn).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_zh_tw).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_fr).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_ru).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_es).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_es_us).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_hi).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_pt).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_in).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_th).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_ko).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_tr).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_ar).setVisibility(View.INVISIBLE);
		
		if(value.equalsIgnoreCase("N/A"))
			findViewById(R.id.img_default).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("en"))
			findViewById(R.id.img_en).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("vi"))
			findViewById(R.id.img_vi).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("ja"))
			findViewById(R.id.img_ja).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("de"))
			findViewById(R.id.img_de).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("zh CN"))
			findViewById(R.id.img_zh_cn).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("zh TW"))
			findViewById(R.id.img_zh_tw).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("fr"))
			findViewById(R.id.img_fr).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("ru"))
			findViewById(R.id.img_ru).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("es"))
			findViewById(R.id.img_es).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("es US"))
			findViewById(R.id.img_es_us).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("hi"))
			findViewById(R.id.img_hi).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("pt"))
			findViewById(R.id.img_pt).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("in"))
			findViewById(R.id.img_in).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("th"))
			findViewById(R.id.img_th).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("ko"))
			findViewById(R.id.img_ko).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("ar"))
			findViewById(R.id.img_ar).setVisibility(View.VISIBLE);
		else if(value.equalsIgnoreCase("tr"))
			findViewById(R.id.img_tr).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because updateLanguageIndicator and initViews both find their
		// views by id in it.
		setContentView(R.layout.language_activity);

		// The store must exist before updateLanguageIndicator runs, since that method reads
		// LANGUAGE from it.
		prefs = new PreferenceStore(getApplicationContext());

		updateLanguageIndicator();
		initViews();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// prefs is set to null after closing, so this check skips it on any later pass.
		if (prefs != null) {
			prefs.close();
			prefs = null;
		}
	}
}
