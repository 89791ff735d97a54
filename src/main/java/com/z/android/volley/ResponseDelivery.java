package com.z.android.volley;

public interface ResponseDelivery {
	public void postResponse(Request<?> request, Response<?> response);
	/**
	 * This overload also hands over a Runnable together with the response.
	 */
	public void postResponse(Request<?> request, Response<?> response, Runnable runnable);
	public void postError(Request<?> request, VolleyError error);
}
