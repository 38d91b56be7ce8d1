/*
 * One process-wide wrapper around a single Volley RequestQueue. Each helper builds a request,
 * gives it the current timeout with no retries, queues it and returns it so the caller can cancel
 * it. String requests send the configured User-Agent header; image requests do not.
 * setConnnectTimeOut affects only requests created after the call, while the user agent is read
 * from the field each time headers are built.
 */
package com.galnero.tickets;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class VolleyManager {

	private RequestQueue mRequestQueue;
	private static VolleyManager mVolleyManager = null;
	/**
	 * Milliseconds per attempt; 15000 by default.
	 */
	private int connectTime = 15 * 1000;
	private String userAgent;

	public void setConnnectTimeOut(int timeOut) {
		connectTime = timeOut;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	private VolleyManager() {
		// Needs GApp's context, so the first call should come after the Application has been
		// created.
		mRequestQueue = Volley.newRequestQueue(GApp.instance()
				.getApplicationContext());
	}

	/**
	 * Creates the manager on the first call and returns that same object afterwards.
	 */
	public static VolleyManager newInstance() {
		if (mVolleyManager == null) {
			mVolleyManager = new VolleyManager();
		}
		return mVolleyManager;
	}

	private <T> Request<T> add(Request<T> req) {
		return mRequestQueue.add(req);
	}

    public StringRequest StrGetRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest stringRequest = new UserAgentStringRequest(url, listener, errorListener);
		// Timeout connectTime, 0 retries, backoff 1.0: one attempt that fails after 15 s by
		// default.
		RetryPolicy policy = new DefaultRetryPolicy(connectTime, 0, 1.0f);
		stringRequest.setRetryPolicy(policy);
		add(stringRequest);
		return stringRequest;
	}

	public StringRequest StrPostRequest(String url, final  Map<String,String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest stringRequest = new UserAgentStringRequest(Request.Method.POST, url, listener, errorListener){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley form-encodes this map as the POST body.
				return map;
			}
		};
		RetryPolicy policy = new DefaultRetryPolicy(connectTime, 0, 1.0f);
		stringRequest.setRetryPolicy(policy);
		add(stringRequest);
		return stringRequest;
	}

	public ImageRequest ImageRequest(String url, Response.Listener<Bitmap> listener,
			int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		ImageRequest imageRequest = new ImageRequest(url, listener, maxWidth,
				maxHeight, scaleType, decodeConfig, errorListener);
		RetryPolicy policy = new DefaultRetryPolicy(connectTime, 0, 1.0f);
		imageRequest.setRetryPolicy(policy);
		add(imageRequest);
		return imageRequest;
	}

	/**
	 * Non-static so getHeaders can read the manager's userAgent field.
	 */
	private class UserAgentStringRequest extends StringRequest {

		public UserAgentStringRequest(String url,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(url, listener, errorListener);
		}

        public UserAgentStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Returns only this header, so no other headers are added.
			Map<String, String> headers = new HashMap<String, String>();
			// Put as null if setUserAgent was never called.
			headers.put("User-Agent", userAgent);
			return headers;
		}
	}

}
