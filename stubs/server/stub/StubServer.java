/*
 * Serves every path through one handler that takes the form from the query on GET and from the
 * body otherwise, and logs it to requests before dispatching. Login accepts any non-empty user and
 * password with a new random UUID, else 401. /sports/last returns the latest stored recordDate for
 * the serialNo, or 0; /sports/day stores a day only when the six number fields parse and serialNo
 * is set, replacing that date's record.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, which can't be had here: a plain in-memory server on loopback for
 * the login and the store of uploaded sports days. Form-encoded requests, plain-text answers.
 * By itself: java stubs/server/stub/StubServer.java 8080
 */
public class StubServer {
    private static final String[] NUMBER_FIELDS =
            {"recordDate", "stepNumber", "distance", "calorie", "sportsDuration", "sportsType"};

    /** Stored days by band serial number, then by recordDate in seconds. */
    public final Map<String, TreeMap<Integer, Map<String, String>>> days = new ConcurrentHashMap<>();
    /** Each request's path and form, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + form);
            Map<String, String> values = parse(form);
            switch (path) {
                case "/login":
                    boolean ok = !isEmpty(values.get("user")) && !isEmpty(values.get("password"));
                    answer(exchange, ok ? 200 : 401, ok ? UUID.randomUUID().toString() : "refused");
                    break;
                case "/sports/last":
                    TreeMap<Integer, Map<String, String>> stored = days.get(String.valueOf(values.get("serialNo")));
                    answer(exchange, 200, String.valueOf(stored == null ? 0 : stored.lastKey()));
                    break;
                case "/sports/day":
                    if (!isValidDay(values)) {
                        answer(exchange, 400, "bad field");
                        break;
                    }
                    days.computeIfAbsent(values.get("serialNo"), serialNo -> new TreeMap<>())
                            .put(Integer.parseInt(values.get("recordDate")), values);
                    System.out.println("stored day " + values);
                    answer(exchange, 200, "ok");
                    break;
                default:
                    answer(exchange, 404, "not found");
            }
        });
        server.start();
    }

    private static boolean isValidDay(Map<String, String> values) {
        try {
            for (String field : NUMBER_FIELDS) {
                Integer.parseInt(values.get(field));
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return !isEmpty(values.get("serialNo"));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new StubServer(Integer.parseInt(args[0])).getPort();
        System.out.println("stub server on http://127.0.0.1:" + port);
    }
}
