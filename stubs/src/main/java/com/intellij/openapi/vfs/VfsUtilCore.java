/* Stand-in for the IDE host: helpers over virtual files. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public class VfsUtilCore {
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile parent = strict ? file.getParent() : file; parent != null; parent = parent.getParent()) {
      if (parent.equals(ancestor)) return true;
    }
    return false;
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) { return getRelativePath(file, ancestor, '/'); }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder builder = new StringBuilder();
    for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
      if (builder.length() > 0) builder.insert(0, separator);
      builder.insert(0, f.getName());
    }
    return builder.toString();
  }

  /** The nearest directory named [name] among [file] and its ancestors. */
  public static @Nullable VirtualFile findContainingDirectory(@NotNull VirtualFile file, @NotNull String name) {
    for (VirtualFile parent = file.isDirectory() ? file : file.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getName().equals(name)) return parent;
    }
    return null;
  }

  public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  /** Hands [root] and everything under it that [filter] accepts (a rejected directory is not entered) to
      [iterator]; false from the iterator stops the walk (and is returned). */
  public static boolean iterateChildrenRecursively(@NotNull VirtualFile root, @Nullable VirtualFileFilter filter,
                                                   @NotNull com.intellij.openapi.roots.ContentIterator iterator) {
    if (filter != null && !filter.accept(root)) return true;
    if (!iterator.processFile(root)) return false;
    if (root.isDirectory()) {
      VirtualFile[] children = root.getChildren();
      if (children != null) {
        for (VirtualFile child : children) {
          if (!iterateChildrenRecursively(child, filter, iterator)) return false;
        }
      }
    }
    return true;
  }
}
