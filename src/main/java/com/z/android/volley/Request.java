package com.z.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {
  private static final String PARAMS_ENCODING = "UTF-8";

  public interface Method {
    int GET = 0;
    int POST = 1;
  }

  private final int mMethod;
  private final String mUrl;
  private final Response.ErrorListener mErrorListener;
  private volatile boolean mCanceled = false;
  private Object mTag;

  public Request(int method, String url, Response.ErrorListener listener) {
    mMethod = method;
    mUrl = url;
    mErrorListener = listener;
  }

  public int getMethod() {
    return mMethod;
  }

  public String getUrl() {
    return mUrl;
  }

  /** There is no response cache: every request goes to the network. */
  public void setShouldCache(boolean shouldCache) {
  }

  public void setTag(Object tag) {
    mTag = tag;
  }

  public Object getTag() {
    return mTag;
  }

  public void cancel() {
    mCanceled = true;
  }

  public boolean isCanceled() {
    return mCanceled;
  }

  protected Map<String, String> getParams() throws AuthFailureError {
    return null;
  }

  public String getBodyContentType() {
    return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
  }

  public byte[] getBody() throws AuthFailureError {
    Map<String, String> params = getParams();
    if (params == null || params.size() == 0) {
      return null;
    }
    StringBuilder encoded = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (encoded.length() > 0) {
          encoded.append('&');
        }
        encoded.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
            .append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING));
      }
      return encoded.toString().getBytes(PARAMS_ENCODING);
    } catch (UnsupportedEncodingException uee) {
      throw new RuntimeException("Encoding not supported: " + PARAMS_ENCODING, uee);
    }
  }

  protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

  protected abstract void deliverResponse(T response);

  public void deliverError(VolleyError error) {
    if (mErrorListener != null) {
      mErrorListener.onErrorResponse(error);
    }
  }
}
