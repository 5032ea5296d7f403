// STAND-IN for the plain content hosts the app names (free lines, share subscription, version files and apk, update history, IP echo, connection test, agreement pages, IP page), not the real ones: it serves fixed texts under those host names on 127.0.0.1 (HTTPS :443, HTTP :80), routed by the Host header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The hosts file (stubs/servers/hosts, given to the JVM as -Djdk.net.hosts.file) points these names at
 * 127.0.0.1; {@link #start()} makes one certificate for all of them and makes this JVM trust it
 * (javax.net.ssl.trustStore). Binding 443 and 80 needs root.
 */
public class ContentHosts {
    public static final List<String> NAMES = List.of("lines.example", "www.app-updates.example", "www.update-host.example",
            "api.ipify.org", "cp.cloudflare.com", "www.portal.example", "ip.uucc.cc");
    private static final String FREE = String.join("\n",
            "trojan://free-secret@hk1.lines.example:443#" + enc("免费线路HK01 Hong Kong"),
            "trojan://free-secret@jp1.lines.example:443#" + enc("免费线路JP01 Tokyo"),
            "trojan://free-secret@sg1.lines.example:443#" + enc("免费线路SG01 Singapore"),
            "trojan://free-secret@us1.lines.example:443#" + enc("免费线路US01 Los Angeles"));
    private static final String SHARED = String.join("\n",
            "trojan://shared-secret@sh1.lines.example:443#" + enc("共享线路DE01 Frankfurt"),
            "trojan://shared-secret@sh2.lines.example:443#" + enc("共享线路GB01 London"));
    private static final String SUBSCRIPTION_PATH = "/client/app/share/lines.txt";

    private volatile int versionCode = 100;
    private volatile boolean isForce;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Optional<String>> answers = new ConcurrentHashMap<>();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    public ContentHosts start() throws Exception {
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("content-hosts stand-in").duration(30, TimeUnit.DAYS);
        for (String name : NAMES) builder.addSubjectAlternativeName(name);
        HeldCertificate cert = builder.build();
        trust(cert.certificate());
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "content-hosts stand-in"); t.setDaemon(true); return t; });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : List.of(https, http)) {
            s.setExecutor(pool);
            s.createContext("/", this::handle);
            s.start();
        }
        return this;
    }

    public void stop() {
        if (https != null) { https.stop(0); http.stop(0); pool.shutdownNow(); https = null; }
    }

    /** The version both version.txt files announce (default 100, the app's own: no update offered). */
    public void setVersion(int versionCode, boolean isForce) { this.versionCode = versionCode; this.isForce = isForce; }

    /** For tests: from now on "host/path" answers 200 with {@code body}, or, given null, closes the connection unanswered. */
    public void answer(String hostPath, String body) { answers.put(hostPath, Optional.ofNullable(body)); }

    /** Back to the default version and answers. */
    public void reset() { setVersion(100, false); answers.clear(); }

    /** The free.txt text: four share links, one a line. */
    public String lines() { return FREE; }

    /** A base64 share subscription (two lines), for ShareLineActivity's "shareLine" extra. */
    public String subscriptionUrl() { return "https://lines.example" + SUBSCRIPTION_PATH; }

    /** Requests seen, as "host/path". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            requests.add(host + path);
            String text = null, type = "text/plain; charset=utf-8";
            Optional<String> given = answers.get(host + path);
            if (given != null) {
                if (given.isPresent()) reply(ex, 200, type, given.get().getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (host) {
                case "lines.example":
                    if (path.matches("/client/app/(en|cn)/line/free\\.txt")) text = FREE;
                    else if (path.equals(SUBSCRIPTION_PATH)) text = Base64.getEncoder().encodeToString(SHARED.getBytes(StandardCharsets.UTF_8));
                    break;
                case "www.app-updates.example":
                    if (path.matches("/client/app/(en|cn)/down/version\\.txt")) text = version("https://www.app-updates.example/client/app/down/VpnX.apk");
                    else if (path.equals("/client/app/down/VpnX.apk")) { reply(ex, 200, "application/vnd.android.package-archive", apk()); return; }
                    break;
                case "www.update-host.example":
                    if (path.matches("/client/vpnx/(en|cn)/down/version\\.txt")) text = version("https://www.update-host.example/client/vpnx/down/VpnX.apk");
                    else if (path.matches("/client/vpnx/(en|cn)/down/update\\.txt")) text = history();
                    else if (path.equals("/client/vpnx/down/VpnX.apk")) { reply(ex, 200, "application/vnd.android.package-archive", apk()); return; }
                    break;
                case "api.ipify.org":
                    text = ex.getRemoteAddress().getAddress().getHostAddress();
                    break;
                case "cp.cloudflare.com":
                    ex.sendResponseHeaders(204, -1);
                    return;
                case "www.portal.example":
                    if (path.matches("/client/vpnx/(en|cn)/other/termsofservice\\.html")) text = page("Terms of Service", "Use of the service follows these terms.");
                    else if (path.matches("/client/vpnx/(en|cn)/other/privacypolicy\\.html")) text = page("Privacy Policy", "What the service keeps and why.");
                    if (text != null) type = "text/html; charset=utf-8";
                    break;
                case "ip.uucc.cc":
                    text = page("Your IP", ex.getRemoteAddress().getAddress().getHostAddress());
                    type = "text/html; charset=utf-8";
                    break;
                default:
                    break;
            }
            if (text == null) reply(ex, 404, type, ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
            else reply(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String version(String downloadUrl) {
        String name = versionName();
        return "{\"version\":\"" + name + "\",\"versionCode\":\"" + versionCode + "\",\"title\":\"New version " + name
                + "\",\"detail\":\"Faster connections and fixes.\",\"downloadUrl\":\"" + downloadUrl + "\",\"isForce\":" + isForce + "}";
    }

    private String history() {
        String first = "1.0.0 (100)\n- First release.";
        return versionCode > 100 ? versionName() + " (" + versionCode + ")\n- Faster connections and fixes.\n\n" + first : first;
    }

    private String versionName() { return versionCode / 100 + "." + versionCode / 10 % 10 + "." + versionCode % 10; }

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }

    /** A few KB standing for the apk (not an installable package). */
    private static byte[] apk() {
        byte[] b = new byte[4096];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
        return b;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A PKCS12 trust store with the JDK's CAs and this certificate becomes the JVM's default one. */
    private static void trust(X509Certificate cert) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, password);
        try {
            KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), password);
            for (String alias : Collections.list(cacerts.aliases()))
                if (cacerts.isCertificateEntry(alias)) store.setCertificateEntry(alias, cacerts.getCertificate(alias));
        } catch (Exception ignored) {
            // only this certificate is trusted then, enough for the stand-ins
        }
        store.setCertificateEntry("content-hosts-stand-in", cert);
        Path file = Files.createTempFile("content-hosts-trust", ".p12");
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) { store.store(out, password); }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static String enc(String name) {
        return java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
