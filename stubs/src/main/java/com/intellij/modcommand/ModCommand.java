/* Stand-in for the IDE host: a change to make, computed first and applied later by ModCommandExecutor. A PSI
   update keeps the element and the code that changes it; applying it runs that code on the element in a write
   command, and the PSI stand-in writes the new text to the document. */
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

public interface ModCommand {
  default boolean isEmpty() { return false; }

  /** The commands this one is made of, in order. */
  default @NotNull List<ModCommand> unpack() { return List.of(this); }

  static @NotNull ModCommand nop() { return ModNothing.NOTHING; }

  static <E extends PsiElement> @NotNull ModCommand psiUpdate(@NotNull E element, @NotNull Consumer<? super E> updater) {
    return new ModPsiUpdate<>(element, updater);
  }

  /** A command that changes nothing. */
  final class ModNothing implements ModCommand {
    static final ModNothing NOTHING = new ModNothing();

    private ModNothing() { }

    @Override public boolean isEmpty() { return true; }

    @Override public @NotNull List<ModCommand> unpack() { return List.of(); }
  }

  /** A change made through the PSI of [element]. */
  record ModPsiUpdate<E extends PsiElement>(@NotNull E element, @NotNull Consumer<? super E> updater) implements ModCommand {
    public void apply() { updater.accept(element); }
  }
}
