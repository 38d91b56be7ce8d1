// Stand-in for xUtils 2 HTTP (com.lidroid.xutils): a small working replacement, not the library.
package com.lidroid.xutils.http;

/**
 * The result of a request that the server answered with a 2xx status: the body text for send,
 * the written file for download.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
