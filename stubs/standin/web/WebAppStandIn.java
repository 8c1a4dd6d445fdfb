package standin.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * Stand-in for the app's web API server (the human and kardia web apps behind WebAppService),
 * which can't be had here. It serves HTTP/1.1 on this machine's loopback address; the app is
 * pointed at it through its "app_server" setting, set to {@link #getUrl()}.
 * <p>
 * Accounts sign up with POST users and log in with POST authenticate (form fields email and
 * password) or GET authenticate/{token}; both answer the account as JSON with its public_id,
 * email and auth_token; DELETE users/{its public_id} deletes the account. Every other path needs
 * that token in the Authorization header and is an in-memory JSON collection of the account: POST adds the body, JSON, a form or a multipart form
 * (each object in it given a public_id, or a publicId where its names are camelCase, when it has none; an item
 * with the clientId, or client_uuid, of a stored one replaces it; blood-pressure readings come as a list under
 * "blood_pressure", and blood_pressure/summary and GET blood_pressure/measurements page through them by the
 * tokens of their changes; GET blood_pressure.csv gives those of a time range as a CSV file; blood-pressure devices, under
 * "blood_pressure_device", are summed up and paged the same way at blood_pressure_device/summary and GET blood_pressure_device;
 * paired devices posted to users/{id}/devices are answered under "devices"), and answers it, also under the collection's
 * singular name; GET nn_files and users/{id}/prompt_address answer one object, empty until one is put; GET lists a collection (empty until something is added) or returns one object by
 * its public id, PUT and PATCH merge the body into an object (a list put to a collection updates its
 * items as a POST of them does) and DELETE removes it; a POST to code
 * whose body names a "code" redeems that connection code, one of those that {@link #holdCode} issued,
 * which GET code/{code} answers, and GET sdk/keycodes/{code} before sign-in. A PUT to a path
 * that names no object of a collection stores the body as that path's own document (such as a
 * product list or a published status), which GET then answers in place of any
 * other answer for that path; a PUT of a campaign's read status (a notificationId) to the published
 * campaigns (cks/api/v1/notificationData) marks that campaign read in them. Requests are answered
 * one at a time while holding this object's monitor, so a caller that holds it holds the answers
 * back. It issues no card or program codes: looking one up or redeeming one (codes/...) is always
 * refused. The kardia web apps (paths under /i/) are served here too: ServerUrls routes them to the app_server.
 * The telehealth service's own paths (patients/..., teams/..., surveys/...) go to {@link #teleHealth},
 * which checks the same token. The payment gateway's paths (merchants/...) go to {@link #payments},
 * whose client tokens braintree/client_token hands out; plan/purchase, plan/upgrade,
 * premium_purchase and a card's overread_orders charge the card's nonce there, and its decline is
 * the answer (402); overread_orders/send_unlocking keeps a review that unlocks the account's analysis, which is
 * pending until then. POST address/verify answers the verification of the US mailing address sent (see verifyAddress) and keeps nothing;
 * POST verify_address answers the same, an "invalid" address named "notFound" as the address forms read it.
 * The recording kit's licence server (auth/sdkClient: the devices an SDK client may use and when
 * its access expires) is not here: its stand-in always refuses.
 */
public final class WebAppStandIn implements Closeable {

    private final ServerSocket server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> accountsByEmail = new HashMap<>();
    private final Map<String, JsonObject> accountsByToken = new HashMap<>();
    private final Map<String, Map<String, JsonArray>> collections = new HashMap<>();
    private final Map<String, Map<String, JsonElement>> documents = new HashMap<>();
    private final Map<String, Map<String, byte[]>> files = new HashMap<>();
    /** The connection codes issued, for any account to redeem (their public_id is the code). */
    private final JsonArray codes = new JsonArray();
    /** The count of the blood-pressure readings' and devices' changes kept, whose order their sync_tokens give. */
    private long changes;
    /** The payment gateway, served on the same port under its own paths (merchants/...). */
    public final PaymentGatewayStandIn payments;
    /** The telehealth service, served on the same port under its own paths. */
    public final TeleHealthStandIn teleHealth;

    public WebAppStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        payments = new PaymentGatewayStandIn(getUrl());
        teleHealth = new TeleHealthStandIn(payments);
        Thread acceptor = new Thread(this::acceptLoop, "web-app-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getUrl() {
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** Issues a connection code (a JSON object whose public_id is the code), in place of one issued before under that code. */
    public synchronized void holdCode(String json) {
        JsonObject code = JsonParser.parseString(json).getAsJsonObject();
        codes.remove(find(codes, optString(code, "public_id")));
        codes.add(code);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // The socket was closed, or a client went away mid-request.
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String target = requestLine[1];
        int query = target.indexOf('?');
        String path = apiPath(query < 0 ? target : target.substring(0, query));
        Response response;
        // A multipart body is read byte for byte (parse decodes its text parts as UTF-8), so that
        // its files keep their bytes.
        boolean multipart = headers.getOrDefault("content-type", "").startsWith("multipart/form-data");
        synchronized (this) {
            response = handle(requestLine[0], path, query < 0 ? "" : target.substring(query + 1), headers,
                    new String(body, multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
        }
        byte[] payload = response.file != null ? response.file
                : response.body == null ? new byte[0] : gson.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + response.code + " " + (response.code < 300 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + (response.file != null ? "application/octet-stream" : "application/json") + "\r\nContent-Length: " + payload.length
                + (response.continuationToken != null ? "\r\nX-Continuation-Token: " + response.continuationToken : "")
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(payload);
        out.flush();
    }

    /** The path below the versioned API root, such as "users/42/weights" for "/api/v1/users/42/weights/". */
    private static String apiPath(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        String[] parts = p.split("/");
        int start = 0;
        while (start < parts.length && (parts[start].equals("api") || parts[start].equals("i")
                || parts[start].matches("v\\d+"))) {
            start++;
        }
        return String.join("/", java.util.Arrays.copyOfRange(parts, start, parts.length));
    }

    private Response handle(String method, String path, String query, Map<String, String> headers, String body) {
        if (path.equals("auth/sdkClient")) {
            return new Response(403, error("no licence for this SDK client"));
        }
        if (method.equals("POST") && path.equals("users")) {
            return signUp(fields(headers, body));
        }
        if (method.equals("POST") && path.equals("authenticate")) {
            Map<String, String> form = fields(headers, body);
            JsonObject account = accountsByEmail.get(form.get("email"));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                return new Response(401, error("invalid credentials"));
            }
            return new Response(200, publicView(account));
        }
        if (method.equals("GET") && path.startsWith("authenticate/")) {
            JsonObject account = accountsByToken.get(path.substring("authenticate/".length()));
            return account == null ? new Response(401, error("unknown token")) : new Response(200, publicView(account));
        }
        if (method.equals("GET") && path.startsWith("country/")) {
            // Whether the caller is in that country: on this machine, the host's own.
            JsonObject answer = new JsonObject();
            answer.addProperty("inCountry", path.substring("country/".length()).equalsIgnoreCase(Locale.getDefault().getCountry()));
            return new Response(200, answer);
        }
        if (path.startsWith("merchants/")) {
            return payments.handle(method, path, fields(Map.of(), query), body);
        }
        if (method.equals("GET") && path.startsWith("sdk/keycodes/")) {
            // A connection code's status, asked before sign-in; an unknown code is refused as invalid.
            JsonObject code = find(codes, path.substring("sdk/keycodes/".length()));
            if (code == null) {
                return new Response(400, error("invalid code"));
            }
            JsonObject status = new JsonObject();
            status.addProperty("isActive", true);
            status.addProperty("isClaimed", code.has("redeemed"));
            status.add("productSku", code.get("productSku"));
            return new Response(200, status);
        }
        JsonObject account = accountsByToken.get(headers.get("authorization"));
        if (account == null) {
            return new Response(401, error("not signed in"));
        }
        if (method.equals("GET") && path.equals("braintree/client_token")) {
            JsonObject token = new JsonObject();
            token.addProperty("client_token", payments.clientToken(account.get("public_id").getAsString()));
            return new Response(200, token);
        }
        if (method.equals("POST") && (path.equals("plan/purchase") || path.equals("plan/upgrade") || path.equals("premium_purchase"))) {
            return purchase(body);
        }
        if (method.equals("POST") && path.equals("address/verify")) {
            return new Response(200, verifyAddress(JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("POST") && path.equals("verify_address")) {
            // The address form's names: an address the checker refuses is one not found.
            JsonObject answer = verifyAddress(JsonParser.parseString(body).getAsJsonObject());
            answer.addProperty("verification", answer.get("verification").getAsString().replace("invalid", "notFound"));
            return new Response(200, answer);
        }
        if (TeleHealthStandIn.serves(path)) {
            return teleHealth.handle(method, path, fields(Map.of(), query), account, body);
        }
        Map<String, JsonArray> store = collections.computeIfAbsent(account.get("public_id").getAsString(), k -> new HashMap<>());
        Map<String, JsonElement> docs = documents.computeIfAbsent(account.get("public_id").getAsString(), k -> new HashMap<>());
        Map<String, byte[]> accountFiles = files.computeIfAbsent(account.get("public_id").getAsString(), k -> new HashMap<>());
        if (method.equals("GET") && docs.containsKey(path)) {
            return new Response(200, docs.get(path));
        }
        if (method.equals("GET") && (accountFiles.containsKey(path) || path.endsWith(".atc"))) {
            return accountFiles.containsKey(path) ? new Response(200, accountFiles.get(path)) : new Response(404, error("no " + path));
        }
        if (method.equals("GET") && path.startsWith("code/")) {
            JsonObject code = find(codes, path.substring("code/".length()));
            return code != null ? new Response(200, code) : new Response(404, error("unknown code"));
        }
        if (path.startsWith("codes/")) {
            // The stand-in issues no card or program codes: every lookup and redemption of one is
            // refused, so no code check passes.
            return new Response(404, error("unknown code"));
        }
        if (method.equals("POST") && path.equals("sync")) {
            return sync(account, store, body);
        }
        if (method.equals("POST") && path.equals("overread_orders")) {
            return placeOverreadOrder(account, store, fields(headers, body));
        }
        if (method.equals("POST") && path.equals("overread_orders/send_unlocking")) {
            return sendUnlocking(account, store, fields(headers, body));
        }
        if (method.equals("POST") && path.equals("pdf/encrypt")) {
            return encryptPdf(headers, body);
        }
        if (method.equals("GET") && (path.equals("blood_pressure/summary") || path.equals("blood_pressure/measurements"))) {
            return bloodPressures(store.getOrDefault("blood_pressure/measurements", new JsonArray()), path, "blood_pressure", fields(Map.of(), query));
        }
        if (method.equals("GET") && (path.equals("blood_pressure_device/summary") || path.equals("blood_pressure_device"))) {
            return bloodPressures(store.getOrDefault("blood_pressure_device", new JsonArray()), path, "blood_pressure_device", fields(Map.of(), query));
        }
        if (method.equals("GET") && path.equals("blood_pressure.csv")) {
            return bloodPressureCsv(store.getOrDefault("blood_pressure/measurements", new JsonArray()), fields(Map.of(), query));
        }
        if (method.equals("GET") && path.equals("summary_report")) {
            return summaryReport(store, fields(Map.of(), query));
        }
        if (method.equals("GET") && path.matches("overread_orders/[^/]+/report\\.pdf")) {
            return overreadReport(store, path.split("/")[1]);
        }
        String me = "users/" + account.get("public_id").getAsString();
        if (method.equals("GET") && path.equals(me)) {
            // The user resource gives the sex that sign-up and sync send as "male".
            JsonObject user = publicView(account);
            if (account.has("male") && !account.get("male").isJsonNull()) {
                user.addProperty("sex", account.get("male").getAsBoolean() ? "male" : "female");
            }
            return new Response(200, user);
        }
        if (method.equals("GET") && (path.equals("nn_files") || path.equals(me + "/prompt_address"))) {
            // One object each (the identity model's settings, whether to ask for the mailing address), empty until one is put.
            return new Response(200, new JsonObject());
        }
        if (method.equals("DELETE") && path.equals(me)) {
            // The account's deletion: it, its token and all that it holds are gone.
            accountsByEmail.remove(account.get("email").getAsString());
            accountsByToken.remove(account.get("auth_token").getAsString());
            collections.remove(account.get("public_id").getAsString());
            documents.remove(account.get("public_id").getAsString());
            files.remove(account.get("public_id").getAsString());
            return new Response(200, publicView(account));
        }
        if (method.equals("GET") && path.equals(me + "/status")) {
            // The account's status, with the rest of its plan (KardiaCare status, renewal ...) once it has one;
            // an account with no KardiaCare plan, such as a basic one, has an inactive KardiaCare status.
            JsonObject status = account.has("plan") ? account.getAsJsonObject("plan").deepCopy() : new JsonObject();
            status.add("status", account.get("status"));
            if (!status.has("kardiaCareStatus")) {
                status.addProperty("kardiaCareStatus", "kardia_care_inactive");
            }
            return new Response(200, status);
        }
        if (path.equals("address") || path.equals(me + "/address")) {
            // The account's one mailing address (empty until one is sent), also under the user's resource.
            if (!method.equals("GET")) {
                account.add("address", JsonParser.parseString(body));
            }
            return new Response(200, account.has("address") ? account.get("address") : new JsonObject());
        }
        if (method.equals("POST") && path.equals("code") && JsonParser.parseString(body).getAsJsonObject().has("code")) {
            return redeem(account, body);
        }
        if (path.equals("cks/api/v1/ask")) {
            return ask(account, store, method, body);
        }
        if (method.equals("PUT") && path.equals("cks/api/v1/notificationData")) {
            JsonObject read = JsonParser.parseString(body).getAsJsonObject();
            if (read.has("notificationId")) {
                return markRead(docs.get(path), read);
            }
        }
        if (path.equals(me + "/family_disease_history")) {
            // The account's one family disease history (empty until one is sent).
            if (!method.equals("GET")) {
                account.add("family_disease_history", JsonParser.parseString(body));
            }
            return new Response(200, account.has("family_disease_history") ? account.get("family_disease_history") : new JsonObject());
        }
        if (method.equals("GET") && path.equals(me + "/health_details_progress")) {
            // The account's health details progress: the one it posted last (the app posts the whole of it each time), empty until then.
            JsonArray posted = store.getOrDefault(path, new JsonArray());
            return new Response(200, posted.size() == 0 ? new JsonObject() : posted.get(posted.size() - 1));
        }
        if (path.equals(me + "/settings")) {
            // The account's settings, those a new account starts with until the app posts (a list)
            // another version of one, found by its settingId.
            JsonArray settings = store.computeIfAbsent(path, k -> newSettings());
            if (method.equals("POST")) {
                JsonArray posted = JsonParser.parseString(body).getAsJsonArray();
                for (JsonElement setting : posted) {
                    settings.remove(find(settings, "settingId", optString(setting.getAsJsonObject(), "settingId")));
                    settings.add(setting);
                }
                return new Response(200, posted);
            }
            return new Response(200, settings);
        }
        int slash = path.lastIndexOf('/');
        String parent = slash < 0 ? "" : path.substring(0, slash);
        String id = path.substring(slash + 1);
        switch (method) {
            case "POST": {
                Map<String, byte[]> uploads = new HashMap<>();
                JsonElement element = body.isEmpty() ? new JsonObject() : parse(headers, body, uploads);
                // Blood-pressure readings and devices come as a list under "blood_pressure" and "blood_pressure_device", each
                // kept with its change's sync_token.
                String listKey = path.equals("blood_pressure/measurements") ? "blood_pressure" : path.equals("blood_pressure_device") ? path : null;
                boolean readings = listKey != null;
                JsonArray added = element.isJsonArray() ? element.getAsJsonArray()
                        : readings ? element.getAsJsonObject().getAsJsonArray(listKey) : wrap(element);
                JsonArray kept = store.computeIfAbsent(path, k -> new JsonArray());
                for (JsonElement item : added) {
                    // An item with the client's own id (clientId, client_uuid, or an event's local_id) of a stored one is its new
                    // version, and an event's recording with the stored one's device_recording_id that recording's.
                    String clientKey = item.isJsonObject() && item.getAsJsonObject().has("client_uuid") ? "client_uuid"
                            : item.isJsonObject() && item.getAsJsonObject().has("local_id") ? "local_id" : "clientId";
                    JsonObject old = item.isJsonObject() ? find(kept, clientKey, optString(item.getAsJsonObject(), clientKey)) : null;
                    if (old != null) {
                        kept.remove(old);
                        item.getAsJsonObject().add(idKey(old), old.get(idKey(old)));
                        JsonObject recording = item.getAsJsonObject().getAsJsonObject("recording"), was = old.getAsJsonObject("recording");
                        if (recording != null && was != null && Objects.equals(optString(recording, "device_recording_id"), optString(was, "device_recording_id"))) {
                            recording.add("public_id", was.get("public_id"));
                        }
                    }
                    giveIds(item);
                    if (readings) {
                        item.getAsJsonObject().addProperty("sync_token", String.valueOf(++changes));
                    }
                    kept.add(item);
                }
                keepRecordingFiles(accountFiles, element, uploads);
                if (path.equals(me + "/devices")) {
                    // The paired devices posted are answered as kept, under "devices".
                    JsonObject answer = new JsonObject();
                    answer.add("devices", added);
                    return new Response(201, answer);
                }
                return new Response(201, element.isJsonArray() ? added : created(path, element));
            }
            case "GET": {
                if (store.containsKey(path)) {
                    return new Response(200, store.get(path));
                }
                if (!store.containsKey(parent)) {
                    return new Response(200, new JsonArray());
                }
                JsonObject item = find(store.get(parent), id);
                return item != null ? new Response(200, item) : new Response(404, error("no " + path));
            }
            case "PUT":
            case "PATCH": {
                JsonObject item = find(store.get(parent), id);
                if (method.equals("PUT") && store.containsKey(path) && JsonParser.parseString(body).isJsonArray()) {
                    // A list put to a collection updates those items in it, found by their client ids, as a POST of them keeps them.
                    return handle("POST", path, query, headers, body);
                }
                if (item == null && method.equals("PUT")) {
                    docs.put(path, JsonParser.parseString(body));
                    return new Response(200, docs.get(path));
                }
                if (item == null) {
                    return new Response(404, error("no " + path));
                }
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    item.add(field.getKey(), field.getValue());
                }
                return new Response(200, item);
            }
            case "DELETE": {
                JsonObject item = find(store.get(parent), id);
                if (item == null) {
                    return new Response(404, error("no " + path));
                }
                store.get(parent).remove(item);
                return new Response(200, item);
            }
            default:
                return new Response(405, error(method));
        }
    }

    /**
     * The files of an event's recording (its multipart raw_ecg and atc parts), kept to be answered
     * at recordings/{the recording's public_id}.atc and recordings/enhanced-{public_id}.atc.
     */
    private static void keepRecordingFiles(Map<String, byte[]> kept, JsonElement event, Map<String, byte[]> uploads) {
        if (event.isJsonObject() && event.getAsJsonObject().has("recording")) {
            String id = optString(event.getAsJsonObject().getAsJsonObject("recording"), "public_id");
            for (String[] file : new String[][]{{"raw_ecg", ""}, {"atc", "enhanced-"}}) {
                if (uploads.containsKey(file[0])) {
                    kept.put("recordings/" + file[1] + id + ".atc", uploads.get(file[0]));
                }
            }
        }
    }

    /** Gives the object, and each object inside it, a public_id where it has none. */
    private static void giveIds(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (optString(object, idKey(object)) == null) {
                object.addProperty(idKey(object), UUID.randomUUID().toString());
            }
            object.entrySet().forEach(e -> giveIds(e.getValue()));
        }
    }

    /**
     * A created object is answered as stored and once more under its collection's singular name
     * ("events" gives "event"), as the web app answers what it creates.
     */
    private static JsonElement created(String path, JsonElement item) {
        if (!item.isJsonObject() || !path.endsWith("s")) {
            return item;
        }
        JsonObject answer = item.getAsJsonObject().deepCopy();
        answer.add(path.substring(path.lastIndexOf('/') + 1, path.length() - 1), item.deepCopy());
        return answer;
    }

    /**
     * A JSON body, a form's fields as one object's strings, or a multipart form as one object: a
     * text part holding a JSON object gives its fields, another text part a string field, a file
     * part its file name (its bytes go to uploads).
     */
    private static JsonElement parse(Map<String, String> headers, String body, Map<String, byte[]> uploads) {
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return new Gson().toJsonTree(fields(headers, body));
        }
        if (!type.startsWith("multipart/form-data")) {
            return JsonParser.parseString(body);
        }
        JsonObject form = new JsonObject();
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = disposition.matcher(part);
            if (start < 0 || !name.find() || name.start() > start) {
                continue;
            }
            String value = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            if (name.group(3) != null) {
                uploads.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            JsonElement json = name.group(3) == null && value.startsWith("{") ? JsonParser.parseString(value) : null;
            if (json != null && json.isJsonObject()) {
                json.getAsJsonObject().entrySet().forEach(e -> form.add(e.getKey(), e.getValue()));
            } else {
                form.addProperty(name.group(1), name.group(3) != null ? name.group(3) : value);
            }
        }
        return form;
    }

    private Response signUp(Map<String, String> form) {
        String email = form.get("email");
        if (email == null || form.get("password") == null) {
            return new Response(422, error("email and password are required"));
        }
        if (accountsByEmail.containsKey(email)) {
            return new Response(409, error("account exists"));
        }
        JsonObject account = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            account.addProperty(field.getKey(), field.getValue());
        }
        if (form.containsKey("country_code")) {
            account.addProperty("country", form.get("country_code"));
        }
        account.addProperty("public_id", UUID.randomUUID().toString());
        account.addProperty("auth_token", UUID.randomUUID().toString());
        // A new account is a consumer's on the basic plan, with none of the optional app features.
        account.addProperty("profile_type", "consumer");
        account.addProperty("status", "basic");
        JsonObject features = new JsonObject();
        features.addProperty("stethio", false);
        // A sign-up may name features that the service turns on for its account (app_features.NAME=true).
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("app_features.")) {
                features.addProperty(field.getKey().substring("app_features.".length()), Boolean.parseBoolean(field.getValue()));
            }
        }
        account.add("app_features", features);
        accountsByEmail.put(email, account);
        accountsByToken.put(account.get("auth_token").getAsString(), account);
        return new Response(201, publicView(account));
    }

    /**
     * Applies the user's field changes to the account and keeps the posted events and recordings
     * (a posted item replaces the one with its public_id; a field change is applied to it, or to the recording kept inside its event), then answers the account and all that
     * it holds, with its overread types and partners and analysis definitions.
     */
    private Response sync(JsonObject account, Map<String, JsonArray> store, String body) {
        JsonObject changes = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (changes.has("user_changes")) {
            for (JsonElement change : changes.getAsJsonArray("user_changes")) {
                account.add(change.getAsJsonObject().get("field").getAsString(), change.getAsJsonObject().get("value"));
            }
        }
        for (String kind : new String[]{"events", "recordings"}) {
            if (changes.has(kind + "_changes")) {
                JsonArray kept = store.computeIfAbsent(kind, k -> new JsonArray());
                for (JsonElement item : changes.getAsJsonArray(kind + "_changes")) {
                    JsonObject posted = item.getAsJsonObject();
                    JsonObject old = posted.has("public_id") ? find(kept, optString(posted, "public_id")) : null;
                    if (posted.has("field")) {
                        // One field's change ({public_id, field, value, timestamp}) to a kept item, or to a recording kept inside its event.
                        if (old == null && kind.equals("recordings")) {
                            JsonArray inEvents = new JsonArray();
                            for (JsonElement event : store.getOrDefault("events", new JsonArray())) {
                                if (event.getAsJsonObject().has("recording")) {
                                    inEvents.add(event.getAsJsonObject().get("recording"));
                                }
                            }
                            old = find(inEvents, optString(posted, "public_id"));
                        }
                        if (old != null) {
                            old.add(posted.get("field").getAsString(), posted.get("value"));
                        }
                        continue;
                    }
                    if (old != null) {
                        kept.remove(old);
                    } else if (!posted.has("public_id")) {
                        posted.addProperty("public_id", UUID.randomUUID().toString());
                    }
                    kept.add(posted);
                }
            }
        }
        JsonObject page = new JsonObject();
        page.add("user", publicView(account));
        for (String kind : new String[]{"events", "recordings", "tags", "tag_categories", "overread_types",
                "overread_partners", "analysis_definitions"}) {
            page.add(kind, store.getOrDefault(kind, new JsonArray()).deepCopy());
        }
        // The recordings that came inside their events are listed too, each naming its event and
        // holding the clinician reviews ordered for it.
        for (JsonElement event : store.getOrDefault("events", new JsonArray())) {
            if (event.getAsJsonObject().has("recording")) {
                JsonObject recording = event.getAsJsonObject().getAsJsonObject("recording").deepCopy();
                recording.add("event_public_id", event.getAsJsonObject().get("public_id"));
                JsonArray orders = new JsonArray();
                for (JsonElement order : store.getOrDefault("overread_orders", new JsonArray())) {
                    if (Objects.equals(optString(recording, "public_id"), optString(order.getAsJsonObject(), "recording_public_id"))) {
                        orders.add(order.deepCopy());
                    }
                }
                recording.add("overread_orders", orders);
                page.getAsJsonArray("recordings").add(recording);
            }
        }
        page.addProperty("sync_timestamp", System.currentTimeMillis() / 1000L);
        // The region that the user's address is in: a loopback caller can't be located, so the
        // account's own, where it was given one.
        page.add("user_ip_state", account.get("user_ip_state"));
        return new Response(200, page);
    }

    /**
     * Redeems a connection code that the server issued (its public_id is the code): once only
     * (417 after that), putting the plan fields it grants onto the account and answering them as
     * the account's plan status.
     */
    private Response redeem(JsonObject account, String body) {
        JsonObject code = find(codes, optString(JsonParser.parseString(body).getAsJsonObject(), "code"));
        if (code == null) {
            return new Response(404, error("unknown code"));
        }
        if (code.has("redeemed")) {
            return new Response(417, error("code already redeemed"));
        }
        code.addProperty("redeemed", true);
        JsonObject plan = code.has("plan") ? code.getAsJsonObject("plan") : new JsonObject();
        for (Map.Entry<String, JsonElement> field : plan.entrySet()) {
            // The plan's own public_id (given when the code was stored) is no field of the account.
            if (!field.getKey().equals("public_id")) {
                account.add(field.getKey(), field.getValue());
            }
        }
        return new Response(200, plan);
    }

    /**
     * The chat assistant (an answering service that isn't here): it opens (PUT) with no question,
     * greeting the account's user by first name, and answers a question (POST) with the messages
     * that the account's "cks/api/v1/ask/answers" collection holds for that same question, in the
     * assistant's {code, data} envelope; a question that it holds no answer for gets code 404. Each
     * answer's metadata names the question it answers and its text: the opening's question is "",
     * as nothing was asked yet.
     */
    private Response ask(JsonObject account, Map<String, JsonArray> store, String method, String body) {
        JsonArray messages = new JsonArray();
        int code = 200;
        String question = "";
        if (method.equals("POST")) {
            code = 404;
            question = optString(JsonParser.parseString(body).getAsJsonObject(), "question");
            for (JsonElement answer : store.getOrDefault("cks/api/v1/ask/answers", new JsonArray())) {
                if (answer.getAsJsonObject().get("question").getAsString().equalsIgnoreCase(question)) {
                    messages = answer.getAsJsonObject().getAsJsonArray("messages");
                    code = 200;
                }
            }
        } else {
            String name = optString(account, "first_name");
            JsonObject greeting = new JsonObject();
            greeting.addProperty("contentType", "PlainText");
            greeting.addProperty("content", "Hi" + (name == null ? "" : " " + name) + ", what would you like to know about your heart?");
            messages.add(greeting);
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement message : messages) {
            String content = optString(message.getAsJsonObject(), "content");
            if (content != null) {
                text.append(text.length() == 0 ? "" : "\n").append(content);
            }
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("question", question);
        metadata.addProperty("answer", text.toString());
        JsonObject data = new JsonObject();
        data.add("messages", messages);
        data.add("metadata", metadata);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.add("data", data);
        return new Response(200, envelope);
    }

    /**
     * The settings that a new account starts with, one for each that the app reads by its id, each
     * active and never shown, with the value that the app takes for "not yet shown" or "not set":
     * the clinician review compliance (2), the basic upsell after an EKG (4), the low blood
     * pressure (6) and crisis (7) notes, the welcome to KardiaCare (9), the higher tier's welcome
     * (10) and the What's new of the AI determinations (107), which a "true" value offers.
     */
    private static JsonArray newSettings() {
        JsonArray settings = new JsonArray();
        for (String row : new String[]{"2 clinician_review_compliance clinician_review false", "4 post_ekg_basic_upsell upsell",
                "6 low_bp_tooltip tooltip false", "7 bp_crisis_tooltip tooltip false", "9 welcome_to_kardia_care kardiacare",
                "10 higher_tier_welcome kardiacare false", "107 whats_new_aiv2 whats_new true"}) {
            String[] field = row.split(" ");
            JsonObject setting = new JsonObject();
            setting.addProperty("settingId", Integer.parseInt(field[0]));
            setting.addProperty("setting", field[1]);
            setting.addProperty("category", field[2]);
            setting.addProperty("value", field.length > 3 ? field[3] : null);
            setting.addProperty("status", "active");
            settings.add(setting);
        }
        return settings;
    }

    /**
     * A campaign's read status (PUT cks/api/v1/notificationData {notificationId, readStatus}): set
     * on that message of the account's published campaigns (the path's document,
     * {code, data:{messages}}).
     */
    private static Response markRead(JsonElement campaigns, JsonObject read) {
        boolean found = false;
        if (campaigns != null && campaigns.getAsJsonObject().has("data")) {
            for (JsonElement message : campaigns.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("messages")) {
                if (read.get("notificationId").equals(message.getAsJsonObject().get("notificationId"))) {
                    message.getAsJsonObject().add("readStatus", read.get("readStatus"));
                    found = true;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", found ? 200 : 404);
        answer.addProperty("data", found);
        return new Response(found ? 200 : 404, answer);
    }

    private static JsonObject publicView(JsonObject account) {
        JsonObject view = account.deepCopy();
        view.remove("password");
        return view;
    }

    private static JsonObject find(JsonArray items, String id) {
        JsonObject item = find(items, "public_id", id);
        return item != null ? item : find(items, "publicId", id);
    }

    /** The name of an item's public id in the item's own style: publicId where its names are camelCase. */
    private static String idKey(JsonObject item) {
        boolean camelCase = false;
        for (String key : item.keySet()) {
            if (key.indexOf('_') >= 0) {
                return "public_id";
            }
            camelCase |= !key.equals(key.toLowerCase(Locale.ROOT));
        }
        return camelCase ? "publicId" : "public_id";
    }

    private static JsonObject find(JsonArray items, String key, String id) {
        if (items != null && id != null) {
            for (JsonElement item : items) {
                if (item.isJsonObject() && id.equals(optString(item.getAsJsonObject(), key))) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String optString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    private static JsonArray wrap(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /**
     * A clinician review order for one of the account's recordings, paid with one of its plan's
     * review credits (use_credit): the credit is spent and the order kept as awaiting its review,
     * stamped with the time it was placed, and as an automatic review (is_auto_overread) where the
     * app sent it by itself for the plan (automatic_send=true). An order paid by card (payment_method_nonce) charges the
     * nonce at the payment gateway, which declines it; an order with no credit left is refused (402).
     */
    private Response placeOverreadOrder(JsonObject account, Map<String, JsonArray> store, Map<String, String> fields) {
        if (!"true".equals(fields.get("use_credit")) && fields.containsKey("payment_method_nonce")) {
            return declined(fields.get("payment_method_nonce"));
        }
        JsonObject plan = account.has("plan") ? account.getAsJsonObject("plan") : new JsonObject();
        int credits = plan.has("overreadCredits") ? plan.get("overreadCredits").getAsInt() : 0;
        if (!"true".equals(fields.get("use_credit")) || credits < 1) {
            return new Response(402, error("no review credit"));
        }
        plan.addProperty("overreadCredits", credits - 1);
        JsonObject order = gson.toJsonTree(fields).getAsJsonObject();
        order.addProperty("is_auto_overread", "true".equals(fields.get("automatic_send")));
        return new Response(201, keepOrder(store, order).deepCopy());
    }

    /** The order kept among the account's overread orders, as awaiting its review, stamped with the time it was placed. */
    private static JsonObject keepOrder(Map<String, JsonArray> store, JsonObject order) {
        order.addProperty("public_id", UUID.randomUUID().toString());
        order.addProperty("state", "awaiting_overread");
        order.addProperty("created_at", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        store.computeIfAbsent("overread_orders", k -> new JsonArray()).add(order);
        return order;
    }

    /**
     * A clinician review that unlocks the account's analysis (POST overread_orders/send_unlocking, a form of the
     * recording_public_id, filter and unlock_type), with no credit or card: the order is kept as one for a credit is,
     * for review by the first of the account's overread types, and the account's analysis lock (lock_status_v2) is
     * pending until then; the answer is the order with that lock status. An account with no overread type is refused (422).
     */
    private Response sendUnlocking(JsonObject account, Map<String, JsonArray> store, Map<String, String> fields) {
        JsonArray types = store.getOrDefault("overread_types", new JsonArray());
        if (types.size() == 0) {
            return new Response(422, error("no overread type to review with"));
        }
        JsonObject order = gson.toJsonTree(fields).getAsJsonObject();
        order.add("overread_type_public_id", types.get(0).getAsJsonObject().get("public_id"));
        account.addProperty("lock_status_v2", "pending");
        JsonObject answer = keepOrder(store, order).deepCopy();
        answer.add("lock_status_v2", account.get("lock_status_v2"));
        return new Response(201, answer);
    }

    /**
     * The US states and DC: each one's name, postal abbreviation and the first three digits of its
     * ZIP codes (ranges, such as 900-961 for California).
     */
    private static final String[] STATES = ("Alabama:AL:350-369 Alaska:AK:995-999 Arizona:AZ:850-865 Arkansas:AR:716-729"
            + " California:CA:900-961 Colorado:CO:800-816 Connecticut:CT:060-069 Delaware:DE:197-199 District_of_Columbia:DC:200-205"
            + " Florida:FL:320-349 Georgia:GA:300-319,398-399 Hawaii:HI:967-968 Idaho:ID:832-838 Illinois:IL:600-629 Indiana:IN:460-479"
            + " Iowa:IA:500-528 Kansas:KS:660-679 Kentucky:KY:400-427 Louisiana:LA:700-714 Maine:ME:039-049 Maryland:MD:206-219"
            + " Massachusetts:MA:010-027 Michigan:MI:480-499 Minnesota:MN:550-567 Mississippi:MS:386-397 Missouri:MO:630-658"
            + " Montana:MT:590-599 Nebraska:NE:680-693 Nevada:NV:889-898 New_Hampshire:NH:030-038 New_Jersey:NJ:070-089"
            + " New_Mexico:NM:870-884 New_York:NY:005,100-149 North_Carolina:NC:270-289 North_Dakota:ND:580-588 Ohio:OH:430-459"
            + " Oklahoma:OK:730-749 Oregon:OR:970-979 Pennsylvania:PA:150-196 Rhode_Island:RI:028-029 South_Carolina:SC:290-299"
            + " South_Dakota:SD:570-577 Tennessee:TN:370-385 Texas:TX:750-799,885 Utah:UT:840-847 Vermont:VT:050-059"
            + " Virginia:VA:201,220-246 Washington:WA:980-994 West_Virginia:WV:247-268 Wisconsin:WI:530-549 Wyoming:WY:820-831").split(" ");

    /**
     * The verification of a US mailing address (address/verify): the address sent, its lines' spaces tidied, with its
     * "verification": "ok" where the street line begins with a house number, a city is named and the ZIP code (five
     * digits, or ZIP+4) is one of the state's; "notFound" where all that holds but the street line names no house number,
     * so no delivery point can be found; "invalid" where the street or city is missing or the ZIP code isn't one of the
     * state's. Nothing is kept.
     */
    private static JsonObject verifyAddress(JsonObject address) {
        JsonObject answer = address.deepCopy();
        for (String line : new String[]{"primaryLine", "secondaryLine", "city", "state", "zipCode"}) {
            if (optString(address, line) != null) {
                answer.addProperty(line, optString(address, line).trim().replaceAll("\\s+", " "));
            }
        }
        String street = Objects.toString(optString(answer, "primaryLine"), ""), city = Objects.toString(optString(answer, "city"), "");
        String state = Objects.toString(optString(answer, "state"), ""), zip = Objects.toString(optString(answer, "zipCode"), "");
        boolean zipInState = false;
        for (String entry : STATES) {
            String[] parts = entry.split(":");
            if (zip.matches("\\d{5}(-\\d{4})?") && (parts[0].replace('_', ' ').equalsIgnoreCase(state) || parts[1].equalsIgnoreCase(state))) {
                int prefix = Integer.parseInt(zip.substring(0, 3));
                for (String range : parts[2].split(",")) {
                    String[] ends = range.split("-");
                    zipInState |= prefix >= Integer.parseInt(ends[0]) && prefix <= Integer.parseInt(ends[ends.length - 1]);
                }
            }
        }
        answer.addProperty("verification", street.isEmpty() || city.isEmpty() || !zipInState ? "invalid"
                : street.matches("\\d+[A-Za-z]?(-\\d+)? \\S.*") ? "ok" : "notFound");
        return answer;
    }

    /**
     * A plan purchase, upgrade or premium purchase, paid with a card's nonce: the gateway's sale is declined, so the
     * plan stays as it is and the answer is the purchase error with the gateway's status code.
     */
    private Response purchase(String body) {
        return declined(optString(JsonParser.parseString(body).getAsJsonObject(), "paymentNonce"));
    }

    /** The answer to a sale of the card's nonce at the payment gateway: the purchase error with the gateway's status code. */
    private Response declined(String nonce) {
        JsonObject meta = new JsonObject();
        meta.addProperty("btStatusCode", payments.sale(nonce));
        JsonObject formatted = new JsonObject();
        formatted.add("meta", meta);
        JsonObject answer = error("the payment was declined");
        answer.add("formattedError", formatted);
        return new Response(402, answer);
    }

    /**
     * A clinician review's report: a PDF of the fields of the order, one the account placed or
     * one that a recording of its holds in its overread_orders, once the order is complete; 404
     * until then.
     */
    private static Response overreadReport(Map<String, JsonArray> store, String id) {
        JsonObject order = find(store.get("overread_orders"), id);
        for (JsonElement recording : store.getOrDefault("recordings", new JsonArray())) {
            JsonObject held = find(recording.getAsJsonObject().getAsJsonArray("overread_orders"), id);
            order = held != null ? held : order;
        }
        if (order == null || !"complete".equals(optString(order, "state"))) {
            return new Response(404, error("no report for " + id));
        }
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add("Clinician review report");
        for (Map.Entry<String, JsonElement> field : order.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                lines.add(field.getKey() + ": " + field.getValue().getAsString());
            }
        }
        return new Response(200, TeleHealthStandIn.pdf(lines));
    }

    /**
     * The account's blood-pressure readings or devices, kept in the order of their changes: their summary gives the token
     * before the first change and that of the last; a page answers those changed after start_token up to
     * end_token, under listKey ("blood_pressure", "blood_pressure_device"), with end_token as its continuation token.
     */
    private static Response bloodPressures(JsonArray kept, String path, String listKey, Map<String, String> query) {
        String last = kept.size() == 0 ? "0" : optString(kept.get(kept.size() - 1).getAsJsonObject(), "sync_token");
        JsonObject answer = new JsonObject();
        if (path.endsWith("/summary")) {
            answer.addProperty("start_token", "0");
            answer.addProperty("end_token", last);
            return new Response(200, answer);
        }
        String end = query.getOrDefault("end_token", last);
        long after = Long.parseLong(query.getOrDefault("start_token", "0"));
        long upTo = Long.parseLong(end);
        JsonArray page = new JsonArray();
        for (JsonElement reading : kept) {
            long token = reading.getAsJsonObject().get("sync_token").getAsLong();
            if (token > after && token <= upTo) {
                page.add(reading);
            }
        }
        answer.add(listKey, page);
        Response response = new Response(200, answer);
        response.continuationToken = end;
        return response;
    }

    /**
     * The account's blood-pressure readings as a CSV file (GET blood_pressure.csv): a header row, then one row a
     * reading held (not deleted) recorded from start_date up to, not including, end_date (ISO times in UTC, as
     * recorded_at is), in the order of their times: its recorded_at, systolic, diastolic and pulse as they were sent.
     */
    private static Response bloodPressureCsv(JsonArray kept, Map<String, String> query) {
        java.time.Instant start = java.time.Instant.parse(query.get("start_date"));
        java.time.Instant end = java.time.Instant.parse(query.get("end_date"));
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement reading : kept) {
            JsonObject r = reading.getAsJsonObject();
            java.time.Instant at = java.time.Instant.parse(optString(r, "recorded_at"));
            if (!"true".equals(optString(r, "deleted")) && !at.isBefore(start) && at.isBefore(end)) {
                rows.add(r);
            }
        }
        rows.sort(java.util.Comparator.comparing(r -> java.time.Instant.parse(optString(r, "recorded_at"))));
        StringBuilder csv = new StringBuilder("recorded_at,systolic,diastolic,pulse\n");
        for (JsonObject r : rows) {
            csv.append(optString(r, "recorded_at"));
            for (String field : new String[]{"systolic", "diastolic", "pulse"}) {
                csv.append(',').append(r.get(field) instanceof com.google.gson.JsonPrimitive ? r.get(field).getAsBigDecimal().stripTrailingZeros().toPlainString() : "");
            }
            csv.append('\n');
        }
        return new Response(200, csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The user's summary report (GET summary_report, startTime and endTime ISO times with offset):
     * a PDF that lists, when shareFields names "EKG", the account's recordings (synced or in
     * uploaded events) recorded in that time, each with its time (UTC) and heart rate. Blood
     * pressure and weight readings are not kept here, so they are not listed.
     */
    private static Response summaryReport(Map<String, JsonArray> store, Map<String, String> query) {
        java.time.format.DateTimeFormatter iso = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]");
        java.time.Instant start = java.time.OffsetDateTime.parse(query.get("startTime"), iso).toInstant();
        java.time.Instant end = java.time.OffsetDateTime.parse(query.get("endTime"), iso).toInstant();
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add("Summary report");
        lines.add("From " + start + " to " + end);
        java.util.List<JsonObject> recordings = new java.util.ArrayList<>();
        store.getOrDefault("recordings", new JsonArray()).forEach(r -> recordings.add(r.getAsJsonObject()));
        store.getOrDefault("events", new JsonArray()).forEach(e -> {
            if (e.getAsJsonObject().has("recording")) {
                recordings.add(e.getAsJsonObject().getAsJsonObject("recording"));
            }
        });
        for (JsonObject recording : recordings) {
            String at = optString(recording, "recorded_at");
            java.time.Instant time = at == null ? null : java.time.LocalDateTime.parse(at.replace(' ', 'T')).toInstant(java.time.ZoneOffset.UTC);
            if (query.getOrDefault("shareFields", "").contains("EKG") && time != null && !time.isBefore(start) && !time.isAfter(end)) {
                lines.add("EKG " + at + " UTC, heart rate " + optString(recording, "avg_heart_rate"));
            }
        }
        return new Response(200, TeleHealthStandIn.pdf(lines));
    }

    /**
     * A PDF protected with a password (POST pdf/encrypt, a multipart form of its "password" and its
     * "file"): the file encrypted by PDF's standard security handler (AES, 128-bit key), which opens
     * with that password.
     */
    private static Response encryptPdf(Map<String, String> headers, String body) {
        Map<String, byte[]> uploads = new HashMap<>();
        String password = parse(headers, body, uploads).getAsJsonObject().get("password").getAsString();
        try (PDDocument pdf = PDDocument.load(uploads.get("file"))) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            pdf.protect(policy);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return new Response(200, out.toByteArray());
        } catch (IOException e) {
            return new Response(422, error("not a PDF: " + e.getMessage()));
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** The request's fields, from a form body or a JSON object body. */
    private static Map<String, String> fields(Map<String, String> headers, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (headers.getOrDefault("content-type", "").startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    static final class Response {
        final int code;
        final JsonElement body;
        final byte[] file;
        /** The page's continuation token (header X-Continuation-Token), where the answer is a page. */
        String continuationToken;

        Response(int code, JsonElement body) {
            this.code = code;
            this.body = body;
            this.file = null;
        }

        Response(int code, byte[] file) {
            this.code = code;
            this.body = null;
            this.file = file;
        }
    }
}
