// Stand-in for the app's backend (the ".../appapi/<endpoint>" JSON API and the ".../uploads/<name>"
// file store, see shared/DESIGN.md "Backend API"). Plain JDK HttpServer + Gson, all state in memory;
// SMS sending is replaced by the server's log (and lastSms for tests).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int PAGE_SIZE = 10;

    static class User {
        String id, firstname, lastname, email, password, ccode, mobile, referCode, referredBy, device;
        String location = "", about = "", profilePic = "", coverPhoto = "";
        boolean verified;
        int newsSeen;
    }

    static class Post {
        String id, userId, filename, thumb, width, height;
        LocalDateTime added;
        final Set<String> likes = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, userId, text;
        LocalDateTime added;
    }

    static class Activity {
        String userId;
        LocalDateTime at;
    }

    private final HttpServer http;
    private final String appVersion;
    private final JsonArray news, shareMessages;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastCommentId, lastFileId;

    public BackendServer(int port, String appVersion) throws IOException {
        this.appVersion = appVersion;
        String dataPath = System.getProperty("backend.data", "stubs/server/backend/data.json");
        JsonObject data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8), JsonObject.class);
        news = data.getAsJsonArray("news");
        shareMessages = data.getAsJsonArray("sharemessages");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, System.getProperty("backend.app_version", "1.0"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS text "sent" to this mobile number, or null. */
    public String lastSms(String mobile) {
        return sms.get(mobile);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            int up = path.indexOf("/uploads/");
            if (up >= 0) {
                String name = path.substring(up + "/uploads/".length());
                byte[] file = files.get(name);
                String type = URLConnection.guessContentTypeFromName(name);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, type == null ? "application/octet-stream" : type);
                return;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> answer;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                answer = endpoint.equals("upload_image") || endpoint.equals("upload_file") ? upload(body, contentType) : null;
            } else {
                answer = call(endpoint, params(body));
            }
            if (answer == null) {
                send(ex, 404, "{\"success\":0,\"response_message\":\"Unknown endpoint\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                System.out.println("[backend] " + endpoint + " -> " + GSON.toJson(answer));
                send(ex, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> params(byte[] body) {
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        JsonObject root = body.length == 0 ? null : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (root != null && root.has("serviceRequest")) {
            JsonObject p = root.getAsJsonObject("serviceRequest").getAsJsonObject("params");
            if (p != null) {
                for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
            }
        }
        return params;
    }

    /** Stores the multipart part "filedata" under a new unique name. */
    private Map<String, Object> upload(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"filedata\"")) continue;
            String headers = part.substring(0, headerEnd);
            int fn = headers.indexOf("filename=\"");
            String original = fn < 0 ? "" : headers.substring(fn + 10, headers.indexOf('"', fn + 10));
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = "file" + (++lastFileId) + "_" + System.currentTimeMillis() + ext;
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            return ok("filename", name);
        }
        return fail("No file in filedata");
    }

    // ---- answers ----

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", 1);
        for (int i = 0; i < keyValues.length; i += 2) answer.put((String) keyValues[i], keyValues[i + 1]);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", 0);
        answer.put("response_message", message);
        return answer;
    }

    private static <T> List<T> page(List<T> newestFirst, String page) {
        int p = page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        int from = Math.min((p - 1) * PAGE_SIZE, newestFirst.size());
        return newestFirst.subList(from, Math.min(from + PAGE_SIZE, newestFirst.size()));
    }

    private static <T> List<T> newestFirst(List<T> items, Predicate<T> filter) {
        List<T> list = items.stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("firstname", u.firstname);
        m.put("lastname", u.lastname);
        m.put("email", u.email);
        m.put("ccode", u.ccode);
        m.put("mobile", u.mobile);
        m.put("location", u.location);
        m.put("about", u.about);
        m.put("profile_pic", u.profilePic);
        m.put("cover_photo", u.coverPhoto);
        m.put("my_refer_code", u.referCode);
        m.put("entriescount", String.valueOf(posts.stream().filter(p -> p.userId.equals(u.id)).count()));
        m.put("followers", String.valueOf(follows.stream().filter(f -> f.endsWith(">" + u.id)).count()));
        m.put("following", String.valueOf(follows.stream().filter(f -> f.startsWith(u.id + ">")).count()));
        return m;
    }

    /** The author fields that posts and comments carry. */
    private Map<String, Object> authorJson(String userId) {
        User u = users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", userId);
        m.put("firstname", u.firstname);
        m.put("lastname", u.lastname);
        m.put("profile_pic", u.profilePic);
        return m;
    }

    private Map<String, Object> commentJson(Comment c) {
        Map<String, Object> m = authorJson(c.userId);
        m.put("comment_id", c.id);
        m.put("comment_text", c.text);
        m.put("added_on", c.added.format(TIME));
        return m;
    }

    private Map<String, Object> postJson(Post p, String asker) {
        Map<String, Object> m = authorJson(p.userId);
        m.put("post_id", p.id);
        m.put("filename", p.filename);
        m.put("thumb_file", p.thumb);
        m.put("vid_width", p.width);
        m.put("vid_height", p.height);
        m.put("likecount", String.valueOf(p.likes.size()));
        m.put("commentcount", String.valueOf(p.comments.size()));
        m.put("is_liked", p.likes.contains(asker) ? "1" : "0");
        m.put("is_following", follows.contains(asker + ">" + p.userId) ? "1" : "0");
        m.put("added_on", p.added.format(TIME));
        m.put("comments", newestFirst(p.comments, c -> true).stream().limit(2).map(this::commentJson).collect(Collectors.toList()));
        return m;
    }

    private Map<String, Object> entries(Predicate<Post> filter, Map<String, String> p) {
        List<Object> list = page(newestFirst(posts, filter), p.get("page")).stream()
                .map(post -> postJson(post, p.get("user_id"))).collect(Collectors.toList());
        return ok("entries", list);
    }

    private Post post(String id) {
        return posts.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private User byReferCode(String code) {
        return users.values().stream().filter(u -> u.referCode.equals(code)).findFirst().orElse(null);
    }

    private String newReferCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 9; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            if (byReferCode(code.toString()) == null) return code.toString();
        }
    }

    /** A plain grey picture with the video's proportions, standing for a frame of it. */
    private String thumbnail(Post post) {
        int w = parseOr(post.width, 320), h = parseOr(post.height, 180);
        double scale = 320.0 / Math.max(1, Math.max(w, h));
        BufferedImage image = new BufferedImage(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String name = "thumb" + post.id + "_" + System.currentTimeMillis() + ".png";
        files.put(name, out.toByteArray());
        return name;
    }

    private static int parseOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private Set<String> referredBy(Set<String> referrers) {
        return users.values().stream().filter(u -> referrers.contains(u.referredBy)).map(u -> u.id).collect(Collectors.toSet());
    }

    /** Answers one JSON call; null for an unknown endpoint. */
    private Map<String, Object> call(String endpoint, Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        switch (endpoint) {
            case "register_user": {
                if (byMobile(p.get("mobile")) != null) return fail("This mobile number is already registered");
                User u = new User();
                u.id = String.valueOf(users.size() + 1);
                u.firstname = p.get("firstname");
                u.lastname = p.get("lastname");
                u.email = p.get("email");
                u.password = p.get("password");
                u.ccode = p.get("ccode");
                u.mobile = p.get("mobile");
                u.referCode = newReferCode();
                User referrer = byReferCode(p.get("refercode"));
                u.referredBy = referrer == null ? null : referrer.id;
                users.put(u.id, u);
                return ok("user_id", Integer.parseInt(u.id), "response_message", "Registered");
            }
            case "get_refer_name": {
                User u = byReferCode(p.get("refer_code"));
                if (u == null) return fail("Invalid refer code");
                Map<String, Object> name = new LinkedHashMap<>();
                name.put("firstname", u.firstname);
                name.put("lastname", u.lastname);
                return ok("user", name);
            }
            case "send_otp_android": {
                String text = "<#> Your OTP is " + p.get("otp") + " " + p.get("otp_sign");
                sms.put(p.get("mobile"), text);
                System.out.println("[backend] SMS to +" + p.get("ccode") + " " + p.get("mobile") + ": " + text);
                return ok("response_message", "OTP sent");
            }
            case "verify_otp":
                if (user == null) return fail("No such user");
                user.verified = "1".equals(p.get("verify_status"));
                return ok("response_message", "Your mobile number is verified");
            case "get_user":
                return user == null ? fail("No such user") : ok("user", userJson(user));
            case "login": {
                User u = byMobile(p.get("mobile"));
                if (u == null || !u.password.equals(p.get("password"))) return fail("Invalid mobile number or password");
                return ok("user", userJson(u));
            }
            case "set_new_password": {
                User u = byMobile(p.get("phone"));
                if (u == null) return fail("No user with this mobile number");
                u.password = p.get("password");
                return ok("response_message", "Password changed");
            }
            case "user_edit_profile":
                if (user == null) return fail("No such user");
                user.firstname = p.getOrDefault("firstname", user.firstname);
                user.lastname = p.getOrDefault("lastname", user.lastname);
                user.about = p.getOrDefault("about", user.about);
                user.location = p.getOrDefault("location", user.location);
                user.profilePic = p.getOrDefault("profile_pic", user.profilePic);
                return ok("response_message", "Profile updated");
            case "add_entry": {
                if (user == null) return fail("No such user");
                Post post = new Post();
                post.id = String.valueOf(posts.size() + 1);
                post.userId = user.id;
                post.filename = p.get("filename");
                post.width = p.get("vid_width");
                post.height = p.get("vid_height");
                post.added = now;
                post.thumb = thumbnail(post);
                posts.add(post);
                return ok("post_id", post.id);
            }
            case "all_posts":
                return entries(post -> true, p);
            case "following_posts":
                return entries(post -> follows.contains(p.get("user_id") + ">" + post.userId), p);
            case "user_posts":
                return entries(post -> post.userId.equals(p.get("user_id")), p);
            case "like_entry":
            case "unlike_entry": {
                Post post = post(p.get("post_id"));
                if (post == null || user == null) return fail("No such post");
                if (endpoint.equals("like_entry")) post.likes.add(user.id); else post.likes.remove(user.id);
                return ok("likecount", String.valueOf(post.likes.size()));
            }
            case "follow_user":
            case "unfollow_user": {
                if (!users.containsKey(p.get("follower")) || !users.containsKey(p.get("following"))) return fail("No such user");
                String link = p.get("follower") + ">" + p.get("following");
                if (endpoint.equals("follow_user")) follows.add(link); else follows.remove(link);
                return ok();
            }
            case "comment_entry": {
                Post post = post(p.get("post_id"));
                if (post == null || user == null) return fail("No such post");
                Comment c = new Comment();
                c.id = String.valueOf(++lastCommentId);
                c.userId = user.id;
                c.text = p.get("comment_text");
                c.added = now;
                post.comments.add(c);
                return ok("comment_id", c.id);
            }
            case "get_comments": {
                Post post = post(p.get("post_id"));
                if (post == null) return fail("No such post");
                return ok("comments", page(newestFirst(post.comments, c -> true), p.get("page")).stream()
                        .map(this::commentJson).collect(Collectors.toList()));
            }
            case "delete_comment":
                for (Post post : posts) {
                    for (Comment c : post.comments) {
                        if (c.id.equals(p.get("comment_id"))) {
                            if (!c.userId.equals(p.get("user_id"))) return fail("You can delete only your own comments");
                            post.comments.remove(c);
                            return ok("response_message", "Comment deleted");
                        }
                    }
                }
                return fail("No such comment");
            case "add_activity": {
                if (user == null) return fail("No such user");
                Activity a = new Activity();
                a.userId = user.id;
                a.at = now;
                activities.add(a);
                return ok();
            }
            case "newsupdates":
                return ok("news", news);
            case "news_viewed":
                if (user == null) return fail("No such user");
                user.newsSeen = news.size();
                return ok();
            case "get_user_network": {
                if (user == null) return fail("No such user");
                Map<String, Object> answer = ok();
                Set<String> level = Collections.singleton(user.id);
                for (String key : new String[]{"first", "second", "third", "forth", "fifth"}) {
                    level = referredBy(level);
                    answer.put(key + "_level_count", String.valueOf(level.size()));
                }
                return answer;
            }
            case "total_activity": {
                if (user == null) return fail("No such user");
                List<Activity> today = activities.stream()
                        .filter(a -> a.userId.equals(user.id) && a.at.toLocalDate().equals(now.toLocalDate()))
                        .collect(Collectors.toList());
                long thisHour = today.stream().filter(a -> a.at.truncatedTo(ChronoUnit.HOURS).equals(now.truncatedTo(ChronoUnit.HOURS))).count();
                boolean posted = posts.stream().anyMatch(post -> post.userId.equals(user.id) && post.added.toLocalDate().equals(now.toLocalDate()));
                return ok("activity", String.valueOf(today.size()), "currenthour", String.valueOf(thisHour),
                        "newscount", String.valueOf(Math.max(0, news.size() - user.newsSeen)),
                        "app_version", appVersion, "is_video_posted", posted ? "1" : "0");
            }
            case "sharemessages":
                return ok("messages", shareMessages);
            case "save_device": {
                if (user == null) return fail("No such user");
                String device = p.get("device_id");
                if (user.device == null) user.device = device;
                if (!user.device.equals(device)) return fail("This account is already in use on another device");
                return ok("response_message", "Device saved");
            }
            default:
                return null;
        }
    }
}
