/*
 * Stand-in for the app's API server (the real one cannot be had). A small in-memory HTTP server
 * on the loopback address that answers every endpoint the app calls (see API.md), keeps real
 * state, takes the event logs and serves its own media files. Tests start it in-process.
 */
package com.video.yoha.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.video.yoha.server.Store.ApiError;
import static com.video.yoha.server.Store.obj;
import static com.video.yoha.server.Store.ok;
import static com.video.yoha.server.Store.put;

public class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Media media;
    private final Store store;
    private final String baseUrl;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean failing;

    private StandInServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        media = new Media();
        store = new Store(baseUrl, media);
        store.seed();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds the loopback address on a free port, seeds the data and starts serving. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** API base, ending with "/"; the app appends "v1/...". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        media.delete();
    }

    /** The last code "sent" by POST v2/users/mine/sms/ for this account id, or null. */
    public String lastSmsCode(String accountId) {
        synchronized (store) {
            return store.smsCodes.get(accountId);
        }
    }

    /** Every event object received in {"data":[...]} bodies, in order. */
    public List<JSONObject> events() {
        synchronized (store) {
            return new ArrayList<>(events);
        }
    }

    /** One line per request: "METHOD /path?query | Authorization: <value or ->". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** While true every request is answered 503, as if the server were down. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Forgets which feeds were served to each token, as if every client were newly installed. */
    public void forgetServedFeeds() {
        synchronized (store) {
            store.served.clear();
        }
    }

    /** Counters of a feed: share_count, fav_count, dl_count, play_count, comment_count, reports, deleted. */
    public JSONObject feedState(String feedId) {
        synchronized (store) {
            Store.Feed f = store.feeds.get(feedId);
            return f == null ? null : obj("share_count", f.shares, "fav_count", f.favs, "dl_count", f.downloads,
                    "play_count", f.plays, "comment_count", f.comments, "reports", new JSONArray(f.reports),
                    "deleted", f.deleted);
        }
    }

    /** Reasons given in reports of a comment (C4). */
    public List<String> commentReports(String commentId) {
        synchronized (store) {
            Store.Comment c = store.comments.get(commentId);
            return c == null ? Collections.<String>emptyList() : new ArrayList<>(c.reports);
        }
    }

    /** The push token bound for a user on a platform (U13), or null. */
    public String pushToken(String userId, String platform) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.pushTokens.get(platform);
        }
    }

    /** The id of the user a token belongs to, or null. */
    public String userIdOfToken(String token) {
        synchronized (store) {
            Store.User u = store.userByToken(token);
            return u == null ? null : u.id;
        }
    }

    // ---- HTTP ----

    static JSONObject error(int code, String message) {
        return obj("err_code", code, "err_msg", message);
    }

    static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            requests.add(method + " " + path + (query == null ? "" : "?" + query)
                    + " | Authorization: " + (auth == null ? "-" : auth));
            byte[] body = readAll(exchange.getRequestBody());
            if (failing) {
                send(exchange, 503, error(80503, "service unavailable"));
                return;
            }
            if (path.startsWith("/media/") && ("GET".equals(method) || "HEAD".equals(method))) {
                media.serve(exchange, decode(path.substring("/media/".length())));
                return;
            }
            Object result;
            int status = 200;
            try {
                Req req = new Req(method, path, query, auth, body,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                synchronized (store) {
                    result = route(req);
                }
            } catch (ApiError e) {
                status = e.status;
                result = error(e.code, e.getMessage());
            }
            send(exchange, status, result);
        } catch (Exception e) {
            send(exchange, 500, error(80500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** One request: method, path segments, decoded query, JSON body, token user. */
    private class Req {
        final String method;
        final String[] segs;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] raw;
        final String contentType;
        final String token;
        final List<String> args = new ArrayList<>();
        JSONObject body = new JSONObject();

        Req(String method, String path, String rawQuery, String auth, byte[] raw, String contentType) {
            this.method = method;
            String p = path.substring(1);
            if (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.segs = p.split("/", -1);
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
            this.token = auth != null && auth.startsWith("HIN ") ? auth.substring(4).trim() : null;
            if (raw.length > 0 && !this.contentType.startsWith("multipart/")) {
                try {
                    body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new ApiError(400, Store.ERR_BAD_REQUEST, "body is not a JSON object");
                }
            }
        }

        /** Matches "METHOD a/*\/b" against the request; '*' captures one segment (maybe empty). */
        boolean is(String m, String pattern) {
            if (!m.equals(method)) {
                return false;
            }
            String[] parts = pattern.split("/", -1);
            if (parts.length != segs.length) {
                return false;
            }
            args.clear();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    args.add(decode(segs[i]));
                } else if (!parts[i].equals(segs[i])) {
                    return false;
                }
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** The token's user, or null. */
        Store.User viewer() {
            return store.userByToken(token);
        }

        /** The token's user; 401 when the token is missing or unknown. */
        Store.User me() {
            Store.User u = viewer();
            if (u == null) {
                throw new ApiError(401, Store.ERR_TOKEN, "invalid or missing token");
            }
            return u;
        }

        /** "mine" is the token's user, anything else a user id. */
        Store.User user(String idOrMine) {
            return "mine".equals(idOrMine) ? me() : store.user(idOrMine);
        }
    }

    // ---- routes ----

    private Object route(Req r) throws IOException {
        // users, login, profile
        if (r.is("POST", "v1/users")) {
            return register(r.body.optJSONObject("user_info"), true);
        }
        if (r.is("POST", "v1/users/login")) {
            return register(r.body.optJSONObject("user_info"), false);
        }
        if (r.is("POST", "v2/users/mine/sms")) {
            r.me();
            String accountId = r.body.optString("account_id");
            checkPhone(accountId);
            store.newSmsCode(accountId);
            return ok();
        }
        if (r.is("GET", "v1/users/*")) {
            Store.User u = r.user(r.arg(0));
            return store.profileJson(u, r.viewer(), "mine".equals(r.arg(0)) ? r.token : null);
        }
        if (r.is("PUT", "v1/users/mine")) {
            Store.User u = r.me();
            u.name = r.body.optString("name", u.name);
            u.gender = r.body.optString("gender", u.gender);
            Store.Upload upload = store.uploads.get(r.body.optString("file_id"));
            if (upload != null) {
                u.avatar = upload.url;
            } else if (r.body.has("avatar")) {
                u.avatar = r.body.optString("avatar");
            }
            return put(store.profileJson(u, u, r.token), "status", "OK");
        }
        if (r.is("POST", "v1/users/mine/lang")) {
            r.me().lang = r.body.optString("lang");
            return ok();
        }
        if (r.is("POST", "v1/users/mine/binding/*")) {
            r.me().pushTokens.put(r.arg(0), r.body.optString("push_token"));
            return ok();
        }
        // follows
        if (r.is("POST", "v1/users/*/fans") || r.is("DELETE", "v1/users/*/fans")) {
            Store.User target = r.user(r.arg(0));
            Store.User me = r.me();
            if ("POST".equals(r.method)) {
                if (me.following.add(target.id)) {
                    store.notify(target.id, me, "follow", me.name + " started following you", null);
                }
            } else {
                me.following.remove(target.id);
            }
            return put(ok(), "count", me.following.size());
        }
        if (r.is("GET", "v1/users/*/fans") || r.is("GET", "v1/users/*/follow")) {
            Store.User u = r.user(r.arg(0));
            boolean fans = r.segs[3].equals("fans");
            List<Store.User> list = new ArrayList<>();
            for (Store.User other : fans ? store.fans(u) : usersOf(u.following)) {
                list.add(other);
            }
            list.sort((a, b) -> Long.compare(b.oid, a.oid));
            long readTag = r.q("read_tag").matches("\\d{1,18}") ? Long.parseLong(r.q("read_tag")) : Long.MAX_VALUE;
            JSONArray array = new JSONArray();
            Store.User viewer = r.viewer();
            for (Store.User other : list) {
                if (other.oid < readTag && array.length() < Store.LIST_PAGE) {
                    array.put(store.userJson(other, viewer));
                }
            }
            return array;
        }
        // favorites
        if (r.is("GET", "v2/users/*/favorites")) {
            Store.User u = r.user(r.arg(0));
            List<Store.Feed> list = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            List<Store.Fav> favs = new ArrayList<>(store.favs.values());
            Collections.reverse(favs);
            for (Store.Fav fav : favs) {
                Store.Feed f = store.feeds.get(fav.feedId);
                if (fav.userId.equals(u.id) && !f.deleted) {
                    list.add(f);
                    ids.add(r.q("read_tag").startsWith("v") ? fav.id : f.id);
                }
            }
            return store.feedListJson(Store.idPage(list, ids, r.q("read_tag")), r.viewer(), false);
        }
        if (r.is("POST", "v2/users/mine/favorites")) {
            Store.User me = r.me();
            Store.Fav fav = store.addFavorite(me, store.feed(r.body.optString("feed_id")));
            return put(ok(), "fav_id", fav.id);
        }
        if (r.is("DELETE", "v2/users/mine/favorites/*")) {
            Store.User me = r.me();
            Store.Fav fav = store.favs.get(r.arg(0));
            if (fav == null || !fav.userId.equals(me.id)) {
                throw new ApiError(404, Store.ERR_NOT_FOUND, "favorite not found");
            }
            store.favs.remove(fav.id);
            store.feeds.get(fav.feedId).favs--;
            return put(ok(), "fav_id", "");
        }
        // feeds of a user, timeline, lists
        if (r.is("GET", "v1/users/*/feeds")) {
            Store.User u = r.user(r.arg(0));
            List<Store.Feed> list = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Store.Feed f : store.liveFeeds()) {
                if (f.userId.equals(u.id)) {
                    list.add(f);
                    ids.add(f.id);
                }
            }
            JSONObject o = store.feedListJson(Store.idPage(list, ids, r.q("read_tag")), r.viewer(), false);
            put(o, "fans_count", store.fans(u).size());
            put(o, "follow_count", u.following.size());
            return put(o, "post_count", store.postCount(u));
        }
        if (r.is("GET", "v1/feeds/timeline/*")) {
            Store.User me = r.me();
            List<Store.Feed> list = new ArrayList<>();
            for (Store.Feed f : store.liveFeeds()) {
                if (me.following.contains(f.userId)) {
                    list.add(f);
                }
            }
            return store.feedListJson(store.feedPage(r.token, "timeline", list, direction(r.arg(0)), r.q("read_tag")), me, false);
        }
        if (r.is("GET", "v1/feeds/*/status/*/*")) {
            String lang = r.arg(0);
            String tagId = r.arg(1);
            List<Store.Feed> list = new ArrayList<>();
            for (Store.Feed f : store.liveFeeds()) {
                if (tagId.equals(f.statusTagId) && (lang.isEmpty() || lang.equals(f.lang))) {
                    list.add(f);
                }
            }
            Store.User viewer = r.viewer();
            JSONObject page = store.feedListJson(store.feedPage(r.token, "status|" + lang + "|" + tagId, list,
                    direction(r.arg(2)), r.q("read_tag")), viewer, false);
            // A status list names its status tag as each feed's tag (the client keeps and caches it by that tag).
            JSONArray feeds = page.optJSONArray("feeds");
            for (int i = 0; i < feeds.length(); i++) {
                put(feeds.optJSONObject(i), "category", obj("id", "status", "tags",
                        new JSONArray().put(store.tagJson(store.statusTags.get(tagId)))));
            }
            return page;
        }
        if (r.is("GET", "v1/feeds/*/*/*/*") || r.is("GET", "v1/feeds/*/*/*")) {
            Store.User viewer = r.viewer();
            String lang = r.arg(0).isEmpty() && viewer != null ? viewer.lang : r.arg(0);
            String action = r.arg(1);
            String dir = direction(r.arg(r.args.size() - 1));
            boolean trending = "trending".equals(action);
            Store.Category category = store.categories.get(action);
            List<Store.Feed> list = new ArrayList<>();
            for (Store.Feed f : store.liveFeeds()) {
                boolean inList = trending ? f.trending
                        : category != null ? category.tags.contains(store.tags.get(f.tagId)) : action.equals(f.tagId);
                if (inList && (lang.isEmpty() || lang.equals(f.lang))) {
                    list.add(f);
                }
            }
            String key = "feeds|" + lang + "|" + action + "|" + (r.args.size() == 4 ? r.arg(2) : "");
            return store.feedListJson(store.feedPage(r.token, key, list, dir, r.q("read_tag")), viewer, trending);
        }
        if (r.is("POST", "v1/feeds")) {
            Store.User me = r.me();
            Store.Upload upload = store.uploads.get(r.body.optString("file_id"));
            if (upload == null) {
                throw new ApiError(400, Store.ERR_NO_FILE, "file not found");
            }
            String lang = r.body.optString("lang", me.lang);
            Store.Feed f = store.feedFromUpload(me, upload, r.body.optString("type"), r.body.optString("title"), lang);
            Store.Category category = store.categories.get(r.body.optString("category_id"));
            String tagName = decode(r.body.optString("tag"));
            if (category != null && !tagName.isEmpty()) {
                Store.Tag tag = null;
                for (Store.Tag t : category.tags) {
                    if (t.title.equalsIgnoreCase(tagName)) {
                        tag = t;
                    }
                }
                f.tagId = (tag != null ? tag : store.addTag(category, tagName)).id;
            }
            return ok();
        }
        // feed actions
        if (r.is("POST", "v1/feeds/*/play")) {
            store.feed(r.arg(0)).plays++;
            return ok();
        }
        if (r.is("POST", "v1/feeds/*/share")) {
            store.feed(r.arg(0)).shares++;
            return ok();
        }
        if (r.is("POST", "v1/feeds/*/download")) {
            store.feed(r.arg(0)).downloads++;
            return ok();
        }
        if (r.is("POST", "v1/feeds/*/report")) {
            r.me();
            store.feed(r.arg(0)).reports.add(r.body.optString("reason"));
            return ok();
        }
        if (r.is("DELETE", "v1/feeds/*")) {
            r.me();
            store.feed(r.arg(0)).deleted = true;
            return ok();
        }
        // comments
        if (r.is("GET", "v1/feeds/*/comments")) {
            Store.Feed f = store.feed(r.arg(0));
            List<Store.Comment> list = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Store.Comment c : store.comments.values()) {
                if (c.feedId.equals(f.id) && !c.deleted) {
                    list.add(0, c);
                    ids.add(0, c.id);
                }
            }
            JSONArray array = new JSONArray();
            for (Store.Comment c : Store.idPage(list, ids, r.q("read_tag"))) {
                array.put(store.commentJson(c));
            }
            return obj("comments", array);
        }
        if (r.is("POST", "v1/feeds/*/comments")) {
            Store.User me = r.me();
            Store.Feed f = store.feed(r.arg(0));
            String replyTo = r.body.has("reply_to") ? r.body.optString("reply_to") : null;
            if (replyTo != null) {
                comment(f, replyTo);
            }
            Store.Comment c = store.addComment(me, f, r.body.optString("content"), replyTo);
            return put(ok(), "comment", store.commentJson(c));
        }
        if (r.is("DELETE", "v1/feeds/*/comments/*")) {
            r.me();
            Store.Feed f = store.feed(r.arg(0));
            comment(f, r.arg(1)).deleted = true;
            f.comments--;
            return ok();
        }
        if (r.is("POST", "v1/feeds/*/comments/*/report")) {
            r.me();
            comment(store.feed(r.arg(0)), r.arg(1)).reports.add(r.body.optString("reason"));
            return ok();
        }
        // categories and tags
        if (r.is("GET", "v1/category/*/status/tags")) {
            String lang = store.langOf(r.arg(0));
            // first the tag of the WhatsApp statuses on the device, titled in the language
            JSONArray array = new JSONArray().put(obj("id", "-1", "title", Store.WHATSAPP_STATUS.getOrDefault(lang, "WhatsApp status")));
            for (Store.Tag t : store.statusTags.values()) {
                if (lang.isEmpty() || lang.equals(t.lang)) {
                    array.put(store.tagJson(t));
                }
            }
            return array;
        }
        if (r.is("GET", "v1/category/*/tags")) {
            Store.Category c = category(r.arg(0));
            String text = r.q("tag").toLowerCase();
            List<Store.Tag> found = new ArrayList<>();
            for (Store.Tag t : c.tags) {
                if (t.title.toLowerCase().contains(text)) {
                    found.add(t);
                }
            }
            return obj("categories", new JSONArray().put(store.categoryJson(c, found)));
        }
        if (r.is("POST", "v1/category/*/*/tag")) {
            r.me();
            String title = r.body.optString("title");
            if ("status".equals(r.arg(1))) {
                store.addStatusTag(store.langOf(r.arg(0)), title);
            } else {
                store.addTag(category(r.arg(0)), title);
            }
            return ok();
        }
        if (r.is("GET", "v1/category/*")) {
            Store.Category c = store.categories.get(r.arg(0));
            if (c != null) {
                return obj("categories", new JSONArray().put(store.categoryJson(c, c.tags)));
            }
            Store.User viewer = r.viewer();
            String lang = r.arg(0).isEmpty() && viewer != null ? viewer.lang : r.arg(0);
            return obj("categories", store.categoriesJson(lang));
        }
        // notifications
        if (r.is("GET", "v1/users/mine/notifications")) {
            Store.User me = r.me();
            List<Store.Note> list = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Store.Note n : store.notes) {
                if (n.userId.equals(me.id)) {
                    list.add(0, n);
                    ids.add(0, n.id);
                }
            }
            String readTag = "prev".equals(r.q("action")) ? r.q("read_tag") : "";
            JSONArray array = new JSONArray();
            for (Store.Note n : Store.idPage(list, ids, readTag)) {
                array.put(store.noteJson(n));
            }
            return obj("notifications", array);
        }
        if (r.is("POST", "v1/users/mine/notifications")) {
            Store.User me = r.me();
            String id = r.body.optString("notification_id");
            for (Store.Note n : store.notes) {
                if (n.id.equals(id) && n.userId.equals(me.id)) {
                    n.status = 1;
                    return ok();
                }
            }
            throw new ApiError(404, Store.ERR_NOT_FOUND, "notification not found");
        }
        if (r.is("POST", "v1/users/mine/notifications/type")) {
            JSONObject types = r.body.optJSONObject("notification_types");
            r.me().notificationTypes = types == null ? new JSONObject() : types;
            return ok();
        }
        // upload and event logs
        if (r.is("POST", "v1/file/upload")) {
            r.me();
            return upload(r);
        }
        if (r.is("POST", "logs")) {
            JSONArray data = r.body.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject event = data.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                }
            }
            return ok();
        }
        throw new ApiError(404, Store.ERR_NOT_FOUND, "no such route: " + r.method + " " + String.join("/", r.segs));
    }

    private static String direction(String segment) {
        if (!"next".equals(segment) && !"prev".equals(segment)) {
            throw new ApiError(404, Store.ERR_NOT_FOUND, "direction must be next or prev");
        }
        return segment;
    }

    private static void checkPhone(String accountId) {
        if (accountId == null || !accountId.matches("\\d{8,15}")) {
            throw new ApiError(400, Store.ERR_PHONE, "invalid phone number");
        }
    }

    private List<Store.User> usersOf(Iterable<String> ids) {
        List<Store.User> list = new ArrayList<>();
        for (String id : ids) {
            list.add(store.users.get(id));
        }
        return list;
    }

    private Store.Comment comment(Store.Feed f, String id) {
        Store.Comment c = store.comments.get(id);
        if (c == null || c.deleted || !c.feedId.equals(f.id)) {
            throw new ApiError(404, Store.ERR_NO_COMMENT, "comment not found");
        }
        return c;
    }

    private Store.Category category(String id) {
        Store.Category c = store.categories.get(id);
        if (c == null) {
            throw new ApiError(404, Store.ERR_NOT_FOUND, "category not found");
        }
        return c;
    }

    /**
     * U1 (create = true) and U2: "android" makes a new device user; "sms" checks the code last
     * sent to source_uid, then finds (or, for U1, creates) the user of that phone.
     */
    private JSONObject register(JSONObject info, boolean create) {
        if (info == null) {
            throw new ApiError(400, Store.ERR_BAD_REQUEST, "user_info missing");
        }
        String source = info.optString("source");
        Store.User u;
        if ("android".equals(source) && create) {
            u = store.newUser("android");
        } else if ("sms".equals(source)) {
            String phone = info.optString("source_uid");
            checkPhone(phone);
            String code = store.smsCodes.get(phone);
            if (code == null || !code.equals(info.optString("code"))) {
                throw new ApiError(400, Store.ERR_CODE, "wrong verification code");
            }
            u = store.smsUser(phone);
            if (u == null && !create) {
                throw new ApiError(404, Store.ERR_NO_USER, "user does not exist");
            }
            if (u == null) {
                u = store.newUser("sms");
                u.phone = phone;
            } else {
                u.firstLogin = false;
            }
        } else {
            throw new ApiError(400, Store.ERR_BAD_REQUEST, "unknown source: " + source);
        }
        if (!info.optString("lang").isEmpty()) {
            u.lang = info.optString("lang");
        }
        JSONObject profile = store.profileJson(u, u, store.newToken(u));
        if (!u.lang.isEmpty()) {
            put(profile, "categories", store.categoriesJson(u.lang));
        }
        return profile;
    }

    /** X1: parses the multipart body, keeps the "file" part and answers its id and URL. */
    private JSONObject upload(Req r) throws IOException {
        int at = r.contentType.indexOf("boundary=");
        if (at < 0) {
            throw new ApiError(400, Store.ERR_BAD_REQUEST, "multipart boundary missing");
        }
        String boundary = r.contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] fileData = null;
        String fileName = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.raw.length && r.raw[start] == '-' && r.raw[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.raw, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(r.raw, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(r.raw, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                fileData = data;
                fileName = filename;
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        if (fileData == null) {
            throw new ApiError(400, Store.ERR_BAD_REQUEST, "file part missing");
        }
        Store.Upload upload = new Store.Upload();
        upload.id = "file" + (store.uploads.size() + 1);
        upload.name = media.saveUpload(fileName, fileData);
        upload.url = baseUrl + "media/" + upload.name;
        upload.type = fields.containsKey("type") ? fields.get("type") : "video";
        upload.width = parseInt(fields.get("width"));
        upload.height = parseInt(fields.get("height"));
        int[] size = upload.width > 0 ? null : media.imageSize(media.file(upload.name));
        if (size != null) {
            upload.width = size[0];
            upload.height = size[1];
        }
        store.uploads.put(upload.id, upload);
        return put(ok(), "urls", obj("id", upload.id, "url", upload.url));
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int parseInt(String s) {
        return s != null && s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
