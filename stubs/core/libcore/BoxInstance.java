/*
 * STAND-IN for the proxy core, a native engine that is not served here. It is not the real core:
 * it checks the config that the VPN service hands it, reads the tun descriptor and counts what
 * passes (uplink), and times a real HTTP request for the URL test (its bytes count as downlink).
 * It forwards nothing.
 */
package libcore;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the config's outbound object and rejects an empty server or a port of zero or less.
 * start() then reads the tun descriptor on a daemon thread, adding the size of each read to
 * uplink. urlTest times one GET and adds its body length to downlink, which all instances share.
 * takeUplink and takeDownlink return the counts and reset them to zero.
 */
public final class BoxInstance implements Closeable {

    private static final AtomicLong downlink = new AtomicLong();
    private final AtomicLong uplink = new AtomicLong();
    private final FileDescriptor tun;
    private volatile boolean running;
    private Thread reader;

    public BoxInstance(String config, FileDescriptor tun) throws JSONException {
        JSONObject outbound = new JSONObject(config).getJSONObject("outbound");
        if (outbound.getString("server").isEmpty() || outbound.getInt("port") <= 0) {
            throw new IllegalArgumentException("outbound without server");
        }
        this.tun = tun;
    }

    public void start() {
        running = true;
        reader = new Thread(() -> {
            byte[] buffer = new byte[1500];
            try (InputStream in = new FileInputStream(tun)) {
                int n;
                while (running && (n = in.read(buffer)) > 0) uplink.addAndGet(n);
            } catch (IOException ignored) {
            }
        }, "tun-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public long takeUplink() {
        return uplink.getAndSet(0);
    }

    public long takeDownlink() {
        return downlink.getAndSet(0);
    }

    @Override
    public void close() {
        running = false;
        if (reader != null) reader.interrupt();
    }

    /** Milliseconds that one GET of url took, or -1 when it failed. */
    public static int urlTest(String url, int timeoutMs) {
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) downlink.addAndGet(in.readAllBytes().length);
            } finally {
                connection.disconnect();
            }
            return (int) ((System.nanoTime() - start) / 1_000_000);
        } catch (IOException e) {
            return -1;
        }
    }
}
