/*
 * Stand-in for Aliyun OSS: NOT the real service. A small HTTPS server (raw SSLServerSocket, so response header
 * names keep their spelling: ETag, x-oss-request-id) that accepts the OSS Android SDK's object uploads
 * (PUT /<key>, Host <bucket>.oss-cn-beijing.aliyuncs.com) into one bucket, checks the temporary credentials
 * that the backend stand-in hands out at /api/oss/authentication (access key id, security token and the
 * OSS V1 HMAC-SHA1 signature), keeps the bytes in memory (OBJECTS) and serves them back on GET /<key>.
 * TLS: PKCS12 keystore from -Dstandin.keystore / -Dstandin.keystorePassword, key manager SunX509 from SunJSSE,
 * SSLContext from the first provider (Conscrypt inside Robolectric). Port -Dstandin.ossPort (default 443).
 */
package standin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OssServer {

    public static final String BUCKET = "example-bucket";
    /** Uploaded objects by key (without the bucket), for tests. */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    /** Temporary credentials, made at start and renewed when the backend hands them out near their expiry. */
    public static final class Creds {
        public final String accessKeyId = "STS.standin" + Server.hex(8), accessKeySecret = Server.hex(20),
                securityToken = "standin-sts-" + Server.hex(32);
        public final Instant expiration = Instant.now().plus(12, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
    }

    private static volatile Creds creds = new Creds();

    public static synchronized Creds credentials() {
        if (creds.expiration.isBefore(Instant.now().plus(10, ChronoUnit.MINUTES))) creds = new Creds();
        return creds;
    }

    private final SSLServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "oss-standin"); t.setDaemon(true); return t; });

    private OssServer(int port) throws Exception {
        String path = System.getProperty("standin.keystore"), pw = System.getProperty("standin.keystorePassword", "changeit");
        if (path == null) throw new IllegalStateException("set -Dstandin.keystore=<PKCS12 file> and -Dstandin.keystorePassword");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pw.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        socket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try { Socket s = socket.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { /* closed */ }
            }
        });
    }

    public static OssServer start(int port) throws Exception { return new OssServer(port); }

    public void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    public int port() { return socket.getLocalPort(); }

    public static void main(String[] args) throws Exception {
        OssServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.ossPort", 443));
        Creds c = credentials();
        System.out.println("[oss] on https://127.0.0.1:" + s.port() + "/ bucket " + BUCKET + ", accessKeyId " + c.accessKeyId);
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c, n = 0; n < 4; ) {
                if ((c = in.read()) < 0) return;
                head.write(c);
                n = (c == '\r' || c == '\n') ? n + 1 : 0;
                if (head.size() > 65536) return;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String[] start = lines[0].split(" ");
            Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) h.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
            }
            byte[] body = readBody(in, h);
            answer(s.getOutputStream(), start[0], start.length > 1 ? start[1] : "/", h, body);
        } catch (Exception e) {
            System.out.println("[oss] connection failed: " + e);
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        // A request with neither Content-Length nor chunked transfer encoding gets an empty body
        // here. A PUT sent that way stores a zero-byte object and is not refused.
        if (h.containsKey("Content-Length")) return in.readNBytes(Integer.parseInt(h.get("Content-Length")));
        if (!"chunked".equalsIgnoreCase(h.get("Transfer-Encoding"))) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') line.append((char) c);
            int n = Integer.parseInt(line.toString().split(";")[0].trim(), 16);
            if (n == 0) return out.toByteArray();
            out.write(in.readNBytes(n));
            in.readNBytes(2);
        }
    }

    private void answer(OutputStream out, String method, String target, Map<String, String> h, byte[] body) throws Exception {
        String host = h.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
        String path = target.replaceFirst("\\?.*$", "");
        String key = URLDecoder.decode(path.substring(1).replace("+", "%2B"), StandardCharsets.UTF_8);
        String bucket;
        if (host.contains(".oss-")) bucket = host.substring(0, host.indexOf(".oss-"));
        else { bucket = key.contains("/") ? key.substring(0, key.indexOf('/')) : key; key = key.substring(bucket.length()).replaceFirst("^/", ""); }
        String id = Server.hex(12).toUpperCase();
        if (!bucket.equals(BUCKET)) { error(out, 404, "NoSuchBucket", "The specified bucket does not exist.", id, host); return; }
        // A GET ignores any Range header and always returns the whole object. OSS serves only the
        // requested byte range.
        if (method.equals("GET") && OBJECTS.containsKey(key)) {
            byte[] b = OBJECTS.get(key);
            respond(out, 200, "OK", id, Map.of("Content-Type", TYPES.getOrDefault(key, "application/octet-stream"), "ETag", etag(b)), b);
            return;
        }
        if (method.equals("GET")) { error(out, 404, "NoSuchKey", "The specified key does not exist.", id, host); return; }
        // Only GET and PUT of an object are served. HEAD, DELETE and every other method get 405 in
        // this stub, while OSS also answers HeadObject and DeleteObject.
        if (!method.equals("PUT") || key.isEmpty()) { error(out, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", id, host); return; }

        String auth = h.getOrDefault("Authorization", "");
        // Only the V1 header signature is accepted. An OSS4-HMAC-SHA256 Authorization header, or a
        // presigned URL that carries its signature in the query, is refused here as anonymous
        // access, though OSS accepts both.
        if (!auth.startsWith("OSS ") || !auth.contains(":")) { error(out, 403, "AccessDenied", "AccessDenied: anonymous access is not allowed.", id, host); return; }
        String ak = auth.substring(4, auth.lastIndexOf(':')), signature = auth.substring(auth.lastIndexOf(':') + 1);
        Creds c = creds;
        if (!ak.equals(c.accessKeyId)) { error(out, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", id, host); return; }
        if (!c.securityToken.equals(h.get("x-oss-security-token"))) { error(out, 403, "InvalidSecurityToken", "The security token you provided is invalid.", id, host); return; }
        if (Instant.now().isAfter(c.expiration)) { error(out, 403, "SecurityTokenExpired", "The security token you provided has expired.", id, host); return; }
        // The Date header is signed but never compared with the clock, so an old or skewed request
        // still passes here. OSS refuses a request whose Date is more than 15 minutes off, with
        // RequestTimeTooSkewed.
        StringBuilder toSign = new StringBuilder(method).append('\n').append(h.getOrDefault("Content-MD5", "")).append('\n')
                .append(h.getOrDefault("Content-Type", "")).append('\n').append(h.getOrDefault("Date", "")).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        h.forEach((k, v) -> { if (k.toLowerCase().startsWith("x-oss-")) ossHeaders.put(k.toLowerCase(), v); });
        ossHeaders.forEach((k, v) -> toSign.append(k).append(':').append(v).append('\n'));
        // The canonical resource has no subresources because the query was already stripped from
        // the path. OSS includes signed subresources such as acl in it, so a request that uses
        // them is checked, and stored, differently here.
        toSign.append('/').append(bucket).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(c.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(signature)) { error(out, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", id, host); return; }
        if (h.containsKey("Content-MD5") && !h.get("Content-MD5").equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)))) {
            error(out, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.", id, host); return;
        }
        // Objects live only in this map, so they are gone when the process ends. OSS keeps them
        // until they are deleted.
        OBJECTS.put(key, body);
        TYPES.put(key, h.getOrDefault("Content-Type", "application/octet-stream"));
        System.out.println("[oss] PUT " + bucket + "/" + key + " (" + body.length + " bytes) stored");
        respond(out, 200, "OK", id, Map.of("ETag", etag(body)), new byte[0]);
    }

    private static String etag(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder("\"");
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02X", x));
        return sb.append('"').toString();
    }

    private static void error(OutputStream out, int status, String code, String message, String id, String host) throws IOException {
        System.out.println("[oss] refused: " + status + " " + code);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>" + host + "</HostId>\n</Error>\n";
        respond(out, status, status == 403 ? "Forbidden" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed" : "Bad Request",
                id, Map.of("Content-Type", "application/xml"), xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int status, String reason, String id, Map<String, String> extra, byte[] body) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Server", "AliyunOSS");
        h.put("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC)));
        h.putAll(extra);
        h.put("Content-Length", String.valueOf(body.length));
        h.put("Connection", "close");
        h.put("x-oss-request-id", id);
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        h.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
