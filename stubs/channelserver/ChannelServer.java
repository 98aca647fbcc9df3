/* Stand-in for the channel server (a game's server), which is not rebuilt here: a small HTTP
 * server on loopback whose replies are computed from the requests. */
package channelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * init and active succeed for the one known package id; login issues a token for the certificate
 * "and____uin____token"; order checks the token and issues a new order id. Each request is
 * recorded in records and printed. A refused request answers code 1 with the reason in msg.
 */
public class ChannelServer {
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private final String packageId;
    private final Map<String, String> uidByToken = new HashMap<>();
    private int orders;

    private ChannelServer(String packageId) {
        this.packageId = packageId;
    }

    /** Starts the server once, on the host and port of the URL. */
    public static synchronized void start(String url, String packageId) throws IOException {
        if (server == null) {
            URI uri = URI.create(url);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            ChannelServer channelServer = new ChannelServer(packageId);
            server.createContext("/", channelServer::handle);
            server.start();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        Map<String, Object> reply = new HashMap<>();
        try {
            reply.put("data", new JSONObject(answer(exchange.getRequestURI().getPath(), form)));
            reply.put("code", 0);
            reply.put("msg", "ok");
        } catch (IllegalArgumentException e) {
            reply.put("code", 1);
            reply.put("msg", e.getMessage());
        }
        String text = new JSONObject(reply).toString();
        System.out.println("[channel server] " + exchange.getRequestURI().getPath() + " " + form + " -> " + text);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Map<String, String> answer(String path, Map<String, String> form) {
        Map<String, String> data = new HashMap<>();
        records.add(path + " " + form);
        switch (path) {
            case "/init":
            case "/active":
                if (!packageId.equals(form.get("package_id"))) {
                    throw new IllegalArgumentException("unknown package id " + form.get("package_id"));
                }
                break;
            case "/login":
                String[] parts = String.valueOf(form.get("certificate")).split("____");
                if (parts.length != 3 || !parts[0].equals("and")) {
                    throw new IllegalArgumentException("bad certificate");
                }
                String token = UUID.randomUUID().toString();
                uidByToken.put(token, parts[1]);
                data.put("uid", parts[1]);
                data.put("token", token);
                break;
            case "/order":
                if (!uidByToken.containsKey(form.get("token"))) {
                    throw new IllegalArgumentException("bad token");
                }
                data.put("oid", "O" + (++orders));
                break;
            case "/log":
            case "/report":
                break;
            default:
                throw new IllegalArgumentException("unknown request " + path);
        }
        return data;
    }
}
