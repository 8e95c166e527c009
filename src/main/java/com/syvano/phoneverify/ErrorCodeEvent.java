/*
 * EventBus payload that carries one int result code, built only through of.
 */
package com.syvano.phoneverify;

public class ErrorCodeEvent {
    private ErrorCodeEvent() {
    }

    public static ErrorCodeEvent of(int retCode) {
        ErrorCodeEvent e = new ErrorCodeEvent();
        e.code = retCode;
        return e;
    }

    public int code;
}
