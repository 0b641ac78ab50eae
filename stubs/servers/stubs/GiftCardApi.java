/*
 * Stand-in for the gift card app's own back end, https://api.example/app/ (the real server can't
 * be had here). It does the work the app's tasks expect: texting a phone code is a device's job,
 * so the code is printed here instead; accounts and their points live in a Properties data file
 * (see stubs/data/giftcard.properties) that is read at every request, so a person's edit shows at
 * once. Sessions, pending codes and device tokens live in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardApi extends StubServer {
    private final SecureRandom random = new SecureRandom();
    /** phone → pending code */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** phone sign-in token → phone */
    final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    /** session → account key ("phone.010..." or "google.<token>") */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** device uuid → push token */
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();

    public GiftCardApi(Path dataFile) {
        super(dataFile);
    }

    public HttpsServer start(int port, Path keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/", this::handle);
        server.start();
        return server;
    }

    /** The code last made for a phone, as a person reads it from the output. */
    public String pendingCode(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> params = params(exchange);
        JSONObject answer;
        try {
            answer = answer(name, params);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, "application/json; charset=utf-8", answer.toString());
        }
    }

    private synchronized JSONObject answer(String name, Map<String, String> params) throws IOException, JSONException {
        switch (name) {
            case "request_auth_code.php": {
                String phone = params.getOrDefault("phone", "");
                if (!phone.matches("\\+?\\d{9,12}")) return error(400, "휴대폰 번호를 확인해주세요.");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[api.example] auth code for " + phone + ": " + code);
                return ok("인증번호를 발송했습니다.");
            }
            case "auth_code.php": {
                String phone = params.getOrDefault("phone", "");
                String code = codes.get(phone);
                if (code == null || !code.equals(params.get("code"))) return error(401, "인증번호가 올바르지 않습니다.");
                codes.remove(phone);
                String token = newToken();
                phoneTokens.put(token, phone);
                return ok("인증되었습니다.").put("access_token", token);
            }
            case "authorize.php": {
                String authType = params.getOrDefault("auth_type", "");
                String token = params.getOrDefault("access_token", "");
                String identity;
                if (authType.equals("phone")) identity = phoneTokens.get(token);
                else if (authType.equals("google")) identity = token.isEmpty() ? null : token;
                else return error(400, "지원하지 않는 로그인입니다.");
                if (identity == null) return error(401, "로그인 정보가 올바르지 않습니다.");

                String account = authType + "." + identity;
                Properties data = load();
                if (data.getProperty(account + ".offerwall_user_id") == null) {
                    data.setProperty(account + ".offerwall_user_id", "u" + Long.toHexString(random.nextLong() >>> 8));
                    data.setProperty(account + ".nickname", authType.equals("phone") ? identity : "Google");
                    data.setProperty(account + ".point", "0");
                    data.setProperty(account + ".total_point", "0");
                    save(data);
                }
                String session = newToken();
                sessions.put(session, account);
                return info(data, ok("로그인되었습니다."))
                        .put("data", balance(data, account)
                                .put("access_token", session)
                                .put("auth_type", authType)
                                .put("offerwall_user_id", data.getProperty(account + ".offerwall_user_id"))
                                .put("nickname", data.getProperty(account + ".nickname")));
            }
            case "myinfo.php": {
                String account = sessions.get(params.getOrDefault("access_token", ""));
                if (account == null) return error(401, "다시 로그인해주세요.");
                Properties data = load();
                return info(data, ok("")).put("data", balance(data, account));
            }
            case "request_cash.php": {
                String account = sessions.get(params.getOrDefault("access_token", ""));
                if (account == null) return error(401, "다시 로그인해주세요.");
                Properties data = load();
                int point = Integer.parseInt(data.getProperty(account + ".point", "0"));
                int require = Integer.parseInt(data.getProperty("require_point"));
                if (point < require) return error(402, "포인트가 부족합니다.");
                data.setProperty(account + ".point", String.valueOf(point - require));
                save(data);
                return ok("기프트카드 교환 신청이 완료되었습니다.").put("point", point - require);
            }
            case "gcm.php": {
                if (params.getOrDefault("devicetoken", "").isEmpty()) return error(400, "토큰이 없습니다.");
                deviceTokens.put(params.getOrDefault("uuid", ""), params.get("devicetoken"));
                System.out.println("[api.example] push token of " + params.get("devicemodel") + ": " + params.get("devicetoken"));
                return ok("등록되었습니다.");
            }
            default:
                return null;
        }
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 200).put("message", message);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject info(Properties data, JSONObject answer) throws JSONException {
        return answer.put("admin_email", data.getProperty("admin_email"))
                .put("require_point", Integer.parseInt(data.getProperty("require_point")));
    }

    private static JSONObject balance(Properties data, String account) throws JSONException {
        return new JSONObject()
                .put("point", Integer.parseInt(data.getProperty(account + ".point", "0")))
                .put("total_point", Integer.parseInt(data.getProperty(account + ".total_point", "0")));
    }
}
