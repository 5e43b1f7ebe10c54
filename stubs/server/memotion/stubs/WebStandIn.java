/*
 * Stand-in for the internet hosts the app calls (no network here). One server on 127.0.0.1:80 and
 * :443 (stubs/hosts points the names here; the build's self-signed certificate covers the HTTPS
 * names) answers by the request's Host header: the weather API computes its answer, the emotion
 * analysis service is Analysis, speech recognition is Speech, and every other path is served
 * from a content file, target/www/<host>/<path> before stubs/www/<host>/<path>.
 */
package memotion.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers for all imitated hosts from one local handler, routing each request by its Host header
 * and path. Anything not computed is read from content files, so those responses only reflect what
 * the files hold.
 */
public final class WebStandIn implements HttpHandler {

    /** Content roots, the first that holds a path wins. */
    static final File[] ROOTS = { new File("target/www"), new File("stubs/www") };

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("memotion.stubs.started") != null) {
            return;
        }
        WebStandIn handler = new WebStandIn();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stubs/stubs.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty("memotion.stubs.started", "true");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/weather")) {
                send(exchange, 200, "application/json", Weather.answer(query, System.currentTimeMillis()));
            } else if (host.equals("www.google.com") && path.startsWith("/speech-api/")) {
                send(exchange, 200, "application/json", Speech.recognise(body));
            } else if (host.equals("beta.beyondverbal.com")) {
                Analysis.handle(exchange, path, query, body);
            } else {
                serveFile(exchange, host, path, exchange.getRequestURI().getRawQuery());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    /** path, or for a folder its file named after the query (e.g. sign=Leo), else its index.html. */
    static File contentFile(String host, String path, String rawQuery) {
        for (File root : ROOTS) {
            File file = new File(new File(root, host), path);
            if (file.isDirectory()) {
                // A folder path is answered with the file named after its raw query, with slashes
                // turned to underscores, or else with its index.html. Real hosts choose their
                // content themselves.
                File byQuery = rawQuery == null ? null : new File(file, rawQuery.replace('/', '_'));
                file = byQuery != null && byQuery.isFile() ? byQuery : new File(file, "index.html");
            }
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static void serveFile(HttpExchange exchange, String host, String path, String rawQuery) throws IOException {
        File file = contentFile(host, path, rawQuery);
        if (file == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String start = new String(content, 0, Math.min(content.length, 5), StandardCharsets.ISO_8859_1);
        // The content type is guessed from the file's first five bytes, and anything not
        // recognised is sent as image/jpeg. Real hosts declare their own type.
        String type = start.startsWith("<?xml") ? "application/xml" : start.startsWith("<") ? "text/html; charset=utf-8"
                : start.startsWith("{") || start.startsWith("[") ? "application/json"
                : start.startsWith("\u0089PNG") ? "image/png" : "image/jpeg";
        send(exchange, 200, type, content);
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // a client that never finishes its stream still leaves what it sent
        }
        return out.toByteArray();
    }
}
