package mbus.fastbattery.masterdoctor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;

/**
 * The colours of the chosen theme, shared by every screen. load reads THEMES ("1" to "9": blue-grey,
 * indigo, pink, purple, cyan, blue, red, orange, green); until then the fields hold theme 5 (cyan),
 * the default.
 */
public class ThemeColors {

    // Per theme, index 0 being theme 1: the Material 500, 700 and accent shades.
    private static final int[] PRIMARY = {0xFF607D8B, 0xFF3F51B5, 0xFFE91E63, 0xFF9C27B0,
            0xFF00BCD4, 0xFF2196F3, 0xFFF44336, 0xFFFF9800, 0xFF4CAF50};
    /**
     * PRIMARY, DARK, ACCENT, ICON and FILL must each keep nine entries in the same theme order,
     * since apply reads all of them at theme - 1.
     */
    private static final int[] DARK = {0xFF455A64, 0xFF303F9F, 0xFFC2185B, 0xFF7B1FA2,
            0xFF0097A7, 0xFF1976D2, 0xFFD32F2F, 0xFFF57C00, 0xFF388E3C};
    private static final int[] ACCENT = {0xFF90A4AE, 0xFF536DFE, 0xFFFF4081, 0xFFE040FB,
            0xFF00B8D4, 0xFF448AFF, 0xFFFF5252, 0xFFFF6D00, 0xFF00C853};
    private static final int[] ICON = {R.drawable.theme_icon_1, R.drawable.theme_icon_2,
            R.drawable.theme_icon_3, R.drawable.theme_icon_4, R.drawable.theme_icon_5,
            R.drawable.theme_icon_6, R.drawable.theme_icon_7, R.drawable.theme_icon_8,
            R.drawable.theme_icon_9};
    private static final int[] FILL = {R.drawable.chart_fill_1, R.drawable.chart_fill_2,
            R.drawable.chart_fill_3, R.drawable.chart_fill_4, R.drawable.chart_fill_5,
            R.drawable.chart_fill_6, R.drawable.chart_fill_7, R.drawable.chart_fill_8,
            R.drawable.chart_fill_9};

    /**
     * Used both before the first load and when THEMES does not parse as a number.
     */
    private static final int DEFAULT_THEME = 5;

    /**
     * Static, so every screen sees the theme loaded last, not one of its own.
     */
    public static int primaryColor;
    public static int statusBarColor;
    public static int accentColor;
    public static int themeColor;
    public static int progressColor;
    public static int backgroundColor;
    /** Drawable resource id of the theme's icon. */
    public static int themeIcon;

    // Chart colours.
    public static int lineColor;
    public static int circleColor;
    public static int fillColor;
    /** Drawable resource id of the chart fill. */
    public static int fillDrawable;

    /** Set when the user comes back from a boost screen. */
    public static boolean returnedFromBoost;

    static {
        // Runs when the class loads, so the fields never hold zero colours or resource ids before
        // load is called.
        apply(DEFAULT_THEME);
    }

    /**
     * Reads THEMES and sets the fields. A value that is not a number gives theme 5; a number
     * outside 1 to 9 gives theme 2, as the theme dialog marks it.
     */
    public static void load(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        int theme = DEFAULT_THEME;
        try {
            // A value that fails to parse throws here and leaves the theme at DEFAULT_THEME.
            theme = Integer.parseInt(store.getValue("THEMES"));
        } catch (Exception e) {
        }
        // The store is closed whether or not the value parsed.
        store.close();
        // Without this range check, apply would throw ArrayIndexOutOfBoundsException for theme 0
        // or 10.
        if (theme < 1 || theme > 9) {
            theme = 2;
        }
        apply(theme);
    }

    /**
     * Loads the theme and colours the screen's status bar (API 21 and up) and its own action bar,
     * R.id.layout_action_bar, with the primary colour.
     */
    public static void colorScreen(Activity activity) {
        load(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(primaryColor);
        }
        // The activity must already have a layout containing R.id.layout_action_bar; otherwise
        // findViewById returns null and this throws.
        activity.findViewById(R.id.layout_action_bar).setBackgroundColor(primaryColor);
    }

    private static void apply(int theme) {
        // Themes 1 to 9 become indexes 0 to 8. Example: theme 5 reads index 4, the cyan shades.
        int i = theme - 1;
        primaryColor = PRIMARY[i];
        statusBarColor = DARK[i];
        accentColor = ACCENT[i];
        // Several fields share one shade: themeColor and progressColor take the accent, while
        // backgroundColor, lineColor and fillColor take the primary colour.
        themeColor = accentColor;
        progressColor = accentColor;
        backgroundColor = primaryColor;
        themeIcon = ICON[i];
        lineColor = primaryColor;
        circleColor = statusBarColor;
        fillColor = primaryColor;
        fillDrawable = FILL[i];
    }
}
