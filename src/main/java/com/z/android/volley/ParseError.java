package com.z.android.volley;

@SuppressWarnings("serial")
public class ParseError extends VolleyError {
  public ParseError(Throwable cause) {
    super(cause);
  }
}
