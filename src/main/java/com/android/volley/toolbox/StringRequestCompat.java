package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A string request that sends its parameters as a JSON body, or a ready form body.
 */
public class StringRequestCompat extends StringRequest {

	private final String mBody;
	private final String mContentType;

	public StringRequestCompat(int method, String url, Map<String, Object> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, method == Request.Method.GET && params != null ? VolleyUtil.resolve(url, params) : url, listener,
				errorListener);
		mBody = method == Request.Method.GET || params == null ? null : new JSONObject(params).toString();
		mContentType = "application/json; charset=utf-8";
	}

	public StringRequestCompat(String url, String body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, listener, errorListener);
		mBody = body;
		mContentType = "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public String getBodyContentType() {
		return mContentType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return mBody == null ? null : mBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
