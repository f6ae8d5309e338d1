/*
 * Stand-in for the Samsung Accessory SDK's socket (the SDK is not served here): what the agent
 * sends reaches the connected peer.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    SAPeerAgent peer;

    protected SASocket(String name) {
    }

    public void send(int channelId, byte[] data) throws IOException {
        if (peer == null) {
            throw new IOException("The socket is not connected");
        }
        peer.receive(channelId, data);
    }

    public void close() {
        peer = null;
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onServiceConnectionLost(int reason);
}
