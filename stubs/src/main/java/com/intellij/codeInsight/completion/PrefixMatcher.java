// Stand-in for the IDE host: decides which lookup strings match the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(@NotNull String name);

  public boolean prefixMatches(@NotNull LookupElement element) {
    for (String string : element.getAllLookupStrings()) {
      if (prefixMatches(string)) return true;
    }
    return false;
  }

  public abstract @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix);
}
