/* Stand-in for the IDE host: the icon of a file (its file type's icon). */
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() { }

  public static @NotNull Icon getIcon(@NotNull VirtualFile file, int flags, @Nullable Project project) {
    Icon icon = file.getFileType().getIcon();
    return icon != null ? icon : PlatformIcons.FOLDER_ICON;
  }
}
