package com.galnero.tickets.network;

import android.content.Context;

import com.galnero.common.network.BaseHttp;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.JsonParser;
import com.galnero.common.network.RequestParams;
import com.galnero.common.network.ResultListener;
import com.galnero.tickets.network.parser.ResultData;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request of UrlHttpManager: sends it through UrlHttpUtils and turns the reply envelope
 * {"code":..,"msg":..,"data":{..}} into a ResultData for the listener (on the main thread).
 */
public class HttpContext {

    private static final AtomicInteger TASK_ID = new AtomicInteger(0);

    /**
     * Stored only: nothing in the code shows what a notice would be, and the callers toast the
     * server's msg themselves.
     */
    private boolean isShowMsgNotice = true;

    public int get(String url, UrlHttpListener<?> listener, RequestParams params,
                   Class<? extends JsonParser> parserClass, int token) {
        return send(BaseHttp.HttpMethod.GET, url, listener, params, parserClass, token);
    }

    public int post(String url, UrlHttpListener<?> listener, RequestParams params,
                    Class<? extends JsonParser> parserClass, int token) {
        return send(BaseHttp.HttpMethod.POST, url, listener, params, parserClass, token);
    }

    public void download(String url, String target, boolean autoResume, DownlaodListener l) {
        new UrlHttpUtils().download(url, target, autoResume, l);
    }

    public void setShowMsgNotice(boolean isShowMsgNotice) {
        this.isShowMsgNotice = isShowMsgNotice;
    }

    /**
     * The platform's HTTP user agent (the http.agent property); null where it is not set.
     */
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    /**
     * Returns the new request's taskId. A reply that is no JSON object reaches onSuccess with code
     * ResultData.NET_DATA_PARSE_ERROR. Otherwise a new instance of parserClass (if any) parses the
     * whole body, which is also kept as the data string.
     */
    private int send(BaseHttp.HttpMethod method, String url, final UrlHttpListener<?> listener,
                     RequestParams params, final Class<? extends JsonParser> parserClass, final int token) {
        final int taskId = TASK_ID.incrementAndGet();
        new UrlHttpUtils().send(method, url, params, new ResultListener() {

            @Override
            public void onSuccess(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    listener.onSuccess(new ResultData(ResultData.NET_DATA_PARSE_ERROR, null, body), taskId, token);
                    return;
                }
                JsonParser parser = null;
                if (parserClass != null) {
                    try {
                        parser = parserClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parser != null) {
                        parser.parser(body);
                    }
                }
                ResultData data = new ResultData(json.optInt("code", ResultData.UNKNOWN_ERROR), parser, body);
                data.setMsg(json.optString("msg"));
                listener.onSuccess(data, taskId, token);
            }

            @Override
            public void onFailure(int httpCode, String info, Exception e) {
                listener.onFailure(httpCode, info, taskId, token);
            }
        });
        return taskId;
    }
}
