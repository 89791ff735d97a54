package com.z.android.volley.toolbox;

import com.z.android.volley.Request;
import com.z.android.volley.Response;

import java.io.UnsupportedEncodingException;

public abstract class JsonRequest<T> extends Request<T> {
  private static final String PROTOCOL_CHARSET = "utf-8";

  private final Response.Listener<T> mListener;
  private final String mRequestBody;

  public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    mListener = listener;
    mRequestBody = requestBody;
  }

  @Override
  protected void deliverResponse(T response) {
    mListener.onResponse(response);
  }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=" + PROTOCOL_CHARSET;
  }

  @Override
  public byte[] getBody() {
    try {
      return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
    } catch (UnsupportedEncodingException uee) {
      return null;
    }
  }
}
