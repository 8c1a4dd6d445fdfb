package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the payment gateway (Braintree's client API and its server side), which can't be had
 * here. WebAppStandIn serves it on its own port under merchants/standin/client_api/..., so that the
 * app reaches it through its server setting: the client tokens that the web API and the telehealth
 * service hand out name this server's configuration URL. It answers the configuration
 * (v1/configuration: REST card tokenizing, CVV and postal code asked for), tokenizes cards
 * (POST v1/payment_methods/credit_cards: the number, expiry and CVV checked, a nonce issued, and the
 * card kept on file for the client token's customer) and lists a customer's cards on file
 * (GET v1/payment_methods), each request checked against the fingerprint of a token it issued.
 * No card issuer is here: every sale of a nonce is declined (unpaid).
 */
public final class PaymentGatewayStandIn {

    /** The processor's answer to every sale: declined. */
    public static final int DECLINED = 2046;
    /** The gateway's answer to a sale of a nonce that it never issued. */
    public static final int UNKNOWN_NONCE = 91565;

    private final String clientApiUrl;
    private final Map<String, String> customersByFingerprint = new HashMap<>();
    private final Map<String, List<JsonObject>> cardsOnFile = new HashMap<>();
    private final Map<String, JsonObject> cardsByNonce = new HashMap<>();

    PaymentGatewayStandIn(String serverUrl) {
        clientApiUrl = serverUrl + "/merchants/standin/client_api";
    }

    /** A client token for the customer: where the configuration is, and the fingerprint that authorizes its requests. */
    public synchronized String clientToken(String customerId) {
        String fingerprint = UUID.randomUUID() + "&customer_id=" + customerId;
        customersByFingerprint.put(fingerprint, customerId);
        JsonObject token = new JsonObject();
        token.addProperty("configUrl", clientApiUrl + "/v1/configuration");
        token.addProperty("authorizationFingerprint", fingerprint);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Charges a nonce: the processor's response code, a decline for every nonce that this gateway issued. */
    public synchronized int sale(String nonce) {
        return cardsByNonce.containsKey(nonce) ? DECLINED : UNKNOWN_NONCE;
    }

    synchronized WebAppStandIn.Response handle(String method, String path, Map<String, String> query, String body) {
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String fingerprint = method.equals("GET") ? query.get("authorizationFingerprint")
                : request.has("authorizationFingerprint") ? request.get("authorizationFingerprint").getAsString() : null;
        if (fingerprint == null || !customersByFingerprint.containsKey(fingerprint)) {
            return new WebAppStandIn.Response(401, error("Authorization fingerprint is invalid"));
        }
        String customer = customersByFingerprint.get(fingerprint);
        String call = path.substring(path.indexOf("client_api/") + "client_api/".length());
        if (method.equals("GET") && call.equals("v1/configuration")) {
            return new WebAppStandIn.Response(200, configuration());
        }
        if (method.equals("POST") && call.equals("v1/payment_methods/credit_cards")) {
            return tokenize(customer, request.getAsJsonObject("creditCard"));
        }
        if (method.equals("GET") && call.equals("v1/payment_methods")) {
            JsonArray methods = new JsonArray();
            cardsOnFile.getOrDefault(customer, List.of()).forEach(methods::add);
            JsonObject answer = new JsonObject();
            answer.add("paymentMethods", methods);
            return new WebAppStandIn.Response(200, answer);
        }
        return new WebAppStandIn.Response(404, error("no " + call));
    }

    private JsonObject configuration() {
        JsonObject configuration = new JsonObject();
        configuration.addProperty("clientApiUrl", clientApiUrl);
        configuration.addProperty("environment", "development");
        configuration.addProperty("merchantId", "standin");
        JsonArray challenges = new JsonArray();
        challenges.add("cvv");
        challenges.add("postal_code");
        configuration.add("challenges", challenges);
        JsonArray types = new JsonArray();
        for (String type : new String[]{"Visa", "MasterCard", "American Express", "Discover"}) {
            types.add(type);
        }
        JsonObject cards = new JsonObject();
        cards.add("supportedCardTypes", types);
        configuration.add("creditCards", cards);
        return configuration;
    }

    /** Checks the card and, when it is well formed, issues its nonce and keeps it on file for the customer. */
    private WebAppStandIn.Response tokenize(String customer, JsonObject card) {
        String number = text(card, "number").replaceAll("[ -]", "");
        String cvv = text(card, "cvv");
        String type = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : number.matches("6011.*|65.*") ? "Discover" : null;
        String invalid = type == null || !luhn(number) ? "Credit card number is invalid."
                : expired(text(card, "expirationMonth"), text(card, "expirationYear")) ? "Expiration date is invalid."
                : !cvv.matches(type.equals("American Express") ? "\\d{4}" : "\\d{3}") ? "CVV is invalid." : null;
        if (invalid != null) {
            return new WebAppStandIn.Response(422, error(invalid));
        }
        JsonObject details = new JsonObject();
        details.addProperty("cardType", type);
        details.addProperty("lastTwo", number.substring(number.length() - 2));
        details.addProperty("lastFour", number.substring(number.length() - 4));
        details.addProperty("bin", number.substring(0, 6));
        JsonObject nonce = new JsonObject();
        nonce.addProperty("nonce", UUID.randomUUID().toString());
        nonce.addProperty("type", "CreditCard");
        nonce.addProperty("description", "ending in " + details.get("lastTwo").getAsString());
        List<JsonObject> onFile = cardsOnFile.computeIfAbsent(customer, k -> new ArrayList<>());
        nonce.addProperty("default", onFile.isEmpty());
        nonce.add("details", details);
        onFile.add(nonce);
        cardsByNonce.put(nonce.get("nonce").getAsString(), nonce);
        JsonArray created = new JsonArray();
        created.add(nonce);
        JsonObject answer = new JsonObject();
        answer.add("creditCards", created);
        return new WebAppStandIn.Response(201, answer);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static boolean expired(String month, String year) {
        if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return true;
        }
        int fullYear = year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
        return YearMonth.of(fullYear, Integer.parseInt(month)).isBefore(YearMonth.now());
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
