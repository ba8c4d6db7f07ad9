// Stand-in for the Glide entry point under an obfuscated name.
package com.bumptech.glide;

import android.app.Activity;

public class e_2 {

    /** with(Activity). */
    public static RequestManager a(Activity activity) {
        return new RequestManager(activity);
    }
}
