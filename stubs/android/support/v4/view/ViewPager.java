// Stand-in for the support library ViewPager: shows one page of its adapter at a time. Pages
// within the offscreen limit of the current one are created; the current one is visible and the
// others are gone. There is no swiping; pages change through setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private Object[] pages = new Object[0];
    private int currentItem;
    private int offscreenPageLimit = 1;
    private OnPageChangeListener listener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages = new Object[0];
        currentItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        // Only onPageSelected fires; unlike ViewPager, no onPageScrolled or scroll state calls.
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    /** Creates the missing pages around the current one and shows only the current one. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        int count = adapter.getCount();
        if (pages.length != count) {
            pages = Arrays.copyOf(pages, count);
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        boolean updating = false;
        // Pages outside the limit are never destroyed, unlike ViewPager.
        for (int position = first; position <= last; position++) {
            if (pages[position] == null) {
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                pages[position] = adapter.instantiateItem(this, position);
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    /** Page views may be added later than instantiateItem (a fragment builds its view when its host is ready). */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showIfCurrent(child);
    }

    private void showIfCurrent(View child) {
        if (adapter == null) {
            return;
        }
        boolean current = currentItem < pages.length && pages[currentItem] != null
                && adapter.isViewFromObject(child, pages[currentItem]);
        child.setVisibility(current ? View.VISIBLE : View.GONE);
    }
}
