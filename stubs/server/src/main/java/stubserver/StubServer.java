package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (not available here): answers the calls of the app's ApiService on this
 * machine's loopback, in the BaseResult shape {ReturnCode, msg, ReturnObject}. Its data lives in memory for
 * the run ({@link Store}); each area of the app registers its routes in {@link #StubServer(int)}.
 * Start: {@code mvn -q -pl stubs/server exec:java -Dexec.args=8088}.
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        AccountRoutes.register(this);
        QiniuRoutes.register(this);
        WalletRoutes.register(this);
        CollegeRoutes.register(this);
        ProfileRoutes.register(this);
        StoreRoutes.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** The base URL the app's "drawpanel.url_base" setting takes. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a route. The pattern is a path relative to the base URL, with {name} segments; letter case counts.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        Object answer;
        int code = 200;
        String msg = "ok";
        try {
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                m = r.pattern.matcher(path);
                if (r.method.equalsIgnoreCase(ex.getRequestMethod()) && m.matches()) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                throw new ApiException(404, "接口不存在: " + ex.getRequestMethod() + " " + path);
            }
            Req req = new Req(this, ex, route.names, m);
            answer = route.handler.handle(req);
            if (ex.getResponseCode() != -1) {
                return; // the handler has answered itself (a plain HTTP answer, e.g. the Qiniu upload host's)
            }
            if (answer instanceof byte[]) {
                send(ex, 200, (byte[]) answer, "application/octet-stream");
                return;
            }
        } catch (ApiException e) {
            code = e.code;
            msg = e.getMessage();
            answer = null;
        } catch (RuntimeException e) {
            code = 400;
            msg = "请求有误: " + e;
            answer = null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("ReturnCode", code);
        result.addProperty("msg", msg);
        result.add("ReturnObject", GSON.toJsonTree(answer));
        send(ex, 200, GSON.toJson(result).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public interface Handler {
        Object handle(Req req) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]*)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pattern.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }

        final Handler handler;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Stub server listening at " + server.url());
    }
}
