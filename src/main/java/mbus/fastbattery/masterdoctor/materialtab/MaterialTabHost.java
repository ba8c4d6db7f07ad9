/*
 * A horizontal row of equal-width text tabs that stays in step with a ViewPager. Call setup first,
 * because it sets the orientation and empties the row. Then add the tabs in order with addTab, so
 * their positions run 0, 1, 2 and so on. A tap restyles every tab and then tells the listener. A
 * page change reaches onPageSelected and only restyles, so the listener hears of taps alone. The
 * field selected is shared by both paths and by addTab, which uses it to style each new tab.
 */
package mbus.fastbattery.masterdoctor.materialtab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs of equal width. Tapping a tab selects it and tells the listener; a page
 * change of the ViewPager it listens to selects the matching tab. The selected tab is bold and
 * fully opaque, the others are faded.
 */
public class MaterialTabHost extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Alpha of every unselected tab; the selected one is drawn at 1.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    /**
     * Called when the user taps a tab.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }

    private OnTabChangeListener listener;
    /**
     * Index of the selected tab. setup resets it to 0, so the first tab added afterwards starts
     * out styled as selected.
     */
    private int selected;

    public MaterialTabHost(Context context) {
        super(context);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes any tabs, ready for addTab.
     */
    public void setup() {
        setOrientation(HORIZONTAL);
        removeAllViews();
        selected = 0;
    }

    public void addTab(CharSequence title) {
        // The position is the number of children before this tab is added, so tabs are numbered in
        // the order they are added. The click listener captures it, which means removing views
        // other than through setup would leave tabs with stale positions.
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(0xFFFFFFFF);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setSingleLine(true);
        // A 12dp padding turned into pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is restyled before the listener runs, so the listener already sees the
                // tapped tab as selected.
                setSelectedTab(position);
                if (listener != null) {
                    listener.onTabChanged(position);
                }
            }
        });
        // A zero width with weight 1 splits the row evenly, e.g. four tabs take a quarter each.
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        markTab(tab, position == selected);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void setSelectedTab(int position) {
        selected = position;
        // Every child is cast to TextView, which holds only while addTab is the sole way children
        // are added.
        for (int i = 0; i < getChildCount(); i++) {
            markTab((TextView) getChildAt(i), i == position);
        }
    }

    private void markTab(TextView tab, boolean isSelected) {
        tab.setSelected(isSelected);
        // A null typeface with a style keeps the default family and switches it between bold and
        // normal.
        tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        tab.setAlpha(isSelected ? 1f : UNSELECTED_ALPHA);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only restyles and does not call the listener, so a listener that moves the pager does
        // not trigger itself again.
        setSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
