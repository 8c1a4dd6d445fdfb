// Stand-in for the video SDK's native media layer (OpenTok v3, not served). Sessions with the same id meet in
// this process, as clients of one session meet on the video service: connecting, publishing, signals and
// disconnecting reach the other connected sessions through their listeners, on the main thread. No audio or
// video flows.
package com.opentok.android.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokException error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.VideoType videoType);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    public static class Capabilities {
        public boolean canPublish;
    }

    public static class SessionException extends OpentokException {
        public enum Error {
            PUBLISHER_NOT_FOUND(1113), SUBSCRIBER_NOT_FOUND(1112), NOT_CONNECTED(1010);

            public final int errno;

            Error(int errno) {
                this.errno = errno;
            }
        }

        SessionException(Error error, String message) {
            super(error.errno, message);
        }
    }

    public static class Builder {
        public enum TransportPolicy { All, Relay }

        public enum IncludeServers { All, Custom }

        /** A relay server; sessions meet in this process and need none. */
        public static class IceServer {
            public IceServer(String url, String user, String credential) {
            }
        }

        private final Context context;
        private final String sessionId;
        private SessionListener sessionListener;
        private ConnectionListener connectionListener;
        private SignalListener signalListener;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        public Builder setSessionListener(SessionListener listener) {
            sessionListener = listener;
            return this;
        }

        public Builder setConnectionListener(ConnectionListener listener) {
            connectionListener = listener;
            return this;
        }

        /** There is no network here to lose and win back. */
        public Builder setReconnectionListener(ReconnectionListener listener) {
            return this;
        }

        public Builder setSignalListener(SignalListener listener) {
            signalListener = listener;
            return this;
        }

        /** Stream properties never change without media. */
        public Builder setStreamListener(StreamPropertiesListener listener) {
            return this;
        }

        /** Nothing is archived here. */
        public Builder setArchiveListener(ArchiveListener listener) {
            return this;
        }

        public Builder connectionEventsSuppressed(Boolean suppressed) {
            return this;
        }

        /** Sessions meet in this process; no API server is asked. */
        public Builder setApiUrl(URL url) {
            return this;
        }

        public Builder setIceRouting(TransportPolicy policy) {
            return this;
        }

        public Builder setCustomIceServers(List<IceServer> servers, IncludeServers include) {
            return this;
        }

        public Builder setIpWhitelist(boolean whitelist) {
            return this;
        }

        public Session build() {
            return new Session(this);
        }
    }

    /** The connected sessions, by session id. */
    private static final Map<String, List<Session>> sessions = new HashMap<>();

    private final Builder settings;
    private final Handler main;
    private final List<Publisher> published = new ArrayList<>();
    private final List<Subscriber> subscribed = new ArrayList<>();
    private Connection connection;

    private Session(Builder settings) {
        this.settings = settings;
        this.main = new Handler(Looper.getMainLooper());
    }

    public Connection getConnection() {
        return connection;
    }

    public Capabilities getCapabilities() {
        Capabilities capabilities = new Capabilities();
        capabilities.canPublish = connection != null;
        return capabilities;
    }

    /** Connects; the session's listener hears onConnected, and the sessions already there hear of this connection. */
    public void connect(String token) {
        synchronized (sessions) {
            connection = new Connection(token);
            List<Session> peers = sessions.computeIfAbsent(settings.sessionId, k -> new ArrayList<>());
            main.post(() -> {
                if (settings.sessionListener != null) {
                    settings.sessionListener.onConnected(this);
                }
            });
            for (Session peer : peers) {
                peer.connectionCreated(connection);
                connectionCreated(peer.connection);
                for (Publisher publisher : peer.published) {
                    streamReceived(publisher.getStream());
                }
            }
            peers.add(this);
        }
    }

    public void disconnect() throws SessionException {
        synchronized (sessions) {
            List<Session> peers = sessions.get(settings.sessionId);
            if (connection == null || peers == null || !peers.remove(this)) {
                throw new SessionException(SessionException.Error.NOT_CONNECTED, "not connected");
            }
            for (Publisher publisher : new ArrayList<>(published)) {
                unpublish(publisher);
            }
            for (Session peer : peers) {
                peer.connectionDestroyed(connection);
            }
            connection = null;
            main.post(() -> {
                if (settings.sessionListener != null) {
                    settings.sessionListener.onDisconnected(this);
                }
            });
        }
    }

    /** Publishes the publisher's stream; its listener hears onStreamCreated and the other sessions receive it. */
    public void publish(Publisher publisher) throws SessionException {
        synchronized (sessions) {
            if (connection == null) {
                throw new SessionException(SessionException.Error.NOT_CONNECTED, "not connected");
            }
            published.add(publisher);
            publisher.streamCreated(new Stream(publisher, connection), main);
            for (Session peer : sessions.get(settings.sessionId)) {
                if (peer != this) {
                    peer.streamReceived(publisher.getStream());
                }
            }
        }
    }

    public void unpublish(Publisher publisher) throws SessionException {
        synchronized (sessions) {
            if (!published.remove(publisher)) {
                throw new SessionException(SessionException.Error.PUBLISHER_NOT_FOUND, "not published");
            }
            Stream stream = publisher.getStream();
            for (Session peer : sessions.getOrDefault(settings.sessionId, new ArrayList<>())) {
                if (peer != this) {
                    peer.streamDropped(stream);
                }
            }
            publisher.streamDestroyed(main);
        }
    }

    public void subscribe(Subscriber subscriber) throws SessionException {
        if (connection == null) {
            throw new SessionException(SessionException.Error.NOT_CONNECTED, "not connected");
        }
        subscribed.add(subscriber);
        subscriber.connected(this, main);
    }

    public void unsubscribe(Subscriber subscriber) throws SessionException {
        if (!subscribed.remove(subscriber)) {
            throw new SessionException(SessionException.Error.SUBSCRIBER_NOT_FOUND, "not subscribed");
        }
        subscriber.disconnected(main);
    }

    public void pause() throws Publisher.PublisherException, Subscriber.SubscriberException {
        for (Publisher publisher : published) {
            publisher.pause();
        }
    }

    public void resume() throws Publisher.PublisherException, Subscriber.SubscriberException {
        for (Publisher publisher : published) {
            publisher.resume();
        }
    }

    public void sendSignal(String type, String data) {
        sendSignal(type, data, null, true);
    }

    public void sendSignal(String type, String data, boolean retryAfterReconnect) {
        sendSignal(type, data, null, retryAfterReconnect);
    }

    public void sendSignal(String type, String data, Connection to) {
        sendSignal(type, data, to, true);
    }

    /** Delivers the signal to the given connection's session, or to every session connected to this one's id. */
    public void sendSignal(String type, String data, Connection to, boolean retryAfterReconnect) {
        synchronized (sessions) {
            Connection from = connection;
            for (Session peer : sessions.getOrDefault(settings.sessionId, new ArrayList<>())) {
                if (to == null || to.equals(peer.connection)) {
                    main.post(() -> {
                        if (peer.settings.signalListener != null) {
                            peer.settings.signalListener.onSignalReceived(peer, type, data, from);
                        }
                    });
                }
            }
        }
    }

    /** An id that names this session's report. */
    public String reportIssue(String description) {
        return UUID.randomUUID().toString();
    }

    /** The SDK reports its actions and events here; with no video service they go to the log. */
    private void logAdHocAction(String action) {
        Log.d("Session", action);
    }

    private void logCustomClientEvent(String name, String message) {
        Log.d("Session", name + ": " + message);
    }

    private void connectionCreated(Connection other) {
        main.post(() -> {
            if (settings.connectionListener != null) {
                settings.connectionListener.onConnectionCreated(this, other);
            }
        });
    }

    private void connectionDestroyed(Connection other) {
        main.post(() -> {
            if (settings.connectionListener != null) {
                settings.connectionListener.onConnectionDestroyed(this, other);
            }
        });
    }

    private void streamReceived(Stream stream) {
        main.post(() -> {
            if (settings.sessionListener != null) {
                settings.sessionListener.onStreamReceived(this, stream);
            }
        });
    }

    private void streamDropped(Stream stream) {
        main.post(() -> {
            if (settings.sessionListener != null) {
                settings.sessionListener.onStreamDropped(this, stream);
            }
        });
    }
}
