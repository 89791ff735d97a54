package com.z.android.volley.toolbox;

import com.z.android.volley.NetworkResponse;
import com.z.android.volley.Request;
import com.z.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
  private final Response.Listener<String> mListener;

  public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    this(Method.GET, url, listener, errorListener);
  }

  protected StringRequest(int method, String url, Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    mListener = listener;
  }

  @Override
  protected void deliverResponse(String response) {
    mListener.onResponse(response);
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      parsed = new String(response.data);
    }
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }
}
