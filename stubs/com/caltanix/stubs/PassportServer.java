/*
 * Stand-in for the publisher's passport (account) server, which can't be reached here. A small
 * HTTP server on a loopback port, holding accounts in memory. It checks each request's
 * Authorization signature with the game key and answers get_account_info, removeUser,
 * cancelRemove and checkSnsToken as {"status":1,"data":{...}}, or refuses with
 * {"status":0,"error":N,"data":{"msg":...}}.
 */
package com.caltanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportServer {
    public static final int ERROR_BAD_SIGNATURE = 101;
    public static final int ERROR_WRONG_STATUS = 102;
    public static final int ERROR_BAD_SNS_TOKEN = 103;
    public static final int ERROR_UNKNOWN_METHOD = 104;

    private static final int NORMAL = 0;
    private static final int REMOVING = 1;

    private final String gameKey;
    /** fpid to its general removal status; an account not seen yet is Normal. */
    private final Map<String, Integer> accounts = new HashMap<>();
    /** platform_id ("fb:123") to {access token, fpid}. */
    private final Map<String, String[]> snsBindings = new HashMap<>();
    private HttpServer server;

    public PassportServer(String gameKey) {
        this.gameKey = gameKey;
    }

    /** Starts on a free loopback port. */
    public PassportServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/passport";
    }

    public void stop() {
        server.stop(0);
    }

    /** Binds the social account platform_id, signed in with accessToken, to fpid. */
    public synchronized void bindSns(String platformId, String accessToken, String fpid) {
        snsBindings.put(platformId, new String[]{accessToken, fpid});
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = sign(params).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    ? answer(params).toString()
                    : refuse(ERROR_BAD_SIGNATURE, "signature mismatch", new JSONObject()).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(Map<String, String> params) throws JSONException {
        String method = String.valueOf(params.get("method"));
        String fpid = params.get("fpid");
        switch (method) {
            case "get_account_info":
                return success(statusData(fpid));
            case "removeUser":
                return step(fpid, NORMAL, REMOVING);
            case "cancelRemove":
                return step(fpid, REMOVING, NORMAL);
            case "checkSnsToken":
                String[] binding = snsBindings.get(params.get("platform_id"));
                if (binding == null || !binding[0].equals(params.get("access_token"))) {
                    return refuse(ERROR_BAD_SNS_TOKEN, "invalid social token", new JSONObject());
                }
                return success(new JSONObject().put("fpid", binding[1]));
            default:
                return refuse(ERROR_UNKNOWN_METHOD, "unknown method " + method, new JSONObject());
        }
    }

    /** Moves the account from one status to another, refused from any other status. */
    private JSONObject step(String fpid, int from, int to) throws JSONException {
        if (accounts.getOrDefault(fpid, NORMAL) != from) {
            return refuse(ERROR_WRONG_STATUS, "the account status does not allow this", statusData(fpid));
        }
        accounts.put(fpid, to);
        return success(statusData(fpid));
    }

    private JSONObject statusData(String fpid) throws JSONException {
        int status = accounts.getOrDefault(fpid, NORMAL);
        return new JSONObject().put("fpid", fpid)
                .put("remove_status_code", status)
                .put("remove_status_code_general", status);
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject refuse(int error, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("status", 0).put("error", error).put("data", data.put("msg", msg));
    }

    private String sign(Map<String, String> sortedParams) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(gameKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
