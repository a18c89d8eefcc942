// Stand-in for the app's server (not the real one): a small HTTP server answering /mobile4/<name>.aspx.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {

    private static final String ROOT = "/mobile4/";

    private final HttpServer http;
    private final Store store;
    private final Api api;

    private Server(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.api = new Api(store, url());
    }

    /** Starts a server with fresh state from the seed file; port 0 picks a free port. */
    public static Server start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Store store = Store.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Server server = new Server(http, store);
        http.createContext(ROOT, server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    /** The text of the last SMS (OTP or new password) the server "sent", or null. */
    public String lastSms() {
        synchronized (store) {
            return store.lastSms;
        }
    }

    public static void main(String[] a) throws IOException {
        Server server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring(ROOT.length());
            if (name.startsWith("img/") && name.endsWith(".png")) {
                // Images are not stored: every img/<name>.png request succeeds with a generated
                // placeholder, including names that were never uploaded.
                send(ex, 200, "image/png", png(name.substring(4, name.length() - 4)));
                return;
            }
            if (!name.endsWith(".aspx") || name.contains("/")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            name = name.substring(0, name.length() - ".aspx".length());
            String reply;
            try {
                // All API calls run one at a time under the store's lock, the same lock lastSms()
                // takes.
                synchronized (store) {
                    reply = api.handle(name, query(ex.getRequestURI().getRawQuery()));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Xml.fail("Server error: " + e);
            }
            boolean html = name.equalsIgnoreCase("dthinfo") && !reply.startsWith(Xml.HEAD);
            send(ex, 200, html ? "text/html; charset=utf-8" : "text/xml; charset=utf-8",
                    reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters, URL-decoded; names are case-sensitive, the first of a repeated name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            q.putIfAbsent(key, eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A small solid-colour PNG whose colour follows from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
