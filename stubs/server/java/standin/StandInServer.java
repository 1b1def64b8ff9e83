/*
 * A small HTTP/1.1 server on raw sockets. Each bound port gets a daemon thread that accepts
 * connections and hands each one to a worker. The worker parses one request, adds it to the shared
 * received list and passes it to Answers. The https ports run the same flow on TLS sockets, each
 * keyed by one alias from the PKCS12 file.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to (their hosts are placeholders or out of reach): the station catalogue,
 * the radio-browser API, the SHOUTCAST legacy API and tune-in playlists, station streams with ICY metadata and
 * their playlists, the logo CDN and mirror, the feedback mail API and the crash-report collector. Answers are
 * computed from stubs/server/data and each request (see {@link Answers}).
 *
 * A small HTTP/1.1 server on plain sockets (one request per connection), because station streams need the
 * lower-case ICY headers (icy-metaint) that a JDK client looks up by exact name and that the JDK HttpServer
 * would capitalise. It binds the real ports on the addresses that stubs/server/hosts gives the hosts; https uses
 * the keys that stubs/server/certificate.sh makes in target/standin. Each request is printed.
 *
 * Tests call {@link #ensureStarted()}; as its own process: java -Djdk.net.hosts.file=stubs/server/hosts
 * -cp target/test-classes:gson.jar standin.StandInServer (from the project's root).
 */
public final class StandInServer {

    static final int[] HTTP_PORTS = {80, 3333};
    static final int[] HTTPS_PORTS = {443, 4000};
    /** Has an address of its own, whose https shows a certificate that nobody trusts: a client retries it over http. */
    static final String UNTRUSTED_HOST = "legacy.radio-vendor.example";

    static final Path HOME = Paths.get(System.getProperty("standin.home", System.getProperty("user.dir")));
    static final Path DATA = HOME.resolve("stubs/server/data");
    private static final Path KEYS = HOME.resolve("target/standin/server.p12");
    private static final String STARTED = "standin.server";

    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (the mark is a system property, shared by Robolectric's class loaders).
     * A port that is already bound is left to whoever holds it (a stand-in started by hand).
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            System.setProperty(STARTED, "started");
        }
        try {
            InetAddress address = InetAddress.getByName("api.tuner-proxy.example");
            InetAddress legacy = InetAddress.getByName(UNTRUSTED_HOST);
            for (int port : HTTP_PORTS) {
                listen(new ServerSocket(), address, port, false);
            }
            if (!legacy.equals(address)) {
                listen(new ServerSocket(), legacy, 80, false);
            }
            if (!Files.exists(KEYS)) {
                System.out.println("stand-in: no " + KEYS + " (mvn generate-test-resources makes it): no https");
                return;
            }
            for (int port : HTTPS_PORTS) {
                listen(tls("standin").getServerSocketFactory().createServerSocket(), address, port, true);
            }
            if (!legacy.equals(address)) {
                listen(tls("untrusted").getServerSocketFactory().createServerSocket(), legacy, 443, true);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server (run with -Djdk.net.hosts.file=stubs/server/hosts)", e);
        }
    }

    /** What the server started in this class loader received: "METHOD url" and, for a body, a line with it. */
    public static List<String> received() {
        return received;
    }

    private static void listen(ServerSocket socket, InetAddress address, int port, boolean https) throws IOException {
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(address, port));
        } catch (BindException e) {
            System.out.println("stand-in: port " + port + " is in use, left to the server that holds it");
            socket.close();
            return;
        }
        System.out.println("stand-in: " + (https ? "https" : "http") + " on " + address.getHostAddress() + ":" + port);
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client, port, https));
                } catch (Exception | Error e) {
                    System.out.println("stand-in: port " + port + ": " + e);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "stand-in accept " + port);
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket socket, int port, boolean https) {
        Request r = null;
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            r = Request.read(new BufferedInputStream(s.getInputStream()), s.getOutputStream(), port, https);
            if (r == null) {
                return;
            }
            String line = r.method + " " + r.url();
            received.add(r.body.length > 0 ? line + "\n" + new String(r.body, StandardCharsets.UTF_8) : line);
            Answers.answer(r);
        } catch (Exception e) {
            System.out.println("stand-in: " + (r != null ? r.method + " " + r.url() + ": " : "") + e);
        }
    }

    /** TLS with one of the keys that stubs/server/certificate.sh made ("standin" or "untrusted"). */
    private static SSLContext tls(String alias) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (InputStream in = Files.newInputStream(KEYS)) {
            keys.load(in, password);
        }
        for (String other : Collections.list(keys.aliases())) {
            if (!other.equals(alias)) {
                keys.deleteEntry(other);
            }
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        // The first provider's TLS: inside Robolectric that is Conscrypt, whose coming first breaks the JDK's own.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    /** One HTTP request, and the means to answer it (the connection closes after the answer). */
    static final class Request {
        String method;
        String target;
        String path;
        String host;
        int port;
        boolean https;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        byte[] body = new byte[0];
        OutputStream out;

        static Request read(InputStream in, OutputStream out, int port, boolean https) throws IOException {
            String first = line(in);
            if (first == null || first.isEmpty()) {
                return null;
            }
            Request r = new Request();
            String[] parts = first.split(" ");
            if (parts.length < 3) {
                throw new IOException("bad request line: " + first);
            }
            r.method = parts[0];
            r.target = parts[1];
            r.port = port;
            r.https = https;
            r.out = out;
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    // A header that repeats keeps only its last value here, where HTTP treats
                    // repeated fields as one comma-joined list.
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            String host = r.headers.getOrDefault("host", "");
            r.host = (host.contains(":") ? host.substring(0, host.indexOf(':')) : host).toLowerCase();
            URI uri = URI.create(r.target);
            r.path = uri.getPath() != null ? uri.getPath() : "/";
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(size));
                    line(in);
                }
                // Only one line is read after the zero-size chunk, so trailer fields, which
                // HTTP/1.1 allows there, are not consumed or stored.
                line(in);
            } else if (r.headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(r.headers.get("content-length"))));
            }
            r.body = body.toByteArray();
            return r;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    return bytes.size() > 0 ? bytes.toString(StandardCharsets.ISO_8859_1) : null;
                }
                if (c != '\r') {
                    bytes.write(c);
                }
            }
            return bytes.toString(StandardCharsets.ISO_8859_1);
        }

        String url() {
            boolean defaultPort = port == (https ? 443 : 80);
            return (https ? "https://" : "http://") + host + (defaultPort ? "" : ":" + port) + target;
        }

        String header(String name) {
            return headers.get(name);
        }

        /** Writes the status line and headers (lower-case names, as given in pairs); then the body, unless HEAD. */
        void send(int status, String type, byte[] content, String... extra) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            if (type != null) {
                head.append("content-type: ").append(type).append("\r\n");
            }
            if (content != null) {
                head.append("content-length: ").append(content.length).append("\r\n");
            }
            for (int i = 0; i + 1 < extra.length; i += 2) {
                head.append(extra[i]).append(": ").append(extra[i + 1]).append("\r\n");
            }
            // Every answer ends the connection, unlike HTTP/1.1's default of persistent
            // connections, so a client must open a new connection for each request.
            head.append("connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (content != null && !"HEAD".equals(method)) {
                out.write(content);
            }
            out.flush();
            System.out.println("stand-in: " + method + " " + url() + " -> " + status);
        }

        void send(int status, String type, String content, String... extra) throws IOException {
            send(status, type + "; charset=utf-8", content.getBytes(StandardCharsets.UTF_8), extra);
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 304: return "Not Modified";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 422: return "Unprocessable Entity";
                // A status missing from this switch gets the reason phrase "Status" rather than
                // its standard one, for example 500 or 302.
                default: return "Status";
            }
        }
    }
}
