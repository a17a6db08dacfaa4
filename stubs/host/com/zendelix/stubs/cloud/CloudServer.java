package com.zendelix.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Stand-in for the cloud service (partner.videohub.example and camera-api.example; contract in
 * shared/server-api.md): one HTTPS server on 127.0.0.1 (TLS 1.2, ECDHE_RSA) whose certificate is
 * made when it starts and added to the JVM's trust store. Endpoint groups register routes by path
 * prefix (AccountApi, CameraListApi, CameraSettingApi ...) and answer from CloudData, which is
 * loaded from stubs/cloud-seed.json.
 *
 * Tests: CloudServer.start() (one per JVM), CloudServer.data(), CloudServer.reset(). Standalone:
 * main(). JVM settings: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=...p12
 * -Djavax.net.ssl.trustStorePassword=changeit; -Dcloud.port (443), -Dcloud.seed.
 */
public final class CloudServer {
    public static final String MAIN_HOST = "partner.videohub.example";
    public static final String CAMERA_HOST = "camera-api.example";
    static final String SAN = "dns:partner.videohub.example,dns:camera-api.example,dns:www.vendor.example,dns:localhost";
    private static final String HOLDER = "cloud-stub-server";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Answers one request: a JSONObject/JSONArray (JSON), a String (plain text), byte[] (PNG). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static CloudServer instance;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Thread holder;
    private final CloudData data;
    private boolean stopped;

    /** Registers a handler for MAIN_HOST paths equal to or below pathPrefix. */
    public static void route(String pathPrefix, Handler handler) {
        route(MAIN_HOST, pathPrefix, handler);
    }

    public static synchronized void route(String host, String pathPrefix, Handler handler) {
        ROUTES.put(host + " " + trim(pathPrefix), handler);
    }

    private static void registerAll() {
        AccountApi.register();
        CameraListApi.register();
        CameraSettingApi.register();
        SetupApi.register();
        AifaApi.register();
        AccountPageApi.register();
        EventFilmApi.register();
        LiveApi.register();
        SettingsApi.register();
        ShareApi.register();
    }

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized CloudServer start() {
        if (instance == null) {
            try {
                stopOtherLoader();
                registerAll();
                instance = new CloudServer();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in failed to start", e);
            }
        }
        return instance;
    }

    public static CloudData data() {
        return start().data;
    }

    /** Reloads the seed and drops every session. */
    public static void reset() {
        CloudData d = data();
        synchronized (d) {
            d.load(seedPath());
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (CloudServer.class) {
            if (stopped) return;
            stopped = true;
            server.stop(0);
            pool.shutdownNow();
            holder.interrupt();
            if (instance == this) instance = null;
        }
    }

    public static void main(String[] args) throws Exception {
        CloudServer s = start();
        CloudData.Account demo = s.data.accounts.values().iterator().next();
        System.out.println("Cloud stand-in on https://" + InetAddress.getByName(MAIN_HOST).getHostAddress() + ":" + s.port() + " for " + MAIN_HOST
                + " and " + CAMERA_HOST);
        System.out.println("Trust store " + trustStorePath() + ", certificate "
                + trustStorePath().getParent().resolve("stub-cloud.pem"));
        System.out.println("Seed account " + demo.email + " / " + demo.password);
        Thread.currentThread().join();
    }

    private CloudServer() throws Exception {
        data = new CloudData();
        data.load(seedPath());
        SSLContext tls = tls();
        int port = Integer.getInteger("cloud.port", 443);
        // Binds where the hosts file puts the service, so each run can have a loopback address of its own.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(MAIN_HOST), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = tls.getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.2"});
                p.setCipherSuites(new String[]{"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"});
                params.setSSLParameters(p);
            }
        });
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        // Tests in another Robolectric sandbox load their own copy of this class; they find this
        // thread by name and interrupt it to free the port.
        holder = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, HOLDER);
        holder.setDaemon(true);
        holder.start();
    }

    private static void stopOtherLoader() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (HOLDER.equals(t.getName())) {
                t.interrupt();
                t.join(5000);
            }
        }
    }

    static Path seedPath() {
        return Paths.get(System.getProperty("cloud.seed", "stubs/cloud-seed.json"));
    }

    private static Path trustStorePath() {
        return Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stub-trust.p12")).toAbsolutePath();
    }

    /**
     * Makes the key pair with keytool once per JVM (the JVM keeps the trust it read first), adds
     * the certificate to the trust store and writes it as PEM beside it.
     */
    private static SSLContext tls() throws Exception {
        Path trust = trustStorePath();
        char[] trustPass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", trust.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(trustPass));
        }
        Path dir = trust.getParent();
        Files.createDirectories(dir);
        Path key = dir.resolve("stub-cloud-key.p12");
        char[] keyPass = "changeit".toCharArray();
        if (!key.toString().equals(System.getProperty("cloud.key"))) {
            Files.deleteIfExists(key);
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "825", "-startdate", "-1d", "-dname", "CN=" + MAIN_HOST,
                    "-ext", "SAN=" + SAN, "-keystore", key.toString(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);

            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(key)) {
                ks.load(in, keyPass);
            }
            Certificate cert = ks.getCertificate("cloud");
            KeyStore ts = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(trust)) {
                ts.load(in, trustPass);
            } catch (IOException e) {
                ts.load(null, null);
            }
            ts.setCertificateEntry("stub-cloud", cert);
            try (OutputStream o = Files.newOutputStream(trust)) {
                ts.store(o, trustPass);
            }
            Files.write(dir.resolve("stub-cloud.pem"), ("-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
            System.setProperty("cloud.key", key.toString());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(key)) {
            ks.load(in, keyPass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keyPass);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Request r = new Request(ex, data);
            Handler h = find(r);
            if (h == null) {
                System.err.println("[cloud] no route: " + ex.getRequestMethod() + " " + r.host + "/" + r.path);
                status = 404;
                out = "not found";
            } else {
                synchronized (data) {
                    out = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "error";
        }
        byte[] body;
        String type;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "image/png";
        } else {
            body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            type = out instanceof JSONObject || out instanceof JSONArray
                    ? "application/json; charset=utf-8"
                    : String.valueOf(out).startsWith("<!DOCTYPE html>")
                    ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** The longest registered prefix of the path, on the request's host (other hosts: MAIN_HOST). */
    private static synchronized Handler find(Request r) {
        String host = CAMERA_HOST.equals(r.host) ? CAMERA_HOST : MAIN_HOST;
        String p = r.path;
        while (true) {
            Handler h = ROUTES.get(host + " " + p);
            if (h != null) {
                String rest = r.path.substring(p.length());
                r.args = rest.isEmpty() ? new ArrayList<>()
                        : new ArrayList<>(Arrays.asList(rest.substring(1).split("/")));
                return h;
            }
            int cut = p.lastIndexOf('/');
            if (cut < 0) return null;
            p = p.substring(0, cut);
        }
    }

    static String trim(String path) {
        path = path.replaceAll("/+", "/");
        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** One request: host, path (no empty segments), args after the route prefix, form fields. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        List<String> args;
        private final Map<String, String> params = new LinkedHashMap<>();
        /** The running server's data. */
        public final CloudData data;
        private final HttpExchange ex;

        Request(HttpExchange ex, CloudData data) throws IOException {
            this.ex = ex;
            this.data = data;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase();
            host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            path = trim(ex.getRequestURI().getPath());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // A form without a charset parameter is ISO-8859-1 (UrlEncodedFormEntity's default).
            String charset = "ISO-8859-1";
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
            }
            parse(ex.getRequestURI().getRawQuery(), "UTF-8");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(buf);
            }
            parse(buf.toString(charset), charset);
        }

        private void parse(String form, String charset) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
            }
        }

        /** A form or query field, null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        /** The i-th path segment after the route prefix, "" when absent. */
        public String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        public int argCount() {
            return args.size();
        }

        /** The account of this request's session cookie, or null. */
        public CloudData.Account account() {
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) return null;
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid")) {
                    String[] s = data.sessions.get(kv[1]);
                    if (s != null && s[0].equals(host)) return data.accounts.get(s[1]);
                }
            }
            return null;
        }

        /** Opens a session for the account: a host-only cookie with Path=/. */
        public void startSession(CloudData.Account a) {
            String sid = token();
            data.sessions.put(sid, new String[]{host, a.uid});
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        }

        public void endSession() {
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) return;
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid")) data.sessions.remove(kv[1]);
            }
        }
    }
}
