/*
 * Sends a form POST through Volley and turns the reply body into an object of the given class with
 * Gson. Volley takes the body from getParams, then calls parseNetworkResponse to decode the bytes
 * with the charset named in the response headers and parse them, and finally passes the parsed
 * value to deliverResponse. An unsupported charset or malformed JSON becomes a ParseError, which
 * goes to the error listener instead.
 */
package com.android.volley.toolbox;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Form POST of params (may be null); the answer body parsed by Gson into clazz.
 */
public class GsonPostRequest<T> extends Request<T> {
  /**
   * One Gson per request, used only when the reply is parsed.
   */
  private final Gson mGson = new Gson();
  private final Map<String, String> mParams;
  private final Class<T> mClazz;
  private final Response.Listener<T> mListener;

  public GsonPostRequest(String url, Map<String, String> params, Class<T> clazz,
      Response.Listener<T> listener, Response.ErrorListener errorListener) {
    super(Method.POST, url, errorListener);
    mParams = params;
    mClazz = clazz;
    mListener = listener;
  }

  @Override
  protected Map<String, String> getParams() {
    return mParams;
  }

  @Override
  protected void deliverResponse(T response) {
    mListener.onResponse(response);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      // The cache entry comes from the response headers; BaseActivity still turns caching off for
      // the requests it sends.
      return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JsonSyntaxException e) {
      return Response.error(new ParseError(e));
    }
  }
}
