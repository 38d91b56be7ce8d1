/*
 * Carries a request outcome: a code, which is SUCCESS (0), a negative error, or UNKNOWN_ERROR by
 * default, together with the raw data text, a parser object, and an optional message and extra
 * object.
 */
package com.galnero.common.network;

public class ResultData {

	public static final int SUCCESS = 0;
	public static final int UNKNOWN_ERROR = -1;
	public static final int NET_DATA_PARSE_ERROR = -2;

	public int code = UNKNOWN_ERROR;
	public Object mParser = null;
	private final String dataStr;
	private String msg;
	private Object extraObj;

	public ResultData(int code, Object parser, String data) {
		this.code = code;
		mParser = parser;
		this.dataStr = data;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setExtraObj(Object obj) {
		this.extraObj = obj;
	}
	
	public Object getExtraObj() {
		return extraObj;
	}

	public String getDataStr() {
		return dataStr;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	/**
	 * The cast is unchecked and erased, so it cannot fail here; a wrong type shows up as a
	 * ClassCastException where the caller uses the result. Returns null when there is no parser.
	 */
	@SuppressWarnings("unchecked")
	public <E extends JsonParser> E inflater() {

		try {
			if (mParser != null) {
				return (E) mParser;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
