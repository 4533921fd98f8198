// Stand-in for xUtils 2.x com.lidroid.xutils.http.HttpHandler: one request HttpUtils runs on a
// worker thread (HttpURLConnection), reporting to its RequestCallBack on the main thread; a download
// writes the body to a file. cancel() stops it and drops the remaining callbacks.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT = 15 * 1000;
    /**
     * The progress interval is fixed at one second here; xUtils takes it from the callback's own
     * rate setting, which defaults to 1000 ms, and this stub's RequestCallBack has no such
     * setting.
     */
    private static final long LOADING_RATE = 1000;
    private static Handler mainHandler;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoResume;

    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;
    private volatile Future<?> future;

    /** target == null: the body is read as a String; otherwise it is downloaded to that file. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, String target, boolean autoResume) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoResume = autoResume;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    /**
     * Cancelling here stops the transfer and silently drops every callback still to come, while
     * xUtils's HttpHandler also reports the cancel through RequestCallBack.onCancelled, which this
     * stub's callback does not have.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            if (target == null) {
                connection = openConnection(method, url, params, 0);
                checkStatus(connection);
                InputStream in = connection.getInputStream();
                String body;
                try {
                    body = new String(ResponseStream.readAll(in), charsetOf(connection));
                } finally {
                    in.close();
                    connection.disconnect();
                }
                postSuccess(body);
            } else {
                download();
            }
        } catch (HttpException e) {
            postFailure(e, e.getMessage());
        } catch (IOException e) {
            postFailure(new HttpException(e), e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void postSuccess(Object result) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void postFailure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void postLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false because a POST body is written inside openConnection
                // with no progress reported, whereas xUtils also reports upload progress with
                // isUploading set to true.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void download() throws IOException, HttpException {
        File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long start = autoResume && file.isFile() ? file.length() : 0;
        connection = openConnection(method, url, params, start);
        int code = connection.getResponseCode();
        if (code == 416 && start > 0) {
            // The requested range starts at the end: the file is already complete.
            connection.disconnect();
            postSuccess(file);
            return;
        }
        code = checkStatus(connection);
        boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        long current = append ? start : 0;
        long length = connection.getContentLength();
        long total = length < 0 ? -1 : length + current;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            postLoading(total, current);
            long lastUpdate = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            int len;
            while (!cancelled && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                if (now - lastUpdate >= LOADING_RATE) {
                    lastUpdate = now;
                    postLoading(total, current);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        postLoading(total < 0 ? current : total, current);
        postSuccess(file);
    }

    private void post(final Runnable runnable) {
        if (cancelled) {
            return;
        }
        synchronized (HttpHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    /** A status of 300 or more fails the request with that status as exception code. */
    static int checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            String reason = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(code, reason);
        }
        return code;
    }

    /** Sends the request (URL rewritten by HttpUtils, query parameters appended, body written). */
    public static HttpURLConnection openConnection(HttpRequest.HttpMethod method, String url,
                                                   RequestParams params, long rangeStart) throws IOException {
        String fullUrl = HttpUtils.rewriteUrl(url);
        if (params != null && !params.queryStringParams.isEmpty()) {
            fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + RequestParams.format(params.queryStringParams);
        }
        // Each request is made once through HttpURLConnection with no retry, unlike xUtils's
        // HttpUtils, which retries failed requests by default.
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.toString());
        if (rangeStart > 0) {
            conn.setRequestProperty("RANGE", "bytes=" + rangeStart + "-");
        }
        if (method == HttpRequest.HttpMethod.POST && params != null) {
            if (!params.fileParams.isEmpty()) {
                writeMultipart(conn, params);
            } else if (!params.bodyParams.isEmpty()) {
                byte[] body = RequestParams.format(params.bodyParams).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        }
        return conn;
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----xUtilsBoundary" + Long.toHexString(System.currentTimeMillis());
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            for (String[] param : params.bodyParams) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param[0] + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                out.write((param[1] == null ? "" : param[1]).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (RequestParams.FileParam param : params.fileParams) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.name + "\"; filename=\""
                        + param.file.getName() + "\"\r\n"
                        + "Content-Type: " + (param.mimeType == null ? "application/octet-stream" : param.mimeType)
                        + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(param.file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** Charset named in the Content-Type header, UTF-8 when none is given. */
    static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /** Used by HttpUtils.sendSync: the open response, or an HttpException for a status of 300 or more. */
    public static ResponseStream openStream(HttpURLConnection conn) throws IOException, HttpException {
        checkStatus(conn);
        return new ResponseStream(conn);
    }
}
