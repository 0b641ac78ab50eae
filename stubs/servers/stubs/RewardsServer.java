/*
 * Stand-in for the rewards/ad server (http://m.rewards.example and http://dev.m.rewards.example)
 * and its image host (http://img.lockscreen-ads.example), an ad service that can't be had here.
 * It answers the SDK's XML API and banner calls from a Properties data file of partners, ads and
 * points (see stubs/data/rewards.properties), read at every request, records the banner opens and
 * clicks it receives, and serves a plain placeholder PNG for every image.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers HTTP calls on the loopback address according to the request's Host header and path. A
 * host starting with img. gets a 64-pixel square PNG coloured from the path's hash, paths under
 * /api_sdk/banner/ get JSON, and any other request has its body scanned for tag pairs after the
 * first api_value tag and gets an XML answer. Each request is logged in requests, and banner open
 * and click calls store their parameter maps in opens and clicks, whose size sets the next
 * open_no. Answers are read from the data file at each call, and only withdraw_point writes back,
 * setting the customer's points to zero.
 */
public class RewardsServer extends StubServer {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    /** Each request as host + path, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> opens = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> clicks = new CopyOnWriteArrayList<>();

    public RewardsServer(Path dataFile) {
        super(dataFile);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        try {
            if (host.startsWith("img.")) {
                send(exchange, 200, "image/png", placeholder(path));
            } else if (path.startsWith("/api_sdk/banner/")) {
                send(exchange, "application/json; charset=utf-8", banner(path, params(exchange)).toString());
            } else {
                send(exchange, "text/xml; charset=utf-8", xml(body(exchange)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject banner(String path, Map<String, String> params) throws IOException, JSONException {
        if (path.endsWith("/set_open.php")) {
            opens.add(params);
            System.out.println("[rewards.example] banner open: " + params);
            return new JSONObject().put("result", true);
        }
        if (path.endsWith("/set_click.php")) {
            clicks.add(params);
            System.out.println("[rewards.example] banner click: " + params);
            return new JSONObject().put("result", true);
        }
        String banner = load().getProperty("banner." + params.get("partner_id") + "." + params.get("ad_type"));
        if (banner == null) return new JSONObject().put("result", false);
        String[] fields = banner.split("[|]");
        return new JSONObject().put("result", true)
                .put("img_url", fields[0]).put("landing_url", fields[1])
                .put("ad_no", fields[2]).put("open_no", String.valueOf(opens.size() + 1))
                .put("width", fields[3]).put("height", fields[4]);
    }

    private String xml(String request) throws IOException {
        Map<String, String> params = new HashMap<>();
        Matcher field = FIELD.matcher(request.replaceFirst("(?s).*?<api_value>", ""));
        while (field.find()) params.put(field.group(1), field.group(2));

        Properties data = load();
        String function = params.getOrDefault("function", "");
        String partner = params.containsKey("app_id") ? params.get("app_id") : params.get("partner_id");
        if (data.getProperty("partner." + partner + ".status") == null) return failure(100, "unknown partner");

        Map<String, String> answer = new HashMap<>();
        switch (function) {
            case "app_started":
            case "action_completed":
                answer.put("status", data.getProperty("partner." + partner + ".status"));
                break;
            case "check_publish_state":
                answer.put("status", data.getProperty("partner." + partner + ".publish", "0"));
                break;
            case "check_ad_status": {
                String ad = "ad." + params.get("ad_no");
                if (data.getProperty(ad + ".status") == null) return failure(200, "unknown ad");
                answer.put("status", data.getProperty(ad + ".status"));
                answer.put("msg", data.getProperty(ad + ".msg", ""));
                break;
            }
            case "ad_put_cpi": {
                String status = "0";
                for (String key : data.stringPropertyNames()) {
                    if (key.endsWith(".package") && data.getProperty(key).equals(params.get("package_name")))
                        status = data.getProperty(key.replace(".package", ".status"));
                }
                answer.put("status", status);
                break;
            }
            case "get_point":
                answer.put("point", data.getProperty("point." + partner + "." + params.get("cust_id"), "0"));
                break;
            case "withdraw_point": {
                // The whole balance is withdrawn; the answer is the amount paid out.
                String key = "point." + partner + "." + params.get("cust_id");
                answer.put("point", data.getProperty(key, "0"));
                data.setProperty(key, "0");
                save(data);
                break;
            }
            case "check_popup_ad":
                answer.put("ad_list", data.getProperty("popup." + partner, ""));
                break;
            case "get_lock_ad":
                answer.put("ad_info", data.getProperty("lock." + partner, ""));
                break;
            default:
                return failure(300, "unknown function");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><api_value><result>true</result>");
        for (Map.Entry<String, String> entry : answer.entrySet())
            xml.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
        return xml.append("</api_value>").toString();
    }

    private static String failure(int code, String error) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><api_value><result>false</result><error>" + error
                + "</error><err_code>" + code + "</err_code></api_value>";
    }

    /** A solid square whose colour follows the path, so that two images tell apart. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
