package com.z.android.volley.toolbox;

import com.z.android.volley.AuthFailureError;

/**
 * getAuthToken may fail with AuthFailureError; invalidateAuthToken discards the given token.
 */
public interface Authenticator {
  public String getAuthToken() throws AuthFailureError;
  public void invalidateAuthToken(String authToken);
}
