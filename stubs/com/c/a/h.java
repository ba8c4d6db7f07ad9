// Stand-in for the obfuscated SnackbarManager of the com.c.a snackbar library: shows the
// snackbar's text to the user as a Toast.
package com.c.a;

import android.widget.Toast;

public class h {

    /** show(Snackbar). */
    public static void a(f snackbar) {
        Toast.makeText(snackbar.context, snackbar.textResId, Toast.LENGTH_SHORT).show();
    }
}
