/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.obvivio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.obvivio.permission.C2D_MESSAGE";
  }
}
