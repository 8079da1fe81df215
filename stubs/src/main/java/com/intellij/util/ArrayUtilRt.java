/* Stand-in for the IDE host: empty arrays. */
package com.intellij.util;

public class ArrayUtilRt {
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];
}
