/* Stand-in for the IDE host: makes the sides of a diff from files or text. */
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.contents.FileContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffContentFactory {
  public static @NotNull DiffContentFactory getInstance() { return DiffContentFactoryEx.getInstanceEx(); }

  public abstract @NotNull DocumentContent create(@NotNull String text);

  public abstract @NotNull DocumentContent create(@Nullable Project project, @NotNull String text);

  public abstract @NotNull DocumentContent create(@Nullable Project project, @NotNull String text, @Nullable FileType type);

  public abstract @NotNull DiffContent create(@Nullable Project project, @NotNull VirtualFile file);

  public abstract FileContent createFile(@Nullable Project project, @NotNull VirtualFile file);
}
