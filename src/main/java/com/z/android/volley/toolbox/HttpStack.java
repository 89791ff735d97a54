package com.z.android.volley.toolbox;

import com.z.android.volley.AuthFailureError;
import com.z.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {

  /**
   * additionalHeaders are sent along with the request; transport failures surface as IOException.
   */
  public HttpResponse performRequest(Request<?> request,
	                                   Map<String, String> additionalHeaders)
	    throws IOException, AuthFailureError;
}
