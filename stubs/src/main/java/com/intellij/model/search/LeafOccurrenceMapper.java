/* Stand-in for the IDE host: turns a found word into results. */
package com.intellij.model.search;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

@FunctionalInterface
public interface LeafOccurrenceMapper<T> {
  @NotNull Collection<? extends T> mapOccurrence(@NotNull LeafOccurrence occurrence);
}
