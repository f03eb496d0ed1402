// The replacement for the account and payment servers, which can't be reached from here.
// One small server (JDK com.sun.net.httpserver only) answers every host name the SDK uses, over
// http and https on 127.0.0.1, from one in-memory store: the user centre (/PayCenter/user/*, see
// Accounts) and the Google Play order server (/pay/googleplay, see Payments).
//
// Start: java -cp <classes> stubserver.StubServer
// System properties (defaults): stub.http (80), stub.https (443),
// stub.keystore (target/stub.p12, password stubpass, made by stubs/make-cert.sh),
// stub.log (target/stub-server.log). If a port is already taken, another instance is serving:
// say so and exit 0.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();
    private static PrintWriter logFile;

    private static final Accounts accounts = new Accounts();
    private static final Payments payments = new Payments();

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.getInteger("stub.http", 80);
        int httpsPort = Integer.getInteger("stub.https", 443);
        String keystore = System.getProperty("stub.keystore", "target/stub.p12");
        String logPath = System.getProperty("stub.log", "target/stub-server.log");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
        } catch (BindException e) {
            if (String.valueOf(e.getMessage()).contains("in use")) {
                System.out.println("stub server already running (port " + httpPort + " or "
                        + httpsPort + " in use); this instance exits");
                System.exit(0);
            }
            throw e;
        }

        if (!new File(keystore).isFile()) {
            System.err.println("stub server: keystore " + keystore
                    + " not found; make it with: sh stubs/make-cert.sh");
            System.exit(1);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        File log = new File(logPath);
        if (log.getParentFile() != null) {
            log.getParentFile().mkdirs();
        }
        logFile = new PrintWriter(new FileWriter(log, StandardCharsets.UTF_8, true), true);

        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("START http 127.0.0.1:" + httpPort + " https 127.0.0.1:" + httpsPort
                + " keystore " + keystore);
    }

    /** One request: read the form, let the store answer, send 200 JSON (or 404), log one line. */
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply = null;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            p.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (StubServer.class) {
                if (path.startsWith("/PayCenter/user/")) {
                    reply = accounts.handle(path.substring("/PayCenter/user/".length()), p);
                } else if (path.equals("/pay/googleplay")) {
                    reply = payments.handle(p);
                }
            }
        } catch (RuntimeException e) {
            log("ERROR " + path + " " + e);
            reply = null;
        }
        byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        int status = reply == null ? 404 : 200;
        ex.getResponseHeaders().set("Content-Type",
                reply == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        log("REQ " + (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + host + path + paramsForLog(p) + " -> " + status + " " + (reply == null ? "" : reply));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return p;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** " key=value ..." with passwords masked and long values cut. */
    private static String paramsForLog(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            if (e.getKey().toLowerCase().contains("password")) {
                v = v.isEmpty() ? "" : "***";
            } else if (v.length() > 60) {
                v = v.substring(0, 60) + "...";
            }
            sb.append(' ').append(e.getKey()).append('=').append(v.replace('\n', ' '));
        }
        return sb.toString();
    }

    /** One line to stdout and to the log file: "<time> <text>". */
    static synchronized void log(String text) {
        String line = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + text;
        System.out.println(line);
        if (logFile != null) {
            logFile.println(line);
        }
    }

    // ---- tiny JSON helpers (the requests carry only flat JSON objects) ----

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The value of a top-level string (or bare number) member, or null. */
    static String jsonField(String json, String key) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + Pattern.quote(key)
                + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[-0-9.eE+]+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        String v = m.group(1);
        Matcher s = STRING.matcher(v);
        return s.matches() ? unescape(s.group(1)) : v;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }
}
