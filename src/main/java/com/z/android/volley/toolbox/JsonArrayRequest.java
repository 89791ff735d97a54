package com.z.android.volley.toolbox;

import com.z.android.volley.NetworkResponse;
import com.z.android.volley.ParseError;
import com.z.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

  /**
   * Always a GET with a null body.
   */
  public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
    // 0: GET
    super(0, url, null, listener, errorListener);
  }

  @Override
  protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
  	Response<JSONArray> result;
    try {
      // Decodes with the charset named in the response headers.
      String jsonString =
          new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      // An unsupported charset becomes a ParseError instead of escaping as an exception.
      result = Response.error(new ParseError(e));
    } catch (JSONException je) {
      // Malformed JSON is likewise returned as a ParseError.
      result = Response.error(new ParseError(je));
    }
    
    return result;
  }
}
