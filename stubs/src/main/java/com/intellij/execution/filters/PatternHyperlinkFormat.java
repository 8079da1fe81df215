/* Stand-in for the IDE host: a pattern for file links in console output; its groups stand for the given parts in order. */
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class PatternHyperlinkFormat {
  private final Pattern pattern;
  private final boolean zeroBasedLineNumbering;
  private final boolean zeroBasedColumnNumbering;
  private final PatternHyperlinkPart[] linkParts;

  public PatternHyperlinkFormat(@NotNull Pattern pattern, boolean zeroBasedLineNumbering, boolean zeroBasedColumnNumbering, PatternHyperlinkPart @NotNull ... linkParts) {
    this.pattern = pattern;
    this.zeroBasedLineNumbering = zeroBasedLineNumbering;
    this.zeroBasedColumnNumbering = zeroBasedColumnNumbering;
    this.linkParts = linkParts;
  }

  public @NotNull Pattern getPattern() { return pattern; }
  public boolean isZeroBasedLineNumbering() { return zeroBasedLineNumbering; }
  public boolean isZeroBasedColumnNumbering() { return zeroBasedColumnNumbering; }
  public PatternHyperlinkPart @NotNull [] getLinkParts() { return linkParts; }
}
