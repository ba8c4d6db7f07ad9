package mbus.fastbattery.masterdoctor.cache;

import java.text.DecimalFormat;

/**
 * Turns byte counts into short size texts for the junk screens.
 */
public class SizeFormatter {

    /**
     * Scales a byte count to KB, MB or GB with the same rule as CacheScanner.formatSize: two
     * decimals below 10, one below 100, none above. The value and unit come back in one string,
     * e.g. 1536 bytes gives "1.5 KB".
     */
    public static String formatSize(double value) {
        DecimalFormat decimalFormat;
        String unit;
        // Values under 1 KB are still shown in KB, e.g. 512 gives "0.5 KB" and 0 gives "0 KB".
        if (value < 1024 * 1024) {
            value = value / 1024;
            unit = "KB";
        } else if (value < 1024 * 1024 * 1024) {
            value = value / (1024 * 1024);
            unit = "MB";
        } else {
            // There is no unit above GB, so 2048 GB shows as "2048 GB".
            value = value / (1024 * 1024 * 1024);
            unit = "GB";
        }
        if (value < 10) {
            decimalFormat = new DecimalFormat("#.##");
        } else if (value < 100) {
            decimalFormat = new DecimalFormat("#.#");
        } else {
            // Above 100 no decimals remain, e.g. 150.4 MB shows "150 MB".
            decimalFormat = new DecimalFormat("#");
        }
        return decimalFormat.format(value) + " " + unit;
    }
}
