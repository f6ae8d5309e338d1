/*
 * Stand-in for the Samsung Accessory SDK's entry point (the SDK is not served here). The
 * stand-in's accessory framework is always there, so initialize succeeds.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
