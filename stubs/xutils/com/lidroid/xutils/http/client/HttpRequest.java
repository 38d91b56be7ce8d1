// Stand-in for xUtils 2 HTTP (com.lidroid.xutils): a small working replacement, not the library.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
