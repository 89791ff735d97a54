package com.z.android.volley;

@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
  public NetworkError() {
  }

  public NetworkError(Throwable cause) {
    super(cause);
  }
}
