package network;

import androidx.annotation.NonNull;

/** Hears the messaging socket's connection state changes, with the data the socket sent along. */
public interface NetworkListener {
    void onNetworkStateChange(@NonNull NetworkState state, Object[] data);
}
