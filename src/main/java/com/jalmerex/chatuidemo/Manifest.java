/*
 * Holds the custom permission name string used for push messages.
 */
package com.jalmerex.chatuidemo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jalmerex.chatuidemo.permission.JPUSH_MESSAGE";
  }
}
