/*
 * Stand-in for the Tapjoy SDK's error value (not served by any registry).
 */
package com.tapjoy;

public class TJError {
    public int code;
    public String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
