package com.elrinix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's servers (feed, social, creator, config-server/test-server, collector,
 * metrics, and the photo/video CDN hosts the answers name). It listens on 127.0.0.1 on a free port
 * and is the HTTP proxy of the whole JVM (http.proxyHost/http.proxyPort), so requests arrive in
 * absolute form and are told apart by host and path; a "-staging" host is the same service.
 * Answers come from {@link StubStore}; every request is recorded for tests to read.
 */
public final class StubServer {
    private static StubServer instance;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubStore store = new StubStore();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> savedProps = new HashMap<>();

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final byte[] bytes;

        Request(String method, String host, String path, String query, byte[] bytes) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.params = parseQuery(query);
            this.bytes = bytes;
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // The dispatcher thread takes its daemon flag from the thread that starts it: started from
        // a daemon thread, a server nobody stopped doesn't keep the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once and points the JVM's HTTP proxy at it; later calls return the same one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
            instance.setProp("http.proxyHost", "127.0.0.1");
            instance.setProp("http.proxyPort", String.valueOf(instance.port()));
            instance.setProp("http.nonProxyHosts", "localhost|127.*|[::1]");
            TlsTunnel.start(instance, instance.savedProps);
        }
        return instance;
    }

    private void setProp(String key, String value) {
        savedProps.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    /** Stops the server and gives the proxy properties back their earlier values. */
    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) {
                instance = null;
            }
            if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
                for (Map.Entry<String, String> e : savedProps.entrySet()) {
                    if (e.getValue() == null) {
                        System.clearProperty(e.getKey());
                    } else {
                        System.setProperty(e.getKey(), e.getValue());
                    }
                }
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public StubStore store() {
        return store;
    }

    /** Every request so far, in arrival order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path is path (any host). */
    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The bodies (UTF-8) of the requests on path. */
    public List<String> bodies(String path) {
        List<String> list = new ArrayList<>();
        for (Request r : requests(path)) {
            list.add(r.body());
        }
        return list;
    }

    /** Waits until count requests on path have arrived; returns the last, or null on timeout. */
    public synchronized Request await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Request> list;
        while ((list = requests(path)).size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return list.get(count - 1);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int code = 500;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            }
            Request r = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(), readAll(ex.getRequestBody()));
            synchronized (this) {
                requests.add(r);
                notifyAll();
            }
            Object res = dispatch(r);
            if (res instanceof Integer) {
                code = (Integer) res;
                out = new byte[0];
            } else if (res instanceof byte[]) {
                code = 200;
                out = (byte[]) res;
                type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".zip") ? "application/zip" : "video/mp4";
            } else if (res instanceof URI) {
                code = 302;
                out = new byte[0];
                ex.getResponseHeaders().set("Location", res.toString());
            } else if (res != null) {
                code = 200;
                out = res.toString().getBytes("UTF-8");
                type = out.length > 0 && out[0] == '<' ? "text/html; charset=utf-8" : type;
            } else {
                code = 404;
                out = StubStore.wrap(404000, "no such endpoint: " + r, null).toString().getBytes("UTF-8");
            }
        } catch (Throwable t) {
            out = StubStore.wrap(500000, String.valueOf(t), null).toString().getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A JSONObject/String to send with 200, bytes (media), an Integer status with no body, or null (404). */
    private Object dispatch(Request r) throws Exception {
        String service = r.host.replaceFirst("^([^.]*)-staging\\.", "$1.");
        String p = r.path;
        Map<String, String> q = r.params;
        if (SdkEndpoints.serves(service)) return SdkEndpoints.of(this).serve(service, r);
        if (p.endsWith(".png")) {
            return png(36, 64, colour(p, null));
        } else if (p.endsWith(".mp4") && p.startsWith("/v/")) {
            String vid = p.substring(3, p.length() - 4).replaceFirst("_(ld|sd|hd|water)$", "");
            if (!store.hasVid(vid)) {
                return null;
            }
            String file = store.videoFile(vid);
            return file != null && new File(file).isFile() ? Files.readAllBytes(new File(file).toPath()) : mp4(colour(vid, null));
        }
        if (ShareEndpoints.handles(service, p)) return ShareEndpoints.answer(store, service, r);
        if (CreatorEndpoints.handles(service, p)) return CreatorEndpoints.answer(store, service, r);
        if (CommentMusicEndpoints.handles(service, p)) return CommentMusicEndpoints.answer(store, service, r);
        if (AccountEndpoints.handles(service, p)) return AccountEndpoints.answer(store, service, r);
        String rockets = "/api/v1/rockets/";
        if (service.equals("alerts.example")) return MessageEndpoints.answer(store, p, q);
        if (service.equals("feed.example") && p.startsWith(rockets) && DetailEndpoints.PATHS.contains(p.substring(rockets.length()))) {
            return DetailEndpoints.answer(store, p.substring(rockets.length()), q);
        }
        if (service.equals("feed.example")) {
            int size = parseInt(q.get("size"), 10);
            if (p.equals(rockets + "qualityWithFilter")) {
                Set<String> filters = new HashSet<>();
                String body = r.body().trim();
                if (body.startsWith("{")) {
                    for (String id : new JSONObject(body).optString("filters").split(",")) {
                        filters.add(id.trim());
                    }
                }
                return store.feedPage("quality", null, q.get("method"), q.get("cursor"), size, filters);
            } else if (p.equals(rockets + "new")) {
                return store.feedPage("new", null, q.get("method"), q.get("cursor"), size, null);
            } else if (p.equals(rockets + "detail/list")) {
                return store.feedPage("challenge", q.get("itemId"), q.get("method"), q.get("cursor"), size, null);
            } else if (p.equals(rockets + "detail/topiclist")) {
                return store.feedPage("topic", q.get("itemId"), q.get("method"), q.get("cursor"), size, null);
            } else if (p.equals(rockets + "detail/video")) {
                return store.videoDetail(q.get("itemId"));
            } else if (p.equals(rockets + "captionThisList")) {
                return store.captionThis(parseInt(q.get("size"), 7));
            } else if (p.equals(rockets + "trendingList")) {
                return store.trending(parseInt(q.get("size"), 7));
            } else if (p.startsWith("/api/v1/cdn/video/vids/")) {
                return store.videoSource(p.substring("/api/v1/cdn/video/vids/".length()));
            }
        } else if (service.equals("social.example")) {
            if (p.equals(rockets + "interactData")) {
                List<String> ids = new ArrayList<>();
                JSONArray items = new JSONObject(r.body()).optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    ids.add(items.getJSONObject(i).optString("itemId"));
                }
                return store.interactData(ids);
            } else if (p.equals(rockets + "castVote")) {
                return store.castVote(q.get("item_id"), new JSONObject(r.body()));
            } else if (p.equals(rockets + "incrPlay")) {
                return store.increment(q.get("itemId"), "playCount");
            } else if (p.equals(rockets + "incrShare")) {
                return store.increment(q.get("itemId"), "shareCount");
            } else if (p.equals(rockets + "likeOp")) {
                return store.likeOp(q.get("itemId"), q.get("op"));
            }
        } else if (service.equals("creator.example") && p.equals("/api/v1/del")) {
            return store.delete(q.get("user_id"), new JSONObject(r.body()).optString("item_id"));
        } else if (service.equals("config-server.example") || service.equals("test-server.example")) {
            Map<String, String> md5 = new HashMap<>();
            for (String key : store.cmsKeys()) {
                if (store.cmsPack(key) != null) {
                    md5.put(key, md5(pack(key)));
                }
            }
            String packBase = "http://" + r.host + "/pack/";
            if (p.equals("/json_all")) {
                String etag = String.valueOf(q.get("codes")).replaceFirst("^cms_all:", "");
                return etag.equals(store.cmsETag()) ? (Object) 304 : store.cmsBody(null, packBase, md5);
            } else if (p.equals("/json_cms")) {
                List<String> keys = Arrays.asList(String.valueOf(q.get("res_code")).split(","));
                return store.cmsBody(keys, packBase, md5);
            } else if (p.startsWith("/pack/") && p.endsWith(".zip")) {
                return store.cmsPack(p.substring(6, p.length() - 4)) == null ? null : pack(p.substring(6, p.length() - 4));
            }
        } else if (service.equals("collector.example") && p.equals("/collect")) {
            return "ok";
        } else if (service.equals("metrics.example") && p.equals("/api/v1/app/stats")) {
            return new JSONObject().put("ret", 2000).put("message", "ok");
        }
        return null;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty() && !map.containsKey(key)) {
                map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- media made in code

    /** "#rrggbb", or a colour derived from the name. */
    private static int colour(String name, String spec) {
        if (spec != null && spec.matches("#[0-9a-fA-F]{6}")) {
            return Integer.parseInt(spec.substring(1), 16);
        }
        return (name.hashCode() & 0x7f7f7f) | 0x404040;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The image pack of a CMS key: a zip of solid-colour PNGs (fixed entry times, so the MD5 is stable). */
    private byte[] pack(String key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, String> e : store.cmsPack(key).entrySet()) {
            ZipEntry entry = new ZipEntry(e.getKey());
            entry.setTime(1577836800000L);
            zip.putNextEntry(entry);
            zip.write(png(120, 80, colour(e.getKey(), e.getValue())));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A w x h RGB PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        pngChunk(out, "IHDR", ihdr.toByteArray());
        pngChunk(out, "IDAT", raw.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Bit writer for H.264 headers: u(n), ue(v), se(v), RBSP trailing bits. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur;
        int n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) {
                u(1, 0);
            }
            return this;
        }

        /** NAL unit: header byte, then the RBSP with trailing bits and emulation prevention. */
        byte[] nal(int header) {
            u(1, 1).align();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    /**
     * A one-second MP4 holding one 16x16 H.264 (Baseline) IDR frame of one colour, coded as a
     * single I_PCM macroblock: ftyp, mdat, moov with one video track.
     */
    static byte[] mp4(int rgb) throws IOException {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int y = 16 + ((66 * r + 129 * g + 25 * b + 128) >> 8);
        int cb = 128 + ((-38 * r - 74 * g + 112 * b + 128) >> 8);
        int cr = 128 + ((112 * r - 94 * g - 18 * b + 128) >> 8);
        byte[] sps = new Bits().u(8, 66).u(8, 0xc0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67);
        byte[] pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).nal(0x68);
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(25).align();
        for (int i = 0; i < 256 + 128; i++) {
            slice.u(8, i < 256 ? y : i < 320 ? cb : cr);
        }
        byte[] idr = slice.nal(0x65);

        byte[] ftyp = box("ftyp", bytes("isom"), int32(512), bytes("isomiso2avc1mp41"));
        byte[] sample = cat(int32(idr.length), idr);
        byte[] mdat = box("mdat", sample);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = full("mvhd", 0, 0, int32(0), int32(0), int32(1000), int32(1000), int32(0x10000),
                int16(0x100), new byte[10], ints(matrix), new byte[24], int32(2));
        byte[] tkhd = full("tkhd", 0, 3, int32(0), int32(0), int32(1), int32(0), int32(1000), new byte[8],
                int16(0), int16(0), int16(0), int16(0), ints(matrix), int32(16 << 16), int32(16 << 16));
        byte[] mdhd = full("mdhd", 0, 0, int32(0), int32(0), int32(1000), int32(1000), int16(0x55c4), int16(0));
        byte[] hdlr = full("hdlr", 0, 0, int32(0), bytes("vide"), new byte[12], bytes("VideoHandler\0"));
        byte[] avcC = box("avcC", new byte[]{1, 66, (byte) 0xc0, 10, (byte) 0xff, (byte) 0xe1}, int16(sps.length), sps,
                new byte[]{1}, int16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], int16(1), new byte[16], int16(16), int16(16), int32(0x480000),
                int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(-1), avcC);
        byte[] stbl = box("stbl", full("stsd", 0, 0, int32(1), avc1), full("stts", 0, 0, int32(1), int32(1), int32(1000)),
                full("stss", 0, 0, int32(1), int32(1)), full("stsc", 0, 0, int32(1), int32(1), int32(1), int32(1)),
                full("stsz", 0, 0, int32(0), int32(1), int32(sample.length)),
                full("stco", 0, 0, int32(1), int32(ftyp.length + 8)));
        byte[] minf = box("minf", full("vmhd", 0, 1, new byte[8]),
                box("dinf", full("dref", 0, 0, int32(1), full("url ", 0, 1))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        return cat(ftyp, mdat, moov);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        return cat(int32(body.length + 8), bytes(type), body);
    }

    private static byte[] full(String type, int version, int flags, byte[]... parts) throws IOException {
        return box(type, int32((version << 24) | flags), cat(parts));
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) throws IOException {
        return s.getBytes("ISO-8859-1");
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] ints(int[] values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : values) {
            out.write(int32(v));
        }
        return out.toByteArray();
    }
}
