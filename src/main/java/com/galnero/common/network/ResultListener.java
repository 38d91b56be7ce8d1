/*
 * Callback for a request: the body text on success, or the HTTP code, info and exception on
 * failure.
 */
package com.galnero.common.network;

public interface ResultListener {
	public void onSuccess(String body);

	public void onFailure(int httpCode, String info, Exception e);
}
