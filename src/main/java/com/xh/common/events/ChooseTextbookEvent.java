package com.xh.common.events;

/**
 * Posted on the EventBus when a question was linked to (true) or unlinked from (false) a
 * textbook catalogue entry.
 */
public class ChooseTextbookEvent {
    private final boolean linked;

    public ChooseTextbookEvent(boolean linked) {
        this.linked = linked;
    }

    public boolean isLinked() {
        return linked;
    }
}
