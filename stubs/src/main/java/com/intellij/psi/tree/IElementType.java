/* Stand-in for the IDE host: the type of a node in a syntax tree (a token or a composite element). */
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

public class IElementType {
  private static final AtomicInteger ourCounter = new AtomicInteger();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NotNull String debugName, @Nullable Language language) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    myIndex = (short)ourCounter.incrementAndGet();
  }

  public @NotNull Language getLanguage() { return myLanguage; }
  public @NotNull String getDebugName() { return myDebugName; }
  public final short getIndex() { return myIndex; }
  @Override public String toString() { return myDebugName; }
}
