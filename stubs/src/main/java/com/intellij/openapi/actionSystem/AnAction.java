/* Stand-in for the IDE host: an action. update() fills the presentation, actionPerformed() does the job. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction implements ActionUpdateThreadAware {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation templatePresentation = new Presentation();
  private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() { }

  public AnAction(@Nullable Icon icon) { this(() -> null, () -> null, icon); }

  public AnAction(@Nullable String text) { this(text, null, null); }

  public AnAction(@NotNull Supplier<String> text) { this(text, () -> null, null); }

  public AnAction(@NotNull Supplier<String> text, @Nullable Icon icon) { this(text, () -> null, icon); }

  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public AnAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public void update(@NotNull AnActionEvent e) { }

  public void beforeActionPerformedUpdate(@NotNull AnActionEvent e) { update(e); }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  public final @NotNull Presentation getTemplatePresentation() { return templatePresentation; }

  public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) { this.shortcutSet = shortcutSet; }

  public final void copyShortcutFrom(@NotNull AnAction sourceAction) { shortcutSet = sourceAction.shortcutSet; }

  public final void copyFrom(@NotNull AnAction sourceAction) {
    templatePresentation.copyFrom(sourceAction.templatePresentation);
    copyShortcutFrom(sourceAction);
  }

  @Override
  public String toString() { return String.valueOf(templatePresentation.getText()); }
}
