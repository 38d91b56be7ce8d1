package com.galnero.common.network;

/**
 * The HTTP operations that the app's network layer offers; BaseUrlHttpUtils carries them out.
 */
public interface BaseHttp {

	public enum HttpMethod {
		GET, POST
	}

	public void send(HttpMethod method, String url, RequestParams params, ResultListener listener);

	public void download(String url, String target, boolean autoResume, DownlaodListener l);
}
