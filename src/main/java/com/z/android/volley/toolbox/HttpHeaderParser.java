package com.z.android.volley.toolbox;

import com.z.android.volley.Cache;
import com.z.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

  /**
   * Returns null when the response forbids caching (no-cache / no-store).
   */
  public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
    long now = System.currentTimeMillis();
    Map<String, String> headers = response.headers;
    long serverDate = 0;
    long serverExpires = 0;
    long maxAge = 0;
    boolean hasCacheControl = false;

    String headerValue = headers.get("Date");
    if (headerValue != null) {
      serverDate = parseDateAsEpoch(headerValue);
    }
    headerValue = headers.get("Cache-Control");
    if (headerValue != null) {
      hasCacheControl = true;
      for (String token : headerValue.split(",")) {
        token = token.trim();
        if (token.equals("no-cache") || token.equals("no-store")) {
          return null;
        } else if (token.startsWith("max-age=")) {
          try {
            maxAge = Long.parseLong(token.substring(8));
          } catch (NumberFormatException e) {
          }
        } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
          maxAge = 0;
        }
      }
    }
    headerValue = headers.get("Expires");
    if (headerValue != null) {
      serverExpires = parseDateAsEpoch(headerValue);
    }

    long softExpire = 0;
    if (hasCacheControl) {
      softExpire = now + maxAge * 1000;
    } else if (serverDate > 0 && serverExpires >= serverDate) {
      softExpire = now + (serverExpires - serverDate);
    }

    Cache.Entry entry = new Cache.Entry();
    entry.data = response.data;
    entry.etag = headers.get("ETag");
    entry.softTtl = softExpire;
    entry.ttl = softExpire;
    entry.serverDate = serverDate;
    entry.responseHeaders = headers;
    return entry;
  }

  /** RFC 1123 date, or 0 when it does not parse. */
  public static long parseDateAsEpoch(String dateStr) {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    try {
      return format.parse(dateStr).getTime();
    } catch (ParseException e) {
      return 0;
    }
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
