/*
 * Stand-in for the app's backend: NOT the real service. A small HTTP server (com.sun.net.httpserver + Gson)
 * that answers the endpoints of net/APIService.kt the app calls, under http://127.0.0.1:<port>/api/, with
 * the envelope {"code":200,"msg":...,"data":...}; a refusal is another code (500, 600 for a missing or expired
 * login, 404 for an unknown path) with a Chinese msg, always sent as HTTP 200 so the app's converter reads msg.
 * State lives in memory, seeded from seed.json beside this file (-Dstandin.seed=<file>, else the classpath
 * resource standin/seed.json, else stubs/server/standin/seed.json). Verification codes are made per request
 * and printed to stdout ("code for <phone or e-mail>: 123456"); there is no SMS or mail service.
 * The Aliyun OSS stand-in is OssServer (same folder); /api/oss/authentication hands out its credentials.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.math.BigDecimal.ZERO;

public final class Server {

    // ---- seed file shapes (Gson) ----
    static final class Seed {
        List<SeedUser> users; Map<String, Coin> coins; Map<String, JsonObject> fees; List<Card> cards; List<Task> tasks;
        List<JsonObject> taskBackgrounds, notices, banners; JsonObject update;
    }
    static final class SeedUser { String phone, password, inviteCode, username = ""; int level, liveness; Map<String, String> balances; List<String> cards; }
    static final class Coin { String feeSymbol, cny, contractAddress, contractPrecision; }
    static final class Card { String id, cardName, price, dailyEarning, earningCycle, releaseCycle, maxHold, energyValue, needAuth, status, image, createTime; List<Integer> levelArray; }
    static final class Task { String id, title, instruction, reward, taskInterval, status, createTime; }

    // ---- runtime state ----
    static final class User {
        long id; Long inviterId; String phone, pw, payPw, inviteCode, addr, username = "", headerUrl = "", email = "", wechat = "",
                realName = "", idCode = "", idFrontUrl = "", idBackUrl = "", idAuth = "0", freeze = "0", lastIp = "";
        int level, liveness; BigDecimal power = ZERO; LocalDateTime created, lastLogin; boolean firstLoginToday;
        final Map<String, BigDecimal> bal = new HashMap<>(), lock = new HashMap<>();
    }
    static final class Holding { long id, userId; Card card; LocalDateTime time; int generated; }
    static final class Income { int id; long userId, holdingId; BigDecimal amount; LocalDateTime time, received; }
    static final class Rec { long id, userId; String symbol, type, status, meta, refId, ip; BigDecimal amount, after; LocalDateTime time; }
    static final class TaskRec { long id, userId; Task task; String no, status = "0", checkMessage = "", checkTime = ""; LocalDateTime claimed, updated, end; List<String> images = new ArrayList<>(); }
    static final class Session { long userId; LocalDateTime expires; }
    static final class Code { String code; LocalDateTime at; }
    static final class Req { String method, path, host, ip, token; Map<String, String> q = new HashMap<>(); JsonObject body; }
    static final class Refuse extends RuntimeException { private static final long serialVersionUID = 1L; final int code; Refuse(int code, String msg) { super(msg); this.code = code; } }

    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] BBC_SCENES = {"", "提币", "充币", "兑换信仰卡", "信仰卡收益", "全球分红", "直推奖励", "分销奖励", "每日释放", "社区奖励", "空投"};
    static final String[] TRX_SCENES = {"", "提币", "充币", "提币手续费"};
    static final SecureRandom RND = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Seed seed;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Holding> holdings = new ArrayList<>();
    private final List<Income> incomes = new ArrayList<>();
    private final List<Rec> recs = new ArrayList<>();
    private final List<TaskRec> taskRecs = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final byte[] apk = makeApk();
    private long nextId = 1;
    private int nextIncomeId = 1;

    private Server(int port) throws IOException {
        seed = loadSeed();
        LocalDateTime start = now();
        for (SeedUser su : seed.users) {
            User u = newUser(su.phone, su.password, null, su.inviteCode);
            u.username = su.username; u.level = su.level; u.liveness = su.liveness; u.created = start.minusDays(30);
            if (su.balances != null) su.balances.forEach((sym, amount) -> {
                u.bal.put(sym, new BigDecimal(amount));
                addRec(u, sym, "2", new BigDecimal(amount), "1", "充币", "", "").time = start.minusDays(3);
            });
            if (su.cards != null) for (String cardId : su.cards) {
                Holding h = new Holding(); h.id = nextId++; h.userId = u.id; h.card = card(cardId); h.time = start.minusDays(2);
                holdings.add(h); u.power = u.power.add(new BigDecimal(h.card.energyValue));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the backend stand-in on 127.0.0.1:port; stop() ends it. */
    public static Server start(int port) throws IOException { return new Server(port); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** The last verification code sent to a phone or e-mail for a purpose (regist, password, email), as its log shows. */
    public synchronized String code(String purpose, String target) { Code c = codes.get(purpose + ":" + target); return c == null ? null : c.code; }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8089"));
        Server s = start(port);
        System.out.println("[standin] backend on http://127.0.0.1:" + s.port() + "/api/");
        if (System.getProperty("standin.keystore") != null) {
            OssServer oss = OssServer.start(Integer.getInteger("standin.ossPort", 443));
            System.out.println("[standin] OSS stand-in on https://127.0.0.1:" + oss.port() + "/ (bucket " + OssServer.BUCKET + ")");
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out; String type = "application/json;charset=utf-8"; String log;
        try {
            if (!path.startsWith("/api/")) throw new Refuse(404, "接口不存在");
            String p = path.substring(5);
            if (p.startsWith("download/") && ex.getRequestMethod().equals("GET")) {
                if (!p.substring(9).equals(seed.update.get("apkName").getAsString())) throw new Refuse(404, "文件不存在");
                send(ex, 200, "application/vnd.android.package-archive", apk);
                System.out.println("[standin] GET " + path + " -> " + apk.length + " bytes");
                return;
            }
            if (p.matches("img/[0-9A-Fa-f]{6}\\.png")) { send(ex, 200, "image/png", png(p.substring(4, 10))); return; }
            Req r = parse(ex, p);
            Object data;
            synchronized (this) { data = route(r); }
            String msg = data instanceof Msg ? ((Msg) data).msg : "操作成功";
            if (data instanceof Msg) data = ((Msg) data).data;
            out = envelope(200, msg, data); log = "200";
        } catch (Refuse e) {
            out = envelope(e.code, e.getMessage(), null); log = e.code + " " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(500, "服务器内部错误", null); log = "500 " + e;
        }
        System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " -> " + log);
        send(ex, 200, type, out);
    }

    static final class Msg { final String msg; final Object data; Msg(String msg, Object data) { this.msg = msg; this.data = data; } }

    private static byte[] envelope(int code, String msg, Object data) {
        Map<String, Object> m = m("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Req parse(HttpExchange ex, String p) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod(); r.path = p;
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            String s = new String(body, StandardCharsets.ISO_8859_1);
            if (bm.find()) for (String part : s.split(Pattern.quote("--" + bm.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(sep < 0 ? "" : part.substring(0, sep));
                if (!nm.find()) continue;
                String v = part.substring(sep + 4).replaceFirst("\r\n$", "");
                r.q.put(nm.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (RuntimeException e) { throw no("参数格式错误"); }
        }
        return r;
    }

    /** A parameter from the query, a multipart part or the JSON body; "" when absent. */
    private static String p(Req r, String k) {
        if (r.q.containsKey(k)) return r.q.get(k).trim();
        JsonElement e = r.body == null ? null : r.body.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) {
        switch (r.method + " " + r.path) {
            case "POST auth/login": return login(r);
            case "GET appUser/verifyCode/regist": {
                String phone = phone(p(r, "phone"));
                if (byPhone(phone) != null) throw no("该手机号已注册");
                return sendCode("regist", phone);
            }
            case "POST appUser/regist": return register(r);
            case "GET appUser/verifyCode/password": {
                String phone = phone(p(r, "phone"));
                if (byPhone(phone) == null) throw no("该手机号未注册");
                return sendCode("password", phone);
            }
            case "PUT appUser/password/forget": {
                User u = byPhone(phone(p(r, "phone")));
                if (u == null) throw no("该手机号未注册");
                String pw = newPassword(p(r, "password"));
                checkCode("password", u.phone, p(r, "smsCode"));
                u.pw = hash(pw);
                sessions.values().removeIf(s -> s.userId == u.id);
                return new Msg("密码重置成功", null);
            }
            case "GET appUser": return userView(auth(r));
            case "PUT appUser/password": {
                User u = auth(r);
                if (!hash(p(r, "oldPassword")).equals(u.pw)) throw no("原密码错误");
                u.pw = hash(newPassword(p(r, "newPassword")));
                return null;
            }
            case "PUT appUser/convertPassword": {
                User u = auth(r);
                String nw = p(r, "newConvertPassword");
                if (!nw.matches("\\d{6}")) throw no("兑换密码须为6位数字");
                if (u.payPw != null && !hash(p(r, "oldConvertPassword")).equals(u.payPw)) throw no("原兑换密码错误");
                u.payPw = hash(nw);
                return null;
            }
            case "PUT appUser/headerUrl": {
                User u = auth(r);
                if (p(r, "headerUrl").isEmpty()) throw no("请先上传头像");
                u.headerUrl = p(r, "headerUrl");
                return null;
            }
            case "PUT appUser/userName": {
                User u = auth(r);
                String name = p(r, "userName");
                if (name.isEmpty() || name.length() > 20) throw no("昵称长度须为1-20个字符");
                u.username = name;
                return null;
            }
            case "GET appUser/verifyCode/email": {
                User u = auth(r);
                String email = email(p(r, "email"));
                if (users.values().stream().anyMatch(x -> x != u && x.email.equalsIgnoreCase(email))) throw no("该邮箱已被绑定");
                return sendCode("email", email);
            }
            case "PUT appUser/email": {
                User u = auth(r);
                String email = email(p(r, "email"));
                checkCode("email", email, p(r, "verifyCode"));
                u.email = email;
                return null;
            }
            case "POST appUser/realNameAuth": return realName(auth(r), r);
            case "GET appUser/myUnion": return union(auth(r));
            case "GET appUser/member": return members(auth(r), r);
            case "GET user/checkUpdate/1": {
                JsonObject v = seed.update.deepCopy();
                v.addProperty("apkUrl", "http://" + r.host + "/api/download/" + v.get("apkName").getAsString());
                return m("bgVersion", v);
            }
            case "GET walletNew/cashWalletInfo": {
                User u = auth(r);
                List<Object> list = new ArrayList<>();
                seed.coins.forEach((sym, c) -> list.add(m("coinSymbol", sym, "normalBalance", plain(bal(u, sym)),
                        "lockBalance", plain(u.lock.get(sym)), "totalCNY",
                        bal(u, sym).add(u.lock.get(sym)).multiply(new BigDecimal(c.cny)).setScale(2, RoundingMode.HALF_UP).toPlainString())));
                return m("info", m("cashWalletList", list));
            }
            case "POST walletNew/detailBySymbol": {
                User u = auth(r);
                String sym = p(r, "symbol").isEmpty() ? "BBC" : p(r, "symbol"), type = p(r, "type");
                List<Rec> list = recs.stream().filter(x -> x.userId == u.id && x.symbol.equals(sym) && (type.isEmpty() || x.type.equals(type)))
                        .sorted(Comparator.comparing((Rec x) -> x.time).thenComparing(x -> x.id).reversed()).collect(Collectors.toList());
                return m("info", page(list, p(r, "page"), p(r, "pageSize"), this::recView));
            }
            case "POST walletNew/receipt": {
                User u = auth(r);
                Coin c = seed.coins.get(p(r, "symbolName"));
                if (c == null) throw no("不支持的币种");
                return m("info", m("address", u.addr, "contractAddress", c.contractAddress, "contractPrecision", c.contractPrecision));
            }
            case "POST walletNew/getFee": {
                auth(r);
                JsonObject f = seed.fees.get(p(r, "symbol"));
                if (f == null) throw no("不支持的币种");
                return f;
            }
            case "POST walletNew/transferCoin": return withdraw(auth(r), r);
            case "GET beliefCard/list": {
                User u = optUser(r);
                if (u != null) accrue(u);
                List<Object> list = new ArrayList<>();
                for (Card c : seed.cards) {
                    JsonObject o = cardView(c, r);
                    o.addProperty("userLevel", u == null ? "0" : s(u.level));
                    o.addProperty("userBalance", u == null ? "0" : plain(bal(u, "BBC")));
                    o.addProperty("userHold", u == null ? "0" : s(active(u, c).size()));
                    list.add(o);
                }
                return m("data", list);
            }
            case "POST beliefCardRecord/add": return exchange(auth(r), r);
            case "GET beliefCard/getlistByUser": {
                User u = auth(r);
                List<Object> list = new ArrayList<>();
                for (Card c : seed.cards) {
                    int n = active(u, c).size();
                    if (n == 0) continue;
                    JsonObject o = cardView(c, r);
                    o.addProperty("count", s(n));
                    list.add(o);
                }
                return list;
            }
            case "GET beliefCardIncome/getUserCanGetIncome": {
                User u = auth(r);
                accrue(u);
                List<Object> list = incomes.stream().filter(i -> i.userId == u.id && i.received == null).map(this::incomeView).collect(Collectors.toList());
                return m("list", list, "totalIncome", plain(received(u)), "level", u.level);
            }
            case "POST beliefCardIncome/receiveIncome": return collect(auth(r), r);
            case "GET beliefCardIncome/getUserIncomeList": {
                User u = auth(r);
                accrue(u);
                List<Income> list = incomes.stream().filter(i -> i.userId == u.id)
                        .sorted(Comparator.comparing((Income i) -> i.time).thenComparing(i -> i.id).reversed()).collect(Collectors.toList());
                Map<String, Object> pg = page(list, p(r, "pageNum"), p(r, "pageSize"), this::incomeView);
                return m("data", pg.get("records"), "total", s(list.size()), "totalIncome", plain(received(u)));
            }
            case "GET announcement/page": {
                List<JsonObject> list = new ArrayList<>(seed.notices);
                list.sort(Comparator.comparing((JsonObject o) -> o.get("createTime").getAsString()).reversed());
                return page(list, p(r, "page"), p(r, "pageSize"), o -> o);
            }
            case "GET announcement":
                return seed.notices.stream().filter(o -> o.get("id").getAsString().equals(p(r, "id"))).findFirst()
                        .orElseThrow(() -> no("公告不存在"));
            case "POST banner/getAll": {
                List<Object> list = seed.banners.stream().filter(b -> b.get("type").getAsString().equals(p(r, "type")))
                        .sorted(Comparator.comparingInt((JsonObject b) -> b.get("sort").getAsInt()))
                        .map(b -> { JsonObject o = b.deepCopy(); o.addProperty("imgUrl", url(r, b.get("imgUrl").getAsString())); return o; })
                        .collect(Collectors.toList());
                return m("list", list);
            }
            case "GET charityTask/list": {
                User u = optUser(r);
                List<Object> list = new ArrayList<>();
                for (Task t : seed.tasks) {
                    TaskRec last = u == null ? null : lastRec(u, t);
                    Map<String, Object> o = taskView(t, null, u);
                    long left = last == null ? 0 : daysLeft(last.claimed.plusDays(Long.parseLong(t.taskInterval)));
                    o.put("canUse", left > 0 ? "0" : "1");
                    o.put("duration", s(left > 0 ? left : Long.parseLong(t.taskInterval)));
                    o.put("userStatus", last == null ? "" : status(last));
                    o.put("endDay", last == null ? "" : FMT.format(last.end));
                    o.put("recordNo", last == null ? "" : last.no);
                    o.put("recordId", last == null ? "" : s(last.id));
                    list.add(o);
                }
                List<Object> bg = seed.taskBackgrounds.stream()
                        .map(b -> { JsonObject o = b.deepCopy(); o.addProperty("image", url(r, b.get("image").getAsString())); return o; })
                        .collect(Collectors.toList());
                return m("list", list, "background", bg);
            }
            case "GET charityTask/getTaskDetail": {
                User u = optUser(r);
                return taskView(task(p(r, "id")), null, u);
            }
            case "POST charityTaskRecord/add": return claim(auth(r), r);
            case "GET charityTaskRecord/getDetailByUser": {
                User u = auth(r);
                TaskRec t = taskRec(u, p(r, "id"));
                return taskView(t.task, t, u);
            }
            case "GET charityTaskRecord/getListByUser": {
                User u = auth(r);
                return taskRecs.stream().filter(t -> t.userId == u.id).sorted(Comparator.comparing((TaskRec t) -> t.id).reversed())
                        .map(t -> taskView(t.task, t, u)).collect(Collectors.toList());
            }
            case "PUT charityTaskRecord/updateRecord": {
                User u = auth(r);
                TaskRec t = taskRec(u, p(r, "id"));
                String st = status(t);
                if (st.equals("1")) throw no("任务已过期");
                if (!st.equals("0") && !st.equals("3")) throw no("凭证已提交，请勿重复提交");
                List<String> imgs = new ArrayList<>();
                for (String s : p(r, "image").split(",")) if (!s.isBlank()) imgs.add(s.trim());
                if (imgs.isEmpty()) throw no("请上传凭证");
                t.images = imgs; t.status = "2"; t.checkMessage = ""; t.checkTime = ""; t.updated = now();
                return new Msg("提交成功，等待审核", null);
            }
            case "GET oss/authentication": {
                auth(r);
                OssServer.Creds c = OssServer.credentials();
                return m("accessKeyId", c.accessKeyId, "securityToken", c.securityToken, "accessKeySecret", c.accessKeySecret,
                        "requestId", hex(12).toUpperCase(), "Expiration", c.expiration.toString());
            }
            default: throw new Refuse(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r) {
        User u = byPhone(p(r, "loginAccount"));
        if (u == null || !hash(p(r, "password")).equals(u.pw)) throw no("账号或密码错误");
        if ("1".equals(u.freeze)) throw no("账号已被冻结");
        String token = hex(16);
        Session s = new Session(); s.userId = u.id; s.expires = now().plusDays(7);
        sessions.put(token, s);
        u.firstLoginToday = u.lastLogin == null || !u.lastLogin.toLocalDate().equals(now().toLocalDate());
        u.lastLogin = now(); u.lastIp = r.ip;
        return new Msg("登录成功", m("token", token, "expirationTime", FMT.format(s.expires), "loginAccount", u.phone));
    }

    private Object register(Req r) {
        String phone = phone(p(r, "phone"));
        if (byPhone(phone) != null) throw no("该手机号已注册");
        String pw = newPassword(p(r, "password"));
        String code = p(r, "inviteCode");
        User inviter = users.values().stream().filter(x -> x.inviteCode.equalsIgnoreCase(code)).findFirst().orElseThrow(() -> no("邀请码不存在"));
        checkCode("regist", phone, p(r, "smsCode"));
        newUser(phone, pw, inviter.id, null);
        return new Msg("注册成功", null);
    }

    private User newUser(String phone, String pw, Long inviterId, String inviteCode) {
        User u = new User();
        u.id = nextId++; u.phone = phone; u.pw = hash(pw); u.inviterId = inviterId; u.created = now();
        while (inviteCode == null || inviteTaken(inviteCode)) inviteCode = randomCode();
        u.inviteCode = inviteCode;
        u.addr = tronAddress();
        for (String sym : seed.coins.keySet()) { u.bal.put(sym, ZERO); u.lock.put(sym, ZERO); }
        users.put(u.id, u);
        return u;
    }

    private boolean inviteTaken(String code) { return users.values().stream().anyMatch(x -> x.inviteCode.equalsIgnoreCase(code)); }

    private static String randomCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) b.append(abc.charAt(RND.nextInt(abc.length())));
        return b.toString();
    }

    private Object sendCode(String purpose, String target) {
        Code old = codes.get(purpose + ":" + target);
        if (old != null && old.at.plusSeconds(60).isAfter(now())) throw no("验证码已发送，请60秒后再试");
        Code c = new Code(); c.code = String.format("%06d", RND.nextInt(1_000_000)); c.at = now();
        codes.put(purpose + ":" + target, c);
        System.out.println("code for " + target + ": " + c.code);
        return new Msg("验证码已发送", null);
    }

    private void checkCode(String purpose, String target, String code) {
        Code c = codes.get(purpose + ":" + target);
        if (c == null || c.at.plusMinutes(5).isBefore(now()) || !c.code.equals(code)) throw no("验证码错误或已过期");
        codes.remove(purpose + ":" + target);
    }

    private User auth(Req r) {
        User u = optUser(r);
        if (u == null) throw new Refuse(600, "登录已失效，请重新登录");
        return u;
    }

    private User optUser(Req r) {
        Session s = sessions.get(r.token);
        if (s == null) return null;
        if (s.expires.isBefore(now())) { sessions.remove(r.token); return null; }
        return users.get(s.userId);
    }

    private User byPhone(String phone) { return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    private static String phone(String s) { if (!s.matches("1\\d{10}")) throw no("请输入正确的手机号"); return s; }

    private static String email(String s) { if (!s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw no("请输入正确的邮箱"); return s; }

    private static String newPassword(String s) { if (s.length() < 6 || s.length() > 20) throw no("密码长度须为6-20位"); return s; }

    private Object realName(User u, Req r) {
        if ("1".equals(u.idAuth)) throw no("已完成实名认证");
        if (p(r, "realName").isEmpty()) throw no("请输入真实姓名");
        if (!p(r, "idCode").matches("\\d{17}[\\dXx]")) throw no("身份证号格式不正确");
        if (p(r, "idFrontUrl").isEmpty() || p(r, "idBackUrl").isEmpty()) throw no("请上传身份证正反面照片");
        u.realName = p(r, "realName"); u.idCode = p(r, "idCode").toUpperCase();
        u.idFrontUrl = p(r, "idFrontUrl"); u.idBackUrl = p(r, "idBackUrl"); u.idAuth = "1";
        System.out.println("[standin] real-name submission recorded for user " + u.id);
        return new Msg("实名认证成功", null);
    }

    private Map<String, Object> userView(User u) {
        accrue(u);
        long all = holdings.stream().filter(h -> h.userId == u.id).count();
        long now = holdings.stream().filter(h -> h.userId == u.id && isActive(h)).count();
        return m("id", s(u.id), "username", u.username, "phone", u.phone, "headerUrl", u.headerUrl, "inviteCode", u.inviteCode,
                "invitePersonId", u.inviterId == null ? "" : s(u.inviterId), "level", s(u.level), "powerNum", plain(u.power),
                "balance", plain(bal(u, "BBC")), "frozenBalance", plain(u.lock.get("BBC")), "createTime", FMT.format(u.created),
                "convertPassword", u.payPw == null ? "false" : "true", "liveness", s(u.liveness),
                "teamSize", s(team(u, true).size() + team(u, false).size()), "isTodayLogin", u.firstLoginToday ? "1" : "0",
                "lastLoginIp", u.lastIp, "allBeliefNum", s(all), "nowBeliefNum", s(now), "freezeStatus", u.freeze,
                "idAuthStatus", u.idAuth, "userInfo", m("userId", s(u.id), "realName", u.realName, "email", u.email,
                        "wechat", u.wechat, "idCode", u.idCode, "idFrontUrl", u.idFrontUrl, "idBackUrl", u.idBackUrl));
    }

    // ---------------------------------------------------------------- union

    private List<User> team(User u, boolean direct) {
        return users.values().stream().filter(x -> x.inviterId != null && (direct ? x.inviterId == u.id
                : users.get(x.inviterId).inviterId != null && users.get(x.inviterId).inviterId == u.id)).collect(Collectors.toList());
    }

    private Object union(User u) {
        List<User> all = new ArrayList<>(team(u, true));
        all.addAll(team(u, false));
        User inv = u.inviterId == null ? null : users.get(u.inviterId);
        return m("teamPowerNum", plain(all.stream().map(x -> x.power).reduce(ZERO, BigDecimal::add)), "teamSize", s(all.size()),
                "teamIdAuthSize", s(all.stream().filter(x -> "1".equals(x.idAuth)).count()), "myPowerNum", plain(u.power),
                "todayLiveness", s(all.stream().filter(x -> x.lastLogin != null && x.lastLogin.toLocalDate().equals(now().toLocalDate())).count()),
                "invitePerson", inv == null ? null : m("id", s(inv.id), "username", inv.username, "headerUrl", inv.headerUrl,
                        "level", s(inv.level), "phone", inv.phone, "inviteCode", inv.inviteCode,
                        "invitePersonId", inv.inviterId == null ? "" : s(inv.inviterId), "powerNum", plain(inv.power), "idAuthStatus", inv.idAuth));
    }

    private Object members(User u, Req r) {
        String auth = p(r, "idAuthStatus");
        List<User> list = team(u, !"false".equals(p(r, "direct"))).stream().filter(x -> auth.isEmpty() || x.idAuth.equals(auth))
                .sorted(Comparator.comparing((User x) -> x.created).reversed()).collect(Collectors.toList());
        return page(list, p(r, "page"), p(r, "pageSize"), x -> m("id", s(x.id), "phone", x.phone, "level", s(x.level),
                "powerNum", plain(x.power), "createTime", FMT.format(x.created), "idAuthStatus", x.idAuth, "liveness", s(x.liveness),
                "username", x.username, "headerUrl", x.headerUrl, "teamSize", s(team(x, true).size() + team(x, false).size())));
    }

    // ---------------------------------------------------------------- wallet

    private BigDecimal bal(User u, String sym) { return u.bal.getOrDefault(sym, ZERO); }

    private Rec addRec(User u, String sym, String type, BigDecimal amount, String status, String meta, String refId, String ip) {
        Rec x = new Rec();
        x.id = nextId++; x.userId = u.id; x.symbol = sym; x.type = type; x.amount = amount; x.status = status; x.meta = meta;
        x.refId = refId; x.ip = ip; x.after = bal(u, sym); x.time = now();
        recs.add(x);
        return x;
    }

    private Object recView(Rec x) {
        String[] scenes = x.symbol.equals("TRX") ? TRX_SCENES : BBC_SCENES;
        int t = Integer.parseInt(x.type);
        return m("id", s(x.id), "fromUid", s(x.userId), "fromType", x.symbol, "fromBalance", plain(x.after), "toUid", "",
                "toType", x.symbol, "amount", plain(x.amount), "meta", x.meta, "scene", t < scenes.length ? scenes[t] : x.type,
                "refType", x.type, "refId", x.refId, "opUid", s(x.userId), "opIp", x.ip, "ctime", FMT.format(x.time),
                "mtime", FMT.format(x.time), "fingerprint", "", "status", x.status);
    }

    private Object withdraw(User u, Req r) {
        String sym = p(r, "symbolName");
        Coin coin = seed.coins.get(sym);
        if (coin == null) throw no("不支持的币种");
        JsonObject f = seed.fees.get(coin.feeSymbol);
        if (u.payPw == null) throw no("请先设置兑换密码");
        if (!hash(p(r, "payPassword")).equals(u.payPw)) throw no("兑换密码错误");
        String to = p(r, "toAddress");
        if (!to.matches("T[1-9A-HJ-NP-Za-km-z]{33}")) throw no("转出地址格式不正确");
        if (to.equals(u.addr)) throw no("不能转出到自己的地址");
        BigDecimal amount = decimal(p(r, "amount"));
        if (amount.signum() <= 0) throw no("转出数量必须大于0");
        if (amount.compareTo(dec(f, "min")) < 0) throw no("单笔转出不能少于" + plain(dec(f, "min")) + " " + sym);
        if (amount.compareTo(dec(f, "max")) > 0) throw no("单笔转出不能多于" + plain(dec(f, "max")) + " " + sym);
        List<Rec> mine = recs.stream().filter(x -> x.userId == u.id && x.symbol.equals(sym) && x.type.equals("1")).collect(Collectors.toList());
        if (mine.stream().filter(x -> x.time.isAfter(now().minusHours(1))).count() >= dec(f, "strokeCountHourLimit").intValue()) throw no("每小时转出次数已达上限");
        if (mine.stream().filter(x -> !x.time.isBefore(now().toLocalDate().atStartOfDay())).count() >= dec(f, "strokeCountDailyLimit").intValue()) throw no("今日转出次数已达上限");
        if (team(u, true).size() < dec(f, "directUserNumLimit").intValue()) throw no("直推人数不足" + f.get("directUserNumLimit").getAsString() + "人，暂不能转出");
        if (holdings.stream().filter(h -> h.userId == u.id && isActive(h)).count() < dec(f, "cashBeliefCardLimit").intValue())
            throw no("持有信仰卡不足" + f.get("cashBeliefCardLimit").getAsString() + "张，暂不能转出");
        BigDecimal fee = amount.multiply(dec(f, "commissionRatio"));
        if (bal(u, sym).compareTo(sym.equals("TRX") ? amount.add(fee) : amount) < 0) throw no("余额不足");
        if (bal(u, "TRX").compareTo(sym.equals("TRX") ? amount.add(fee) : fee) < 0) throw no("TRX余额不足以支付手续费");
        u.bal.put(sym, bal(u, sym).subtract(amount));
        u.lock.put(sym, u.lock.get(sym).add(amount));
        Rec w = addRec(u, sym, "1", amount.negate(), amount.compareTo(dec(f, "auditLimit")) >= 0 ? "3" : "2", "转出至 " + to, "", r.ip);
        if (fee.signum() > 0) {
            u.bal.put("TRX", bal(u, "TRX").subtract(fee));
            addRec(u, "TRX", "3", fee.negate(), "1", "提币手续费", s(w.id), r.ip);
        }
        return new Msg("转出申请已提交", null);
    }

    // ---------------------------------------------------------------- cards and income

    private Card card(String id) { return seed.cards.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow(() -> no("信仰卡不存在")); }

    private JsonObject cardView(Card c, Req r) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        o.addProperty("image", url(r, c.image));
        return o;
    }

    private boolean isActive(Holding h) { return now().isBefore(h.time.plusDays(Long.parseLong(h.card.earningCycle))); }

    private List<Holding> active(User u, Card c) {
        return holdings.stream().filter(h -> h.userId == u.id && h.card == c && isActive(h)).collect(Collectors.toList());
    }

    private Object exchange(User u, Req r) {
        Card c = card(p(r, "cardId"));
        if (!"1".equals(c.status)) throw no("该信仰卡暂停兑换");
        if (u.payPw == null) throw no("请先设置兑换密码");
        if (!hash(p(r, "convertPassword")).equals(u.payPw)) throw no("兑换密码错误");
        if ("1".equals(c.needAuth) && !"1".equals(u.idAuth)) throw no("请先完成实名认证");
        if (!c.levelArray.contains(u.level)) throw no("您当前的等级不能兑换该信仰卡");
        if (active(u, c).size() >= Integer.parseInt(c.maxHold)) throw no("已达到该信仰卡的最大持有数量");
        BigDecimal price = new BigDecimal(c.price);
        if (bal(u, "BBC").compareTo(price) < 0) throw no("BBC余额不足");
        Holding h = new Holding(); h.id = nextId++; h.userId = u.id; h.card = c; h.time = now();
        holdings.add(h);
        u.bal.put("BBC", bal(u, "BBC").subtract(price));
        u.power = u.power.add(new BigDecimal(c.energyValue));
        addRec(u, "BBC", "3", price.negate(), "1", "兑换" + c.cardName, s(h.id), r.ip);
        accrue(u);
        return new Msg("兑换成功", null);
    }

    /** Each held card earns dailyEarning once a day (first on the day it is taken) for earningCycle days. */
    private void accrue(User u) {
        for (Holding h : holdings) {
            if (h.userId != u.id) continue;
            long days = Math.min(Long.parseLong(h.card.earningCycle), Duration.between(h.time, now()).toDays() + 1);
            for (; h.generated < days; h.generated++) {
                Income i = new Income();
                i.id = nextIncomeId++; i.userId = u.id; i.holdingId = h.id; i.amount = new BigDecimal(h.card.dailyEarning);
                i.time = h.time.plusDays(h.generated);
                incomes.add(i);
            }
        }
    }

    private BigDecimal received(User u) {
        return incomes.stream().filter(i -> i.userId == u.id && i.received != null).map(i -> i.amount).reduce(ZERO, BigDecimal::add);
    }

    private Object incomeView(Income i) {
        return m("createTime", FMT.format(i.time), "getType", i.received == null ? "0" : "1", "id", i.id, "income", plain(i.amount),
                "incomeTime", FMT.format(i.time), "isPause", "0", "rabbitAck", "1", "rabbitStataus", "1",
                "receiveTime", i.received == null ? "" : FMT.format(i.received), "recordId", s(i.holdingId),
                "status", i.received == null ? "0" : "1", "userId", s(i.userId));
    }

    private Object collect(User u, Req r) {
        accrue(u);
        JsonElement ids = r.body == null ? null : r.body.get("income");
        if (ids == null || !ids.isJsonArray()) throw no("参数错误");
        BigDecimal sum = ZERO; int n = 0;
        for (JsonElement e : (JsonArray) ids) {
            for (Income i : incomes) {
                if (i.userId == u.id && i.received == null && String.valueOf(i.id).equals(e.getAsString())) {
                    i.received = now(); sum = sum.add(i.amount); n++;
                }
            }
        }
        if (n == 0) throw no("暂无可收取的收益");
        u.bal.put("BBC", bal(u, "BBC").add(sum));
        addRec(u, "BBC", "4", sum, "1", "收取信仰卡收益" + n + "笔", "", r.ip);
        return new Msg("收取成功", null);
    }

    // ---------------------------------------------------------------- charity tasks

    private Task task(String id) { return seed.tasks.stream().filter(t -> t.id.equals(id)).findFirst().orElseThrow(() -> no("任务不存在")); }

    private TaskRec lastRec(User u, Task t) {
        return taskRecs.stream().filter(x -> x.userId == u.id && x.task == t).max(Comparator.comparing(x -> x.id)).orElse(null);
    }

    private TaskRec taskRec(User u, String id) {
        return taskRecs.stream().filter(x -> x.userId == u.id && s(x.id).equals(id)).findFirst().orElseThrow(() -> no("任务记录不存在"));
    }

    /** Record status: 0 claimed, 1 overdue, 2 under review, 3 rejected, 4 done. */
    private String status(TaskRec t) {
        if (t.status.equals("0") && now().isAfter(t.end)) t.status = "1";
        return t.status;
    }

    private static long daysLeft(LocalDateTime until) {
        long secs = Duration.between(now(), until).getSeconds();
        return secs <= 0 ? 0 : (secs + 86399) / 86400;
    }

    private Map<String, Object> taskView(Task t, TaskRec rec, User u) {
        List<Object> images = new ArrayList<>();
        if (rec != null) for (String img : rec.images) images.add(m("image", img, "type", 1));
        return m("canUse", "1", "canUseDays", t.taskInterval, "createTime", rec == null ? t.createTime : FMT.format(rec.claimed),
                "duration", t.taskInterval, "id", rec == null ? t.id : s(rec.id), "instruction", t.instruction, "reward", t.reward,
                "status", rec == null ? t.status : status(rec), "taskInterval", t.taskInterval, "title", t.title,
                "userStatus", rec == null ? "" : status(rec), "userId", u == null ? "" : s(u.id), "charityTaskId", t.id,
                "updateTime", rec == null ? t.createTime : FMT.format(rec.updated), "checkTime", rec == null ? "" : rec.checkTime,
                "checkMessage", rec == null ? "" : rec.checkMessage, "images", images, "endDay", rec == null ? "" : FMT.format(rec.end),
                "pageNum", "1", "pageSize", "10", "recordNo", rec == null ? "" : rec.no);
    }

    private Object claim(User u, Req r) {
        Task t = task(p(r, "charityTaskId"));
        if (!"0".equals(t.status)) throw no("该任务暂不开放");
        TaskRec last = lastRec(u, t);
        long interval = Long.parseLong(t.taskInterval);
        if (last != null && daysLeft(last.claimed.plusDays(interval)) > 0)
            throw no("任务重置中，请" + daysLeft(last.claimed.plusDays(interval)) + "天后再领取");
        TaskRec x = new TaskRec();
        x.id = nextId++; x.userId = u.id; x.task = t; x.claimed = x.updated = now(); x.end = x.claimed.plusDays(interval);
        x.no = "RW" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(x.claimed) + x.id;
        taskRecs.add(x);
        return new Msg("领取成功", m("recordId", s(x.id)));
    }

    // ---------------------------------------------------------------- helpers

    private static Refuse no(String msg) { return new Refuse(500, msg); }

    private static LocalDateTime now() { return LocalDateTime.now(); }

    private static String s(Object o) { return String.valueOf(o); }

    private static String plain(BigDecimal d) { return d == null || d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString(); }

    private static BigDecimal dec(JsonObject o, String k) { return new BigDecimal(o.get(k).getAsString()); }

    private static BigDecimal decimal(String s) {
        try { return new BigDecimal(s); } catch (NumberFormatException e) { throw no("数量格式不正确"); }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String url(Req r, String path) { return path.startsWith("http") ? path : "http://" + r.host + "/api/" + path; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> Map<String, Object> page(List<T> all, String pageS, String sizeS, Function<T, Object> view) {
        int page = Math.max(1, parseInt(pageS, 1)), size = Math.max(1, Math.min(100, parseInt(sizeS, 10)));
        int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
        return m("records", all.subList(from, to).stream().map(view).collect(Collectors.toList()), "total", s(all.size()),
                "size", s(size), "current", s(page), "orders", List.of(), "optimizeCountSql", "true", "hitCount", "false",
                "searchCount", "true", "pages", s((all.size() + size - 1) / size));
    }

    private static int parseInt(String s, int def) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; } }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("standin:" + s).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, d).toString(16);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A TRON-format address: base58check of 0x41 + 20 random bytes. */
    private static String tronAddress() {
        try {
            byte[] raw = new byte[25];
            raw[0] = 0x41;
            byte[] body = new byte[20];
            RND.nextBytes(body);
            System.arraycopy(body, 0, raw, 1, 20);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] check = sha.digest(sha.digest(java.util.Arrays.copyOf(raw, 21)));
            System.arraycopy(check, 0, raw, 21, 4);
            String abc = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
            StringBuilder sb = new StringBuilder();
            for (BigInteger n = new BigInteger(1, raw); n.signum() > 0; n = n.divide(BigInteger.valueOf(58)))
                sb.append(abc.charAt(n.mod(BigInteger.valueOf(58)).intValue()));
            return sb.reverse().toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static Seed loadSeed() throws IOException {
        String prop = System.getProperty("standin.seed");
        InputStream in = prop != null ? Files.newInputStream(Path.of(prop)) : Server.class.getResourceAsStream("/standin/seed.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/standin/seed.json"));
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) { return GSON.fromJson(rd, Seed.class); }
    }

    /** The package that the update record names: a small zip (an APK is a zip), not an installable app. */
    private static byte[] makeApk() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write("Package served by the backend stand-in; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("assets/filler.bin"));
                byte[] filler = new byte[64 * 1024];
                new java.util.Random(7).nextBytes(filler);
                z.write(filler);
            }
            return bo.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** A solid-colour placeholder picture for banners, cards and task backgrounds. */
    private static byte[] png(String rgb) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        java.util.Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Integer.parseInt(rgb, 16));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
