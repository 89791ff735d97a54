package com.z.android.volley;

/**
 * Failures of the call surface as VolleyError.
 */
public interface Network {
  /** Performs the specified request. */
  public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
