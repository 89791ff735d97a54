package com.z.android.volley;

/**
 * Carries no details; its type alone marks the timeout.
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
