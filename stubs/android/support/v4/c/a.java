// Stand-in for the support library ContextCompat (obfuscated name).
package android.support.v4.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class a {

    /** getDrawable. */
    public static Drawable a(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(id);
        }
        return context.getResources().getDrawable(id);
    }
}
