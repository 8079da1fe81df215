/* Stand-in for the IDE host: how a diff window would open (modal, frame…). */
package com.intellij.diff;

import org.jetbrains.annotations.Nullable;

public final class DiffDialogHints {
  public static final DiffDialogHints DEFAULT = new DiffDialogHints(null);
  public static final DiffDialogHints FRAME = new DiffDialogHints("FRAME");
  public static final DiffDialogHints MODAL = new DiffDialogHints("MODAL");
  public static final DiffDialogHints NON_MODAL = new DiffDialogHints("NON_MODAL");

  private final String mode;

  private DiffDialogHints(@Nullable String mode) { this.mode = mode; }

  @Override
  public String toString() { return mode == null ? "DEFAULT" : mode; }
}
