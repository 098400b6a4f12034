// API stand-in for the app's servers: the Qiniu upload hosts of zone0 (form upload, and mkblk/bput/mkfile
// for files over the client's putThreshhold) as qiniu-android-sdk 7.3.15 calls them, the uploaded files
// served back at http://cdn.example/<key>, and the web pages the app's share links open. Not the real services.
package apistub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.CRC32;

import static apistub.Store.o;

/** Upload tokens, the Qiniu upload protocol, the CDN and the HTML pages on app.example / www.app.example. */
final class Uploads {
    static final String BUCKET = "oneschool";
    static final long TOKEN_TTL = 3600;
    private static final String SECRET = Store.hex(16);
    static final Map<String, Long> tokens = new HashMap<>();          // upload token -> expires_at (s)
    static final Map<String, byte[]> files = new LinkedHashMap<>();   // key -> content
    static final Map<String, String> types = new HashMap<>();         // key -> mime type
    static final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private static long blockSeq;

    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }
    static String sign(String s) {
        // The signature is the first 27 characters of url-safe base64 of SHA-256 over SECRET
        // followed by the encoded policy, while Qiniu signs the encoded policy with HMAC-SHA1
        // keyed by the secret key.
        try { return b64(MessageDigest.getInstance("SHA-256").digest((SECRET + s).getBytes(StandardCharsets.UTF_8))).substring(0, 27); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** upload/qiniu/token: an upload token as the SDK parses it (ak:sign:base64(policy with scope and deadline)). */
    static synchronized JsonObject token(Store.User me) {
        long exp = Store.now() + TOKEN_TTL;
        String policy = b64(o("scope", BUCKET, "deadline", exp, "uid", me.id).toString().getBytes(StandardCharsets.UTF_8));
        String t = "apistub:" + sign(policy) + ":" + policy;
        tokens.put(t, exp);
        return o("bucket", BUCKET, "token", t, "expires_at", exp);
    }

    /** Qiniu's etag: urlsafe base64 of 0x16+sha1 (one 4 MiB block) or 0x96+sha1 of the blocks' sha1s. */
    static String etag(byte[] d) {
        int block = 4 << 20;
        MessageDigest all = sha1();
        byte[] h;
        if (d.length <= block) h = all.digest(d);
        else {
            for (int i = 0; i < d.length; i += block)
                all.update(sha1().digest(Arrays.copyOfRange(d, i, Math.min(d.length, i + block))));
            h = all.digest();
        }
        byte[] r = new byte[21];
        r[0] = (byte) (d.length <= block ? 0x16 : 0x96);
        System.arraycopy(h, 0, r, 1, 20);
        return b64(r);
    }

    static MessageDigest sha1() {
        try { return MessageDigest.getInstance("SHA-1"); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static long crc(byte[] b) { CRC32 c = new CRC32(); c.update(b); return c.getValue(); }

    static void reply(ApiServer.Req q, int status, JsonObject body) throws IOException {
        q.ex.getResponseHeaders().set("X-Reqid", Store.hex(8));
        ApiServer.send(q.ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Requests to the zone0 upload hosts. */
    static void qiniu(ApiServer.Req q) throws IOException {
        String[] seg = q.path.split("/");
        if (!q.method.equals("POST")) { reply(q, 405, o("error", "only POST")); return; }
        Map<String, String> form = new HashMap<>();
        byte[] file = seg.length <= 1 ? multipart(q, form) : null;
        String auth = q.ex.getRequestHeaders().getFirst("Authorization");
        String token = file != null ? form.get("token") : auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null;
        synchronized (Uploads.class) {
            // A token passes only if this process issued it and its tokens entry has not passed,
            // while Qiniu checks the token's signature and the policy's deadline rather than a
            // list of issued tokens.
            Long exp = tokens.get(token);
            if (exp == null || exp < Store.now()) { reply(q, 401, o("error", exp == null ? "bad token" : "expired token")); return; }
            if (file != null) {
                if (form.containsKey("crc32") && Long.parseLong(form.get("crc32")) != crc(file)) { reply(q, 406, o("error", "crc32 not match")); return; }
                reply(q, 200, save(form.get("key"), file, form.get("Content-Type")));
            } else if (seg[1].equals("mkblk") || seg[1].equals("bput")) {
                String id;
                if (seg[1].equals("mkblk")) blocks.put(id = "b" + (++blockSeq), new ByteArrayOutputStream());
                else {
                    id = seg[2].split("_")[0];
                    if (!blocks.containsKey(id) || blocks.get(id).size() != Long.parseLong(seg[3])) { reply(q, 701, o("error", "bad ctx or offset")); return; }
                }
                ByteArrayOutputStream b = blocks.get(id);
                b.write(q.body);
                // checksum is always an empty string in this stub, while Qiniu's mkblk and bput
                // answers carry a checksum of the block.
                reply(q, 200, o("ctx", id + "_" + b.size(), "checksum", "", "crc32", crc(q.body), "offset", b.size(),
                        "host", "http://" + q.host, "expired_at", exp));
            } else if (seg[1].equals("mkfile")) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (String ctx : new String(q.body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream b = blocks.remove(ctx.split("_")[0]);
                    if (b == null) { reply(q, 701, o("error", "unknown ctx " + ctx)); return; }
                    b.writeTo(all);
                }
                if (all.size() != Long.parseLong(seg[2])) { reply(q, 400, o("error", "size mismatch")); return; }
                String key = null, mime = null;
                for (int i = 3; i + 1 < seg.length; i += 2) {
                    String v = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
                    if (seg[i].equals("key")) key = v;
                    if (seg[i].equals("mimeType")) mime = v;
                }
                reply(q, 200, save(key, all.toByteArray(), mime));
            } else reply(q, 404, o("error", "no such entry: " + q.path));
        }
    }

    static JsonObject save(String key, byte[] data, String mime) {
        String hash = etag(data);
        if (key == null || key.isEmpty()) key = hash;
        // An existing key is overwritten here, while Qiniu, with a scope naming only the bucket as
        // this token's policy does, refuses an upload to a key that already holds different
        // content (error 614).
        files.put(key, data);
        types.put(key, mime == null || mime.equals("application/octet-stream") ? sniff(data) : mime);
        return o("key", key, "hash", hash);
    }

    static String sniff(byte[] d) {
        String head = new String(d, 0, Math.min(12, d.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("RIFF") && head.endsWith("WEBP")) return "image/webp";
        if (head.length() >= 8 && head.substring(4, 8).equals("ftyp")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Reads a multipart/form-data body: text fields into form, returns the "file" part (its type as form "Content-Type"). */
    static byte[] multipart(ApiServer.Req q, Map<String, String> form) {
        String ct = q.ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.contains("boundary=")) return new byte[0];
        byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(q.body, StandardCharsets.ISO_8859_1);   // one char per byte
        String s = new String(sep, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (int i = body.indexOf(s); i >= 0; ) {
            int start = i + s.length(), end = body.indexOf(s, start);
            if (end < 0) break;
            String part = body.substring(start, end);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = part.substring(0, h), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (name.equals("file")) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                    for (String line : headers.split("\r\n"))
                        if (line.toLowerCase().startsWith("content-type:")) form.put("Content-Type", line.substring(13).trim());
                } else form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            i = end;
        }
        return file;
    }

    /** http://cdn.example/<key>: the uploaded file; a query such as ?imageView2/... is ignored. */
    static void cdn(ApiServer.Req q) throws IOException {
        String key = ApiServer.dec(q.path.substring(1));
        byte[] d;
        String type;
        synchronized (Uploads.class) { d = files.get(key); type = types.get(key); }
        if (d == null) ApiServer.send(q.ex, 404, "text/plain", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
        else ApiServer.send(q.ex, 200, type, d);
    }

    /** Whether a startup-screen config's startTime/endTime (seconds, when given as numbers) leave out now. */
    static boolean outside(JsonObject s, long nowMs) {
        long now = nowMs / 1000;
        try {
            if (s.has("startTime") && Long.parseLong(s.get("startTime").getAsString()) > now) return true;
            if (s.has("endTime") && Long.parseLong(s.get("endTime").getAsString()) < now) return true;
        } catch (NumberFormatException ignored) { }
        return false;
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The pages the app's links and web views open: a shared post, a user's home, a topic invitation, else a plain page. */
    static void page(ApiServer.Req q) throws IOException {
        String[] seg = q.path.split("/");
        String title = "OneSchool", body;
        synchronized (ApiServer.S) {
            Store s = ApiServer.S;
            try {
                if (seg.length == 4 && seg[1].equals("posts") && seg[3].equals("share")) {
                    Store.Post p = s.post(Long.parseLong(seg[2]));
                    String who = "true".equals(p.anonymous) ? "匿名者" : s.users.get(p.author).nick();
                    title = who;
                    body = "<p><b>" + esc(who) + "</b></p><p>" + esc(p.content) + "</p>" + (p.image == null ? "" : "<img src=\"" + esc(p.image) + "\">");
                } else if (seg.length == 4 && seg[1].equals("posts") && seg[2].equals("homeshare")) {
                    Store.User u = s.user(Long.parseLong(seg[3]));
                    title = u.nick();
                    body = "<p><b>" + esc(u.nick()) + "</b> " + esc(u.prof.getOrDefault("school", "")) + "</p><p>" + esc(u.prof.getOrDefault("signature", "")) + "</p>";
                } else if (seg.length == 4 && seg[1].equals("topic") && seg[2].equals("invite")) {
                    Store.Topic t = s.topics.get(Long.parseLong(seg[3]));
                    if (t == null) throw Store.err(60001, "no such topic", "次元不存在");
                    title = t.title;
                    body = "<p>" + esc(t.title) + "</p>";
                } else body = "<p>" + esc(q.host + q.path) + "</p>";
            } catch (Store.ApiError | NumberFormatException e) {
                ApiServer.send(q.ex, 404, "text/html; charset=utf-8", ("<html><body><p>" + esc(e.getMessage()) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        ApiServer.send(q.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
