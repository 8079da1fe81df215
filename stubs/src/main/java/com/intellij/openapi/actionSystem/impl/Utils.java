/* Stand-in for the IDE host: expands an action group into the actions shown (non-popup child groups inline). */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.*;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class Utils {
  private Utils() { }

  public static void expand(@NotNull ActionGroup group, @NotNull DataContext dataContext, @NotNull String place, @NotNull List<AnAction> result) {
    AnActionEvent groupEvent = AnActionEvent.createFromAnAction(group, null, place, dataContext);
    for (AnAction child : group.getChildren(groupEvent)) {
      if (child instanceof ActionGroup childGroup && !childGroup.isPopup()) {
        AnActionEvent event = AnActionEvent.createFromAnAction(childGroup, null, place, dataContext);
        childGroup.update(event);
        if (event.getPresentation().isVisible()) expand(childGroup, dataContext, place, result);
      }
      else {
        result.add(child);
      }
    }
  }
}
