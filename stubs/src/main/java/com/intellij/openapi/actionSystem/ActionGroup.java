/* Stand-in for the IDE host: a group of actions; its children are asked for with getChildren(event). */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) { return EMPTY_ARRAY; }
  };

  public ActionGroup() { }

  public ActionGroup(@Nullable String shortName, boolean popup) {
    super(shortName);
    setPopup(popup);
  }

  public ActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
    super(shortName);
    setPopup(popup);
  }

  public ActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  public ActionGroup(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) { super(text, description, icon); }

  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  /** A group does nothing when performed unless its presentation says it is a perform group. */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) { }

  public boolean isPopup() { return getTemplatePresentation().isPopupGroup(); }

  public final void setPopup(boolean popup) { getTemplatePresentation().setPopupGroup(popup); }

  public boolean isPopup(@NotNull String place) { return isPopup(); }
}
