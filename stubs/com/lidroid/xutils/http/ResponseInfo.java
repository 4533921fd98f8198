// Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo: the result of a finished request
// handed to RequestCallBack.onSuccess (the body as String, or the downloaded File).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
