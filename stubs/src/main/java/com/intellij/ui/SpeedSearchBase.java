/* Stand-in for the IDE host: typing over a component to find (or filter) its items. Nothing is typed
   here; it keeps its settings. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class SpeedSearchBase<Comp extends JComponent> {
  protected final Comp myComponent;
  private boolean filteringMode;

  protected SpeedSearchBase(@NotNull Comp component) { myComponent = component; }

  public @NotNull Comp getComponent() { return myComponent; }

  public boolean isFilteringMode() { return filteringMode; }

  public void setFilteringMode(boolean filteringMode) { this.filteringMode = filteringMode; }

  public void setupListeners() { }

  protected abstract @Nullable String getElementText(Object element);
}
