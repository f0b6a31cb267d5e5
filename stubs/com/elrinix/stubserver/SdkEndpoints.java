package com.elrinix.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the SDKs bundled in the app (StubServer sends their hosts here):
 * <ul>
 * <li>reports.example: the bug report of woodpecker, one multipart form of text fields and zipped
 * files ({@code /issue/create} answers {"success":true}, {@code /feedback/create} and
 * {@code /community/post} {"status":1}).</li>
 * <li>upload.example: the ulog file upload ({@code /upload}, multipart "file", {"code":200}).</li>
 * <li>attr.example: the attribution SDK ({@code /api/attr/config/query}, {@code active_data},
 * {@code dau}, {@code event}, {@code error} + {@code /submit}), JSON bodies, answered
 * {"result_code":"SUCC","data":{...}}. The config comes from {@link #attrConfig()}; an activation is
 * attributed to the utm_source of the Play referrer it carries, else to the organic pub.</li>
 * <li>rainbow-upload.example: the resumable upload service of com.lanreza.rainbow. {@code /api/upload/url}
 * names the upload URL ({@code /api/upload}), which takes form posts by "method": getuploadtoken
 * (one chunk token per chunk), uploadfilechunk and getchunkinfo (bytes held per chunk token, from
 * the offset the client sends) and savefile (the chunks joined and checked against the file's MD5).</li>
 * </ul>
 * Files of a multipart form are kept under their file names. Everything that arrives is kept for
 * tests to read back. Rainbow's chunk uploads can be held after a number of slices
 * ({@link #holdSlicesAfter}), so that a test can stop a task mid-upload.
 */
public final class SdkEndpoints {
    private static SdkEndpoints current;

    private final StubServer server;

    /** One multipart or form post as it arrived: its text fields and its files (name to bytes). */
    public static final class Upload {
        public final String host;
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Upload(String host, String path) {
            this.host = host;
            this.path = path;
        }
    }

    private final List<Upload> reports = new ArrayList<>();
    private final List<Upload> logs = new ArrayList<>();
    private final Map<String, List<JSONObject>> attr = new LinkedHashMap<>();
    private final JSONObject attrConfig = new JSONObject();

    private final Map<String, RainbowTask> rainbowTasks = new LinkedHashMap<>();
    private final Map<String, RainbowChunk> rainbowChunks = new LinkedHashMap<>();
    private final Map<String, byte[]> rainbowFiles = new LinkedHashMap<>();
    private int rainbowSlices;
    private int holdAfter = -1;
    private int seq;

    private static final class RainbowTask {
        final Map<String, List<String>> chunkTokens = new LinkedHashMap<>();
        final Map<String, String> md5 = new LinkedHashMap<>();
    }

    private static final class RainbowChunk {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long size;
        String md5;
    }

    private SdkEndpoints(StubServer server) {
        this.server = server;
        try {
            attrConfig.put("collect.gp.referer", true).put("collect.af", false).put("collect.android_id", true)
                    .put("collect.adid", true).put("collect.imei", false)
                    .put("part_attribution.first_wait_time", 3).put("part_attribution.max_wait_time", 60);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The endpoints of this server (a new server starts empty). */
    public static synchronized SdkEndpoints of(StubServer server) {
        if (current == null || current.server != server) {
            current = new SdkEndpoints(server);
        }
        return current;
    }

    static boolean serves(String service) {
        return Arrays.asList("reports.example", "upload.example", "attr.example", "rainbow-upload.example").contains(service);
    }

    // ---------------------------------------------------------------- what tests read

    /** The bug reports, in arrival order. */
    public synchronized List<Upload> reports() {
        return new ArrayList<>(reports);
    }

    /** The uploaded log files, in arrival order. */
    public synchronized List<Upload> logs() {
        return new ArrayList<>(logs);
    }

    /** The JSON bodies posted to /api/attr/{kind}/..., kind being config, active_data, dau, event or error. */
    public synchronized List<JSONObject> attr(String kind) {
        List<JSONObject> list = attr.get(kind);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** The attribution config that config/query answers; a test may change it. */
    public synchronized JSONObject attrConfig() {
        return attrConfig;
    }

    /** The files rainbow saved (savefile), by the name the client gave. */
    public synchronized Map<String, byte[]> rainbowFiles() {
        return new LinkedHashMap<>(rainbowFiles);
    }

    /** Slices (uploadfilechunk requests) accepted so far. */
    public synchronized int rainbowSlices() {
        return rainbowSlices;
    }

    /** Chunk uploads after the first n wait until {@link #releaseSlices()}; n < 0 holds none. */
    public synchronized void holdSlicesAfter(int n) {
        holdAfter = n;
        notifyAll();
    }

    public synchronized void releaseSlices() {
        holdAfter = -1;
        notifyAll();
    }

    /** Waits until n slices have arrived (accepted or held); false on timeout. */
    public synchronized boolean awaitSlices(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (rainbowSlices < n) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    Object serve(String service, StubServer.Request r) throws Exception {
        String p = r.path;
        if (service.equals("reports.example") && Arrays.asList("/issue/create", "/feedback/create", "/community/post").contains(p)) {
            Upload report = multipart(r);
            int id;
            synchronized (this) {
                reports.add(report);
                id = ++seq;
            }
            if (p.equals("/issue/create")) {
                return new JSONObject().put("success", true).put("id", id);
            }
            return new JSONObject().put("status", 1).put("message", "ok")
                    .put("data", new JSONObject().put("url", "https://" + r.host + "/post/" + id));
        } else if (service.equals("upload.example") && p.equals("/upload")) {
            Upload log = multipart(r);
            synchronized (this) {
                logs.add(log);
            }
            return new JSONObject().put("code", log.files.isEmpty() ? 400 : 200);
        } else if (service.equals("attr.example") && p.startsWith("/api/attr/")) {
            return attr(p.substring("/api/attr/".length()), new JSONObject(r.body()));
        } else if (service.equals("rainbow-upload.example")) {
            if (p.equals("/api/upload/url")) {
                return new JSONObject().put("status", 1).put("data", "http://" + r.host + "/api/upload");
            } else if (p.equals("/api/upload")) {
                return rainbow(r);
            }
        }
        return null;
    }

    private JSONObject attr(String path, JSONObject body) throws Exception {
        String kind = path.substring(0, Math.max(0, path.indexOf('/')));
        JSONObject data = new JSONObject();
        synchronized (this) {
            List<JSONObject> list = attr.get(kind);
            if (list == null) {
                attr.put(kind, list = new ArrayList<>());
            }
            list.add(body);
            if (path.equals("config/query")) {
                data = new JSONObject(attrConfig.toString());
            } else if (path.equals("active_data/submit")) {
                String referrer = body.optString("gp_attr_info");
                String source = StubServer.parseQuery(referrer).get("utm_source");
                boolean paid = source != null && !source.isEmpty();
                data.put("is_attr_success", true)
                        .put("pub", paid ? source : "ucun@organic")
                        .put("subpub", paid ? String.valueOf(StubServer.parseQuery(referrer).get("utm_campaign")) : "")
                        .put("attr_type", paid ? "gp" : "organic");
            } else if (!Arrays.asList("dau/submit", "event/submit", "error/submit").contains(path)) {
                return new JSONObject().put("result_code", "FAIL").put("error_code", "404").put("error_desc", path);
            }
        }
        return new JSONObject().put("result_code", "SUCC").put("data", data);
    }

    private Object rainbow(StubServer.Request r) throws Exception {
        Upload form = r.body().startsWith("--") ? multipart(r) : null;
        Map<String, String> f = form != null ? form.fields : StubServer.parseQuery(r.body());
        String method = f.get("method");
        JSONObject res = new JSONObject();
        if ("getuploadtoken".equals(method)) {
            JSONArray files = new JSONArray(new String(java.util.Base64.getMimeDecoder().decode(f.get("detail")), StandardCharsets.UTF_8));
            RainbowTask task = new RainbowTask();
            JSONArray detail = new JSONArray();
            String taskToken;
            synchronized (this) {
                taskToken = "task" + (++seq);
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    List<String> tokens = new ArrayList<>();
                    for (int c = 0; c < Math.max(1, file.optInt("chunk_num")); c++) {
                        String token = taskToken + "-" + i + "-" + c;
                        tokens.add(token);
                        rainbowChunks.put(token, new RainbowChunk());
                    }
                    task.chunkTokens.put(file.optString("name"), tokens);
                    task.md5.put(file.optString("name"), file.optString("md5"));
                    detail.put(new JSONObject().put("name", file.optString("name")).put("upload_file_token", new JSONArray(tokens)));
                }
                rainbowTasks.put(taskToken, task);
            }
            return res.put("status", 1).put("data", new JSONObject().put("task_token", taskToken).put("detail", detail));
        } else if ("getchunkinfo".equals(method) || "uploadfilechunk".equals(method)) {
            RainbowChunk chunk;
            synchronized (this) {
                chunk = rainbowChunks.get(f.get("upload_file_token"));
                if (chunk == null) {
                    return res.put("status", 0);
                }
                chunk.size = Long.parseLong(f.get("chunk_filesize"));
                chunk.md5 = f.get("chunk_md5");
                if ("uploadfilechunk".equals(method)) {
                    rainbowSlices++;
                    notifyAll();
                    while (holdAfter >= 0 && rainbowSlices > holdAfter) {
                        wait();
                    }
                    byte[] data = form == null || form.files.isEmpty() ? null : form.files.values().iterator().next();
                    if (data != null && Long.parseLong(f.get("offset")) == chunk.bytes.size()) {
                        chunk.bytes.write(data);
                    }
                }
                boolean done = chunk.bytes.size() >= chunk.size && md5(chunk.bytes.toByteArray()).equals(chunk.md5);
                return res.put("status", 1).put("data", new JSONObject()
                        .put("have_upload_size", chunk.bytes.size()).put("check_md5", done ? 1 : 0));
            }
        } else if ("savefile".equals(method)) {
            synchronized (this) {
                RainbowTask task = rainbowTasks.get(f.get("task_token"));
                if (task == null) {
                    return res.put("status", 403);
                }
                for (Map.Entry<String, List<String>> e : task.chunkTokens.entrySet()) {
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    for (String token : e.getValue()) {
                        file.write(rainbowChunks.get(token).bytes.toByteArray());
                    }
                    if (!md5(file.toByteArray()).equals(task.md5.get(e.getKey()))) {
                        return res.put("status", 300);
                    }
                    rainbowFiles.put(e.getKey(), file.toByteArray());
                }
            }
            return res.put("status", 1);
        }
        return res.put("status", 400);
    }

    // ---------------------------------------------------------------- forms

    /** Splits a multipart/form-data body (boundary taken from its first line) into fields and files. */
    static Upload multipart(StubServer.Request r) {
        Upload upload = new Upload(r.host, r.path);
        byte[] b = r.bytes;
        int eol = indexOf(b, "\r\n".getBytes(StandardCharsets.US_ASCII), 0);
        if (eol < 2 || b[0] != '-' || b[1] != '-') {
            return upload;
        }
        byte[] delimiter = ("\r\n" + new String(b, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = eol + 2;
        while (pos < b.length) {
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), pos);
            if (headEnd < 0) {
                break;
            }
            String head = new String(b, pos, headEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(b, delimiter, headEnd + 4);
            if (end < 0) {
                break;
            }
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, end);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                upload.files.put(fileName, content);
            } else if (name != null) {
                upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + delimiter.length;
            if (pos + 1 < b.length && b[pos] == '-' && b[pos + 1] == '-') {
                break;
            }
            pos += 2;
        }
        return upload;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"?([^\";\r\n]*)\"?").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
