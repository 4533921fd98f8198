// Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseStream: the open response of
// HttpUtils.sendSync.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;
    private final InputStream baseStream;

    ResponseStream(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.baseStream = connection.getInputStream();
    }

    /** Reads the whole body in the response charset (UTF-8 when none is given) and closes the stream. */
    public String readString() throws IOException {
        try {
            return new String(readAll(baseStream), HttpHandler.charsetOf(connection));
        } finally {
            close();
        }
    }

    public void close() throws IOException {
        try {
            baseStream.close();
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
