/*
 * Adapts the app's BaseHttp interface to a single xUtils HttpUtils instance, which is shared by
 * every call made through one object. send maps GET or POST and the caller's name/value pairs onto
 * xUtils request parameters, then lets the subclass add shared parameters through setFormatParams.
 * It logs the request when logging is on, and returns the response to the listener as a string.
 * download writes to a "_cache" file next to the target and renames it to the target name once the
 * transfer succeeds. The constructor turns off both caching and retries.
 */
package com.galnero.common.network;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnero.tickets.utils.LogUtil;

import java.io.File;

import org.apache.http.NameValuePair;

public abstract class BaseUrlHttpUtils<T> implements BaseHttp {
	
	private boolean isShowMsgNotice = true;
	private com.lidroid.xutils.HttpUtils httpUtils;
	/**
	 * An expiry of 0 sends every GET to the network instead of serving it from the xUtils cache. A
	 * retry count of 0 makes a failed request fail at once, unless configRequestRetryCount raises
	 * the count later.
	 */
	public BaseUrlHttpUtils() {
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
	}
	
	public void configRequestRetryCount(int count){
		httpUtils.configRequestRetryCount(count);
	}
	
	/**
	 * Builds "&name=value" for each query parameter, with no encoding, for log lines only. For
	 * example, version=1 and uid=7 give "&version=1&uid=7", and an empty list gives "".
	 */
	public static String getRequestParamsStr(com.lidroid.xutils.http.RequestParams requestParams) {
		StringBuffer sb = new StringBuffer();
		for(NameValuePair pair : requestParams.getQueryStringParams()){
			sb.append("&").append(pair.getName()).append("=").append(pair.getValue());
		}
		return sb.toString();
	}
	
	@Override
	public void send(final HttpMethod method, final String url, RequestParams params,
			final ResultListener listener) {
		// Only GET and POST are mapped onto xUtils methods.
		HttpRequest.HttpMethod httpMethod = null;
		com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
		if(method == BaseHttp.HttpMethod.GET){
			httpMethod = com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET;
		}else if(method == BaseHttp.HttpMethod.POST){
			httpMethod = com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST;
		}
		
		// GET pairs go into the query string and POST pairs into the form body. A null or empty
		// list adds nothing, but params itself is dereferenced, so it must not be null.
		if(params.getParams()!=null && params.getParams().size() > 0){
			if(method == BaseHttp.HttpMethod.GET){
				for(NameValuePair pair : params.getParams()){
					requestParams.addQueryStringParameter(pair.getName(), pair.getValue());
				}
			}else if(method == BaseHttp.HttpMethod.POST){
				for(NameValuePair pair : params.getParams()){
					requestParams.addBodyParameter(pair.getName(), pair.getValue());
				}
			}
		}
		
		// Runs after the caller's pairs are added, so the shared parameters come after them.
		// Subclasses add them as query parameters even for POST.
		setFormatParams(requestParams);
		
		if(LogUtil.LOGON){
			if(method == BaseHttp.HttpMethod.GET){
				StringBuffer sb = new StringBuffer(url);
				sb.append("?");
				sb.append(getRequestParamsStr( requestParams));
				LogUtil.show("URL REQUEST get url=" + sb.toString());
			}else if(method == BaseHttp.HttpMethod.POST){
				// The POST log line shows the query string, then "------>", then the body pairs.
				StringBuffer sb = new StringBuffer(url);
				sb.append("?");
				sb.append(getRequestParamsStr(requestParams));
				sb.append("------>"); 
				if(requestParams.getBodyParams() != null){
					for(NameValuePair pair:requestParams.getBodyParams()){
						sb.append("&").append(pair.getName()).append("=").append(pair.getValue());
					}
				}
				LogUtil.show("URL REQUEST post url=" + sb.toString());
			}
		}
		
		httpUtils.send(httpMethod, url, requestParams, new RequestCallBack<T>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				// 只保留冒号前的错误描述
				if(!TextUtils.isEmpty(msg)){
					// Keeps only the text before the first colon, so "Not Found: detail" becomes
					// "Not Found". The index > 0 check leaves a message unchanged if it has no
					// colon or starts with one.
					int index = msg.indexOf(":");
					if(index > 0){
						msg = msg.substring(0, index);
					}
				}
				
				LogUtil.show("URL RESPONSE FAIL url=" + url+ "------> error:"+error.toString()+"------>msg:"+msg);
				// The listener receives the xUtils exception code, the shortened message and the
				// exception itself.
				listener.onFailure(error.getExceptionCode(), msg, error);
			}

			@Override
			public void onSuccess(ResponseInfo<T> responseInfo) {
				String resultStr = null;
				// A null result reaches the listener as a null string.
				if(responseInfo.result != null){
					resultStr = responseInfo.result.toString();
				}
				LogUtil.show("URL RESPONSE onSuccess url=" + url +"------>"+ resultStr);
				listener.onSuccess(resultStr);
			}
		});
		
	}
	
	@Override
	public void download(final String url,final String target,boolean autoResume,final  DownlaodListener downlaodListener) {
		// The download goes to "<target>_cache", so a partial download never sits under the target
		// name.
		final String tempTraget = target+"_cache";
		httpUtils.download(url, tempTraget,autoResume, new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtil.show("url=" + url+" ----> download onSuccess");
				File oleFile = new File(tempTraget);
				File newFile = new File(target);
				// The cached file is moved to the target name only after the whole transfer ends.
				oleFile.renameTo(newFile);
				// Each callback checks for a null listener, so the listener is optional.
				if(downlaodListener != null){
					downlaodListener.onSuccess(newFile);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.show("url=" + url+" ----> download onFailure");
				if(downlaodListener != null){
					downlaodListener.onFailure(msg);
				}
			}

			@Override
			public void onStart() {
				LogUtil.show("url=" + url+" ----> download onStart");
				if(downlaodListener != null){
					downlaodListener.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(downlaodListener != null){
					downlaodListener.onLoading(total, current,isUploading);
				}
			}
		});
	}
	
	/**
	 * Hook that send calls on every request after the caller's pairs are added, so it can attach
	 * shared parameters.
	 */
	public abstract void setFormatParams(com.lidroid.xutils.http.RequestParams requestParams);
}
