package com.z.android.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {  
  public Entry get(String key);
  public void put(String key, Entry entry);
  public void initialize();
  public void invalidate(String key, boolean fullExpire);
  public void remove(String key);
  public void clear();

  public static class Entry {
    /** The data returned from cache. */
    public byte[] data;

    public String etag;
    public long serverDate;

    /**
     * ttl and softTtl are absolute times in epoch milliseconds, not durations.
     */
    public long ttl;
    public long softTtl;
    
    /**
     * The default map is immutable; assign a new map instead of adding to it.
     */
    public Map<String, String> responseHeaders = Collections.emptyMap();

    /** True if the entry is expired. */
    public boolean isExpired() {
      return this.ttl < System.currentTimeMillis();
    }

    /** True if a refresh is needed from the original data source. */
    public boolean refreshNeeded() {
      // Once softTtl has passed but ttl has not, the entry is stale yet still usable.
      return this.softTtl < System.currentTimeMillis();
    }
  }
}
