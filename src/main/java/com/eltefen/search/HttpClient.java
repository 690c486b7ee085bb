/*
 * Thin HttpURLConnection helpers: a HEAD or GET probe for Content-Length, and GET or form-encoded
 * POST requests that read the whole answer body as text. Each call opens its own connection with
 * connect and read timeouts, accepts only 2xx statuses and disconnects in its finally block,
 * whatever the outcome.
 */
package com.eltefen.search;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plain HTTP calls for the resolvers. Failures give -1 or null; only an interrupt of the calling
 * thread is thrown, so a cancelled download stops at its next request.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The Content-Length of a URL, or -1 when it does not answer with success.
     * @param useProxy no proxy is configured, so this is ignored
     * @param fullGet probe with GET instead of HEAD
     * @param connRef receives the open connection, when given
     * @param timeoutSeconds connect and read timeout
     */
    static long fetchContentLength(String url, boolean useProxy, boolean fullGet, AtomicReference<HttpURLConnection> connRef, int timeoutSeconds) throws InterruptedIOException {
        if (url == null) return -1;
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeoutSeconds * 1000);
            conn.setRequestMethod(fullGet ? "GET" : "HEAD");
            // The connection is handed out before getResponseCode blocks, so the holder can see it
            // while the request is still waiting; it is disconnected in finally all the same.
            if (connRef != null) connRef.set(conn);
            // Integer division keeps the status class: 206 gives 2 and passes, 304 gives 3 and
            // returns -1. getContentLengthLong itself gives -1 when the answer carries no length.
            return conn.getResponseCode() / 100 == 2 ? conn.getContentLengthLong() : -1;
        } catch (IOException | IllegalArgumentException e) {
            // A malformed URL or network error lands here; only when the thread's interrupt flag
            // is set does it become InterruptedIOException, otherwise the probe reports -1.
            checkInterrupted(url);
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static boolean isReachable(String url) throws InterruptedIOException {
        // A 10 second HEAD probe; an unknown or zero length counts as unreachable, just like an
        // error status.
        return fetchContentLength(url, false, false, null, 10) > 0;
    }

    static String get(String url) throws InterruptedIOException {
        return getWithHeaders(url, null);
    }

    static String getWithHeaders(String url, Map<String, String> headers) throws InterruptedIOException {
        return request(url, null, headers);
    }

    /**
     * A form-encoded POST; the body of the answer, or null.
     */
    static String post(String url, Map<String, String> form, Map<String, String> headers) throws InterruptedIOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            // Keys and values are URL-encoded in UTF-8 and joined with '&' in map order, so {q: "a
            // b", n: 1} becomes q=a+b&n=1; a null value is sent as the text null.
            body.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), StandardCharsets.UTF_8));
        }
        return request(url, body.toString(), headers);
    }

    private static String request(String url, String form, Map<String, String> headers) throws InterruptedIOException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (form != null) {
                conn.setDoOutput(true);
                // Set after the caller's headers, so it overrides any Content-Type they passed.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A non-2xx answer returns null without its body being read.
            if (conn.getResponseCode() / 100 != 2) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until read returns -1 and decodes the whole body as UTF-8, whatever
                // charset the response declares.
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                return data.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException | IllegalArgumentException e) {
            checkInterrupted(url);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        return conn;
    }

    private static void checkInterrupted(String url) throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException(url);
    }
}
