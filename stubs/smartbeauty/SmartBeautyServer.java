// Stand-in for the SmartBeauty upload service that utils/APPUtils.java addData and addMembrane POST
// to (/SmartBeauty/login/insert_device, /SmartBeauty/login/insert_membrane), for the start and tests.
package smartbeauty;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 taking the app's form posts. Every form received is kept (path,
 * fields, api-version header). The reply is JSON for bean/JSONMessage: {"resultCode":"200",...} when
 * the form has a non-empty mac, else {"resultCode":"400","error_code":"400",...}; both with HTTP 200.
 */
public class SmartBeautyServer {
    public static final String DEVICE_PATH = "/SmartBeauty/login/insert_device";
    public static final String MEMBRANE_PATH = "/SmartBeauty/login/insert_membrane";

    /** One received form. */
    public static final class Form {
        public final String path;
        public final Map<String, String> fields;
        public final String apiVersion;

        Form(String path, Map<String, String> fields, String apiVersion) {
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
            this.apiVersion = apiVersion;
        }

        @Override
        public String toString() {
            return path + " " + fields + " api-version=" + apiVersion;
        }
    }

    private final List<Form> forms = new ArrayList<>();
    private HttpServer server;

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:40123 */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(DEVICE_PATH, this::handle);
        server.createContext(MEMBRANE_PATH, this::handle);
        server.start();
        return baseUrl();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Full URL of insert_device, the form APPUtils.devUrlStr takes. */
    public String deviceUrl() {
        return baseUrl() + DEVICE_PATH;
    }

    /** Full URL of insert_membrane, the form APPUtils.membraneUrlStr takes. */
    public String membraneUrl() {
        return baseUrl() + MEMBRANE_PATH;
    }

    /** The forms received so far, oldest first. */
    public synchronized List<Form> forms() {
        return new ArrayList<>(forms);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            fields.putAll(parseForm(query));
        }
        synchronized (this) {
            forms.add(new Form(exchange.getRequestURI().getPath(), fields,
                    exchange.getRequestHeaders().getFirst("api-version")));
        }
        String mac = fields.get("mac");
        String json = mac == null || mac.isEmpty()
                ? "{\"resultCode\":\"400\",\"error_code\":\"400\",\"message\":\"mac is required\"}"
                : "{\"resultCode\":\"200\",\"message\":\"success\"}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    /** application/x-www-form-urlencoded, as Volley encodes getParams(). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
