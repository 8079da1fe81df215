/* Stand-in for the IDE host: a text attached to an error report. */
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public final class Attachment {
  private final String path;
  private final String content;

  public Attachment(@NotNull String path, @NotNull String content) {
    this.path = path;
    this.content = content;
  }

  public @NotNull String getPath() { return path; }
  public @NotNull String getName() { return path; }
  @Override public String toString() { return path + ":\n" + content; }
}
