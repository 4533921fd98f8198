// Stand-in for xUtils 2.x com.lidroid.xutils.http.RequestParams: the parameters of an HttpUtils
// request. Query-string parameters go on the URL; body parameters are sent form-urlencoded (UTF-8),
// or as multipart/form-data when a file was added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only query-string, text body and file parameters are kept, whereas xUtils's RequestParams also
 * takes request headers and a charset, which this stub does not have.
 */
public class RequestParams {

    final List<String[]> queryStringParams = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final List<FileParam> fileParams = new ArrayList<FileParam>();

    static final class FileParam {
        final String name;
        final File file;
        final String mimeType;

        FileParam(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        fileParams.add(new FileParam(key, file, mimeType));
    }

    /** name=value pairs joined with '&', each URL-encoded in UTF-8 (a null value gives "name="). */
    static String format(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
                if (param[1] != null) {
                    sb.append(URLEncoder.encode(param[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] param : queryStringParams) {
            sb.append(param[0]).append('=').append(param[1]).append('&');
        }
        for (String[] param : bodyParams) {
            sb.append(param[0]).append('=').append(param[1]).append('&');
        }
        for (FileParam param : fileParams) {
            sb.append(param.name).append('=').append(param.file).append('&');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
