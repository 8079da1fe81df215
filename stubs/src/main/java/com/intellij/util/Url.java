/* Stand-in for the IDE host: a URL or a local path. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Url {
  @NotNull String getPath();
  boolean isInLocalFileSystem();
  @NotNull String toExternalForm();
  @Nullable String getScheme();
  @Nullable String getAuthority();
  @Nullable String getParameters();
  @NotNull Url resolve(@NotNull String subPath);
}
