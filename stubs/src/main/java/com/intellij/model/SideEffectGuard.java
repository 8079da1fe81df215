/* Stand-in for the IDE host: the guard of side effects in code that should have none (previews, availability
   checks). Nothing is guarded here: the computation runs with the effects it names allowed. */
package com.intellij.model;

import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.function.Supplier;

public final class SideEffectGuard {
  public enum EffectType { INVOKE_LATER }

  private SideEffectGuard() { }

  public static <T> T computeWithAllowedSideEffectsBlocking(@NotNull EnumSet<EffectType> effects, @NotNull Supplier<T> supplier) {
    return supplier.get();
  }
}
