/*
 * Stand-in for the game platform's servers (api, passport, pay and log hosts), which can't be
 * reached from here. One HttpServer on 127.0.0.1 does the real work of each path from what it
 * is sent: it names itself as every backup domain, signs in guests, checks the sign and session
 * of token requests, makes order ids and reports their status, and keeps the params of every
 * request so tests and the start program can see what the client sent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<>(); // path -> params
    private final Map<String, String> sessions = new HashMap<>();            // uid -> sessionid
    private final Map<String, Integer> orderStatus = new HashMap<>();        // orderID -> 0 unpaid, 1 paid
    private int nextUid = 10001;
    private int nextOrder = 100001;
    private String lastOrderId;
    private HttpServer server;
    private ExecutorService executor;

    public PlatformServer(String appKey) {
        this.appKey = appKey;
    }

    public synchronized PlatformServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> r : requests) {
            if (r.getKey().startsWith(path)) list.add(new LinkedHashMap<>(r.getValue()));
        }
        return list;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /**
     * Orders turn paid only through this call, because no request path here ever sets status 1. A
     * test must call it after getOrderID before pay_query reports the order paid. On the
     * platform's pay host, an order becomes paid when the payment channel actually takes the
     * money.
     */
    public synchronized void markPaid(String orderId) {
        if (!orderStatus.containsKey(orderId)) throw new IllegalArgumentException("no order " + orderId);
        orderStatus.put(orderId, 1);
    }

    public synchronized void clear() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(path, decodeForm(body));
            if (answer == null) {
                code = 404;
                answer = result(0, "not found");
            }
        } catch (RuntimeException e) {
            answer = result(0, "请求错误: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> params) {
        requests.add(Map.entry(path, params));
        if (path.startsWith("/api/backup_domain.php")) return backupDomains();
        if (path.startsWith("/passport.php")) return guestLogin(params);
        if (path.startsWith("/user/getToken/")) return token(params);
        if (path.startsWith("/pay/getOrderID/")) return orderId(params);
        if (path.startsWith("/api/pay_query.php")) return payQuery(params);
        if (path.startsWith("/log/sdkErrorLog.php") || path.startsWith("/api/sdk_up_data.php")) return result(1, "ok");
        return null;
    }

    private JsonObject backupDomains() {
        JsonObject domains = new JsonObject();
        for (String name : new String[] {"apisdk", "pay", "gdtapi", "www", "msdk", "api_sdk", "payapi", "userlg"}) {
            domains.addProperty(name, "http://127.0.0.1:" + server.getAddress().getPort());
        }
        JsonArray lists = new JsonArray();
        lists.add(domains);
        JsonObject answer = result(1, "成功");
        answer.add("lists", lists);
        return answer;
    }

    private JsonObject guestLogin(Map<String, String> p) {
        if (!"guest".equals(p.get("do"))) return result(0, "不支持的操作");
        String uid = String.valueOf(nextUid++);
        String sessionId = randomHex();
        sessions.put(uid, sessionId);
        JsonObject answer = result(1, "登录成功");
        answer.addProperty("uid", uid);
        answer.addProperty("username", "guest" + uid);
        answer.addProperty("sessionid", sessionId);
        return answer;
    }

    private JsonObject token(Map<String, String> p) {
        String extension = p.getOrDefault("extension", "");
        String signed;
        try {
            signed = "appID=" + p.getOrDefault("appID", "") + "channelID=" + p.getOrDefault("channelID", "")
                    + "extension=" + URLDecoder.decode(extension, StandardCharsets.UTF_8) + appKey;
        } catch (IllegalArgumentException e) {
            return result(2, "签名错误");
        }
        if (!md5(signed).equals(p.get("sign"))) return result(2, "签名错误");
        String uid = sessionUid(extension);
        if (uid == null) return result(3, "登录已失效，请重新登录");
        JsonObject data = new JsonObject();
        data.addProperty("userID", Integer.parseInt(uid));
        data.addProperty("sdkUserID", uid);
        data.addProperty("username", "guest" + uid);
        data.addProperty("token", randomHex());
        data.addProperty("extension", extension);
        JsonObject answer = result(1, "");
        answer.add("data", data);
        return answer;
    }

    /** The uid of a guest sign-in answer whose sessionid is the one kept for it, else null. */
    private String sessionUid(String extension) {
        try {
            JsonObject login = JsonParser.parseString(extension).getAsJsonObject();
            String uid = login.get("uid").getAsString();
            return login.get("sessionid").getAsString().equals(sessions.get(uid)) ? uid : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject orderId(Map<String, String> p) {
        int price;
        try {
            price = Integer.parseInt(p.get("price"));
        } catch (NumberFormatException e) {
            return result(0, "金额错误");
        }
        if (price <= 0) return result(0, "金额错误");
        String orderId = "TW" + nextOrder++;
        orderStatus.put(orderId, 0);
        lastOrderId = orderId;
        JsonObject answer = result(1, "");
        answer.addProperty("data", orderId);
        return answer;
    }

    private JsonObject payQuery(Map<String, String> p) {
        String orderId = p.get("orderID");
        if (orderId == null || !orderStatus.containsKey(orderId)) return result(0, "订单不存在");
        JsonObject data = new JsonObject();
        data.addProperty("orderID", orderId);
        data.addProperty("status", orderStatus.get(orderId));
        JsonObject answer = result(1, "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject result(int ret, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> decodeForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
