// Stand-in for the support library FragmentManager: a view of the framework FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final android.app.FragmentManager framework;

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    /** The added fragments that are support fragments. */
    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : framework.getFragments()) {
            if (fragment instanceof Fragment) {
                result.add((Fragment) fragment);
            }
        }
        return result;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }
}
