// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, no registry
// serves it): keeps each list row's open/closed state by row id, so a recycled SwipeRevealLayout
// shows the state of the row it is bound to.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    /** When true, opening one row closes every other row. */
    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Ties the layout to the row id and shows that row's state. */
    public void bind(final SwipeRevealLayout layout, final String id) {
        // The layout may have shown another row before.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                if (openOnlyOne) {
                    for (String other : openIds.toArray(new String[0])) {
                        if (!other.equals(id)) {
                            closeLayout(other);
                        }
                    }
                }
                openIds.add(id);
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                openIds.remove(id);
            }
        });
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /** Closes the row with the given id (animated when it is on screen). */
    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }
}
