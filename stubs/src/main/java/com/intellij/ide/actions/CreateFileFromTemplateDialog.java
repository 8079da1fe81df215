/* Stand-in for the IDE host: the dialog of "new file from template"; only its builder of kinds (shown name,
   icon, file template name) and title is here. */
package com.intellij.ide.actions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class CreateFileFromTemplateDialog {
  public interface Builder {
    @NotNull Builder setTitle(@NotNull String title);

    @NotNull Builder addKind(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName);
  }
}
