// Stand-in for the backend of the app's LOCAL environment (https://devhost.example): the user-action
// API under /mobile-app/v2/user-actions/ and the video-call service under /video/v1/, HTTPS on
// 127.0.0.1:443 with stubs/devhost.p12. State lives in memory, seeded from stubs/backend/actions.json.
// TANs go to an outbox: this console and target/stand-in-outbox.txt (emptied at start).
// Start from the project root: java -cp <gson jar> stubs/backend/StandInBackend.java
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves two JSON APIs over HTTPS from in-memory state seeded by a JSON data file. serve parses
 * each request body, splits the path after its context and runs the handler under LOCK. It turns a
 * thrown Failure into that code and body, any other RuntimeException into 400, and a null answer
 * into 204 with no body. Handlers move each Action's identState, TANs and session tokens forward,
 * so a call succeeds only in the states its require checks allow. agentTick runs every second
 * under the same LOCK: it answers queued video calls, sends ident TANs and ends calls.
 */
public class StandInBackend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();
    static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    static final Map<String, Call> CALLS = new LinkedHashMap<>();
    static final Set<Instant> BOOKED_SLOTS = new HashSet<>();
    static final List<long[]> ANSWERED_WAITS = new ArrayList<>(); // {answered at (epoch s), seconds waited}
    static final Path OUTBOX = Path.of("target", "stand-in-outbox.txt");
    static JsonObject data;
    static JsonObject videoCall;
    static Instant agentFreeSince = Instant.now();

    /** One user action: its seed from the data file and what happened to it since. */
    static final class Action {
        final String id;
        final JsonObject seed;
        final JsonObject status;
        final Instant expires;
        String tan, tanPurpose;
        String sessionToken, downloadToken;
        Instant sessionIssued, lockedUntil;
        String securityCode;
        boolean signingStarted;
        String selfIdentStep = "PASS";
        JsonArray signedDocuments;
        Instant tanVerified;

        Action(JsonObject seed) {
            this.seed = seed;
            this.id = seed.get("actionId").getAsString();
            this.status = seed.getAsJsonObject("status").deepCopy();
            this.expires = Instant.now().plus(Duration.ofDays(seed.get("expiresInDays").getAsLong()));
        }

        String state(String key) {
            return status.has(key) ? status.get(key).getAsString() : null;
        }
    }

    /** One call placed with the video-call service. */
    static final class Call {
        final String id = UUID.randomUUID().toString();
        final Action action;
        final Instant queuedAt = Instant.now();
        Instant answeredAt;
        String state = "IN_QUEUE";

        Call(Action action) {
            this.action = action;
        }
    }

    /** An answer other than 2xx, with an optional JSON body. */
    static final class Failure extends RuntimeException {
        final int code;
        final JsonElement body;

        Failure(int code, String message, JsonElement body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    static Failure fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Failure(code, message, body);
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = Path.of(args.length > 0 ? args[0] : "stubs/backend/actions.json");
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        videoCall = data.getAsJsonObject("videoCall");
        for (JsonElement seed : data.getAsJsonArray("actions")) {
            Action action = new Action(seed.getAsJsonObject());
            ACTIONS.put(action.id, action);
        }
        Files.deleteIfExists(OUTBOX);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dataFile.toAbsolutePath().getParent().getParent().resolve("devhost.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("devhost.example"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/mobile-app/v2/user-actions/", exchange -> serve(exchange, StandInBackend::userActions));
        server.createContext("/video/v1/", exchange -> serve(exchange, StandInBackend::videoCalls));
        server.setExecutor(Executors.newFixedThreadPool(8));
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(StandInBackend::agentTick, 1, 1, TimeUnit.SECONDS);
        server.start();

        System.out.println("Stand-in backend for https://devhost.example on " + server.getAddress() + " (outbox: " + OUTBOX + ")");
        System.out.println("action id  | flow");
        for (Action action : ACTIONS.values()) {
            System.out.println(action.id + "  | " + action.seed.get("flow").getAsString());
        }
    }

    interface Handler {
        JsonElement handle(HttpExchange exchange, String[] path, JsonElement body);
    }

    static void serve(HttpExchange exchange, Handler handler) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = raw.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(raw);
            String context = exchange.getHttpContext().getPath();
            String[] path = exchange.getRequestURI().getPath().substring(context.length()).split("/");
            synchronized (LOCK) {
                answer = handler.handle(exchange, path, body);
            }
            if (answer == null) {
                code = 204;
            }
        } catch (Failure failure) {
            code = failure.code;
            answer = failure.body;
        } catch (RuntimeException e) {
            code = 400;
            answer = fail(400, String.valueOf(e.getMessage())).body;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + code);
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- user-action API ----

    static JsonElement userActions(HttpExchange exchange, String[] path, JsonElement body) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (data.get("username").getAsString() + ":" + data.get("apiKey").getAsString()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) throw fail(401, "authentication failed");
        String identifier = exchange.getRequestHeaders().getFirst("X-App-Identifier");
        if (identifier == null || identifier.split(",", -1).length != 6) throw fail(400, "X-App-Identifier missing or malformed");
        if (exchange.getRequestHeaders().getFirst("Accept-Language") == null) throw fail(400, "Accept-Language missing");
        Action a = ACTIONS.get(path[0]);
        if (a == null) throw fail(404, "user action not found");
        String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        String call = exchange.getRequestMethod() + " " + String.join("/", List.of(path).subList(1, path.length));
        switch (call) {
            case "GET ": return userAction(a);
            case "GET status": return withStatus(new JsonObject(), a);
            case "GET internal-configuration": return wrap("internalConfiguration", a.seed.get("internalConfiguration"));
            case "PUT tracking-event": return track(a, body.getAsJsonObject());
            case "GET terms": return wrap("legalTerms", a.seed.has("legalTerms") ? a.seed.get("legalTerms") : new JsonArray());
            case "POST confirm-terms": return confirmTerms(a, body.getAsJsonArray());
            case "POST request-send-tan": return requestECheckTan(a, str(body, "sendOption"));
            case "POST verify-tan-e-check": return verifyECheckTan(a, str(body, "tan"));
            case "POST verify-tan": return verifyIdentTan(a, str(body, "tan"));
            case "GET appointment-slots": return wrap("appointmentSlots", appointmentSlots());
            case "POST confirm-appointment": return confirmAppointment(a, str(body, "appointment"));
            case "GET self-ident": return selfIdentStatus(a, true);
            case "POST self-ident/reset": return selfIdentReset(a);
            case "POST self-ident/switch-to-video-ident": return switchToVideoIdent(a);
            case "PUT self-ident/pass-step": return passStep(a, token, body.getAsJsonObject());
            case "PUT self-ident/portrait-step": return portraitStep(a, token, body.getAsJsonObject());
            case "GET documents": return documents(a, token);
            case "POST documents/request-send-session-tan": return requestSessionTan(a);
            case "POST documents/verify-session-tan": return verifySessionTan(a, str(body, "tan"));
            case "POST documents/start-signing": return startSigning(a);
            case "POST documents/request-send-signing-tan": return requestSigningTan(a, token);
            case "POST documents/confirm-signing": return confirmSigning(a, token, str(body, "tan"), str(body, "securityCode"));
            case "POST documents/download-signed": return downloadSigned(a, token);
            case "POST documents/download-signed-without-session": return downloadWithoutSession(a, str(body, "downloadToken"), str(body, "answer"));
            default: throw fail(404, "no such endpoint: " + call);
        }
    }

    static JsonObject userAction(Action a) {
        JsonObject info = new JsonObject();
        info.addProperty("actionId", a.id);
        info.add("customerNo", a.seed.get("customerNo"));
        info.addProperty("expirationDate", date(a.expires));
        info.add("userActionType", a.seed.get("userActionType"));
        JsonObject configuration = new JsonObject();
        if (a.seed.has("testMode")) {
            configuration.add("testMode", a.seed.get("testMode"));
        }
        JsonObject result = withStatus(new JsonObject(), a);
        info.add("userActionStatus", result.remove("userActionStatus"));
        result.add("userActionInfo", info);
        result.add("configuration", configuration);
        return result;
    }

    static JsonObject withStatus(JsonObject result, Action a) {
        JsonObject status = a.status.deepCopy();
        status.addProperty("webidEntryLink", "https://devhost.example/entry/" + a.id);
        if (a.seed.has("videoCall")) {
            JsonObject seed = a.seed.getAsJsonObject("videoCall");
            JsonObject info = new JsonObject();
            info.add("callAddress", seed.get("callAddress"));
            if (seed.get("callCentreOpen").getAsBoolean()) {
                info.addProperty("expirationDate", date(Instant.now().plus(Duration.ofMinutes(videoCall.get("callInfoValidMinutes").getAsLong()))));
            } else {
                OffsetDateTime opening = OffsetDateTime.now().with(LocalTime.parse(videoCall.get("callCentreOpensAt").getAsString()));
                info.addProperty("nextCallcenterOpening", date((opening.isAfter(OffsetDateTime.now()) ? opening : opening.plusDays(1)).toInstant()));
            }
            JsonObject parameters = new JsonObject();
            parameters.add("ahoyApiUrl", videoCall.get("apiUrl"));
            parameters.add("ahoyApiKey", videoCall.get("apiKey"));
            info.add("customParameters", parameters);
            status.add("videoCallInfo", info);
        }
        result.add("userActionStatus", status);
        return result;
    }

    static JsonElement track(Action a, JsonObject event) {
        if (str(event, "trackingEvent") == null) throw fail(400, "trackingEvent missing");
        System.out.println("tracked " + a.id + ": " + event);
        return null;
    }

    static JsonElement confirmTerms(Action a, JsonArray confirmed) {
        requireState(a, "LEGAL_TERMS_CONFIRMATION_REQUIRED");
        Map<String, Boolean> selected = new LinkedHashMap<>();
        for (JsonElement term : confirmed) {
            selected.put(str(term, "identifier"), term.getAsJsonObject().get("selected").getAsBoolean());
        }
        JsonArray terms = a.seed.getAsJsonArray("legalTerms");
        for (JsonElement term : terms) {
            JsonObject t = term.getAsJsonObject();
            if (t.get("mandatory").getAsBoolean() && !selected.getOrDefault(str(t, "identifier"), false)) throw fail(498, "Terms not satisfied");
        }
        for (JsonElement term : terms) {
            term.getAsJsonObject().addProperty("selected", selected.getOrDefault(str(term, "identifier"), false));
        }
        a.status.add("identState", a.seed.get("afterLegalTerms"));
        return null;
    }

    static JsonElement requestECheckTan(Action a, String sendOption) {
        requireState(a, "ECHECK_PENDING");
        JsonObject echeck = a.seed.getAsJsonObject("internalConfiguration").getAsJsonObject("echeck");
        if (sendOption == null || !echeck.getAsJsonArray("availableTanSendOptions").contains(GSON.toJsonTree(sendOption))) {
            throw fail(400, "send option not available: " + sendOption);
        }
        newTan(a, "echeck", sendOption, str(a.seed, "SMS".equals(sendOption) ? "mobileNumber" : "emailAddress"));
        a.status.addProperty("identTanState", "SET");
        return new JsonObject();
    }

    static JsonElement verifyECheckTan(Action a, String tan) {
        requireState(a, "ECHECK_PENDING");
        checkTan(a, "echeck", tan);
        return identSucceeded(a);
    }

    static JsonElement verifyIdentTan(Action a, String tan) {
        requireState(a, "VIDEOCALL_PENDING", "TAN_PENDING");
        JsonObject testMode = a.seed.getAsJsonObject("testMode");
        if (testMode != null && tan != null && tan.equals(str(testMode, "tanToSkipSuccessfulIdentCall"))) return identSucceeded(a);
        if (testMode != null && tan != null && tan.equals(str(testMode, "tanToSkipUnsuccessfulIdentCall"))) {
            a.status.addProperty("identState", "UNSUCCESSFUL");
            return new JsonObject();
        }
        checkTan(a, "ident", tan);
        JsonObject result = identSucceeded(a);
        if ("true".equals(str(a.seed.get("internalConfiguration"), "waitUntilConfirmedByAgent"))) {
            a.status.addProperty("identState", "AGENT_EDITING"); // until the agent confirms it (agentTick)
            a.tanVerified = Instant.now();
        }
        return result;
    }

    static JsonObject identSucceeded(Action a) {
        a.status.addProperty("identState", "SUCCESSFUL");
        a.status.addProperty("identTanState", "SET_AND_VERIFIED");
        return wrap("qesSessionToken", GSON.toJsonTree(newSession(a)));
    }

    static JsonArray appointmentSlots() {
        JsonArray slots = new JsonArray();
        OffsetDateTime first = OffsetDateTime.now().plusDays(1).with(LocalTime.parse(videoCall.get("callCentreOpensAt").getAsString()));
        for (int i = 0; i < 8; i++) {
            Instant slot = first.plusMinutes(30L * i).toInstant();
            if (!BOOKED_SLOTS.contains(slot)) {
                slots.add(wrap("time", GSON.toJsonTree(date(slot))));
            }
        }
        return slots;
    }

    static JsonElement confirmAppointment(Action a, String appointment) {
        requireState(a, "VIDEOCALL_PENDING", "TAN_PENDING");
        Instant slot = OffsetDateTime.parse(appointment).toInstant();
        if (!appointmentSlots().contains(wrap("time", GSON.toJsonTree(date(slot))))) throw fail(498, "appointment not available");
        BOOKED_SLOTS.add(slot);
        outbox(a, "APPOINTMENT", str(a.seed, "customerNo"), "appointment " + date(slot));
        return new JsonObject();
    }

    static JsonObject selfIdentStatus(Action a, boolean openSession) {
        requireState(a, "PRECHECK_PENDING", "AUTO_IDENT_PENDING");
        JsonObject result = a.seed.getAsJsonObject("selfIdent").deepCopy();
        result.addProperty("status", "VALID");
        result.addProperty("currentStep", a.selfIdentStep);
        if ("FINISHED".equals(a.selfIdentStep)) result.addProperty("success", true);
        result.addProperty("sessionToken", openSession && !sessionValid(a, a.sessionToken) ? newSession(a) : a.sessionToken);
        return result;
    }

    static JsonObject selfIdentReset(Action a) {
        requireState(a, "PRECHECK_PENDING", "AUTO_IDENT_PENDING");
        a.selfIdentStep = "PASS";
        return selfIdentStatus(a, false);
    }

    static JsonElement switchToVideoIdent(Action a) {
        requireState(a, "PRECHECK_PENDING", "AUTO_IDENT_PENDING");
        if (!a.seed.has("videoCall")) throw fail(409, "no video ident for this action");
        a.selfIdentStep = "VIDEO_IDENT";
        a.status.addProperty("identState", "VIDEOCALL_PENDING");
        return null;
    }

    static JsonObject passStep(Action a, String token, JsonObject step) {
        requireSession(a, token);
        requireState(a, "PRECHECK_PENDING", "AUTO_IDENT_PENDING");
        requireStep(a, "PASS");
        if (!hasImage(step, "PASS_FRONT")) return stepResult(a, "PAGE_MISSING", "The front of the ID document is missing.");
        JsonObject validity = step.getAsJsonObject("idDocumentValidity");
        if (validity == null || !validity.has("valid") || !validity.get("valid").getAsBoolean()) {
            return stepResult(a, "INVALID_RECOGNITION", "The ID document could not be read.");
        }
        a.selfIdentStep = "PORTRAIT";
        return stepResult(a, "VALID", null);
    }

    static JsonObject portraitStep(Action a, String token, JsonObject step) {
        requireSession(a, token);
        requireState(a, "PRECHECK_PENDING", "AUTO_IDENT_PENDING");
        requireStep(a, "PORTRAIT");
        if (!hasImage(step, "PORTRAIT") && !hasImage(step, "LIVENESS")) return stepResult(a, "PORTRAIT_MISSING", "The portrait is missing.");
        a.selfIdentStep = "FINISHED";
        a.status.addProperty("identPrecheckState", "SUCCESSFUL");
        a.status.add("identState", a.seed.get("afterSelfIdent"));
        return stepResult(a, "VALID", null);
    }

    static JsonObject stepResult(Action a, String status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("currentStep", a.selfIdentStep);
        if ("FINISHED".equals(a.selfIdentStep)) result.addProperty("success", true);
        result.addProperty("retryAllowed", !"VALID".equals(status));
        result.addProperty("message", message);
        result.addProperty("qesSessionToken", "VALID".equals(status) ? newSession(a) : a.sessionToken);
        return result;
    }

    static JsonObject documents(Action a, String token) {
        requireSession(a, token);
        requireSigning(a);
        JsonObject result = withStatus(new JsonObject(), a);
        result.add("documents", a.seed.get("documents"));
        result.add("legalTerms", a.seed.get("legalNotices"));
        result.add("signingConfiguration", a.seed.get("signingConfiguration"));
        return result;
    }

    static JsonObject requestSessionTan(Action a) {
        requireSigning(a);
        if (str(a.seed, "mobileNumber") == null) throw fail(498, "no mobile number to send the TAN to");
        newTan(a, "session", "SMS", str(a.seed, "mobileNumber"));
        return withStatus(new JsonObject(), a);
    }

    static JsonObject verifySessionTan(Action a, String tan) {
        requireSigning(a);
        checkTan(a, "session", tan);
        a.downloadToken = UUID.randomUUID().toString();
        JsonObject result = wrap("qesSessionToken", GSON.toJsonTree(newSession(a)));
        result.addProperty("contractDownloadToken", a.downloadToken);
        return result;
    }

    static JsonElement startSigning(Action a) {
        requireSigning(a);
        if (!"PENDING".equals(a.state("qesState"))) throw fail(409, "nothing to sign");
        a.signingStarted = true;
        return null;
    }

    static JsonObject requestSigningTan(Action a, String token) {
        requireSession(a, token);
        requireSigning(a);
        if (!a.signingStarted || !"PENDING".equals(a.state("qesState"))) throw fail(409, "signing not started");
        requireUnlocked(a);
        a.securityCode = String.format("%04d", RANDOM.nextInt(10000));
        newTan(a, "signing", "SMS", str(a.seed, "mobileNumber") + " (security code " + a.securityCode + ")");
        if (a.lockedUntil == null && a.seed.has("jointLockSeconds")) { // another user of the joint action starts signing
            a.lockedUntil = Instant.now().plusSeconds(a.seed.get("jointLockSeconds").getAsLong());
        }
        a.status.addProperty("qesSigningTanState", "SET");
        JsonObject result = withStatus(new JsonObject(), a);
        result.addProperty("securityCode", a.securityCode);
        return result;
    }

    static JsonObject confirmSigning(Action a, String token, String tan, String securityCode) {
        requireSession(a, token);
        requireSigning(a);
        if (!"signing".equals(a.tanPurpose)) throw fail(409, "no signing TAN requested");
        requireUnlocked(a);
        if (!a.securityCode.equals(securityCode)) throw fail(498, "security code wrong");
        checkTan(a, "signing", tan);
        a.status.addProperty("qesState", "SUCCESSFUL");
        a.status.addProperty("qesSigningTanState", "SET_AND_VERIFIED");
        a.signedDocuments = new JsonArray();
        for (JsonElement document : a.seed.getAsJsonArray("documents")) {
            JsonObject signed = document.getAsJsonObject().deepCopy();
            byte[] pdf = Base64.getDecoder().decode(str(signed, "contentAsBase64"));
            byte[] mark = ("% signed for user action " + a.id + " at " + date(Instant.now()) + "\n").getBytes(StandardCharsets.US_ASCII);
            byte[] both = new byte[pdf.length + mark.length];
            System.arraycopy(pdf, 0, both, 0, pdf.length);
            System.arraycopy(mark, 0, both, pdf.length, mark.length);
            signed.addProperty("contentAsBase64", Base64.getEncoder().encodeToString(both));
            signed.addProperty("filename", "signed-" + str(signed, "filename"));
            a.signedDocuments.add(signed);
        }
        a.downloadToken = UUID.randomUUID().toString();
        JsonObject result = new JsonObject();
        result.addProperty("contractDownloadToken", a.downloadToken);
        result.addProperty("isJointUserAction", a.seed.has("isJointUserAction") && a.seed.get("isJointUserAction").getAsBoolean());
        result.add("openJointUserActions", a.seed.has("openJointUserActions") ? a.seed.get("openJointUserActions") : new JsonArray());
        return result;
    }

    static JsonObject downloadSigned(Action a, String token) {
        requireSession(a, token);
        return signedDocuments(a);
    }

    static JsonObject downloadWithoutSession(Action a, String downloadToken, String answer) {
        if (a.downloadToken == null || !a.downloadToken.equals(downloadToken)) throw fail(420, "download token unknown or stale");
        if (answer == null || !answer.trim().equalsIgnoreCase(str(a.seed, "securityAnswer"))) {
            throw new Failure(498, "security answer wrong", wrap("localizedQuestion", a.seed.get("securityQuestion")));
        }
        return signedDocuments(a);
    }

    static JsonObject signedDocuments(Action a) {
        requireSigning(a);
        if (a.signedDocuments == null) throw fail(497, "user action not finished");
        JsonObject result = withStatus(new JsonObject(), a);
        result.add("documents", a.signedDocuments);
        return result;
    }

    // ---- rules shared by the endpoints ----

    static void requireState(Action a, String... states) {
        if (!List.of(states).contains(a.state("identState"))) throw fail(409, "not possible in ident state " + a.state("identState"));
    }

    static void requireStep(Action a, String step) {
        if (!step.equals(a.selfIdentStep)) throw fail(409, "self-ident is at step " + a.selfIdentStep);
    }

    static void requireSigning(Action a) {
        if (!a.seed.has("documents")) throw fail(409, "no documents for this action");
        if (!"SUCCESSFUL".equals(a.state("identState"))) throw fail(497, "identification not finished");
    }

    static void requireUnlocked(Action a) {
        if (a.lockedUntil != null && Instant.now().isBefore(a.lockedUntil)) throw fail(423, "locked by another user of the joint action");
    }

    static void requireSession(Action a, String token) {
        if (!sessionValid(a, token)) throw fail(420, "session token missing or stale");
    }

    static boolean sessionValid(Action a, String token) {
        return token != null && token.equals(a.sessionToken)
                && Instant.now().isBefore(a.sessionIssued.plus(Duration.ofMinutes(data.get("sessionMinutes").getAsLong())));
    }

    static String newSession(Action a) {
        a.sessionToken = UUID.randomUUID().toString();
        a.sessionIssued = Instant.now();
        return a.sessionToken;
    }

    static void newTan(Action a, String purpose, String via, String to) {
        a.tan = String.format("%06d", RANDOM.nextInt(1_000_000));
        a.tanPurpose = purpose;
        outbox(a, via, to, purpose + " tan=" + a.tan);
    }

    static void checkTan(Action a, String purpose, String tan) {
        if (a.tan == null || !purpose.equals(a.tanPurpose)) throw fail(409, "no TAN requested");
        if (!a.tan.equals(tan)) throw fail(498, "TAN wrong");
        a.tan = null;
        a.tanPurpose = null;
    }

    static void outbox(Action a, String via, String to, String text) {
        String line = date(Instant.now()) + " action=" + a.id + " via=" + via + " to=" + to + " " + text;
        System.out.println("OUTBOX " + line);
        try {
            Files.createDirectories(OUTBOX.getParent());
            Files.writeString(OUTBOX, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean hasImage(JsonObject step, String type) {
        if (!step.has("images")) return false;
        for (JsonElement image : step.getAsJsonArray("images")) {
            String content = str(image, "contentAsBase64");
            if (type.equals(str(image, "imageType")) && content != null && Base64.getMimeDecoder().decode(content).length > 0) return true;
        }
        return false;
    }

    static String str(JsonElement object, String key) {
        if (object == null || !object.isJsonObject() || !object.getAsJsonObject().has(key) || object.getAsJsonObject().get(key).isJsonNull()) {
            return null;
        }
        return object.getAsJsonObject().get(key).getAsString();
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }

    static String date(Instant instant) {
        return instant.atZone(java.time.ZoneId.systemDefault()).toOffsetDateTime().truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    // ---- video-call service: a queue and one agent ----

    static JsonElement videoCalls(HttpExchange exchange, String[] path, JsonElement body) {
        if (!videoCall.get("apiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) throw fail(401, "API key wrong");
        String method = exchange.getRequestMethod();
        if (path.length == 1 && path[0].equals("calls") && method.equals("POST")) {
            Action a = ACTIONS.get(str(body, "actionId"));
            String address = str(body, "callAddress");
            if (a == null || !a.seed.has("videoCall") || !videoCall.getAsJsonArray("callAddresses").contains(GSON.toJsonTree(address))
                    || !address.equals(str(a.seed.get("videoCall"), "callAddress"))) {
                throw fail(404, "call address not found");
            }
            if (!a.seed.getAsJsonObject("videoCall").get("callCentreOpen").getAsBoolean()) throw fail(409, "call centre closed");
            requireState(a, "VIDEOCALL_PENDING", "TAN_PENDING");
            Call call = new Call(a);
            CALLS.put(call.id, call);
            System.out.println("video call " + call.id + " of action " + a.id + " queued, microphone "
                    + (body.getAsJsonObject().has("muted") && body.getAsJsonObject().get("muted").getAsBoolean() ? "muted" : "on"));
            return callView(call);
        }
        Call call = path.length == 2 && path[0].equals("calls") ? CALLS.get(path[1]) : null;
        if (call == null) throw fail(404, "call not found");
        if (method.equals("DELETE")) {
            if (call.state.equals("IN_QUEUE") || call.state.equals("IN_CALL_WITH_AGENT")) {
                endCall(call, "HUNG_UP_BY_USER");
            }
            return null;
        }
        return callView(call);
    }

    static JsonObject callView(Call call) {
        JsonObject view = new JsonObject();
        view.addProperty("callId", call.id);
        view.addProperty("state", call.state);
        int position = 0;
        for (Call other : CALLS.values()) {
            if (other.state.equals("IN_QUEUE") && !other.queuedAt.isAfter(call.queuedAt)) {
                position++;
            }
        }
        view.addProperty("positionInQueue", call.state.equals("IN_QUEUE") ? position : 0);
        long since = Instant.now().minus(Duration.ofHours(1)).getEpochSecond();
        ANSWERED_WAITS.removeIf(wait -> wait[0] < since);
        view.addProperty("averageWaitingTimeOfLastHourInSeconds", ANSWERED_WAITS.isEmpty()
                ? videoCall.get("averageWaitingSecondsWithoutCalls").getAsLong()
                : ANSWERED_WAITS.stream().mapToLong(wait -> wait[1]).sum() / ANSWERED_WAITS.size());
        return view;
    }

    static void endCall(Call call, String state) {
        call.state = state;
        if (call.answeredAt != null) {
            agentFreeSince = Instant.now();
        }
        System.out.println("video call " + call.id + " of action " + call.action.id + ": " + state);
    }

    /** A sample's video call may give its own agentAnswersAfterSeconds (the agent is busy). */
    static long answerDelay(Action a) {
        JsonObject own = a.seed.getAsJsonObject("videoCall");
        return (own != null && own.has("agentAnswersAfterSeconds") ? own : videoCall).get("agentAnswersAfterSeconds").getAsLong();
    }

    /** Once a second: the agent confirms verified TANs, ends the call in progress when it is done, or takes the next caller. */
    static void agentTick() {
        synchronized (LOCK) {
            Instant now = Instant.now();
            for (Action a : ACTIONS.values()) {
                if (a.tanVerified != null && a.tanVerified.plusSeconds(answerDelay(a)).isBefore(now)) {
                    a.status.addProperty("identState", "SUCCESSFUL"); // the agent confirmed the identity
                    a.tanVerified = null;
                }
            }
            Call inCall = null;
            Call next = null;
            for (Call call : CALLS.values()) {
                if (call.state.equals("IN_CALL_WITH_AGENT")) {
                    inCall = call;
                } else if (call.state.equals("IN_QUEUE")) {
                    if (call.queuedAt.plusSeconds(videoCall.get("holdTheLineTimeoutSeconds").getAsLong()).isBefore(now)) {
                        endCall(call, "FAILED_HOLD_THE_LINE_TIMEOUT_REACHED");
                    } else if (next == null && (call.queuedAt.isAfter(agentFreeSince) ? call.queuedAt : agentFreeSince)
                            .plusSeconds(answerDelay(call.action)).isBefore(now)) {
                        next = call;
                    }
                }
            }
            if (inCall != null) {
                Action a = inCall.action;
                boolean tanSkipped = "TAN_SKIPPED".equals(str(a.seed.get("internalConfiguration"), "firstIdentTanMode"));
                if (tanSkipped && inCall.answeredAt.plusSeconds(answerDelay(a)).isBefore(now)) {
                    a.status.addProperty("identState", "SUCCESSFUL"); // the agent confirmed the identity
                }
                String identState = a.state("identState");
                if (identState.equals("SUCCESSFUL") || identState.equals("UNSUCCESSFUL")) {
                    endCall(inCall, "HUNG_UP_BY_AGENT");
                } else if (inCall.answeredAt.plusSeconds(videoCall.get("agentHangsUpAfterSeconds").getAsLong()).isBefore(now)) {
                    if (a.tan != null) {
                        a.status.addProperty("identState", "TAN_PENDING");
                    }
                    endCall(inCall, "HUNG_UP_BY_AGENT");
                }
            } else if (next != null) {
                next.state = "IN_CALL_WITH_AGENT";
                next.answeredAt = now;
                ANSWERED_WAITS.add(new long[]{now.getEpochSecond(), Duration.between(next.queuedAt, now).getSeconds()});
                System.out.println("video call " + next.id + " of action " + next.action.id + ": the agent answers");
                if (!"TAN_SKIPPED".equals(str(next.action.seed.get("internalConfiguration"), "firstIdentTanMode"))) {
                    newTan(next.action, "ident", "VIDEO_CALL", "agent in call " + next.id);
                    next.action.status.addProperty("identTanState", "SET");
                }
            }
        }
    }
}
