/* Stand-in for the IDE host: a group holding a list of actions. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() { }

  public DefaultActionGroup(AnAction @NotNull ... actions) { addAll(actions); }

  public DefaultActionGroup(@NotNull List<? extends AnAction> actions) { addAll(actions); }

  public DefaultActionGroup(@Nullable String name, @NotNull List<? extends AnAction> actions) {
    super(name, false);
    addAll(actions);
  }

  public DefaultActionGroup(@NotNull Supplier<String> name, @NotNull List<? extends AnAction> actions) {
    super(name, false);
    addAll(actions);
  }

  public DefaultActionGroup(@Nullable String shortName, boolean popup) { super(shortName, popup); }

  public DefaultActionGroup(@NotNull Supplier<String> shortName, boolean popup) { super(shortName, popup); }

  public DefaultActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  public DefaultActionGroup(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) { super(text, description, icon); }

  public final void add(@NotNull AnAction action) { add(action, Constraints.LAST); }

  public final void add(@NotNull AnAction action, @NotNull Constraints constraint) { add(action, constraint, ActionManager.getInstance()); }

  public final synchronized void add(@NotNull AnAction action, @NotNull Constraints constraint, @NotNull ActionManager actionManager) {
    if (action == this) throw new IllegalArgumentException("Cannot add a group to itself");
    // A repeated non-separator action is dropped silently here, while the platform group also logs
    // an error.
    if (!(action instanceof Separator) && children.contains(action)) return;
    switch (constraint.myAnchor) {
      case FIRST -> children.add(0, action);
      case LAST -> children.add(action);
      case BEFORE, AFTER -> {
        int index = -1;
        for (int i = 0; i < children.size(); i++) {
          if (constraint.myRelativeToActionId != null && constraint.myRelativeToActionId.equals(actionManager.getId(children.get(i)))) index = i;
        }
        if (index < 0) children.add(action);
        else children.add(constraint.myAnchor == Anchor.BEFORE ? index : index + 1, action);
      }
    }
  }

  public final @NotNull DefaultActionGroup addAction(@NotNull AnAction action) {
    add(action);
    return this;
  }

  public final void addAll(@NotNull ActionGroup group) { addAll(group.getChildren(null)); }

  public final void addAll(@NotNull Collection<? extends AnAction> actions) { for (AnAction action : actions) add(action); }

  public final void addAll(AnAction @NotNull ... actions) { for (AnAction action : actions) add(action); }

  public final void addSeparator() { add(Separator.create()); }

  public final void addSeparator(@Nullable String separatorText) { add(Separator.create(separatorText)); }

  public final void remove(@NotNull AnAction action) { children.remove(action); }

  public final void remove(@NotNull AnAction action, @NotNull ActionManager actionManager) { remove(action); }

  public final void removeAll() { children.clear(); }

  public final int getChildrenCount() { return children.size(); }

  public final AnAction @NotNull [] getChildActionsOrStubs() { return children.toArray(EMPTY_ARRAY); }

  public final @NotNull List<AnAction> getChildren(@NotNull ActionManager actionManager) { return new ArrayList<>(children); }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) { return children.toArray(EMPTY_ARRAY); }
}
