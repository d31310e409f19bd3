/*
 * Exception pairing a numeric error code with its message.
 */
package com.melnetec.sxttpjc.api;

public class ApiError extends Exception {
    public int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
