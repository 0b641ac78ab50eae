/*
 * Shared plumbing of the stand-in servers in this folder: a data file in java.util.Properties form,
 * read again at every request so that a person's edit shows at once, and the parsing of query
 * strings and form bodies.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

abstract class StubServer {
    final Path dataFile;

    StubServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** The data file this server reads and writes. */
    public Path dataFile() {
        return dataFile;
    }

    synchronized Properties load() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    synchronized void save(Properties data) throws IOException {
        try (Writer writer = Files.newBufferedWriter(dataFile, StandardCharsets.UTF_8)) {
            data.store(writer, null);
        }
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The query string's values, and for a POST the form body's too. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> values = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) values.putAll(parse(body(exchange)));
        return values;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        send(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
