/*
 * Sorts AppInfo items by getMemory() descending, with equal values tied; for example, 300 against
 * 500 returns 1, so 500 comes first. Non-AppInfo arguments throw ClassCastException.
 */
package mbus.fastbattery.masterdoctor;

import java.util.Comparator;

import mbus.fastbattery.masterdoctor.adapter.AppInfo;

public class ProcessComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        AppInfo process1 = (AppInfo) obj1;
        AppInfo process2 = (AppInfo) obj2;

        return compareBySize(process1, process2);
    }

    public int compareBySize(AppInfo p1, AppInfo p2) {
        if (p1.getMemory() == p2.getMemory())
            return 0;
        return (p1.getMemory() < p2.getMemory()) ? 1 : -1;
    }
}
