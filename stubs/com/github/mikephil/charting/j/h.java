// Stand-in for MPAndroidChart's Utils (obfuscated name).
package com.github.mikephil.charting.j;

import android.os.Build;

public class h {

    /** getSDKInt. */
    public static int d() {
        return Build.VERSION.SDK_INT;
    }
}
