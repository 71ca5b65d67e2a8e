/*
 * PlannerServer: a stand-in for the app's servers (http://www.planner.example/ and
 * https://www.memo-sync.example/), for running and testing here. It is not part of the app.
 *
 * Start:  java -cp CLASSPATH stubs/server/PlannerServer.java PORT DIR
 * (CLASSPATH holds Gson's jar, e.g. the app's runtime class path as start.sh writes it)
 *
 * It listens on 127.0.0.1:PORT as the HTTP proxy that the app's JVM is pointed at
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT),
 * terminates the TLS of CONNECT tunnels itself with a certificate for both hosts that it
 * makes in DIR at start (DIR/server.p12, DIR/server.pem and the trust store DIR/truststore.p12,
 * password "changeit", for -Djavax.net.ssl.trustStore), and keeps what each user syncs in memory.
 * Single-file Java 17; it reads and writes JSON with Gson (com.google.code.gson:gson, as the app does).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PlannerServer {

    static final String PASSWORD = "changeit";
    static final String TLS_HOST = "www.memo-sync.example";

    static Path dir;
    static SSLSocketFactory tls;

    // All data, guarded by PlannerServer.class.
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Set<String> members = new HashSet<>();
    static long nextId = 1;

    static class User {
        final Map<Long, JsonObject> events = new LinkedHashMap<>();
        final Map<Long, List<JsonObject>> reminds = new LinkedHashMap<>();
        final Map<Long, JsonObject> memos = new LinkedHashMap<>();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp CLASSPATH stubs/server/PlannerServer.java PORT DIR");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        dir = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(dir.resolve("voice"));
        makeKeys();
        tls = loadTls();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("stand-in server ready on " + port);
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            Thread thread = new Thread(() -> serve(socket));
            thread.setDaemon(true);
            thread.start();
        }
    }

    // ---------------------------------------------------------------- keys

    static void makeKeys() throws Exception {
        Path keyStore = dir.resolve("server.p12");
        Path pem = dir.resolve("server.pem");
        Path trustStore = dir.resolve("truststore.p12");
        if (!Files.exists(keyStore)) {
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST + ",dns:www.planner.example",
                    "-keystore", keyStore.toString(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            Files.deleteIfExists(pem);
            Files.deleteIfExists(trustStore);
        }
        if (!Files.exists(pem)) {
            keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keyStore.toString(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", pem.toString());
            Files.deleteIfExists(trustStore);
        }
        if (!Files.exists(trustStore)) {
            keytool("-importcert", "-noprompt", "-alias", TLS_HOST, "-file", pem.toString(),
                    "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed:\n" + output);
        }
    }

    static SSLSocketFactory loadTls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    // ---------------------------------------------------------------- HTTP

    static class Request {
        String method;
        String host;
        String path;
        String version;
        boolean tls;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static class Response {
        int status;
        String contentType = "application/json; charset=UTF-8";
        byte[] body;
        long length;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
            this.length = body.length;
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(120000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Request first = readRequest(in, out, null);
            if (first == null) {
                return;
            }
            // A CONNECT is answered with 200 and the TLS inside the tunnel is ended right here,
            // with the certificate from makeKeys, under whatever host the request names. An HTTP
            // proxy that follows the CONNECT method opens a connection to that host and port and
            // relays bytes both ways. Here no connection is ever opened to the named host; every
            // tunnelled request is answered by handle in this process.
            if (first.method.equals("CONNECT")) {
                String host = first.path.substring(0, first.path.lastIndexOf(':'));
                int port = Integer.parseInt(first.path.substring(first.path.lastIndexOf(':') + 1));
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, port, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                try (SSLSocket inner = ssl) {
                    exchange(inner.getInputStream(), inner.getOutputStream(), host, null);
                }
            } else {
                exchange(in, out, null, first);
            }
        } catch (IOException e) {
            // the client went away or spoke no HTTP: drop the connection
        }
    }

    /** Answers requests on one connection until it closes. */
    static void exchange(InputStream in, OutputStream out, String tunnelHost, Request first) throws IOException {
        Request request = first;
        while (true) {
            if (request == null) {
                request = readRequest(in, out, tunnelHost);
                if (request == null) {
                    return;
                }
            }
            Response response;
            try {
                response = handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = json(400, "{\"status\":1}");
            }
            writeResponse(out, request, response);
            String connection = request.header("connection");
            String proxyConnection = request.header("proxy-connection");
            if ("close".equalsIgnoreCase(connection) || "close".equalsIgnoreCase(proxyConnection)
                    || ("HTTP/1.0".equals(request.version) && !"keep-alive".equalsIgnoreCase(connection)
                    && !"keep-alive".equalsIgnoreCase(proxyConnection))) {
                return;
            }
            request = null;
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Reads one request (headers byte by byte, so nothing past them is consumed). */
    static Request readRequest(InputStream in, OutputStream out, String tunnelHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length != 3) {
            throw new IOException("bad request line: " + line);
        }
        Request request = new Request();
        request.method = parts[0];
        request.version = parts[2];
        request.tls = tunnelHost != null;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
        }
        String target = parts[1];
        if (request.method.equals("CONNECT")) {
            request.path = target;
            return request;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            request.host = uri.getHost();
            request.path = uri.getRawPath();
        } else {
            String host = tunnelHost != null ? tunnelHost : request.header("host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.lastIndexOf(':'));
            }
            request.host = host;
            int query = target.indexOf('?');
            request.path = query >= 0 ? target.substring(0, query) : target;
        }
        if ("100-continue".equalsIgnoreCase(request.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        readBody(in, request);
        return request;
    }

    static void readBody(InputStream in, Request request) throws IOException {
        String length = request.header("content-length");
        if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new IOException("truncated chunked body");
                }
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (size == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                body.write(readExactly(in, size));
                readLine(in);
            }
            request.body = body.toByteArray();
        } else if (length != null) {
            request.body = readExactly(in, Integer.parseInt(length));
        }
    }

    static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] data = in.readNBytes(n);
        if (data.length != n) {
            throw new IOException("truncated body");
        }
        return data;
    }

    static void writeResponse(OutputStream out, Request request, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.length).append("\r\n");
        for (Map.Entry<String, String> entry : response.headers.entrySet()) {
            head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!request.method.equals("HEAD")) {
            out.write(response.body);
        }
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            default: return "Status";
        }
    }

    static Response json(int status, String text) {
        return new Response(status, text.getBytes(StandardCharsets.UTF_8));
    }

    static Response notFound() {
        return json(404, "{\"status\":404}");
    }

    // ---------------------------------------------------------------- routes

    static Response handle(Request request) throws IOException {
        String key = request.host + request.path;
        boolean post = request.method.equals("POST");
        switch (key) {
            case "www.planner.example/loginInterface/checkUser":
                return post ? checkUser(form(request).get("userId")) : notFound();
            case "www.planner.example/stub/member":
                return post ? markMember(form(request).get("userId")) : notFound();
            case "www.planner.example/synchroInterface/sync":
                return post && request.tls ? syncEvents(form(request).get("json")) : notFound();
            case "www.memo-sync.example/synchroInterface/sync":
                return post ? syncMemos(form(request).get("json")) : notFound();
            case "www.planner.example/synchroInterface/uploadVoice":
                return post && request.tls ? uploadVoice(request) : notFound();
            // Any other host or path falls through to a 404 JSON body, and so do hosts a
            // forwarding proxy would pass on. A plain proxy would relay such requests to their
            // origin server instead of answering them itself.
            default:
                if (request.tls && "www.planner.example".equals(request.host) && request.path.startsWith("/upload/voice/")
                        && (request.method.equals("GET") || request.method.equals("HEAD"))) {
                    return downloadVoice(request);
                }
                return notFound();
        }
    }

    static Map<String, String> form(Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static synchronized Response checkUser(String userId) {
        return json(200, "{\"status\":" + (members.contains(userId) ? 1 : 0) + "}");
    }

    static synchronized Response markMember(String userId) {
        members.add(userId);
        return json(200, "{\"status\":0}");
    }

    /** The json field as Gson's tree; a missing or empty one is bad JSON, answered with 400. */
    static JsonElement parse(String text) {
        if (text == null || text.isBlank()) {
            throw new JsonSyntaxException("no json");
        }
        return JsonParser.parseString(text);
    }

    static JsonObject object(JsonElement value) {
        return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
    }

    static JsonArray array(JsonElement value) {
        return value instanceof JsonArray ? (JsonArray) value : new JsonArray();
    }

    /** A JSON number or numeric string as a long; anything else is 0. */
    static long number(JsonElement value) {
        try {
            if (value instanceof JsonPrimitive && !((JsonPrimitive) value).isBoolean()) {
                return new java.math.BigDecimal(value.getAsString().trim()).longValue();
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return 0;
    }

    static String userOf(JsonObject root) {
        JsonElement userId = root.get("userId");
        return userId instanceof JsonPrimitive ? userId.getAsString() : String.valueOf(userId);
    }

    static synchronized Response syncEvents(String text) {
        JsonObject root = object(parse(text));
        JsonObject data = object(root.get("json"));
        String userId = userOf(root);
        if (userId.isEmpty()) {
            return json(200, "{\"status\":1}");
        }
        User user = users.computeIfAbsent(userId, k -> new User());
        Set<Long> known = new HashSet<>();
        Map<Long, Long> newIds = new LinkedHashMap<>();   // local ID of a new event -> its server id
        for (JsonElement item : array(data.get("events"))) {
            JsonObject event = object(item);
            long eventId = number(event.get("event_id"));
            if (eventId == 0) {
                long id = nextId++;
                event.addProperty("event_id", id);
                event.addProperty("sever_id", id);
                event.addProperty("sever_flg", 1);
                newIds.put(number(event.get("ID")), id);
                user.events.put(id, event);
            } else {
                known.add(eventId);
                user.events.put(eventId, event);
            }
        }
        Map<Long, List<JsonObject>> reminds = new LinkedHashMap<>();
        for (JsonElement item : array(data.get("remind"))) {
            JsonObject remind = object(item);
            long eventId = number(remind.get("event_id"));
            Long newId = newIds.get(eventId);
            // event_id names a new event's local ID, unless it is also a known event's server id
            // and the reminder's own ID does not follow the new event's.
            if (newId != null && (!known.contains(eventId) || number(remind.get("ID")) == eventId)) {
                remind.addProperty("event_id", newId);
                remind.addProperty("eventID", newId);
                remind.addProperty("remind_sever_flg", 1);
                remind.addProperty("remind_sever_id", nextId++);
                eventId = newId;
            }
            reminds.computeIfAbsent(eventId, k -> new ArrayList<>()).add(remind);
        }
        user.reminds.putAll(reminds);
        JsonArray events = new JsonArray();
        user.events.values().forEach(events::add);
        JsonArray allReminds = new JsonArray();
        for (List<JsonObject> list : user.reminds.values()) {
            list.forEach(allReminds::add);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("events", events);
        answer.add("remind", allReminds);
        return json(200, answer.toString());
    }

    static synchronized Response syncMemos(String text) {
        JsonObject root = object(parse(text));
        JsonObject data = object(root.get("json"));
        User user = users.computeIfAbsent(userOf(root), k -> new User());
        for (JsonElement item : array(data.get("memo"))) {
            JsonObject memo = object(item);
            long memoId = number(memo.get("memo_id"));
            if (memoId == 0) {
                memoId = nextId++;
                memo.addProperty("memo_id", memoId);
                memo.addProperty("memo_sever_id", memoId);
                memo.addProperty("memo_sever_flg", 1);
            }
            user.memos.put(memoId, memo);
        }
        JsonArray memos = new JsonArray();
        user.memos.values().forEach(memos::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("memo", memos);
        return json(200, answer.toString());
    }

    static Path voiceFile(String name) {
        Path file = Paths.get(name).getFileName();
        return file == null ? null : dir.resolve("voice").resolve(file.toString());
    }

    static Response uploadVoice(Request request) throws IOException {
        String type = request.header("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return json(400, "{\"status\":1}");
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;   // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            String name = dispositionValue(head, "name");
            String fileName = dispositionValue(head, "filename");
            if ("file".equals(name) && fileName != null && voiceFile(fileName) != null) {
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                Path target = voiceFile(fileName);
                Path temp = Files.createTempFile(target.getParent(), ".upload", null);
                Files.write(temp, content);
                Files.move(temp, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
                return json(200, "{\"status\":0}");
            }
            pos = next + 2;
        }
        return json(400, "{\"status\":1}");
    }

    static String dispositionValue(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String param : line.split(";")) {
                String p = param.trim();
                if (p.startsWith(key + "=")) {
                    String value = p.substring(key.length() + 1);
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET or HEAD /upload/voice/<server id>/<file name>, with "Range: bytes=a-b". */
    static Response downloadVoice(Request request) throws IOException {
        String[] segments = request.path.substring("/upload/voice/".length()).split("/");
        if (segments.length != 2) {
            return notFound();
        }
        Path file = voiceFile(URLDecoder.decode(segments[1], StandardCharsets.UTF_8));
        if (file == null || !Files.isRegularFile(file)) {
            return notFound();
        }
        long total = Files.size(file);
        String range = request.header("range");
        long start = 0;
        long end = total - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long suffix = Long.parseLong(spec.substring(1));
                    start = Math.max(0, total - suffix);
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                partial = true;
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                partial = false;
                start = 0;
                end = total - 1;
            }
            if (partial && (start > end || start >= total)) {
                Response response = new Response(416, new byte[0]);
                response.contentType = "application/octet-stream";
                response.headers.put("Content-Range", "bytes */" + total);
                return response;
            }
        }
        int length = (int) (end - start + 1);
        byte[] data = new byte[0];
        if (!request.method.equals("HEAD")) {
            data = new byte[length];
            try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
                raf.seek(start);
                raf.readFully(data);
            }
        }
        Response response = new Response(partial ? 206 : 200, data);
        response.length = length;
        response.contentType = "application/octet-stream";
        response.headers.put("Accept-Ranges", "bytes");
        if (partial) {
            response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        return response;
    }
}
