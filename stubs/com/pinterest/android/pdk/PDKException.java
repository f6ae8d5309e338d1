/*
 * Stand-in for the Pinterest SDK's exception (the SDK is not served here).
 */
package com.pinterest.android.pdk;

public class PDKException extends Exception {
    public PDKException(String message) {
        super(message);
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
