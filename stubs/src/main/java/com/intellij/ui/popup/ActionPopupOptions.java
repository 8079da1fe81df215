/* Stand-in for the IDE host: how an action popup shows its actions. */
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionPopupOptions {
  private final boolean showNumbers;
  private final boolean useAlphaAsNumbers;
  private final boolean showDisabledActions;
  private final boolean honorActionMnemonics;
  private final int maxRowCount;
  private final Condition<? super AnAction> preselectCondition;

  private ActionPopupOptions(boolean showNumbers, boolean useAlphaAsNumbers, boolean showDisabledActions, boolean honorActionMnemonics,
                             int maxRowCount, @Nullable Condition<? super AnAction> preselectCondition) {
    this.showNumbers = showNumbers;
    this.useAlphaAsNumbers = useAlphaAsNumbers;
    this.showDisabledActions = showDisabledActions;
    this.honorActionMnemonics = honorActionMnemonics;
    this.maxRowCount = maxRowCount;
    this.preselectCondition = preselectCondition;
  }

  public static @NotNull ActionPopupOptions empty() { return new ActionPopupOptions(false, false, false, false, -1, null); }

  public static @NotNull ActionPopupOptions create(boolean showNumbers, boolean useAlphaAsNumbers, boolean showDisabledActions,
                                                   boolean honorActionMnemonics, int maxRowCount, boolean autoSelection,
                                                   @Nullable Condition<? super AnAction> preselectCondition) {
    // The autoSelection argument is ignored in this stub, whereas the platform class keeps it with
    // the other options.
    return new ActionPopupOptions(showNumbers, useAlphaAsNumbers, showDisabledActions, honorActionMnemonics, maxRowCount, preselectCondition);
  }

  public boolean showNumbers() { return showNumbers; }

  public boolean useAlphaAsNumbers() { return useAlphaAsNumbers; }

  public boolean showDisabledActions() { return showDisabledActions; }

  public boolean honorActionMnemonics() { return honorActionMnemonics; }

  public int getMaxRowCount() { return maxRowCount; }

  public @Nullable Condition<? super AnAction> getPreselectCondition() { return preselectCondition; }
}
