/* Stand-in for the IDE host: an action of a toolbar around a component (ToolbarDecorator): it knows the
   component it works on, can be enabled or disabled, and gives a point where popups open. */
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AnActionButton extends AnAction {
  private boolean enabled = true;
  private boolean visible = true;
  private JComponent contextComponent;
  private final List<AnActionButtonUpdater> updaters = new ArrayList<>();

  public AnActionButton() { }

  public AnActionButton(@Nullable String text) { super(text); }

  public AnActionButton(@Nullable String text, @Nullable Icon icon) { super(text, null, icon); }

  public AnActionButton(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  public AnActionButton(@NotNull Supplier<String> text, @Nullable Icon icon) { super(text, icon); }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public void addCustomUpdater(@NotNull AnActionButtonUpdater updater) { updaters.add(updater); }

  @Override
  public final void update(@NotNull AnActionEvent e) {
    // Only the enabled flag and the custom updaters decide here; the IDE class also disables the
    // button while its context component is not showing, which this stub never checks.
    boolean on = isEnabled();
    for (AnActionButtonUpdater updater : updaters) on &= updater.isEnabled(e);
    e.getPresentation().setEnabled(on);
    e.getPresentation().setVisible(isVisible());
    if (on) updateButton(e);
  }

  public void updateButton(@NotNull AnActionEvent e) { }

  public void setContextComponent(@Nullable JComponent contextComponent) { this.contextComponent = contextComponent; }

  public @NotNull DataContext getDataContext() { return DataManager.getInstance().getDataContext(contextComponent); }

  /** The point below the component that popups of this button open at. */
  public RelativePoint getPreferredPopupPoint() {
    JComponent component = contextComponent;
    if (component == null) return new RelativePoint(new Point(0, 0));
    return new RelativePoint(component, new Point(0, component.getHeight()));
  }
}
