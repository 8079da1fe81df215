/* Stand-in for the IDE host: a list that is small when it holds few items (here a plain ArrayList). */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() { super(1); }
  public SmartList(E element) { super(1); add(element); }
  public SmartList(@NotNull Collection<? extends E> elements) { super(elements); }
  @SafeVarargs public SmartList(E @NotNull ... elements) { super(Arrays.asList(elements)); }
}
