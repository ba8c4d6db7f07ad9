// Stand-in for the support library FragmentActivity; fragments are kept by the framework
// FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call, unlike the support library's single manager.
        return new FragmentManager(getFragmentManager());
    }
}
