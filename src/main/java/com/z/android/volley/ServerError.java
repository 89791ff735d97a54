package com.z.android.volley;

public class ServerError extends VolleyError {
  /**
   * Keeps the NetworkResponse for callers; the no-argument form carries none.
   */
  public ServerError(NetworkResponse networkResponse) {
    super(networkResponse);
  }

  public ServerError() {
  }
}
