/*
 * Binding-id table holding only the catch-all _all id, 0.
 */
package com.xh.gqstu;

public class BR {
  public static final int _all = 0;
}
