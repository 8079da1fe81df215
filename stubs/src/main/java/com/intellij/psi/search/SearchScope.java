/* Stand-in for the IDE host: where to search: a set of files, or of elements. */
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public abstract boolean contains(@NotNull VirtualFile file);
  public @NotNull String getDisplayName() { return getClass().getSimpleName(); }

  /** The part of this scope that [scope] has too. */
  public @NotNull SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope instanceof LocalSearchScope) return ((LocalSearchScope)scope).intersectWith(this);
    SearchScope self = this;
    return new SearchScope() {
      @Override public boolean contains(@NotNull VirtualFile file) { return self.contains(file) && scope.contains(file); }
    };
  }

  /** The files of this scope and of [scope]. */
  public @NotNull SearchScope union(@NotNull SearchScope scope) {
    SearchScope self = this;
    return new SearchScope() {
      @Override public boolean contains(@NotNull VirtualFile file) { return self.contains(file) || scope.contains(file); }
    };
  }
}
