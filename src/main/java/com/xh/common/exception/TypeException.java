package com.xh.common.exception;

/**
 * A question of a type the app cannot show.
 */
public class TypeException extends Exception {

    public TypeException(String message) {
        super(message);
    }
}
