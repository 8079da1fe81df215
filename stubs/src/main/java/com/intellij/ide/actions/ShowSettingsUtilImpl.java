/* Stand-in for the IDE host: opens settings pages by id (see ShowSettingsUtil). */
package com.intellij.ide.actions;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSettingsUtilImpl extends ShowSettingsUtil {
  /** Opens the settings page [idToSelect] with [filter] typed in its search field. */
  public static void showSettingsDialog(@Nullable Project project, @Nullable String idToSelect, @Nullable String filter) {
    System.out.println("[settings] " + idToSelect + (filter == null || filter.isEmpty() ? "" : " (" + filter + ")"));
    if (idToSelect != null) ShowSettingsUtil.getInstance().showSettingsDialog(project, idToSelect);
  }
}
