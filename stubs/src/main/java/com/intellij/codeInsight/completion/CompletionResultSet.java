// Stand-in for the IDE host: collects the lookup elements a provider adds, keeping those that match the
// prefix. Result sets made by withPrefixMatcher/caseInsensitive share the collected list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myResults;
  private final boolean[] myStopped;

  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher) {
    this(prefixMatcher, new ArrayList<>(), new boolean[1]);
  }

  private CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull List<LookupElement> results, boolean[] stopped) {
    myPrefixMatcher = prefixMatcher;
    myResults = results;
    myStopped = stopped;
  }

  public void addElement(@NotNull LookupElement element) {
    if (myPrefixMatcher.prefixMatches(element)) myResults.add(element);
  }

  public @NotNull PrefixMatcher getPrefixMatcher() { return myPrefixMatcher; }

  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, myResults, myStopped);
  }

  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
    return withPrefixMatcher(myPrefixMatcher.cloneWithPrefix(prefix));
  }

  public @NotNull CompletionResultSet caseInsensitive() { return this; }

  public boolean isStopped() { return myStopped[0]; }

  /** The elements collected so far, in the order they were added. */
  public @NotNull List<LookupElement> getResults() { return myResults; }
}
