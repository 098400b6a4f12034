// API stand-in for the app's servers: one server for every host the code names (stubs/hosts maps them
// all to 127.0.0.1), plain HTTP on port 80 and HTTPS on 443 with the stand-in's own certificate
// (key in stubs/api.p12; the app trusts it as res/raw/api_obbera). Not the real service.
//
// Run it alone (as root, for the low ports), from the project root; main also makes two demo users:
//   javac -d /tmp/apistub -cp <gson jar> stubs/server/apistub/*.java
//   java -cp /tmp/apistub:<gson jar> apistub.ApiServer          (or -cp target/test-classes:<gson jar>)
// Tests and the start command call ApiServer.start() (once per JVM) with -Djdk.net.hosts.file=stubs/hosts, and
// -Djavax.net.ssl.trustStore=stubs/api-trust.p12 -Djavax.net.ssl.trustStorePassword=apistub for the HTTPS
// clients that do not use RequestManager's pinned trust (AccountTagLoader). -Dapistub.keystore=<p12> points
// at another key store; -Dapistub.log=true logs every request.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static apistub.Store.err;
import static apistub.Store.o;

/** Starts the stand-in and routes every request: API paths under /v1, Qiniu upload hosts, cdn.example, web pages. */
public final class ApiServer {
    static final String KEYSTORE_PASSWORD = "apistub";
    static final Store S = Store.I;
    static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();
    private static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        Store.I.seedDemo();
        System.out.println("[apistub] API stand-in listening on :80 and :443, with demo users 13900000001 and 13900000002 (password demo123)");
        Thread.currentThread().join();
    }

    /**
     * Starts both listeners once per JVM; later calls do nothing. Its threads are daemons, so they keep no JVM
     * alive. The lock and the flag are JVM-wide (an interned string, a system property), because a test runner
     * such as Robolectric may load this class again in another class loader: only the first copy serves.
     */
    public static void start() {
        synchronized ("apistub.started") {
            if (started) return;
            if (System.getProperty("apistub.started") != null) {
                System.err.println("[apistub] already started by another class loader of this JVM: its Store is the one served");
                started = true;
                return;
            }
            listen();
            System.setProperty("apistub.started", "true");
            started = true;
        }
    }

    private static void listen() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("apistub.keystore", "stubs/api.p12"))) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first among the JVM's providers, and the JDK's TLS classes cannot
            // initialise on its EC parameters (binary curves): initialise them once here with it set aside.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            if (conscrypt != null) java.security.Security.removeProvider("Conscrypt");
            try { ssl.createSSLEngine(); } finally { if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1); }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : List.of(http, https)) {
                s.createContext("/", ApiServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "apistub"); t.setDaemon(true); return t; }));
            }
            Thread t = new Thread(() -> { http.start(); https.start(); });   // the dispatcher threads inherit its daemon flag
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start on ports 80/443", e);
        }
    }

    /** One request: its host, path, parameters (query and url-encoded form) and raw body. */
    static final class Req {
        String method, host, path, tail;
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] body;
        HttpExchange ex;

        String str(String k) { return p.get(k); }
        String req(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw err(10106, "missing parameter " + k, "缺少参数");
            return v;
        }
        long lng(String k) { return Long.parseLong(req(k).trim()); }
        int count() { return p.containsKey("count") ? Integer.parseInt(p.get("count").trim()) : 20; }
        String cursor() { return p.get("cursor"); }
        String area() { return p.getOrDefault("area_code", "86"); }
        String token() { return p.get("access_token"); }
        /** The signed-in user, or null; a bad token is 20201. */
        Store.User viewer() { return S.auth(token()); }
        /** The signed-in user; none is 20201. */
        Store.User user() {
            Store.User u = viewer();
            if (u == null) throw err(20201, "access_token required", "请先登录");
            return u;
        }
    }

    static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            String old = into.get(k);   // access_token may come twice, the first "null"
            if (old == null || old.isEmpty() || old.equals("null")) into.put(k, v);
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void handle(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.ex = ex;
        q.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        q.path = ex.getRequestURI().getRawPath();
        q.body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery(), q.p);
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) parse(new String(q.body, StandardCharsets.UTF_8), q.p);
        int status = 200;
        try {
            if (q.host.endsWith(".qiniup.com") || q.host.endsWith(".qbox.me")) { Uploads.qiniu(q); return; }
            if (q.host.equals("cdn.example")) { Uploads.cdn(q); return; }
            if (!q.path.startsWith("/v1/")) {
                if (q.host.equals("app.example") || q.host.equals("www.app.example")) Uploads.page(q);
                else send(ex, 404, "text/plain", ("no such page: " + q.host + q.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object r;
            try {
                Function<Req, Object> route = route(q);
                if (route == null) { status = 404; throw err(10103, "no such endpoint: " + q.path, "接口不存在"); }
                synchronized (S) { r = route.apply(q); }
            } catch (Store.ApiError e) {
                r = e.json();
            } catch (NumberFormatException | IllegalStateException e) {
                r = err(10105, "bad parameter: " + e.getMessage(), "参数错误").json();
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                r = err(10002, String.valueOf(e), "系统错误").json();
            }
            json(ex, status, r);
        } finally {
            if (Boolean.getBoolean("apistub.log")) System.out.println("[apistub] " + q.method + " " + q.host + q.path + " " + q.p.keySet());
            ex.close();
        }
    }

    /** The route for the path after /v1: an exact one, else the longest one ending in "/" (the rest is Req.tail). */
    static Function<Req, Object> route(Req q) {
        String p = q.path.substring(3);
        Function<Req, Object> r = ROUTES.get(p);
        for (int i = p.lastIndexOf('/'); r == null && i > 0; i = p.lastIndexOf('/', i - 1)) {
            r = ROUTES.get(p.substring(0, i + 1));
            q.tail = dec(p.substring(i + 1));
        }
        return r;
    }

    static void json(HttpExchange ex, int status, Object r) throws IOException {
        String s = r instanceof JsonElement ? r.toString() : Store.GSON.toJson(r);
        send(ex, status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static JsonObject ok() { return o("result", true); }

    private static void r(String path, Function<Req, Object> f) { ROUTES.put(path, f); }

    // Every endpoint the app calls, under /v1 on any of its API hosts (they are one backend).
    static {
        // accounts
        r("/auth/send_sms_code", q -> {   // "result": the phone has an account (the login screen signs it in or resets; else it registers)
            S.sendSmsCode(q.req("area_code"), q.req("phone"));
            return o("result", S.byPhone(q.area(), q.req("phone")) != null);
        });
        r("/auth/signup/mobile", q -> {   // answered as a sign-in (XYLoginUser) with "result"; the app signs in again anyway
            JsonObject j = S.session(S.signup(q.area(), q.req("phone"), q.req("code"), q.str("password"), q.str("nickname")));
            j.addProperty("result", true);
            return j;
        });
        r("/auth/signin/mobile", q -> S.signinPassword(q.area(), q.req("phone"), q.req("password")));
        r("/auth/signin/captcha", q -> S.signinCaptcha(q.area(), q.req("phone"), q.req("code")));
        r("/auth/signout", q -> { q.user(); S.signout(q.token()); return ok(); });
        r("/account/password/reset", q -> { S.resetPassword(q.area(), q.req("phone"), q.req("code"), q.str("password")); return o("result", "true"); });
        r("/account/get", q -> {
            Store.User v = q.viewer();
            if (q.p.containsKey("uid")) return S.user(S.user(q.lng("uid")), v);
            Store.User u = S.byNickname(q.req("nickname"));
            if (u == null) throw err(20102, "no user named " + q.str("nickname"), "用户名不存在");
            return S.user(u, v);
        });
        r("/account/get/tag", q -> {
            q.user();
            Store.User u = S.user(q.lng("uid"));
            return o("search", o("tag", u.tags, "area", u.prof.getOrDefault("hometown", "")));
        });
        r("/account/profile/update", q -> { S.updateProfile(q.user(), q.p); return ok(); });
        r("/account/search", q -> { Store.User v = q.viewer(); return Store.page("users", S.search(q.str("keyword")), u -> u.id, true, q.cursor(), q.count(), u -> S.user(u, v)); });
        r("/app/review_state", q -> o("result", String.valueOf(q.str("version") != null && q.str("version").equals(S.reviewVersion))));
        r("/im/token", q -> {
            Store.User me = q.user();
            if (q.lng("uid") != me.id) throw err(90001, "token is not for uid " + q.str("uid"), "权限不足");
            return o("uid", String.valueOf(me.id), "token", imSig(me.id));
        });
        // relations
        r("/relation/follow", q -> { S.follow(q.user(), q.lng("uid")); return ok(); });
        r("/relation/unfollow", q -> { S.unfollow(q.user(), q.lng("uid")); return ok(); });
        r("/relation/followees", q -> S.followees(q.lng("uid"), q.viewer(), q.cursor(), q.count()));
        r("/relation/followers", q -> S.followers(q.lng("uid"), q.viewer(), q.cursor(), q.count()));
        r("/relation/blacklist/add", q -> { S.block(q.user(), q.lng("uid")); return ok(); });
        r("/relation/blacklist/remove", q -> { S.unblock(q.user(), q.lng("uid")); return ok(); });
        r("/relation/blacklist/list", q -> S.blacklist(q.user(), q.cursor(), q.count()));
        // posts
        r("/post/create", q -> { Store.User me = q.user(); return S.post(S.createPost(me, q.p), me); });
        r("/post/get", q -> { Store.User v = q.viewer(); return S.post(S.post(q.lng("pid")), v); });
        r("/post/delete", q -> { S.deletePost(q.user(), q.lng("pid")); return ok(); });
        r("/post/like", q -> o("result", true, "liked_count", S.like(q.user(), q.lng("pid"), true)));
        r("/post/unlike", q -> o("result", true, "liked_count", S.like(q.user(), q.lng("pid"), false)));
        r("/post/stick", q -> { S.stick(q.user(), q.lng("pid"), true); return ok(); });
        r("/post/unstick", q -> { S.stick(q.user(), q.lng("pid"), false); return ok(); });
        r("/topic/announce", q -> { S.announce(q.user(), q.lng("post")); return ok(); });
        r("/post/timeline/following", q -> S.following(q.user(), q.cursor(), q.count()));
        r("/post/plain/timeline/user", q -> S.userPosts(q.lng("uid"), q.viewer(), q.cursor(), q.count()));
        r("/recommendation/posts/jingxuan", q -> S.jingxuan(q.str("type"), q.str("search"), q.viewer(), q.cursor(), q.count()));
        r("/recommendation/posts/tab", q -> S.posts(p -> true, q.viewer(), q.cursor(), q.count()));
        r("/recommendation/column/post/list", q -> {
            Map<Long, String> col = S.columns.getOrDefault(q.lng("column_id"), Map.of());
            JsonObject page = S.posts(p -> col.containsKey(p.id), q.viewer(), q.cursor(), q.count());
            for (JsonElement p : page.getAsJsonArray("posts"))
                p.getAsJsonObject().addProperty("reason", col.get(p.getAsJsonObject().get("id").getAsLong()));
            return page;
        });
        r("/recommendation/banners", q -> S.banners);
        r("/recommendation/special_subject/list", q -> o("special_subjects", List.of(), "next_cursor", "0"));
        r("/favorite/posts/add", q -> { S.favorite(q.user(), q.lng("pid"), true); return ok(); });
        r("/favorite/posts/remove", q -> { S.favorite(q.user(), q.lng("pid"), false); return ok(); });
        r("/favorite/posts/list", q -> S.favorites(q.user(), q.cursor(), q.count()));
        r("/report/post", q -> report(q, "post", S.post(q.lng("post_id")).id));
        r("/report/user", q -> report(q, "user", S.user(q.lng("user_id")).id));
        r("/mission/", q -> { q.user().missions.add(q.tail); return o("result", true, "mission", q.tail); });
        r("/ugsv/video", q -> {
            Store.User v = q.viewer();
            Store.Post p = S.post(q.lng("id"));
            if (p.video == null || p.video.isEmpty()) throw err(30001, "post " + p.id + " has no video", "帖子不存在");
            return S.post(p, v);
        });
        // comments
        r("/comment/create", q -> {
            Store.User me = q.user();
            return S.comment(S.addComment(me, S.post(q.lng("pid")), null, q.req("content"), q.str("annotation")), me, false);
        });
        r("/comment/reply", q -> {
            Store.User me = q.user();
            Store.Comment to = S.comment(q.lng("replied_id"));
            return S.comment(S.addComment(me, to.post, to, q.req("content"), q.str("annotation")), me, false);
        });
        r("/comment/like", q -> o("result", true, "liked_count", S.likeComment(q.user(), q.lng("cid"), true)));
        r("/comment/unlike", q -> o("result", true, "liked_count", S.likeComment(q.user(), q.lng("cid"), false)));
        r("/comment/delete", q -> { S.deleteComment(q.user(), q.lng("cid")); return ok(); });
        r("/comment/timeline/post", q -> S.postComments(q.lng("pid"), q.viewer(), q.cursor(), q.count()));
        r("/comment/list", q -> S.replies(q.lng("cid"), q.viewer(), q.cursor(), q.count()));
        // notifications
        r("/notification/unread_count", q -> S.unread(q.user()));
        r("/notification/event", q -> S.events(q.user(), null, q.cursor(), q.count()));
        r("/notification/event/", q -> S.events(q.user(), q.tail, q.cursor(), q.count()));
        r("/notification/like", q -> S.likeNotes(q.user(), q.cursor(), q.count()));
        r("/notification/official", q -> S.officials(q.user(), q.cursor(), q.count()));
        r("/notification/push/setting/update", q -> {
            Store.User me = q.user();
            for (String k : List.of("ring", "vibrate", "like", "mention", "comment", "message", "schedule", "topic_apply", "followee_post", "followee_anchor"))
                if (q.p.containsKey(k)) me.push.put(k, q.p.get(k));
            return o("result", true, "settings", me.push);
        });
        // uploads and app config
        r("/upload/qiniu/token", q -> Uploads.token(q.user()));
        r("/app/config/v1/config/ciyo_ios_startupscreen", q -> {
            JsonObject s = S.splash;
            long now = System.currentTimeMillis();
            if (s == null || Uploads.outside(s, now)) return o("code", 404, "message", "no startup screen", "data", "");
            return o("code", 0, "data", s.toString());
        });
    }

    static JsonObject report(Req q, String type, long id) {
        Store.User me = q.user();
        S.reports.add(o("type", type, "id", id, "by", me.id, "time", Store.now()));
        return ok();
    }

    /** The IM user sig the IM stand-in checks: hex HMAC-SHA256 of "sdkAppId:uid" under the key they share. */
    static String imSig(long uid) {
        // The sig here has no issue time or expiry and is bare hex, unlike Tencent's UserSig,
        // which signs those times too and is compressed and base64url-encoded.
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("oneschool-im-stand-in-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(("1400186339:" + uid).getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
