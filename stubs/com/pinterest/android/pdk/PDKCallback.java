/*
 * Stand-in for the Pinterest SDK's callback (the SDK is not served here).
 */
package com.pinterest.android.pdk;

public class PDKCallback {
    public void onSuccess(PDKResponse response) {
    }

    public void onFailure(PDKException exception) {
    }
}
