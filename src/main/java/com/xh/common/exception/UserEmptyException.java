package com.xh.common.exception;

/**
 * No student is signed in, so a request for the student's data cannot be made.
 */
public class UserEmptyException extends Exception {

    public UserEmptyException() {
        super("user is empty");
    }
}
