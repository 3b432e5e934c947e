/*
 * Test fixture for the SDK tests: starts the https MockWebServer and builds the matching
 * environment, credentials and JSON responses. Tests call start, pass the server to environment so
 * the base URI carries the server's random port, then enqueue bodies made by json, status and
 * userAction in the order the SDK will request them. The caller owns the server and must shut it
 * down.
 */
package de.evvono.mobile_app.sdk;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * MockWebServer over https as devhost.example, serving the committed stand-in key and certificate
 * (stubs/devhost.p12), whose SPKI the pin below names and whose certificate stubs/truststore.jks holds.
 */
public final class MockBackend {

    /**
     * Basic-auth credentials. The internal SDK test checks the Authorization header against this
     * pair.
     */
    public static final String USERNAME = "local-app";
    public static final String API_KEY = "local-stand-in-key";
    /**
     * Must stay in step with the key in devhost.p12, because the SDK compares the served key with
     * this pin.
     */
    public static final String PIN = "sha256/lTUr7CWdjyXlwSYYM0ixPDfG4JfIPbUwl3KyqC6P7/A=";
    /**
     * A nine-digit id. API_PATH embeds it, so the request paths the tests assert are for this id
     * only.
     */
    public static final String ACTION_ID = "123456789";
    public static final String API_PATH = "/mobile-app/v2/user-actions/" + ACTION_ID;

    private MockBackend() {
    }

    /**
     * Loads the PKCS12 store and uses its key as the server identity. useHttps with false serves
     * https directly rather than through a proxy tunnel.
     */
    public static MockWebServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/devhost.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are supplied; null selects the default trust managers and random
        // source.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(sslContext.getSocketFactory(), false);
        // The host name must resolve on the test machine. Port 0 lets the system choose a free
        // port, which is read back through getPort.
        server.start(InetAddress.getByName("devhost.example"), 0);
        return server;
    }

    public static WebIdSdkEnvironment environment(MockWebServer server) {
        // The base URI uses the host name and the server's actual port, together with the pin.
        return new WebIdSdkEnvironment(URI.create("https://devhost.example:" + server.getPort() + "/"), PIN);
    }

    /**
     * Every response is marked as JSON, also error responses whose body is just an empty object.
     */
    public static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Builds the userActionStatus object with the given identState and fixed values for the other
     * fields. userAction embeds it, and the internal SDK test wraps it for status responses.
     */
    public static String status(String identState) {
        return "{\"identState\":\"" + identState + "\",\"qesState\":\"NOT_APPLICABLE\",\"identTanState\":\"SET\","
                + "\"webidEntryLink\":\"https://devhost.example/aid/" + ACTION_ID + "\"}";
    }

    /** Body of GET user-actions/{actionId}: a CERT action in the given ident state, with test mode. */
    public static MockResponse userAction(String identState) {
        // The testMode TAN is read back in the internal test as getTanToSkipSuccessfulCall.
        return json(200, "{\"userActionInfo\":{\"actionId\":\"" + ACTION_ID + "\",\"userActionType\":\"CERT\",\"userActionStatus\":"
                + status(identState) + "},\"configuration\":{\"testMode\":{\"tanToSkipSuccessfulIdentCall\":\"111111\"}}}");
    }
}
