package com.galnero.common.network;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's name/value pairs of one request, in the order added: BaseUrlHttpUtils sends them
 * in the query string for GET and in the form body for POST.
 */
public class RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getParams() {
		return params;
	}
}
