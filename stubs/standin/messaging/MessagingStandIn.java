package standin.messaging;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the messaging service's server (the conversation service behind the messaging client
 * SDK), which can't be had here. It speaks Socket.IO over WebSocket on this machine's loopback
 * address to the tree's socket layer (socket.SocketManagerImpl through network.NetworkManager);
 * point the client's environment host at {@link #getUrl()}.
 * <p>
 * Users and conversations are set up the way the service's back end sets them up: {@link #addUser}
 * gives the token a client logs in with, {@link #createConversation} and {@link #join} make a
 * conversation and its members. A client request "name" with a "tid" is answered by
 * "name:success" with that tid as "rid" (or by an error event with a "type"): session:login binds
 * the socket to the token's user, user:get and conversation:get return the user and the
 * conversation with its members, conversation:events returns a page of the stored events. Any
 * other request that names a conversation ("cid") is an event of that conversation: it gets the
 * next id, is kept (typing events excepted) and is delivered to every connected member.
 */
public final class MessagingStandIn implements Closeable {

    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<WebSocket, String> userOfSocket = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final WebSocketServer server;

    private static final class Conversation {
        final JsonObject info = new JsonObject();
        final Map<String, JsonObject> membersByUser = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
    }

    public MessagingStandIn() throws IOException {
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                // Engine.IO open packet: the socket stays on WebSocket, pinged by neither side.
                socket.send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":3600000,\"pingTimeout\":3600000,\"maxPayload\":1000000}");
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                synchronized (MessagingStandIn.this) {
                    userOfSocket.remove(socket);
                }
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
                if (message.startsWith("40")) {
                    socket.send("40{\"sid\":\"" + UUID.randomUUID() + "\"}");
                } else if (message.startsWith("42")) {
                    JsonArray packet = JsonParser.parseString(message.substring(2)).getAsJsonArray();
                    JsonObject body = packet.size() > 1 && packet.get(1).isJsonObject() ? packet.get(1).getAsJsonObject() : new JsonObject();
                    synchronized (MessagingStandIn.this) {
                        handle(socket, packet.get(0).getAsString(), body);
                    }
                } else if (message.startsWith("2")) {
                    socket.send("3" + message.substring(1));
                }
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
                if (socket == null) {
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** The address the client connects to. */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort();
    }

    /** Adds a user and returns the token it logs in with. */
    public synchronized String addUser(String name, String displayName) {
        JsonObject user = new JsonObject();
        user.addProperty("id", "USR-" + UUID.randomUUID());
        user.addProperty("name", name);
        user.addProperty("display_name", displayName);
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        usersById.put(user.get("id").getAsString(), user);
        return token;
    }

    /** Creates an empty conversation and returns its id. */
    public synchronized String createConversation(String name, String displayName) {
        Conversation conversation = new Conversation();
        String id = "CON-" + UUID.randomUUID();
        conversation.info.addProperty("id", id);
        conversation.info.addProperty("name", name);
        conversation.info.addProperty("display_name", displayName);
        JsonObject timestamp = new JsonObject();
        timestamp.addProperty("created", now());
        conversation.info.add("timestamp", timestamp);
        conversations.put(id, conversation);
        return id;
    }

    /** Makes the token's user a joined member of the conversation and returns the member id. */
    public synchronized String join(String conversationId, String token) {
        Conversation conversation = conversations.get(conversationId);
        JsonObject user = usersByToken.get(token);
        JsonObject member = new JsonObject();
        member.addProperty("member_id", "MEM-" + UUID.randomUUID());
        member.addProperty("user_id", user.get("id").getAsString());
        member.addProperty("name", user.get("name").getAsString());
        member.addProperty("state", "JOINED");
        JsonObject channel = new JsonObject();
        channel.addProperty("type", "app");
        member.add("channel", channel);
        member.add("media", new JsonObject());
        JsonObject timestamp = new JsonObject();
        timestamp.addProperty("joined", now());
        member.add("timestamp", timestamp);
        conversation.membersByUser.put(user.get("id").getAsString(), member);
        JsonObject body = new JsonObject();
        body.add("user", user.deepCopy());
        body.add("timestamp", timestamp.deepCopy());
        publish(conversation, "member:joined", member.get("member_id").getAsString(), body);
        return member.get("member_id").getAsString();
    }

    /** Sends an event into the conversation from the token's user, as that user's client would. */
    public synchronized void post(String conversationId, String token, String type, JsonObject body) {
        Conversation conversation = conversations.get(conversationId);
        JsonObject member = conversation.membersByUser.get(usersByToken.get(token).get("id").getAsString());
        publish(conversation, type, member.get("member_id").getAsString(), body);
    }

    @Override
    public void close() throws IOException {
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(WebSocket socket, String name, JsonObject request) {
        String tid = request.has("tid") ? request.get("tid").getAsString() : null;
        JsonObject reply = new JsonObject();
        switch (name) {
            case "session:login": {
                JsonObject user = usersByToken.get(optString(request, "token"));
                if (user == null) {
                    error(socket, tid, "system:error:invalid-token", "unknown token");
                    return;
                }
                userOfSocket.put(socket, user.get("id").getAsString());
                reply.addProperty("id", "SES-" + UUID.randomUUID());
                JsonObject embedded = new JsonObject();
                embedded.add("user", user.deepCopy());
                reply.add("_embedded", embedded);
                break;
            }
            case "user:get": {
                JsonObject user = usersById.get(optString(request, "user_id"));
                if (user == null) {
                    error(socket, tid, "user:error:not-found", "no such user");
                    return;
                }
                reply = user.deepCopy();
                break;
            }
            case "conversation:get": {
                Conversation conversation = conversations.get(optString(request, "cid"));
                if (conversation == null || !isMember(socket, conversation)) {
                    error(socket, tid, "conversation:error:not-found", "no such conversation");
                    return;
                }
                reply = conversation.info.deepCopy();
                JsonArray members = new JsonArray();
                conversation.membersByUser.values().forEach(members::add);
                reply.add("members", members);
                reply.addProperty("sequence_number", conversation.events.size());
                break;
            }
            case "conversation:events": {
                Conversation conversation = conversations.get(optString(request, "cid"));
                if (conversation == null || !isMember(socket, conversation)) {
                    error(socket, tid, "conversation:error:not-found", "no such conversation");
                    return;
                }
                reply = page(conversation, request);
                break;
            }
            default: {
                String conversationId = optString(request, "cid");
                if (conversationId != null) {
                    Conversation conversation = conversations.get(conversationId);
                    if (conversation == null || !isMember(socket, conversation)) {
                        error(socket, tid, "conversation:error:not-found", "no such conversation");
                        return;
                    }
                    JsonElement body = request.get("body");
                    JsonObject event = publish(conversation, name, optString(request, "from"),
                            body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                    reply.add("id", event.get("id"));
                }
            }
        }
        if (tid != null) {
            reply.addProperty("rid", tid);
            emit(socket, name + ":success", reply);
        }
    }

    /** Numbers, keeps and delivers one event of the conversation. */
    private JsonObject publish(Conversation conversation, String type, String from, JsonObject body) {
        JsonObject event = new JsonObject();
        event.addProperty("id", conversation.events.size() + 1);
        event.addProperty("type", type);
        event.addProperty("cid", conversation.info.get("id").getAsString());
        event.addProperty("from", from);
        event.addProperty("timestamp", now());
        event.add("body", body);
        if (!type.startsWith("text:typing")) {
            conversation.events.add(event);
        }
        for (Map.Entry<WebSocket, String> connected : userOfSocket.entrySet()) {
            if (conversation.membersByUser.containsKey(connected.getValue())) {
                emit(connected.getKey(), type, event);
            }
        }
        return event;
    }

    /** The stored events from the request's cursor on, filtered and ordered as asked, a page at a time. */
    private static JsonObject page(Conversation conversation, JsonObject request) {
        String type = optString(request, "event_type");
        Integer startId = optInt(request, "start_id");
        Integer endId = optInt(request, "end_id");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject event : conversation.events) {
            int id = event.get("id").getAsInt();
            if ((type == null || event.get("type").getAsString().startsWith(type))
                    && (startId == null || id >= startId) && (endId == null || id <= endId)) {
                selected.add(event);
            }
        }
        if ("desc".equalsIgnoreCase(optString(request, "order"))) {
            java.util.Collections.reverse(selected);
        }
        Integer size = optInt(request, "page_size");
        int from = request.has("cursor") && !request.get("cursor").isJsonNull() ? Integer.parseInt(request.get("cursor").getAsString()) : 0;
        int to = size == null ? selected.size() : Math.min(selected.size(), from + size);
        JsonArray events = new JsonArray();
        selected.subList(Math.min(from, to), to).forEach(events::add);
        JsonObject data = new JsonObject();
        data.add("events", events);
        JsonObject embedded = new JsonObject();
        embedded.add("data", data);
        JsonObject page = new JsonObject();
        page.addProperty("page_size", size == null ? events.size() : size);
        page.addProperty("cursor", String.valueOf(from));
        page.addProperty("event_type", type);
        page.add("_embedded", embedded);
        JsonObject links = new JsonObject();
        links.add("self", href("?cursor=" + from));
        if (to < selected.size()) {
            links.add("next", href("?cursor=" + to));
        }
        page.add("_links", links);
        return page;
    }

    private boolean isMember(WebSocket socket, Conversation conversation) {
        String userId = userOfSocket.get(socket);
        return userId != null && conversation.membersByUser.containsKey(userId);
    }

    private static void error(WebSocket socket, String tid, String type, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("rid", tid);
        body.addProperty("type", type);
        body.addProperty("description", description);
        emit(socket, type, body);
    }

    private static void emit(WebSocket socket, String name, JsonObject body) {
        JsonArray packet = new JsonArray();
        packet.add(name);
        packet.add(body);
        if (socket.isOpen()) {
            socket.send("42" + packet);
        }
    }

    /** Times as the service's clients read them: UTC, in milliseconds ("2024-05-01T13:45:00.000Z"). */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** The time now, as {@link #TIMESTAMP} writes it. */
    private static String now() {
        return TIMESTAMP.format(Instant.now());
    }

    private static JsonObject href(String link) {
        JsonObject href = new JsonObject();
        href.addProperty("href", link);
        return href;
    }

    private static String optString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer optInt(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }
}
