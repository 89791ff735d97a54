package com.z.android.volley.toolbox;

import com.z.android.volley.Cache;
import com.z.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

  /** Nothing is cached here: the entry only carries the answer and its headers. */
  public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
    Cache.Entry entry = new Cache.Entry();
    entry.data = response.data;
    entry.etag = response.headers.get("ETag");
    entry.responseHeaders = response.headers;
    return entry;
  }

  /** The charset of the Content-Type header, or ISO-8859-1 when none is named. */
  public static String parseCharset(Map<String, String> headers) {
    String contentType = headers.get("Content-Type");
    if (contentType != null) {
      String[] params = contentType.split(";");
      for (int i = 1; i < params.length; i++) {
        String[] pair = params[i].trim().split("=");
        if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
          return pair[1].replace("\"", "");
        }
      }
    }
    return "ISO-8859-1";
  }
}
