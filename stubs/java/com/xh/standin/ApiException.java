// Stand-in for the app's backend (services SA101018, CA107001, SA104021, the file server and the
// micro-service list), not to be had here: a failure a route answers with its own code and message.
package com.xh.standin;

public class ApiException extends RuntimeException {

    /** The student of the path is not known to the server. */
    public static final int CODE_NO_STUDENT = 4004;
    /** A request misses a parameter or carries a malformed one. */
    public static final int CODE_BAD_REQUEST = 4000;
    /** The thing asked for does not exist. */
    public static final int CODE_NOT_FOUND = 4040;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
