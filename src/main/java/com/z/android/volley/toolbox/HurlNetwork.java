package com.z.android.volley.toolbox;

import com.z.android.volley.Network;
import com.z.android.volley.NetworkError;
import com.z.android.volley.NetworkResponse;
import com.z.android.volley.NoConnectionError;
import com.z.android.volley.Request;
import com.z.android.volley.ServerError;
import com.z.android.volley.TimeoutError;
import com.z.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Network over HttpURLConnection (it follows the JVM proxy properties). Header names are case-insensitive.
 */
public class HurlNetwork implements Network {
  private static final int TIMEOUT_MS = 10000;

  @Override
  public NetworkResponse performRequest(Request<?> request) throws VolleyError {
    int statusCode = -1;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setUseCaches(false);
      if (request.getMethod() == Request.Method.POST) {
        byte[] body = request.getBody();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        OutputStream out = connection.getOutputStream();
        if (body != null) {
          out.write(body);
        }
        out.close();
      }
      statusCode = connection.getResponseCode();

      Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        if (header.getKey() != null && !header.getValue().isEmpty()) {
          headers.put(header.getKey(), header.getValue().get(0));
        }
      }
      InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
      byte[] data = new byte[0];
      if (in != null) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
          bytes.write(buffer, 0, count);
        }
        in.close();
        data = bytes.toByteArray();
      }
      NetworkResponse response = new NetworkResponse(statusCode, data, headers);
      if (statusCode < 200 || statusCode > 299) {
        throw new ServerError(response);
      }
      return response;
    } catch (SocketTimeoutException e) {
      throw new TimeoutError();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Bad URL " + request.getUrl(), e);
    } catch (IOException e) {
      if (statusCode == -1) {
        throw new NoConnectionError(e);
      }
      throw new NetworkError(e);
    }
  }
}
