/*
 * Stand-in for the app's API server (state part): users, tokens, feeds, favorites, comments,
 * categories, notifications and uploads kept in memory, and the JSON the app's parsers read.
 * Not thread-safe; the server calls it under one lock.
 */
package com.video.yoha.server;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

    static final int FEED_PAGE = 10;
    static final int LIST_PAGE = 20;
    /** Title of the WhatsApp status tag (id "-1") per language. */
    static final Map<String, String> WHATSAPP_STATUS = Map.of("ta", "வாட்ஸ்அப் ஸ்டேட்டஸ்", "te", "వాట్సాప్ స్టేటస్");

    static final int ERR_BAD_REQUEST = 80000;
    static final int ERR_NOT_FOUND = 80404;
    static final int ERR_TOKEN = 81001;
    static final int ERR_NO_USER = 81008;
    static final int ERR_PHONE = 81012;
    static final int ERR_CODE = 81013;
    static final int ERR_NO_FEED = 82001;
    static final int ERR_NO_COMMENT = 82002;
    static final int ERR_NO_FILE = 83001;

    private static final Color[] PALETTE = {
            new Color(0xE57373), new Color(0x64B5F6), new Color(0x81C784),
            new Color(0xFFB74D), new Color(0xBA68C8), new Color(0x4DB6AC)};

    /** A failure answered as {"err_code","err_msg"} with the given HTTP status. */
    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class User {
        String id;
        long oid;
        String name = "";
        String avatar = "";
        String gender = "";
        String accountType;
        String phone = "";
        String lang = "";
        String announcement = "";
        boolean firstLogin = true;
        final Set<String> following = new LinkedHashSet<>();
        final Map<String, String> pushTokens = new LinkedHashMap<>();
        JSONObject notificationTypes = new JSONObject();
    }

    static class Tag {
        String id;
        String title;
        String categoryId;
        String lang;
    }

    static class Category {
        String id;
        String title;
        String icon;
        String color;
        String lang;
        final List<Tag> tags = new ArrayList<>();
    }

    static class Feed {
        String id;
        long seq;
        String title = "";
        String type = "video";
        String url;
        String coverUrl;
        String thumbnail;
        int width;
        int height;
        String userId;
        String lang = "";
        String tagId = "";
        String statusTagId = "";
        boolean trending;
        int shares;
        int favs;
        int downloads;
        int plays;
        int comments;
        final List<String> reports = new ArrayList<>();
        boolean deleted;
    }

    static class Comment {
        String id;
        String feedId;
        String userId;
        String content;
        long createdAt;
        String replyTo;
        boolean deleted;
        final List<String> reports = new ArrayList<>();
    }

    static class Fav {
        String id;
        String userId;
        String feedId;
    }

    static class Note {
        String id;
        String userId;
        String actorId;
        String type;
        String title;
        String feedId = "";
        int status;
    }

    static class Upload {
        String id;
        String name;
        String url;
        String type;
        int width;
        int height;
    }

    final String base;
    final Media media;
    private final SecureRandom random = new SecureRandom();
    private long counter = 1000;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Feed> feeds = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Fav> favs = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Tag> statusTags = new LinkedHashMap<>();
    /** Where the last "next"/"prev" page of a list ended, per token and list, as a seq_id. */
    private final Map<String, Long> cursors = new LinkedHashMap<>();
    /** Ids of the feeds served so far, per token and list. */
    final Map<String, Set<String>> served = new LinkedHashMap<>();

    Store(String base, Media media) {
        this.base = base;
        this.media = media;
    }

    private long next() {
        return ++counter;
    }

    // ---- JSON helpers ----

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject ok() {
        return obj("status", "OK");
    }

    // ---- seed ----

    void seed() throws IOException {
        User kavya = seedUser("Kavya", "girl", "919876500001", "ta", 0);
        User ravi = seedUser("Ravi", "boy", "919876500002", "ta", 1);
        User sravani = seedUser("Sravani", "girl", "919876500003", "te", 2);
        User karthik = seedUser("Karthik", "boy", "919876500004", "te", 3);
        kavya.following.add(ravi.id);
        kavya.following.add(sravani.id);
        ravi.following.add(kavya.id);
        sravani.following.add(kavya.id);
        sravani.following.add(karthik.id);
        karthik.following.add(sravani.id);
        for (int i = 0; i < PALETTE.length; i++) {
            media.png("cover-" + i + ".png", PALETTE[i], Media.VIDEO_WIDTH, Media.VIDEO_HEIGHT);
        }
        List<User> owners = new ArrayList<>(users.values());

        seedCategory("ta", "Comedy", 0, "Funny", "Pranks");
        seedCategory("ta", "Music", 1, "Songs", "Dance");
        seedCategory("te", "Movies", 2, "Dialogues", "Trailers");
        seedCategory("te", "Devotional", 3, "Bhakti", "Festivals");
        seedStatusTags("ta", "Love", "Sad", "Motivation");
        seedStatusTags("te", "Love", "Friendship");

        int n = 0;
        for (String lang : new String[]{"ta", "te"}) {
            List<User> langOwners = new ArrayList<>();
            for (User u : owners) {
                if (lang.equals(u.lang)) {
                    langOwners.add(u);
                }
            }
            List<Tag> langTags = new ArrayList<>();
            for (Tag t : tags.values()) {
                if (lang.equals(t.lang)) {
                    langTags.add(t);
                }
            }
            for (int i = 0; i < 16; i++, n++) {
                Tag t = langTags.get(i % langTags.size());
                Feed f = seedFeed(langOwners.get(n % langOwners.size()), lang, t, t.title + " clip " + (i / langTags.size() + 1), n);
                f.trending = true;
            }
            for (Tag status : statusTags.values()) {
                if (!lang.equals(status.lang)) {
                    continue;
                }
                for (int i = 0; i < 12; i++, n++) {
                    Tag t = langTags.get(i % langTags.size());
                    Feed f = seedFeed(langOwners.get(n % langOwners.size()), lang, t, status.title + " status " + (i + 1), n);
                    f.statusTagId = status.id;
                }
            }
        }
        for (String lang : new String[]{"ta", "te"}) {
            Feed top = null;
            for (Feed f : feeds.values()) {
                if (f.trending && lang.equals(f.lang)) {
                    top = f;
                }
            }
            List<User> others = new ArrayList<>(owners);
            others.remove(users.get(top.userId));
            Comment first = addComment(others.get(0), top, "Super!", null);
            addComment(others.get(1), top, "Nice one", null);
            addComment(users.get(top.userId), top, "Thank you", first.id);
            addFavorite(others.get(2), top);
        }
    }

    private User seedUser(String name, String gender, String phone, String lang, int color) throws IOException {
        User u = newUser("sms");
        u.name = name;
        u.gender = gender;
        u.phone = phone;
        u.lang = lang;
        u.firstLogin = false;
        u.announcement = "Hi, I am " + name;
        u.avatar = base + "media/" + media.png("avatar-" + u.id + ".png", PALETTE[color], 64, 64);
        return u;
    }

    private void seedCategory(String lang, String title, int color, String... tagTitles) throws IOException {
        Category c = new Category();
        c.id = "c" + next();
        c.title = title;
        c.lang = lang;
        c.color = String.format("#%06X", PALETTE[color].getRGB() & 0xFFFFFF);
        c.icon = base + "media/" + media.png("icon-" + c.id + ".png", PALETTE[color], 48, 48);
        categories.put(c.id, c);
        for (String tagTitle : tagTitles) {
            addTag(c, tagTitle);
        }
    }

    private void seedStatusTags(String lang, String... titles) {
        for (String title : titles) {
            addStatusTag(lang, title);
        }
    }

    private Feed seedFeed(User owner, String lang, Tag tag, String title, int n) throws IOException {
        Feed f = newFeed(owner, lang, "video", base + "media/" + media.video("video-" + n + ".mp4", PALETTE[n % PALETTE.length]));
        f.title = title;
        f.tagId = tag.id;
        f.coverUrl = base + "media/cover-" + (n % PALETTE.length) + ".png";
        f.thumbnail = media.thumbnail(null, PALETTE[n % PALETTE.length]);
        f.width = Media.VIDEO_WIDTH;
        f.height = Media.VIDEO_HEIGHT;
        f.shares = n % 7;
        f.downloads = n % 5;
        f.plays = 10 + n * 3;
        return f;
    }

    // ---- creation ----

    User newUser(String accountType) {
        User u = new User();
        u.oid = next();
        u.id = "u" + u.oid;
        u.accountType = accountType;
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    Feed newFeed(User owner, String lang, String type, String url) {
        Feed f = new Feed();
        f.seq = next();
        f.id = "f" + f.seq;
        f.userId = owner.id;
        f.lang = lang == null ? "" : lang;
        f.type = type;
        f.url = url;
        feeds.put(f.id, f);
        return f;
    }

    Tag addTag(Category c, String title) {
        Tag t = new Tag();
        t.id = "t" + next();
        t.title = title;
        t.categoryId = c.id;
        t.lang = c.lang;
        c.tags.add(t);
        tags.put(t.id, t);
        return t;
    }

    Tag addStatusTag(String lang, String title) {
        Tag t = new Tag();
        t.id = "s" + next();
        t.title = title;
        t.lang = lang;
        statusTags.put(t.id, t);
        return t;
    }

    Comment addComment(User author, Feed feed, String content, String replyTo) {
        Comment c = new Comment();
        c.id = String.valueOf(next());
        c.feedId = feed.id;
        c.userId = author.id;
        c.content = content;
        c.createdAt = System.currentTimeMillis() / 1000;
        c.replyTo = replyTo;
        comments.put(c.id, c);
        feed.comments++;
        notify(feed.userId, author, "comment", author.name + " commented on your video", feed);
        if (replyTo != null) {
            notify(comments.get(replyTo).userId, author, "reply", author.name + " replied to your comment", feed);
        }
        return c;
    }

    Fav addFavorite(User u, Feed feed) {
        Fav fav = favOf(u, feed);
        if (fav == null) {
            fav = new Fav();
            fav.id = "v" + next();
            fav.userId = u.id;
            fav.feedId = feed.id;
            favs.put(fav.id, fav);
            feed.favs++;
            notify(feed.userId, u, "like", u.name + " liked your video", feed);
        }
        return fav;
    }

    void notify(String userId, User actor, String type, String title, Feed feed) {
        if (userId.equals(actor.id)) {
            return;
        }
        Note note = new Note();
        note.id = "n" + next();
        note.userId = userId;
        note.actorId = actor.id;
        note.type = type;
        note.title = title;
        note.feedId = feed == null ? "" : feed.id;
        notes.add(note);
    }

    String newSmsCode(String accountId) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(accountId, code);
        return code;
    }

    // ---- look-ups ----

    User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(404, ERR_NO_USER, "user does not exist");
        }
        return u;
    }

    User smsUser(String phone) {
        for (User u : users.values()) {
            if ("sms".equals(u.accountType) && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    Feed feed(String id) {
        Feed f = feeds.get(id);
        if (f == null || f.deleted) {
            throw new ApiError(404, ERR_NO_FEED, "feed not found");
        }
        return f;
    }

    Fav favOf(User u, Feed f) {
        if (u == null) {
            return null;
        }
        for (Fav fav : favs.values()) {
            if (fav.userId.equals(u.id) && fav.feedId.equals(f.id)) {
                return fav;
            }
        }
        return null;
    }

    /** A language code, or the language of a category id; "" when neither. */
    String langOf(String langOrCategory) {
        Category c = categories.get(langOrCategory);
        return c != null ? c.lang : langOrCategory;
    }

    List<Feed> liveFeeds() {
        List<Feed> list = new ArrayList<>();
        for (Feed f : feeds.values()) {
            if (!f.deleted) {
                list.add(f);
            }
        }
        // newest first
        Collections.reverse(list);
        return list;
    }

    List<User> fans(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) {
            if (other.following.contains(u.id)) {
                list.add(other);
            }
        }
        return list;
    }

    int postCount(User u) {
        int n = 0;
        for (Feed f : feeds.values()) {
            if (!f.deleted && f.userId.equals(u.id)) {
                n++;
            }
        }
        return n;
    }

    int favCount(User u) {
        int n = 0;
        for (Fav fav : favs.values()) {
            if (fav.userId.equals(u.id)) {
                n++;
            }
        }
        return n;
    }

    // ---- paging ----

    /**
     * One page of a newest-first feed list. The cursor is a feed id or a seq_id (items older than
     * it); for "prev" with no cursor the page continues where this token's last page of the same
     * list ended; "next" answers the newest feeds not yet served to the token (none when all were).
     */
    List<Feed> feedPage(String token, String listKey, List<Feed> list, String direction, String readTag) {
        String key = (token == null ? "-" : token) + "|" + listKey;
        Set<String> seen = token == null ? new HashSet<String>() : served.computeIfAbsent(key, k -> new HashSet<>());
        boolean noCursor = readTag == null || readTag.isEmpty() || "0".equals(readTag);
        String cursor = readTag;
        if ("prev".equals(direction) && noCursor && cursors.containsKey(key)) {
            cursor = String.valueOf(cursors.get(key));
        } else if ("next".equals(direction)) {
            cursor = null;
            list = new ArrayList<>(list);
            list.removeIf(f -> seen.contains(f.id));
        }
        int start = 0;
        if (cursor != null && !cursor.isEmpty() && !"0".equals(cursor)) {
            start = list.size();
            long seq = cursor.matches("\\d{1,18}") ? Long.parseLong(cursor) : -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(cursor)) {
                    start = i + 1;
                    break;
                }
                if (seq >= 0 && list.get(i).seq < seq) {
                    start = i;
                    break;
                }
            }
        }
        List<Feed> page = new ArrayList<>(list.subList(start, Math.min(list.size(), start + FEED_PAGE)));
        if (!page.isEmpty()) {
            cursors.put(key, page.get(page.size() - 1).seq);
        }
        for (Feed f : page) {
            seen.add(f.id);
        }
        return page;
    }

    /** Items after the one whose id is the cursor (all from the start when there is none). */
    static <T> List<T> idPage(List<T> list, List<String> ids, String readTag) {
        int start = 0;
        if (readTag != null && !readTag.isEmpty()) {
            start = ids.indexOf(readTag) + 1;
            if (start == 0) {
                start = list.size();
            }
        }
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + LIST_PAGE)));
    }

    // ---- JSON of the state ----

    JSONObject userJson(User u, User viewer) {
        return obj("id", u.id, "name", u.name, "avatar", u.avatar, "announcement", u.announcement,
                "oid", String.valueOf(u.oid), "followed", viewer != null && viewer.following.contains(u.id),
                "must_follow", false, "account_type", u.accountType, "fans_count", fans(u).size(),
                "post_count", postCount(u));
    }

    JSONObject profileJson(User u, User viewer, String token) {
        JSONObject o = obj("id", u.id, "name", u.name, "avatar", u.avatar, "gender", u.gender,
                "account_type", u.accountType, "phone", u == viewer ? u.phone : "", "lang", u.lang,
                "announcement", u.announcement, "oid", String.valueOf(u.oid), "first_login", u.firstLogin,
                "followed", viewer != null && viewer.following.contains(u.id),
                "follow_count", u.following.size(), "fans_count", fans(u).size(),
                "post_count", postCount(u), "fav_count", favCount(u));
        if (token != null) {
            put(o, "token", token);
        }
        return o;
    }

    JSONObject tagJson(Tag t) {
        return obj("id", t.id, "title", t.title);
    }

    JSONObject categoryJson(Category c, List<Tag> shown) {
        JSONArray array = new JSONArray();
        for (Tag t : shown) {
            array.put(tagJson(t));
        }
        return obj("id", c.id, "title", c.title, "icon", c.icon, "background_color", c.color, "tags", array);
    }

    JSONArray categoriesJson(String lang) {
        JSONArray array = new JSONArray();
        for (Category c : categories.values()) {
            if (lang.isEmpty() || lang.equals(c.lang)) {
                array.put(categoryJson(c, c.tags));
            }
        }
        return array;
    }

    JSONObject feedJson(Feed f, User viewer) {
        Fav fav = favOf(viewer, f);
        JSONObject o = obj("id", f.id, "title", f.title, "type", f.type, "url", f.url,
                "share_count", f.shares, "comment_count", f.comments, "fav_count", f.favs,
                "dl_count", f.downloads, "view_count", f.plays,
                "user", userJson(users.get(f.userId), viewer), "lang", f.lang,
                "cover_image", obj("thumbnail", f.thumbnail, "url", f.coverUrl, "width", f.width, "height", f.height),
                "liked", fav != null, "favorited", fav != null, "fav_id", fav == null ? "" : fav.id,
                "seq_id", f.seq, "share_url", base + "share/" + f.id, "fid", base + "share/" + f.id,
                "format", f.url.substring(f.url.lastIndexOf('.') + 1), "width", f.width, "height", f.height);
        Tag t = tags.get(f.tagId);
        if (t != null) {
            put(o, "category", categoryJson(categories.get(t.categoryId), Collections.singletonList(t)));
        }
        return o;
    }

    JSONObject feedListJson(List<Feed> page, User viewer, boolean trending) {
        JSONArray array = new JSONArray();
        for (Feed f : page) {
            array.put(feedJson(f, viewer));
        }
        return obj("feeds", array, "refresh_id", "r" + next(), "trending", trending);
    }

    JSONObject commentJson(Comment c) {
        JSONObject o = obj("id", c.id, "content", c.content, "created_at", c.createdAt,
                "user", userJson(users.get(c.userId), null));
        Comment parent = c.replyTo == null ? null : comments.get(c.replyTo);
        if (parent != null) {
            put(o, "reply", commentJson(parent));
        }
        return o;
    }

    JSONObject noteJson(Note n) {
        Feed f = feeds.get(n.feedId);
        return obj("id", n.id, "title", n.title, "type", n.type, "status", n.status,
                "url", f == null ? "" : f.url, "thumb_noti", f == null ? "" : f.coverUrl,
                "feed_id", n.feedId, "feed_type", f == null ? "" : f.type,
                "user", userJson(users.get(n.actorId), users.get(n.userId)));
    }

    /** Creates a feed from an uploaded file (F5/F6). */
    Feed feedFromUpload(User owner, Upload upload, String type, String title, String lang) throws IOException {
        Feed f = newFeed(owner, lang, type == null || type.isEmpty() ? upload.type : type, upload.url);
        f.title = title == null ? "" : title;
        f.width = upload.width;
        f.height = upload.height;
        File file = media.file(upload.name);
        Color color = PALETTE[(int) (f.seq % PALETTE.length)];
        f.thumbnail = media.thumbnail("image".equals(f.type) ? file : null, color);
        f.coverUrl = "image".equals(f.type) ? upload.url : base + "media/cover-" + (f.seq % PALETTE.length) + ".png";
        return f;
    }
}
