// API stand-in for the app's servers (www.app-server.example, www.campus-app.example, ...): the state it
// keeps while it runs (accounts, relations, posts, comments, notifications, uploads, configs) and the
// JSON shapes the app's beans read. Not the real service: nothing leaves this machine.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the stand-in knows. ApiServer runs each request under the store's lock; a test that calls
 * a method not marked synchronized does so inside synchronized (Store.I).
 */
public final class Store {
    static final Gson GSON = new Gson();
    /** The topic the app posts to when it names none (SendNewsActivity's default XYTopic id). */
    public static final long GLOBAL_TOPIC = 53057;
    static final long TOKEN_TTL = 30L * 24 * 3600, SMS_TTL = 600;
    private static final SecureRandom RND = new SecureRandom();
    private static final Pattern MENTION = Pattern.compile("@([^\\s@#:：,，]+)");
    public static final Store I = new Store();

    /** A failure as the app reads it: {"errors":[{code, message, display_message}]}. */
    public static final class ApiError extends RuntimeException {
        final int code;
        final String display;
        ApiError(int code, String message, String display) { super(message); this.code = code; this.display = display; }
        JsonObject json() {
            JsonArray a = new JsonArray();
            a.add(o("code", code, "message", getMessage(), "display_message", display));
            return o("errors", a);
        }
    }
    static ApiError err(int code, String message, String display) { return new ApiError(code, message, display); }

    public static final class User {
        public long id, created;
        String areaCode, phone, password;
        int age;
        public final Map<String, String> prof = new LinkedHashMap<>(), push = new LinkedHashMap<>();
        final List<String> tags = new ArrayList<>();
        final Set<String> missions = new LinkedHashSet<>();
        long officialsSeen;
        public String nick() { return prof.getOrDefault("nickname", ""); }
        /** Whether the user completed a mission (mission/<id>, e.g. "share"). */
        public boolean did(String mission) { synchronized (I) { return missions.contains(mission); } }
    }
    public static final class Topic { public long id; String title; Long manager; Long announcement; boolean priv; }
    public static final class Post {
        public long id, author, topic, created;
        Long reposted;
        String type, title, content, image, video, anonymous, imGroup;
        JsonElement annotation, geo;
        int sticky;
        boolean deleted;
        final Set<Long> likers = new LinkedHashSet<>();
    }
    public static final class Comment {
        public long id, author, created;
        Post post;
        Comment to, root;   // the comment replied to, and the top-level comment of its thread
        String content;
        JsonElement annotation;
        boolean deleted;
        final Set<Long> likers = new LinkedHashSet<>();
    }
    /** An event notification: commented, mention, follow, topic_announcement. */
    static final class Note { long id, to, actor, time; String type; Post post; Comment comment; Topic topic; boolean delivered; }
    /** A like on a post or a comment; a like notification for its author while it lasts. */
    static final class Like { long id, liker, time; Post post; Comment comment; }

    private long seq = 100, userSeq = 10000;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> tokenExpiry = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();   // area+phone -> {code, expires}
    final TreeMap<Long, Post> posts = new TreeMap<>();
    final TreeMap<Long, Comment> comments = new TreeMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final Map<Long, LinkedHashMap<Long, Long>> follows = new HashMap<>(), blocks = new HashMap<>(), favs = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>(), officials = new ArrayList<>(), banners = new ArrayList<>();
    /** column id -> post id -> the reason it is listed with (sent as the post's reason). */
    final Map<Long, Map<Long, String>> columns = new HashMap<>();
    /** Startup-screen ad served at app.example .../config/ciyo_ios_startupscreen (SplashInfoBean), none by default. */
    JsonObject splash;
    /** An app version that is under store review ("result":"true" for it at app/review_state). */
    String reviewVersion;

    private Store() {
        topic(GLOBAL_TOPIC, "校园广场", null);
    }

    // What a test or the start command may set (the app has no endpoint for these).
    /** The startup-screen ad: SplashInfoBean JSON text {name, startTime, endTime (seconds), imageUrl, targetUrl}, or null for none. */
    public synchronized void setSplash(String json) { splash = json == null ? null : JsonParser.parseString(json).getAsJsonObject(); }
    /** Puts a file on the CDN (an ad image, an APK...) as an upload would; returns its URL at cdn.example. */
    public String putCdnFile(String key, byte[] data) { synchronized (Uploads.class) { Uploads.save(key, data, null); } return "http://cdn.example/" + key; }
    public synchronized void setReviewVersion(String version) { reviewVersion = version; }
    /** An explore banner (AdPromotion JSON). */
    public synchronized void addBanner(JsonObject adPromotion) { banners.add(adPromotion); }
    public synchronized void addToColumn(long columnId, long pid, String reason) { columns.computeIfAbsent(columnId, x -> new LinkedHashMap<>()).put(pid, reason); }
    /** Adds an official notification (XYOfficial JSON text {time, articles}; time in seconds is set if missing). */
    public synchronized void addOfficial(String json) {
        JsonObject x = JsonParser.parseString(json).getAsJsonObject();
        if (!x.has("time")) x.addProperty("time", now());
        officials.add(x);
    }

    /** Demo accounts and posts for a run by hand, made through the same methods the endpoints use. */
    public synchronized void seedDemo() {
        User a = signup("86", "13900000001", sendSmsCode("86", "13900000001"), "demo123", "小明");
        User b = signup("86", "13900000002", sendSmsCode("86", "13900000002"), "demo123", "小红");
        updateProfile(a, Map.of("school", "第一中学", "schoolstatus", "在校", "hometown", "北京 北京", "tag_list", "[摄影, 音乐]", "signature", "你好"));
        updateProfile(b, Map.of("school", "第二中学", "schoolstatus", "已毕业", "hometown", "上海 上海", "tag_list", "[篮球]"));
        topics.get(GLOBAL_TOPIC).manager = a.id;
        follow(b, a.id);
        Post p = createPost(a, Map.of("content", "欢迎来到校园广场！", "type", "", "is_anonymous", "false"));
        createPost(b, Map.of("content", "这周末有人一起去图书馆吗？", "type", "act", "is_anonymous", "false"));
        createPost(b, Map.of("content", "高三怎么安排复习时间？", "type", "answer", "is_anonymous", "true"));
        addComment(b, p, null, "你好 @小明", null);
        like(b, p.id, true);
    }

    long next() { return ++seq; }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String hex(int bytes) {
        byte[] r = new byte[bytes];
        RND.nextBytes(r);
        StringBuilder s = new StringBuilder();
        for (byte b : r) s.append(String.format("%02x", b));
        return s.toString();
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    /** A page of items already sorted newest first (desc) or oldest first; "0" as next_cursor means no more. */
    static <T> JsonObject page(String key, Iterable<T> items, ToLongFunction<T> k, boolean desc, String cursor, int count, Function<T, JsonElement> render) {
        long c;
        try { c = Long.parseLong(cursor == null ? "" : cursor.trim()); } catch (NumberFormatException e) { c = 0; }
        if (c <= 0) c = desc ? Long.MAX_VALUE : 0;
        if (count <= 0) count = 20;
        JsonArray a = new JsonArray();
        String nextCursor = "0";
        long last = 0;
        for (T t : items) {
            long v = k.applyAsLong(t);
            if (desc ? v >= c : v <= c) continue;
            if (a.size() == count) { nextCursor = String.valueOf(last); break; }
            a.add(render.apply(t));
            last = v;
        }
        return o(key, a, "next_cursor", nextCursor);
    }

    // ---- accounts ----

    public synchronized Topic topic(long id, String title, Long manager) {
        Topic t = topics.computeIfAbsent(id, x -> new Topic());
        t.id = id; t.title = title; t.manager = manager;
        return t;
    }

    /** Makes and keeps a 6-digit code for the phone; the code is logged, as an SMS would carry it. */
    public synchronized String sendSmsCode(String area, String phone) {
        String code = String.format("%06d", RND.nextInt(1000000));
        smsCodes.put(area + " " + phone, new String[]{code, String.valueOf(now() + SMS_TTL)});
        System.out.println("[apistub] sms code for +" + area + " " + phone + ": " + code);
        return code;
    }

    /** The code last sent to the phone, as its SMS carries it (null if none). */
    public synchronized String smsCode(String area, String phone) { String[] c = smsCodes.get(area + " " + phone); return c == null ? null : c[0]; }

    /** A code stays good until it expires: the app signs in with the code it has just signed up with. */
    void checkCode(String area, String phone, String code) {
        String[] c = smsCodes.get(area + " " + phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) throw err(20008, "wrong or expired sms code", "验证码错误");
    }

    public User byPhone(String area, String phone) {
        for (User u : users.values()) if (u.phone.equals(phone) && u.areaCode.equals(area)) return u;
        return null;
    }

    public User byNickname(String nick) {
        for (User u : users.values()) if (u.nick().equals(nick)) return u;
        return null;
    }

    public User user(long id) {
        User u = users.get(id);
        if (u == null) throw err(50001, "user " + id + " does not exist", "用户不存在");
        return u;
    }

    /** Signup by mobile with the sms code; a user who sends no nickname gets a unique default one. */
    public synchronized User signup(String area, String phone, String code, String password, String nickname) {
        checkCode(area, phone, code);
        if (byPhone(area, phone) != null) throw err(20006, "phone already registered", "电话号码已被使用");
        if (password == null || password.length() < 6) throw err(20003, "password too short", "无效的密码");
        if (nickname != null && byNickname(nickname) != null) throw err(20004, "nickname already used", "昵称已被使用");
        User u = new User();
        u.id = ++userSeq; u.areaCode = area; u.phone = phone; u.password = password; u.created = now();
        u.prof.put("nickname", nickname != null ? nickname : "校友" + u.id);
        users.put(u.id, u);
        return u;
    }

    /** A new session: {token, expire_in, user} (XYLoginUser). */
    public synchronized JsonObject session(User u) {
        String t = hex(20);
        tokens.put(t, u.id);
        tokenExpiry.put(t, now() + TOKEN_TTL);
        return o("token", t, "expire_in", TOKEN_TTL, "user", user(u, u));
    }

    public JsonObject signinPassword(String area, String phone, String password) {
        User u = byPhone(area, phone);
        if (u == null) throw err(20105, "phone not registered", "手机号未注册");
        if (!u.password.equals(password)) throw err(20104, "wrong password", "密码错误");
        return session(u);
    }

    public JsonObject signinCaptcha(String area, String phone, String code) {
        checkCode(area, phone, code);
        User u = byPhone(area, phone);
        if (u == null) throw err(20105, "phone not registered", "手机号未注册");
        return session(u);
    }

    public void signout(String token) { tokens.remove(token); tokenExpiry.remove(token); }

    public void resetPassword(String area, String phone, String code, String password) {
        checkCode(area, phone, code);
        User u = byPhone(area, phone);
        if (u == null) throw err(20105, "phone not registered", "手机号未注册");
        if (password == null || password.length() < 6) throw err(20003, "password too short", "无效的密码");
        u.password = password;
        tokens.values().removeIf(id -> id == u.id);
    }

    /** The user a token belongs to, or null for none; a token that is unknown or expired is 20201. */
    public User auth(String token) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        Long id = tokens.get(token);
        if (id == null || tokenExpiry.get(token) < now()) throw err(20201, "bad access_token", "请重新登录");
        return users.get(id);
    }

    static final Map<String, String> PROFILE_KEYS = new LinkedHashMap<>();
    static {
        for (String k : "nickname avatar_url gender cover_url signature honmei hometown attributes skills constellation location school community birthday schoolstatus".split(" "))
            PROFILE_KEYS.put(k, k);
        PROFILE_KEYS.put("blood_type", "bloodType");
    }

    /** account/profile/update: the form fields UserManager.updateProfile sends. */
    public void updateProfile(User u, Map<String, String> p) {
        String nick = p.get("nickname");
        if (nick != null) {
            if (nick.isEmpty() || nick.matches(".*[@#\\s\\-/*].*")) throw err(20005, "bad nickname", "非法的昵称");
            User other = byNickname(nick);
            if (other != null && other != u) throw err(20004, "nickname already used", "昵称已被使用");
        }
        PROFILE_KEYS.forEach((param, key) -> { if (p.containsKey(param)) u.prof.put(key, p.get(param)); });
        if (p.containsKey("age")) u.age = Integer.parseInt(p.get("age").trim());
        if (p.containsKey("tag_list")) {   // sent as ArrayList.toString(): "[a, b]"
            u.tags.clear();
            for (String t : p.get("tag_list").replaceAll("^\\[|\\]$", "").split(",\\s*")) if (!t.isEmpty()) u.tags.add(t);
        }
    }

    public List<User> search(String keyword) {
        List<User> r = new ArrayList<>();
        String k = keyword == null ? "" : keyword.toLowerCase();
        for (User u : users.values()) if (!k.isEmpty() && u.nick().toLowerCase().contains(k)) r.add(u);
        r.sort((a, b) -> Long.compare(b.id, a.id));
        return r;
    }

    // ---- relations ----

    static LinkedHashMap<Long, Long> rel(Map<Long, LinkedHashMap<Long, Long>> m, long k) { return m.computeIfAbsent(k, x -> new LinkedHashMap<>()); }
    boolean follows(long a, long b) { return rel(follows, a).containsKey(b); }
    boolean blocked(long a, long b) { return rel(blocks, a).containsKey(b); }

    public void follow(User me, long uid) {
        User u = user(uid);
        if (u == me) throw err(10105, "cannot follow yourself", "不能关注自己");
        if (blocked(uid, me.id)) throw err(80002, "you are blocked by this user", "你已被对方拉黑");
        if (blocked(me.id, uid)) throw err(80003, "you blocked this user", "你已经将该用户加入黑名单");
        if (rel(follows, me.id).putIfAbsent(uid, next()) == null) note(uid, me.id, "follow", null, null, null);
    }

    public void unfollow(User me, long uid) { user(uid); rel(follows, me.id).remove(uid); }

    public void block(User me, long uid) {
        user(uid);
        if (uid == me.id) throw err(80005, "cannot block yourself", "不能拉黑自己");
        rel(blocks, me.id).putIfAbsent(uid, next());
        rel(follows, me.id).remove(uid);
        rel(follows, uid).remove(me.id);
    }

    public void unblock(User me, long uid) { user(uid); rel(blocks, me.id).remove(uid); }

    /** Users in a relation map of one user, the latest first, as a page keyed by the relation's sequence. */
    JsonObject relPage(Map<Long, Long> m, User viewer, String cursor, int count) {
        List<Map.Entry<Long, Long>> l = new ArrayList<>(m.entrySet());
        Collections.reverse(l);
        return page("users", l, Map.Entry::getValue, true, cursor, count, e -> user(users.get(e.getKey()), viewer));
    }

    public JsonObject followees(long uid, User v, String c, int n) { user(uid); return relPage(rel(follows, uid), v, c, n); }
    public JsonObject blacklist(User me, String c, int n) { return relPage(rel(blocks, me.id), me, c, n); }

    public JsonObject followers(long uid, User v, String c, int n) {
        user(uid);
        List<Map.Entry<Long, Long>> l = new ArrayList<>();
        follows.forEach((f, m) -> { if (m.containsKey(uid)) l.add(Map.entry(f, m.get(uid))); });
        l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return page("users", l, Map.Entry::getValue, true, c, n, e -> user(users.get(e.getKey()), v));
    }

    // ---- posts ----

    public Post post(long pid) {
        Post p = posts.get(pid);
        if (p == null || p.deleted) throw err(30001, "post " + pid + " does not exist", "帖子不存在");
        return p;
    }

    static JsonElement json(String s, int code) {
        if (s == null || s.isEmpty()) return null;
        try { return JsonParser.parseString(s); } catch (RuntimeException e) { throw err(code, "not JSON: " + s, "内容非法"); }
    }

    /** post/create with the form fields NewsManager.createPost sends (annotation is XYAnnotation JSON). */
    public synchronized Post createPost(User me, Map<String, String> p) {
        Post x = new Post();
        x.topic = p.containsKey("topic_id") ? Long.parseLong(p.get("topic_id")) : GLOBAL_TOPIC;
        if (!topics.containsKey(x.topic)) throw err(30003, "topic " + x.topic + " does not exist", "帖子话题不存在");
        if (p.containsKey("reposted_id")) x.reposted = post(Long.parseLong(p.get("reposted_id"))).id;
        x.content = p.getOrDefault("content", "");
        x.annotation = json(p.get("annotation"), 40006);
        x.image = p.get("image_url");
        x.video = p.get("video_url");
        if (x.content.trim().isEmpty() && isEmpty(x.image) && isEmpty(x.video) && x.annotation == null && x.reposted == null)
            throw err(10106, "content is empty", "内容不能为空");
        if (x.content.length() > 10000) throw err(30006, "content too long", "帖子内容过长");
        x.id = next(); x.author = me.id; x.created = now();
        x.type = p.getOrDefault("type", "");
        x.title = p.get("title");
        x.anonymous = "true".equals(p.get("is_anonymous")) ? "true" : "false";
        x.imGroup = p.get("im_group_name");
        if (p.containsKey("longitude") || p.containsKey("latitude") || p.containsKey("address"))
            x.geo = o("longitude", num(p.get("longitude")), "latitude", num(p.get("latitude")), "address", p.get("address"));
        posts.put(x.id, x);
        mentions(me, x.content, x, null);
        return x;
    }
    static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    static Double num(String s) { return s == null ? null : Double.valueOf(s); }

    void mentions(User me, String text, Post p, Comment c) {
        Matcher m = MENTION.matcher(text == null ? "" : text);
        Set<Long> done = new HashSet<>();
        while (m.find()) {
            User u = byNickname(m.group(1));
            if (u != null && u != me && done.add(u.id) && !blocked(u.id, me.id)) note(u.id, me.id, "mention", p, c, null);
        }
    }

    void note(long to, long actor, String type, Post p, Comment c, Topic t) {
        Note n = new Note();
        n.id = next(); n.to = to; n.actor = actor; n.type = type; n.post = p; n.comment = c; n.topic = t; n.time = now();
        notes.add(n);
    }

    boolean canManage(User me, Post p) {
        Topic t = topics.get(p.topic);
        return p.author == me.id || (t != null && t.manager != null && t.manager == me.id);
    }

    public void deletePost(User me, long pid) {
        Post p = post(pid);
        if (!canManage(me, p)) throw err(30002, "not your post", "不是你的帖子");
        p.deleted = true;
        likes.removeIf(l -> l.post == p);
    }

    public int like(User me, long pid, boolean on) {
        Post p = post(pid);
        if (on && p.likers.add(me.id)) addLike(me, p, null, p.author);
        if (!on && p.likers.remove(me.id)) likes.removeIf(l -> l.liker == me.id && l.post == p && l.comment == null);
        return p.likers.size();
    }

    void addLike(User me, Post p, Comment c, long owner) {
        if (owner == me.id) return;
        Like l = new Like();
        l.id = next(); l.liker = me.id; l.post = p; l.comment = c; l.time = now();
        likes.add(l);
    }

    public void stick(User me, long pid, boolean on) {
        Post p = post(pid);
        if (!canManage(me, p)) throw err(60006, "not the topic manager", "你不是该次元的领主");
        if (on && p.sticky == 0 && posts.values().stream().filter(q -> !q.deleted && q.topic == p.topic && q.sticky > 0).count() >= 3)
            throw err(30011, "at most 3 sticky posts per topic", "每个次元最多置顶3张帖子");
        p.sticky = on ? 1 : 0;
    }

    /** topic/announce: the topic's manager makes a post its announcement; every other user is told. */
    public void announce(User me, long pid) {
        Post p = post(pid);
        Topic t = topics.get(p.topic);
        if (t == null || t.manager == null || t.manager != me.id) throw err(60006, "not the topic manager", "你不是该次元的领主");
        t.announcement = p.id;
        for (User u : users.values()) if (u != me) note(u.id, me.id, "topic_announcement", p, null, t);
    }

    public void favorite(User me, long pid, boolean on) {
        post(pid);
        if (on) rel(favs, me.id).putIfAbsent(pid, next()); else rel(favs, me.id).remove(pid);
    }

    public JsonObject favorites(User me, String c, int n) {
        List<Map.Entry<Long, Long>> l = new ArrayList<>(rel(favs, me.id).entrySet());
        l.removeIf(e -> posts.get(e.getKey()).deleted);
        Collections.reverse(l);
        return page("posts", l, Map.Entry::getValue, true, c, n, e -> post(posts.get(e.getKey()), me));
    }

    /** The reports made so far ({type post|user, id, by, time}), as JSON text: a test's class loader has its own Gson. */
    public synchronized String reports() { return reports.toString(); }

    /** Posts newest first that pass the filter and are not by someone the viewer blocked. */
    public JsonObject posts(Predicate<Post> f, User v, String c, int n) {
        List<Post> l = new ArrayList<>();
        for (Post p : posts.descendingMap().values())
            if (!p.deleted && f.test(p) && (v == null || !blocked(v.id, p.author))) l.add(p);
        return page("posts", l, p -> p.id, true, c, n, p -> post(p, v));
    }

    public JsonObject following(User me, String c, int n) { return posts(p -> p.author == me.id || follows(me.id, p.author), me, c, n); }

    public JsonObject userPosts(long uid, User v, String c, int n) {
        user(uid);
        return posts(p -> p.author == uid && (!"true".equals(p.anonymous) || v != null && v.id == uid), v, c, n);
    }

    /** recommendation/posts/jingxuan: by type (talk is the plain post), talk filtered by the JSON of FilterBean. */
    public JsonObject jingxuan(String type, String search, User v, String c, int n) {
        JsonObject f = search == null || search.isEmpty() ? new JsonObject() : json(search, 10105).getAsJsonObject();
        return posts(p -> {
            String t = p.type == null || p.type.isEmpty() ? "talk" : p.type;
            if (!t.equals(type == null || type.isEmpty() ? "talk" : type)) return false;
            User a = users.get(p.author);
            return match(f, "school", a.prof.get("school")) && match(f, "status", a.prof.get("schoolstatus"))
                    && match(f, "hometown", a.prof.get("hometown")) && (!f.has("tag") || all(f.get("tag").getAsString()) || a.tags.contains(f.get("tag").getAsString()));
        }, v, c, n);
    }
    static boolean all(String s) { return s == null || s.isEmpty() || s.equals("全部"); }
    static boolean match(JsonObject f, String k, String have) {
        if (!f.has(k) || f.get(k).isJsonNull() || all(f.get(k).getAsString())) return true;
        return have != null && have.contains(f.get(k).getAsString());
    }

    // ---- comments ----

    public Comment comment(long cid) {
        Comment c = comments.get(cid);
        if (c == null || c.deleted || c.post.deleted || c.root != null && c.root.deleted) throw err(40001, "comment " + cid + " does not exist", "评论不存在");
        return c;
    }

    /** comment/create (on a post) and comment/reply (to a comment, in the thread of its top-level comment). */
    public Comment addComment(User me, Post p, Comment to, String content, String annotation) {
        if (content == null || content.trim().isEmpty()) throw err(10106, "content is empty", "评论不能为空");
        if (content.length() > 2000) throw err(40005, "comment too long", "评论过长");
        Comment c = new Comment();
        c.annotation = json(annotation, 40006);
        c.id = next(); c.author = me.id; c.post = p; c.to = to; c.root = to == null ? null : to.root != null ? to.root : to;
        c.content = content; c.created = now();
        comments.put(c.id, c);
        long owner = to == null ? p.author : to.author;
        if (owner != me.id && !blocked(owner, me.id)) note(owner, me.id, "commented", p, c, null);
        mentions(me, content, p, c);
        return c;
    }

    public void deleteComment(User me, long cid) {
        Comment c = comment(cid);
        if (c.author != me.id && c.post.author != me.id) throw err(40002, "not your comment", "不是你的评论");
        c.deleted = true;
        likes.removeIf(l -> l.comment == c);
    }

    public int likeComment(User me, long cid, boolean on) {
        Comment c = comment(cid);
        if (on && c.likers.add(me.id)) addLike(me, c.post, c, c.author);
        if (!on && c.likers.remove(me.id)) likes.removeIf(l -> l.liker == me.id && l.comment == c);
        return c.likers.size();
    }

    List<Comment> live(Predicate<Comment> f) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments.values()) if (!c.deleted && (c.root == null || !c.root.deleted) && f.test(c)) l.add(c);
        return l;
    }

    /** A post's top-level comments, oldest first; replies are counted on them (replied_count). */
    public JsonObject postComments(long pid, User v, String cur, int n) {
        Post p = post(pid);
        return page("comments", live(c -> c.post == p && c.root == null), c -> c.id, false, cur, n, c -> comment(c, v, false));
    }

    /** The replies in a top-level comment's thread, oldest first. */
    public JsonObject replies(long cid, User v, String cur, int n) {
        Comment root = comment(cid);
        return page("comments", live(c -> c.root == root), c -> c.id, false, cur, n, c -> comment(c, v, false));
    }

    // ---- notifications ----

    static final Map<String, Set<String>> KINDS = Map.of("mentions", Set.of("mention"), "comments", Set.of("commented"),
            "topics", Set.of("topic_apply", "topic_apply_confirm", "topic_apply_reject", "topic_kickout", "topic_announcement", "become_core_member", "remove_core_member"));

    /** notification/event (kind null) or notification/event/{mentions|comments|topics}; what is listed counts as read. */
    public JsonObject events(User me, String kind, String cur, int n) {
        Set<String> types = kind == null ? null : KINDS.get(kind);
        if (kind != null && types == null) throw err(10103, "no such notification kind: " + kind, "接口不存在");
        List<Note> l = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note x = notes.get(i);
            if (x.to == me.id && (types == null || types.contains(x.type))) l.add(x);
        }
        return page("notifications", l, x -> x.id, true, cur, n, x -> { x.delivered = true; return note(x, me); });
    }

    public JsonObject likeNotes(User me, String cur, int n) {
        List<Like> l = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            Like x = likes.get(i);
            if ((x.comment != null ? x.comment.author : x.post.author) == me.id) l.add(x);
        }
        return page("notifications", l, x -> x.id, true, cur, n, x -> o("time", x.time, "liker", user(users.get(x.liker), me),
                "post", x.comment == null ? postBrief(x.post, me) : null, "comment", x.comment == null ? null : comment(x.comment, me, true)));
    }

    public JsonObject officials(User me, String cur, int n) {
        List<JsonObject> l = new ArrayList<>(officials);
        l.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        me.officialsSeen = now();
        return page("notifications", l, x -> x.get("time").getAsLong(), true, cur, n, x -> x);
    }

    /** notification/unread_count: events not yet listed, and officials newer than the last look. */
    public JsonObject unread(User me) {
        long events = notes.stream().filter(x -> x.to == me.id && !x.delivered).count();
        long offs = officials.stream().filter(x -> x.get("time").getAsLong() > me.officialsSeen).count();
        return o("events", String.valueOf(events), "officials", String.valueOf(offs));
    }

    // ---- JSON of the beans ----

    /** XYUser, seen by viewer v (my_followee/my_follower/isBlocked are from v's side; phone only for oneself). */
    public JsonObject user(User u, User v) {
        if (u == null) return null;
        long posts = this.posts.values().stream().filter(p -> p.author == u.id && !p.deleted).count();
        long liked = this.posts.values().stream().filter(p -> p.author == u.id && !p.deleted).mapToLong(p -> p.likers.size()).sum()
                + comments.values().stream().filter(c -> c.author == u.id && !c.deleted).mapToLong(c -> c.likers.size()).sum();
        long followers = follows.values().stream().filter(m -> m.containsKey(u.id)).count();
        JsonObject j = o("id", u.id, "create_time", u.created, "age", u.age, "tag_list", u.tags,
                "followers_count", followers, "followees_count", rel(follows, u.id).size(), "news_count", posts, "post_count", posts,
                "favourites_count", rel(favs, u.id).size(), "beliked_count", liked, "following_topics_count", 0,
                "my_followee", v != null && follows(v.id, u.id), "my_follower", v != null && follows(u.id, v.id),
                "isBlocked", v != null && blocked(v.id, u.id), "phone", v == u ? u.phone : null);
        u.prof.forEach(j::addProperty);
        return j;
    }

    /** XYTopic. */
    public JsonObject topic(Topic t, User v) {
        if (t == null) return null;
        return o("id", t.id, "title", t.title, "is_private", t.priv, "manager", t.manager == null ? null : user(users.get(t.manager), v),
                "announcement", t.announcement, "followers_count", users.size());
    }

    /** XYNews: is_anonymous is always the string "true" or "false"; the real author is sent and the app hides it. */
    public JsonObject post(Post p, User v) {
        long reposts = posts.values().stream().filter(q -> !q.deleted && q.reposted != null && q.reposted == p.id).count();
        return o("id", p.id, "author", user(users.get(p.author), v), "topic", topic(topics.get(p.topic), v), "type", p.type,
                "title", p.title, "content", p.content, "create_time", p.created, "image_url", p.image, "video_url", p.video,
                "annotation", p.annotation, "geo", p.geo, "is_anonymous", p.anonymous, "im_group_name", p.imGroup,
                "commented_count", live(c -> c.post == p).size(), "liked_count", p.likers.size(),
                "liked", v != null && p.likers.contains(v.id), "favorited", v != null && rel(favs, v.id).containsKey(p.id),
                "sticky", p.sticky > 0, "sticky_level", p.sticky, "deleted", p.deleted, "reposted_count", reposts,
                "reposted", p.reposted == null ? null : post(posts.get(p.reposted), v));
    }

    /** XYPost, the brief form in like notifications: id as text, deleted as 1 or 0. */
    JsonObject postBrief(Post p, User v) {
        return o("id", String.valueOf(p.id), "content", p.content, "image_url", p.image, "deleted", p.deleted ? 1 : 0, "topic", topic(topics.get(p.topic), v));
    }

    /**
     * XYComment. A reply carries "replied" as the app's reply row reads it: the reply's own id, content
     * and time, with the user it answers as author (shown as "回复<nickname>：<content>").
     */
    public JsonObject comment(Comment c, User v, boolean withPost) {
        int replies = c.root == null ? live(x -> x.root == c).size() : 0;
        JsonObject j = o("id", c.id, "post_id", c.post.id, "author", user(users.get(c.author), v), "content", c.content,
                "create_time", c.created, "annotation", c.annotation, "liked", v != null && c.likers.contains(v.id),
                "liked_count", c.likers.size(), "replied_count", replies, "commented_count", replies,
                "post", withPost ? post(c.post, v) : null);
        if (c.to != null)
            j.add("replied", o("id", c.id, "post_id", c.post.id, "content", c.content, "create_time", c.created,
                    "author", user(users.get(c.to.author), v), "liked_count", c.likers.size()));
        return j;
    }

    /** XYNotification. */
    JsonObject note(Note n, User v) {
        User actor = users.get(n.actor);
        JsonObject j = o("type", n.type, "time", n.time, "user", user(actor, v), "topic", topic(n.topic, v),
                "comment", n.comment == null ? null : comment(n.comment, v, true), "post", n.post == null ? null : post(n.post, v));
        if (n.type.equals("follow")) j.add("follow", user(actor, v));
        if (n.comment != null && n.comment.root != null) j.add("list", o("author", user(actor, v), "replied", comment(n.comment.root, v, true)));
        return j;
    }
}
