/*
 * Stand-in for the app's API server, which can't be had here: a small JDK HTTP server on this machine
 * answering the endpoints the app calls. Every answer is computed from the request and from the data
 * files in stubs/data (app config, products, newest version, MAC-prefix makers, users); users made by
 * the pseudo login, orders, check logs and reports are kept in memory. Files under stubs/data/files are
 * served at /files/ (the update's package, the act picture).
 * Start on its own: java -cp target/classes:<gson> com.melnetec.sxttpjc.stubserver.ApiServer [port]
 */
package com.melnetec.sxttpjc.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    private static HttpServer server;
    private final File dataDir = new File(System.getProperty("stubs.dir", "stubs"), "data");
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonElement> checkLogs = new ArrayList<>();
    private final List<JsonElement> reports = new ArrayList<>();

    /** Starts once per process on 127.0.0.1:port; a port already taken counts as already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        }
        ApiServer instance = new ApiServer();
        for (JsonElement user : instance.readJson("users.json").getAsJsonArray()) {
            instance.usersByToken.put(user.getAsJsonObject().get("token").getAsString(), user.getAsJsonObject());
        }
        server.createContext("/", instance::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18321);
        System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject user = usersByToken.get(exchange.getRequestHeaders().getFirst("token"));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/files/")) {
                File file = new File(dataDir, path.substring(1));
                if (!file.isFile() || path.contains("..")) {
                    send(exchange, 404, "application/octet-stream", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            switch (path) {
                case "/api/config/loadAppConfig": {
                    JsonObject config = new JsonObject();
                    for (Map.Entry<String, JsonElement> entry : readJson("app_config.json").getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        config.addProperty(entry.getKey(), value.isJsonPrimitive() ? value.getAsString()
                                : value.toString().replace("\"/files/", "\"" + host + "/files/"));
                    }
                    ok(exchange, config);
                    break;
                }
                case "/api/config/appUpgradeInfo": {
                    JsonObject version = readJson("version.json").getAsJsonObject();
                    if (!"ANDROID".equals(query.get("appType"))) {
                        ok(exchange, null);
                        break;
                    }
                    String file = version.remove("file").getAsString();
                    boolean newer = compareVersions(version.get("version").getAsString(), query.getOrDefault("appVersion", "0")) > 0;
                    version.addProperty("isEnabled", newer);
                    version.addProperty("androidPackageUrl", newer ? host + "/files/" + file : "");
                    ok(exchange, version);
                    break;
                }
                case "/api/macAddress/find": {
                    String mac = query.getOrDefault("macCode", "").replace('-', ':').toUpperCase();
                    if (!mac.matches("([0-9A-F]{2}:){2}[0-9A-F]{2}.*")) {
                        fail(exchange, 400, "mac地址无效");
                        break;
                    }
                    JsonElement company = readJson("mac_makers.json").getAsJsonObject().get(mac.substring(0, 8));
                    JsonObject data = null;
                    if (company != null) {
                        data = new JsonObject();
                        data.add("company", company);
                    }
                    ok(exchange, data);
                    break;
                }
                case "/api/login/pseudoLogin": {
                    JsonObject newUser = new JsonObject();
                    newUser.addProperty("uid", "" + (usersByToken.size() + 1));
                    newUser.addProperty("token", UUID.randomUUID().toString());
                    newUser.addProperty("name", "游客" + newUser.get("uid").getAsString());
                    newUser.addProperty("deviceId", body.has("deviceId") ? body.get("deviceId").getAsString() : "");
                    newUser.addProperty("isVip", "false");
                    usersByToken.put(newUser.get("token").getAsString(), newUser);
                    ok(exchange, newUser);
                    break;
                }
                case "/api/user/getMemberInfo": {
                    if (user == null) {
                        fail(exchange, 401, "请先登录");
                        break;
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("uid", user.get("uid").getAsString());
                    info.addProperty("isVip", user.get("isVip").getAsString());
                    info.addProperty("vipEndDate", user.has("vipEndDate") ? user.get("vipEndDate").getAsString() : "");
                    ok(exchange, info);
                    break;
                }
                case "/api/product/listProduct": {
                    JsonArray products = new JsonArray();
                    for (JsonElement product : readJson("products.json").getAsJsonArray()) {
                        if (product.getAsJsonObject().get("position").getAsString().equals(query.get("position"))) {
                            products.add(product);
                        }
                    }
                    ok(exchange, products);
                    break;
                }
                case "/api/order/order": {
                    JsonObject product = null;
                    for (JsonElement item : readJson("products.json").getAsJsonArray()) {
                        if (item.getAsJsonObject().get("id").getAsString().equals(body.has("productId") ? body.get("productId").getAsString() : "")) {
                            product = item.getAsJsonObject();
                        }
                    }
                    int payType = body.has("payType") ? body.get("payType").getAsInt() : -1;
                    if (product == null || (payType != 0 && payType != 1)) {
                        fail(exchange, 400, product == null ? "商品不存在" : "不支持的支付方式");
                        break;
                    }
                    JsonObject order = new JsonObject();
                    order.addProperty("orderNo", "NO" + (orders.size() + 1));
                    order.addProperty("productId", product.get("id").getAsString());
                    order.add("amount", product.get("price"));
                    order.addProperty("payType", payType);
                    order.addProperty("uid", user == null ? "" : user.get("uid").getAsString());
                    orders.add(order);
                    ok(exchange, order);
                    break;
                }
                case "/api/checkLog/createCheckLog":
                    body.addProperty("uid", user == null ? "" : user.get("uid").getAsString());
                    checkLogs.add(body);
                    ok(exchange, new com.google.gson.JsonPrimitive(true));
                    break;
                case "/api/report/report":
                    reports.add(body);
                    ok(exchange, new com.google.gson.JsonPrimitive(reports.size()));
                    break;
                default:
                    fail(exchange, 404, "接口不存在 " + path);
            }
        } catch (RuntimeException e) {
            fail(exchange, 500, "服务器错误 " + e);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static void ok(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("code", 200);
        response.addProperty("msg", "success");
        response.add("data", data);
        send(exchange, 200, "application/json", new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
