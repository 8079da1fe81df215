/* Stand-in for the IDE host: a set of element types. */
package com.intellij.psi.tree;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new IElementType[0]);

  private final Set<IElementType> myTypes;

  private TokenSet(IElementType[] types) { myTypes = new LinkedHashSet<>(Arrays.asList(types)); }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) { return new TokenSet(types); }

  public boolean contains(IElementType t) { return t != null && myTypes.contains(t); }
  /**
   * The types come back in the order they were first given, with repeats dropped; the IDE's
   * TokenSet returns them ordered by type index.
   */
  public IElementType @NotNull [] getTypes() { return myTypes.toArray(new IElementType[0]); }
  @Override public String toString() { return myTypes.toString(); }
}
