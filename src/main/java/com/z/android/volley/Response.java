package com.z.android.volley;

/**
 * The error constructor nulls result and cacheEntry; the success constructor nulls error.
 */
public class Response<T> {
  public interface Listener<T> {
    public void onResponse(T response);
  }

  public interface ErrorListener {
    public void onErrorResponse(VolleyError error);
  }

  /** Returns a successful response containing the parsed result. */
  public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
    // The cacheEntry may be null.
    return new Response<T>(result, cacheEntry);
  }

  /**
   * Returns a failed response containing the given error.
   */
  public static <T> Response<T> error(VolleyError error) {
    // Passing a null error here yields a response that reports success.
    return new Response<T>(error);
  }

  /** Parsed response, or null in the case of error. */
  public final T result;

  /** Cache metadata for this response, or null in the case of error. */
  public final Cache.Entry cacheEntry;

  /** Detailed error information, or null on success. */
  public final VolleyError error;

  /** True if this response was a soft-expired one and a second one MAY be coming. */
  public boolean intermediate = false;

  /** Returns whether this response is considered successful. */
  public boolean isSuccess() {
    // This depends only on error, not on result.
    return error == null;
  }

  private Response(VolleyError error) {
    this.result = null;
    this.cacheEntry = null;
    this.error = error;
  }

  private Response(T result, Cache.Entry cacheEntry) {
    this.result = result;
    this.cacheEntry = cacheEntry;
    this.error = null;
  }
}
