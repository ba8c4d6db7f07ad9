// Stand-in for the support library FragmentActivity; fragments are kept by the framework
// FragmentManager. No fields or nested types here (subclasses import a type named w).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** getSupportFragmentManager. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
