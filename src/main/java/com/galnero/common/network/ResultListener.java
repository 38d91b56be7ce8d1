package com.galnero.common.network;

/**
 * Success delivers text; failures carry the HTTP code, message and exception.
 */
public interface ResultListener {
	public void onSuccess(String argsParse);

	public void onFailure(int httpCode, String info, Exception e);
}
