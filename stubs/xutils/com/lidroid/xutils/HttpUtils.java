// Stand-in for xUtils 2 HTTP (com.lidroid.xutils): a small working replacement, not the library.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Real HTTP through HttpURLConnection, one background thread per request, every callback posted
 * to the main looper. The connection uses the JVM's default proxy selection (http.proxyHost /
 * http.proxyPort). Nothing is cached.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15 * 1000;
    private static final int PROGRESS_INTERVAL_MS = 200;

    private int retryCount = 0;

    /**
     * This stand-in keeps no cache, so every request goes to the network whatever the expiry.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    /**
     * This stand-in keeps no cache, so every request goes to the network whatever the expiry.
     */
    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    /**
     * How many times a request is sent again after it got no HTTP answer (an I/O error). An HTTP
     * answer with a non-2xx status is not retried.
     */
    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * Sends the request; a 2xx answer reaches onSuccess with the body as text (UTF-8), any other
     * status reaches onFailure with that status, no answer reaches onFailure with code 0.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        run("xutils-send", callBack, new Attempt<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T run(Handler handler) throws IOException, HttpException {
                return (T) sendOnce(method, url, params);
            }
        });
    }

    /**
     * Downloads url into target. With autoResume and an existing file, asks for the rest with a
     * Range header and appends when the server answers 206; any other 2xx answer rewrites the
     * file.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final RequestCallBack<File> callBack) {
        run("xutils-download", callBack, new Attempt<File>() {
            @Override
            public File run(Handler handler) throws IOException, HttpException {
                return downloadOnce(url, target, autoResume, handler, callBack);
            }
        });
    }

    /** One try of a request, on the background thread. */
    private interface Attempt<T> {
        T run(Handler handler) throws IOException, HttpException;
    }

    /**
     * Runs the attempt on a new thread, again after an I/O error up to the retry count, and posts
     * onStart, then onSuccess or onFailure, to the main looper.
     */
    private <T> void run(String name, final RequestCallBack<T> callBack, final Attempt<T> attempt) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                postStart(handler, callBack);
                int tries = 0;
                while (true) {
                    try {
                        final T result = attempt.run(handler);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<T>(result));
                            }
                        });
                        return;
                    } catch (HttpException e) {
                        postFailure(handler, callBack, e);
                        return;
                    } catch (Exception e) {
                        if (tries++ >= retryCount) {
                            postFailure(handler, callBack, new HttpException(e.getMessage(), e));
                            return;
                        }
                    }
                }
            }
        }, name).start();
    }

    private static String sendOnce(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = open(url, params);
        try {
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = encode(params.getBodyParams()).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            checkStatus(conn);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static File downloadOnce(String url, String target, boolean autoResume, Handler handler,
                                     final RequestCallBack<File> callBack) throws IOException, HttpException {
        File file = new File(target);
        long existing = autoResume && file.exists() ? file.length() : 0;
        HttpURLConnection conn = open(url, null);
        try {
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = checkStatus(conn);
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = conn.getContentLength();
            final long total = length < 0 ? -1 : length + current;
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                long lastPost = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postLoading(handler, callBack, total, current);
                    }
                }
                postLoading(handler, callBack, total, current);
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, RequestParams params) throws IOException {
        String fullUrl = url;
        if (params != null && params.getQueryStringParams().size() > 0) {
            fullUrl = url + (url != null && url.contains("?") ? "&" : "?") + encode(params.getQueryStringParams());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Returns the status of a 2xx answer; any other status throws HttpException with it.
     */
    private static int checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        return code;
    }

    private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void postStart(Handler handler, final RequestCallBack<?> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total,
                                    final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
