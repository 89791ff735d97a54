/*
 * Form POST whose reply arrives as a String through StringRequest; this class only supplies the
 * body parameters, which Volley reads through getParams.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

import java.util.Map;

/**
 * Form POST of params; the answer body as a String.
 */
public class StringPostRequest extends StringRequest {
  private final Map<String, String> mParams;

  public StringPostRequest(String url, Map<String, String> params, Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(Method.POST, url, listener, errorListener);
    mParams = params;
  }

  @Override
  protected Map<String, String> getParams() {
    return mParams;
  }
}
