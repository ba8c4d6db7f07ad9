// Stand-in for the obfuscated Snackbar of the com.c.a snackbar library: holds what is to be
// shown; h.a(f) shows its text.
package com.c.a;

import android.content.Context;
import android.graphics.Typeface;

public class f {

    /** SnackbarDuration. */
    public enum a {
        LENGTH_SHORT
    }

    final Context context;
    int textResId;
    a duration = a.LENGTH_SHORT;

    private f(Context context) {
        this.context = context;
    }

    /** with(Context). */
    public static f a(Context context) {
        return new f(context);
    }

    /** text(int). */
    public f a(int textResId) {
        this.textResId = textResId;
        return this;
    }

    /** textTypeface(Typeface): a Toast has no typeface of its own. */
    public f a(Typeface typeface) {
        return this;
    }

    /** actionLabel(int): a Toast has no action. */
    public f b(int labelResId) {
        return this;
    }

    /** actionLabelTypeface(Typeface). */
    public f b(Typeface typeface) {
        return this;
    }

    /** actionColor(int). */
    public f c(int color) {
        return this;
    }

    /** duration. */
    public f a(a duration) {
        this.duration = duration;
        return this;
    }
}
