// Stand-in for the Tapjoy SDK's request error (com.tapjoy.TJError).
package com.tapjoy;

/**
 * This stub carries only a message, without Tapjoy's error code field.
 */
public class TJError {
    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
