// Stand-in for xUtils 2 HTTP (com.lidroid.xutils): a small working replacement, not the library.
package com.lidroid.xutils.exception;

/**
 * A failed request: the exception code is 0 when no HTTP answer came (no connection, bad URL,
 * timeout), else the HTTP status of the answer.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
