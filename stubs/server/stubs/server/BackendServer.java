/*
 * Stand-in for the app's backend HTTP API (the "SOCIALLEARNING" module server that
 * com.telrotor.sociallanguage.service.* talks to) and for the web pages and files it serves.
 * The real server can't be had, so this one runs on 127.0.0.1 with everything in memory:
 * accounts (md5 passwords, sessions, temp accounts, third-party identities), profiles and
 * uploads, follows, chat relations, published and learned lessons, comments and likes, drift
 * bottles, quiz scores and rank, feeds, coins, ads (PNGs it makes), the update check and the
 * privacy/terms pages.
 *
 * Paths (utils.ServiceUtil builds the same ones: base + "/api/" + the lower-case name of its
 * URL_xxx method, e.g. URL_LOGIN() -> /api/login):
 *   POST /api/<name> for every name in the ROUTES table below;
 *   GET  /files/<stem>_<id>.<ext>   uploaded files and ad images (the last segment is unique), Content-Length set;
 *   GET  /privacy, /terms           HTML pages (the app appends ?device=..&language=..&channel=..).
 * Replies are {"result_code":int, "message":String, "data":...}; data is left out when there is
 * none. Error codes: 10001 missing parameter, 10002 bad session, 10004 invalid password (not an md5),
 * 10006 invalid email, 10007 email registered, 10008 wrong credentials, 10401 not found (email,
 * lesson, learn), 20108 not enough coins.
 *
 * In-process: BackendServer s = BackendServer.start(); s.baseUrl(); s.stop().
 * Standalone: java stubs.server.BackendServer [port]   (default 8860, ServiceUtil's default).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    public static final int DEFAULT_PORT = 8860;

    // Coin rules.
    static final int START_COINS = 20, REGISTER_AWARD = 50, LOGIN_AWARD = 10, PUBLISH_REWARD = 5,
            USER_LESSON_PRICE = 10, OFFICIAL_LESSON_PRICE = 5, COMMENT_REWARD = 5, QUIZ_BONUS = 10;
    static final long ONLINE_MS = 3 * 60 * 1000L;
    static final String OFFICIAL = "OFFICIAL";

    // ---- store ----
    static final class User {
        String id, email, md5, nick, city, country, bio, nativeLang, avatar, intro, chatToken, loginAwardDay;
        boolean temp, registerAwarded;
        int gender, dob, coins = START_COINS;
        double lng, lat;
        long created, lastActive;
        List<String> teach = new ArrayList<>(), learn = new ArrayList<>();
        TreeMap<Integer, String> photos = new TreeMap<>();
    }
    static final class Publish { String id, owner, lessonId, language, unitId; List<String> files; long time; }
    static final class Learn {
        String id, learner, owner, publishId, lessonId, language, unitId, comment, reviewer;
        List<String> files; int score; Boolean like; long time;
    }
    static final class Feed { String id, user, kind, category; long time; boolean read; Map<String, Object> data; }
    static final class Bottle { String id, learnId, holder; Set<String> thrownBy = new HashSet<>(); }
    static final class History { String user, category, other, learnId, lessonId; long time; }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();           // session -> user id
    final Map<String, String> identities = new HashMap<>();         // from + ":" + open_id -> user id
    final Map<String, Set<String>> follows = new HashMap<>();       // user -> users followed
    final Map<String, String> chat = new HashMap<>();               // a|b -> status seen by a
    final Map<String, Long> friendSince = new HashMap<>();          // a|b -> time
    final Map<String, Publish> publishes = new LinkedHashMap<>();
    final Map<String, Learn> learns = new LinkedHashMap<>();
    final List<Feed> feeds = new ArrayList<>();
    final List<Bottle> bottles = new ArrayList<>();
    final List<History> histories = new ArrayList<>();
    final Map<String, Map<String, Integer>> quizBest = new HashMap<>(); // user -> language|unit -> best
    final Map<String, byte[]> files = new HashMap<>();
    final List<String[]> reports = new ArrayList<>();                // user, target, text (target null = feedback)
    final Set<String> passwordResets = new LinkedHashSet<>();
    String releaseVersion = "1.0", releaseTips = "", releaseUrl = "";
    boolean releaseForce;
    final Map<String, List<Object>> ads = new LinkedHashMap<>();    // language -> booked ads
    int seq = 1000;

    private HttpServer http;
    private String base;
    private final Gson gson = new Gson();

    // ---- life cycle ----
    public static BackendServer start() { return start(0); }

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.http.createContext("/", s::serve);
        s.bookAds();
        s.seedTutors();
        s.http.start();
        return s;
    }

    public String baseUrl() { return base; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in at " + s.baseUrl());
    }

    /** Makes version the latest release: the update check offers it to older versions. */
    public synchronized void setRelease(String version, String tips, boolean force, byte[] apk) {
        releaseVersion = version;
        releaseTips = tips;
        releaseForce = force;
        releaseUrl = apk == null ? "" : store("sociallanguage-" + version + ".apk", apk);
    }

    // ---- routing ----
    interface Handler { Object run(Req r) throws Fail; }
    static final class Route { final boolean auth; final Handler h; Route(boolean a, Handler h) { auth = a; this.h = h; } }
    static final class Fail extends Exception {
        final int code; final Object data;
        Fail(int code, String msg) { this(code, msg, null); }
        Fail(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }
    static final class Part { String name, fileName, text; byte[] bytes; }
    final class Req {
        final Map<String, Part> parts;
        User me;
        Req(Map<String, Part> p) { parts = p; }
        String opt(String k) { Part p = parts.get(k); return p == null ? null : p.text; }
        String get(String k) throws Fail {
            String v = opt(k);
            if (v == null) throw new Fail(10001, "missing parameter " + k);
            return v;
        }
        int num(String k, int def) { try { return Integer.parseInt(opt(k)); } catch (Exception e) { return def; } }
        JsonElement json(String k) throws Fail {
            try { return JsonParser.parseString(get(k)); } catch (Fail f) { throw f; } catch (Exception e) { throw new Fail(10001, "bad json in " + k); }
        }
        User target() throws Fail { return user(get("target_user_id")); }
    }

    final Map<String, Route> routes = new HashMap<>();
    {
        // name -> handler; auth = needs module_id/session/user_id of a live session
        r("register", false, this::register);
        r("login", false, this::login);
        r("login_thirdpartycheck", false, this::thirdPartyCheck);
        r("login_thirdparty", false, this::thirdPartyLogin);
        r("login_connect", false, this::loginConnect);
        r("temp_account", false, x -> newSession(newUser(true)));
        r("logout", false, this::logout);
        r("reset_pswd", false, this::resetPassword);
        r("register_award", true, this::registerAward);
        r("login_award", true, this::loginAward);
        r("check_update", false, this::checkUpdate);
        r("load_user_list", true, this::userList);
        r("load_recommended_user_list", true, this::userList);
        r("tutorial_user_list", true, this::tutorialUsers);
        r("tutorial_recommend_users", true, this::tutorialUsers);
        r("load_user_profile", true, this::profile);
        r("load_user_language_summary", true, this::languageSummary);
        r("submit_profile", true, this::submitProfile);
        r("upload_profile", true, this::uploadProfile);
        r("delete_profile", true, this::deleteProfile);
        r("submit_language", true, this::submitLanguage);
        r("user_contact_all", true, x -> contacts(x, "all"));
        r("user_contact_followings", true, x -> contacts(x, "followings"));
        r("user_contact_followers", true, x -> contacts(x, "followers"));
        r("user_contact_tutors", true, x -> contacts(x, "tutors"));
        r("user_contact_students", true, x -> contacts(x, "students"));
        r("submit_follow", true, x -> follow(x, true));
        r("submit_unfollow", true, x -> follow(x, false));
        r("poke", true, this::poke);
        r("submit_report", true, x -> { reports.add(new String[] {x.me.id, x.target().id, x.get("content")}); return null; });
        r("submit_feedback", true, x -> { reports.add(new String[] {x.me.id, null, x.get("feedback")}); return null; });
        r("load_lesson_list", true, this::lessonList);
        r("load_lesson", true, this::lesson);
        r("tutorial_lesson", true, this::tutorialLesson);
        r("submit_lesson", true, this::submitLesson);
        r("load_lesson_summary", true, this::lessonSummary);
        r("load_comment", true, this::loadComment);
        r("upload_comment_voice", true, this::uploadComment);
        r("submit_comment", true, x -> { learn(x.get("learn_id")).score = x.num("score", 0); return null; });
        r("submit_like", true, this::like);
        r("load_feeds", true, this::loadFeeds);
        r("submit_feeds_news_read_status", true, x -> markRead(x, "NEWS", x.get("news_id")));
        r("submit_feeds_action_read_status", true, x -> markRead(x, "ACTION", x.get("action_id")));
        r("load_drift_bottle", true, this::loadBottle);
        r("submit_drift_throw", true, this::throwBottle);
        r("load_drift_bottle_history", true, this::bottleHistory);
        r("get_quiz_award", true, this::quizAward);
        r("get_quiz_rank", true, this::quizRank);
        r("chat_token", true, x -> x.me.chatToken != null ? x.me.chatToken : (x.me.chatToken = "chat-" + x.me.id + "-" + token()));
        r("chat_friend_list", true, this::friendList);
        r("chat_invite", true, this::chatInvite);
        r("chat_accept", true, this::chatAccept);
        r("chat_reject", true, this::chatReject);
        r("chat_remove_friend", true, this::removeFriend);
        r("ad", true, this::ads);
    }

    private void r(String name, boolean auth, Handler h) { routes.put("/api/" + name, new Route(auth, h)); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file = null;
                String type = "text/html; charset=utf-8";
                synchronized (this) {
                    if (path.startsWith("/files/")) {
                        file = files.get(path.substring(7));
                        type = contentType(path);
                    } else if (path.equals("/privacy") || path.equals("/terms")) {
                        file = page(path.substring(1), ex.getRequestURI().getQuery());
                    }
                }
                send(ex, file == null ? 404 : 200, type, file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file);
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Part> parts = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (this) {
                Req req = new Req(parts);
                try {
                    if (route.auth) {
                        User u = users.get(req.get("user_id"));
                        if (u == null || !u.id.equals(sessions.get(req.get("session")))) throw new Fail(10002, "invalid session");
                        req.me = u;
                        u.lastActive = System.currentTimeMillis();
                    }
                    Object data = route.h.run(req);
                    reply.put("result_code", 0);
                    reply.put("message", "OK");
                    if (data != null) reply.put("data", data);
                } catch (Fail f) {
                    reply.put("result_code", f.code);
                    reply.put("message", f.getMessage());
                    if (f.data != null) reply.put("data", f.data);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- accounts ----
    private User newUser(boolean temp) {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.temp = temp;
        u.created = u.lastActive = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> newSession(User u) {
        String s = token();
        sessions.put(s, u.id);
        u.lastActive = System.currentTimeMillis();
        return map("session", s, "user_id", u.id);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (email.equalsIgnoreCase(String.valueOf(u.email))) return u;
        return null;
    }

    private User checkPassword(Req r) throws Fail {
        User u = byEmail(r.get("identity"));
        if (u == null || u.md5 == null || !u.md5.equalsIgnoreCase(r.get("password"))) throw new Fail(10008, "wrong email or password");
        return u;
    }

    private Object register(Req r) throws Fail {
        String email = r.get("identity"), md5 = r.get("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(10006, "invalid email");
        if (!md5.matches("[0-9a-fA-F]{32}")) throw new Fail(10004, "invalid password");
        if (byEmail(email) != null) throw new Fail(10007, "email already registered");
        User u = newUser(false);
        u.email = email;
        u.md5 = md5.toLowerCase();
        return map("user_id", u.id);
    }

    private Object login(Req r) throws Fail { return newSession(checkPassword(r)); }

    private Object thirdPartyCheck(Req r) throws Fail {
        String openId = r.opt("open_id"), from = r.opt("from");
        if (openId == null || from == null) throw new Fail(10001, "missing open_id or from", false);
        return identities.containsKey(from + ":" + openId);
    }

    private Object thirdPartyLogin(Req r) throws Fail {
        String key = r.get("from") + ":" + r.get("open_id");
        r.get("token");
        String id = identities.get(key);
        User u = id != null ? users.get(id) : newUser(false);
        identities.put(key, u.id);
        return newSession(u);
    }

    private Object loginConnect(Req r) throws Fail {
        String key = r.get("from") + ":" + r.get("open_id");
        r.get("token");
        User u = checkPassword(r);
        identities.put(key, u.id);
        return newSession(u);
    }

    private Object logout(Req r) throws Fail {
        if (r.get("user_id").equals(sessions.get(r.get("session")))) sessions.remove(r.get("session"));
        return null;
    }

    private Object resetPassword(Req r) throws Fail {
        User u = byEmail(r.get("email"));
        if (u == null) throw new Fail(10401, "email not found");
        passwordResets.add(u.email);
        return null;
    }

    private Object registerAward(Req r) {
        int coins = r.me.registerAwarded || r.me.temp ? 0 : REGISTER_AWARD;
        r.me.registerAwarded = true;
        r.me.coins += coins;
        return map("coins", coins);
    }

    private Object loginAward(Req r) {
        String today = day(System.currentTimeMillis());
        int coins = today.equals(r.me.loginAwardDay) ? 0 : LOGIN_AWARD;
        r.me.loginAwardDay = today;
        r.me.coins += coins;
        return map("coins", coins);
    }

    private Object checkUpdate(Req r) throws Fail {
        r.get("channel");
        boolean newer = compareVersions(releaseVersion, r.get("current_version")) > 0;
        return map("version", map("version_code", releaseVersion, "newer_version", newer, "update_url", releaseUrl,
                "update_tips", releaseTips, "force_update", newer && releaseForce));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? leadingInt(x[i]) : 0, i < y.length ? leadingInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int leadingInt(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    // ---- users and profiles ----
    private User user(String id) throws Fail {
        User u = users.get(id);
        if (u == null) throw new Fail(10401, "user not found");
        return u;
    }

    private List<User> others(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (!u.temp && u != me) list.add(u);
        return list;
    }

    private Map<String, Integer> likesByLanguage(User tutor) {
        Map<String, Integer> m = new TreeMap<>();
        for (Learn l : learns.values())
            if (tutor.id.equals(l.reviewer) && Boolean.TRUE.equals(l.like)) m.merge(String.valueOf(l.language), 1, Integer::sum);
        return m;
    }

    private int maxLikes(User u) {
        int max = 0;
        for (int n : likesByLanguage(u).values()) max = Math.max(max, n);
        return max;
    }

    private void putAvatar(Map<String, Object> m, User u) {
        if (u.avatar == null) return;
        m.put("avatar", u.avatar);
        m.put("avatar_middle", u.avatar);
        m.put("avatar_small", u.avatar);
    }

    private Map<String, Object> contactView(User u) {
        Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick, "gender", u.gender, "max_likes", maxLikes(u));
        putAvatar(m, u);
        return m;
    }

    private Map<String, Object> listView(User u) {
        Map<String, Object> m = contactView(u);
        if (u.avatar != null) m.put("avatars", map("url", u.avatar, "url_middle", u.avatar, "url_small", u.avatar));
        Map<String, Integer> likes = likesByLanguage(u);
        for (Map.Entry<String, Integer> e : likes.entrySet())
            if (e.getValue() == maxLikes(u)) m.put("max_likes_language", e.getKey());
        m.put("introduction", u.intro);
        m.put("last_active", date(u.lastActive));
        return m;
    }

    private List<Map<String, Object>> page(List<User> list, int index, int count) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = Math.max(index, 0); i < list.size() && out.size() < count; i++) out.add(listView(list.get(i)));
        return out;
    }

    private boolean anyIn(List<String> have, Collection<String> wanted) {
        for (String w : wanted) if (have.contains(w)) return true;
        return false;
    }

    private Comparator<User> sorter(String sort) {
        if ("POPULAR".equals(sort))
            return Comparator.comparingInt((User u) -> -maxLikes(u)).thenComparingInt(u -> -followers(u).size());
        if ("ONLINE".equals(sort)) return Comparator.comparingLong((User u) -> -u.lastActive);
        return Comparator.comparingLong((User u) -> -u.created);
    }

    private Object userList(Req r) throws Fail {
        String category = r.get("category");
        JsonObject lci = r.json("language_count_index").getAsJsonObject();
        User me = r.me;
        List<User> all = others(me);
        if ("ONLINE".equals(category) || "RECOMMEND".equals(category) || "CUSTOM".equals(category)) {
            List<User> list = new ArrayList<>();
            String sort = category;
            long now = System.currentTimeMillis();
            JsonObject c = "CUSTOM".equals(category) ? r.json("custom_condition").getAsJsonObject() : null;
            if (c != null && c.has("sort")) sort = c.get("sort").getAsString();
            for (User u : all) {
                if ("ONLINE".equals(category) && now - u.lastActive > ONLINE_MS) continue;
                if ("RECOMMEND".equals(category) && !(anyIn(u.teach, me.learn) || anyIn(u.learn, me.teach) || me.learn.isEmpty())) continue;
                if (c != null && !matches(u, c)) continue;
                list.add(u);
            }
            list.sort(sorter(sort));
            int index = r.num("index", 0), count = r.num("count", 20);
            if ("RECOMMEND".equals(category)) {
                JsonObject all1 = lci.has("ALL") ? lci.getAsJsonObject("ALL") : new JsonObject();
                index = all1.has("index") ? all1.get("index").getAsInt() : 0;
                count = all1.has("count") ? all1.get("count").getAsInt() : 20;
            }
            return page(list, index, count);
        }
        // NEWEST, POPULAR, RECOMMEND_FEATURED: one list per language asked, users teaching it
        Map<String, Object> data = new LinkedHashMap<>();
        for (String lang : lci.keySet()) {
            JsonObject ic = lci.getAsJsonObject(lang);
            List<User> list = new ArrayList<>();
            for (User u : all) if (u.teach.contains(lang)) list.add(u);
            list.sort(sorter("NEWEST".equals(category) ? "NEWEST" : "POPULAR"));
            List<Map<String, Object>> page = page(list, ic.get("index").getAsInt(), ic.get("count").getAsInt());
            if ("RECOMMEND_FEATURED".equals(category))
                for (Map<String, Object> o : page) o.put("recommend_title", lang + " tutor");
            data.put(lang, page);
        }
        return data;
    }

    private boolean matches(User u, JsonObject c) {
        if (c.has("nickname") && (u.nick == null || !u.nick.toLowerCase().contains(c.get("nickname").getAsString().toLowerCase()))) return false;
        if (c.has("country") && !c.get("country").getAsString().equalsIgnoreCase(String.valueOf(u.country))) return false;
        if (c.has("city") && !c.get("city").getAsString().equalsIgnoreCase(String.valueOf(u.city))) return false;
        if (c.has("gender") && c.get("gender").getAsInt() != u.gender) return false;
        JsonObject age = c.has("age") ? c.getAsJsonObject("age") : new JsonObject();
        int years = u.dob > 0 ? Calendar.getInstance().get(Calendar.YEAR) - u.dob : -1;
        if (age.has("min") && (years < 0 || years < age.get("min").getAsInt())) return false;
        if (age.has("max") && (years < 0 || years > age.get("max").getAsInt())) return false;
        if (c.has("teaching_languages") && c.getAsJsonArray("teaching_languages").size() > 0
                && !anyIn(u.teach, strings(c.getAsJsonArray("teaching_languages")))) return false;
        if (c.has("learning_languages") && c.getAsJsonArray("learning_languages").size() > 0
                && !anyIn(u.learn, strings(c.getAsJsonArray("learning_languages")))) return false;
        return true;
    }

    private Object tutorialUsers(Req r) throws Fail {
        String lang = r.get("language");
        Set<User> tutors = new LinkedHashSet<>();
        for (Publish p : publishes.values())
            if (lang.equals(p.language) && p.lessonId.endsWith("_tutorial") && !p.owner.equals(r.me.id)) tutors.add(users.get(p.owner));
        return page(new ArrayList<>(tutors), r.num("index", 0), r.num("count", 20));
    }

    private Object profile(Req r) throws Fail {
        User u = r.target(), me = r.me;
        Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick, "gender", u.gender, "city", u.city,
                "country", u.country, "bio", u.bio, "count_follows", following(u).size(), "count_followers", followers(u).size(),
                "is_following", following(me).contains(u.id), "last_active", date(u.lastActive));
        if (u.dob > 0) m.put("dob", u.dob);
        if (u.avatar != null) m.put("avatars", List.of(map("url", u.avatar)));
        List<Object> photos = new ArrayList<>();
        for (Map.Entry<Integer, String> e : u.photos.entrySet())
            photos.add(map("url", e.getValue(), "index", e.getKey(), "url_middle", e.getValue(), "url_small", e.getValue()));
        m.put("photos", photos);
        if (u.intro != null) m.put("introductions", List.of(map("url", u.intro)));
        if (u == me) m.put("coins", u.coins);
        else m.put("chat_status", chatStatus(me.id, u.id));
        return m;
    }

    private Object languageSummary(Req r) throws Fail {
        User u = r.target();
        List<Object> learn = new ArrayList<>(), teach = new ArrayList<>();
        for (String lang : u.learn) {
            int stars = 0;
            Set<String> tutors = new HashSet<>();
            for (Learn l : learns.values())
                if (l.learner.equals(u.id) && lang.equals(l.language)) {
                    stars += l.score;
                    if (!OFFICIAL.equals(l.owner)) tutors.add(l.owner);
                }
            learn.add(map("language", lang, "stars", stars, "count_tutor", tutors.size()));
        }
        Map<String, Integer> likes = likesByLanguage(u);
        for (String lang : u.teach) {
            Set<String> students = new HashSet<>();
            for (Learn l : learns.values()) if (u.id.equals(l.owner) && lang.equals(l.language)) students.add(l.learner);
            teach.add(map("language", lang, "likes", likes.getOrDefault(lang, 0), "count_student", students.size()));
        }
        return map("learn", learn, "teach", teach);
    }

    private Object submitProfile(Req r) throws Fail {
        JsonObject o = r.json("updates").getAsJsonObject();
        User u = r.me;
        if (o.has("nick_name")) u.nick = o.get("nick_name").getAsString();
        if (o.has("gender")) u.gender = o.get("gender").getAsInt();
        if (o.has("dob")) u.dob = o.get("dob").getAsInt();
        if (o.has("city")) u.city = o.get("city").getAsString();
        if (o.has("country")) u.country = o.get("country").getAsString();
        if (o.has("bio")) u.bio = o.get("bio").getAsString();
        if (o.has("teaching_languages")) u.teach = strings(o.getAsJsonArray("teaching_languages"));
        if (o.has("learning_languages")) u.learn = strings(o.getAsJsonArray("learning_languages"));
        if (o.has("native_language")) u.nativeLang = o.get("native_language").getAsString();
        if (o.has("long") && o.has("lat")) {
            u.lng = o.get("long").getAsDouble();
            u.lat = o.get("lat").getAsDouble();
            news(u, "LOCATION", userData(u));
        }
        return null;
    }

    private String filePart(Req r, JsonObject item) throws Fail {
        Part p = r.parts.get(item.get("file_key").getAsString());
        if (p == null || p.bytes == null) throw new Fail(10001, "missing file part " + item.get("file_key"));
        return store(p.fileName, p.bytes);
    }

    private Object uploadProfile(Req r) throws Fail {
        JsonObject items = r.json("data").getAsJsonObject().getAsJsonObject("items");
        User u = r.me;
        boolean photo = false;
        if (items.has("photos"))
            for (JsonElement e : items.getAsJsonArray("photos")) {
                u.photos.put(e.getAsJsonObject().get("index").getAsInt(), filePart(r, e.getAsJsonObject()));
                photo = true;
            }
        if (items.has("avatars"))
            for (JsonElement e : items.getAsJsonArray("avatars")) u.avatar = filePart(r, e.getAsJsonObject());
        if (items.has("introductions"))
            for (JsonElement e : items.getAsJsonArray("introductions")) u.intro = filePart(r, e.getAsJsonObject());
        if (photo) news(u, "PHOTO", userData(u));
        return null;
    }

    private Object deleteProfile(Req r) throws Fail {
        for (JsonElement e : r.json("data").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ("PHOTOS".equals(o.get("category").getAsString()))
                for (JsonElement i : o.getAsJsonArray("index")) r.me.photos.remove(i.getAsInt());
        }
        return null;
    }

    private Object submitLanguage(Req r) throws Fail {
        List<String> langs = strings(r.json("languages").getAsJsonArray());
        String category = r.get("category");
        if ("LEARNING".equals(category)) r.me.learn = langs;
        else if ("TEACHING".equals(category)) r.me.teach = langs;
        else throw new Fail(10001, "bad category " + category);
        return null;
    }

    // ---- follows and contacts ----
    private Set<String> following(User u) { return follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>()); }

    private List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) if (following(x).contains(u.id)) list.add(x);
        return list;
    }

    private Object follow(Req r, boolean on) throws Fail {
        User t = r.target();
        if (on && t != r.me && following(r.me).add(t.id)) action(t, "FOLLOW", userData(r.me));
        if (!on) following(r.me).remove(t.id);
        return null;
    }

    private Object contacts(Req r, String which) throws Fail {
        User t = r.target();
        Map<String, List<User>> lists = new LinkedHashMap<>();
        List<User> followings = new ArrayList<>();
        for (String id : following(t)) followings.add(users.get(id));
        Set<User> tutors = new LinkedHashSet<>(), students = new LinkedHashSet<>();
        for (Learn l : learns.values()) {
            if (l.learner.equals(t.id) && users.containsKey(l.owner)) tutors.add(users.get(l.owner));
            if (t.id.equals(l.owner)) students.add(users.get(l.learner));
        }
        lists.put("followings", followings);
        lists.put("followers", followers(t));
        lists.put("tutors", new ArrayList<>(tutors));
        lists.put("students", new ArrayList<>(students));
        int index = Math.max(r.num("index", 0), 0), count = r.num("count", 20);
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, List<User>> e : lists.entrySet()) {
            List<Object> out = new ArrayList<>();
            List<User> l = e.getValue();
            for (int i = index; i < l.size() && out.size() < count; i++) out.add(contactView(l.get(i)));
            all.put("count_" + e.getKey(), l.size());
            all.put(e.getKey(), out);
        }
        return "all".equals(which) ? all : all.get(which);
    }

    private Object poke(Req r) throws Fail {
        Map<String, Object> d = userData(r.me);
        d.put("language", r.get("language"));
        news(r.target(), "POKE", d);
        return null;
    }

    // ---- lessons ----
    private Learn learn(String id) throws Fail {
        Learn l = learns.get(id);
        if (l == null) throw new Fail(10401, "learn not found");
        return l;
    }

    private Learn myLearn(String me, String publishId, String lessonId) {
        Learn found = null;
        for (Learn l : learns.values())
            if (l.learner.equals(me) && (publishId != null ? publishId.equals(l.publishId) : OFFICIAL.equals(l.owner) && lessonId.equals(l.lessonId)))
                found = l;
        return found;
    }

    private Object lessonList(Req r) throws Fail {
        String category = r.get("category"), owner = r.get("owner_id"), lang = r.get("language"), unit = r.get("unit_id");
        List<Object> out = new ArrayList<>();
        if (OFFICIAL.equals(owner)) {
            Map<String, Learn> latest = new LinkedHashMap<>();
            for (Learn l : learns.values())
                if (l.learner.equals(r.me.id) && OFFICIAL.equals(l.owner) && unit.equals(l.unitId)) latest.put(l.lessonId, l);
            for (Learn l : latest.values())
                out.add(map("lesson_id", l.lessonId, "learn_id", l.id, "score", l.score, "coins", 0)); // learned: again is free
            return out;
        }
        boolean mine = owner.equals(r.me.id);
        for (Publish p : publishes.values()) {
            if (!p.owner.equals(owner) || !unit.equals(p.unitId) || !lang.equals(p.language)) continue;
            Map<String, Object> m = map("lesson_id", p.lessonId, "publish_id", p.id, "coins", mine ? PUBLISH_REWARD : USER_LESSON_PRICE);
            Learn l = mine ? null : myLearn(r.me.id, p.id, p.lessonId);
            if (l != null) {
                m.put("learn_id", l.id);
                m.put("score", l.score);
            }
            out.add(m);
        }
        return out;
    }

    private List<Object> fileList(List<String> urls) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) if (urls.get(i) != null) out.add(map("index", i, "url", urls.get(i)));
        return out;
    }

    private Map<String, Object> publishView(Publish p) {
        return map("user_id", p.owner, "lesson_id", p.lessonId, "publish_id", p.id, "files", fileList(p.files));
    }

    private Object lesson(Req r) throws Fail {
        String category = r.get("category"), id = r.get("lesson_id");
        if ("PUBLISHLESSON".equals(category)) {
            Publish p = publishes.get(id);
            if (p == null) throw new Fail(10401, "lesson not found");
            return map("published_lesson_info", publishView(p));
        }
        Learn l = learn(id);
        return map("learned_lesson_info", map("learn_id", l.id, "user_id", l.learner, "owner_id", l.owner,
                "publish_id", l.publishId == null ? "" : l.publishId, "lesson_id", l.lessonId, "score", l.score,
                "comment", l.comment == null ? List.of() : List.of(map("url", l.comment)), "files", fileList(l.files)));
    }

    private Object tutorialLesson(Req r) throws Fail {
        String owner = r.get("target_user_id"), lessonId = r.get("lesson_id");
        Publish found = null;
        for (Publish p : publishes.values()) if (p.owner.equals(owner) && p.lessonId.equals(lessonId)) found = p;
        if (found == null) throw new Fail(10401, "lesson not found");
        return publishView(found);
    }

    private Object submitLesson(Req r) throws Fail {
        JsonObject d = r.json("data").getAsJsonObject();
        String category = d.get("category").getAsString(), lessonId = d.get("lesson_id").getAsString();
        String lang = str(d, "language"), unit = str(d, "unit_id"), publishId = str(d, "publish_id");
        List<String> urls = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("items")) {
            int index = e.getAsJsonObject().get("index").getAsInt();
            while (urls.size() <= index) urls.add(null);
            urls.set(index, filePart(r, e.getAsJsonObject()));
        }
        User me = r.me;
        if ("PUBLISHLESSON".equals(category)) {
            boolean first = true;
            for (Publish p : publishes.values()) if (p.owner.equals(me.id) && p.lessonId.equals(lessonId)) first = false;
            Publish p = new Publish();
            p.id = "p" + (++seq);
            p.owner = me.id;
            p.lessonId = lessonId;
            p.language = lang;
            p.unitId = unit;
            p.files = urls;
            p.time = System.currentTimeMillis();
            publishes.put(p.id, p);
            int reward = first ? PUBLISH_REWARD : 0;
            me.coins += reward;
            Map<String, Object> nd = userData(me);
            nd.put("lesson_id", lessonId);
            nd.put("language", lang);
            news(me, "PUBLISHLESSON", nd);
            return map("coins", reward);
        }
        if (!"LEARNLESSON".equals(category) && !"LEARNTUTORIALLESSON".equals(category)) throw new Fail(10001, "bad category " + category);
        Publish p = null;
        if (publishId != null) {
            p = publishes.get(publishId);
            if (p == null) throw new Fail(10401, "lesson not found");
        }
        String owner = p != null ? p.owner : d.has("owner_id") ? d.get("owner_id").getAsString() : OFFICIAL;
        if (p == null && users.containsKey(owner)) // no publish id: the owner's latest recording of the lesson
            for (Publish q : publishes.values()) if (q.owner.equals(owner) && q.lessonId.equals(lessonId)) p = q;
        if (p != null) publishId = p.id;
        int price = 0;
        if ("LEARNLESSON".equals(category) && myLearn(me.id, publishId, lessonId) == null)
            price = p != null && !p.owner.equals(me.id) ? USER_LESSON_PRICE : OFFICIAL_LESSON_PRICE;
        if (me.coins < price) throw new Fail(20108, "not enough coins");
        me.coins -= price;
        if (users.containsKey(owner)) users.get(owner).coins += price;
        Learn l = new Learn();
        l.id = "l" + (++seq);
        l.learner = me.id;
        l.owner = owner;
        l.publishId = publishId;
        l.lessonId = lessonId;
        l.language = lang != null ? lang : p != null ? p.language : null;
        l.unitId = unit != null ? unit : p != null ? p.unitId : null;
        l.files = urls;
        l.time = System.currentTimeMillis();
        learns.put(l.id, l);
        if (users.containsKey(owner) && !owner.equals(me.id)) {
            action(users.get(owner), "LEARN", map("student_id", me.id, "student_name", me.nick, "student_avatar", me.avatar,
                    "learn_id", l.id, "lesson_id", lessonId, "lesson_name", lessonId, "language", l.language));
            Map<String, Object> nd = userData(me);
            nd.put("learn_id", l.id);
            nd.put("lesson_id", lessonId);
            news(me, "LEARN", nd);
        } else if (OFFICIAL.equals(owner)) {
            Bottle b = new Bottle();
            b.id = "b" + (++seq);
            b.learnId = l.id;
            bottles.add(b);
        }
        return map("coins", price);
    }

    private Object lessonSummary(Req r) throws Fail {
        User t = r.target();
        String lang = r.get("language");
        Map<String, Map<String, Object>> units = new TreeMap<>();
        for (Publish p : publishes.values()) {
            if (!p.owner.equals(t.id) || !lang.equals(p.language) || p.unitId == null) continue;
            Map<String, Object> u = units.computeIfAbsent(p.unitId, k -> map("num", 0, "learned", 0));
            Set<String> seen = new HashSet<>();
            for (Publish q : publishes.values()) if (q.owner.equals(t.id) && p.unitId.equals(q.unitId)) seen.add(q.lessonId);
            u.put("num", seen.size());
            int learned = 0;
            for (Publish q : publishes.values())
                if (q.owner.equals(t.id) && p.unitId.equals(q.unitId) && myLearn(r.me.id, q.id, q.lessonId) != null) learned++;
            u.put("learned", learned);
        }
        return map("user_id", t.id, "language", lang, "units", units);
    }

    // ---- comments and likes ----
    private Object loadComment(Req r) throws Fail {
        Learn l = learn(r.get("learn_id"));
        Map<String, Object> m = map("score", l.score, "lesson_name", l.lessonId,
                "comment", l.comment == null ? List.of() : List.of(map("url", l.comment)));
        if (l.like != null) m.put("like", l.like);
        return m;
    }

    private Object uploadComment(Req r) throws Fail {
        JsonObject d = r.json("data").getAsJsonObject();
        Learn l = learn(d.get("learn_id").getAsString());
        JsonArray items = d.getAsJsonArray("items");
        if (items.size() == 0) throw new Fail(10001, "missing comment voice");
        int reward = l.reviewer == null ? COMMENT_REWARD : 0;
        l.comment = filePart(r, items.get(0).getAsJsonObject());
        l.score = d.get("score").getAsInt();
        l.reviewer = r.me.id;
        r.me.coins += reward;
        User learner = users.get(l.learner);
        action(learner, "RATING", map("user_id", r.me.id, "nick_name", r.me.nick, "avatar", r.me.avatar, "tutor_id", r.me.id,
                "learn_id", l.id, "lesson_id", l.lessonId, "lesson_name", l.lessonId));
        for (Bottle b : new ArrayList<>(bottles))
            if (b.learnId.equals(l.id)) {
                bottles.remove(b);
                history(learner.id, "LEARN", r.me.id, l);
            }
        return map("coins", reward);
    }

    private Object like(Req r) throws Fail {
        Learn l = learn(r.get("learn_id"));
        if (!l.learner.equals(r.me.id)) throw new Fail(10401, "not your lesson");
        l.like = Boolean.parseBoolean(r.get("like"));
        if (l.like && users.containsKey(l.reviewer)) {
            Map<String, Object> d = userData(r.me);
            d.put("learn_id", l.id);
            d.put("lesson_id", l.lessonId);
            news(users.get(l.reviewer), "THUMB", d);
        }
        return null;
    }

    // ---- feeds ----
    private Map<String, Object> userData(User u) {
        Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick);
        putAvatar(m, u);
        return m;
    }

    private void action(User to, String category, Map<String, Object> data) { feed(to, "ACTION", category, data); }

    /** News about `about` goes to its followers; a POKE or THUMB goes to the user it names. */
    private void news(User about, String category, Map<String, Object> data) {
        if ("POKE".equals(category) || "THUMB".equals(category)) feed(about, "NEWS", category, data);
        else for (User f : followers(about)) feed(f, "NEWS", category, data);
    }

    private void feed(User to, String kind, String category, Map<String, Object> data) {
        Feed f = new Feed();
        f.id = "f" + (++seq);
        f.user = to.id;
        f.kind = kind;
        f.category = category;
        f.data = data;
        f.time = System.currentTimeMillis();
        feeds.add(f);
    }

    private Object loadFeeds(Req r) throws Fail {
        String type = r.get("type");
        int index = Math.max(r.num("index", 0), 0), count = r.num("count", 20), unread = 0;
        List<Object> list = new ArrayList<>();
        int n = 0;
        for (int i = feeds.size() - 1; i >= 0; i--) {
            Feed f = feeds.get(i);
            if (!f.user.equals(r.me.id) || !f.kind.equals(type)) continue;
            if (!f.read) unread++;
            if (n++ >= index && list.size() < count)
                list.add(map("id", f.id, "category", f.category, "date", date(f.time), "read", f.read, "data", gson.toJson(f.data)));
        }
        return "ACTION".equals(type) ? map("count_unread", unread, "list", list) : list;
    }

    private Object markRead(Req r, String kind, String id) throws Fail {
        for (Feed f : feeds) if (f.id.equals(id) && f.user.equals(r.me.id) && f.kind.equals(kind)) { f.read = true; return null; }
        throw new Fail(10401, "feed not found");
    }

    // ---- drift bottles ----
    private void history(String user, String category, String other, Learn l) {
        History h = new History();
        h.user = user;
        h.category = category;
        h.other = other;
        h.learnId = l.id;
        h.lessonId = l.lessonId;
        h.time = System.currentTimeMillis();
        histories.add(h);
    }

    private Object loadBottle(Req r) {
        Bottle pick = null;
        for (Bottle b : bottles) if (r.me.id.equals(b.holder)) pick = b;
        for (Bottle b : bottles)
            if (pick == null && b.holder == null && !b.thrownBy.contains(r.me.id) && !learns.get(b.learnId).learner.equals(r.me.id)) pick = b;
        if (pick == null) return null;
        Learn l = learns.get(pick.learnId);
        if (pick.holder == null) {
            pick.holder = r.me.id;
            history(r.me.id, "COMMENT", l.learner, l);
        }
        User u = users.get(l.learner);
        Map<String, Object> m = map("bottle_id", pick.id, "user_id", u.id, "lesson_name", l.lessonId,
                "language", String.valueOf(l.language), "lesson_id", l.lessonId, "learn_id", l.id, "files", fileList(l.files),
                "country", u.country);
        putAvatar(m, u);
        return m;
    }

    private Object throwBottle(Req r) throws Fail {
        String id = r.get("bottle_id");
        for (Bottle b : bottles)
            if (b.id.equals(id)) {
                if (r.me.id.equals(b.holder)) b.holder = null;
                b.thrownBy.add(r.me.id);
                histories.removeIf(h -> h.user.equals(r.me.id) && "COMMENT".equals(h.category) && h.learnId.equals(b.learnId));
                return null;
            }
        throw new Fail(10401, "bottle not found");
    }

    private Object bottleHistory(Req r) {
        List<Object> out = new ArrayList<>();
        int index = Math.max(r.num("index", 0), 0), count = r.num("count", 20), n = 0;
        for (int i = histories.size() - 1; i >= 0; i--) {
            History h = histories.get(i);
            if (!h.user.equals(r.me.id) || n++ < index || out.size() >= count) continue;
            User o = users.get(h.other);
            Map<String, Object> m = map("category", h.category, "user_id", o.id, "nick_name", o.nick == null ? "" : o.nick,
                    "learn_id", h.learnId, "lesson_id", h.lessonId, "date", date(h.time));
            putAvatar(m, o);
            out.add(m);
        }
        return out;
    }

    // ---- quiz ----
    private Object quizAward(Req r) throws Fail {
        String key = r.get("language") + "|" + r.get("unit_id");
        int score = Math.max(r.num("score", 0), 0);
        Map<String, Integer> best = quizBest.computeIfAbsent(r.me.id, k -> new HashMap<>());
        Integer prev = best.get(key);
        int bonus = score > 0 && (prev == null || score > prev) ? QUIZ_BONUS : 0;
        int highest = prev == null ? score : Math.max(prev, score);
        best.put(key, highest);
        r.me.coins += score + bonus;
        // highest_score is the best before this game: the app shows a new record when score is above it.
        return map("score", score, "highest_score", prev == null ? 0 : prev, "coins", score, "bonus_coins", bonus);
    }

    private int quizTotal(String user, String lang) {
        int total = 0;
        for (Map.Entry<String, Integer> e : quizBest.getOrDefault(user, Map.of()).entrySet())
            if (e.getKey().startsWith(lang + "|")) total += e.getValue();
        return total;
    }

    private Object quizRank(Req r) throws Fail {
        String lang = r.get("language");
        List<User> ranked = new ArrayList<>();
        for (String id : quizBest.keySet()) if (quizTotal(id, lang) > 0) ranked.add(users.get(id));
        ranked.sort(Comparator.comparingInt(u -> -quizTotal(u.id, lang)));
        int index = Math.max(r.num("index", 0), 0), count = r.num("count", 20);
        List<Object> all = new ArrayList<>();
        for (int i = index; i < ranked.size() && all.size() < count; i++) all.add(rankView(ranked.get(i), lang));
        Map<String, Object> data = map("all", all);
        int pos = ranked.indexOf(r.me);
        if (pos >= 0) {
            Map<String, Object> mine = rankView(r.me, lang);
            mine.put("rank", pos + 1);
            data.put("user", mine);
        }
        return data;
    }

    private Map<String, Object> rankView(User u, String lang) {
        Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick == null ? "" : u.nick, "totalscore", quizTotal(u.id, lang));
        putAvatar(m, u);
        return m;
    }

    // ---- chat ----
    private String chatStatus(String a, String b) { return chat.getOrDefault(a + "|" + b, "NORMAL"); }

    private void setChat(String a, String b, String aSees, String bSees) {
        chat.put(a + "|" + b, aSees);
        chat.put(b + "|" + a, bSees);
        if ("FRIEND".equals(aSees)) {
            long now = System.currentTimeMillis();
            friendSince.put(a + "|" + b, now);
            friendSince.put(b + "|" + a, now);
        }
    }

    private Object chatInvite(Req r) throws Fail {
        User t = r.target();
        if ("INVITED".equals(chatStatus(r.me.id, t.id))) return chatAccept(r);
        if (!"FRIEND".equals(chatStatus(r.me.id, t.id))) {
            setChat(r.me.id, t.id, "INVITING", "INVITED");
            action(t, "INVITECHAT", userData(r.me));
        }
        return null;
    }

    private Object chatAccept(Req r) throws Fail {
        User t = r.target();
        if (!"INVITED".equals(chatStatus(r.me.id, t.id))) throw new Fail(10401, "no invitation");
        setChat(r.me.id, t.id, "FRIEND", "FRIEND");
        action(t, "ACCEPTCHAT", userData(r.me));
        return null;
    }

    private Object chatReject(Req r) throws Fail {
        User t = r.target();
        if (!"INVITED".equals(chatStatus(r.me.id, t.id))) throw new Fail(10401, "no invitation");
        setChat(r.me.id, t.id, "NORMAL", "NORMAL");
        feed(t, "NEWS", "REJECTCHAT", userData(r.me));
        return null;
    }

    private Object removeFriend(Req r) throws Fail {
        User t = r.target();
        chat.put(r.me.id + "|" + t.id, "NORMAL");
        if (Boolean.parseBoolean(r.get("remove_from_target"))) chat.put(t.id + "|" + r.me.id, "NORMAL");
        return null;
    }

    private Object friendList(Req r) {
        List<Object> out = new ArrayList<>();
        for (User u : users.values())
            if ("FRIEND".equals(chatStatus(r.me.id, u.id))) {
                Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick, "last_active", date(u.lastActive),
                        "friend_time", date(friendSince.get(r.me.id + "|" + u.id)));
                putAvatar(m, u);
                out.add(m);
            }
        return out;
    }

    // ---- tutors: one per app language, with a published recording of its tutorial lesson (the app's
    // own tutorial audio from src/main/assets when run from the project; none found, no tutor) ----
    static final String ASSET_AUDIO = "src/main/assets/audios/standard/";

    private void seedTutors() {
        String[][] tutors = {{"en_US", "en_sl_tutorial", "Emma", "0"}, {"zh_CN", "zh_sl_tutorial", "李明", "1"}};
        for (String[] t : tutors) {
            List<String> urls = new ArrayList<>();
            for (int i = 1; ; i++) {
                java.io.File f = new java.io.File(ASSET_AUDIO + t[1] + "_" + i + ".amr");
                if (!f.isFile()) break;
                try {
                    urls.add(store(f.getName(), java.nio.file.Files.readAllBytes(f.toPath())));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (urls.isEmpty()) continue;
            User u = newUser(false);
            u.nick = t[2];
            u.gender = Integer.parseInt(t[3]);
            u.teach.add(t[0]);
            Publish p = new Publish();
            p.id = "p" + (++seq);
            p.owner = u.id;
            p.lessonId = t[1];
            p.language = t[0];
            p.files = urls;
            p.time = System.currentTimeMillis();
            publishes.put(p.id, p);
        }
    }

    // ---- ads: three campaigns per app language, their banners and full images plain PNGs served under /files/ ----
    private void bookAds() {
        int[] colours = {0x3b7dd8, 0xe8913a, 0x4caf50};
        for (String lang : List.of("en_US", "zh_CN")) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < colours.length; i++) {
                int rgb = lang.equals("en_US") ? colours[i] : colours[i] ^ 0x202020;
                String name = "ad_" + lang + "_" + i;
                list.add(map("thumbnail", store(name + "_thumb.png", png(160, 60, rgb)), "image", store(name + ".png", png(320, 240, rgb))));
            }
            ads.put(lang, list);
        }
    }

    private Object ads(Req r) throws Fail {
        Map<String, Object> m = new LinkedHashMap<>();
        String langs = r.opt("language");
        for (String lang : langs == null ? ads.keySet() : strings(r.json("language").getAsJsonArray())) m.put(lang, ads.getOrDefault(lang, List.of()));
        return m;
    }

    /** A w x h PNG of one colour with a white band across the middle (8-bit RGB, no filter). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    int c = Math.abs(y - h / 2) < h / 10 ? 0xffffff : rgb;
                    for (int x = 0; x < w; x++) z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int32(head, w);
            int32(head, h);
            head.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, data.length);
        out.write(t);
        out.write(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    // ---- files and pages ----
    /** Stores bytes under "<stem>_<id><.ext>" (unique last segment, the original prefix and extension kept). */
    private String store(String fileName, byte[] bytes) {
        String name = fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = name.lastIndexOf('.');
        String stored = (dot > 0 ? name.substring(0, dot) : name) + "_" + (++seq) + (dot > 0 ? name.substring(dot) : "");
        files.put(stored, bytes);
        return base + "/files/" + stored;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] page(String which, String query) {
        boolean zh = query != null && query.contains("language=zh");
        String title = which.equals("privacy") ? (zh ? "隐私政策" : "Privacy Policy") : (zh ? "服务条款" : "Terms of Service");
        String body = which.equals("privacy")
                ? (zh ? "本地测试服务器只在内存中保存你的资料，停止后即删除。" : "This local test server keeps your data in memory only and forgets it when it stops.")
                : (zh ? "本服务仅供本机测试使用。" : "This service is for local testing on this machine only.");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- request parsing ----
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String param(String header, String key) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "=\"?([^\";]*)\"?").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static Map<String, Part> parseBody(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            byte[] delim = ("\r\n--" + param(contentType, "boundary")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int pos = indexOf(data, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
                start += 2;
                int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delim, headEnd + 4);
                if (headEnd < 0 || next < 0) break;
                String headers = new String(data, start, headEnd - start, StandardCharsets.ISO_8859_1);
                Part p = new Part();
                byte[] bytes = Arrays.copyOfRange(data, headEnd + 4, next);
                String charset = "UTF-8";
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = param(h.substring(20), "name");
                        p.fileName = param(h.substring(20), "filename");
                    } else if (lower.startsWith("content-type:") && param(h.substring(13), "charset") != null) {
                        charset = param(h.substring(13), "charset");
                    }
                }
                if (p.fileName != null) p.bytes = bytes;
                else p.text = new String(bytes, Charset.forName(charset));
                if (p.name != null) parts.put(p.name, p);
                pos = next;
            }
        } else if (body.length > 0) {
            String cs = param(contentType, "charset");
            Charset charset = cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                Part p = new Part();
                p.name = URLDecoder.decode(pair.substring(0, eq), charset);
                p.text = URLDecoder.decode(pair.substring(eq + 1), charset);
                parts.put(p.name, p);
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----
    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    /** Ordered map of key/value pairs; null values are left out of the JSON by Gson. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String date(Long millis) {
        if (millis == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String day(long millis) { return date(millis).substring(0, 10); }
}
