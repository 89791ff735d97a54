package com.z.android.volley;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Performs requests on a pool of 4 worker threads and hands the outcome to the delivery.
 */
public class RequestQueue {
  private static final int THREAD_POOL_SIZE = 4;

  private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
  private final Network mNetwork;
  private final ResponseDelivery mDelivery;
  private final ThreadPoolExecutor mExecutor;

  public RequestQueue(Network network, ResponseDelivery delivery) {
    mNetwork = network;
    mDelivery = delivery;
    mExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 30, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
          @Override
          public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "volley-network");
            t.setDaemon(true);
            return t;
          }
        });
    mExecutor.allowCoreThreadTimeOut(true);
  }

  public <T> Request<T> add(final Request<T> request) {
    synchronized (mCurrentRequests) {
      mCurrentRequests.add(request);
    }
    mExecutor.execute(new Runnable() {
      @Override
      public void run() {
        perform(request);
      }
    });
    return request;
  }

  private void perform(final Request<?> request) {
    if (request.isCanceled()) {
      finish(request);
      return;
    }
    Response<?> response;
    try {
      NetworkResponse networkResponse = mNetwork.performRequest(request);
      response = request.parseNetworkResponse(networkResponse);
    } catch (VolleyError e) {
      response = Response.error(e);
    } catch (Exception e) {
      response = Response.error(new VolleyError(e));
    }
    if (request.isCanceled()) {
      finish(request);
      return;
    }
    mDelivery.postResponse(request, response, new Runnable() {
      @Override
      public void run() {
        finish(request);
      }
    });
  }

  private void finish(Request<?> request) {
    synchronized (mCurrentRequests) {
      mCurrentRequests.remove(request);
    }
  }

  public void cancelAll(Object tag) {
    synchronized (mCurrentRequests) {
      for (Request<?> request : mCurrentRequests) {
        if (request.getTag() == tag) {
          request.cancel();
        }
      }
    }
  }
}
