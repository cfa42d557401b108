// Stands in for the app's REST backend (the server behind PrilafenApiService), which cannot be had here:
// a small in-memory server on 127.0.0.1 for the tests and the README's start command.
package com.prilafen.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class StubBackend {
    /** One request as it arrived: method, path with query, body. */
    public record Request(String method, String path, String body) {}

    static final class User {
        int id; String name, username, email, phone, password, displayName, bio, city, gender, birthDate, avatarUrl,
                premiumUntil, otp, resetCode;
        List<String> interests = new ArrayList<>();
        boolean verified, premium; Double lat, lng; long created = now(), lastSeen;
        final List<Map<String, Object>> transactions = new ArrayList<>();
    }
    static final class Post { int id; User user; String content, image; final Set<Integer> likes = new HashSet<>(); long created = now(); }
    static final class Comment { int id; Post post; User user; String body, image; long created = now(); }
    static final class Chat { int id; User a, b; long updated = now(); User other(User u) { return a == u ? b : a; } }
    static final class Message { int id; Chat chat; User sender; String body, image; boolean read; long created = now(); }
    static final class Notice { int id; User to; String type, title, body; Map<String, Object> data; Long readAt; long created = now(); }
    static final class Err extends RuntimeException { final int status; Err(int s, String m) { super(m); status = s; } }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 10;
    private static final long ONLINE_MS = 5 * 60_000;
    private static final Set<String> PUBLIC = Set.of("GET app/bootstrap", "POST app/crash-logs");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'").withZone(ZoneOffset.UTC);

    /** When set, the next request to this path (e.g. /api/app/about) gets the bot-challenge HTML page and it clears. */
    public volatile String challengePath;
    /** When set, the next request whose path and query contain this is answered only after a second (a slow network), and it clears. */
    public volatile String slowNext;
    /** When set, the next request whose path and query contain this is answered 503 (a server that is down), and it clears. */
    public volatile String failNext;
    /** The poll_after_seconds that notifications/poll answers. */
    public volatile int pollAfterSeconds = 15;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> contactMessages = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> crashLogs = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger();
    private final List<User> users = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Set<String> follows = new HashSet<>(); // "followerId>followedId"
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Object[]> media = new HashMap<>(); // id -> {content type, bytes}
    private final Map<String, String> mailedOtp = new HashMap<>(), mailedReset = new HashMap<>();

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Each request on its own thread, so a slow answer holds back no other.
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static StubBackend start(int port) throws IOException {
        StubBackend b = new StubBackend(port);
        b.server.start();
        return b;
    }

    public void stop() { server.stop(0); }

    public String apiUrl() { return base + "api/"; }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).apiUrl());
    }

    // ---- seams for the tests ----

    public synchronized String lastOtp(String emailOrPhone) { return mailedOtp.get(emailOrPhone); }

    public synchronized String lastResetLink(String email) { return mailedReset.get(email); }

    /** A verified user with empty city and bio; returns a live token. */
    public String seedUser(String name, String username, String email, String password) {
        return seedUser(name, username, email, password, null, null, null, null);
    }

    public synchronized String seedUser(String name, String username, String email, String password,
                                        String city, String bio, Double lat, Double lng) {
        User u = newUser(name, username, email, null, password);
        u.verified = true; u.city = city; u.bio = bio; u.lat = lat; u.lng = lng;
        return issueToken(u);
    }

    public synchronized int userId(String username) { return byUsername(username).id; }

    public synchronized void makePremium(String username) {
        User u = byUsername(username);
        u.premium = true;
        u.premiumUntil = ISO.format(Instant.now().plusSeconds(30L * 86400));
    }

    public synchronized void addTransaction(String username, String status, int amount, String planName) {
        int id = ids.incrementAndGet();
        byUsername(username).transactions.add(0, m("id", id, "invoice_number", "INV-" + id, "status", status, "amount", amount,
                "premium_plan", m("name", planName), "created_at", iso(now()), "paid_at", "paid".equals(status) ? iso(now()) : null));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        requests.add(new Request(method, ex.getRequestURI().toString(), body));
        String uri = ex.getRequestURI().toString(), slow = slowNext, fail = failNext;
        if (slow != null && uri.contains(slow)) {
            slowNext = null;
            try { Thread.sleep(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        try {
            if (path.startsWith("/media/")) {
                Object[] f;
                synchronized (this) { f = media.get(Integer.valueOf(path.substring(7))); }
                if (f == null) throw new Err(404, "Berkas tidak ditemukan");
                send(ex, 200, (String) f[0], (byte[]) f[1]);
            } else if (path.equals("/challenge-imunify")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body>success</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (!path.startsWith("/api/")) {
                throw new Err(404, "Halaman tidak ditemukan");
            } else if (fail != null && uri.contains(fail)) {
                failNext = null;
                throw new Err(503, "Server sedang tidak tersedia");
            } else if (path.equals(challengePath)) {
                challengePath = null;
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Imunify360 bot-protection</title></head>"
                        + "<body><p>Memeriksa browser Anda...</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject json;
                try { json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(); }
                catch (RuntimeException e) { throw new Err(422, "Data tidak valid"); }
                Object out;
                synchronized (this) {
                    out = route(method, path.substring(5), query(ex.getRequestURI().getRawQuery()), json,
                            ex.getRequestHeaders().getFirst("Authorization"));
                }
                sendJson(ex, 200, out);
            }
        } catch (Err e) {
            sendJson(ex, e.status, m("message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, m("message", "Terjadi kesalahan pada server"));
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (var os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object route(String method, String p, Map<String, String> q, JsonObject b, String auth) {
        int id = 0;
        for (String seg : p.split("/")) if (seg.matches("\\d{1,9}")) id = Integer.parseInt(seg);
        String k = method + " " + p.replaceAll("/\\d{1,9}(?=/|$)", "/#");
        switch (k) {
            case "POST auth/register": return register(b);
            case "POST auth/verify-otp": return verifyOtp(b);
            case "POST auth/resend-otp": return resendOtp(b);
            case "POST auth/login": return login(b);
            case "POST auth/forgot-password": return forgotPassword(b);
            case "POST auth/reset-password": return resetPassword(b);
            case "GET app/about": return m("name", "Prilafen", "version", "1.0.0",
                    "description", "Prilafen membantu Anda menemukan teman di sekitar, berbagi cerita dan mengobrol.");
            default:
        }
        if (k.startsWith("GET legal/")) return legal(p.substring(6));
        User me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (me != null) {
            me.lastSeen = now();
            if (q.containsKey("lat") && q.containsKey("lng")) { me.lat = dbl(q.get("lat")); me.lng = dbl(q.get("lng")); }
        } else if (!PUBLIC.contains(k)) {
            throw new Err(401, "Sesi tidak valid, silakan masuk kembali");
        }
        switch (k) {
            case "GET app/bootstrap": return m("ads_enabled", me == null || !me.premium,
                    "banner_unit_id", "ca-app-pub-3940256099942544/6300978111",
                    "interstitial_unit_id", "ca-app-pub-3940256099942544/1033173712",
                    "app_open_unit_id", "ca-app-pub-3940256099942544/9257395921");
            case "POST app/crash-logs": {
                Map<String, Object> log = m("user_id", me == null ? null : me.id, "created_at", iso(now()));
                for (String f : List.of("device_model", "os_version", "app_version", "exception_type", "stack_trace")) log.put(f, str(b, f));
                crashLogs.add(log);
                return m("message", "Laporan crash diterima");
            }
            case "GET ping": return ping(me, q);
            case "POST ping": return m("message", "pong", "data", ping(me, q));
            case "GET profile": return user(me, me);
            case "PUT profile": return updateProfile(me, b);
            case "DELETE account": deleteAccount(me); return m("message", "Akun berhasil dihapus");
            case "GET support/faq": return faq();
            case "POST support/contact-messages": {
                String name = str(b, "name"), email = str(b, "email"), msg = str(b, "message");
                if (blank(name) || blank(email) || blank(msg)) throw new Err(422, "Nama, email dan pesan wajib diisi");
                contactMessages.add(m("user_id", me.id, "name", name, "email", email, "message", msg, "created_at", iso(now())));
                return m("message", "Pesan Anda telah terkirim");
            }
            case "GET premium/plans": {
                List<Object> plans = new ArrayList<>();
                int[][] plan = {{1, 49000, 0}, {3, 129000, 119000}, {12, 449000, 399000}}; // months, price, discount price
                for (int i = 0; i < plan.length; i++) plans.add(m("id", i + 1, "name", "Premium " + plan[i][0] + " Bulan",
                        "price", plan[i][1], "duration_days", plan[i][0] * 30, "duration_months", plan[i][0],
                        "discount_price", plan[i][2] == 0 ? null : plan[i][2], "features", List.of("Tanpa iklan", "Lencana premium")));
                return plans;
            }
            case "GET transactions": return page(new ArrayList<>(me.transactions), q);
            case "GET posts": {
                int uid = num(q.get("user_id"), 0);
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) if (uid == 0 || posts.get(i).user.id == uid) list.add(post(posts.get(i), me));
                return page(list, q);
            }
            case "POST posts": {
                String content = str(b, "content") != null ? str(b, "content") : str(b, "body"), image = str(b, "image_base64");
                if (blank(content) && blank(image)) throw new Err(422, "Postingan tidak boleh kosong");
                Post x = new Post();
                x.id = ids.incrementAndGet(); x.user = me; x.content = content == null ? "" : content; x.image = store(image);
                posts.add(x);
                return post(x, me);
            }
            case "GET posts/#": return post(post(id), me);
            case "POST posts/#/likes": {
                Post x = post(id);
                if (x.likes.add(me.id) && x.user != me)
                    notify(x.user, "post_like", "Suka baru", me.name + " menyukai postingan Anda", m("post_id", x.id, "user_id", me.id));
                return m("message", "Postingan disukai", "liked", true, "likes_count", x.likes.size());
            }
            case "DELETE posts/#/likes": {
                Post x = post(id);
                x.likes.remove(me.id);
                return m("message", "Batal menyukai postingan", "liked", false, "likes_count", x.likes.size());
            }
            case "GET posts/#/comments": {
                Post x = post(id);
                return m("data", comments.stream().filter(c -> c.post == x).map(c -> comment(c, me)).collect(Collectors.toList()));
            }
            case "POST posts/#/comments": {
                Post x = post(id);
                String text = str(b, "body"), image = str(b, "image_base64");
                if (blank(text) && blank(image)) throw new Err(422, "Komentar tidak boleh kosong");
                Comment c = new Comment();
                c.id = ids.incrementAndGet(); c.post = x; c.user = me; c.body = text == null ? "" : text; c.image = store(image);
                comments.add(c);
                if (x.user != me) notify(x.user, "post_comment", "Komentar baru",
                        me.name + " mengomentari postingan Anda" + (blank(text) ? "" : ": " + text), m("post_id", x.id, "user_id", me.id));
                return comment(c, me);
            }
            case "GET notifications": {
                List<Object> list = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) if (notices.get(i).to == me) list.add(notice(notices.get(i)));
                return m("data", list);
            }
            case "POST notifications/#/read": {
                int nid = id;
                Notice n = notices.stream().filter(x -> x.to == me && x.id == nid).findFirst()
                        .orElseThrow(() -> new Err(404, "Notifikasi tidak ditemukan"));
                if (n.readAt == null) n.readAt = now();
                return m("message", "Notifikasi ditandai sudah dibaca", "data", notice(n));
            }
            case "GET notifications/poll": {
                int since = num(q.get("since_id"), 0);
                List<Notice> mine = notices.stream().filter(n -> n.to == me).collect(Collectors.toList());
                return m("poll_after_seconds", pollAfterSeconds, "unread_count", mine.stream().filter(n -> n.readAt == null).count(),
                        "latest_id", mine.isEmpty() ? null : mine.get(mine.size() - 1).id,
                        "items", mine.stream().filter(n -> n.id > since).map(this::notice).collect(Collectors.toList()));
            }
            case "GET chats": return page(chats.stream().filter(c -> c.a == me || c.b == me)
                    .sorted((x, y) -> Long.compare(y.updated, x.updated)).map(c -> chat(c, me)).collect(Collectors.toList()), q);
            case "POST chats": {
                if (b.get("user_id") == null) throw new Err(422, "user_id wajib diisi");
                User other = userById(b.get("user_id").getAsInt());
                if (other == me) throw new Err(422, "Tidak dapat mengobrol dengan diri sendiri");
                Chat c = chats.stream().filter(x -> x.a == me && x.b == other || x.a == other && x.b == me).findFirst().orElse(null);
                if (c == null) { c = new Chat(); c.id = ids.incrementAndGet(); c.a = me; c.b = other; chats.add(c); }
                return chat(c, me);
            }
            case "GET chats/#/messages": {
                Chat c = chat(id, me);
                List<Object> items = new ArrayList<>();
                for (Message x : messages) if (x.chat == c) { if (x.sender != me) x.read = true; items.add(message(x, me)); }
                return m("poll_after_seconds", 10, "items", items, "participant", user(c.other(me), me));
            }
            case "POST chats/#/messages": {
                Chat c = chat(id, me);
                String text = str(b, "body"), image = str(b, "image_url");
                if (blank(text) && blank(image)) throw new Err(422, "Pesan tidak boleh kosong");
                Message x = new Message();
                x.id = ids.incrementAndGet(); x.chat = c; x.sender = me; x.body = text; x.image = store(image);
                messages.add(x);
                c.updated = x.created;
                notify(c.other(me), "new_message", "Pesan baru dari " + me.name, preview(x),
                        m("chat_id", c.id, "user_id", me.id, "user_name", me.name));
                return message(x, me);
            }
            case "GET nearby-users": return nearby(me, q);
            case "GET users/online": return m("data", users.stream().filter(u -> u != me && online(u))
                    .sorted((x, y) -> Long.compare(y.lastSeen, x.lastSeen)).limit(num(q.get("limit"), 5))
                    .map(u -> m("id", u.id, "name", u.name, "username", u.username, "avatar_url", u.avatarUrl, "online", true,
                            "is_premium", u.premium)).collect(Collectors.toList()));
            case "GET users/search": {
                String s = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                return m("data", users.stream().filter(u -> u != me && u.verified && !s.isEmpty()
                                && (u.name.toLowerCase(Locale.ROOT).contains(s) || u.username.toLowerCase(Locale.ROOT).contains(s)))
                        .map(u -> m("id", u.id, "name", u.name, "username", u.username, "avatar_url", u.avatarUrl, "is_premium", u.premium))
                        .collect(Collectors.toList()));
            }
            case "GET users/#": return user(userById(id), me);
            case "POST users/#/follow": {
                User u = userById(id);
                if (u == me) throw new Err(422, "Tidak dapat mengikuti diri sendiri");
                boolean following = follows.add(me.id + ">" + u.id) || !follows.remove(me.id + ">" + u.id);
                return m("message", following ? "Berhasil mengikuti" : "Berhenti mengikuti", "is_following", following,
                        "followers_count", followers(u));
            }
            default: throw new Err(404, "Endpoint tidak ditemukan");
        }
    }

    // ---- accounts ----

    private Object register(JsonObject b) {
        String name = str(b, "name"), username = str(b, "username"), email = str(b, "email"), phone = str(b, "phone"), pw = str(b, "password");
        if (blank(name) || blank(username) || blank(email) && blank(phone) || blank(pw))
            throw new Err(422, "Nama, username, email atau nomor HP, dan password wajib diisi");
        if (!pw.equals(str(b, "password_confirmation"))) throw new Err(422, "Konfirmasi password tidak cocok");
        if (findUsername(username) != null) throw new Err(422, "Username sudah digunakan");
        if (byAddress(blank(email) ? phone : email) != null) throw new Err(422, "Email atau nomor HP sudah terdaftar");
        User u = newUser(name, username, blank(email) ? null : email, blank(email) ? phone : null, pw);
        sendOtp(u);
        return m("message", "Pendaftaran berhasil, kode OTP telah dikirim", "user", user(u, u));
    }

    private Object verifyOtp(JsonObject b) {
        User u = account(b);
        String code = str(b, "otp") != null ? str(b, "otp") : str(b, "code") != null ? str(b, "code") : str(b, "token");
        if (u.otp == null || !u.otp.equals(code)) throw new Err(422, "Kode OTP salah atau sudah tidak berlaku");
        u.verified = true; u.otp = null;
        return m("message", "Verifikasi berhasil", "token", issueToken(u), "user", user(u, u));
    }

    private Object resendOtp(JsonObject b) {
        User u = account(b);
        if (u.verified) throw new Err(422, "Akun sudah diverifikasi");
        sendOtp(u);
        return m("message", "Kode OTP telah dikirim ulang");
    }

    private Object login(JsonObject b) {
        String email = str(b, "email"), username = str(b, "username"), pw = str(b, "password");
        User u = !blank(email) ? byAddress(email) : username == null ? null
                : findUsername(username) != null ? findUsername(username) : byAddress(username);
        if (u == null || !u.password.equals(pw)) throw new Err(401, "Email/username atau password salah");
        if (!u.verified) throw new Err(403, "Akun belum diverifikasi. Silakan verifikasi akun Anda terlebih dahulu.");
        return m("message", "Login berhasil", "token", issueToken(u), "user", user(u, u));
    }

    private Object forgotPassword(JsonObject b) {
        String email = str(b, "email");
        User u = blank(email) ? null : byAddress(email);
        if (u == null || u.email == null) throw new Err(404, "Email tidak terdaftar");
        u.resetCode = code() + code();
        String link = "prilafen://reset-password?email=" + URLEncoder.encode(u.email, StandardCharsets.UTF_8) + "&code=" + u.resetCode;
        mailedReset.put(u.email, link);
        System.out.println("[mail] tautan reset password untuk " + u.email + ": " + link);
        return m("message", "Tautan reset password telah dikirim ke email Anda");
    }

    private Object resetPassword(JsonObject b) {
        String email = str(b, "email"), code = str(b, "code"), pw = str(b, "password"), confirm = str(b, "password_confirmation");
        User u = blank(email) ? null : byAddress(email);
        if (u == null) throw new Err(404, "Email tidak terdaftar");
        if (u.resetCode == null || !u.resetCode.equals(code)) throw new Err(422, "Kode reset tidak valid");
        if (blank(pw)) throw new Err(422, "Password baru wajib diisi");
        if (confirm != null && !confirm.equals(pw)) throw new Err(422, "Konfirmasi password tidak cocok");
        u.password = pw; u.resetCode = null;
        return m("message", "Password berhasil diubah");
    }

    private Object updateProfile(User me, JsonObject b) {
        String username = str(b, "username"), email = str(b, "email"), newPw = str(b, "new_password");
        if (username != null && findUsername(username) != null && findUsername(username) != me) throw new Err(422, "Username sudah digunakan");
        if (email != null && byAddress(email) != null && byAddress(email) != me) throw new Err(422, "Email sudah terdaftar");
        if (!blank(newPw)) {
            if (!me.password.equals(str(b, "current_password"))) throw new Err(422, "Password saat ini salah");
            if (!newPw.equals(str(b, "new_password_confirmation"))) throw new Err(422, "Konfirmasi password baru tidak cocok");
            me.password = newPw;
        }
        if (!blank(str(b, "name"))) me.name = str(b, "name");
        if (!blank(username)) me.username = username;
        if (!blank(email)) me.email = email;
        if (b.has("phone")) me.phone = str(b, "phone");
        if (b.has("display_name")) me.displayName = str(b, "display_name");
        if (b.has("bio")) me.bio = str(b, "bio");
        if (b.has("city")) me.city = str(b, "city");
        if (b.has("gender")) me.gender = str(b, "gender");
        if (b.has("birth_date")) me.birthDate = str(b, "birth_date");
        if (b.has("interests") && b.get("interests").isJsonArray()) {
            me.interests = new ArrayList<>();
            b.getAsJsonArray("interests").forEach(e -> me.interests.add(e.getAsString()));
        }
        if (!blank(str(b, "avatar_base64"))) me.avatarUrl = store(str(b, "avatar_base64"));
        return user(me, me);
    }

    private void deleteAccount(User me) {
        users.remove(me);
        tokens.values().removeIf(u -> u == me);
        posts.removeIf(x -> x.user == me);
        posts.forEach(x -> x.likes.remove(me.id));
        comments.removeIf(c -> c.user == me || !posts.contains(c.post));
        chats.removeIf(c -> c.a == me || c.b == me);
        messages.removeIf(x -> !chats.contains(x.chat));
        notices.removeIf(n -> n.to == me);
        follows.removeIf(f -> f.startsWith(me.id + ">") || f.endsWith(">" + me.id));
    }

    private User newUser(String name, String username, String email, String phone, String password) {
        User u = new User();
        u.id = ids.incrementAndGet(); u.name = name; u.username = username; u.email = email; u.phone = phone; u.password = password;
        users.add(u);
        return u;
    }

    private String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        u.lastSeen = now();
        return t;
    }

    private void sendOtp(User u) {
        u.otp = code();
        String to = u.email != null ? u.email : u.phone;
        mailedOtp.put(to, u.otp);
        System.out.println("[mail] kode OTP untuk " + to + ": " + u.otp);
    }

    private String code() { return String.format("%06d", random.nextInt(1_000_000)); }

    private User account(JsonObject b) {
        String addr = !blank(str(b, "email")) ? str(b, "email") : str(b, "phone");
        User u = blank(addr) ? null : byAddress(addr) != null ? byAddress(addr) : findUsername(addr);
        if (u == null) throw new Err(404, "Akun tidak ditemukan");
        return u;
    }

    private User byAddress(String a) {
        return users.stream().filter(u -> a.equalsIgnoreCase(u.email) || a.equals(u.phone)).findFirst().orElse(null);
    }

    private User findUsername(String n) {
        return users.stream().filter(u -> n.equalsIgnoreCase(u.username)).findFirst().orElse(null);
    }

    private User byUsername(String n) {
        User u = findUsername(n);
        if (u == null) throw new IllegalArgumentException("no user " + n);
        return u;
    }

    private User userById(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElseThrow(() -> new Err(404, "Pengguna tidak ditemukan"));
    }

    // ---- the rest ----

    private Post post(int id) {
        return posts.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Err(404, "Postingan tidak ditemukan"));
    }

    private Chat chat(int id, User me) {
        return chats.stream().filter(c -> c.id == id && (c.a == me || c.b == me)).findFirst()
                .orElseThrow(() -> new Err(404, "Obrolan tidak ditemukan"));
    }

    private void notify(User to, String type, String title, String body, Map<String, Object> data) {
        Notice n = new Notice();
        n.id = ids.incrementAndGet(); n.to = to; n.type = type; n.title = title; n.body = body; n.data = data;
        notices.add(n);
    }

    private Map<String, Object> ping(User me, Map<String, String> q) {
        List<Notice> mine = notices.stream().filter(n -> n.to == me).collect(Collectors.toList());
        int last = num(q.get("last_notification_id"), Integer.MAX_VALUE);
        return m("status", "ok", "message", "pong",
                "unread_notifications", mine.stream().filter(n -> n.readAt == null).count(),
                "unread_messages", messages.stream().filter(x -> !x.read && x.sender != me && (x.chat.a == me || x.chat.b == me)).count(),
                "latest_notification_id", mine.isEmpty() ? null : mine.get(mine.size() - 1).id,
                "new_notifications", mine.stream().filter(n -> n.id > last).map(this::notice).collect(Collectors.toList()));
    }

    private Object nearby(User me, Map<String, String> q) {
        String filter = q.getOrDefault("filter", "semua");
        Double radius = q.containsKey("radius") ? dbl(q.get("radius")) * 1000 : null;
        List<User> found = new ArrayList<>();
        for (User u : users) {
            Integer d = distance(me, u);
            if (u == me || !u.verified || me.lat != null && (d == null || radius != null && d > radius)) continue;
            if (filter.equals("online") && !online(u)) continue;
            found.add(u);
        }
        found.sort(filter.equals("terbaru") ? (x, y) -> Long.compare(y.created, x.created)
                : Comparator.comparing(u -> distance(me, u), Comparator.nullsLast(Comparator.naturalOrder())));
        return page(found.stream().map(u -> m("id", u.id, "name", u.name, "username", u.username, "bio", u.bio, "city", u.city,
                "distance_meters", distance(me, u), "online", online(u), "avatar_url", u.avatarUrl, "is_premium", u.premium,
                "is_following", follows.contains(me.id + ">" + u.id), "interests", u.interests)).collect(Collectors.toList()), q);
    }

    private List<Object> faq() {
        return List.of(
                m("id", 1, "question", "Apa itu Prilafen?", "answer", "Aplikasi untuk menemukan teman di sekitar, berbagi postingan dan mengobrol."),
                m("id", 2, "question", "Bagaimana cara mengubah profil?", "answer", "Buka tab Profil lalu pilih Edit Profil."),
                m("id", 3, "question", "Bagaimana cara menjadi Premium?", "answer", "Buka menu Premium di tab Profil dan ikuti langkah pembelian."),
                m("id", 4, "question", "Bagaimana cara menghapus akun?", "answer", "Buka tab Profil lalu pilih Hapus Akun."));
    }

    private Object legal(String slug) {
        String[] doc = switch (slug) {
            case "privacy" -> new String[]{"Kebijakan Privasi", "Kami hanya menyimpan data yang Anda berikan untuk menjalankan layanan."};
            case "terms" -> new String[]{"Syarat & Ketentuan", "Dengan memakai Prilafen Anda setuju menjaga sopan santun dan tidak menyalahgunakan layanan."};
            case "payment" -> new String[]{"Kebijakan Pembayaran", "Pembayaran Premium dilakukan di luar aplikasi melalui halaman pembelian."};
            case "refund" -> new String[]{"Kebijakan Pengembalian Dana", "Permintaan pengembalian dana dapat diajukan melalui menu Hubungi Kami."};
            default -> throw new Err(404, "Dokumen tidak ditemukan");
        };
        return m("slug", slug, "title", doc[0], "content", "<h3>" + doc[0] + "</h3><p>" + doc[1] + "</p>");
    }

    // ---- JSON shapes ----

    private Map<String, Object> user(User u, User me) {
        return m("id", u.id, "name", u.name, "username", u.username, "email", u.email, "phone", u.phone, "bio", u.bio, "city", u.city,
                "display_name", u.displayName, "gender", u.gender, "birth_date", u.birthDate, "avatar_url", u.avatarUrl,
                "interests", u.interests, "posts_count", posts.stream().filter(x -> x.user == u).count(),
                "friends_count", followers(u), "likes_count", posts.stream().filter(x -> x.user == u).mapToInt(x -> x.likes.size()).sum(),
                "is_premium", u.premium, "premium_until", u.premiumUntil, "is_following", follows.contains(me.id + ">" + u.id),
                "is_online", online(u), "distance_meters", distance(me, u),
                "profile", m("display_name", u.displayName, "bio", u.bio, "city", u.city, "avatar_url", u.avatarUrl));
    }

    private Map<String, Object> post(Post x, User me) {
        return m("id", x.id, "user", user(x.user, me), "content", x.content, "likes_count", x.likes.size(),
                "comments_count", comments.stream().filter(c -> c.post == x).count(), "is_liked", x.likes.contains(me.id),
                "created_at", iso(x.created), "time_ago", ago(x.created),
                "media", x.image == null ? List.of() : List.of(m("type", "image", "path", x.image)));
    }

    private Map<String, Object> comment(Comment c, User me) {
        return m("id", c.id, "post_id", c.post.id, "user", user(c.user, me), "body", c.body, "image_url", c.image,
                "created_at", iso(c.created), "time_ago", ago(c.created));
    }

    private Map<String, Object> chat(Chat c, User me) {
        Message last = null;
        int unread = 0;
        for (Message x : messages) if (x.chat == c) { last = x; if (x.sender != me && !x.read) unread++; }
        return m("id", c.id, "participant", user(c.other(me), me), "last_message", last == null ? null : preview(last),
                "time_ago", ago(c.updated), "unread_count", unread, "updated_at", iso(c.updated));
    }

    private Map<String, Object> message(Message x, User me) {
        return m("id", x.id, "chat_id", x.chat.id, "sender_id", x.sender.id, "sender", user(x.sender, me), "body", x.body,
                "image_url", x.image, "is_me", x.sender == me, "created_at", iso(x.created));
    }

    private Map<String, Object> notice(Notice n) {
        return m("id", n.id, "title", n.title, "body", n.body, "type", n.type, "data", n.data,
                "read_at", n.readAt == null ? null : iso(n.readAt), "created_at", iso(n.created), "time_ago", ago(n.created));
    }

    private static String preview(Message x) { return blank(x.body) ? "📷 Foto" : x.body; }

    private Map<String, Object> page(List<Object> all, Map<String, String> q) {
        int page = Math.max(1, num(q.get("page"), 1)), last = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return m("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE))), "current_page", page, "last_page", last);
    }

    // ---- helpers ----

    /** Keeps an uploaded data URI (or bare base64) as a file on this server and returns its absolute URL. */
    private String store(String data) {
        if (blank(data) || data.startsWith("http")) return blank(data) ? null : data;
        String type = data.startsWith("data:") ? data.substring(5, data.indexOf(';')) : "image/jpeg";
        byte[] bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
        int id = ids.incrementAndGet();
        media.put(id, new Object[]{type, bytes});
        return base + "media/" + id;
    }

    private int followers(User u) { return (int) follows.stream().filter(f -> f.endsWith(">" + u.id)).count(); }

    private static boolean online(User u) { return now() - u.lastSeen < ONLINE_MS; }

    private static Integer distance(User a, User b) {
        if (a == b || a.lat == null || a.lng == null || b.lat == null || b.lng == null) return null;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6_371_000 * Math.asin(Math.sqrt(h)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s, int fallback) {
        try { return s == null ? fallback : (int) Double.parseDouble(s); } catch (NumberFormatException e) { throw new Err(422, "Parameter tidak valid"); }
    }

    private static Double dbl(String s) {
        try { return Double.valueOf(s); } catch (NumberFormatException e) { throw new Err(422, "Parameter tidak valid"); }
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static long now() { return System.currentTimeMillis(); }

    private static String iso(long t) { return ISO.format(Instant.ofEpochMilli(t)); }

    private static String ago(long t) {
        long s = (now() - t) / 1000;
        return s < 60 ? "Baru saja" : s < 3600 ? s / 60 + " menit yang lalu" : s < 86400 ? s / 3600 + " jam yang lalu" : s / 86400 + " hari yang lalu";
    }
}
