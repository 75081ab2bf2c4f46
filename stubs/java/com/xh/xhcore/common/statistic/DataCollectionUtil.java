// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: collects
// usage-statistics events; dumping writes them to the log (nothing is uploaded).
package com.xh.xhcore.common.statistic;

import com.xh.xhcore.common.http.strategy.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DataCollectionUtil {

    private static final List<BuryEvent> EVENTS = new ArrayList<>();

    private DataCollectionUtil() {
    }

    public static synchronized void setBury(BuryEvent event) {
        if (event != null) {
            EVENTS.add(event);
        }
    }

    public static synchronized void dumpBury() {
        for (BuryEvent event : EVENTS) {
            LogUtils.d("DataCollection", event.toString());
        }
        EVENTS.clear();
    }
}
