/* Stand-in for the IDE host: array helpers. */
package com.intellij.util;

import java.util.Arrays;

public final class ArrayUtil {
  public static final byte[] EMPTY_BYTE_ARRAY = ArrayUtilRt.EMPTY_BYTE_ARRAY;
  public static final Object[] EMPTY_OBJECT_ARRAY = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
  public static final String[] EMPTY_STRING_ARRAY = ArrayUtilRt.EMPTY_STRING_ARRAY;
  public static final int[] EMPTY_INT_ARRAY = ArrayUtilRt.EMPTY_INT_ARRAY;
  private ArrayUtil() { }

  public static <T> T[] append(T[] array, T element) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    result[array.length] = element;
    return result;
  }
  public static <T> boolean contains(T element, T[] array) { return indexOf(array, element) >= 0; }
  public static <T> int indexOf(T[] array, T element) {
    for (int i = 0; i < array.length; i++) if (java.util.Objects.equals(array[i], element)) return i;
    return -1;
  }
}
