// Stand-in for the IDE host: what the preview of an intention or fix shows.
package com.intellij.codeInsight.intention.preview;

import org.jetbrains.annotations.NotNull;

public interface IntentionPreviewInfo {
  IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
    @Override
    public String toString() { return "EMPTY"; }
  };
  IntentionPreviewInfo DIFF = new IntentionPreviewInfo() {
    @Override
    public String toString() { return "DIFF"; }
  };

  /** A preview shown as HTML text. */
  final class Html implements IntentionPreviewInfo {
    private final String myContent;

    public Html(@NotNull String content) {
      myContent = content;
    }

    public @NotNull String content() { return myContent; }

    @Override
    public String toString() { return myContent; }
  }
}
