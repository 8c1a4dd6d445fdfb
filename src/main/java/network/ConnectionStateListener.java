package network;

import io.socket.emitter.Emitter;

/** Reports one socket connection event to the listener as the state it stands for. */
public class ConnectionStateListener implements Emitter.Listener {
    private final NetworkState state;
    private final NetworkListener listener;

    public ConnectionStateListener(NetworkState state, NetworkListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void call(Object... args) {
        listener.onNetworkStateChange(state, args);
    }
}
