// Stand-in for the support library PagerAdapter: supplies the pages that a ViewPager shows.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Called before a batch of instantiateItem calls. */
    public void startUpdate(ViewGroup container) {
    }

    /** Creates the page for the position inside the container and returns the object standing for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Whether the view is the page view of the object that instantiateItem returned. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Called after a batch of instantiateItem calls. */
    public void finishUpdate(ViewGroup container) {
    }
}
