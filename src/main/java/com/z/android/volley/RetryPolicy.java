package com.z.android.volley;

/**
 * Throwing from retry ends the attempts; the thrown error becomes the outcome.
 */
public interface RetryPolicy {
  /** Returns the current timeout. */
  public int getCurrentTimeout();
	
	/** Returns the current retry count. */
  public int getCurrentRetryCount();

  /** Records the retry and throws an exception if attempts are exhausted. */
  public void retry(VolleyError error) throws VolleyError;
}
