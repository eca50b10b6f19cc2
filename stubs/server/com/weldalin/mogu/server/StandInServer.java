/*
 * Stand-in for the app's server (not to be had here): a small HTTP server on a loopback port that
 * answers the endpoints of AppService and WriteService the jobs call, doing the work on its own
 * in-memory store. Started by the tests and by the start command (Launch); the app reaches it
 * through its develop-host setting.
 */
package com.weldalin.mogu.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int SUCCESS = 200, FAIL = 500, TOKEN_INVALID = 403, DEVICE_CHECK = 5002,
            ACCOUNT_UNREGISTER = 5004, THE_NEWEST_VERSION = 5020;

    /** A failure answered in the envelope: code, message and extra. */
    static class Fail extends Exception {
        final int code;
        final Map<String, Object> extra;

        Fail(int code, String message, Map<String, Object> extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }

        Fail(String message) {
            this(FAIL, message, null);
        }
    }

    /** What a handler sees of one request. */
    static class Call {
        final JsonObject body;
        final HttpExchange exchange;
        User user;

        Call(JsonObject body, HttpExchange exchange) {
            this.body = body;
            this.exchange = exchange;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int integer(String key, int def) {
            String s = str(key);
            return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        User self() throws Fail {
            if (user == null) throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录", null);
            return user;
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    static class Device {
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        String guid, name, platform = "android";
        boolean master;
        long lastLoginTime = System.currentTimeMillis();
    }

    static class User {
        String userId, gugu, area = "86", phone, password, nickname, avatar = "", signature = "", passwordLock = "";
        int gender, age, integral, inviteValue, vip;
        long registerTime = System.currentTimeMillis(), vipEndTime;
        boolean verifyDevice, destroyed;
        String writeSetting;
        final Map<Integer, String> third = new HashMap<>();
        final List<Device> devices = new ArrayList<>();
        /** goodsId -> expiry of what was exchanged. */
        final Map<String, Long> exchanges = new HashMap<>();
        /** day (yyyy-MM-dd) -> {words, seconds} reported by the app. */
        final TreeMap<String, int[]> days = new TreeMap<>();
        final Map<String, Boolean> readNotices = new HashMap<>();
        /** auto-correct: times of the checks in the last second; day -> characters checked. */
        final List<long[]> corrected = new ArrayList<>();
        final Map<String, Integer> correctedDays = new HashMap<>();
    }

    static class Notice {
        String id, title, content, detail, route;
        long time;
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "type:phone" -> code sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** gugu numbers handed out by survivalAccount and not yet taken. */
    private final Map<String, String> guguBatches = new ConcurrentHashMap<>();
    /** Files uploaded (PUT /upload/KEY) or made to be downloaded (GET /files/KEY). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, String> chapterLinks = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final SyncHost sync = new SyncHost(gson);
    private HttpServer http;
    private String base;
    /** The newest client the server offers: versionCode, forceStatus. */
    public int latestVersionCode = 0, latestForceStatus = 0;

    public StandInServer() {
        account();
        content();
        write();
    }

    /** Starts on a free loopback port; returns the base URL, e.g. http://127.0.0.1:PORT */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        makeFiles();
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String base() {
        return base;
    }

    /** The last code sent to that phone for that purpose (as the server prints it). */
    public String lastCode(String type, String phone) {
        return codes.get(type.toLowerCase(Locale.ROOT) + ":" + phone);
    }

    /** Test code only: give a member a VIP level. */
    public void setVip(String userId, int vip) {
        users.get(userId).vip = vip;
    }

    /** Test code only: the account asks new devices to verify, and already has one (another phone). */
    public void verifyDevices(String userId) {
        users.get(userId).verifyDevice = true;
        users.get(userId).devices.add(new Device());
    }

    /** Test code only, and the starter's seed: an account that can log in with a password. */
    public String createUser(String phone, String password, String nickname) {
        User u = new User();
        u.userId = String.valueOf(10000 + users.size());
        u.gugu = String.valueOf(1000000 + random.nextInt(8999999));
        u.phone = phone;
        u.password = password;
        u.nickname = nickname;
        users.put(u.userId, u);
        return u.userId;
    }

    /** Test code only: words a member reported for today. */
    public int wordsToday(String userId) {
        return users.get(userId).days.getOrDefault(day(System.currentTimeMillis()), new int[1])[0];
    }

    /** Test code and the start command only: while set, every request fails as with no network. */
    public volatile boolean offline;

    /** Test code and the start command only: while set, every request gets a server error (HTTP 500). */
    public volatile boolean broken;

    /** Test code and the start command only: another device of the user rewrites that chapter's text. */
    public void editChapter(String userId, String title, String content) throws Exception {
        sync.editChapter(userId, title, content);
    }

    /** Test code only: characters a member had checked by auto-correct today. */
    public int correctedToday(String userId) {
        return users.get(userId).correctedDays.getOrDefault(day(System.currentTimeMillis()), 0);
    }

    public void addNotice(String title, String content, String detail, String route) {
        Notice n = new Notice();
        synchronized (notices) {
            n.id = String.valueOf(notices.size() + 1);
            n.title = title;
            n.content = content;
            n.detail = detail;
            n.route = route;
            n.time = System.currentTimeMillis();
            notices.add(0, n);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // HTTP
    ///////////////////////////////////////////////////////////////////////////
    private void serve(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        if (broken) {
            send(ex, 500, "text/plain", new byte[0]);
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = read(ex.getRequestBody());
            if (path.startsWith("/upload/") && "PUT".equals(ex.getRequestMethod())) {
                files.put(path.substring("/upload/".length()), in);
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/files/") || path.startsWith("/chapter/")) {
                byte[] data = path.startsWith("/files/") ? files.get(path.substring(7))
                        : page(chapterLinks.get(path.substring(9)));
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/octet-stream", data);
                return;
            }
            if (path.startsWith("/write/sync/") && path.endsWith("Pb")) {
                byte[] out;
                switch (path) {
                    case "/write/sync/checkoutPb": out = sync.protoBuf.checkout(in); break;
                    case "/write/sync/downloadPb": out = sync.protoBuf.download(in); break;
                    default: out = sync.protoBuf.upload(in); break;
                }
                send(ex, 200, "application/octet-stream", out);
                return;
            }
            Handler handler = routes.get(path.startsWith("/") ? path.substring(1) : path);
            if (handler == null) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(in, StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (path.startsWith("/write/sync/")) body.addProperty("$raw", text);
            else if (text.trim().startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
            Call call = new Call(body, ex);
            String token = ex.getRequestHeaders().getFirst("Token");
            if (token != null && tokens.containsKey(token)) call.user = users.get(tokens.get(token));
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object data = handler.handle(call);
                envelope.put("code", SUCCESS);
                envelope.put("message", "");
                envelope.put("data", data);
            } catch (Fail f) {
                envelope.put("code", f.code);
                envelope.put("message", f.getMessage());
                if (f.extra != null) envelope.put("extra", f.extra);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        ex.close();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String file(String key) {
        return base + "/files/" + key;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Accounts
    ///////////////////////////////////////////////////////////////////////////
    private User byPhone(String phone) {
        for (User u : users.values()) if (!u.destroyed && phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    private void checkCode(String type, String phone, String code) throws Fail {
        String key = type.toLowerCase(Locale.ROOT) + ":" + phone;
        if (code == null || !code.equals(codes.get(key))) throw new Fail("验证码错误");
        codes.remove(key);
    }

    private String sendCode(String type, String phone) {
        // 4 digits: the app's code fields take exactly four.
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(type.toLowerCase(Locale.ROOT) + ":" + phone, code);
        System.out.println("[stand-in server] code for " + phone + " (" + type + "): " + code);
        return code;
    }

    /** Logs the user in on the calling device: device check, then a new token. */
    private Map<String, Object> login(User u, Call call) throws Fail {
        if (u.destroyed) throw new Fail(ACCOUNT_UNREGISTER, "账号已注销", map("phone", u.phone));
        String guid = call.header("Device-Guid");
        Device device = null;
        for (Device d : u.devices) if (d.guid != null && d.guid.equals(guid)) device = d;
        if (device == null) {
            if (u.verifyDevice && !u.devices.isEmpty()) {
                throw new Fail(DEVICE_CHECK, "新设备登录，需要验证", map("area", u.area, "phone", u.phone));
            }
            device = new Device();
            device.guid = guid;
            device.name = call.header("Client-Device");
            device.master = u.devices.isEmpty();
            u.devices.add(device);
        }
        device.lastLoginTime = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.userId);
        return map("userId", u.userId, "token", token, "userSig", md5Quiet(token));
    }

    private static String md5Quiet(String s) {
        try {
            return md5(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return s;
        }
    }

    private Device callerDevice(Call call) throws Fail {
        for (Device d : call.self().devices) if (d.guid != null && d.guid.equals(call.header("Device-Guid"))) return d;
        return null;
    }

    private Map<String, Object> profile(User u, Call call) throws Fail {
        Device device = callerDevice(call);
        String master = null;
        for (Device d : u.devices) if (d.master) master = d.deviceId;
        return map("userId", u.userId, "deviceId", device == null ? null : device.deviceId, "masterDeviceId", master,
                "gugu", u.gugu, "nickname", u.nickname, "avatar", u.avatar, "signature", u.signature,
                "gender", u.gender, "age", u.age, "integral", u.integral, "inviteValue", u.inviteValue,
                "registerTime", u.registerTime, "passwordLock", u.passwordLock,
                "loginAccount", map("phone", u.phone, "qq", u.third.get(1), "wx", u.third.get(2), "wb", u.third.get(3)),
                "memberInfo", map("vip", u.vip, "growth", 0, "growthUp", 100, "endTime", u.vipEndTime));
    }

    private void account() {
        routes.put("api/auth/v1/sendCode", c -> {
            sendCode(c.str("type"), c.str("phone"));
            return null;
        });
        routes.put("api/smsManager/v1/sendCode", c -> {
            User u = c.self();
            String phone = c.str("phone") != null ? c.str("phone") : u.phone;
            sendCode(c.str("type"), phone);
            return map("mobile", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        });
        routes.put("api/auth/v1/verifyCode", c -> {
            checkCode(c.str("type"), c.str("phone"), c.str("code"));
            User u = byPhone(c.str("phone"));
            if (u != null && "verify_device".equalsIgnoreCase(c.str("type"))) {
                // The verified device joins the account's devices, so its next login passes.
                Device d = new Device();
                d.guid = c.header("Device-Guid");
                d.name = c.header("Client-Device");
                u.devices.add(d);
            }
            return null;
        });
        routes.put("api/smsManager/v1/validateCode", c -> {
            User u = c.self();
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getKey().endsWith(":" + u.phone) && e.getValue().equals(c.str("code"))) {
                    codes.remove(e.getKey());
                    return null;
                }
            }
            throw new Fail("验证码错误");
        });
        routes.put("api/user/v1/verify", c -> {
            User u = c.self();
            if (!u.phone.equals(c.str("phone")) || !u.password.equals(c.str("password"))) throw new Fail("账号或密码错误");
            return null;
        });
        routes.put("api/auth/v1/login", c -> {
            switch (c.integer("type", 1)) {
                case 1: {
                    String account = c.str("account");
                    for (User u : users.values()) {
                        if (!u.destroyed && (account.equals(u.phone) || account.equals(u.gugu)) && u.password != null
                                && u.password.equals(c.str("password"))) return login(u, c);
                    }
                    throw new Fail("账号或密码错误");
                }
                case 2: {
                    checkCode("phone_login", c.str("phone"), c.str("code"));
                    User u = byPhone(c.str("phone"));
                    if (u == null) throw new Fail(ACCOUNT_UNREGISTER, "账号未注册", map("phone", c.str("phone")));
                    return login(u, c);
                }
                case 3: {
                    int platform = c.integer("platform", 0);
                    for (User u : users.values()) if (!u.destroyed && c.str("openId").equals(u.third.get(platform))) return login(u, c);
                    throw new Fail(ACCOUNT_UNREGISTER, "账号未注册", null);
                }
                default: {
                    // one-key login: the carrier's key stands for the phone number
                    User u = byPhone(c.str("key"));
                    if (u == null) throw new Fail(ACCOUNT_UNREGISTER, "账号未注册", map("phone", c.str("key")));
                    return login(u, c);
                }
            }
        });
        routes.put("api/auth/v1/innerLogin", c -> {
            for (User u : users.values()) {
                if (!u.destroyed && u.gugu.equals(c.str("gugu")) && u.password != null && u.password.equals(c.str("password"))) return login(u, c);
            }
            throw new Fail("账号或密码错误");
        });
        routes.put("api/auth/v1/survivalAccount", c -> {
            String batchId = c.str("batchId") == null || c.str("batchId").isEmpty() ? UUID.randomUUID().toString() : c.str("batchId");
            List<String> list = new ArrayList<>();
            while (list.size() < 6) {
                String gugu = String.valueOf(1000000 + random.nextInt(8999999));
                boolean taken = guguBatches.containsKey(gugu);
                for (User u : users.values()) taken |= gugu.equals(u.gugu);
                if (!taken) {
                    guguBatches.put(gugu, batchId);
                    list.add(gugu);
                }
            }
            return map("batchId", batchId, "mzIsUsed", false, "mz", list.get(0), "list", list);
        });
        routes.put("api/auth/v2/registration", c -> {
            String gugu = c.str("gugu");
            if (gugu == null || !guguBatches.containsKey(gugu)) throw new Fail("咕咕号不可用，请重新选择");
            if (byPhone(c.str("phone")) != null) throw new Fail("该手机号已注册");
            guguBatches.remove(gugu);
            User u = users.get(createUser(c.str("phone"), c.str("password"), c.str("nickname")));
            u.gugu = gugu;
            if (c.str("area") != null) u.area = c.str("area");
            if (c.str("openId") != null) u.third.put(c.integer("platform", 0), c.str("openId"));
            if (c.str("avatar") != null) u.avatar = c.str("avatar");
            u.gender = c.integer("gender", 0);
            return login(u, c);
        });
        routes.put("api/auth/v1/refreshToken", c -> {
            User u = c.self();
            tokens.remove(c.header("Token"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.userId);
            return map("userId", u.userId, "token", token, "userSig", md5Quiet(token));
        });
        routes.put("api/auth/v1/logout", c -> {
            tokens.remove(c.header("Token"));
            return null;
        });
        routes.put("api/auth/v1/destroyAccount", c -> {
            User u = c.self();
            u.destroyed = true;
            tokens.values().removeIf(u.userId::equals);
            return null;
        });
        routes.put("api/user/v1/findUserInfo", c -> profile(c.self(), c));
        routes.put("api/user/v1/modifyUserInfo", c -> {
            User u = c.self();
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                String v = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
                switch (e.getKey()) {
                    case "nickname": u.nickname = v; break;
                    case "avatar": u.avatar = v; break;
                    case "signature": u.signature = v; break;
                    case "passwordLock": u.passwordLock = v; break;
                    case "gender": u.gender = (int) Double.parseDouble(v); break;
                    case "age": u.age = (int) Double.parseDouble(v); break;
                    default: break;
                }
            }
            return null;
        });
        routes.put("api/user/v2/modifyOtherAccount", c -> {
            User u = c.self();
            int platform = c.integer("platform", 0);
            if (c.str("openId") == null || c.str("openId").isEmpty()) u.third.remove(platform);
            else u.third.put(platform, c.str("openId"));
            return null;
        });
        routes.put("api/user/v1/modifyPwd", c -> {
            c.self().password = c.str("password");
            return null;
        });
        routes.put("api/user/v1/modifyMobile", c -> {
            checkCode("change_phone_new", c.str("phone"), c.str("code"));
            c.self().phone = c.str("phone");
            return null;
        });
        routes.put("api/devices/v1/findList", c -> {
            User u = c.self();
            List<Object> list = new ArrayList<>();
            for (Device d : u.devices) {
                list.add(map("deviceId", d.deviceId, "isMaster", d.master, "guid", d.guid, "name", d.name,
                        "platform", d.platform, "lastLoginTime", date(d.lastLoginTime, "yyyy-MM-dd HH:mm:ss"),
                        "canSync", d.master || u.vip > 0));
            }
            return map("devices", list, "isVerify", u.verifyDevice);
        });
        routes.put("api/devices/v1/convertDeviceVerify", c -> {
            c.self().verifyDevice = c.integer("isVerify", 0) == 1;
            return null;
        });
        routes.put("api/devices/v1/modifyDeviceName", c -> {
            device(c).name = c.str("name");
            return null;
        });
        routes.put("api/devices/v1/convertDeviceMaster", c -> {
            Device target = device(c);
            for (Device d : c.self().devices) d.master = d == target;
            return null;
        });
        routes.put("api/devices/v1/deleteDeviceInfo", c -> {
            Device d = device(c);
            if (d.master) throw new Fail("主设备不能删除");
            c.self().devices.remove(d);
            return null;
        });
    }

    private Device device(Call c) throws Fail {
        for (Device d : c.self().devices) if (d.deviceId.equals(c.str("deviceId"))) return d;
        throw new Fail("设备不存在");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Content: config, files, notices, goods
    ///////////////////////////////////////////////////////////////////////////
    /** Goods the server sells for modou (integral) or invitation points: id -> {cost, days}. */
    private static final Map<String, int[]> GOODS = new LinkedHashMap<>();

    static {
        GOODS.put("font_1", new int[]{100, 30});
        GOODS.put("background_custom", new int[]{200, 30});
        GOODS.put("background_1", new int[]{50, 30});
        GOODS.put("lexicon_1", new int[]{80, 30});
        GOODS.put("style_1", new int[]{60, 30});
        GOODS.put("vip_1", new int[]{10, 30});
    }

    private void makeFiles() {
        files.put("book_cover.png", Png.solid(90, 120, 0xFF8FA3BF));
        files.put("logo.png", Png.solid(64, 64, 0xFF3F51B5));
        files.put("share_qr.png", Png.solid(64, 64, 0xFF000000));
        files.put("background_1.png", Png.solid(90, 160, 0xFFF3E9D2));
        files.put("style_1.png", Png.solid(90, 160, 0xFFD2E3F3));
        files.put("lexicon_1.txt", "示例词\n测试敏感\n".getBytes(StandardCharsets.UTF_8));
        files.put("random_name.csv", RandomNames.csv().getBytes(StandardCharsets.UTF_8));
        File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        try {
            if (font.exists()) files.put("font_1.ttf", Files.readAllBytes(font.toPath()));
            files.put("app.apk", "stand-in package".getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private Long expiry(User u, String goodsId) {
        Long at = u == null ? null : u.exchanges.get(goodsId);
        return at == null ? 0L : at;
    }

    private Map<String, Object> goods(Call c, String id, String name, String download) {
        int[] g = GOODS.get(id);
        User u = c.user;
        return map("id", id, "name", name, "usageDuration", g[1] + "天", "usageLimit", 0, "costIntegral", g[0],
                "expireAt", expiry(u, id), "download", download, "image", file(id.startsWith("font") ? "logo.png" : id + ".png"),
                "icon", file("logo.png"), "updateAt", 1L, "style", name);
    }

    private void content() {
        Handler appConfig = c -> map("logo", file("logo.png"), "bookCover", file("book_cover.png"),
                "shareQrUrl", file("share_qr.png"), "appDownloadUrl", base + "/", "shareChapter", true);
        routes.put("api/preposition/v1/default", appConfig);
        routes.put("api/preposition/v1/advert", c -> new ArrayList<>());
        routes.put("api/preposition/v1/combine", c -> map("adConfig", new ArrayList<>(), "appConfig", appConfig.handle(c)));
        routes.put("api/version/v1/getNewClient", c -> {
            if (c.integer("versionCode", 0) >= latestVersionCode) throw new Fail(THE_NEWEST_VERSION, "当前已是最新版本", null);
            byte[] apk = files.get("app.apk");
            return map("appVersion", latestVersionCode + ".0.0", "versionCode", latestVersionCode, "downloadUrl", file("app.apk"),
                    "md5", md5(apk), "note", "[\"1. 新版本\"]", "brief", "新版本", "forceStatus", latestForceStatus,
                    "updateTime", System.currentTimeMillis());
        });
        routes.put("api/fileManager/v1/grantAuthorization", c -> {
            List<Object> list = new ArrayList<>();
            for (String name : c.str("files").split(";")) {
                String key = c.self().userId + "/" + UUID.randomUUID().toString().substring(0, 8) + "_" + name;
                list.add(map("file", name, "url", file(key), "uploadUrl", base + "/upload/" + key,
                        "uploadHeaders", map("Content-Disposition", "inline")));
            }
            return list;
        });
        routes.put("api/task/v1/completeTask", c -> {
            c.self().integral += 10;
            return null;
        });
        routes.put("api/dictData/v1/contactUs", c -> java.util.Arrays.asList(
                map("title", "客服邮箱", "account", "service@writer.example", "icon", file("logo.png"))));
        routes.put("api/dictData/v1/findRandomName", c -> map("updateAt", 1L, "download", file("random_name.csv")));
        routes.put("api/integralGoods/v1/fontList", c -> {
            List<Object> list = new ArrayList<>();
            if (files.containsKey("font_1.ttf")) list.add(goods(c, "font_1", "DejaVu", file("font_1.ttf")));
            return list;
        });
        // The custom-background ability first, then the image backgrounds.
        routes.put("api/integralGoods/v1/backImageList", c -> java.util.Arrays.asList(goods(c, "background_custom", "自定义背景", null),
                goods(c, "background_1", "米黄", file("background_1.png"))));
        routes.put("api/integralGoods/v1/wordStock", c -> java.util.Arrays.asList(goods(c, "lexicon_1", "示例词库", file("lexicon_1.txt"))));
        routes.put("api/integralGoods/v1/findChapterStyle", c -> java.util.Arrays.asList(goods(c, "style_1", "清新", file("style_1.png"))));
        routes.put("api/integralGoods/v1/hadList", c -> {
            Long at = c.self().exchanges.get(c.str("goodsId"));
            List<Object> list = new ArrayList<>();
            if (at != null) list.add(map("id", c.str("goodsId"), "expireAt", at));
            return list;
        });
        routes.put("api/integralGoods/v1/exchange", c -> exchange(c, false));
        routes.put("api/invitation/v1/exchange", c -> exchange(c, true));
        routes.put("api/payment/v1/pay", c -> {
            c.self();
            // billing is not rebuilt: the order is made and never paid
            return map("orderNo", UUID.randomUUID().toString(), "goodsId", c.str("goodsId"));
        });
        routes.put("api/sharding/v1/chapterLink", c -> {
            String id = UUID.randomUUID().toString().substring(0, 8);
            chapterLinks.put(id, c.str("title") + "\n\n" + c.str("content"));
            return map("link", base + "/chapter/" + id, "vip", c.self().vip, "limit", 0);
        });
        routes.put("api/notify/v1/sys", c -> {
            User u = c.self();
            List<Object> list = new ArrayList<>();
            // the first page: no cursor, or "0"
            boolean after = c.str("lastId") == null || c.str("lastId").isEmpty() || "0".equals(c.str("lastId"));
            synchronized (notices) {
                for (Notice n : notices) {
                    if (after && list.size() < c.integer("size", 20)) {
                        list.add(map("id", n.id, "title", n.title, "content", n.content, "avatar", file("logo.png"),
                                "route", n.route, "time", date(n.time, "yyyy-MM-dd HH:mm:ss")));
                    }
                    if (n.id.equals(c.str("lastId"))) after = true;
                }
            }
            return list;
        });
        routes.put("api/notify/v1/findNotifyDetail", c -> {
            synchronized (notices) {
                for (Notice n : notices) {
                    if (n.id.equals(c.str("id"))) {
                        c.self().readNotices.put(n.id, true);
                        return map("detail", n.detail);
                    }
                }
            }
            throw new Fail("消息不存在");
        });
        routes.put("api/notify/v1/unReader", c -> {
            User u = c.self();
            int unread = 0;
            synchronized (notices) {
                for (Notice n : notices) if (!u.readNotices.containsKey(n.id)) unread++;
            }
            return map("systemNotice", unread);
        });
    }

    private Object exchange(Call c, boolean invite) throws Fail {
        User u = c.self();
        String goodsId = c.str("goodsId");
        int[] g = GOODS.get(goodsId);
        if (g == null) throw new Fail("商品不存在");
        int count = Math.max(1, c.integer("total", 1));
        int cost = g[0] * count;
        if ((invite ? u.inviteValue : u.integral) < cost) throw new Fail(invite ? "邀请值不足" : "墨豆不足");
        if (invite) u.inviteValue -= cost;
        else u.integral -= cost;
        long from = Math.max(System.currentTimeMillis(), expiry(u, goodsId));
        long at = from + g[1] * count * 24L * 3600 * 1000;
        u.exchanges.put(goodsId, at);
        if (goodsId.startsWith("vip")) {
            u.vip = Math.max(u.vip, 1);
            u.vipEndTime = at;
        }
        return map("id", goodsId, "expireAt", at, "integral", u.integral, "inviteValue", u.inviteValue);
    }

    private static byte[] page(String text) {
        return text == null ? null : ("<html><body><pre>" + text + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Write: settings, statistics, correction
    ///////////////////////////////////////////////////////////////////////////
    private static String day(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(time));
    }

    private int words(User u, String from, String to) {
        int sum = 0;
        for (int[] v : u.days.subMap(from, true, to, true).values()) sum += v[0];
        return sum;
    }

    private void write() {
        routes.put("write/make/v1/findSetting", c -> c.self().writeSetting);
        routes.put("write/make/v1/saveSetting", c -> {
            c.self().writeSetting = c.str("data");
            return null;
        });
        routes.put("write/statistics/v1/reported", c -> {
            User u = c.self();
            for (JsonElement e : c.body.getAsJsonArray("data")) {
                JsonObject o = e.getAsJsonObject();
                int[] v = u.days.computeIfAbsent(day(o.get("date").getAsLong()), k -> new int[2]);
                v[0] += o.get("wordCount").getAsInt();
                v[1] += o.get("time").getAsInt();
            }
            return null;
        });
        routes.put("write/statistics/v1/getCodeSign", c -> {
            User u = c.self();
            int[] today = u.days.get(day(System.currentTimeMillis()));
            int days = 0;
            for (int[] v : u.days.values()) if (v[0] > 0) days++;
            return map("days", days, "appCount", today == null ? 0 : today[0], "pcCount", 0);
        });
        routes.put("write/statistics/v1/codeCalendar", c -> {
            User u = c.self();
            List<Object> list = new ArrayList<>();
            String from = day(Long.parseLong(c.str("beginDate"))), to = day(Long.parseLong(c.str("endDate")));
            for (Map.Entry<String, int[]> e : u.days.subMap(from, true, to, true).entrySet()) {
                list.add(writeDay(e.getKey(), e.getValue()));
            }
            return list;
        });
        routes.put("write/statistics/v1/getPersonalCodingDate", c -> {
            User u = c.self();
            Calendar cal = Calendar.getInstance();
            String today = day(cal.getTimeInMillis());
            int[] t = u.days.getOrDefault(today, new int[2]);
            int total = 0, totalTime = 0, max = 0, maxTime = 0;
            for (int[] v : u.days.values()) {
                total += v[0];
                totalTime += v[1];
                max = Math.max(max, v[0]);
                maxTime = Math.max(maxTime, v[1]);
            }
            List<Object> week = new ArrayList<>(), month = new ArrayList<>();
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DAY_OF_MONTH, -6);
            for (int i = 0; i < 7; i++, d.add(Calendar.DAY_OF_MONTH, 1)) {
                week.add(writeDay(day(d.getTimeInMillis()), u.days.getOrDefault(day(d.getTimeInMillis()), new int[2])));
            }
            d = Calendar.getInstance();
            d.set(Calendar.DAY_OF_MONTH, 1);
            for (int m = d.get(Calendar.MONTH); d.get(Calendar.MONTH) == m; d.add(Calendar.DAY_OF_MONTH, 1)) {
                month.add(writeDay(day(d.getTimeInMillis()), u.days.getOrDefault(day(d.getTimeInMillis()), new int[2])));
            }
            return map("updatedAt", date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "todayRank", rank(u, today, today),
                    "totalAppTime", totalTime, "totalAppCount", total, "maxAppTime", maxTime, "maxAppCount", max,
                    "todayAppTime", t[1], "todayAppCount", t[0], "currentWeek", week, "currentMonth", month,
                    "totalPcTime", 0, "totalPcCount", 0, "maxPcTime", 0, "maxPcCount", 0, "todayPcTime", 0, "todayPcCount", 0);
        });
        routes.put("write/statistics/v1/rankList", c -> {
            User self = c.self();
            Calendar cal = Calendar.getInstance();
            String to = day(cal.getTimeInMillis());
            if ("week".equals(c.str("rankType"))) cal.add(Calendar.DAY_OF_MONTH, -6);
            String from = day(cal.getTimeInMillis());
            List<User> ranked = ranked(from, to);
            List<Object> list = new ArrayList<>();
            // the caller's own entry first (rank 0: not ranked)
            list.add(map("rank", ranked.indexOf(self) + 1, "avatar", self.avatar, "nickname", self.nickname, "uid", self.userId,
                    "vip", self.vip, "words", words(self, from, to)));
            for (int i = 0; i < ranked.size(); i++) {
                User u = ranked.get(i);
                list.add(map("rank", i + 1, "avatar", u.avatar, "nickname", u.nickname, "uid", u.userId, "vip", u.vip,
                        "words", words(u, from, to)));
            }
            return list;
        });
        routes.put("api/kda/v1/errorCorrection", c -> {
            User u = c.self();
            String text = c.str("text");
            long now = System.currentTimeMillis();
            synchronized (u) {
                // at most 2 checks a second, and 1000 characters a day (ten times that a VIP level)
                u.corrected.removeIf(t -> now - t[0] >= 1000);
                if (u.corrected.size() >= 2) throw new Fail(5019, "请求过于频繁", null);
                int used = u.correctedDays.getOrDefault(day(now), 0);
                if (used + text.length() > (u.vip > 0 ? 10000 * u.vip : 1000)) throw new Fail(5014, "今日纠错字数已用完", null);
                u.correctedDays.put(day(now), used + text.length());
                u.corrected.add(new long[]{now});
            }
            return correct(text);
        });
        routes.put("write/sync/checkout", c -> sync.json.checkout(c.str("$raw")));
        routes.put("write/sync/download", c -> sync.json.download(c.str("$raw")));
        routes.put("write/sync/upload", c -> sync.json.upload(c.str("$raw")));
        routes.put("write/chapterHistory/v1/list", c -> {
            c.self();
            List<Object[]> versions = sync.history.getOrDefault(c.str("sid"), new ArrayList<>());
            List<Object> page = new ArrayList<>();
            // newest first, 20 a page, pageNo from 1
            int from = (Math.max(1, c.integer("pageNo", 1)) - 1) * 20;
            for (int i = versions.size() - 1 - from; i >= 0 && page.size() < 20; i--) {
                page.add(map("sid", c.str("sid"), "content", versions.get(i)[0], "createTime", versions.get(i)[1]));
            }
            return page;
        });
        routes.put("write/transfer/v1/documentFilling", c -> null);
    }

    private List<User> ranked(String from, String to) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (!u.destroyed && words(u, from, to) > 0) list.add(u);
        list.sort((a, b) -> Integer.compare(words(b, from, to), words(a, from, to)));
        return list;
    }

    private int rank(User u, String from, String to) {
        return ranked(from, to).indexOf(u) + 1;
    }

    private static Map<String, Object> writeDay(String day, int[] v) {
        return map("date", day + " 00:00:00", "appCount", v[0], "pcCount", 0, "appTime", v[1], "pcTime", 0);
    }

    /**
     * A grammar checker can't be had here: this one flags a character written twice in a row
     * (e.g. "的的") and offers to delete the second.
     */
    private static Map<String, Object> correct(String text) {
        List<Object> revisions = new ArrayList<>();
        for (int i = 1; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == text.charAt(i - 1) && Character.isLetter(ch)) {
                revisions.add(map("position", i, "length", 1, "correction", new ArrayList<>(java.util.Arrays.asList(String.valueOf(ch))),
                        "edit_type", "DELETE", "error_type", "REDUNDANT", "error_desc_zh", "重复用字", "error_desc_sm_zh", "删除重复字"));
            }
        }
        List<Object> sentences = new ArrayList<>();
        sentences.add(map("revisions", revisions, "sent_length", text.length(), "source_sent", text, "sent_start", 0));
        return map("corrected_sentences", sentences);
    }
}
