// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: one usage-statistics
// event ("bury point").
package com.xh.xhcore.common.statistic;

public class BuryEvent {

    private int type;
    private String name;
    private final long time = System.currentTimeMillis();

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BuryEvent{type=" + type + ", name=" + name + ", time=" + time + '}';
    }
}
