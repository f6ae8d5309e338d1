/*
 * Stand-in for the Samsung Accessory SDK's peer, and the watch that these machines lack: it
 * connects to a running agent as the SDK does (it makes the agent's registered socket class and
 * reports CONNECTION_SUCCESS), sends bytes that reach the socket's onReceive, keeps what the agent
 * sends, and can drop the link.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAdapter;

import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent {
    private final List<String> received = new ArrayList<>();
    private SASocket socket;

    public SASocket connect(SAAgent agent) throws ReflectiveOperationException {
        SAAdapter.getDefaultAdapter().setAvailable(this, true);
        // The registered class may be an inner class of the agent: its constructor takes the agent.
        java.lang.reflect.Constructor<?> constructor = agent.socketClass.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        socket = (SASocket) (constructor.getParameterCount() == 1 ? constructor.newInstance(agent) : constructor.newInstance());
        socket.peer = this;
        agent.onServiceConnectionResponse(this, socket, SAAgent.CONNECTION_SUCCESS);
        return socket;
    }

    /** The watch sends a message to the phone. */
    public void send(int channelId, String message) {
        socket.onReceive(channelId, message.getBytes());
    }

    synchronized void receive(int channelId, byte[] data) {
        received.add(new String(data));
    }

    /** What the phone has sent, oldest first. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public void disconnect(int reason) {
        SAAdapter.getDefaultAdapter().setAvailable(this, false);
        socket.peer = null;
        socket.onServiceConnectionLost(reason);
    }
}
