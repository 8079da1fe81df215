/* Stand-in for the IDE host: orders file names as the project view does: case-insensitively, then by case. */
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public final class FileNameComparator implements Comparator<String> {
  public static final FileNameComparator INSTANCE = new FileNameComparator();

  public static FileNameComparator getInstance() { return INSTANCE; }

  @Override
  public int compare(String name1, String name2) {
    int result = name1.compareToIgnoreCase(name2);
    return result != 0 ? result : name1.compareTo(name2);
  }
}
