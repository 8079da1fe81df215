/* Stand-in for the IDE host: finds file links in a line. */
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface FileHyperlinkRawDataFinder {
  @NotNull List<FileHyperlinkRawData> find(@NotNull String line);
}
