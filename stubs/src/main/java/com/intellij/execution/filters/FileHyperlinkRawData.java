/* Stand-in for the IDE host: a file link found in a line: path, line, column and where it stands. */
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

public final class FileHyperlinkRawData {
  private final String filePath;
  private final int documentLine;
  private final int documentColumn;
  private final int hyperlinkStartInd;
  private final int hyperlinkEndInd;

  public FileHyperlinkRawData(@NotNull String filePath, int documentLine, int documentColumn, int hyperlinkStartInd, int hyperlinkEndInd) {
    this.filePath = filePath;
    this.documentLine = documentLine;
    this.documentColumn = documentColumn;
    this.hyperlinkStartInd = hyperlinkStartInd;
    this.hyperlinkEndInd = hyperlinkEndInd;
  }

  public @NotNull String getFilePath() { return filePath; }
  @Override public String toString() { return filePath + ":" + documentLine + ":" + documentColumn + " [" + hyperlinkStartInd + ", " + hyperlinkEndInd + ")"; }
}
