// Stand-in for xUtils 2.x com.lidroid.xutils.http.client.HttpRequest: the project uses only its
// HttpMethod enum (the request method HttpUtils sends).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
