package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * STAND-IN, not the real service: a plain replacement for the FenteRia SDK's game server on
 * 127.0.0.1, for tests and the start commands. Form fields in, JSON out as the SDK's beans read it
 * ({"code": 0, "msg": ...} and the bean's fields). Accounts, sessions, invitations, bindings and
 * orders live in memory; a wrong password, an unknown session or a bad purchase is refused with a
 * non-zero code and a message. It holds the private key that matches BasicParametersUtils'
 * public key, so it can read the purchase data the SDK encrypts.
 */
public class FenteRiaServer implements AutoCloseable {
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCghgClpbh0xxBd5RZj6aNNFXfo2+u/C2W4Oznzd6P7y8AWM5hytbLGSEWvRR7IHCqpzZsftdxCHV/Aqav6qj5SODf4IVUslIm3FfSESyoJVBpDK/BhLg/trlhVqbhtBdxVm5H6rKbS/9voH+Fj2jcTxF74H4OmlJ0Nb8WCm/6gKzS/eKzrokut4z+VF14AY+FJQ8ZV7QjzGR6ZDPRU7Ylu5Bjjp9oamX+RERWJLTahKQYqphyNkjVwp6TjXHQvRV5qg7wQA6SedvGKIde3EGdJlDNcODweYwts/CJLrt9Whc+D9qUgdSMs+sId4FdctVQfwaaf8C2AzKHlwN+vlCNbAgMBAAECggEANBJ0KEgDd6JRnVvgsQWL60gBD2Ez7tPYKfTQfjm70MUOKUWQePmXJjownMQr0ZdNgarIXPeGHU5hDuMbfmN2dv50rYHGmwEOUX2GRdoKJ1+Ia2zX+/ZQxXXugs9dG8SwbnbaWnpiXYURRZH98AHMJxXnBs9WShXggojVBeLrrPIDiNCuG6ttdPJFPZvGUQhezUs7jcbjjtbkRNFhMVtVoqlYr2wAoIwFFNiH3PulIiotZDIYyk2tRPUmgniFhkyJHAvj0YjLGaK/HZnTDjx9VMo0dk+OWUekRm2MKZogdPZ3oieA8SKUab0oJZQ6o+357LxTHZEWjXp545ebMEg/aQKBgQDP9HJoZ2XtFz5vGDnd79QOOy3eNyLSQ93GVk885n5mTCwbVjgZyt5uuXZFFHGRpfGK9/RH2ClScrT2SUbAGAYpi19N1Tbv3G1Anij7xSQLwuJFQHL8zbjqgld9tRAzknZGkKFyKRS10W1vIm7r683X6oZtS1YFT8kOc0xWydsfkwKBgQDFnDW7F71pnsHVJLCcGyZ0q57Q/n6sEe0N9HyI6Vrv+42qcZHgca4ynV0j7DXcK6y5blGzzlMHuTcOGNEoAxzMbVxLJa1cJ/p/XC1aW5gt68QzSB0emY8YJ8lw8iIQIEnuDpZlx8/RcCwt5y2rq18GT7U+eTyMsk4afmBkRJZ6GQKBgQC/kAvwFweynw3ZYvSzeGDcdzFqmVnPXcsnEIzPqfhYHeUnjYYCZHoAf4HuYsW3iKj3/i+eGwb9t0Lx+VBeVgMfNA8n8Lg5vtE5jDhurQzmdLDhYFxMeunTxRv5Zdi12T5xBHxkYGl+j5yCmrKZS1AEjTsl5Rcpr3SjhhyVej8LVwKBgQCIvpMz97acKz8Ips4MCIGxBL3u891mZzU6je/Lsme6X8Hlq5d90EzyO5EjdabDx/lLjDq/iUxNsO6XM7cw0A6SrC7M1bLEbenbTkcYGwAQ7vCjaAi2jx7FYWr1XKkTrbRbJv8OSZnW3Z/E2A/zlrA4JtpN9Alhd1Wy4bcES64xqQKBgG6kJdCOSSSmFrH1wHQvYQRyo4dkeSa9v6Bk0bAHlXOqkNYDTE1p9nudyDv/KLNw7S5/R9a+2u8jQ+EIIxB56i2uZKNPm5daH78hV7alNIe5r//3zvWMNmuLbyyxrgK6XqAJdubFqzJUCbBPj8jZ5VSTCeOiOSA9qohgRYhbEWNp";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, Integer> inviteStatus = new HashMap<>();
    private final Map<String, Integer> rewardRows = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /** Every path called, in order. */
    public final List<String> calls = new ArrayList<>();
    /** The form fields each path last received. */
    public final Map<String, Map<String, String>> lastParams = new HashMap<>();
    /** The purchase data of the last doGooglePay, decrypted. */
    public String lastPurchaseData;
    /** What activity/getAllActivitys lists; a test may empty it. */
    public JsonArray activities;

    public FenteRiaServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        rewardRows.put("11", 2);
        rewardRows.put("12", 1);
        rewardRows.put("13", 0);
        activities = gson.fromJson("[{type:1,title:'點讚加贈',praiseNum:12,content:'一起來玩吧！',linkUrl:'" + url() + "web/share.html',"
                + "chList:[{title:'10 個讚',rule:'分享獲得 10 個讚',needPnum:10,isOver:1},{title:'50 個讚',rule:'分享獲得 50 個讚',needPnum:50,isOver:0}]},"
                + "{type:2,title:'邀請禮包',chList:[{title:'邀請 5 人',rule:'讚數達 5 可領',needPnum:5},{title:'邀請 30 人',rule:'讚數達 30 可領',needPnum:30}]}]",
                JsonArray.class);
    }

    /** The base URL, as the SDK's http_url (with its trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** Adds an account, as a registered player would have. */
    public synchronized void addAccount(String loginName, String password) {
        passwords.put(loginName, md5(password));
    }

    public synchronized int count(String path) {
        int n = 0;
        for (String call : calls) if (call.equals(path)) n++;
        return n;
    }

    public synchronized String binding(String loginName) {
        return bindings.get(loginName);
    }

    public synchronized Integer rewardStatus(String rowId) {
        return rewardRows.get(rowId);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json;charset=utf-8";
        if (path.startsWith("web/")) {
            out = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=utf-8";
        } else if (path.startsWith("img/")) {
            out = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
            type = "image/png";
        } else {
            calls.add(path);
            Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastParams.put(path, params);
            JsonObject reply;
            try {
                reply = route(path, params);
                reply.addProperty("code", 0);
                if (!reply.has("msg")) reply.addProperty("msg", "success");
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

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in player of the request: the token's session, which a loginName sent must match. */
    private String session(Map<String, String> p) {
        String owner = sessions.get(p.getOrDefault("token", ""));
        String loginName = p.getOrDefault("loginName", "");
        if (owner == null || (!loginName.isEmpty() && !loginName.equals(owner))) {
            throw new Refused(100002, "登入已失效，請重新登入");
        }
        return owner;
    }

    private static JsonObject data(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private JsonObject route(String path, Map<String, String> p) {
        switch (path) {
            case "sys/init": {
                JsonObject reply = new JsonObject();
                reply.addProperty("protocolUrl", url() + "web/protocol.html");
                return reply;
            }
            case "user/createUser": {
                String loginName;
                do {
                    loginName = "fr" + random("0123456789", 8);
                } while (passwords.containsKey(loginName));
                String password = random("abcdefghjkmnpqrstuvwxyz23456789", 8);
                passwords.put(loginName, md5(password));
                JsonObject d = new JsonObject();
                d.addProperty("loginName", loginName);
                d.addProperty("password", password);
                return data(d);
            }
            case "user/touristLogin": {
                String loginName = p.getOrDefault("loginName", "");
                String expected = passwords.get(loginName);
                if (expected == null || !expected.equals(p.get("password"))) throw new Refused(100001, "帳號或密碼錯誤");
                String token = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 24);
                sessions.put(token, loginName);
                JsonObject d = new JsonObject();
                d.addProperty("userId", 100000 + Math.abs(loginName.hashCode() % 100000));
                d.addProperty("token", token);
                d.addProperty("loginName", loginName);
                return data(d);
            }
            case "user/loginInit": {
                JsonObject d = new JsonObject();
                d.addProperty("lgFlag", p.getOrDefault("loginName", "").equals(sessions.get(p.getOrDefault("token", ""))));
                d.addProperty("cancelUrl", url() + "web/cancel.html");
                return data(d);
            }
            case "user/loginOut":
                session(p);
                sessions.remove(p.get("token"));
                return new JsonObject();
            case "user/settingUserInfo":
            case "user/updateRoleName":
                session(p);
                if (p.getOrDefault("roleId", "").isEmpty()) throw new Refused(100003, "缺少角色資訊");
                return new JsonObject();
            case "invite/getInviteActivitys": {
                String loginName = session(p);
                JsonObject first = new JsonObject();
                first.addProperty("id", 1);
                first.addProperty("status", inviteStatus.getOrDefault(loginName, 0));
                JsonArray list = new JsonArray();
                int n = 1;
                for (Map.Entry<String, Integer> row : rewardRows.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", Integer.parseInt(row.getKey()));
                    r.addProperty("title", "邀請 " + n++ + " 位好友");
                    r.addProperty("img1", url() + "img/prop1.png");
                    r.addProperty("img2", url() + "img/prop2.png");
                    r.addProperty("status", row.getValue());
                    list.add(r);
                }
                JsonObject d = new JsonObject();
                d.add("firstRow", first);
                d.add("list", list);
                return data(d);
            }
            case "invite/toInvite":
                inviteStatus.put(session(p), 1);
                return new JsonObject();
            case "invite/toReward": {
                String loginName = session(p);
                String id = p.getOrDefault("activityId", "");
                if ("1".equals(id) && inviteStatus.getOrDefault(loginName, 0) == 1) {
                    inviteStatus.put(loginName, 2);
                } else if (Integer.valueOf(1).equals(rewardRows.get(id))) {
                    rewardRows.put(id, 2);
                } else {
                    throw new Refused(100005, "沒有可領取的獎勵");
                }
                return new JsonObject();
            }
            case "invite/getInviteList": {
                session(p);
                JsonObject reply = new JsonObject();
                reply.add("data", gson.fromJson("[{roleLeve:'35',roleName:'小明',zoneName:'S1 天空城'},{roleLeve:'12',roleName:'阿花'}]", JsonArray.class));
                return reply;
            }
            case "user/getShare": {
                session(p);
                JsonObject d = new JsonObject();
                d.addProperty("content", "一起來玩吧！");
                d.addProperty("linkUrl", url() + "web/share.html");
                return data(d);
            }
            case "user/bindingCheck": {
                JsonObject d = new JsonObject();
                d.addProperty("bgFlag", !bindings.containsKey(session(p)));
                return data(d);
            }
            case "user/binding": {
                String loginName = session(p);
                if (p.getOrDefault("openId", "").isEmpty()) throw new Refused(100006, "綁定失敗");
                bindings.put(loginName, p.get("bindType") + ":" + p.get("openId"));
                return new JsonObject();
            }
            case "order/v2/getOrderNo": {
                session(p);
                if (p.getOrDefault("productId", "").isEmpty()) throw new Refused(100007, "商品不存在");
                JsonObject reply = new JsonObject();
                String orderNo = "FR" + System.currentTimeMillis() + random("0123456789", 4);
                orders.put(orderNo, p);
                reply.addProperty("orderNo", orderNo);
                reply.addProperty("time", System.currentTimeMillis() / 1000);
                reply.addProperty("orderSign", random("abcdef0123456789", 16));
                return reply;
            }
            case "order/v2/doGooglePay": {
                if (!orders.containsKey(p.getOrDefault("orderNo", ""))) throw new Refused(100008, "訂單不存在");
                lastPurchaseData = decrypt(p.getOrDefault("entrySignData", ""));
                if (lastPurchaseData == null) throw new Refused(100009, "購買資料無法驗證");
                JsonObject reply = new JsonObject();
                reply.addProperty("result", 1);
                reply.addProperty("currency", "TWD");
                reply.addProperty("amount", 30);
                return reply;
            }
            case "order/v2/paymentTips":
                return new JsonObject();
            case "message/push/reportPushObject":
            case "activity/toInvitation":
            case "activity/toShare":
                session(p);
                return new JsonObject();
            case "activity/getAllActivitys": {
                session(p);
                JsonObject reply = new JsonObject();
                reply.add("data", activities);
                return reply;
            }
            default:
                throw new Refused(404, "unknown path " + path);
        }
    }

    private static String decrypt(String base64) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            int block = ((RSAPrivateCrtKey) key).getModulus().bitLength() / 8;
            byte[] data = Base64.getDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                text.write(cipher.doFinal(data, i, block));
            }
            return text.size() == 0 ? null : text.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
