package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * STAND-IN, not the real service: a plain replacement for the Cylavio SDK's server (the endpoints of
 * com.cylavio.sdk.http.Request) on 127.0.0.1, for tests and the start commands. JSON in,
 * {code, msg, key, data} out; users, codes, captchas and orders live in memory. A wrong password,
 * code or token is refused with a non-success code and a message. Passwords in user replies are
 * DES-encrypted with the reply's key, as the client's DESUtils decrypts them. The app config comes
 * from cylavio-app.json (or the file named by -Dcylavio.config), so a run can switch its flags.
 */
public class CylavioServer implements AutoCloseable {
    public static final String OK = "20000";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Gson gson = new Gson();
    /** The app config /api/app/init returns; tests may change it. */
    public final JsonObject config;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    /** Every path called, in order, with the Authorization header it carried. */
    public final List<String> calls = new ArrayList<>();
    /** The last body each path received. */
    public final Map<String, JsonObject> lastBody = new HashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public CylavioServer() throws IOException {
        String file = System.getProperty("cylavio.config");
        String json;
        if (file != null) {
            json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = CylavioServer.class.getResourceAsStream("/cylavio-app.json")) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        config = JsonParser.parseString(json).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        for (String key : new String[]{"userUrl", "privateUrl"}) {
            if (config.has(key) && config.get(key).getAsString().startsWith("/")) {
                config.addProperty(key, url() + config.get(key).getAsString());
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** The last code sent to a phone number or an e-mail address. */
    public synchronized String codeSentTo(String phoneOrEmail) {
        String code = codes.get("phone:" + phoneOrEmail);
        return code != null ? code : codes.get("email:" + phoneOrEmail);
    }

    /** The text of the captcha that a key stands for. */
    public synchronized String captchaText(String key) {
        return captchas.get(key);
    }

    public synchronized JsonObject user(String account) {
        return users.get(account);
    }

    /** Adds an account with a password, as a registered player would have. */
    public synchronized JsonObject addUser(String account, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(users.size() + 1001));
        user.addProperty("account", account);
        user.addProperty("password", password);
        user.addProperty("createTime", System.currentTimeMillis() / 1000);
        users.put(account, user);
        return user;
    }

    public synchronized int count(String path) {
        int n = 0;
        for (String call : calls) if (call.startsWith(path + " ")) n++;
        return n;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("/web/")) {
            out = ("<html><body><h1>" + path + "</h1><p>stand-in page</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=utf-8";
        } else {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            calls.add(path + " " + auth);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            lastBody.put(path, body);
            JsonObject reply;
            try {
                reply = route(path, body, auth == null ? null : users.get(tokens.get(auth.replaceFirst("^sdk ", ""))));
            } catch (Refused r) {
                reply = new JsonObject();
                reply.addProperty("code", r.code);
                reply.addProperty("msg", r.getMessage());
            }
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", OK);
        reply.addProperty("msg", "success");
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    private static String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final String DIGITS = "0123456789";

    private JsonObject loggedIn(JsonObject user) {
        if (user == null) throw new Refused("40100", "登录已失效，请重新登录");
        return user;
    }

    /** A user reply: a fresh token, the password DES-encrypted with the reply's key. */
    private JsonObject userReply(JsonObject user) {
        String token = random(ALNUM, 32);
        tokens.put(token, str(user, "account"));
        user.addProperty("token", token);
        String key = random(ALNUM, 8);
        JsonObject data = user.deepCopy();
        data.addProperty("password", des(key, str(user, "password")));
        JsonObject reply = ok(data);
        reply.addProperty("key", key);
        return reply;
    }

    static String des(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkCode(JsonObject body) {
        String target = !str(body, "phone").isEmpty() ? "phone:" + str(body, "phone") : "email:" + str(body, "email");
        String code = codes.get(target);
        if (code == null || !code.equals(str(body, "code"))) throw new Refused("40003", "验证码错误");
    }

    private JsonObject route(String path, JsonObject body, JsonObject user) {
        switch (path) {
            case "/api/app/init":
                return ok(config);
            case "/api/auth/create_captcha": {
                String key = random(ALNUM, 16);
                String text = random(DIGITS, 4);
                captchas.put(key, text);
                JsonObject data = new JsonObject();
                data.addProperty("key", key);
                data.addProperty("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(text)));
                return ok(data);
            }
            case "/api/sms/get_code":
            case "/api/email/get_code": {
                boolean sms = path.startsWith("/api/sms");
                String field = sms ? "phone" : "email";
                String target = str(body, field);
                if (target.isEmpty()) throw new Refused("40001", sms ? "请输入手机号" : "请输入邮箱");
                if (body.has("codeType") && body.get("codeType").getAsInt() == 2) {
                    JsonObject owner = users.get(str(body, "account"));
                    if (owner == null || !target.equals(str(owner, field))) {
                        throw new Refused("40004", sms ? "该账号未绑定此手机号" : "该账号未绑定此邮箱");
                    }
                }
                String code = random(DIGITS, 4);
                codes.put(field + ":" + target, code);
                System.out.println("[cylavio stand-in] code for " + field + " " + target + ": " + code);
                JsonObject data = new JsonObject();
                data.addProperty("account", str(body, "account"));
                data.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
                return ok(data);
            }
            case "/api/auth/register": {
                String account;
                String password;
                if (body.has("quick") && body.get("quick").getAsBoolean()) {
                    do {
                        account = "yk" + random(DIGITS, 8);
                    } while (users.containsKey(account));
                    password = random(ALNUM, 8);
                } else {
                    account = str(body, "account");
                    password = str(body, "password");
                    if (account.isEmpty() || password.isEmpty()) throw new Refused("40001", "账号和密码不能为空");
                    if (users.containsKey(account)) throw new Refused("40002", "账号已存在");
                }
                return userReply(addUser(account, password));
            }
            case "/api/auth/login": {
                int platType = body.has("platType") && !body.get("platType").isJsonNull() ? body.get("platType").getAsInt() : 0;
                if (platType > 0) {
                    String openId = str(body, "openId");
                    if (openId.isEmpty() || str(body, "accessToken").isEmpty()) throw new Refused("40005", "第三方登录失败");
                    for (JsonObject u : users.values()) {
                        if (openId.equals(str(u, "openId"))) return userReply(u);
                    }
                    JsonObject created = addUser((platType == 1 ? "gg" : "fb") + random(DIGITS, 8), random(ALNUM, 8));
                    created.addProperty("openId", openId);
                    return userReply(created);
                }
                JsonObject found = users.get(str(body, "account"));
                if (found == null || !str(found, "password").equals(str(body, "password"))) {
                    throw new Refused("40006", "账号或密码错误");
                }
                return userReply(found);
            }
            case "/api/auth/get_user_info":
                return userReply(loggedIn(user));
            case "/api/order": {
                loggedIn(user);
                JsonObject order = body.deepCopy();
                order.addProperty("orderId", "CY" + System.currentTimeMillis() + random(DIGITS, 4));
                orders.put(str(order, "orderId"), order);
                return ok(order);
            }
            case "/api/order/verification": {
                JsonObject order = orders.get(str(body, "orderId"));
                if (order == null || str(body, "purchaseToken").isEmpty()) throw new Refused("40007", "订单校验失败");
                order.addProperty("paid", true);
                JsonObject data = new JsonObject();
                data.addProperty("status", 1);
                return ok(data);
            }
            case "/api/user/change_pwd": {
                JsonObject owner = users.get(str(body, "account"));
                String code = str(body, "code");
                if (owner == null || !(code.equals(codes.get("phone:" + str(owner, "phone")))
                        || code.equals(codes.get("email:" + str(owner, "email"))))) {
                    throw new Refused("40003", "验证码错误");
                }
                owner.addProperty("password", str(body, "password"));
                return ok(null);
            }
            case "/api/user/change_password": {
                String text = captchas.remove(str(body, "key"));
                if (text == null || !text.equalsIgnoreCase(str(body, "code"))) throw new Refused("40008", "图形验证码错误");
                JsonObject owner = users.get(str(body, "account"));
                if (owner == null || !str(owner, "password").equals(str(body, "oldPassword"))) {
                    throw new Refused("40009", "原密码错误");
                }
                owner.addProperty("password", str(body, "password"));
                return ok(null);
            }
            case "/api/user/bind_account":
                if (str(body, "openId").isEmpty()) throw new Refused("40005", "绑定失败");
                loggedIn(user).addProperty("openId", str(body, "openId"));
                return ok(null);
            case "/api/user/del_user":
                String gone = str(loggedIn(user), "account");
                users.remove(gone);
                tokens.values().removeIf(gone::equals);
                return ok(null);
            case "/api/user/bind_id_card":
                loggedIn(user).addProperty("name", str(body, "name"));
                user.addProperty("idCard", str(body, "idCard"));
                return ok(null);
            case "/api/user/verify_code":
                checkCode(body);
                return ok(null);
            case "/api/user/bind_phone":
            case "/api/user/bind_email": {
                checkCode(body);
                JsonObject owner = users.get(str(body, "account"));
                if (owner == null) throw new Refused("40010", "账号不存在");
                String field = path.endsWith("phone") ? "phone" : "email";
                owner.addProperty(field, str(body, field));
                return ok(null);
            }
            case "/api/user/heart_beat":
                loggedIn(user);
                return ok(null);
            default:
                throw new Refused("40400", "unknown path " + path);
        }
    }

    // the captcha drawn as four seven-segment digits, so no font is needed
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static byte[] captchaPng(String digits) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, 100, 40, 0xF2F2F2);
        for (int i = 0; i < digits.length(); i++) {
            int s = SEGMENTS[digits.charAt(i) - '0'];
            int x = 8 + i * 23;
            int[][] bars = {{x + 2, 5, 12, 3}, {x + 14, 6, 3, 13}, {x + 14, 21, 3, 13}, {x + 2, 33, 12, 3},
                    {x, 21, 3, 13}, {x, 6, 3, 13}, {x + 2, 19, 12, 3}};
            for (int b = 0; b < 7; b++) {
                if ((s & (1 << b)) != 0) fill(img, bars[b][0], bars[b][1], bars[b][2], bars[b][3], 0x1B4FA8);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) for (int j = y; j < y + h; j++) img.setRGB(i, j, rgb);
    }
}
