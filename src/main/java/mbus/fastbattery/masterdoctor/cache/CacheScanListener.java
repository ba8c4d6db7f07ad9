package mbus.fastbattery.masterdoctor.cache;

import java.util.ArrayList;
import java.util.HashMap;

import mbus.fastbattery.masterdoctor.adapter.AppInfo;

/**
 * Told once, on the main thread, when all five junk scans of CacheScanner have finished.
 */
public interface CacheScanListener {

    /**
     * result maps each category label to its files ("system cache" maps to null, its apps come in
     * listAppInfo); categorySize holds bytes by category label, Ad Cache sub-label and file path.
     */
    void onScanComplete(HashMap<String, HashMap<String, ArrayList<String>>> result, HashMap<String, Double> categorySize, ArrayList<AppInfo> listAppInfo);
}
