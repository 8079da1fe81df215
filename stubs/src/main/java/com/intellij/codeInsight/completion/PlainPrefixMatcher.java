// Stand-in for the IDE host: a prefix matcher on plain prefixes (case-insensitive start of the name).
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public class PlainPrefixMatcher extends PrefixMatcher {
  public PlainPrefixMatcher(@NotNull String prefix) {
    super(prefix);
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix);
  }
}
