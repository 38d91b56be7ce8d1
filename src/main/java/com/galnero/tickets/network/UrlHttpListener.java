package com.galnero.tickets.network;

import com.galnero.tickets.network.parser.ResultData;

/**
 * The answer to one request made through UrlHttpManager, on the main thread. taskId is the value
 * that the request returned; token is the caller's own tag.
 */
public interface UrlHttpListener<T> {

    /**
     * The server answered (HTTP 2xx); data.code holds the app-level result (0 = success).
     */
    void onSuccess(ResultData data, int taskId, int token);

    /**
     * No 2xx answer: responseCode is 0 when there was no connection, else the HTTP status.
     */
    void onFailure(int responseCode, String message, int taskId, int token);
}
