// Stand-in for the IDE host: one completion variant.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract @NotNull String getLookupString();

  public @NotNull Set<String> getAllLookupStrings() { return Collections.singleton(getLookupString()); }

  public @NotNull Object getObject() { return this; }

  public boolean isCaseSensitive() { return true; }

  public void handleInsert(@NotNull InsertionContext context) { }

  @Override
  public String toString() { return getLookupString(); }
}
