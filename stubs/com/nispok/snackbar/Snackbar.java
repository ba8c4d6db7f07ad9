// Stand-in for the Snackbar of the nispok snackbar library: holds what is to be shown;
// SnackbarManager.show shows its text.
package com.nispok.snackbar;

import android.content.Context;
import android.graphics.Typeface;

public class Snackbar {

    public enum SnackbarDuration {
        LENGTH_SHORT
    }

    final Context context;
    int textResId;
    SnackbarDuration duration = SnackbarDuration.LENGTH_SHORT;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(int textResId) {
        this.textResId = textResId;
        return this;
    }

    /** A Toast has no typeface of its own. */
    public Snackbar textTypeface(Typeface typeface) {
        return this;
    }

    /** A Toast has no action. */
    public Snackbar actionLabel(int labelResId) {
        return this;
    }

    public Snackbar actionLabelTypeface(Typeface typeface) {
        return this;
    }

    public Snackbar actionColor(int color) {
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        // Kept but never read; the Toast is always LENGTH_SHORT.
        this.duration = duration;
        return this;
    }
}
