/* Stand-in for the IDE host: orders file names as trees show them: case-insensitively, numbers by value. */
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

public final class FileNameComparator implements Comparator<String> {
  public static final FileNameComparator INSTANCE = new FileNameComparator();

  public static @NotNull FileNameComparator getInstance() { return INSTANCE; }

  @Override
  public int compare(String a, String b) {
    int i = 0, j = 0;
    while (i < a.length() && j < b.length()) {
      char ca = a.charAt(i), cb = b.charAt(j);
      if (Character.isDigit(ca) && Character.isDigit(cb)) {
        int si = i, sj = j;
        while (i < a.length() && Character.isDigit(a.charAt(i))) i++;
        while (j < b.length() && Character.isDigit(b.charAt(j))) j++;
        String na = a.substring(si, i).replaceFirst("^0+(?=.)", ""), nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
        int c = na.length() != nb.length() ? Integer.compare(na.length(), nb.length()) : na.compareTo(nb);
        if (c != 0) return c;
      }
      else {
        int c = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
        if (c != 0) return c;
        i++;
        j++;
      }
    }
    int c = Integer.compare(a.length() - i, b.length() - j);
    return c != 0 ? c : a.compareTo(b);
  }
}
