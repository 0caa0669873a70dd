/*
 * Stand-in for the photo-system server and the test upload server, which cannot be had here: one
 * small HTTPS server on this machine that does their real work.
 *   POST /<server_path_auth>                         password grant: checks the client and the account,
 *                                                    answers {"access_token": <new random token>}
 *   POST /<server_path_api>/<server_api_attachment>  upload with a Bearer token it issued: stores the
 *                                                    "file" part, answers {"status":"success"}
 *   POST /photo-system/test/geopic-upload            MainActivity's upload: stores each "file" part
 * Paths and the client id and secret come from the app's src/main/res/values/strings.xml.
 * Start (as root, port 443): java stubs/server/PhotoSystemServer.java --keystore FILE.p12 [--storepass PASS]
 *                            EMAIL:PASSWORD [...] [--port N] [--dir DIR]
 * The PKCS12 keystore holds its key and a certificate for localhost and upload-server.example.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PhotoSystemServer {
    private static final Pattern JSON_STRING = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> strings;
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();
    private int stored;

    PhotoSystemServer(Map<String, String> strings, Path uploads) {
        this.strings = strings;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        Path keystore = null;
        String storepass = "changeit";
        Path dir = Path.of("target", "uploads");
        Map<String, String> strings = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">([^<]*)</string>")
                .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        while (m.find()) {
            strings.put(m.group(1), m.group(2));
        }
        Map<String, String> accounts = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--dir")) {
                dir = Path.of(args[++i]);
            } else if (args[i].equals("--keystore")) {
                keystore = Path.of(args[++i]);
            } else if (args[i].equals("--storepass")) {
                storepass = args[++i];
            } else {
                int colon = args[i].indexOf(':');
                accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
            }
        }
        PhotoSystemServer server = new PhotoSystemServer(strings, dir);
        server.accounts.putAll(accounts);
        server.start(port, keystore, storepass.toCharArray());
    }

    void start(int port, Path keystore, char[] storepass) throws Exception {
        Files.createDirectories(uploads);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, storepass);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, storepass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/" + strings.get("server_path_auth"), this::token);
        http.createContext("/" + strings.get("server_path_api") + "/" + strings.get("server_api_attachment"), this::attachment);
        http.createContext("/photo-system/test/geopic-upload", this::geopicUpload);
        http.start();
        System.out.println("photo-system stand-in on port " + port + ", " + accounts.size() + " account(s), uploads in " + uploads);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> grant = new HashMap<>();
        Matcher m = JSON_STRING.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            grant.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        if (!"password".equals(grant.get("grant_type"))) {
            answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
        } else if (!strings.get("auth_client_id").equals(grant.get("client_id"))
                || !strings.get("auth_client_secret").equals(grant.get("client_secret"))) {
            answer(exchange, 401, "{\"error\":\"invalid_client\"}");
        } else if (grant.get("password") == null || !grant.get("password").equals(accounts.get(grant.get("username")))) {
            answer(exchange, 401, "{\"error\":\"invalid_grant\"}");
        } else {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = java.util.HexFormat.of().formatHex(bytes);
            tokens.add(token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
        }
    }

    private void attachment(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            answer(exchange, 401, "{\"status\":\"unauthorized\"}");
            return;
        }
        List<String> names = storeFiles(exchange);
        answer(exchange, names.isEmpty() ? 400 : 200, names.isEmpty() ? "{\"status\":\"no file\"}" : "{\"status\":\"success\"}");
    }

    private void geopicUpload(HttpExchange exchange) throws IOException {
        List<String> names = storeFiles(exchange);
        answer(exchange, names.isEmpty() ? 400 : 200, names.isEmpty() ? "no file" : "stored " + String.join(", ", names));
    }

    /** Stores each multipart part named "file" in the upload folder; returns the stored names. */
    private synchronized List<String> storeFiles(HttpExchange exchange) throws IOException {
        List<String> names = new ArrayList<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return names;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // A leading CRLF lets the first delimiter match like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int end = indexOf(data, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd > 0 && headersEnd < end) {
                String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    String name = (++stored) + "-" + Path.of(file.group(1)).getFileName();
                    Files.write(uploads.resolve(name), java.util.Arrays.copyOfRange(data, headersEnd + 4, end));
                    names.add(name);
                }
            }
            start = end;
        }
        return names;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
