/*
 * Reports whether the app may read usage statistics by asking AppOpsManager for the usage stats op
 * on Android 8.0 and later. Older versions skip the check entirely.
 */
package mbus.fastbattery.masterdoctor.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class UsageAccessChecker {


    @TargetApi(23)
    public static boolean hasUsageStatsAccess(Context context) {
        // Stays true below Android 8.0, where no check is made.
        boolean havePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager)context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            // 3 is the default mode: fall back to the permission itself
            if(mode == 3) {
                havePermission = context.checkCallingOrSelfPermission(
                        Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
            } else {
                // 0 is AppOpsManager.MODE_ALLOWED; any other mode, such as ignored or errored,
                // counts as no access.
                havePermission = (mode == 0);
            }
        }
    return havePermission;
    }

}
