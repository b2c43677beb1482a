/*
 * Intercepts each OkHttp call and, at printLevel BASIC or above, writes one log message for the
 * request and one for the response or failure. intercept reads the level once, logs the request
 * before proceeding, times only chain.proceed, then logs the response; logRequest and logResponse
 * build the whole text in a StringBuilder and pass it to log in one call. Both setters may run on
 * any thread, since the fields are volatile and take effect on the next call. Body text, decoded
 * with the declared charset or UTF-8, is cut at MAX_BODY_LOG bytes.
 */
package com.taldalin.bbc.net;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs requests and responses through java.util.logging under the given tag. The print level picks
 * how much is written, the colour level is the java.util.logging level the lines are logged at.
 */
public class HttpLoggingInterceptor implements Interceptor {
    /** Bodies longer than this are cut in the log. */
    private static final long MAX_BODY_LOG = 1024L * 1024L;

    public enum Level {
        /** Nothing is logged. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Request and response lines and their headers. */
        HEADERS,
        /** Request and response lines, headers and bodies. */
        BODY
    }

    private final Logger logger;
    /**
     * Starts at NONE, so nothing is logged until setPrintLevel is called.
     */
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    /**
     * Rejecting null keeps the level checks in intercept from ever seeing it.
     */
    public void setPrintLevel(Level level) {
        if (level == null) throw new NullPointerException("printLevel == null");
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        if (level == null) throw new NullPointerException("colorLevel == null");
        colorLevel = level;
    }

    private void log(String message) {
        // Level.OFF as the colour level means no line is written.
        if (colorLevel == java.util.logging.Level.OFF) return;
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once, so one call uses one level even if setPrintLevel runs during it.
        Level level = printLevel;
        // At OFF, log() would drop the text anyway, so none is built.
        if (level == Level.NONE || colorLevel == java.util.logging.Level.OFF) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        // Logged before proceeding, so a failed call still shows its request. chain.connection()
        // is null outside the network chain, and HTTP_1_1 is shown instead.
        logRequest(request, chain.connection(), logHeaders, logBody);

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Logged, then rethrown unchanged, so the caller sees the same exception.
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        logResponse(response, tookMs, logHeaders, logBody);
        return response;
    }

    private void logRequest(Request request, Connection connection, boolean logHeaders, boolean logBody) {
        RequestBody body = request.body();
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(request.method()).append(' ').append(request.url()).append(' ').append(protocol);
        if (logHeaders) {
            appendHeaders(sb, request.headers());
            if (body != null) {
                try {
                    MediaType type = body.contentType();
                    // Body type and length are added only when no explicit header already shows
                    // them.
                    if (type != null && request.header("Content-Type") == null) {
                        sb.append("\nContent-Type: ").append(type);
                    }
                    if (body.contentLength() != -1 && request.header("Content-Length") == null) {
                        sb.append("\nContent-Length: ").append(body.contentLength());
                    }
                } catch (IOException ignored) {
                    // the length is only shown when it can be told
                }
            }
        }
        if (logBody && body != null) {
            // Writing such a body into the buffer would use up its only write and leave the real
            // request without it.
            if (body.isDuplex() || body.isOneShot()) {
                sb.append("\n(body not logged: it can be written only once)");
            } else {
                try {
                    Buffer buffer = new Buffer();
                    // The whole body is copied into memory; only the logged text is cut at
                    // MAX_BODY_LOG.
                    body.writeTo(buffer);
                    sb.append('\n').append(readText(buffer, charsetOf(body.contentType())));
                } catch (IOException e) {
                    sb.append("\n(body not logged: ").append(e).append(')');
                }
            }
        }
        sb.append("\n--> END ").append(request.method());
        log(sb.toString());
    }

    private void logResponse(Response response, long tookMs, boolean logHeaders, boolean logBody) {
        StringBuilder sb = new StringBuilder();
        sb.append("<-- ").append(response.code());
        // The reason phrase can be empty, as in HTTP/2, so it and its space are skipped.
        if (!response.message().isEmpty()) sb.append(' ').append(response.message());
        sb.append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (logHeaders) {
            appendHeaders(sb, response.headers());
        }
        if (logBody) {
            try {
                // peekBody copies at most MAX_BODY_LOG bytes without consuming the response, so
                // the caller can still read the body; a 3 MiB answer logs its first MiB with no
                // size suffix.
                ResponseBody peeked = response.peekBody(MAX_BODY_LOG);
                Buffer buffer = new Buffer();
                buffer.write(peeked.bytes());
                sb.append('\n').append(readText(buffer, charsetOf(peeked.contentType())));
            } catch (IOException e) {
                sb.append("\n(body not logged: ").append(e).append(')');
            }
        }
        sb.append("\n<-- END HTTP");
        log(sb.toString());
    }

    /**
     * Goes by index, so a repeated header name gets one line per value.
     */
    private static void appendHeaders(StringBuilder sb, Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            sb.append('\n').append(headers.name(i)).append(": ").append(headers.value(i));
        }
    }

    /**
     * "application/json" has no charset and gives UTF-8; "text/plain; charset=ISO-8859-1" gives
     * ISO-8859-1.
     */
    private static Charset charsetOf(MediaType type) {
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : null;
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    /**
     * An empty buffer gives "(empty body)". A 2 MiB request body logs its first 1048576 bytes
     * followed by "…(2097152 bytes)". readString consumes what it reads from the buffer.
     */
    private static String readText(Buffer buffer, Charset charset) throws IOException {
        long size = buffer.size();
        if (size == 0) return "(empty body)";
        String text = buffer.readString(Math.min(size, MAX_BODY_LOG), charset);
        return size > MAX_BODY_LOG ? text + "…(" + size + " bytes)" : text;
    }
}
