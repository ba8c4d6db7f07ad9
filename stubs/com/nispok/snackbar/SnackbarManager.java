// Stand-in for the SnackbarManager of the nispok snackbar library: shows the snackbar's text to
// the user as a Toast.
package com.nispok.snackbar;

import android.widget.Toast;

public class SnackbarManager {

    public static void show(Snackbar snackbar) {
        Toast.makeText(snackbar.context, snackbar.textResId, Toast.LENGTH_SHORT).show();
    }
}
