package mbus.fastbattery.masterdoctor.materialtab;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;

import mbus.fastbattery.masterdoctor.activity.BeforeYesterdayChartFragment;
import mbus.fastbattery.masterdoctor.activity.RunningAppsFragment;
import mbus.fastbattery.masterdoctor.activity.TodayChartFragment;
import mbus.fastbattery.masterdoctor.activity.UserAppFragment;

/**
 * The monitor's four pages: today's battery chart, the chart of two days ago, the running apps
 * and the app manager.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    // MonitorActivity builds this adapter from the fragment manager alone, with no Context to
    // look up string resources, so the tab titles are kept here.
    private static final String[] TITLES = {"Today", "2 days ago", "Running apps", "App manager"};

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must follow the order of TITLES. Any position above 2 gives the app manager,
        // so adding a fifth title would only show a second app manager page.
        switch (position) {
            case 0:
                return TodayChartFragment.newInstance();
            case 1:
                return BeforeYesterdayChartFragment.newInstance();
            case 2:
                return RunningAppsFragment.newInstance();
            default:
                return UserAppFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The page count comes from TITLES, so a new page needs both a title and its own case in
        // getItem.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
