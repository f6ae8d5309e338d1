/*
 * Stand-in for the Samsung Accessory framework's adapter (the SDK is not served here): it knows
 * the peers that are there and tells each registered agent of finds (a) and of peers that come
 * and go (b).
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SAAdapter {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int PEER_AGENT_NOT_FOUND = 1;
    public static final int PEER_AGENT_AVAILABLE = 1;
    public static final int PEER_AGENT_UNAVAILABLE = 2;

    private static final SAAdapter instance = new SAAdapter();
    private final List<c> listeners = new CopyOnWriteArrayList<>();
    private final List<SAPeerAgent> peers = new CopyOnWriteArrayList<>();

    public interface c {
        void a(int result, List<SAPeerAgent> peerAgents);

        void b(int status, List<SAPeerAgent> peerAgents);
    }

    public static SAAdapter getDefaultAdapter() {
        return instance;
    }

    public void register(c listener) {
        listeners.add(listener);
    }

    public void unregister(c listener) {
        listeners.remove(listener);
    }

    public void findPeerAgents(c listener) {
        listener.a(peers.isEmpty() ? PEER_AGENT_NOT_FOUND : PEER_AGENT_FOUND, new ArrayList<>(peers));
    }

    public void setAvailable(SAPeerAgent peer, boolean available) {
        if (available) {
            peers.add(peer);
        } else {
            peers.remove(peer);
        }
        for (c listener : listeners) {
            listener.b(available ? PEER_AGENT_AVAILABLE : PEER_AGENT_UNAVAILABLE, Collections.singletonList(peer));
        }
    }
}
