package sdkserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stand-in for the SDK's server, a sign-in and billing service that is not rebuilt here: a small
 * HTTP server on 127.0.0.1 taking the SDK's form POSTs (service, appid, data, sign). A wrong app id
 * or sign is refused; each service answers {"state":{"code","msg"},"data":{...}} computed from the
 * request, code 1 meaning done.
 */
public class SdkServer {

    /**
     * Each accepted request: its service and data, in the order they came.
     */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    /**
     * The services by name; each takes the request's data and gives the whole reply.
     */
    public final Map<String, Function<JSONObject, JSONObject>> services = new ConcurrentHashMap<>();

    /**
     * The account name given to each registered device id.
     */
    final Map<String, String> accounts = new ConcurrentHashMap<>();

    private final String appId;
    private final String appKey;
    private HttpServer server;

    public SdkServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        services.put("sdk.game.initsdk", data -> {
            String udid = data.getString("udid");
            if (udid == null || udid.isEmpty()) {
                return fail("udid不能为空");
            }
            JSONObject answer = new JSONObject();
            answer.put("username", accounts.computeIfAbsent(udid, u -> "myx" + (100000 + accounts.size())));
            return ok(answer);
        });
        services.put("sdk.game.event", data -> ok(new JSONObject()));
        AccountServices.register(this);
        PayServices.register(this);
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the address the SDK is to post to.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.php", this::handle);
        server.createContext("/pay", exchange -> send(exchange, "text/html", PayServices.PAGE));
        server.start();
        return url("/index.php");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static JSONObject ok(JSONObject data) {
        return reply(1, "成功", data);
    }

    public static JSONObject fail(String msg) {
        return reply(0, msg, new JSONObject());
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        JSONObject state = new JSONObject();
        state.put("code", code);
        state.put("msg", msg);
        JSONObject reply = new JSONObject();
        reply.put("state", state);
        reply.put("data", data);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String service = form.get("service");
        String data = form.get("data");
        JSONObject reply;
        if (!appId.equals(form.get("appid")) || data == null
                || !md5(service + appId + data + appKey).equals(form.get("sign"))) {
            reply = reply(-1, "签名错误", new JSONObject());
        } else if (!services.containsKey(service)) {
            reply = reply(-1, "未知服务 " + service, new JSONObject());
        } else {
            JSONObject request = JSONObject.parseObject(data);
            JSONObject logged = new JSONObject();
            logged.put("service", service);
            logged.put("data", request);
            requests.add(logged);
            reply = services.get(service).apply(request);
        }
        send(exchange, "application/json", reply.toJSONString());
    }

    static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
