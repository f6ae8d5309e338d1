/*
 * Stand-in for the Samsung Accessory SDK's agent service (the SDK is not served here): an Android
 * Service that registers the socket class made for each connection, and hears of peers through
 * SAAgentPeerListener, which SAAdapter calls.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import com.samsung.accessory.api.SAAdapter;

public abstract class SAAgent extends Service {
    public static final int CONNECTION_SUCCESS = 0;
    static final String TAG = "SAAgent";

    /** Find results are posted through this handler, on the main thread. */
    Handler handler;
    final Class<? extends SASocket> socketClass;
    private SAAgentPeerListener peerListener;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    /** The SDK cancels a pending find's time-out here; this stand-in's finds don't time out. */
    static void access$5500(SAAgent agent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        peerListener = new SAAgentPeerListener(this);
        SAAdapter.getDefaultAdapter().register(peerListener);
    }

    @Override
    public void onDestroy() {
        SAAdapter.getDefaultAdapter().unregister(peerListener);
        super.onDestroy();
    }

    protected void findPeerAgents() {
        SAAdapter.getDefaultAdapter().findPeerAgents(peerListener);
    }

    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
    }

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }
}
