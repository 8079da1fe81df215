/* Stand-in for the IDE host: empty arrays. */
package com.intellij.util;

public class ArrayUtilRt {
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
