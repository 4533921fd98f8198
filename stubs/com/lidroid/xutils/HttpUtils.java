// Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils: sends HTTP requests with HttpURLConnection.
// send/download run on a worker thread and call back on the main thread; sendSync blocks.
// Every URL whose host ends in ".example" goes to the base URL in the system property
// "evrevia.backend" (path and query kept); unset, URLs go where they say.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    public HttpUtils() {
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(method, url, params, callBack, null, false));
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            return HttpHandler.openStream(HttpHandler.openConnection(method, url, params, 0));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(url, target, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, callback, target, autoResume));
    }

    private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
        handler.setFuture(EXECUTOR.submit(handler));
        return handler;
    }

    /** Points a URL whose host ends in ".example" at the "evrevia.backend" base, keeping path and query. */
    public static String rewriteUrl(String url) {
        String backend = System.getProperty("evrevia.backend");
        if (backend == null || backend.length() == 0 || url == null) {
            return url;
        }
        try {
            URL u = new URL(url);
            if (u.getHost().toLowerCase().endsWith(".example")) {
                String base = backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend;
                String file = u.getFile();
                return base + (file.startsWith("/") ? file : "/" + file);
            }
        } catch (MalformedURLException e) {
            // not an absolute URL: left as it is
        }
        return url;
    }
}
