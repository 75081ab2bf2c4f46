// Stand-in for the device platform's control data (com.zalnerex.service.control), not to be had
// here: whether the device is in a forbidden (controlled) period now.
package com.zalnerex.service.control;

public class ForbidTime {

    private boolean controlled;
    private String message;

    public ForbidTime() {
    }

    public ForbidTime(boolean controlled, String message) {
        this.controlled = controlled;
        this.message = message;
    }

    public boolean isControlled() {
        return controlled;
    }

    public String getMessage() {
        return message;
    }
}
