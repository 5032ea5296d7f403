// STAND-IN for the app's backend (sign-in, account, billing, promotions, free-usage metering), not the real one: it keeps in memory, from the requests, accounts, sessions, verification codes, balances, gift codes, VIP circuits bought from the balance, red-bag awards, sign-ins, sent packets, free usage and reported events.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Answers the app's {@code /userApi/...} and {@code /api/...} paths on 127.0.0.1 with
 * {@code {"code":200,"message":"ok","data":...}} (failures: another code and a message; no session: 401).
 * One instance per test; the public methods below {@link #url()} are test hooks.
 */
public class Backend {
    /**
     * Serves every path on a loopback port chosen at start. Each request runs on a daemon pool
     * thread, but logging and dispatch run under the instance lock, so state changes one request
     * at a time. The country check, events, registration and login need no session; every other
     * path needs the SESSION cookie that login sets and otherwise gets 401. Login compares the MD5
     * of the stored hash plus the salt, and orders charge the balance from a fixed month price
     * table. Free usage resets when its day or month, moved forward by advanceDays, changes.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Set<String> REGIONS = Set.of("VIP-FastHorse", "VIP_GLOBAL_ACCELERATION");
    private static final String[] COUNTRIES = {"US", "JP", "DE", "BR", "SG", "CA"};
    private static final String TAKEN = "This email is already registered";
    private static final long SIGN_IN_BYTES = 100L << 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final byte[] GIF = bytes(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0,
            0xff, 0xff, 0xff, 0x21, 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b);

    private static class Account {
        long userId;
        String email, name, pwdHash, promoCode, signedInDay, period;
        double balance, used, limit = 1800;
        String durationType = "Time", periodType = "DAY", limitType = "LIMITED";
        final Map<String, Map<String, Object>> circuits = new LinkedHashMap<>(); // by regionCode, in assignment order
        final List<Map<String, Object>> awards = new ArrayList<>(), received = new ArrayList<>(), sent = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by email
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), lastBodies = new HashMap<>();
    private final Map<String, Double> giftCodes = new HashMap<>();
    private final List<String> events = new ArrayList<>(), requests = new ArrayList<>();
    private final List<Map<String, Object>> discounts = new ArrayList<>(List.of(map("promoteId", "D1",
            "strategy", "RECHARGE_GIVE_PROPORTION_AMOUNT", "variable", "10", "endTime", "2099-12-31 23:59:59")));
    private String countryRefusal, signInAnswer;
    private boolean inviteModule = true;
    private int seq = 1000, dayShift;
    private HttpServer server;
    private ExecutorService pool;

    public synchronized Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public synchronized void stop() { if (server != null) { server.stop(0); pool.shutdownNow(); server = null; } }

    /** An account as if registered with this password (an existing one keeps its state). */
    public synchronized void addAccount(String email, String password) {
        if (accounts.containsKey(norm(email))) accounts.get(norm(email)).pwdHash = md5(password); else add(norm(email), md5(password));
    }

    public synchronized void credit(String email, double amount) { Account a = acc(email); a.balance = cents(a.balance + amount); }

    public synchronized void createGiftCode(String code, double amount) { giftCodes.put(code, amount); }

    /** The code last sent to this email (null if none). */
    public synchronized String verificationCode(String email) { return codes.get(norm(email)); }

    /** An unclaimed red-bag award of this many bytes; answers its recordId. */
    public synchronized String grantAward(String email, long bytes) { return grantAward(email, bytes, false); }

    /** With received = true the award is already claimed (a row of the receive history). */
    public synchronized String grantAward(String email, long bytes, boolean received) {
        Account a = acc(email);
        Map<String, Object> award = map("recordId", "R" + (++seq), "activityId", "ActiveUserRaffle",
                "awardContent", String.valueOf(bytes), "awardStatus", "CREATE", "createTime", now(), "awardTime", now());
        a.awards.add(award);
        if (received) claim(a, award);
        return (String) award.get("recordId");
    }

    /** A row of the send history. */
    public synchronized void addSent(String email, long bytes, String country) { send(acc(email), bytes, country); }

    public synchronized void setFreeUsage(String email, String durationType, String limitType, double used, double limit) {
        setFreeUsage(email, durationType, "DAY", limitType, used, limit);
    }

    /** durationType "Time" (seconds) or anything else (bytes); periodType DAY or MONTH; limitType LIMITED or UNLIMITED. */
    public synchronized void setFreeUsage(String email, String durationType, String periodType, String limitType, double used, double limit) {
        Account a = acc(email);
        a.durationType = durationType; a.periodType = periodType; a.limitType = limitType; a.used = used; a.limit = limit;
        a.period = period(a);
    }

    /** Non-null: the country check answers 403 with this message; null: allowed again. */
    public synchronized void refuseCountry(String message) { countryRefusal = message; }

    /** Non-null: every sign-in answers this limit code (e.g. kpy_web_RaffleActivity.NotEnable); null: normal. */
    public synchronized void signInAnswer(String limitCode) { signInAnswer = limitCode; }

    public synchronized void setInviteModule(boolean allowed) { inviteModule = allowed; }

    /** The one recharge offer shown (strategy null: none). */
    public synchronized void setDiscount(String strategy, String variable, String endTime) {
        discounts.clear();
        if (strategy != null) discounts.add(map("promoteId", "D" + (++seq), "strategy", strategy, "variable", variable, "endTime", endTime));
    }

    /** Moves the stand-in's calendar (daily sign-in, usage periods, expiry) forward. */
    public synchronized void advanceDays(int days) { dayShift += days; }

    /** Forgets every session, so the next call with a cookie answers 401 (isLogin.do: false). */
    public synchronized void dropSessions() { sessions.clear(); }

    public synchronized List<String> events() { return new ArrayList<>(events); }

    /** Every request as the app wrote it: path plus query. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The last JSON body sent to this path (without query), or null. */
    public synchronized String lastBody(String path) { return lastBodies.get(path); }

    public synchronized double balance(String email) { return acc(email).balance; }

    public synchronized boolean isVip(String email) { return !circuits(acc(email)).isEmpty(); }

    /** "yyyy-MM-dd 23:59:59" of the user's running circuit in this region, or null. */
    public synchronized String vipExpireTime(String email, String regionCode) {
        for (Map<String, Object> c : circuits(acc(email))) if (regionCode.equals(c.get("regionCode"))) return (String) c.get("expireTime");
        return null;
    }

    public synchronized double freeUsed(String email) { Account a = acc(email); usage(a); return a.used; }

    public synchronized boolean signedInToday(String email) { return today().toString().equals(acc(email).signedInDay); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
            String target = ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
            if (path.equals("/api/sfs/file/download")) { synchronized (this) { requests.add(target); } reply(ex, "image/gif", GIF); return; }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer;
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> body = text.isBlank() ? Map.of() : gson.fromJson(text, Map.class);
                synchronized (this) {
                    requests.add(target);
                    if (!text.isBlank()) lastBodies.put(path, text);
                    answer = dispatch(ex, path, query(rawQuery), body);
                }
            } catch (RuntimeException e) {
                answer = fail(500, "Stand-in backend error: " + e);
            }
            reply(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, String path, Map<String, List<String>> q, Map<String, Object> b) {
        Account me = session(ex);
        switch (path) {
            case "/api/site/country/check.do":
                return countryRefusal != null ? fail(403, countryRefusal) : ok(map("country", "US", "allowed", true));
            case "/api/ec/event/report":
                events.add(str(b.get("eventType")));
                return ok(true);
            case "/userApi/common/platform/info.do":
                return ok(map("platform", "GLOBAL_ACCELERATION", "platformName", "Stand-in", "currency", "USD"));
            case "/userApi/portal/checkEmailIfUnique.do":
                return accounts.containsKey(norm(first(q, "email"))) ? fail(400, TAKEN) : ok(true);
            case "/userApi/common/sendEmailVerifyCode.do": {
                String email = norm(str(b.get("email")));
                if (!EMAIL.matcher(email).matches()) return fail(400, "Invalid email address");
                if ("SCENE_REGISTER".equals(b.get("verifyScene")) && accounts.containsKey(email)) return fail(400, TAKEN);
                codes.put(email, String.format("%06d", random.nextInt(1_000_000)));
                return ok(true);
            }
            case "/userApi/portal/email-register-auth.do": {
                String email = norm(str(b.get("email"))), pwd = str(b.get("userPwd"));
                if (!EMAIL.matcher(email).matches()) return fail(400, "Invalid email address");
                if (accounts.containsKey(email)) return fail(400, TAKEN);
                String code = codes.get(email);
                if (code == null || !code.equals(str(b.get("verifyCode")).trim())) return fail(400, "Incorrect or expired verification code");
                if (!pwd.matches("[0-9a-fA-F]{32}")) return fail(400, "Invalid password");
                codes.remove(email);
                add(email, pwd.toLowerCase(Locale.ROOT));
                return ok(true);
            }
            case "/userApi/portal/appLogin.do": {
                Account a = accounts.get(norm(str(b.get("userIdentifier"))));
                if (a == null || !md5(a.pwdHash + str(b.get("salt"))).equalsIgnoreCase(str(b.get("userPwd"))))
                    return fail(400, "Incorrect email or password");
                String token = hex(16);
                sessions.put(token, a.email);
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
                return ok(map("userId", a.userId, "domainId", 1, "lastName", a.name, "email", a.email, "userClassify", "NORMAL"));
            }
            case "/userApi/portal/isLogin.do":
                return ok(me != null);
            case "/userApi/portal/logout.do":
                sessions.remove(token(ex));
                return ok(true);
            default:
                break;
        }
        if (me == null) return fail(401, "Not logged in or the session has expired");
        switch (path) {
            case "/api/account/account/info.do":
                return ok(map("userId", me.userId, "userName", me.name, "email", me.email, "totalRealBalance", me.balance, "currency", "USD"));
            case "/api/ec/circuit/app/list":
                return ok(page(circuits(me), q));
            case "/api/site/sku/getBatchPrice.do": {
                int months = (int) num(b.get("time"));
                if (months < 1) return fail(400, "Invalid time");
                return ok(List.of(map("region", str(b.get("region")), "time", months, "sumPrice", 10.0 * months, "sumDiscountPrice", price(months))));
            }
            case "/api/prod/prodorder/createOrder.do":
                return order(me, b);
            case "/api/payment-app/v1/recharge/online":
                return recharge(me, b);
            case "/api/payment-app/v1/recharge/discount/self/available":
                return ok(map("data", new ArrayList<>(discounts)));
            case "/api/promotion/promo/code":
                return ok(me.promoCode);
            case "/api/promotion/promo/module":
                return ok(inviteModule);
            case "/api/promotion/promo/award":
                return ok(List.of(map("awardId", "VsldNCTEt7AkHj56", "awardName", "Invite a friend: you both get 1 GB of traffic")));
            case "/api/promotion/user-raffle/award-record":
                if ("CREATE".equals(first(q, "awardStatus"))) return ok(new ArrayList<>(me.awards));
                List<Map<String, Object>> received = new ArrayList<>(me.received);
                Collections.reverse(received);
                return ok(page(received, q));
            case "/api/promotion/user-raffle/award-record/receive": {
                List<Map<String, Object>> results = new ArrayList<>();
                for (Object id : b.get("recordIds") instanceof List<?> l ? l : List.of()) {
                    Map<String, Object> award = null;
                    for (Map<String, Object> a : me.awards) if (a.get("recordId").equals(String.valueOf(id))) award = a;
                    if (award == null) results.add(map("success", false, "recordId", String.valueOf(id), "message", "Award not found or already received"));
                    else { claim(me, award); results.add(map("success", true, "recordId", award.get("recordId"), "userAwardRecord", award)); }
                }
                return ok(map("resultList", results));
            }
            case "/api/promotion/user-raffle/freeway-sign-in":
                if (signInAnswer != null) return ok(map("message", signInAnswer));
                if (today().toString().equals(me.signedInDay)) return ok(map("message", "kpy_web_RaffleActivity.DailyLimit"));
                me.signedInDay = today().toString();
                return ok(send(me, SIGN_IN_BYTES, COUNTRIES[seq % COUNTRIES.length]));
            case "/api/promotion/user-raffle/traffic/statistics":
                return ok(map("sendTraffic", total(me.sent, "traffic"), "receiveTraffic", total(me.received, "awardContent")));
            case "/api/promotion/user-raffle/traffic-packer-record": {
                List<Map<String, Object>> sent = new ArrayList<>(me.sent);
                Collections.reverse(sent);
                return ok(page(sent, q));
            }
            case "/api/ec/freeway/user":
                return ok(usage(me));
            case "/api/ec/event/heart":
                usage(me);
                me.used += "Time".equals(me.durationType) ? 10 : num(b.get("upload")) + num(b.get("download"));
                return ok(usage(me));
            default:
                return fail(404, "Unknown path " + path);
        }
    }

    private Object order(Account me, Map<String, Object> b) {
        String type = str(b.get("orderType"));
        Map<String, Object> p = firstMap(b.get("configParams"));
        if (p == null) return fail(400, "Missing configParams");
        int months = (int) num(p.get("buyTime"));
        String region = str(p.get("region"));
        if (months < 1) return fail(400, "Invalid buyTime");
        if (!REGIONS.contains(region)) return fail(400, "Unknown product region " + region);
        Map<String, Object> c = me.circuits.get(region);
        if ("RENEW_PRODUCT".equals(type)) {
            Map<String, Object> model = firstMap(p.get("configModel"));
            if (c == null || model == null || !c.get("resourceUUID").equals(model.get("resourceUUID")))
                return fail(400, "No such circuit to renew");
        } else if (!"BUY_PRODUCT".equals(type)) {
            return fail(400, "Unknown orderType " + type);
        }
        double price = price(months);
        if (me.balance < price) return fail(400, String.format(Locale.ROOT, "Insufficient balance: %.2f needed, %.2f available", price, me.balance));
        me.balance = cents(me.balance - price);
        LocalDate from = today();
        if (c == null || expired(c)) {
            me.circuits.remove(region);
            c = map("resourceUUID", "CIR-" + hex(6), "regionCode", region, "circuitCode", region + "-a", "wiringName", region,
                    "chargeType", "PRE_PAID", "status", "RUNNING", "assignTime", now());
            me.circuits.put(region, c);
        } else {
            from = LocalDate.parse(((String) c.get("expireTime")).substring(0, 10));
        }
        c.put("expireTime", from.plusMonths(months) + " 23:59:59");
        return ok(map("orderId", "O" + (++seq), "orderStatus", "PAID", "payAmount", price, "resourceUUID", c.get("resourceUUID")));
    }

    private Object recharge(Account me, Map<String, Object> b) {
        String channel = str(b.get("channel"));
        if ("GIFT_CODE".equals(channel)) {
            Double amount = giftCodes.remove(str(b.get("channelAttach")));
            if (amount == null) return ok(map("status", "FAIL", "message", "The redemption code is invalid or has been used"));
            me.balance = cents(me.balance + amount);
            return ok(map("status", "SUCCESS", "amount", amount, "balance", me.balance));
        }
        double amount = num(b.get("amount"));
        if (amount <= 0) return fail(400, "Invalid amount");
        String id = "P" + (++seq);
        return ok(map("rechargeId", id, "status", "UNPAID", "channel", channel, "amount", amount, "payUrl", "https://pay.example/unpaid/" + id));
    }

    // ---- state helpers ----

    private void add(String email, String pwdHash) {
        Account a = new Account();
        a.userId = 1024 + accounts.size();
        a.email = email;
        a.name = email.substring(0, Math.max(0, email.indexOf('@')));
        a.pwdHash = pwdHash;
        a.promoCode = "INV" + a.userId;
        accounts.put(email, a);
    }

    private Account acc(String email) {
        Account a = accounts.get(norm(email));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        return a;
    }

    private Account session(HttpExchange ex) {
        String email = sessions.get(token(ex));
        return email == null ? null : accounts.get(email);
    }

    private static String token(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";"))
                if (part.trim().startsWith("SESSION=")) return part.trim().substring(8);
        return "";
    }

    private void claim(Account a, Map<String, Object> award) {
        a.awards.remove(award);
        award.put("awardStatus", "COMPLETE");
        award.put("awardTime", now());
        a.received.add(award);
    }

    private Map<String, Object> send(Account a, long bytes, String country) {
        Map<String, Object> r = map("recordId", "S" + (++seq), "activityId", "FreewaySignIn", "traffic", String.valueOf(bytes),
                "receiverRegisterCountry", country, "createTime", now());
        a.sent.add(r);
        return r;
    }

    private Map<String, Object> usage(Account a) {
        String period = period(a);
        if (!period.equals(a.period)) { a.period = period; a.used = 0; }
        return map("durationType", a.durationType, "periodType", a.periodType, "limitType", a.limitType,
                "userStatus", "NORMAL", "duration", a.used, "limitUpper", a.limit);
    }

    private String period(Account a) { return "MONTH".equals(a.periodType) ? YearMonth.from(today()).toString() : today().toString(); }

    private List<Map<String, Object>> circuits(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : a.circuits.values()) if (!expired(c)) list.add(0, c);
        return list;
    }

    private boolean expired(Map<String, Object> c) { return LocalDate.parse(((String) c.get("expireTime")).substring(0, 10)).isBefore(today()); }

    private static double price(int months) {
        switch (months) {
            case 1: return 10;
            case 3: return 27;
            case 6: return 48;
            case 12: return 90;
            default: return months * 7.5;
        }
    }

    private LocalDate today() { return LocalDate.now().plusDays(dayShift); }

    private String now() { return LocalDateTime.now().plusDays(dayShift).format(TIME); }

    // ---- small helpers ----

    private static Map<String, Object> ok(Object data) { return map("code", 200, "message", "ok", "data", data); }

    private static Map<String, Object> fail(int code, String message) { return map("code", code, "message", message); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void reply(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, List<String>> q) {
        int page = Math.max(1, integer(first(q, "page"), 1)), size = Math.max(1, integer(first(q, "pageSize"), 20));
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>()).add(URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) { return q.getOrDefault(key, List.of("")).get(0); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstMap(Object list) {
        return list instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Map ? (Map<String, Object>) l.get(0) : null;
    }

    private static long total(List<Map<String, Object>> rows, String key) {
        long sum = 0;
        for (Map<String, Object> r : rows) sum += Long.parseLong((String) r.get(key));
        return sum;
    }

    private static int integer(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static double num(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try { return Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static String norm(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    private static double cents(double v) { return Math.round(v * 100) / 100.0; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
