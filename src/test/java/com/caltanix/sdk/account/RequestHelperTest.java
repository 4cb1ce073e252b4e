/*
 * Robolectric tests of RequestHelper against a local HttpServer that records the decoded form body
 * and two headers, then answers with a preset body. They check the base fields and the signature
 * the helper adds, and how refusals and unreadable answers map to CGError. They also check that
 * the China flag selects the China endpoint. Callbacks arrive on the main looper, so each call
 * waits through MainLooper.
 */
package com.caltanix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.provider.Settings;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.MainLooper;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private HttpServer server;
    /**
     * The body the server sends back, set before each request.
     */
    private String answer;
    /**
     * Filled on the server thread with the last request's form fields; it is not cleared between
     * requests, so a later request only overwrites matching keys.
     */
    private final Map<String, String> form = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Slot 0 receives the data of a success or refusal, slot 1 the error.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "g1", "key1");
        // A static flag shared across tests, so each test starts on the global endpoint and
        // tearDown resets it.
        ContextConstantUtils.IS_CHINA = false;
        // The form must carry this value as android_id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // Port 0 lets the system choose a free loopback port, read back when building the endpoint
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // Splitting on the first "=" only keeps any "=" inside a value, and both halves
                // are URL-decoded.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            headers.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            headers.put("cg-seid", exchange.getRequestHeaders().getFirst("cg-seid"));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the global client endpoint at the stub; url adds the /passport path.
        ContextConstantUtils.setConfigParams("passport_client_endpoint", url(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        ContextConstantUtils.IS_CHINA = false;
    }

    private static String url(int port) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/passport";
    }

    private void request(Map<String, String> params) throws InterruptedException {
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                result[0] = data;
            }

            @Override
            public void onError(CGError error) {
                result[1] = error;
            }
        });
        // Returns once either callback has filled its slot, or fails after the looper helper's
        // timeout.
        MainLooper.idleUntil(() -> result[0] != null || result[1] != null);
    }

    private void requestErrorData(String body) throws InterruptedException {
        answer = body;
        // Results are cleared so each body's outcome is checked alone.
        result[0] = result[1] = null;
        RequestHelper.requestUrlErrorDataReceived(new HashMap<>(), false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                result[0] = data;
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject data) {
                result[0] = data;
                result[1] = error;
            }
        });
        // Every body sent here is a refusal or unreadable, so waiting for an error is enough.
        MainLooper.idleUntil(() -> result[1] != null);
    }

    @Test
    public void signedRequestSendsBaseParametersAndGivesTheData() throws Exception {
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("cg-seid", "seid-7");
        // Headers set here go out with the request, as the cg-seid check below shows.
        ContextConstantUtils.setRequestHeaderHM(requestHeaders);
        answer = "{\"status\":1,\"data\":{\"fpid\":\"42\"}}";
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_account_info");
        request(params);

        assertEquals("42", ((JSONObject) result[0]).getString("fpid"));
        assertEquals("g1", form.get("game_id"));
        assertEquals("get_account_info", form.get("service_name"));
        assertEquals("a1", form.get("android_id"));
        assertEquals(LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), LocalStorageUtils.KEY_GUID, null), form.get("guid"));
        // The form also carries a 32-character origin_guid beside the stored guid.
        assertEquals(32, form.get("origin_guid").length());
        // The caller's map equals the sent form afterwards, so the helper writes its base fields
        // into the map it is given.
        assertEquals(params, form);
        // The Authorization header is makeSignatureV3 over exactly the fields received, signed
        // with key "key1".
        assertEquals(EncryptionUtils.makeSignatureV3(form), headers.get("Authorization"));
        assertEquals("seid-7", headers.get("cg-seid"));
    }

    @Test
    public void refusedAnswersReportTheirErrors() throws Exception {
        // Error 9 maps to the shared IpStateLocked error, and no data is passed.
        requestErrorData("{\"status\":0,\"error\":9,\"data\":{\"msg\":\"locked\"}}");
        assertSame(CGError.IpStateLocked, result[1]);
        assertNull(result[0]);

        // Another error code becomes a CGError with that code and the msg from data, and the data
        // itself still reaches the listener.
        requestErrorData("{\"status\":0,\"error\":5,\"data\":{\"msg\":\"no such user\",\"fpid\":\"42\"}}");
        CGError error = (CGError) result[1];
        assertEquals(5, error.getErrCode());
        assertEquals("no such user", error.getErrMsg());
        assertEquals("42", ((JSONObject) result[0]).getString("fpid"));

        // A body that is not JSON ends in FailedToParseAccountResponse.
        requestErrorData("<html>busy</html>");
        assertSame(CGError.FailedToParseAccountResponse, result[1]);
    }

    @Test
    public void closedPortFailsToConnectAndChinaUsesItsEndpoint() throws Exception {
        int closedPort;
        // The socket is bound and closed at once, leaving a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ContextConstantUtils.setConfigParams("china_passport_client_endpoint", url(closedPort));
        // With the flag set the request goes to the China endpoint; the global endpoint still
        // points at the live stub, so the connect error proves the switch.
        ContextConstantUtils.IS_CHINA = true;
        request(new HashMap<>());
        assertSame(CGError.FailedToConnectToAccountServer, result[1]);
    }
}
