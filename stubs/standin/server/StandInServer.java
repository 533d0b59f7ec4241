/*
 * A stand-in of the app's server (its maker's server can't be had), to run the app against on this
 * machine. It answers the app's HTTP API and speaks its TCP socket protocol, computing every answer
 * from an in-memory store (StandInApi) filled by what was sent before.
 *
 * This file holds the wire forms, in one place:
 * - HTTP: POST/GET to /v1/<path> (Retrofit paths, or the method name split on "_"), parameters as a
 *   form, query or multipart; headers timestamp, appkey, Accept-Language, token and sign =
 *   sha1(path + timestamp + secret) (CheckHeaderUtil). Every answer is the envelope
 *   {"ok", "description", "error_code", "result"} (BaseBean / NetBean) but /v1/redirect/scfg, which is
 *   the static config itself. Uploaded files are served back under /files/<id>, the home notices file
 *   (NoticeBean) under /notice/ (noticeUrl()).
 * - TCP: on accept the server sends the byte 0x01 (accepted; 0x02 would refuse), the client answers
 *   with its version byte (2), then every package both ways is a 4-byte big-endian length followed
 *   by AES/CBC (PKCS#7) JSON (socket/Encryption). The client's first package is its header
 *   (language, appkey, device); then {"msg_type": path, "request_id": n, "headers": {timestamp,
 *   sign}, "body": {params}}. request_id 0 is the pulse (/v1/account/ping), answered with id 0;
 *   /v1/account/login binds the connection to the token's user; any other path is served like its
 *   HTTP twin, answered {"request_id": n, "body": envelope}. The server pushes {"request_id": code,
 *   "body": ...} with a negative code (-301 coins, -304/-305 fans, -318 mic invite ...).
 *
 * Start: StandInServer.start(httpPort, tcpPort) (0 = any free port); envEntry() gives the app's
 * custom_env entry "label|http url|tcp host|tcp port".
 *
 * TLS is optional: start(httpPort, tcpPort, keyStore, password) serves the TCP socket over TLS with
 * the key store's key and certificate (the app's SocketManage wraps its socket in TLS that trusts the
 * certificates of KeyStoreManager's trust store, so that store must hold this certificate); with no
 * key store (start(httpPort, tcpPort), or a null one) the TCP socket is plain. HTTP is always plain.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The keys the app's build signs and encrypts with (CheckHeaderUtil, TcpSendData, PluseData, Encryption). */
    static final String HTTP_SIGN_SECRET = "YOUR_SIGN_SECRET";
    static final String TCP_SIGN_SECRET = "YOUR_APP_KEY";
    static final String PULSE_SIGN_SECRET = "SIGN_KEY_PLACEHOLDER";
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "YOUR_AES_IV_16BY";
    static final int SOCKET_VERSION = 2;

    private final StandInApi api;
    private final HttpServer http;
    private final ServerSocket tcp;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in server");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private final AtomicInteger serving = new AtomicInteger();
    private volatile long lastAnswered;

    private StandInServer(int httpPort, int tcpPort, ServerSocketFactory tcpFactory) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        tcp = tcpFactory.createServerSocket(tcpPort, 50, loopback);
        api = new StandInApi(this);
        http.createContext("/", this::serveHttp);
        http.setExecutor(pool);
        http.start();
        pool.execute(this::acceptLoop);
    }

    public static StandInServer start(int httpPort, int tcpPort) throws IOException {
        return new StandInServer(httpPort, tcpPort, ServerSocketFactory.getDefault());
    }

    /** As start(httpPort, tcpPort), the TCP socket over TLS with the key store's key (plain if keyStore is null). */
    public static StandInServer start(int httpPort, int tcpPort, KeyStore keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            return start(httpPort, tcpPort);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return new StandInServer(httpPort, tcpPort, tls.getServerSocketFactory());
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** The app's custom_env form: label|http url|tcp host|tcp port (StringExtendFun env()). */
    public String envEntry() {
        return "stand-in|" + httpUrl() + "|127.0.0.1|" + tcpPort();
    }

    /** The app's "custom_notice" setting that reads the home notices from this server (Urls.NOTICE_URL). */
    public String noticeUrl() {
        return httpUrl() + "notice/current.json";
    }

    /** The store behind the answers, e.g. to read the code "sent" by SMS: api().smsCode(phone). */
    /** Whether an HTTP request is being answered, or one was within the last millis (a screen still loading). */
    public boolean busy(long millis) {
        return serving.get() > 0 || System.currentTimeMillis() - lastAnswered < millis;
    }

    public StandInApi api() {
        return api;
    }

    public void stop() {
        running = false;
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) {
            connection.close();
        }
        pool.shutdownNow();
    }

    /** Pushes a server event (a negative request_id such as -301) to every connection of the user; returns how many. */
    public int push(String userId, int code, JsonElement body) {
        int sent = 0;
        for (Connection connection : connections) {
            if (userId != null && userId.equals(connection.userId)) {
                connection.send(code, body);
                sent++;
            }
        }
        return sent;
    }

    /** Whether the user's app has a socket signed in here. */
    public boolean online(String userId) {
        for (Connection connection : connections) {
            if (userId != null && userId.equals(connection.userId)) return true;
        }
        return false;
    }

    /** Pushes an event to every user in the room. */
    public void pushRoom(int roomId, int code, JsonElement body) {
        for (String userId : api.roomMembers(roomId)) {
            push(userId, code, body);
        }
    }

    /**
     * Sends a room event into the room's IM chat room, as a custom message {"action": "room.<event>", ...}
     * (the app reads seat events there, RoomMessageManager). The IM client is the in-process stand-in
     * (com.netease.nimlib.local), reached when the server runs in the app's process.
     */
    public void pushChatRoom(int roomId, String event, JsonObject body) {
        body.addProperty("action", "room." + event);
        body.addProperty("fromClient", false);
        try {
            com.netease.nimlib.local.LocalChatRoomService.notify(String.valueOf(roomId), body.toString());
        } catch (LinkageError noImClientHere) {
            // the server runs alone: no IM client in this process
        }
    }

    /** Mutes a member in the room's IM chat room (his messages are refused there), or lets him speak again. */
    public void muteInChatRoom(int roomId, String userId, boolean mute) {
        try {
            com.netease.nimlib.local.LocalChatRoomService.mute(String.valueOf(roomId), userId, mute);
        } catch (LinkageError noImClientHere) {
            // the server runs alone: no IM client in this process
        }
    }

    /** Tells the room's IM chat room of a member's role change, as the IM's own notification of that type (NotificationType). */
    public void roleInChatRoom(int roomId, int type, String userId, String nick, Map<String, Object> extension) {
        try {
            com.netease.nimlib.local.LocalChatRoomService.notifyRole(String.valueOf(roomId), type, userId, nick, extension);
        } catch (LinkageError noImClientHere) {
            // the server runs alone: no IM client in this process
        }
    }

    /** Closes the room's IM chat room: its members are put out of it. */
    public void closeChatRoom(int roomId) {
        try {
            com.netease.nimlib.local.LocalChatRoomService.close(String.valueOf(roomId));
        } catch (LinkageError noImClientHere) {
            // the server runs alone: no IM client in this process
        }
    }

    // ---- HTTP ----

    private void serveHttp(HttpExchange exchange) throws IOException {
        serving.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/notice/")) { // the home notices file (NoticeBean), read from noticeUrl()
                byte[] file = api.noticeFile().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] file = api.file(path.substring("/files/".length()));
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, file.length);
                    exchange.getResponseBody().write(file);
                }
                return;
            }
            StandInApi.Request request = new StandInApi.Request(apiPath(path));
            request.token = exchange.getRequestHeaders().getFirst("token");
            request.language = exchange.getRequestHeaders().getFirst("Accept-Language");
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, request);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
            }
            JsonElement answer;
            if (!signValid(path, exchange.getRequestHeaders().getFirst("timestamp"),
                    exchange.getRequestHeaders().getFirst("sign"), HTTP_SIGN_SECRET)) {
                answer = StandInApi.error(401, "SIGN_INVALID");
            } else {
                answer = api.handle(request);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            serving.decrementAndGet();
        }
    }

    /** "/v1/auth/preLogin" -> "auth/preLogin". */
    static String apiPath(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.startsWith("v1/") ? p.substring(3) : p;
    }

    static boolean signValid(String path, String timestamp, String sign, String secret) {
        return timestamp != null && sign != null && sign.equalsIgnoreCase(hex("SHA-1", path + timestamp + secret));
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                into.put(key, value);
            }
        }
    }

    /** Form fields go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String contentType, StandInApi.Request request) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundaryValue = contentType.substring(at + 9).replace("\"", "");
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2; // CRLF after the boundary
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        request.files.put(name, content);
                    } else {
                        request.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        int at = headers.indexOf(" " + param + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + param + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + param.length() + 3;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = tcp.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                pool.execute(connection::serve);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    static byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decrypt(byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        // PKCS#5 padding is PKCS#7 padding for AES's 16-byte blocks.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** One client socket: the handshake, then packages read and answered in order. */
    private final class Connection {
        final Socket socket;
        volatile String userId;
        volatile String token;
        volatile String language;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                synchronized (this) {
                    socket.getOutputStream().write(0x01);
                    socket.getOutputStream().flush();
                }
                if (in.readUnsignedByte() != SOCKET_VERSION) {
                    return;
                }
                while (running) {
                    int length = in.readInt();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    if (length == 0) {
                        continue;
                    }
                    receive(JsonParser.parseString(decrypt(data)).getAsJsonObject());
                }
            } catch (Exception e) {
                // closed or garbled: the client reconnects
            } finally {
                close();
            }
        }

        private void receive(JsonObject message) {
            if (!message.has("msg_type")) {
                // the header package
                language = message.has("language") ? message.get("language").getAsString() : null;
                return;
            }
            String path = message.get("msg_type").getAsString();
            int requestId = message.has("request_id") ? message.get("request_id").getAsInt() : 0;
            JsonObject headers = message.has("headers") ? message.getAsJsonObject("headers") : new JsonObject();
            String timestamp = headers.has("timestamp") ? headers.get("timestamp").getAsString() : null;
            String sign = headers.has("sign") ? headers.get("sign").getAsString() : null;
            if (requestId == 0) {
                if (signValid(path, timestamp, sign, PULSE_SIGN_SECRET)) {
                    send(0, new JsonObject());
                }
                return;
            }
            StandInApi.Request request = new StandInApi.Request(apiPath(path));
            request.language = headers.has("Accept-Language") ? headers.get("Accept-Language").getAsString() : language;
            JsonObject body = message.has("body") ? message.getAsJsonObject("body") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                JsonElement value = entry.getValue();
                request.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            if (!signValid(path, timestamp, sign, TCP_SIGN_SECRET)) {
                send(requestId, StandInApi.error(401, "SIGN_INVALID"));
                return;
            }
            if ("account/login".equals(request.path)) {
                request.token = request.params.get("token");
                JsonElement answer = api.handle(request);
                if (answer.getAsJsonObject().get("ok").getAsBoolean()) {
                    token = request.token;
                    userId = api.userIdOfToken(token);
                }
                send(requestId, answer);
                return;
            }
            request.token = token;
            send(requestId, api.handle(request));
        }

        synchronized void send(int requestId, JsonElement body) {
            JsonObject message = new JsonObject();
            message.addProperty("request_id", requestId);
            message.add("body", body);
            try {
                byte[] data = encrypt(message.toString());
                OutputStream out = socket.getOutputStream();
                out.write(ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array());
                out.flush();
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Starts the stand-in on the given ports (default: any) and prints the app's custom_env entry;
     * a PKCS#12 key store file and its password as third and fourth arguments make the TCP socket TLS.
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        KeyStore keyStore = null;
        char[] password = args.length > 3 ? args[3].toCharArray() : null;
        if (args.length > 2) {
            keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(args[2])) {
                keyStore.load(in, password);
            }
        }
        StandInServer server = start(httpPort, tcpPort, keyStore, password);
        System.out.println("custom_env: " + server.envEntry());
        Thread.currentThread().join();
    }

    static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) {
            for (String item : csv.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }
}
