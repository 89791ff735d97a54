package com.z.android.volley;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers on the main thread; a request canceled by then gets nothing.
 */
public class HandlerDelivery implements ResponseDelivery {
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  @Override
  public void postResponse(Request<?> request, Response<?> response) {
    postResponse(request, response, null);
  }

  @Override
  public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
    mHandler.post(new Runnable() {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      @Override
      public void run() {
        if (!request.isCanceled()) {
          if (response.isSuccess()) {
            ((Request) request).deliverResponse(response.result);
          } else {
            request.deliverError(response.error);
          }
        }
        if (runnable != null) {
          runnable.run();
        }
      }
    });
  }

  @Override
  public void postError(Request<?> request, VolleyError error) {
    postResponse(request, Response.error(error), null);
  }
}
